/*
 * Robolectric tests of GPS clocking on Pointage_gps_activity. Each test plans a slot and opens the
 * home screen first. It then uses `at` to build the GPS screen for an ARRIVE or DEPART button and
 * feed it a location fix. It clicks the screen's button and waits until the day's first slot shows
 * the sync state and the stub service holds the clocking. The last test sends a fix far from the
 * position the first two use and checks that nothing is stored or sent.
 */
package com.beldalia;

import android.content.Intent;
import android.widget.EditText;

import com.beldalia.activities.Pointage_gps_activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GpsTest extends AppTestBase {

    /** Opens the GPS screen for that button, with a fix at that position. */
    private Pointage_gps_activity at(String button, double latitude, double longitude) {
        // The "btn" extra chooses arrival or departure, and setup() runs the activity's start-up
        // callbacks before the fix is delivered below.
        Pointage_gps_activity activity = Robolectric.buildActivity(Pointage_gps_activity.class,
                new Intent(app, Pointage_gps_activity.class).putExtra("btn", button)).setup().get();
        fix(latitude, longitude);
        // The condition is already true, so waitFor ends at its first check; the helper calls it
        // before returning the screen.
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void anArrivalNearAClientIsClockedByGps() {
        planOnly(11, -5, 0);
        openHome();
        // The refresh button records the arrival; the GPS path stores 5 as the method in
        // arrive_met and sends it as nfc_gps, where the NFC tests expect 6.
        at("ARRIVE", 48.8567, 2.3523).findViewById(R.id.refresh).performClick();
        // The send runs asynchronously, so the test polls until the slot's arrival sync state
        // turns SENT before reading the stored time.
        waitFor(() -> "SENT".equals(firstSlotToday().getArrive_sync()));
        assertTrue(firstSlotToday().getHeureArrive().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(5, firstSlotToday().getArrive_met());
        assertEquals("5", lastPointage().get("nfc_gps"));
        assertEquals("11", lastPointage().get("usg"));
        assertEquals("1", lastPointage().get("type"));
    }

    @Test
    public void aDepartureAtTheSamePlaceIsStoredAndSent() {
        planOnly(11, -5, 0);
        openHome();
        at("ARRIVE", 48.8567, 2.3523).findViewById(R.id.refresh).performClick();
        waitFor(() -> "SENT".equals(firstSlotToday().getArrive_sync()));
        // A second GPS screen at the same fix handles the departure of the slot the arrival just
        // opened.
        Pointage_gps_activity departure = at("DEPART", 48.8567, 2.3523);
        ((EditText) departure.findViewById(R.id.nb_km)).setText("2");
        // This departure only fills nb_km and leaves the mode spinner untouched.
        departure.findViewById(R.id.btndep).performClick();
        waitFor(() -> "SENT".equals(firstSlotToday().getDepart_sync()));
        // Validity moves to "o" once the departure is stored; the NFC tests show it stays "n"
        // while the visit is open.
        assertEquals("o", firstSlotToday().getValidite());
        assertEquals("5", firstSlotToday().getDepart_met());
        assertEquals("2", lastPointage().get("type"));
        assertEquals("5", lastPointage().get("nfc_gps"));
    }

    @Test
    public void noClientWithin90MetresRecordsNothing() {
        planOnly(11, -5, 0);
        openHome();
        // This fix lies roughly 670 m from the one the other tests use (0.0033° of latitude is
        // about 370 m, 0.0077° of longitude at this latitude about 560 m), so the toast appears as
        // soon as the position arrives.
        Pointage_gps_activity activity = at("ARRIVE", 48.8600, 2.3600);
        assertEquals("Aucun client à moins de 90 m", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.refresh).performClick();
        waitFor(() -> true);
        // The refresh click records nothing, so the arrival time keeps its "--:--" placeholder and
        // the stub has no pointage.
        assertEquals("--:--", firstSlotToday().getHeureArrive());
        assertTrue(stub.pointages.isEmpty());
    }
}
