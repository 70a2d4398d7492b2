/*
 * Robolectric tests of the Home_pointage screen. They cover the sync button (sending pending
 * clockings, acknowledging notes, downloading the planning and deleting notes the service removed)
 * and the history panel, help dialog, menu title and unread-notes badge. They also check the
 * navigation buttons and the connectivity broadcast that refreshes the arrival banner. The
 * clocking button is routed by the employee's type_telegestion and by the service's clockings for
 * the day. Every test shares the stub service, whose data and pointages lists the tests both seed
 * and read back, and the local DAOs the app writes to. A sync only goes out once setMajHoursAgo
 * has aged the last update, which the not-yet-due test checks.
 */
package com.beldalia;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beldalia.activities.Agenda_activity;
import com.beldalia.activities.Choix_pointage;
import com.beldalia.activities.Contact_activity;
import com.beldalia.activities.Home_pointage;
import com.beldalia.activities.Message_activity;
import com.beldalia.activities.Pointage_NFC_activity;
import com.beldalia.activities.Pointage_gps_activity;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.MessageDao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Telegestion;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Each call builds and opens a new DAO on the app context, so callers can chain a query onto
     * it directly.
     */
    private TelegestionDao telegestionDao() {
        TelegestionDao dao = new TelegestionDao(app);
        dao.open();
        return dao;
    }

    @Test
    public void aDueSyncSendsPendingPointagesAcknowledgesReadNotesAndDownloads() {
        Home_pointage home = openHome();
        Telegestion slot = firstSlotToday();
        ContentValues arrival = new ContentValues();
        arrival.put("heureD", "08:02:00");
        arrival.put("arrive_met", 6);
        // The ERROR state marks the arrival as unsent, so the sync has exactly one pointage to
        // resend with the heureD and method set just above.
        arrival.put("arrive_synchro", "ERROR");
        telegestionDao().modifierTelG(arrival, slot.getIdTelegestion());
        JsonObject newSlot = new JsonObject();
        // A fourth slot added to the service planning lets the wait below detect the download by
        // the local agenda count reaching 4.
        newSlot.addProperty("id", 9004);
        newSlot.addProperty("client", 13);
        newSlot.addProperty("start", "16:00:00");
        newSlot.addProperty("end", "17:00:00");
        newSlot.addProperty("prestation", "Courses");
        stub.data().getAsJsonArray("employees").get(0).getAsJsonObject().getAsJsonArray("planning").add(newSlot);
        // The last update is aged by three hours so the sync is due; without it the button only
        // shows the "already done" toast.
        setMajHoursAgo(3);
        String majBefore = new EmployeDao(app).getE(1).getMaj();
        MessageDao messageDao = new MessageDao(app);
        messageDao.open();
        // Only note 301 goes through lu; the asserts below expect a statut on the service's first
        // note and none on its second.
        messageDao.getAllComments().stream().filter(m -> m.getIdGD() == 301).forEach(m -> messageDao.lu(m.getId()));

        home.findViewById(R.id.btn_sync).performClick();
        AgendaDao agendaDao = new AgendaDao(app);
        agendaDao.open();
        // The sync runs asynchronously, so the test waits until all three effects are visible: the
        // download, the sent pointage and the note status.
        waitFor(() -> agendaDao.getAllComments().size() == 4 && !stub.pointages.isEmpty()
                && stub.data().getAsJsonArray("notes").get(0).getAsJsonObject().has("statut"));

        Map<String, String> sent = stub.pointages.get(0);
        assertEquals("1", sent.get("type"));
        assertEquals("08:02:00", sent.get("hr"));
        assertEquals("11", sent.get("usg"));
        assertEquals("SENT", telegestionDao().getByIdAgenda(slot.getId_agenda()).getArrive_sync());
        assertEquals(1, stub.data().getAsJsonArray("notes").get(0).getAsJsonObject().get("statut").getAsInt());
        assertFalse(stub.data().getAsJsonArray("notes").get(1).getAsJsonObject().has("statut"));
        // The header shows the Maj that the download stored.
        waitFor(() -> !majBefore.equals(new EmployeDao(app).getE(1).getMaj())
                && ("Maj :" + new EmployeDao(app).getE(1).getMaj()).equals(((TextView) home.findViewById(R.id.mj)).getText().toString()));
        HistoriqueDao historiqueDao = new HistoriqueDao(app);
        historiqueDao.open();
        // The sync also logs a history row counting the pointages it sent.
        assertTrue(historiqueDao.getAllComments().stream().anyMatch(h -> h.getDescription().equals("1 pointages envoyés ")));
    }

    @Test
    public void theSyncRemovesTheNotesTheServiceDeleted() {
        // The third note is a copy of the first with a new idGD and overridden fields, appended to
        // the service data before the home screen opens.
        JsonObject bare = stub.data().getAsJsonArray("notes").get(0).getAsJsonObject().deepCopy();
        bare.addProperty("idGD", 303);
        bare.addProperty("message", "Code de la boîte à clés changé");
        bare.addProperty("abscence", "");
        bare.addProperty("interv_plus_proche", "");
        stub.data().getAsJsonArray("notes").add(bare);
        Home_pointage home = openHome();
        // After the first load, every service note is flagged supprime, so the next sync should
        // delete them locally.
        stub.data().getAsJsonArray("notes").forEach(note -> note.getAsJsonObject().addProperty("supprime", true));
        setMajHoursAgo(3);
        String majBefore = new EmployeDao(app).getE(1).getMaj();
        home.findViewById(R.id.btn_sync).performClick();
        // The third entry lacks its last fields: it is passed over and the sync goes on.
        waitFor(() -> !majBefore.equals(new EmployeDao(app).getE(1).getMaj()));
        MessageDao messageDao = new MessageDao(app);
        messageDao.open();
        // Notes 301 and 302 must be gone after the sync; the test asserts nothing about 303.
        assertTrue(messageDao.getAllComments().stream().noneMatch(m -> m.getIdGD() == 301 || m.getIdGD() == 302));
    }

    @Test
    public void aSyncNotYetDueSendsNothing() {
        Home_pointage home = openHome();
        home.findViewById(R.id.btn_sync).performClick();
        // Without aging the last update, the sync is refused with a toast ending in a time, and no
        // pointage reaches the stub.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("les données ont déjà été \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(stub.pointages.isEmpty());
    }

    @Test
    public void historyListsTheRowsAndHomeGoesBack() {
        Home_pointage home = openHome();
        home.findViewById(R.id.btn_historique).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.historique).getVisibility());
        ExpandableListView list = home.findViewById(R.id.exp_histo);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The one history group's child lists the downloaded counts and the send status.
        assertEquals("Horaires : 3; Bénéficiaires : 3; Messages: 2 / Envoyé", list.getExpandableListAdapter().getChild(0, 0));
        // Only the end of the group title is checked, since it starts with a time stamp.
        assertTrue(((String) list.getExpandableListAdapter().getGroup(0)).endsWith(" - Manuel - GD-SGD"));

        // The home button hides the history panel and brings back the menus.
        home.findViewById(R.id.buttonhome).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_menus).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.historique).getVisibility());
    }

    @Test
    public void helpShowsTheVersionAndTheSixEntriesAndTheMenuNamesTheLogin() {
        Home_pointage home = openHome();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The menu title holds the app name and the login on two lines.
        assertEquals("sherpa-mobile\nlogin:marie", menu.findItem(R.id.name).getTitle().toString());
        shadowOf(home).clickMenuItem(R.id.btn_help);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString().contains("Sherpa-Mobile Version 1.4"));
        // Splitting on " : " and subtracting one counts the separators; for example, "a : b\nc :
        // d\n" splits into 3 pieces, giving the 2 entries.
        assertEquals(6, texts.toString().split(" : ").length - 1);
    }

    /**
     * Depth-first walk that appends each TextView's text and a newline, recursing into every child
     * of a ViewGroup so nested dialog text is found.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void theBadgeCountsUnreadNotes() {
        Home_pointage home = openHome();
        TextView badge = home.findViewById(R.id.badge_notification_4);
        // The seeded data has two unread notes, so the badge is visible and shows 2.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        MessageDao messageDao = new MessageDao(app);
        messageDao.open();
        messageDao.getAllComments().forEach(m -> messageDao.lu(m.getId()));
        // A fresh home screen is built so the badge is computed again from the updated notes.
        Home_pointage again = org.robolectric.Robolectric.buildActivity(Home_pointage.class).setup().get();
        TextView badgeAfter = again.findViewById(R.id.badge_notification_4);
        assertEquals(View.INVISIBLE, badgeAfter.getVisibility());
    }

    /**
     * Writes type_telegestion for employee 1, which the clocking button reads to choose the NFC
     * screen, the GPS screen or a dialog.
     */
    private void setMethod(String method) {
        ContentValues values = new ContentValues();
        values.put("type_telegestion", method);
        EmployeDao employeDao = new EmployeDao(app);
        employeDao.open();
        employeDao.modifierE(values, 1);
    }

    /**
     * getNextStartedActivity takes the intent from the queue, so each call sees only screens
     * started since the previous call, and null when none was started.
     */
    private Intent next(Home_pointage home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent;
    }

    /** The service holds marie's arrival at Durand's this morning: the sync brings it as a couplage row. */
    private void serviceHasAnArrival() {
        // The service's clocking for today carries login, client usg 11, date, type 1 (arrival)
        // and an hour, as the sync expects.
        Map<String, String> arrival = new HashMap<>();
        arrival.put("login", "marie");
        arrival.put("usg", "11");
        arrival.put("date", today());
        arrival.put("type", "1");
        arrival.put("hr", "08:01:00");
        stub.pointages.add(arrival);
    }

    @Test
    public void theButtonsOpenTheirScreensAndTheClockingButtonRoutesByMethod() {
        serviceHasAnArrival();
        Home_pointage home = openHome();
        home.findViewById(R.id.button4).performClick();
        assertEquals(Contact_activity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.button2).performClick();
        assertEquals(Agenda_activity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.btn_mess).performClick();
        assertEquals(Message_activity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.button5).performClick();
        assertEquals(Choix_pointage.class.getName(), next(home).getComponent().getClassName());

        // The clocking button needs a position, so a fix is delivered and the test waits until the
        // screen stores it in locationV.
        fix(48.8566, 2.3522);
        waitFor(() -> home.locationV != null);

        home.findViewById(R.id.btn_testeko).performClick();
        Intent nfc = next(home);
        // With the default method, the button opens the NFC screen.
        assertEquals(Pointage_NFC_activity.class.getName(), nfc.getComponent().getClassName());
        // Because the service holds an open arrival at client 11, the button asks for a DEPART,
        // and the banner names the client.
        assertEquals("DEPART", nfc.getStringExtra("btn"));
        assertTrue(((TextView) home.findViewById(R.id.tv_check_pointages)).getText().toString().startsWith("Arrivée chez Durand Hélène"));

        setMethod("1");
        home.findViewById(R.id.btn_testeko).performClick();
        Intent gps = next(home);
        assertEquals(Pointage_gps_activity.class.getName(), gps.getComponent().getClassName());
        assertEquals("DEPART", gps.getStringExtra("btn"));

        setMethod("3");
        home.findViewById(R.id.btn_testeko).performClick();
        // Method "3" starts no screen and shows a dialog instead.
        assertNull(next(home));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theClockingButtonWaitsForAFixAndAfterACompletedVisitStartsANewArrival() {
        serviceHasAnArrival();
        // A copy of the arrival with type 2 and a later hour closes the visit, so the next
        // clocking must be a new arrival.
        Map<String, String> departure = new HashMap<>(stub.pointages.get(0));
        departure.put("type", "2");
        departure.put("hr", "09:00:00");
        stub.pointages.add(departure);
        // The controller is kept so the test can later take the screen through pause, stop and
        // destroy.
        org.robolectric.android.controller.ActivityController<Home_pointage> controller = homeController();
        Home_pointage home = controller.get();
        home.findViewById(R.id.btn_testeko).performClick();
        // Before any fix arrives, the button only shows a toast and starts nothing.
        assertEquals("Position GPS en attente, veuillez réessayer", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));

        fix(48.8566, 2.3522);
        waitFor(() -> home.locationV != null);
        home.findViewById(R.id.btn_testeko).performClick();
        assertEquals("ARRIVE", next(home).getStringExtra("btn"));
        assertEquals("Attente de nouvel arrivée", ((TextView) home.findViewById(R.id.tv_check_pointages)).getText().toString());
        // Each click renews the screen's one GPS request, which ends with the screen.
        org.robolectric.shadows.ShadowLocationManager gps = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        // After two clicks there is still a single GPS request, and destroying the screen removes
        // it.
        assertEquals(1, gps.getLegacyLocationRequests(android.location.LocationManager.GPS_PROVIDER).size());
        controller.pause().stop().destroy();
        assertEquals(0, gps.getLegacyLocationRequests(android.location.LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void theClockingButtonWithNoClientNearOnlySaysSo() {
        serviceHasAnArrival();
        Home_pointage home = openHome();
        // This fix lies about 6 km from the one the routing tests use (0.0434° of latitude is
        // about 4.8 km, 0.0478° of longitude about 3.5 km), so no client is found.
        fix(48.9000, 2.4000);
        waitFor(() -> home.locationV != null);
        home.findViewById(R.id.btn_testeko).performClick();
        assertEquals("Aucun client trouvé", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
        // The screen shows its toast and stays open.
        assertFalse(home.isFinishing());
    }

    @Test
    public void theConnectivityReceiverShowsTheOpenArrival() {
        Home_pointage home = openHome();
        ContentValues arrival = new ContentValues();
        arrival.put("heureD", "08:02:00");
        telegestionDao().modifierTelG(arrival, firstSlotToday().getIdTelegestion());
        // The connectivity broadcast makes the home screen reread today's slots and refresh the
        // banner.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        TextView banner = home.findViewById(R.id.tv_check_pointages);
        assertEquals("Arrivée chez Durand Hélène", banner.getText().toString());
        // An arrival time with no departure time shows the client's name on a green banner.
        assertEquals(Color.GREEN, ((ColorDrawable) banner.getBackground()).getColor());

        // Adding heureF closes the visit, and the next broadcast turns the banner back to its
        // waiting text.
        arrival.put("heureF", "09:00:00");
        telegestionDao().modifierTelG(arrival, firstSlotToday().getIdTelegestion());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        assertEquals("Attente arrivée...", banner.getText().toString());
    }
}
