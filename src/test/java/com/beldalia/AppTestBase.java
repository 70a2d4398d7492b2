package com.beldalia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import android.content.DialogInterface;

import com.beldalia.activities.Home_pointage;
import com.beldalia.activities.MyActivity;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Telegestion;
import com.beldalia.stub.StubServer;
import com.beldalia.util.Databases;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh database and a fresh stub web service on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer stub;
    protected Application app;

    @Before
    public void startStub() throws Exception {
        Field instance = Databases.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        stub = new StubServer(StubServer.load("stubs/data.json"));
        stub.start(0);
    }

    /**
     * Lets every Sender and Consommeur still running end and its reply be handled first, so that
     * none posts into the next test.
     */
    @After
    public void stopStub() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        stub.stop();
    }

    protected String machine() {
        return "127.0.0.1:" + stub.port();
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s; a time-out names the latest
     * toast and dialog.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast() + "; dialog: " + dialogMessage());
    }

    protected static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Fills the sign-in form and presses the button; the reply is not awaited. */
    protected ActivityController<MyActivity> submit(String login, String password, String machine) {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.soc)).setText("ACME");
        ((EditText) activity.findViewById(R.id.machine)).setText(machine);
        ((Button) activity.findViewById(R.id.email_sign_in_button)).performClick();
        return controller;
    }

    /** Signs marie in, presses OK and opens the home screen as the dialog does. */
    protected Home_pointage openHome() {
        return homeController().get();
    }

    protected ActivityController<Home_pointage> homeController() {
        MyActivity activity = signIn();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(Home_pointage.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /**
     * Replaces marie's planning by one slot at that client's, starting that many minutes from now
     * (days later with day), lasting an hour.
     */
    protected void planOnly(int client, int minutesFromNow, int day) {
        java.time.LocalTime start = java.time.LocalTime.now().plusMinutes(minutesFromNow).withNano(0);
        com.google.gson.JsonObject slot = new com.google.gson.JsonObject();
        slot.addProperty("id", 9100);
        slot.addProperty("client", client);
        slot.addProperty("day", day);
        slot.addProperty("start", start.toString().length() == 5 ? start + ":00" : start.toString());
        slot.addProperty("end", start.plusHours(1).toString().length() == 5 ? start.plusHours(1) + ":00" : start.plusHours(1).toString());
        slot.addProperty("prestation", "Toilette");
        com.google.gson.JsonArray planning = new com.google.gson.JsonArray();
        planning.add(slot);
        stub.data().getAsJsonArray("employees").get(0).getAsJsonObject().add("planning", planning);
    }

    /** Dates the last sync that many hours back, so that the home sync is due. */
    protected void setMajHoursAgo(int hours) {
        com.beldalia.dao.EmployeDao employeDao = new com.beldalia.dao.EmployeDao(app);
        employeDao.open();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("maj", new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - hours * 3600_000L)));
        employeDao.modifierE(values, 1);
    }

    protected java.util.Map<String, String> lastPointage() {
        return stub.pointages.get(stub.pointages.size() - 1);
    }

    /** A GPS fix at that position, as the location manager delivers it. */
    protected void fix(double latitude, double longitude) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    protected static String today() {
        return LocalDate.now().toString();
    }

    /** The telegestion row of marie's first slot today. */
    protected Telegestion firstSlotToday() {
        AgendaDao agendaDao = new AgendaDao(RuntimeEnvironment.getApplication());
        agendaDao.open();
        TelegestionDao telegestionDao = new TelegestionDao(RuntimeEnvironment.getApplication());
        telegestionDao.open();
        return telegestionDao.getByIdAgenda(agendaDao.getListAgenda(today()).get(0).getId_agenda());
    }

    /** Signs marie in and waits for the sync dialog. */
    protected MyActivity signIn() {
        MyActivity activity = submit("marie", "secret1", machine()).get();
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Horaires"));
        return activity;
    }
}
