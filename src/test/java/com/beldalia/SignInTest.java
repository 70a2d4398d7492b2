/*
 * Covers the login screen MyActivity against the stub service: a sign-in that works and what it
 * stores locally, a refused password, an empty field, a sync the app cannot read, an unreachable
 * service, the log switch and the connection banner. Tests go through AppTestBase's signIn and
 * submit helpers and read results from the dialog message, toasts, the local tables and the
 * intents started. Work that ends after a click returns is awaited with waitFor before anything is
 * checked.
 */
package com.beldalia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.beldalia.activities.Home_pointage;
import com.beldalia.activities.MyActivity;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.MessageDao;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.beldalia.dao.EmployeDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void signInDownloadsTheEmployeesDataAndOpensHome() {
        MyActivity activity = signIn();
        // The summary dialog counts 3 slots, 3 clients and 2 messages, the same numbers the DAO
        // checks below expect.
        assertEquals("Horaires : 3; Bénéficiaires : 3; Messages: 2", dialogMessage());

        AgendaDao agendaDao = new AgendaDao(app);
        agendaDao.open();
        assertEquals(3, agendaDao.getAllComments().size());
        ClientDao clientDao = new ClientDao(app);
        clientDao.open();
        assertEquals(3, clientDao.getAllComments().size());
        MessageDao messageDao = new MessageDao(app);
        messageDao.open();
        assertEquals(2, messageDao.getAllComments().size());
        // Reads the employe table directly to check two values the sync stored: 30 days of message
        // keeping and the personal email/phone flag set to 1.
        android.database.Cursor settings = com.beldalia.util.Databases.getInstance(app).getReadableDatabase()
                .rawQuery("select nb_jr_conserv_msg, contact_email_tel_perso from employe", null);
        // Assumes one employe row; reading an empty cursor would throw rather than fail the
        // assertion.
        settings.moveToFirst();
        assertEquals(30, settings.getInt(0));
        assertEquals(1, settings.getInt(1));
        settings.close();
        // No log line may contain the password sent at sign-in.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret1")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition only gives the work queued by the OK click a turn before the
        // started intent is read.
        waitFor(() -> true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home_pointage.class.getName(), next.getComponent().getClassName());
        // The home screen is built from the very intent the login screen started.
        Home_pointage home = Robolectric.buildActivity(Home_pointage.class, next).setup().get();
        // The last-update label must read "Maj :" followed by dd-MM-yyyy HH:mm:ss.
        assertTrue(((TextView) home.findViewById(R.id.mj)).getText().toString().matches("Maj :\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void switchingTheBugReporterOnStartsTheLog() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The log folder is "LOG FILE" under the app's external files dir; it must not exist until
        // the switch is clicked.
        java.io.File logFolder = new java.io.File(app.getExternalFilesDir(null), "LOG FILE");
        assertFalse(logFolder.exists());
        activity.findViewById(R.id.log_switch).performClick();
        assertTrue(logFolder.isDirectory());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheStoredEmployeCleared() {
        // A refused login must show the error dialog and leave the employe table empty.
        submit("marie", "wrong-password", machine());
        waitFor(() -> dialogMessage() != null);
        assertEquals("Votre login ou mot de passe ou l’IMEI est erroné", dialogMessage());
        EmployeDao employeDao = new EmployeDao(app);
        employeDao.open();
        assertEquals(0, employeDao.liste().getCount());
    }

    @Test
    public void anEmptyFieldSendsNothingAndTakesTheFocus() {
        // An empty machine field stops the submit before any request: the focus moves to that
        // field and nothing is stored.
        MyActivity activity = submit("marie", "secret1", "").get();
        assertTrue(activity.findViewById(R.id.machine).isFocused());
        EmployeDao employeDao = new EmployeDao(app);
        employeDao.open();
        assertEquals(0, employeDao.liste().getCount());
    }

    @Test
    public void aSyncThatCannotBeReadIsReported() {
        // The setting is put as the number 0 where other settings hold strings; the app must fail
        // to read this sync and show its error toast.
        stub.data().getAsJsonObject("settings").addProperty("SGD_SYNCHRO_AUTO", 0);
        submit("marie", "secret1", machine());
        waitFor(() -> "UNE ERREUR EST SURVENUE, VEUILLEZ VERIFIER VOS INFORMATIONS".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnreachableServiceIsReported() {
        // The address is taken while the stub still runs; the stub is then stopped so the sign-in
        // cannot connect.
        String machine = machine();
        stub.stop();
        submit("marie", "secret1", machine);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Hote indisponible veuillez vérifier votre information ou votre connexion", dialogMessage());
    }

    @Test
    public void theBannerFollowsConnectivity() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        TextView banner = activity.findViewById(R.id.tv_check_connection);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        // No active network plus the connectivity broadcast must turn the banner red with the
        // disconnected text.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("L'appareil mobile est déconnecté", banner.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) banner.getBackground()).getColor());

        // A connected Wi-Fi network must turn it green; idling the main looper delivers the
        // broadcast before the checks.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("L'appareil mobile est connecté", banner.getText().toString());
        assertEquals(Color.GREEN, ((ColorDrawable) banner.getBackground()).getColor());
    }
}
