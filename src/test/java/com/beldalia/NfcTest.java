/*
 * Robolectric tests of NFC clocking on Pointage_NFC_activity. A @Before step enables an NFC
 * adapter and points the distance matrix URL at the test machine. `scan` then builds the screen
 * for an ARRIVE or DEPART button and delivers a mock tag through onNewIntent, as the system would.
 * The tests cover arrival, departure with km and transport mode, cancelling either step, unknown
 * tags and unplanned clients. They also cover the chosen intervention and note, the four
 * travel-mode estimates, and opening the client's contact. When the stub is stopped, a failed send
 * leaves the row marked ERROR for the home sync to resend. Results are read back from the day's
 * first slot, the stub's pointages and agendasDone lists, and the local DAOs.
 */
package com.beldalia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldalia.activities.Contact_view_activity;
import com.beldalia.activities.Home_pointage;
import com.beldalia.activities.Pointage_NFC_activity;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.Historique2Dao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Agenda;
import com.beldalia.modeles.Telegestion;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NfcTest extends AppTestBase {

    static final byte[] TAG_11 = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};
    static final byte[] TAG_12 = {0x04, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6};

    /**
     * Runs before each test, so every scan meets NFC hardware that exists and is enabled.
     */
    @Before
    public void nfcReader() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The distance and duration estimates in the travel-mode test are fetched from this URL.
        System.setProperty("distancematrix.url", "http://" + machine());
    }

    /** Opens the NFC screen for that button and scans the tag as the system delivers it. */
    protected ActivityController<? extends Pointage_NFC_activity> scan(String button, byte[] id) {
        ActivityController<Pointage_NFC_activity> controller = Robolectric.buildActivity(Pointage_NFC_activity.class,
                new Intent(app, Pointage_NFC_activity.class).putExtra("btn", button)).setup();
        // The mock tag carries only the given id, with no technology lists or extras.
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        // newIntent delivers ACTION_TAG_DISCOVERED to the already running screen, which is how it
        // receives the scanned tag.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        return controller;
    }

    /**
     * Scans the tag for an arrival, confirms it and waits until the slot's arrival has been sent.
     */
    protected void arrive(byte[] tag) {
        scan("ARRIVE", tag).get().findViewById(R.id.refresh).performClick();
        waitFor(() -> "SENT".equals(firstSlotToday().getArrive_sync()));
    }

    @Test
    public void anArrivalOnAPlannedSlotIsStoredSentAndRecorded() {
        planOnly(11, -5, 0);
        openHome();
        arrive(TAG_11);
        Telegestion row = firstSlotToday();
        assertTrue(row.getHeureArrive().matches("\\d\\d:\\d\\d:\\d\\d"));
        // The NFC path stores 6 as the method in arrive_met and sends it as nfc_gps, where the GPS
        // tests expect 5.
        assertEquals(6, row.getArrive_met());
        assertEquals("1", lastPointage().get("type"));
        assertEquals("11", lastPointage().get("usg"));
        assertEquals("6", lastPointage().get("nfc_gps"));
        // The sent hour equals the stored arrival time, and a second history table is looked up by
        // that same time.
        assertEquals(row.getHeureArrive(), lastPointage().get("hr"));
        Historique2Dao historique2Dao = new Historique2Dao(app);
        historique2Dao.open();
        assertTrue(historique2Dao.verify_if_exists(row.getHeureArrive()));
    }

    @Test
    public void aDepartureStoresKmAndModeAndClosesTheSlot() {
        planOnly(11, -5, 0);
        openHome();
        arrive(TAG_11);
        Pointage_NFC_activity activity = scan("DEPART", TAG_11).get();
        ((EditText) activity.findViewById(R.id.nb_km)).setText("12.5");
        ((Spinner) activity.findViewById(R.id.spinner_mode_transport)).setSelection(1);
        waitFor(() -> true);
        activity.findViewById(R.id.btndep).performClick();
        // A departure both reports the visit as done (agendasDone) and sends the type-2 pointage,
        // so the test waits for both.
        waitFor(() -> stub.agendasDone.size() == 1 && "SENT".equals(firstSlotToday().getDepart_sync()));
        Telegestion row = firstSlotToday();
        assertEquals("o", row.getValidite());
        assertTrue(row.getHeureDepart().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1", row.getMode_transport());
        assertEquals("2", lastPointage().get("type"));
        assertEquals("12.5", lastPointage().get("nb_km"));
        // The done report carries realiser "2" and the client usg.
        assertEquals("2", stub.agendasDone.get(0).get("realiser"));
        assertEquals("11", stub.agendasDone.get(0).get("id_usg"));
        assertEquals(1, ((ListView) activity.findViewById(R.id.listeTelG)).getAdapter().getCount());
    }

    @Test
    public void aDepartureWithoutKmShowsTheErrorAndKeepsTheScreen() {
        planOnly(11, -5, 0);
        openHome();
        arrive(TAG_11);
        Pointage_NFC_activity activity = scan("DEPART", TAG_11).get();
        EditText km = activity.findViewById(R.id.nb_km);
        // An empty km field sets an error, keeps the screen open and leaves validity at "n".
        km.setText("");
        activity.findViewById(R.id.btndep).performClick();
        assertEquals("Veuillez entrer un nombre", km.getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals("n", firstSlotToday().getValidite());

        // With a number entered, the same button stores the departure and finishes the screen.
        km.setText("3");
        activity.findViewById(R.id.btndep).performClick();
        assertEquals("o", firstSlotToday().getValidite());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownTagShowsItsIdAndRecordsNothing() {
        planOnly(11, -5, 0);
        openHome();
        // An unknown tag id is displayed as given and hides the arrival row, so refresh records
        // nothing.
        Pointage_NFC_activity activity = scan("ARRIVE", new byte[]{(byte) 0xDE, (byte) 0xAD}).get();
        assertEquals("de:ad", ((TextView) activity.findViewById(R.id.gps_scanne)).getText().toString());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.row_arrive).getVisibility());
        activity.findViewById(R.id.refresh).performClick();
        waitFor(() -> true);
        assertEquals("--:--", firstSlotToday().getHeureArrive());
        assertTrue(stub.pointages.isEmpty());
    }

    @Test
    public void aClientWithNoSlotNowGetsAnUnplannedOne() {
        // After the scan, the only slot today is the unplanned one, so this plan leaves client 12
        // no slot today; the arrival creates an IMPREVU slot.
        planOnly(11, 0, 1);
        openHome();
        scan("ARRIVE", TAG_12).get().findViewById(R.id.refresh).performClick();
        waitFor(() -> !stub.pointages.isEmpty());
        AgendaDao agendaDao = new AgendaDao(app);
        agendaDao.open();
        List<Agenda> todays = agendaDao.getListAgenda(today());
        assertEquals(1, todays.size());
        assertEquals("IMPREVU", todays.get(0).getPrestation());
        assertEquals(12, todays.get(0).getId_Usg());
        assertTrue(firstSlotToday().getHeureArrive().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("12", lastPointage().get("usg"));
    }

    @Test
    public void cancellingUndoesTheArrivalThenTheDeparture() {
        planOnly(11, -5, 0);
        openHome();
        Pointage_NFC_activity arrival = scan("ARRIVE", TAG_11).get();
        arrival.findViewById(R.id.refresh).performClick();
        waitFor(() -> "SENT".equals(firstSlotToday().getArrive_sync()));
        // Cancelling the arrival clears its stored time back to "--:--".
        arrival.findViewById(R.id.btn_cancel_ar).performClick();
        assertEquals("--:--", firstSlotToday().getHeureArrive());

        arrive(TAG_11);
        Pointage_NFC_activity departure = scan("DEPART", TAG_11).get();
        ((EditText) departure.findViewById(R.id.nb_km)).setText("3");
        departure.findViewById(R.id.btndep).performClick();
        assertEquals("o", firstSlotToday().getValidite());
        // Cancelling the departure clears its time and sets validity back to "n".
        departure.findViewById(R.id.btn_cancel_dep).performClick();
        assertEquals("n", firstSlotToday().getValidite());
        assertEquals("--:--", firstSlotToday().getHeureDepart());
    }

    @Test
    public void theChosenInterventionAndNoteGoWithTheArrival() {
        planOnly(11, -5, 0);
        openHome();
        Pointage_NFC_activity activity = scan("ARRIVE", TAG_11).get();
        Spinner interventions = activity.findViewById(R.id.spinner_interv);
        // The intervention spinner lists four entries, and index 2 is sent as "REP".
        assertEquals(4, interventions.getCount());
        interventions.setSelection(2);
        waitFor(() -> true);
        ((EditText) activity.findViewById(R.id.edit_note)).setText("Porte fermée");
        activity.findViewById(R.id.refresh).performClick();
        waitFor(() -> !stub.pointages.isEmpty());
        assertEquals("REP", lastPointage().get("intervention"));
        assertEquals("Porte fermée", lastPointage().get("note"));
    }

    @Test
    public void theFourModesShowTheComputedDistanceWhichGoesWithTheDeparture() {
        planOnly(11, -5, 0);
        openHome();
        arrive(TAG_11);
        Pointage_NFC_activity activity = scan("DEPART", TAG_11).get();
        fix(48.8566, 2.3522);
        ((Spinner) activity.findViewById(R.id.spinner_clients_suivants)).setSelection(0);
        waitFor(() -> true);
        TextView estimate = activity.findViewById(R.id.txt_environ);
        String[][] modes = {{"ShowDurationModeVoiture", "4.6 km,Environ:7 mins"}, {"ShowDurationModeTransportCommun", "4.6 km,Environ:11 mins"},
                {"ShowDurationModePied", "4.6 km,Environ:55 mins"}, {"ShowDurationModeVelo", "4.6 km,Environ:18 mins"}};
        int[] buttons = {R.id.btn_voiture, R.id.btn_transport_commun, R.id.btn_pied, R.id.btn_velo};
        // Each mode button replaces the estimate text, and the test waits for each one in turn;
        // `expected` is a fresh variable per loop so the lambda can capture it.
        for (int i = 0; i < buttons.length; i++) {
            String expected = modes[i][1];
            activity.findViewById(buttons[i]).performClick();
            waitFor(() -> expected.equals(estimate.getText().toString()));
        }
        ((EditText) activity.findViewById(R.id.nb_km)).setText("4");
        activity.findViewById(R.id.btndep).performClick();
        waitFor(() -> stub.pointages.size() == 2);
        // The departure carries the estimate of the last mode clicked, the bicycle one.
        assertEquals("4.6 km,Environ:18 mins", lastPointage().get("environ_dist_duration"));
    }

    @Test
    public void tappingTheClientOpensItsContact() {
        planOnly(11, -5, 0);
        openHome();
        Pointage_NFC_activity activity = scan("ARRIVE", TAG_11).get();
        activity.findViewById(R.id.currentCli).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Contact_view_activity.class.getName(), contact.getComponent().getClassName());
        // The contact screen receives the client id as the idContact extra.
        assertEquals("11", contact.getStringExtra("idContact"));
    }

    @Test
    public void aFailedSendLeavesTheRowForTheHomeSync() {
        planOnly(11, -5, 0);
        openHome();
        stub.stop();
        scan("ARRIVE", TAG_11).get().findViewById(R.id.refresh).performClick();
        // With the stub stopped, the arrival time is still stored, but its sync state ends as
        // ERROR.
        waitFor(() -> "ERROR".equals(firstSlotToday().getArrive_sync()));
        assertTrue(firstSlotToday().getHeureArrive().matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aDepartureThatFailedIsResentWithItsKmByTheHomeSync() throws Exception {
        planOnly(11, -5, 0);
        Home_pointage home = openHome();
        arrive(TAG_11);
        // The port is saved so the stub can restart at the same address the app was given.
        int port = stub.port();
        stub.stop();
        Pointage_NFC_activity activity = scan("DEPART", TAG_11).get();
        ((EditText) activity.findViewById(R.id.nb_km)).setText("7");
        activity.findViewById(R.id.btndep).performClick();
        waitFor(() -> "ERROR".equals(firstSlotToday().getDepart_sync()));
        stub.start(port);
        // Aging the last update makes the home sync due, so it resends the failed departure.
        setMajHoursAgo(3);
        home.findViewById(R.id.btn_sync).performClick();
        waitFor(() -> "2".equals(lastPointage().get("type")));
        // The resent km reads "7.0" although "7" was typed, whereas a direct send keeps the text
        // as typed, such as "12.5".
        assertEquals("7.0", lastPointage().get("nb_km"));
    }
}
