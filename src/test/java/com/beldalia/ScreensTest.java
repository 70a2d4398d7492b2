/*
 * Checks screens that show data a sign-in stored: the contacts list and a contact's detail page,
 * the planning list, and the choice of clocking method. Each test first calls openHome from
 * AppTestBase, then builds the screen with Robolectric. The names, counts and texts expected here
 * come from the data behind the stub service. One test changes the settings in stub.data() between
 * syncs to show that a company setting decides whether a field is displayed.
 */
package com.beldalia;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldalia.activities.Agenda_activity;
import com.beldalia.activities.Choix_pointage;
import com.beldalia.activities.Contact_activity;
import com.beldalia.activities.Contact_view_activity;
import com.beldalia.activities.Home_pointage;
import com.beldalia.activities.Pointage_gps_activity;
import com.beldalia.dao.EmployeDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    @Test
    public void contactsListTheClientsAndOpenTheOneTapped() {
        openHome();
        Contact_activity activity = Robolectric.buildActivity(Contact_activity.class).setup().get();
        ListView list = activity.findViewById(R.id.liste);
        // Three clients are expected, and each item's toString gives "Nom Prénom".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Durand Hélène", list.getAdapter().getItem(1).toString());
        // Tapping position 1, Durand Hélène, must start the detail screen with her id 11 passed as
        // a String extra, not an int.
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Contact_view_activity.class.getName(), view.getComponent().getClassName());
        assertEquals("11", view.getStringExtra("idContact"));
    }

    /**
     * Builds a new detail screen on each call, so it shows what the local tables hold at that
     * moment.
     */
    private Contact_view_activity contact11() {
        return Robolectric.buildActivity(Contact_view_activity.class, new Intent().putExtra("idContact", "11")).setup().get();
    }

    @Test
    public void aContactShowsWhatTheSyncStoredAndTheCompanysSettingsAllow() {
        // With the setting at "0" before the first sync, the medical field must stay GONE while
        // observation and GPS show.
        stub.data().getAsJsonObject("settings").addProperty("SGD_CONTACT_info_medicale", "0");
        Home_pointage home = openHome();
        Contact_view_activity activity = contact11();
        assertEquals("Nom : Durand", ((TextView) activity.findViewById(R.id.contact_nom)).getText().toString());
        assertEquals("Prénom : Hélène", ((TextView) activity.findViewById(R.id.contact_prenom)).getText().toString());
        assertEquals("Observation : Clé chez la gardienne", ((TextView) activity.findViewById(R.id.contact_observation)).getText().toString());
        assertEquals("GPS : 48.8566, 2.3522", ((TextView) activity.findViewById(R.id.contact_gps)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contact_observation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contact_info_medicale).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contact_gps).getVisibility());

        // The setting is turned on in the stub's data, and only a new sync brings it to the phone.
        stub.data().getAsJsonObject("settings").addProperty("SGD_CONTACT_info_medicale", "1");
        setMajHoursAgo(3);
        home.findViewById(R.id.btn_sync).performClick();
        // The sync ends after the click returns, so the test waits until employee 1's stored flag
        // reads 1.
        waitFor(() -> new EmployeDao(app).getE(1).getContact_info_medicale() == 1);
        // A fresh screen is needed because the earlier one was laid out while the setting was off.
        TextView medicale = contact11().findViewById(R.id.contact_info_medicale);
        assertEquals(View.VISIBLE, medicale.getVisibility());
        assertEquals("Informations médicales : Diabète", medicale.getText().toString());
    }

    @Test
    public void thePlanningListsEverySlotByDateAndStartWithTheirClocking() {
        openHome();
        android.content.ContentValues arrival = new android.content.ContentValues();
        arrival.put("heureD", "08:03:00");
        // Writes an arrival hour straight onto the telegestion row of today's first slot; open()
        // must come before modifierTelG.
        com.beldalia.dao.TelegestionDao telegestionDao = new com.beldalia.dao.TelegestionDao(app);
        telegestionDao.open();
        telegestionDao.modifierTelG(arrival, firstSlotToday().getIdTelegestion());
        Agenda_activity activity = Robolectric.buildActivity(Agenda_activity.class).setup().get();
        ListView list = activity.findViewById(R.id.liste);
        assertEquals(3, list.getAdapter().getCount());
        // Each item is "date  start - end  client\nprestation  Arrivée … / Départ …", with --:--
        // for a time not clocked, so only the first slot shows 08:03:00.
        assertEquals(today() + "  08:00:00 - 09:30:00  Durand Hélène\nToilette  Arrivée 08:03:00 / Départ --:--", list.getAdapter().getItem(0));
        assertEquals(today() + "  10:00:00 - 11:00:00  Bernard Louis\nAide au repas  Arrivée --:-- / Départ --:--", list.getAdapter().getItem(1));
        // The third slot falls on the next day.
        assertEquals(java.time.LocalDate.now().plusDays(1) + "  14:00:00 - 15:30:00  Moreau Jeanne\nCourses  Arrivée --:-- / Départ --:--",
                list.getAdapter().getItem(2));
    }

    @Test
    public void theChosenMethodIsStoredAndRoutesTheArrivalButton() {
        Home_pointage home = openHome();
        Choix_pointage choix = Robolectric.buildActivity(Choix_pointage.class).setup().get();
        RadioGroup group = choix.findViewById(R.id.choix_methode);
        // NFC is checked when the screen opens; checking GPS must at once store idTG "1" on
        // employee 1.
        assertEquals(R.id.choix_nfc, group.getCheckedRadioButtonId());
        group.check(R.id.choix_gps);
        assertEquals("1", new EmployeDao(app).getE(1).getIdTG());

        // With GPS stored, the home screen's arrival button must open the GPS clocking screen with
        // btn=ARRIVE.
        home.findViewById(R.id.button1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Pointage_gps_activity.class.getName(), next.getComponent().getClassName());
        assertEquals("ARRIVE", next.getStringExtra("btn"));
        // performClick returns true only when a click listener is attached; that listener must
        // finish Choix_pointage.
        assertTrue(choix.findViewById(R.id.buttonhome).performClick());
        assertTrue(choix.isFinishing());
    }
}
