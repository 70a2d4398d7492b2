/*
 * Robolectric tests of Message_activity, the notes screen. They cover the recipient spinner and
 * received notes list, and reading an unread note, which updates the local statut and acknowledges
 * it to the service. They also cover sending a note or an absence to a client or to the office,
 * refusing empty fields and the failure path when the stub service is stopped. Sends are checked
 * on both sides: the last entry in the service's notes array, and the local MessageDao and
 * HistoriqueDao rows. A final test covers CrashLogger, which writes an uncaught exception to
 * crash_log.txt and then hands it to the previously installed handler.
 */
package com.beldalia;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.beldalia.activities.Message_activity;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.MessageDao;
import com.beldalia.modeles.Historique;
import com.beldalia.modeles.Message;
import com.beldalia.util.CrashLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTestBase {

    /**
     * Every test here goes through this helper, which opens the home screen before building the
     * message screen.
     */
    private Message_activity open() {
        openHome();
        return Robolectric.buildActivity(Message_activity.class).setup().get();
    }

    private JsonArray notes() {
        return stub.data().getAsJsonArray("notes");
    }

    /**
     * New sends are appended to the service's notes array, so its last element is the note just
     * sent.
     */
    private JsonObject lastNote() {
        return notes().get(notes().size() - 1).getAsJsonObject();
    }

    private List<Message> localNotes() {
        MessageDao messageDao = new MessageDao(app);
        messageDao.open();
        return messageDao.getAllComments();
    }

    /**
     * Takes the first row the DAO returns; the tests below expect it to be the row for the send
     * they just made.
     */
    private Historique lastHistory() {
        HistoriqueDao historiqueDao = new HistoriqueDao(app);
        historiqueDao.open();
        return historiqueDao.getAllComments().get(0);
    }

    private void write(Message_activity activity, String subject, String text) {
        ((EditText) activity.findViewById(R.id.et_sujet)).setText(subject);
        ((EditText) activity.findViewById(R.id.et_note)).setText(text);
    }

    @Test
    public void openingListsRecipientsAndTheServicesNotes() {
        Message_activity activity = open();
        Spinner recipients = activity.findViewById(R.id.spinner_dest);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recipients.getCount(); i++) names.add(recipients.getItemAtPosition(i).toString());
        // The three clients come first and the administrative contact last, so index 1 selects
        // Durand Hélène and index 3 the office.
        assertEquals(List.of("Bernard Louis", "Durand Hélène", "Moreau Jeanne", "Contact administratif"), names);
        ExpandableListView list = activity.findViewById(R.id.exp_lv_mess);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(((String) list.getExpandableListAdapter().getGroup(0)).startsWith("Reçu de : Contact administratif\n le "));
        assertEquals("Objet: Réunion", list.getExpandableListAdapter().getChild(0, 0));
        // The first group is shown in the colour the screen uses for an unread note.
        assertEquals(0xFF1565C0, ((android.widget.TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getCurrentTextColor());
    }

    @Test
    public void expandingAnUnreadNoteMarksItReadAndAcknowledgesIt() {
        Message_activity activity = open();
        ExpandableListView list = activity.findViewById(R.id.exp_lv_mess);
        // Expanding local note 0 sets its statut to 1, and the acknowledgement lands on the
        // service's note at index 1, not index 0.
        list.expandGroup(0);
        assertEquals(1, localNotes().get(0).getStatut());
        assertEquals(0, localNotes().get(1).getStatut());
        waitFor(() -> notes().get(1).getAsJsonObject().has("statut"));
        assertEquals(1, notes().get(1).getAsJsonObject().get("statut").getAsInt());
        assertTrue(!notes().get(0).getAsJsonObject().has("statut"));
    }

    @Test
    public void aNoteToAClientIsSentStoredAndRecorded() {
        Message_activity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner_dest)).setSelection(1);
        write(activity, "Retard", "J'arrive avec 10 minutes de retard");
        // Sent at about 15:00, in a zone where it is mid-afternoon now.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is set so the local hour is 15: for example, at 03:xx UTC the offset is
        // 12, and at 00:xx UTC the offset 15 becomes -9. This keeps the offset between -9 and +14.
        int offset = 15 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            activity.findViewById(R.id.btn_note_send).performClick();
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        waitFor(() -> "Message Envoyé avec succès".equals(ShadowToast.getTextOfLatestToast()));
        // The hour may be 15 or 16 if the UTC hour rolls over between computing the offset and the
        // send.
        assertTrue(lastNote().get("datem").getAsString().matches(".* à 1[56]:.*"));
        // The "a" field holds the client id 11, and "de" holds 501.
        assertEquals("11", lastNote().get("a").getAsString());
        assertEquals("501", lastNote().get("de").getAsString());
        assertEquals("J'arrive avec 10 minutes de retard", lastNote().get("message").getAsString());
        assertEquals("Retard", localNotes().get(0).getObjet());
        assertEquals("SEND", localNotes().get(0).getType());
        assertEquals("Message envoyé : 1", lastHistory().getDescription());
        assertEquals(1, lastHistory().getStatus());
        ExpandableListView list = activity.findViewById(R.id.exp_lv_mess);
        assertTrue(((String) list.getExpandableListAdapter().getGroup(0)).startsWith("Envoyé à: Durand Hélène"));
    }

    @Test
    public void aNoteToTheOfficeGoesToTheAdministrativeContact() {
        Message_activity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner_dest)).setSelection(3);
        write(activity, "Congés", "Demande de congés");
        activity.findViewById(R.id.btn_note_send).performClick();
        waitFor(() -> "Message Envoyé avec succès".equals(ShadowToast.getTextOfLatestToast()));
        // The office recipient is sent as "1/administratif" instead of a client id.
        assertEquals("1/administratif", lastNote().get("a").getAsString());
    }

    @Test
    public void anAbsenceCarriesItsChoiceAndTheNearestIntervenant() {
        Message_activity activity = open();
        // The absence form is opened here and sent with btn_note_send2, not btn_note_send.
        activity.findViewById(R.id.new_absence).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_dest)).setSelection(3);
        write(activity, "Absence", "Malade aujourd'hui");
        activity.findViewById(R.id.btn_note_send2).performClick();
        waitFor(() -> "Message Envoyé avec succès".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", lastNote().get("abscence").getAsString());
        // Without a position, abscence is "1" and the nearest intervenant is sent as the text
        // "Null".
        assertEquals("Null", lastNote().get("interv_plus_proche").getAsString());

        fix(48.8566, 2.3522);
        // Once a fix arrives, the intervenant spinner fills with two entries.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinner_interv)).getCount() == 2);
        // With checkBox3 ticked, abscence becomes "2" and the selected intervenant's name is sent.
        activity.findViewById(R.id.checkBox3).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_interv)).setSelection(0);
        write(activity, "Absence", "Remplacement demandé");
        activity.findViewById(R.id.btn_note_send2).performClick();
        waitFor(() -> "Remplacement demandé".equals(lastNote().get("message").getAsString()));
        assertEquals("2", lastNote().get("abscence").getAsString());
        assertEquals("Martin Paul", lastNote().get("interv_plus_proche").getAsString());
    }

    @Test
    public void cancellingTheFormBringsBackBothButtons() {
        Message_activity activity = open();
        activity.findViewById(R.id.new_mess).performClick();
        // Opening the message form hides the absence button, and cancelling shows it again.
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.new_absence).getVisibility());
        activity.findViewById(R.id.btn_note_cancel).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.new_absence).getVisibility());
    }

    @Test
    public void anEmptySubjectOrTextIsRefused() {
        Message_activity activity = open();
        int before = notes().size();
        write(activity, "", "");
        activity.findViewById(R.id.btn_note_send).performClick();
        // Both errors are set in one click, so an empty subject does not hide the check on the
        // message.
        assertEquals("Veuillez ajouter un objet", ((EditText) activity.findViewById(R.id.et_sujet)).getError().toString());
        assertEquals("Veuillez ajouter votre message", ((EditText) activity.findViewById(R.id.et_note)).getError().toString());
        waitFor(() -> true);
        // The wait gives any send a chance to run, and the service's note count must stay
        // unchanged.
        assertEquals(before, notes().size());
    }

    @Test
    public void aNoteThatCannotBeSentIsNotStored() {
        Message_activity activity = open();
        // With the stub stopped, the send fails with a toast. The local list keeps its two notes,
        // and the history row is written with status 0, where a successful send gives 1.
        stub.stop();
        write(activity, "Retard", "10 minutes");
        activity.findViewById(R.id.btn_note_send).performClick();
        waitFor(() -> "Le message n'a pas été envoyé, Veuillez vérifier votre connexion".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, localNotes().size());
        assertEquals("Message envoyé : 1", lastHistory().getDescription());
        assertEquals(0, lastHistory().getStatus());
    }

    @Test
    public void anUncaughtCrashIsWrittenThenHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler is installed first, so the test can see that CrashLogger passes the
        // exception on to the handler it replaced.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        new CrashLogger(app).setupCrashLogWriter();
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), handedOn);
        // The crash log file in the app's files directory must contain the exception's class and
        // message.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_log.txt").toPath())).contains("RuntimeException: boom"));
        // Clearing the default handler keeps the recorder from catching crashes in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
