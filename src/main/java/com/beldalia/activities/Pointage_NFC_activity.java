/*
 * Records a worker's arrival or departure at a client by scanning the client's NFC tag; the mode
 * comes from the launching intent's "btn" extra ("ARRIVE" or something else). onCreate wires up
 * the views, DAOs, NFC and the current agenda slot. Once fine location is granted, initPointage
 * starts location updates, and each fix, or each tag delivered to onNewIntent, reruns init_cli to
 * resolve the client and lay out the screen. A button click runs do_pointage, which updates the
 * slot's Telegestion row through persist_pointage_arr or persist_pointage_dep, first creating an
 * unplanned slot when none matches. Sender replies reach mHandler, which sets the sync status,
 * logs one history entry per HD and closes the screen.
 */
package com.beldalia.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParser;
import com.beldalia.R;
import com.beldalia.adapters.SpinnerAdapter;
import com.beldalia.adapters.Telegestion_Adapter;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.dao.Historique2Dao;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.InterventionDao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Agenda;
import com.beldalia.modeles.Client;
import com.beldalia.modeles.Historique;
import com.beldalia.modeles.Intervention;
import com.beldalia.modeles.Telegestion;
import com.beldalia.network.Sender;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the LocationListener that setLocationManager registers, so every fix
 * arrives in onLocationChanged below. Its own OnItemSelectedListener methods at the end of the
 * class are empty; each of the three spinners here is given an anonymous listener of its own
 * instead.
 */
public class Pointage_NFC_activity extends Activity implements AdapterView.OnItemSelectedListener, LocationListener {
    /**
     * Request code passed to requestPermissions in onCreate. onRequestPermissionsResult acts only
     * on a result carrying this same code and leaves results with any other code alone.
     */
    private static final int ACCESS_FINE_LOCATION_PERMISSION_CODE = 101;
    /**
     * Lowercase digit table for bytesToHex. The high and low nibble of a byte, each 0 to 15, index
     * into it, so the byte 0x3C becomes the characters '3' and 'c'. The letters are lowercase, the
     * same case formatNFC gives the stored tag ids.
     */
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Where the distance estimates are asked; the system property distancematrix.url points it
     * elsewhere, such as a stand-in on this machine.
     */
    static String distanceMatrixUrl() {
        // Each of the four calcul_distance_duration_* methods appends the distance-matrix path and
        // query to this base, so setting the property redirects all of them at once.
        return System.getProperty("distancematrix.url", "https://api.distancematrix.ai");
    }
    /**
     * nom_premier and prenom_premier come from the first entry of list_test12 in
     * init_verif_pointage. The branches taken when list_params holds exactly one name look a
     * client up by the string nom_premier + " " + prenom_premier.
     */
    String nom_premier;
    String prenom_premier;
    /**
     * arrivee_benef1/2, nom_benef1/2 and prenom_benef1/2 are filled from the first and last
     * entries of list_test13, whose fields are "id;nom;prenom;arrivee;depart". The beneficiary
     * dialogs build their titles, buttons and toasts from the names, and Pointage_3 and Pointage_4
     * read arrivee_benef1.
     */
    String arrivee_benef1;
    String arrivee_benef2;
    String nom_benef1;
    String nom_benef2;
    String prenom_benef1;
    String prenom_benef2;
    /**
     * depart_benef2 is read by pointeDepart and pointeDepartE3, and depart_benef1 by
     * pointeDepartE4, pointageE5 and pointeDepartE5. Each of them parses it as a clock time, so it
     * must hold text such as "17:30:00".
     */
    String depart_benef1, depart_benef2;
    private Activity activity;
    private AgendaDao agendaDao;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private Button annuler_ar;
    private Button annuler_dep;
    private ImageButton btnConf;
    private ImageButton btnHome;
    /**
     * Copied once from the launching intent's "btn" extra in init_views. Most uses call
     * btn_clique.equals(...), so the extra has to be present. A tag intent later passed to
     * onNewIntent leaves it unchanged, even though setIntent replaces the activity's intent.
     */
    private String btn_clique;
    private ImageButton btn_nfc;
    Button btnarrivee;
    /**
     * Client resolved from the scanned tag by findClient. The beneficiary dialogs and the
     * single-name branches may replace it with a client matched by "nom prenom". The persist
     * methods read its id and tag id, so it must be set before a pointage is stored.
     */
    private Client client;
    /**
     * Client of the current agenda slot, loaded in initCurrentAgenda from the slot's id_Usg. When
     * it is null the screen takes the branches that have no planned client. Comparing it with
     * client decides whether the stored arrival time is shown, and whether do_pointage closes the
     * slot and creates an unplanned one.
     */
    private Client clientFromAgenda;
    List<Client> clients;
    private LinearLayout content_note_interv;
    protected Context context;
    /**
     * Slot matching the current time, found by setCurrentAgenda. That method also writes null here
     * when no slot matches, and do_pointage takes null as the signal to create an unplanned slot.
     */
    private Agenda currentAgenda;
    private TextView current_cli;
    private EditText edit_note;
    private EmployeDao employeDao;
    private ImageView icon_cli;
    private InterventionDao interventionDao;
    private LinearLayout layoutardep;
    ListView listView;
    String[] list_params;
    String[] list_test1;
    private View ll_vue_tg;
    protected LocationManager locationManager;
    /**
     * Origin of the distance requests in the ShowDurationMode* methods. setLocationManager seeds
     * it with the last known fix, and onLocationChanged replaces it with a copy of each fix whose
     * coordinates are both non-zero. It stays null while no provider has a fix.
     */
    public Location locationV;
    private Handler mHandler;
    TextView maj;
    private EditText nb_km;
    private LinearLayout nb_km_row;
    /**
     * The scanned client's tag id after formatNFC, with the separators removed and the text
     * lower-cased. show_donnees_pointage shows it in pairs through formatNFC_ForViews.
     */
    private String nfc;
    private NfcAdapter nfcAdapter;

    private LinearLayout parent_pgb;
    private View parent_spinner;
    private ProgressBar progresbar;
    private View row_ar;
    private View row_dep;
    /**
     * True from the moment one of the beneficiary dialogs is built until the user picks a name in
     * it. The date-comparison branches test it: those in init_verif_pointage and the pointeDepart*
     * methods need it false, while those in Pointage_3, Pointage_4 and pointageE5 need it true.
     */
    private boolean show;
    private Spinner spinner_clients_suivants;
    private Spinner spinner_interv;
    private Spinner spinner_mode_transport;
    private TextView spinner_mode_transports;
    private TextView textview_choix_clients;
    /**
     * Telegestion row of the current slot, fetched with getByIdAgenda. Its validite and
     * heureArrive decide the branch taken in do_pointage, and show_donnees_pointage shows its
     * stored arrival when a departure is displayed.
     */
    private Telegestion telG;
    TextView txtVArrive, txtVDepart, version;
    private TextView txt_environ_distance_duration, txt_environ_distance_durations, txt_gpas_scanne, txt_gps_gd;
    private TextView txtVMessage;
    private View view1;
    private View view12;
    private View view13;
    private View view2;

    /**
     * Time "HH:mm:ss" written by the last successful persist. mHandler puts it in the history
     * description and uses it as the key that keeps one history entry per pointage. reinitialiser
     * resets it to "".
     */
    private String HD = "";
    /**
     * Code of the intervention chosen in spinner_interv. It defaults to "", the code of the blank
     * first entry, and is copied into the Telegestion row of an unplanned slot, into the arrival
     * URL and into the history entry.
     */
    public String id_intervention = "";
    /**
     * Holds the nom, not the id, of the client picked in spinner_clients_suivants. The
     * ShowDurationMode* methods compare it with getNom(), so picking the placeholder entry gives
     * "Aucun".
     */
    public String id_next_client = "";
    /**
     * Spinner position as a string, from "0" for "Aucun choix!" to "5" for the bicycle. It is
     * stored as mode_transport in the departure row and sent in the departure URL.
     */
    public String id_mode_transport = "";
    /**
     * Last estimate text, in the form "<distance>,Environ:<duration>", set only by a successful
     * distance response. CleanChamps empties the label but not this field, so a departure still
     * sends the earlier estimate after the spinner goes back to position 0.
     */
    public String environ_dist_duration = "";
    /**
     * Coordinates of the last onLocationChanged call. While either is 0.0 the ShowDurationMode*
     * methods leave the destination unset.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    /**
     * Text of edit_note, captured by do_pointage before it persists anything. persist_pointage_arr
     * URL-encodes it, so "porte fermée" is sent as "porte+ferm%C3%A9e".
     */
    public String note = "";
    /**
     * This is a resource id, not a duration. showProgress and show_row_arrivee turn it into
     * milliseconds with getResources().getInteger.
     */
    private int sortTimeAnimate = android.R.integer.config_shortAnimTime;
    /**
     * The arrival and departure buttons both run do_pointage. The path taken depends on btn_clique
     * and on the stored row, not on which of the two buttons was pressed.
     */
    public View.OnClickListener arriveListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) {
            Pointage_NFC_activity.this.do_pointage();
        }
    };
    /**
     * Undo for a stored arrival. When a row is loaded (idTG not 0), heureD goes back to "--:--"
     * and the latest history entry is removed. The removal runs before the row update, so it
     * happens even when modifierTelG reports failure; in that case the screen stays open. With no
     * row loaded the screen just closes.
     */
    public View.OnClickListener btnCancel_ar_CL = new View.OnClickListener() { 
        @Override
        public void onClick(View v) {
            if (Pointage_NFC_activity.this.idTG != 0) {
                ContentValues claus = new ContentValues();
                claus.put("heureD", "--:--");
                HistoriqueDao histoDao = new HistoriqueDao(Pointage_NFC_activity.this.getApplicationContext());
                histoDao.open();
                // The entry removed is whichever entry Historique2Dao/HistoriqueDao reports as
                // latest; it is not matched against idTG or HD here.
                histoDao.remove_latest_history();
                boolean TeleG = Pointage_NFC_activity.this.telegestionDao.modifierTelG(claus, Pointage_NFC_activity.this.idTG);
                if (TeleG) {
                    Pointage_NFC_activity.this.finish();
                    return;
                }
                return;
            }
            Pointage_NFC_activity.this.finish();
        }
    };
    /**
     * Undo for a departure, following the same steps and order as the arrival undo. Besides
     * putting heureF back to "--:--", it resets validite to "n", the value do_pointage needs
     * before it writes to the row again.
     */
    public View.OnClickListener btnCancel_dep_CL = new View.OnClickListener() { 
        @Override
        public void onClick(View v) {
            if (Pointage_NFC_activity.this.idTG != 0) {
                ContentValues claus = new ContentValues();
                claus.put("validite", "n");
                claus.put("heureF", "--:--");
                HistoriqueDao histoDao = new HistoriqueDao(Pointage_NFC_activity.this.getApplicationContext());
                histoDao.open();
                histoDao.remove_latest_history();
                boolean TeleG = Pointage_NFC_activity.this.telegestionDao.modifierTelG(claus, Pointage_NFC_activity.this.idTG);
                if (TeleG) {
                    Pointage_NFC_activity.this.finish();
                    return;
                }
                return;
            }
            Pointage_NFC_activity.this.finish();
        }
    };
    /**
     * Closes the screen without storing anything.
     */
    private View.OnClickListener btnHCL = new View.OnClickListener() { 
        @Override
        public void onClick(View v) {
            Pointage_NFC_activity.this.finish();
        }
    };
    Button btndepart = null;
    ClientDao clientDao = null;
    /**
     * Opens the contact screen for the scanned client, passing its id as the String extra
     * "idContact". client must already have been resolved from a tag.
     */
    public View.OnClickListener currenc_cliCL = new View.OnClickListener() { 
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Pointage_NFC_activity.this.getApplicationContext(), Contact_view_activity.class);
            intent.putExtra("idContact", String.valueOf(Pointage_NFC_activity.this.client.getId()));
            Pointage_NFC_activity.this.startActivity(intent);
        }
    };
    /**
     * Same action as arriveListener; the departure button has no separate logic.
     */
    public View.OnClickListener departOCListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) {
            Pointage_NFC_activity.this.do_pointage();
        }
    };
    float distance = 0.0f;
    /**
     * Id of the Telegestion row that every write targets. It is set from telG in the display flows
     * and in do_pointage, or from the insert in creer_imprevue. 0 means no row, and the cancel
     * buttons test for it.
     */
    int idTG = 0;
    /**
     * Lowercase hex of the last scanned tag, from getNfcAdapterExtraID, and the key findClient
     * looks up. Each successful persist resets it to "", which is what the next init_cli, run on
     * every location fix, then looks up.
     */
    private String id_nfc = "";
    /**
     * How the pointage was made, as stored in arrive_met/depart__meth, sent as nfc_gps and named
     * in the history: 6 and "NFC" for a tag.
     */
    protected int codeMethode = 6;
    protected String nomMethode = "NFC";
    TelegestionDao telegestionDao = null;
    /**
     * Selects the departure columns: update_sync writes depart__synchro instead of arrive_synchro,
     * and show_donnees_pointage fills the departure time. Every assignment in this class sets it
     * to true, so once a departure path has run it stays set for the rest of this screen.
     */
    private boolean type_depart = false;

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_p_nfc);
        // init_views must run first. It finds every view used below and reads btn_clique, which
        // setCurrentAgenda needs when initCurrentAgenda calls it.
        init_views();
        this.activity = this;
        // These DAOs are opened here and kept open. initCurrentAgenda and creer_imprevue later
        // replace them with new instances, which they open again.
        this.employeDao = new EmployeDao(getApplicationContext());
        this.employeDao.open();
        this.interventionDao = new InterventionDao(getApplicationContext());
        this.interventionDao.open();
        this.agendaDao = new AgendaDao(getApplicationContext());
        this.agendaDao.open();
        // Shows the update stamp stored on employee row 1. The URL builders and creer_imprevue
        // read the same getE(1) record.
        this.maj.setText("Maj :" + this.employeDao.getE(1).getMaj());
        this.btn_nfc.setVisibility(View.GONE);
        try {
            // The version label is built from this app's own package info, with versionName
            // followed by versionCode in brackets. A NameNotFoundException is rethrown unchecked
            // and ends onCreate.
            this.version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) + ") \n (c) ExampleSoft");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Fills the list of completed rows (validite "o") before any tag has been scanned.
        afficherListT();
        // Starts with empty arrival and departure texts and an empty HD.
        reinitialiser();
        // Hides the main panel behind the progress bar. init_cli, reached through a location fix
        // or a tag, calls showProgress(false) to reveal it again.
        showProgress(true);
        this.txtVMessage.setText("Veuillez rapprocher votre appareil du TAG NFC");
        // The boolean result is ignored. When the device has no NFC, finish() has already been
        // called; when NFC is off, the blocking prompt whose OK closes the screen is showing. In
        // both cases the lines below still run.
        initNfcManager();
        // mHandler exists from here on. initPointage builds a new one once the permission is
        // granted, and each Sender call passes whichever handler is current.
        initHandler();
        // Finds the slot for the current time and its client before any tag is read, so init_cli
        // can compare the scanned client with it.
        initCurrentAgenda();
        // Loads the intervention list; id_intervention stays "" until the user picks another
        // entry.
        InitSpinnerInterv();
        // Location needs the permission: initPointage starts once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_PERMISSION_CODE);
        } else {
            initPointage();
        }
    }

    /**
     * Finds the views, attaches the button listeners and fills the three spinners. Because it
     * reads the "btn" extra, it must run before anything that tests btn_clique.
     */
    private void init_views() {
        this.btnarrivee = (Button) findViewById(R.id.refresh);
        this.annuler_ar = (Button) findViewById(R.id.btn_cancel_ar);
        this.annuler_dep = (Button) findViewById(R.id.btn_cancel_dep);
        this.row_ar = findViewById(R.id.row_arrive);
        this.row_dep = findViewById(R.id.row_depart);
        this.layoutardep = (LinearLayout) findViewById(R.id.ardep);
        this.parent_pgb = (LinearLayout) findViewById(R.id.parent_progres_bar);
        this.progresbar = (ProgressBar) findViewById(R.id.progressBar);
        this.btndepart = (Button) findViewById(R.id.btndep);
        this.txtVMessage = (TextView) findViewById(R.id.message);
        this.txtVArrive = (TextView) findViewById(R.id.heureAr);
        this.txtVDepart = (TextView) findViewById(R.id.heureDep);
        this.txt_gpas_scanne = (TextView) findViewById(R.id.gps_scanne);
        this.txt_gps_gd = (TextView) findViewById(R.id.gps_gd);
        this.maj = (TextView) findViewById(R.id.mj);
        this.btn_nfc = (ImageButton) findViewById(R.id.btn_retour_qr);
        this.version = (TextView) findViewById(R.id.maj);
        this.ll_vue_tg = findViewById(R.id.ll_vue_tg);
        this.current_cli = (TextView) findViewById(R.id.currentCli);
        this.btnHome = (ImageButton) findViewById(R.id.buttonhome);
        // btn_clique is read here, from the intent that created the activity, and is not read
        // again in onNewIntent.
        this.btn_clique = getIntent().getStringExtra("btn");
        this.parent_spinner = findViewById(R.id.parent_SpinnerCli);
        this.btnConf = (ImageButton) findViewById(R.id.button5);
        // The confirm button is kept invisible, so a pointage can only be started from the arrival
        // and departure buttons.
        this.btnConf.setVisibility(View.INVISIBLE);
        this.nb_km_row = (LinearLayout) findViewById(R.id.nb_km_row);
        this.nb_km = (EditText) findViewById(R.id.nb_km);
        this.spinner_interv = (Spinner) findViewById(R.id.spinner_interv);
        this.content_note_interv = (LinearLayout) findViewById(R.id.content_note_interv);
        this.edit_note = (EditText) findViewById(R.id.edit_note);
        this.spinner_interv = (Spinner) findViewById(R.id.spinner_interv);
        // The kilometre row stays hidden until a departure path shows it; persist_pointage_dep
        // reads the nb_km field inside it.
        this.nb_km_row.setVisibility(View.GONE);
        // This row may be absent from the layout, hence the null check before hiding it.
        LinearLayout nb_km_row_gps = (LinearLayout) findViewById(R.id.nb_km_row_gps);
        if (nb_km_row_gps != null) {
            nb_km_row_gps.setVisibility(View.GONE);
        }
        // Listeners are attached once here, and the instances are the field listeners declared
        // above.
        this.btnarrivee.setOnClickListener(this.arriveListener);
        this.btndepart.setOnClickListener(this.departOCListener);
        this.btnHome.setOnClickListener(this.btnHCL);
        this.annuler_ar.setOnClickListener(this.btnCancel_ar_CL);
        this.annuler_dep.setOnClickListener(this.btnCancel_dep_CL);
        this.current_cli.setOnClickListener(this.currenc_cliCL);
        // init_dialog only prepares the NFC-disabled prompt here. initNfcManager builds and shows
        // its own copy when NFC is off.
        init_dialog();
        // Both spinner helpers look up their own spinner with findViewById, so they can run before
        // the field assignments below.
        addItemsOnSpinnertransport();
        addItemOnSpinnerNextClient1();
        this.icon_cli = (ImageView) findViewById(R.id.icon_cli);
        this.spinner_mode_transport = (Spinner) findViewById(R.id.spinner_mode_transport);
        this.spinner_mode_transport.setVisibility(View.VISIBLE);
        this.spinner_clients_suivants = (Spinner) findViewById(R.id.spinner_clients_suivants);
        this.txt_environ_distance_duration = (TextView) findViewById(R.id.txt_environ);
        this.txt_environ_distance_duration.setVisibility(View.VISIBLE);
        this.txt_environ_distance_durations = (TextView) findViewById(R.id.txt_environs);
        this.txt_environ_distance_durations.setVisibility(View.VISIBLE);
        this.spinner_mode_transports = (TextView) findViewById(R.id.spinner_mode_transports);
        this.textview_choix_clients = (TextView) findViewById(R.id.textview_choix_clients);
        this.spinner_mode_transports.setVisibility(View.VISIBLE);
        this.view1 = findViewById(R.id.view1);
        this.view2 = findViewById(R.id.view2);
        this.view12 = findViewById(R.id.view12);
        this.view13 = findViewById(R.id.view13);
    }

    /**
     * Fills spinner_clients_suivants with every client from ClientDao.getAllComments, followed by
     * a placeholder entry. Position 0 is therefore the first real client when there is one, and
     * the placeholder when the table is empty. The DAO is closed once the adapter holds the list.
     */
    public void addItemOnSpinnerNextClient1() {
        this.spinner_clients_suivants = (Spinner) findViewById(R.id.spinner_clients_suivants);
        this.clientDao = new ClientDao(getApplicationContext());
        this.clientDao.open();
        List<Client> list = this.clientDao.getAllComments();
        // Placeholder entry meaning "no client selected", appended at the end of the list
        Client defaultClient = new Client();
        defaultClient.setNom("Aucun");
        defaultClient.setPrenom("selectionné");
        list.add(defaultClient);
        ArrayAdapter<Client> nextClientsAdapt = new ArrayAdapter<Client>(this, android.R.layout.simple_spinner_item, list);
        nextClientsAdapt.setDropDownViewResource(android.R.layout.simple_spinner_item);
        this.spinner_clients_suivants.setAdapter(nextClientsAdapt);
        // With an empty client table, position 0 is the placeholder, whose nom "Aucun" becomes
        // id_next_client.
        this.spinner_clients_suivants.setSelection(0);
        this.clientDao.close();
        Log.e("List_Next_clients", "==>" + list.size());
        if (list.size() != 0) {
            this.spinner_clients_suivants.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override 
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Stores the selected client's nom. When two clients share a nom, the
                    // ShowDurationMode* loops end up with the coordinates of the later one in the
                    // list, because each match overwrites "destination".
                    Pointage_NFC_activity.this.id_next_client = ((Client) Pointage_NFC_activity.this.spinner_clients_suivants.getSelectedItem()).getNom();
                    Log.e("Next_client_select", "==>" + Pointage_NFC_activity.this.id_next_client);
                }

                @Override 
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Log.e("Infos:", "Aucun client selectionné");
                }
            });
        } else {
            Log.e("Erreur", "Aucun client trouvé");
        }
    }

    /**
     * Offers six transport modes whose positions 0 to 5 become id_mode_transport "0" to "5";
     * position 0 also clears the estimate label. A toast names the chosen mode on each selection
     * the spinner reports.
     */
    public void addItemsOnSpinnertransport() {
        this.spinner_mode_transport = (Spinner) findViewById(R.id.spinner_mode_transport);
        // Declared final so the anonymous listener below can read it when a position is selected.
        final List<String> list_transport = new ArrayList<>();
        list_transport.add("Aucun choix!");
        list_transport.add("Véhicule Personnel");
        list_transport.add("En transport en commun");
        list_transport.add("Véhicule de Service");
        list_transport.add("À pied");
        list_transport.add("À vélo");
        ArrayAdapter<String> list_mode_transport_adap = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list_transport);
        list_mode_transport_adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_mode_transport.setAdapter(list_mode_transport_adap);
        this.spinner_mode_transport.setSelection(0);
        Log.e("Liste_mode_transport", "==>" + list_transport.size());
        this.spinner_mode_transport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
            @Override 
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(Pointage_NFC_activity.this, "Mode de transport est : " + list_transport.get(i), Toast.LENGTH_SHORT).show();
                // Each case only records the position. No estimate request starts here; requests
                // come from the ShowDurationMode* methods.
                switch (i) {
                    case 0:
                        try {
                            // The label is emptied, but the estimate previously stored in
                            // environ_dist_duration is kept.
                            Pointage_NFC_activity.this.CleanChamps();
                            Log.e("Mode de transport_0", "===>" + list_transport.get(0));
                            Log.e("Durat_Dist_par_défaut:", "===>" + "Distance 0.0 km, Environ: 00 hour 00 min");
                            Pointage_NFC_activity.this.id_mode_transport = String.valueOf(0);
                            Log.e("Mode de valeur", "===>" + Pointage_NFC_activity.this.id_mode_transport);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    case 1:
                        Log.e("Mode de transport_1", "===>" + list_transport.get(1));
                        Pointage_NFC_activity.this.id_mode_transport = String.valueOf(1);
                        Log.e("Mode de valeur", "===>" + Pointage_NFC_activity.this.id_mode_transport);
                        return;
                    case 2:
                        Log.e("Mode de transport_2", "===>" + list_transport.get(2));
                        Pointage_NFC_activity.this.id_mode_transport = String.valueOf(2);
                        Log.e("Mode de valeur", "===>" + Pointage_NFC_activity.this.id_mode_transport);
                        return;
                    case 3:
                        Log.e("Mode de transport_3", "===>" + list_transport.get(3));
                        Pointage_NFC_activity.this.id_mode_transport = String.valueOf(3);
                        Log.e("Mode de valeur", "===>" + Pointage_NFC_activity.this.id_mode_transport);
                        return;
                    case 4:
                        Log.e("Mode de transport_4", "===>" + list_transport.get(4));
                        Pointage_NFC_activity.this.id_mode_transport = String.valueOf(4);
                        Log.e("Mode de valeur", "===>" + Pointage_NFC_activity.this.id_mode_transport);
                        return;
                    // The bicycle position is stored the same way; only its log text differs from
                    // the other cases.
                    case 5:
                        Pointage_NFC_activity.this.id_mode_transport = String.valueOf(5);
                        Log.e("Mode de test", "===>" + list_transport.get(5));
                        return;
                    default:
                        return;
                }
            }

            @Override 
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e("Message", "No thing to select");
            }
        });
    }

    /**
     * Empties the estimate label only. Its colour, red after an error, and environ_dist_duration
     * are left as they are.
     */
    public void CleanChamps() {
        this.txt_environ_distance_duration.setText("");
    }

    /**
     * Builds the driving request. The origin is locationV as "lat,long", and the destination holds
     * the coordinates of the client whose nom equals id_next_client. locationV must be non-null.
     * When latitude or longitude is still 0.0, no destination is set, so
     * calcul_distance_duration_Vo's getString("destination") throws JSONException to the caller.
     */
    public void ShowDurationModeVoiture(View v) throws JSONException {
        this.clientDao = new ClientDao(getApplicationContext());
        this.clientDao.open();
        // this.clients and ListNextCli are two separate loads of the same table: the loop walks
        // the first, and the empty check uses the second.
        this.clients = this.clientDao.getAllComments();
        JSONObject params = new JSONObject();
        // Origin text is "lat,long" with no space, built from locationV rather than from the
        // latitude and longitude fields tested below.
        params.put("origin", this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        Log.e("Origin_Long1_Lat1", ":" + this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        List<Client> ListNextCli = this.clientDao.getAllComments();
        Log.e("List_client", "==>" + ListNextCli.size());
        if (this.longitude != 0.0d && this.latitude != 0.0d) {
            if (ListNextCli.size() != 0) {
                // Each client whose nom differs writes the red error text, even when another
                // client matches, and a later successful response replaces it with the estimate in
                // black. Example: for clients A and B with id_next_client equal to A's nom, the
                // destination gets A's coordinates and the label already shows B's error text.
                for (Client c : this.clients) {
                    if (this.id_next_client.equals(c.getNom())) {
                        Log.e("Result", "==>" + this.id_next_client.equals(c.getNom()));
                        Log.e("client_existe", "==>" + c.getNom());
                        Log.e("Lat_next_clis", "==>" + c.getGps_lat());
                        Log.e("Log_next_clis", "==>" + c.getGps_long());
                        // The destination text is "lat, long", with a space after the comma, and
                        // goes into the URL unencoded.
                        params.put("destination", c.getGps_lat() + ", " + c.getGps_long());
                    } else {
                        Log.e("error:", "client n'existe ");
                        this.txt_environ_distance_duration.setText("clients n'existe pas!, Erreur de calcul!");
                        this.txt_environ_distance_duration.setTextColor(Color.RED);
                    }
                }
            } else {
                this.txt_environ_distance_duration.setText("Aucun client trouvé!, Erreur de calcul!");
                this.txt_environ_distance_duration.setTextColor(Color.RED);
                Toast.makeText(getApplicationContext(), "Aucun client trouvé", Toast.LENGTH_LONG).show();
            }
        }
        // Runs even after the red error texts; whether it succeeds depends only on "destination"
        // having been set.
        calcul_distance_duration_Vo(params);
    }

    /**
     * Transit version of ShowDurationModeVoiture, with the same origin, destination and error
     * rules. Here the loop walks a third fresh load of the clients, and this.clients is not
     * refreshed.
     */
    public void ShowDurationModeTransportCommun(View v) throws JSONException {
        this.clientDao = new ClientDao(getApplicationContext());
        this.clientDao.open();
        JSONObject params = new JSONObject();
        params.put("origin", this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        Log.e("Origin_Long1_Lat1", ":" + this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        List<Client> ListNextCli = this.clientDao.getAllComments();
        Log.e("List_next_client", "==>" + ListNextCli.size());
        // Same no-fix guard as the driving version: with either coordinate at 0.0 no destination
        // is added.
        if (this.longitude != 0.0d && this.latitude != 0.0d) {
            if (ListNextCli.size() != 0) {
                List<Client> ListeClients = this.clientDao.getAllComments();
                for (Client c : ListeClients) {
                    if (this.id_next_client.equals(c.getNom())) {
                        Log.e("Result", "==>" + this.id_next_client.equals(c.getNom()));
                        Log.e("Client_existe", "==>" + c.getNom());
                        Log.e("Lat_next_clis", "==>" + c.getGps_lat());
                        Log.e("Log_next_clis", "==>" + c.getGps_long());
                        params.put("destination", c.getGps_lat() + ", " + c.getGps_long());
                    } else {
                        Log.e("error:", "clients n'existe ");
                        this.txt_environ_distance_duration.setText("client n'existe pas!, Erreur de calcul!");
                        this.txt_environ_distance_duration.setTextColor(Color.RED);
                    }
                }
            } else {
                this.txt_environ_distance_duration.setText("Aucun client trouvé!, Erreur de calcul!");
                this.txt_environ_distance_duration.setTextColor(Color.RED);
                Toast.makeText(getApplicationContext(), "Aucun client trouvé", Toast.LENGTH_LONG).show();
            }
        }
        // Passes the origin and the destination, if set, to the bus/transit request.
        calcul_distance_duration_TCommun(params);
    }

    /**
     * Walking version with the same origin, destination matching and error texts as the driving
     * one, ending in calcul_distance_duration_Pied.
     */
    public void ShowDurationModePied(View v) throws JSONException {
        this.clientDao = new ClientDao(getApplicationContext());
        this.clientDao.open();
        this.clients = this.clientDao.getAllComments();
        JSONObject params = new JSONObject();
        params.put("origin", this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        Log.e("Origin_Long1_Lat1", ":" + this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        List<Client> ListNextCli = this.clientDao.getAllComments();
        Log.e("List_tous_clients", "==>" + ListNextCli.size());
        if (this.longitude != 0.0d && this.latitude != 0.0d) {
            if (ListNextCli.size() != 0) {
                for (Client c : this.clients) {
                    if (this.id_next_client.equals(c.getNom())) {
                        Log.e("Result", "==>" + this.id_next_client.equals(c.getNom()));
                        Log.e("client_existe", "==>" + c.getNom());
                        Log.e("Lat_next_clis", "==>" + c.getGps_lat());
                        Log.e("Log_next_clis", "==>" + c.getGps_long());
                        params.put("destination", c.getGps_lat() + ", " + c.getGps_long());
                    } else {
                        Log.e("error:", "clients n'existe ");
                        this.txt_environ_distance_duration.setText("clients n'existe pas!, Erreur de calcul!");
                        this.txt_environ_distance_duration.setTextColor(Color.RED);
                    }
                }
            } else {
                this.txt_environ_distance_duration.setText("Aucun client trouvé!, Erreur de calcul!");
                this.txt_environ_distance_duration.setTextColor(Color.RED);
                Toast.makeText(getApplicationContext(), "Aucun client trouvé", Toast.LENGTH_LONG).show();
            }
        }
        // Without a matched client the walking request cannot be built, and the JSONException
        // propagates out of this method.
        calcul_distance_duration_Pied(params);
    }

    /**
     * Bicycle version with the same origin, destination matching and error texts, ending in
     * calcul_distance_duration_Ve.
     */
    public void ShowDurationModeVelo(View v) throws JSONException {
        this.clientDao = new ClientDao(getApplicationContext());
        this.clientDao.open();
        this.clients = this.clientDao.getAllComments();
        JSONObject params = new JSONObject();
        params.put("origin", this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        Log.e("Origin_Long1_Lat1", ":" + this.locationV.getLatitude() + "," + this.locationV.getLongitude());
        List<Client> ListNextCli = this.clientDao.getAllComments();
        Log.e("List_client_tous", "==>" + ListNextCli.size());
        if (this.longitude != 0.0d && this.latitude != 0.0d) {
            if (ListNextCli.size() != 0) {
                for (Client c : this.clients) {
                    if (this.id_next_client.equals(c.getNom())) {
                        Log.e("Result", "==>" + this.id_next_client.equals(c.getNom()));
                        Log.e("client_existe", "==>" + c.getNom());
                        Log.e("Lat_clis_existe", "==>" + c.getGps_lat());
                        Log.e("Log_clis_existe", "==>" + c.getGps_long());
                        params.put("destination", c.getGps_lat() + ", " + c.getGps_long());
                    } else {
                        Log.e("error:", "clients n'existe ");
                        this.txt_environ_distance_duration.setText("clients n'existe pas!, Erreur de calcul!");
                        this.txt_environ_distance_duration.setTextColor(Color.RED);
                    }
                }
            } else {
                this.txt_environ_distance_duration.setText("Aucun client trouvé!, Erreur de calcul!");
                this.txt_environ_distance_duration.setTextColor(Color.RED);
                Toast.makeText(getApplicationContext(), "Aucun client trouvé", Toast.LENGTH_LONG).show();
            }
        }
        Log.e("List_next_clis_Velos", "==>" + ListNextCli);
        // The bicycle request reads the same "origin" and "destination" keys as the other three.
        calcul_distance_duration_Ve(params);
    }

    /**
     * Asks the distance-matrix endpoint for a driving estimate with a GET. Only
     * rows[0].elements[0] is read. Its distance and duration texts are shown as
     * "<distance>,Environ:<duration>" and kept in environ_dist_duration, which
     * persist_pointage_dep sends. A new request queue is created on every call.
     */
    private void calcul_distance_duration_Vo(JSONObject params) throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The query names one origin and one destination, so the answer has a single row holding a
        // single element, which is all the parser reads. The coordinates go into the URL as built,
        // without encoding.
        queue.add(new StringRequest(Request.Method.GET, distanceMatrixUrl() + "/maps/api/distancematrix/json?origins=" + params.getString("origin") + "&destinations=" + params.getString("destination") + "&mode=driving&sensor=false&key=YOUR_DISTANCEMATRIX_API_KEY", new Response.Listener<String>() { 
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    new JsonParser().parse(String.valueOf(obj)).getAsJsonObject();
                    Log.e("RESPONSE_MODE_VO", "===>" + URLDecoder.decode(String.valueOf(obj), "utf-8"));
                    // An answer without "rows", or an element without "distance" or "duration",
                    // throws here. The catch below only logs, so the label and
                    // environ_dist_duration keep their previous values.
                    JSONArray jsonArray = obj.getJSONArray("rows");
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    Log.e("RESPONSE_ROWS", "==>" + jsonObj);
                    JSONArray elements = jsonObj.getJSONArray("elements");
                    JSONObject jsonObject2 = elements.getJSONObject(0);
                    Log.e("RESPONSE_ELEMENTS", "==>" + jsonObject2);
                    // Only the human-readable "text" fields are used; the numeric values in the
                    // same objects are not read.
                    JSONObject distance = jsonObject2.getJSONObject("distance");
                    String distance1 = distance.getString("text");
                    Log.e("Distance__Voiture:", ":" + distance1);
                    JSONObject duration = jsonObject2.getJSONObject("duration");
                    String duration1 = duration.getString("text");
                    Log.e("Duration__Voiture", ":" + duration1);
                    System.out.println(distance1);
                    // For an element with the distance text "12.4 km" and the duration text "18
                    // mins", the label reads "12.4 km,Environ:18 mins".
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setText(distance1 + ",Environ:" + duration1);
                    // Black resets the colour that an earlier error set to red.
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.BLACK);
                    Log.e("Distance__Voiture:", ":" + distance1);
                    Log.e("Duration__Voiture", ":" + duration1);
                    // This is the value persist_pointage_dep stores and sends; it is replaced on
                    // each successful response, whatever the mode.
                    Pointage_NFC_activity.this.environ_dist_duration = distance1 + ",Environ:" + duration1;
                    Log.e("ENVIRO_DIST_VOIT", "==>" + Pointage_NFC_activity.this.environ_dist_duration);
                } catch (Exception e) {
                    // Parse failures end here with only a log line; the user sees whichever text
                    // the label had before.
                    Log.e("RESPONSE_DIRECTION:", "==>" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() { 
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Response:", "it didn't work");
                // A network or server failure leaves environ_dist_duration unchanged.
                Pointage_NFC_activity.this.txt_environ_distance_duration.setText("Erreur de calcul! || erreur connexion internet!");
                Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.RED);
            }
        }));
    }

    /**
     * Bicycle counterpart of calcul_distance_duration_Vo. The URL differs only in mode=bicycling,
     * the parsing reads the same single element, and on success it overwrites
     * environ_dist_duration just as the driving request does.
     */
    private void calcul_distance_duration_Ve(JSONObject params) throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The same origin and destination strings as the driving request; only the mode parameter
        // changes.
        queue.add(new StringRequest(Request.Method.GET, distanceMatrixUrl() + "/maps/api/distancematrix/json?origins=" + params.getString("origin") + "&destinations=" + params.getString("destination") + "&mode=bicycling&sensor=false&key=YOUR_DISTANCEMATRIX_API_KEY", new Response.Listener<String>() { 
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    new JsonParser().parse(String.valueOf(obj)).getAsJsonObject();
                    Log.e("RESPONSE_MODE_VE", "===>" + URLDecoder.decode(String.valueOf(obj), "utf-8"));
                    JSONArray jsonArray = obj.getJSONArray("rows");
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    Log.e("RESPONSE_ROWS", "==>" + jsonObj);
                    JSONArray elements = jsonObj.getJSONArray("elements");
                    JSONObject jsonObject2 = elements.getJSONObject(0);
                    Log.e("RESPONSE_ELEMENTS", "==>" + jsonObject2);
                    JSONObject distance = jsonObject2.getJSONObject("distance");
                    String distance1 = distance.getString("text");
                    Log.e("Distance__Vélot:", ":" + distance1);
                    JSONObject duration = jsonObject2.getJSONObject("duration");
                    String duration1 = duration.getString("text");
                    Log.e("Duration__Vélot", ":" + duration1);
                    System.out.println(distance1);
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setText(distance1 + ",Environ:" + duration1);
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.BLACK);
                    Log.e("Distance__Vélot:", ":" + distance1);
                    Log.e("Duration__Vélot", ":" + duration1);
                    // A bicycle estimate replaces any driving, transit or walking estimate stored
                    // earlier.
                    Pointage_NFC_activity.this.environ_dist_duration = distance1 + ",Environ:" + duration1;
                    Log.e("ENVIRO_DIST_VELO", "==>" + Pointage_NFC_activity.this.environ_dist_duration);
                } catch (Exception e) {
                    Log.e("RESPONSE_DIRECTION:", "==>" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() { 
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves environ_dist_duration holding the last successful
                // estimate of any mode, and only the label turns red.
                Log.e("Response:", "it didn't work");
                Pointage_NFC_activity.this.txt_environ_distance_duration.setText("Erreur de calcul! || erreur connexion internet!");
                Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.RED);
            }
        }));
    }

    /**
     * Transit counterpart with mode=transit and transit_mode=bus. The parsing, the label and the
     * stored estimate follow calcul_distance_duration_Vo.
     */
    private void calcul_distance_duration_TCommun(JSONObject params) throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        // Both transit parameters are sent; the other three requests send only mode.
        queue.add(new StringRequest(Request.Method.GET, distanceMatrixUrl() + "/maps/api/distancematrix/json?origins=" + params.getString("origin") + "&destinations=" + params.getString("destination") + "&transit_mode=bus&mode=transit&sensor=false&key=YOUR_DISTANCEMATRIX_API_KEY", new Response.Listener<String>() { 
            @Override
            public void onResponse(String response) {
                List<String> duration_liste = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(response);
                    new JsonParser().parse(String.valueOf(obj)).getAsJsonObject();
                    Log.e("RESPONSE_MODE_TCommun", "===>" + URLDecoder.decode(String.valueOf(obj), "utf-8"));
                    JSONArray jsonArray = obj.getJSONArray("rows");
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    Log.e("RESPONSE_ROWS", "==>" + jsonObj);
                    JSONArray elements = jsonObj.getJSONArray("elements");
                    JSONObject jsonObject2 = elements.getJSONObject(0);
                    Log.e("RESPONSE_ELEMENTS", "==>" + jsonObject2);
                    JSONObject distance = jsonObject2.getJSONObject("distance");
                    String distance1 = distance.getString("text");
                    Log.e("Distance__Tcommun:", ":" + distance1);
                    JSONObject duration = jsonObject2.getJSONObject("duration");
                    String duration1 = duration.getString("text");
                    Log.e("Duration__TCommun", ":" + duration1);
                    System.out.println(distance1);
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setText(distance1 + ",Environ:" + duration1);
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.BLACK);
                    Log.e("Distance__TCommun:", ":" + distance1);
                    Log.e("Duration__TCommun", ":" + duration1);
                    // Stored in the same "<distance>,Environ:<duration>" form as the other modes,
                    // so a receiver cannot tell from the text which mode produced it.
                    Pointage_NFC_activity.this.environ_dist_duration = distance1 + ",Environ:" + duration1;
                    Log.e("ENVIRO_DIST_TCOM", "==>" + Pointage_NFC_activity.this.environ_dist_duration);
                } catch (Exception e) {
                    Log.e("RESPONSE_DIRECTION:", "==>" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() { 
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Response:", "it didn't work");
                // The same red error text as the other modes, set on any Volley error response.
                Pointage_NFC_activity.this.txt_environ_distance_duration.setText("Erreur de calcul! || erreur connexion internet!");
                Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.RED);
            }
        }));
    }

    /**
     * Walking counterpart with mode=walking. Only its error log text differs from the other three.
     */
    private void calcul_distance_duration_Pied(JSONObject params) throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The walking request uses the same unencoded coordinates as the other modes.
        queue.add(new StringRequest(Request.Method.GET, distanceMatrixUrl() + "/maps/api/distancematrix/json?origins=" + params.getString("origin") + "&destinations=" + params.getString("destination") + "&mode=walking&sensor=false&key=YOUR_DISTANCEMATRIX_API_KEY", new Response.Listener<String>() { 
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    new JsonParser().parse(String.valueOf(obj)).getAsJsonObject();
                    Log.e("RESPONSE_MODE_PIED", "===>" + URLDecoder.decode(String.valueOf(obj), "utf-8"));
                    JSONArray jsonArray = obj.getJSONArray("rows");
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    Log.e("RESPONSE_ROWS", "==>" + jsonObj);
                    JSONArray elements = jsonObj.getJSONArray("elements");
                    JSONObject jsonObject2 = elements.getJSONObject(0);
                    Log.e("RESPONSE_ELEMENTS", "==>" + jsonObject2);
                    JSONObject distance = jsonObject2.getJSONObject("distance");
                    String distance1 = distance.getString("text");
                    Log.e("Distance__Pied:", ":" + distance1);
                    JSONObject duration = jsonObject2.getJSONObject("duration");
                    String duration1 = duration.getString("text");
                    Log.e("Duration__Pied", ":" + duration1);
                    System.out.println(distance1);
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setText(distance1 + ",Environ:" + duration1);
                    Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.BLACK);
                    Log.e("Distance__Pied:", ":" + distance1);
                    Log.e("Duration__Pied", ":" + duration1);
                    // The walking estimate is kept for the departure exactly as the other modes
                    // are.
                    Pointage_NFC_activity.this.environ_dist_duration = distance1 + ",Environ:" + duration1;
                    Log.e("ENVIRO_DIST_PIED", "==>" + Pointage_NFC_activity.this.environ_dist_duration);
                } catch (Exception e) {
                    Log.e("RESPONSE_DIRECTION:", "==>" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() { 
            @Override
            public void onErrorResponse(VolleyError error) {
                // The label turns red; environ_dist_duration is left unchanged.
                Log.e("RESPONSE_API:", "Error API/ Server not found!!");
                Pointage_NFC_activity.this.txt_environ_distance_duration.setText("Erreur de calcul! || erreur connexion internet!");
                Pointage_NFC_activity.this.txt_environ_distance_duration.setTextColor(Color.RED);
            }
        }));
    }

    /**
     * Creates an unplanned slot for client2 and then records the pointage on it.
     */
    private void creer_imprevue(Client client2) {
        creer_imprevue(client2, true);
    }

    /**
     * Inserts an "IMPREVU" agenda entry dated today whose start and end are both the current time,
     * then a Telegestion row with "--:--" for both times, validite "n", the slot id,
     * id_intervention and note; idTG takes the new row's id. setCurrentAgenda then runs the query
     * again, and when ok is true do_pointage runs on the new slot. Any exception is swallowed, for
     * example a non-numeric employee idUsg or a null client.
     */
    private void creer_imprevue(Client client2, Boolean ok) {
        try {
            this.agendaDao = new AgendaDao(getApplicationContext());
            this.telegestionDao = new TelegestionDao(getApplicationContext());
            this.employeDao = new EmployeDao(getApplicationContext());
            this.agendaDao.open();
            this.telegestionDao.open();
            this.employeDao.open();
            Calendar c = Calendar.getInstance();
            // convert zero-pads the date "yyyy-MM-dd" and the time "HH:mm:ss": month index 2
            // becomes "03", and 9 h 5 min 7 s becomes "09:05:07". The employee id is row 1's idUsg
            // parsed as an int.
            Agenda imprevue = new Agenda(convert(c.get(Calendar.YEAR)) + "-" + convert(c.get(Calendar.MONTH) + 1) + "-" + convert(c.get(Calendar.DAY_OF_MONTH)), Integer.parseInt(this.employeDao.getE(1).getIdUsg()), client2.getId(), "IMPREVU", convert(c.get(Calendar.HOUR_OF_DAY)) + ":" + convert(c.get(Calendar.MINUTE)) + ":" + convert(c.get(Calendar.SECOND)), convert(c.get(Calendar.HOUR_OF_DAY)) + ":" + convert(c.get(Calendar.MINUTE)) + ":" + convert(c.get(Calendar.SECOND)));
            long impId = this.agendaDao.ajoutAgenda(imprevue);
            // The Telegestion row is created only when the agenda insert returns a positive id;
            // otherwise idTG keeps its earlier value.
            if (impId > 0) {
                // The prevision column is "start-end", here the same time twice, e.g.
                // "09:05:07-09:05:07". The long insert id is narrowed to int for idTG.
                this.idTG = (int) this.telegestionDao.ajout(new Telegestion(imprevue.getDate(), "--:--", "--:--", imprevue.getTime_deb() + "-" + imprevue.getTime_fin(), "n", (int) impId, this.id_intervention, this.note));
            }
            // The do_pointage call below reads currentAgenda, so it must be refreshed first. If
            // the query still returns null, do_pointage takes its no-slot branch again.
            setCurrentAgenda();
            showProgress(false);
            // The one-argument overload always passes true, so every call shown here goes on to
            // record the pointage.
            if (ok) {
                do_pointage();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the NFC-disabled prompt. It cannot be cancelled, and its only button closes the
     * screen, so the user cannot stay on this screen with NFC off. The builder is returned so
     * initNfcManager can show it.
     */
    private AlertDialog.Builder init_dialog() {
        this.alertDialogBuilder = new AlertDialog.Builder(this);
        this.alertDialogBuilder.setMessage("Merci d'activer le NFC pour pouvoir pointer").setPositiveButton("OK", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Pointage_NFC_activity.this.finish();
            }
        });
        // Back and outside taps cannot dismiss the prompt, so the OK button is the only way out.
        this.alertDialogBuilder.setCancelable(false);
        return this.alertDialogBuilder;
    }

    /**
     * Builds mHandler, which receives the Sender replies for this screen. The handler is bound to
     * the thread that calls initHandler (the main thread, from onCreate or initPointage), so
     * handleMessage runs there and may update views.
     */
    private void initHandler() {
        this.mHandler = new Handler() { 
            @Override
            public void handleMessage(Message msg) {
                // failed stays true unless the reply is "10"; it decides the history status, 0 or
                // 1.
                boolean failed = true;
                Calendar c = Calendar.getInstance();
                // The history date is "dd-MM-yyyy HH:mm:ss", day first, unlike the "yyyy-MM-dd"
                // dates stored in the agenda and sent in URLs.
                String date = Pointage_NFC_activity.this.convert(c.get(Calendar.DAY_OF_MONTH)) + "-" + Pointage_NFC_activity.this.convert(c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " + Pointage_NFC_activity.this.convert(c.get(Calendar.HOUR_OF_DAY)) + ":" + Pointage_NFC_activity.this.convert(c.get(Calendar.MINUTE)) + ":" + Pointage_NFC_activity.this.convert(c.get(Calendar.SECOND));
                Historique his = new Historique(null, null, null, null);
                his.setDate(date);
                his.setMethode(nomMethode);
                // The operation type repeats the button value, e.g. "Pointage : ARRIVE".
                his.setType_operation("Pointage : " + Pointage_NFC_activity.this.btn_clique);
                // client.toString() here requires a resolved client; HD is the time written by the
                // persist method that sent the request.
                his.setDescription("Heure du pointage: " + Pointage_NFC_activity.this.HD + ", bénéficiaire: " + Pointage_NFC_activity.this.client.toString());
                his.setIntervention(Pointage_NFC_activity.this.id_intervention);
                his.setNote(Pointage_NFC_activity.this.note);
                // Only the string "10" counts as success: "12" to "15", any other string and a
                // null obj all mark the row's sync column ERROR. Every branch calls finish(),
                // which only schedules the close, so the history entry below is still written.
                if (msg.obj != null) {
                    String str = (String) msg.obj;
                    switch (str) {
                        case "10":
                            // Success is the only case that clears failed and writes "SENT".
                            failed = false;
                            Pointage_NFC_activity.this.update_sync("SENT");
                            Pointage_NFC_activity.this.finish();
                            break;
                        case "12":
                            Pointage_NFC_activity.this.update_sync("ERROR");
                            Pointage_NFC_activity.this.finish();
                            break;
                        case "13":
                            Pointage_NFC_activity.this.update_sync("ERROR");
                            Pointage_NFC_activity.this.finish();
                            break;
                        case "14":
                            Pointage_NFC_activity.this.update_sync("ERROR");
                            Pointage_NFC_activity.this.finish();
                            break;
                        case "15":
                            Pointage_NFC_activity.this.update_sync("ERROR");
                            Pointage_NFC_activity.this.finish();
                            break;
                        default:
                            Pointage_NFC_activity.this.update_sync("ERROR");
                            Pointage_NFC_activity.this.finish();
                            break;
                    }
                } else {
                    // A message with no obj is treated like a failed reply.
                    Pointage_NFC_activity.this.update_sync("ERROR");
                    Pointage_NFC_activity.this.finish();
                }
                // Status 1 for a "10" reply and 0 for everything else; the history entry is built
                // the same way for both.
                if (failed) {
                    his.setStatus(0);
                } else {
                    his.setStatus(1);
                }
                // History is written through Historique2Dao, while the cancel buttons remove
                // entries through HistoriqueDao.
                Historique2Dao historiqueAutoDao = new Historique2Dao(Pointage_NFC_activity.this.getApplicationContext());
                historiqueAutoDao.open();
                // A departure sends two requests with the same HD, so two replies arrive. The
                // first reply's entry is stored and the second is skipped here, while the second
                // reply's update_sync still overwrites the sync status with its own result.
                if (!historiqueAutoDao.verify_if_exists(Pointage_NFC_activity.this.HD)) {
                    historiqueAutoDao.ajoutTelGAuto(his);
                }
            }
        };
    }

    /**
     * Returns true only when the device has an NFC adapter and NFC is on. Without an adapter it
     * shows a toast and calls finish(); with NFC off it shows the blocking prompt, whose OK closes
     * the screen. nfcAdapter keeps its earlier value when getDefaultAdapter returns null.
     */
    protected boolean initNfcManager() {
        if (NfcAdapter.getDefaultAdapter(this) != null) {
            this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
        // Initially the field is null, so a device without NFC reaches this branch on the first
        // call.
        if (this.nfcAdapter == null) {
            Toast.makeText(this, "Ce smartphone ne supporte pas NFC.", Toast.LENGTH_LONG).show();
            finish();
            return false;
        } else if (this.nfcAdapter.isEnabled()) {
            return true;
        } else {
            // init_dialog builds a fresh builder each time, so this shows a new prompt, not the
            // one prepared in init_views.
            init_dialog().show();
            return false;
        }
    }

    /**
     * The client of the scanned tag; getByNfc receives the raw lowercase hex from bytesToHex.
     */
    protected Client findClient() {
        return this.clientDao.getByNfc(this.id_nfc);
    }

    /**
     * Receives each tag delivered by the foreground dispatch set up in onResume. The id is read
     * first; then the previous texts are cleared, both rows and buttons are made visible, and
     * init_cli rebuilds the display.
     */
    @Override 
    protected void onNewIntent(Intent intentfromNewIntent) {
        super.onNewIntent(intentfromNewIntent);
        // getIntent now returns the tag intent, but btn_clique keeps the value read at creation,
        // since the dispatch intent built in onResume carries no "btn" extra.
        setIntent(intentfromNewIntent);
        // When NFC is off this yields the text "nfc disabled", which then serves as the lookup
        // key.
        this.id_nfc = getNfcAdapterExtraID(intentfromNewIntent);
        this.current_cli.setText("");
        this.txtVArrive.setText("");
        this.txtVDepart.setText("");
        this.txt_gpas_scanne.setText("");
        this.txt_gps_gd.setText("");
        this.row_ar.setVisibility(View.VISIBLE);
        this.btnarrivee.setVisibility(View.VISIBLE);
        this.btndepart.setVisibility(View.VISIBLE);
        // init_cli decides which of the rows made visible above stay shown.
        init_cli();
    }

    /**
     * Resolves the scanned tag to a client and lays out the screen for an arrival or a departure.
     * With a slot client, a departure also loads the slot's row into telG and idTG, and shows its
     * arrival only when the tag's client equals the slot's client. An unknown tag hides both rows
     * and the client name, leaving only the tag id in pairs. Exceptions are printed, not rethrown.
     */
    private void init_cli() {
        try {
            // Reveals the main panel that showProgress(true) hid in onCreate and in
            // onLocationChanged.
            showProgress(false);
            // A fresh ClientDao is opened on each call, and findClient uses this field.
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            if (this.client != null) {
                Log.d("client#null1", "true");
                // A planned client exists for the current time, so a departure can be matched
                // against the slot's row.
                if (this.clientFromAgenda != null) {
                    Log.d("clientFA#null1", "true");
                    Log.d("clientFA==client", "true");
                    // nfc is the client's stored tag id normalised by formatNFC, which can differ
                    // in form from the raw id_nfc that was scanned.
                    this.nfc = formatNFC(this.client.getId_nfc());
                    // Any btn_clique other than "ARRIVE" is laid out as a departure.
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                        Log.d("Arrivee", "true");
                        show_row_arrivee(true);
                        this.btnarrivee.setVisibility(View.VISIBLE);
                    } else {
                        Log.d("btndepart", "true");
                        show_row_arrivee(false);
                        this.btndepart.setVisibility(View.VISIBLE);
                        // From here on, update_sync and show_donnees_pointage use the departure
                        // columns.
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                        if (this.currentAgenda != null) {
                            // telegestionDao was opened by initCurrentAgenda. Loading the slot's
                            // row here means idTG is ready before the button is pressed.
                            this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                            this.idTG = this.telG.getIdTelegestion();
                            // The comparison uses Client.equals; the stored arrival is shown only
                            // for the slot's own client, and a single space otherwise.
                            if (this.client.equals(this.clientFromAgenda)) {
                                this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                            } else {
                                this.txtVArrive.setText(" ");
                            }
                        }
                    }
                    // Fills the times, the tag id and the client name from the state set above.
                    show_donnees_pointage();
                } else {
                    // No slot for now: only the kilometre row and note visibility depend on the
                    // mode, and telG is not loaded.
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                    } else {
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                    }
                    this.nfc = formatNFC(this.client.getId_nfc());
                    show_donnees_pointage();
                }
                // Runs the slot query again after the display, so a slot that has started since
                // the last query is in place before do_pointage runs.
                setCurrentAgenda();
                // The raw scanned id is shown in pairs, next to the stored id shown by
                // show_donnees_pointage.
                this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                return;
            }
            // The tag is not linked to any client, so nothing can be stored: both rows and the
            // client name are hidden and only the tag id is shown.
            this.row_ar.setVisibility(View.GONE);
            this.current_cli.setVisibility(View.GONE);
            this.row_dep.setVisibility(View.GONE);
            this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant of init_cli that also builds per-client "idnfc;nom;prenom" strings and, for an
     * arrival when list_test1 and list_params hold more than one entry, compares two planned
     * arrival times to choose between showDialog1 and showDialog2. Departures and the single-name
     * case go through the same display steps as init_cli, and an unknown tag gets the same
     * fallback.
     */
    public void init_verif_pointage() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            // Both the tag's client and the full client list are loaded fresh; the dialogs later
            // search this.clients by name.
            this.clients = this.clientDao.getAllComments();
            if (this.client != null) {
                List<String> list_test = new ArrayList<>();
                List<String> list_test12 = new ArrayList<>();
                List<String> list_test13 = new ArrayList<>();
                // list_test gets one entry per client, e.g. "04a1b2;Nom;Prenom" for a client whose
                // tag id is "04a1b2".
                for (Client cli : this.clients) {
                    list_test.add(cli.getId_nfc() + ";" + cli.getNom() + ";" + cli.getPrenom());
                    Log.e("list_test", "==>" + list_test.size());
                }
                // For each client, every entry that contains that client's tag id as a substring
                // is added to list_test12, so an entry can appear more than once. With the ids
                // "ab" and "abc", the entry for "abc" is added once for each of the two clients.
                for (Client clt : this.clients) {
                    list_test.forEach((str) -> {
                        if (str.contains(clt.getId_nfc())) {
                            list_test12.add(str);
                            Log.e("list_test1", "==>" + list_test.size());
                        }
                    });
                }
                // The planned-client branch; without a slot client the layout at the end of the
                // method is used.
                if (this.clientFromAgenda != null) {
                    this.nfc = formatNFC(this.client.getId_nfc());
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                        show_row_arrivee(true);
                        this.btnarrivee.setVisibility(View.VISIBLE);
                        // The multi-entry path runs only for an arrival; departures take the else
                        // branch further down.
                        if (this.list_test1.length > 1) {
                            // split with limit 0 drops trailing empty fields, while -1 keeps them:
                            // "ab;Nom;" gives [ab, Nom] and [ab, Nom, ""] respectively. The other
                            // entry is taken from list_test12 at index list_test.size() - 1.
                            String[] code_sorted0 = list_test12.get(0).split(";", 0);
                            String[] code_sorted1 = list_test12.get(list_test.size() - 1).split(";", -1);
                            Log.i("Params1", "==>" + code_sorted0[0] + " " + code_sorted0[1] + " " + code_sorted0[2]);
                            Log.i("Params2", "==>" + code_sorted1[0] + " " + code_sorted1[1] + " " + code_sorted1[2]);
                            this.nom_premier = code_sorted0[1];
                            this.prenom_premier = code_sorted0[2];
                            Log.i("Params1_Params2_", "==>" + code_sorted0[1] + " " + code_sorted0[2]);
                            Log.e("list_test1", "==>" + this.list_test1.length);
                            // Two lines "id;nom;prenom;heureArrive;heureDepart" go into
                            // list_test13, both carrying the same telG times, only when both
                            // entries share a tag id, a slot exists and the tag's client is the
                            // slot's client.
                            if (code_sorted0[0].equals(code_sorted1[0])) {
                                Log.i("Params1_Params2", "==>" + code_sorted0[0] + " " + code_sorted1[0]);
                                if (this.currentAgenda != null) {
                                    this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                    this.idTG = this.telG.getIdTelegestion();
                                    if (this.client.equals(this.clientFromAgenda)) {
                                        list_test13.add(code_sorted0[0] + ";" + code_sorted0[1] + ";" + code_sorted0[2] + ";" + this.telG.getHeureArrive() + ";" + this.telG.getHeureDepart());
                                        list_test13.add(code_sorted1[0] + ";" + code_sorted1[1] + ";" + code_sorted1[2] + ";" + this.telG.getHeureArrive() + ";" + this.telG.getHeureDepart());
                                    }
                                }
                            }
                            // list_params decides the dialog: several names with no dialog open
                            // lead to the time comparison below.
                            if (this.list_params.length > 1 && !this.show) {
                                // Fields 3 and 4 of each list_test13 line are the stored arrival
                                // and departure; fields 1 and 2 are the names shown in the
                                // dialogs.
                                String[] code_sorted02 = list_test13.get(0).split(";", 0);
                                String[] code_sorted12 = list_test13.get(list_test13.size() - 1).split(";", -1);
                                String[] params_data30 = code_sorted02[3].split(":");
                                String[] params_data31 = code_sorted12[3].split(":");
                                this.nom_benef1 = code_sorted02[1];
                                this.prenom_benef1 = code_sorted02[2];
                                this.nom_benef2 = code_sorted12[1];
                                this.prenom_benef2 = code_sorted12[2];
                                // The departure and arrival fields of the first and last entries;
                                // later steps read these.
                                this.depart_benef1 = code_sorted02[4];
                                this.depart_benef2 = code_sorted12[4];
                                this.arrivee_benef1 = code_sorted02[3];
                                this.arrivee_benef2 = code_sorted12[3];
                                // Each arrival "HH:mm:ss" is set on today's date. "08:30:00"
                                // against "09:15:00" makes calendar1 earlier and shows
                                // showDialog1; equal or later times show showDialog2.
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                                calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                                calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                                Calendar calendar2 = Calendar.getInstance();
                                calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                                calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                                calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                                // Calendar.before is strict, so identical arrival times lead to
                                // showDialog2.
                                if (calendar1.before(calendar2)) {
                                    showDialog1(this.list_params);
                                    Log.e("comparaison_1", "==>" + code_sorted02[3] + " < " + code_sorted12[3]);
                                    Log.e("Planning", "==>" + code_sorted02[2] + " est avant que  " + code_sorted12[2]);
                                } else {
                                    showDialog2(this.list_params);
                                    Log.e("comparaison_2", "==>" + code_sorted12[3] + " > " + code_sorted02[3]);
                                    Log.e("Planning", "==>" + code_sorted12[3] + " est avant que " + code_sorted02[3]);
                                }
                            }
                        } else if (this.list_params.length == 1) {
                            // Single-name case: the client whose "nom prenom" equals nom_premier +
                            // " " + prenom_premier replaces the tag's client; when no client
                            // matches, the tag's client stays.
                            Iterator<Client> it = this.clients.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    Client cli2 = it.next();
                                    if ((cli2.getNom() + " " + cli2.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                        this.client = cli2;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            // client was non-null on entry and the search only assigns a match, so
                            // this branch runs whenever the single-name case is reached.
                            if (this.client != null) {
                                if (this.clientFromAgenda != null) {
                                    this.nfc = formatNFC(this.client.getId_nfc());
                                    if (this.btn_clique.equals("ARRIVE")) {
                                        this.nb_km_row.setVisibility(View.GONE);
                                        show_row_arrivee(true);
                                        this.btnarrivee.setVisibility(View.VISIBLE);
                                    } else {
                                        show_row_arrivee(false);
                                        this.btndepart.setVisibility(View.VISIBLE);
                                        this.type_depart = true;
                                        this.nb_km_row.setVisibility(View.VISIBLE);
                                        this.content_note_interv.setVisibility(View.GONE);
                                        if (this.currentAgenda != null) {
                                            this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                            this.idTG = this.telG.getIdTelegestion();
                                            if (this.client.equals(this.clientFromAgenda)) {
                                                this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                            } else {
                                                this.txtVArrive.setText(" ");
                                            }
                                        }
                                    }
                                    show_donnees_pointage();
                                } else {
                                    if (this.btn_clique.equals("ARRIVE")) {
                                        this.nb_km_row.setVisibility(View.GONE);
                                    } else {
                                        this.type_depart = true;
                                        this.nb_km_row.setVisibility(View.VISIBLE);
                                        this.content_note_interv.setVisibility(View.GONE);
                                    }
                                    this.nfc = formatNFC(this.client.getId_nfc());
                                    show_donnees_pointage();
                                }
                                setCurrentAgenda();
                                this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                                return;
                            }
                        }
                    } else {
                        // Departure: the same layout and stored-arrival rules as in init_cli.
                        Log.d("btndepart", "true");
                        show_row_arrivee(false);
                        this.btndepart.setVisibility(View.VISIBLE);
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                        if (this.currentAgenda != null) {
                            this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                            this.idTG = this.telG.getIdTelegestion();
                            if (this.client.equals(this.clientFromAgenda)) {
                                this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                            } else {
                                this.txtVArrive.setText(" ");
                            }
                        }
                    }
                    show_donnees_pointage();
                } else {
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                    } else {
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                    }
                    this.nfc = formatNFC(this.client.getId_nfc());
                    show_donnees_pointage();
                }
                // As in init_cli, the slot is queried again before the tag id is shown.
                setCurrentAgenda();
                this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                return;
            }
            // Unknown tag: the same fallback as in init_cli.
            this.row_ar.setVisibility(View.GONE);
            this.current_cli.setVisibility(View.GONE);
            this.row_dep.setVisibility(View.GONE);
            this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable choice among the names in commandArray, titled "Bénéficiaires". Picking a
     * name makes the matching client current and reruns the display flow. The positive button,
     * labelled with the first beneficiary, runs pointeDepart, and cancel closes the screen.
     */
    public void showDialog1(final String[] commandArray) {
        final String vals = this.nom_benef1 + " " + this.prenom_benef1;
        // show stays true until a name is picked; the positive button does not clear it.
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        // setItems fills the dialog with the names themselves, so commandArray[which] is the exact
        // text matched against "nom prenom".
        builder.setItems(commandArray, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A name with no matching client leaves client unchanged, so the earlier tag's
                // client is used.
                Iterator<Client> it = Pointage_NFC_activity.this.clients.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Client cli = it.next();
                        if ((cli.getNom() + " " + cli.getPrenom()).equals(commandArray[which])) {
                            Pointage_NFC_activity.this.client = cli;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // The dialog is dismissed before the display flow, which may open nothing further.
                dialog.dismiss();
                // Clearing show first lets later calls take the branches that require no dialog to
                // be open.
                Pointage_NFC_activity.this.show = false;
                // The display flow below repeats init_cli's, applied to the chosen client.
                if (Pointage_NFC_activity.this.client != null) {
                    if (Pointage_NFC_activity.this.clientFromAgenda != null) {
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                            Log.i("Arrivee", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(true);
                            Pointage_NFC_activity.this.btnarrivee.setVisibility(View.VISIBLE);
                        } else {
                            Log.d("btndepart", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(false);
                            Pointage_NFC_activity.this.btndepart.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                            if (Pointage_NFC_activity.this.currentAgenda != null) {
                                Pointage_NFC_activity.this.telG = Pointage_NFC_activity.this.telegestionDao.getByIdAgenda(Pointage_NFC_activity.this.currentAgenda.getId_agenda());
                                Pointage_NFC_activity.this.idTG = Pointage_NFC_activity.this.telG.getIdTelegestion();
                                if (Pointage_NFC_activity.this.client.equals(Pointage_NFC_activity.this.clientFromAgenda)) {
                                    Pointage_NFC_activity.this.txtVArrive.setText(Pointage_NFC_activity.this.telG.getDate() + " " + Pointage_NFC_activity.this.telG.getHeureArrive());
                                } else {
                                    Pointage_NFC_activity.this.txtVArrive.setText(" ");
                                }
                            }
                        }
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    } else {
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                        } else {
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                        }
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    }
                    Pointage_NFC_activity.this.setCurrentAgenda();
                    Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
                    return;
                }
                // Reached only if client was null before the choice and no name matched; the same
                // fallback as for an unknown tag.
                Pointage_NFC_activity.this.row_ar.setVisibility(View.GONE);
                Pointage_NFC_activity.this.current_cli.setVisibility(View.GONE);
                Pointage_NFC_activity.this.row_dep.setVisibility(View.GONE);
                Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
            }
        });
        // The label names the first beneficiary, i.e. the earlier arrival in the comparison that
        // led here.
        builder.setPositiveButton("Chez  " + this.nom_benef1 + " " + this.prenom_benef1 + " a du premier horaire", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // pointeDepart runs with show still true. Since this dialog only appears when
                // list_params has more than one name, pointeDepart skips both of its branches and
                // goes straight to its departure layout.
                Pointage_NFC_activity.this.pointeDepart();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Chez " + vals + "  a du premier horaire ", Toast.LENGTH_SHORT).show();
                Log.e("Premier", "horaire " + vals);
            }
        });
        // Cancel closes the whole screen without storing anything.
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * The same dialog as showDialog1, shown when the first arrival is not earlier than the last.
     * Its positive button names the second beneficiary but runs the same pointeDepart.
     */
    public void showDialog2(final String[] commandArray) {
        final String vals = this.nom_benef2 + " " + this.prenom_benef2;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        // Name choice works exactly as in showDialog1: a match by "nom prenom" replaces client.
        builder.setItems(commandArray, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Iterator<Client> it = Pointage_NFC_activity.this.clients.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Client cli = it.next();
                        if ((cli.getNom() + " " + cli.getPrenom()).equals(commandArray[which])) {
                            Pointage_NFC_activity.this.client = cli;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                dialog.dismiss();
                // As in showDialog1, show is cleared only by picking a name.
                Pointage_NFC_activity.this.show = false;
                if (Pointage_NFC_activity.this.client != null) {
                    Log.d("client#null1", "true");
                    if (Pointage_NFC_activity.this.clientFromAgenda != null) {
                        Log.d("clientFA#null1", "true");
                        Log.d("clientFA==client", "true");
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                            Log.d("Arrivee", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(true);
                            Pointage_NFC_activity.this.btnarrivee.setVisibility(View.VISIBLE);
                        } else {
                            Log.d("btndepart", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(false);
                            Pointage_NFC_activity.this.btndepart.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                            if (Pointage_NFC_activity.this.currentAgenda != null) {
                                Pointage_NFC_activity.this.telG = Pointage_NFC_activity.this.telegestionDao.getByIdAgenda(Pointage_NFC_activity.this.currentAgenda.getId_agenda());
                                Pointage_NFC_activity.this.idTG = Pointage_NFC_activity.this.telG.getIdTelegestion();
                                if (Pointage_NFC_activity.this.client.equals(Pointage_NFC_activity.this.clientFromAgenda)) {
                                    Pointage_NFC_activity.this.txtVArrive.setText(Pointage_NFC_activity.this.telG.getDate() + " " + Pointage_NFC_activity.this.telG.getHeureArrive());
                                } else {
                                    Pointage_NFC_activity.this.txtVArrive.setText(" ");
                                }
                            }
                        }
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    } else {
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                        } else {
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                        }
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    }
                    Pointage_NFC_activity.this.setCurrentAgenda();
                    Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
                    return;
                }
                Pointage_NFC_activity.this.row_ar.setVisibility(View.GONE);
                Pointage_NFC_activity.this.current_cli.setVisibility(View.GONE);
                Pointage_NFC_activity.this.row_dep.setVisibility(View.GONE);
                Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
            }
        });
        // Only the label and toast differ from showDialog1; the action is the same.
        builder.setPositiveButton("Chez  " + this.nom_benef2 + " " + this.prenom_benef2 + " a du premier horaire", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // As in showDialog1, show is still true here, so pointeDepart goes to its
                // departure layout.
                Pointage_NFC_activity.this.pointeDepart();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "chez " + vals + "  a du premier horaire ", Toast.LENGTH_SHORT).show();
                Log.e("Premier", "horaire " + vals);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Departure follow-up after a selection dialog. It acts only when the tag resolves to a
     * client, a slot client exists, and the button was not ARRIVE. With exactly one name in
     * list_params, the client whose "nom prenom" equals nom_premier and prenom_premier replaces the
     * tag's client before the display flow runs.
     */
    public void pointeDepart() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            this.clients = this.clientDao.getAllComments();
            if (this.client != null && this.clientFromAgenda != null && !this.btn_clique.equals("ARRIVE")) {
                Log.i("btndepart", "true");
                if (this.list_params.length > 1 && !this.show) {
                    // depart_benef2 is the departure stored for the last list_test13 entry, set by
                    // init_verif_pointage.
                    String date_str = this.depart_benef2;
                    // The "hh:mm" pattern reads an hour from 1 to 12 and a minute from the start
                    // of depart_benef2; parse ignores the seconds that follow, and unparseable
                    // text goes to the catch as a ParseException.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                    Date d = sdf.parse(date_str);
                    Calendar calend = new GregorianCalendar();
                    calend.setTime(d);
                    // newMinute is a bare minute count: for "10:58:00" it is 61, and newTime is
                    // the string "61".
                    int newMinute = calend.get(Calendar.MINUTE) + 3;
                    String newTime = Integer.toString(newMinute);
                    Log.e("temp_add", "==>" + newMinute);
                    String[] params_data30 = date_str.split(":");
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                    calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                    calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                    String[] params_data31 = newTime.split(":");
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                    calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                    calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                    if (calendar1.before(calendar2)) {
                        showDialog3();
                        Log.e("comparaison_1", "==>" + date_str + " < " + newTime);
                    }
                } else if (this.list_params.length == 1) {
                    Iterator<Client> it = this.clients.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Client cli = it.next();
                            if ((cli.getNom() + " " + cli.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                this.client = cli;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // The single-name search cannot make client null, since it only assigns a
                    // match.
                    if (this.client != null) {
                        if (this.clientFromAgenda != null) {
                            this.nfc = formatNFC(this.client.getId_nfc());
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                                show_row_arrivee(true);
                                this.btnarrivee.setVisibility(View.VISIBLE);
                            } else {
                                show_row_arrivee(false);
                                this.btndepart.setVisibility(View.VISIBLE);
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                                if (this.currentAgenda != null) {
                                    this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                    this.idTG = this.telG.getIdTelegestion();
                                    if (this.client.equals(this.clientFromAgenda)) {
                                        this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                    } else {
                                        this.txtVArrive.setText(" ");
                                    }
                                }
                            }
                            show_donnees_pointage();
                        } else {
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                            } else {
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                            }
                            this.nfc = formatNFC(this.client.getId_nfc());
                            show_donnees_pointage();
                        }
                        setCurrentAgenda();
                        this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                        return;
                    }
                }
                // Departure layout, reached whenever neither branch above returned, e.g. after the
                // date check or while show is true. It loads telG and idTG but does not call
                // show_donnees_pointage.
                show_row_arrivee(false);
                this.btndepart.setVisibility(View.VISIBLE);
                this.type_depart = true;
                this.nb_km_row.setVisibility(View.VISIBLE);
                this.content_note_interv.setVisibility(View.GONE);
                if (this.currentAgenda != null) {
                    this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                    this.idTG = this.telG.getIdTelegestion();
                    if (this.client.equals(this.clientFromAgenda)) {
                        this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                    } else {
                        this.txtVArrive.setText(" ");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether the two beneficiaries' interventions can be grouped. A positive answer only
     * shows a toast and logs; nothing is stored and the screen stays open. Cancel closes the
     * screen.
     */
    public void showDialog3() {
        final String Benef1 = this.nom_benef1 + " " + this.prenom_benef1;
        final String Benef2 = this.nom_benef2 + " " + this.prenom_benef2;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Est ce que vous pouvez regrouper l'intervention de " + Benef1 + " et " + Benef2 + " ??");
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        // The button text puts the second beneficiary first, the opposite order to the message.
        builder.setPositiveButton("Les interventions chez " + this.nom_benef2 + " " + this.prenom_benef2 + " et " + this.nom_benef1 + " " + this.prenom_benef1 + "peuvent être groupées", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The grouping answer exists only in this toast and the log line.
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Les interventions chez " + Benef1 + " et" + Benef2 + "peuvent ëtre groupées", Toast.LENGTH_SHORT).show();
                Log.i("Les bénéficiaires", "sont: " + Benef1 + "et" + Benef2);
            }
        });
        // Declining grouping closes the screen, discarding any pointage not yet stored.
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Arrival counterpart of init_cli. While show is set and list_params holds several names, it
     * compares arrivee_benef1 with its minute plus 7 to offer showModalP3. Departures take
     * init_cli's departure layout. Only the single-name branch returns early; the other paths go
     * on to the final block, which hides both rows and the client name.
     */
    public void Pointage_3() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            this.clients = this.clientDao.getAllComments();
            if (this.client != null) {
                if (this.clientFromAgenda != null) {
                    this.nfc = formatNFC(this.client.getId_nfc());
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                        show_row_arrivee(true);
                        this.btnarrivee.setVisibility(View.VISIBLE);
                        // This branch needs show to be true, the opposite of the test in
                        // init_verif_pointage.
                        if (this.list_params.length > 1 && this.show) {
                            // arrivee_benef1 is the stored arrival of the first list_test13 entry.
                            String date_str = this.arrivee_benef1;
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                            Date d = sdf.parse(date_str);
                            Calendar calend = new GregorianCalendar();
                            calend.setTime(d);
                            // The offset here is 7; Pointage_4 uses 2, pointageE5 uses 32,
                            // pointeDepart, pointeDepartE4 and pointeDepartE5 use 3, and
                            // pointeDepartE3 uses 8.
                            int newMinute = calend.get(Calendar.MINUTE) + 7;
                            String newTime = Integer.toString(newMinute);
                            Log.e("temp_add", "==>" + newMinute);
                            String[] params_data30 = date_str.split(":");
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                            calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                            calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                            String[] params_data31 = newTime.split(":");
                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                            calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                            calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                            if (calendar1.before(calendar2)) {
                                showModalP3(this.list_params);
                                Log.e("comparaison_1", "==>" + date_str + " < " + newTime);
                            }
                        } else if (this.list_params.length == 1) {
                            Iterator<Client> it = this.clients.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    Client cli = it.next();
                                    if ((cli.getNom() + " " + cli.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                        this.client = cli;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (this.client != null) {
                                if (this.clientFromAgenda != null) {
                                    this.nfc = formatNFC(this.client.getId_nfc());
                                    if (this.btn_clique.equals("ARRIVE")) {
                                        this.nb_km_row.setVisibility(View.GONE);
                                        show_row_arrivee(true);
                                        this.btnarrivee.setVisibility(View.VISIBLE);
                                    } else {
                                        show_row_arrivee(false);
                                        this.btndepart.setVisibility(View.VISIBLE);
                                        this.type_depart = true;
                                        this.nb_km_row.setVisibility(View.VISIBLE);
                                        this.content_note_interv.setVisibility(View.GONE);
                                        if (this.currentAgenda != null) {
                                            this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                            this.idTG = this.telG.getIdTelegestion();
                                            if (this.client.equals(this.clientFromAgenda)) {
                                                this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                            } else {
                                                this.txtVArrive.setText(" ");
                                            }
                                        }
                                    }
                                    show_donnees_pointage();
                                } else {
                                    if (this.btn_clique.equals("ARRIVE")) {
                                        this.nb_km_row.setVisibility(View.GONE);
                                    } else {
                                        this.type_depart = true;
                                        this.nb_km_row.setVisibility(View.VISIBLE);
                                        this.content_note_interv.setVisibility(View.GONE);
                                    }
                                    this.nfc = formatNFC(this.client.getId_nfc());
                                    show_donnees_pointage();
                                }
                                setCurrentAgenda();
                                this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                                return;
                            }
                        }
                    } else {
                        show_row_arrivee(false);
                        this.btndepart.setVisibility(View.VISIBLE);
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                        if (this.currentAgenda != null) {
                            this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                            this.idTG = this.telG.getIdTelegestion();
                            if (this.client.equals(this.clientFromAgenda)) {
                                this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                            } else {
                                this.txtVArrive.setText(" ");
                            }
                        }
                    }
                    // Called after both the arrival and the departure layouts of the
                    // planned-client branch.
                    show_donnees_pointage();
                } else {
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                    } else {
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                    }
                    this.nfc = formatNFC(this.client.getId_nfc());
                    show_donnees_pointage();
                }
            }
            // Reached when the tag resolves to no client, and also after the branches above that
            // do not return.
            this.row_ar.setVisibility(View.GONE);
            this.current_cli.setVisibility(View.GONE);
            this.row_dep.setVisibility(View.GONE);
            this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same choice dialog as showDialog1, with the first beneficiary on the positive button,
     * which runs pointeDepartE3.
     */
    public void showModalP3(final String[] commandArray) {
        final String vals = this.nom_benef1 + " " + this.prenom_benef1;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        // Picking a name follows showDialog1: a match by "nom prenom", then the display flow.
        builder.setItems(commandArray, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Iterator<Client> it = Pointage_NFC_activity.this.clients.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Client cli = it.next();
                        if ((cli.getNom() + " " + cli.getPrenom()).equals(commandArray[which])) {
                            Pointage_NFC_activity.this.client = cli;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                dialog.dismiss();
                // show is cleared only here, after a name is picked.
                Pointage_NFC_activity.this.show = false;
                if (Pointage_NFC_activity.this.client != null) {
                    if (Pointage_NFC_activity.this.clientFromAgenda != null) {
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                            Log.i("Arrivee", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(true);
                            Pointage_NFC_activity.this.btnarrivee.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("btndepart", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(false);
                            Pointage_NFC_activity.this.btndepart.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                            if (Pointage_NFC_activity.this.currentAgenda != null) {
                                Pointage_NFC_activity.this.telG = Pointage_NFC_activity.this.telegestionDao.getByIdAgenda(Pointage_NFC_activity.this.currentAgenda.getId_agenda());
                                Pointage_NFC_activity.this.idTG = Pointage_NFC_activity.this.telG.getIdTelegestion();
                                if (Pointage_NFC_activity.this.client.equals(Pointage_NFC_activity.this.clientFromAgenda)) {
                                    Pointage_NFC_activity.this.txtVArrive.setText(Pointage_NFC_activity.this.telG.getDate() + " " + Pointage_NFC_activity.this.telG.getHeureArrive());
                                } else {
                                    Pointage_NFC_activity.this.txtVArrive.setText(" ");
                                }
                            }
                        }
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    } else {
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                        } else {
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                        }
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    }
                    Pointage_NFC_activity.this.setCurrentAgenda();
                    Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
                    return;
                }
                Pointage_NFC_activity.this.row_ar.setVisibility(View.GONE);
                Pointage_NFC_activity.this.current_cli.setVisibility(View.GONE);
                Pointage_NFC_activity.this.row_dep.setVisibility(View.GONE);
                Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
            }
        });
        // The positive label repeats the first beneficiary, like showDialog1.
        builder.setPositiveButton("Chez  " + this.nom_benef1 + " " + this.prenom_benef1 + " a du premier horaire", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // With show still true, pointeDepartE3 skips its date check and, when list_params
                // holds more than one name, goes to its departure layout.
                Pointage_NFC_activity.this.pointeDepartE3();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Chez " + vals + "  a du premier horaire ", Toast.LENGTH_SHORT).show();
                Log.e("Premier", "horaire " + vals);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Same guards as pointeDepart, but it reads depart_benef2 and leads to showDialogBenfGroup.
     */
    public void pointeDepartE3() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            this.clients = this.clientDao.getAllComments();
            if (this.client != null && this.clientFromAgenda != null && !this.btn_clique.equals("ARRIVE")) {
                Log.i("btndepart", "true");
                // Needs show to be false, so it cannot run from the positive button above, which
                // leaves show true.
                if (this.list_params.length > 1 && !this.show) {
                    // The same parsing as in pointeDepart, applied to depart_benef2.
                    String date_strs = this.depart_benef2;
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                    Date d = sdf.parse(date_strs);
                    Calendar calend = new GregorianCalendar();
                    calend.setTime(d);
                    int newMinute = calend.get(Calendar.MINUTE) + 8;
                    String newTime = Integer.toString(newMinute);
                    Log.e("temp_add", "==>" + newMinute);
                    String[] params_data30 = date_strs.split(":");
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                    calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                    calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                    String[] params_data31 = newTime.split(":");
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                    calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                    calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                    if (calendar1.before(calendar2)) {
                        showDialogBenfGroup();
                        Log.e("comparaison_1", "==>" + date_strs + " < " + newTime);
                    }
                } else if (this.list_params.length == 1) {
                    Iterator<Client> it = this.clients.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Client cli = it.next();
                            if ((cli.getNom() + " " + cli.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                this.client = cli;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (this.client != null) {
                        if (this.clientFromAgenda != null) {
                            this.nfc = formatNFC(this.client.getId_nfc());
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                                show_row_arrivee(true);
                                this.btnarrivee.setVisibility(View.VISIBLE);
                            } else {
                                show_row_arrivee(false);
                                this.btndepart.setVisibility(View.VISIBLE);
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                                if (this.currentAgenda != null) {
                                    this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                    this.idTG = this.telG.getIdTelegestion();
                                    if (this.client.equals(this.clientFromAgenda)) {
                                        this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                    } else {
                                        this.txtVArrive.setText(" ");
                                    }
                                }
                            }
                            show_donnees_pointage();
                        } else {
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                            } else {
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                            }
                            this.nfc = formatNFC(this.client.getId_nfc());
                            show_donnees_pointage();
                        }
                        setCurrentAgenda();
                        this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                        return;
                    }
                }
                // Departure layout without show_donnees_pointage, as in pointeDepart.
                show_row_arrivee(false);
                this.btndepart.setVisibility(View.VISIBLE);
                this.type_depart = true;
                this.nb_km_row.setVisibility(View.VISIBLE);
                this.content_note_interv.setVisibility(View.GONE);
                if (this.currentAgenda != null) {
                    this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                    this.idTG = this.telG.getIdTelegestion();
                    if (this.client.equals(this.clientFromAgenda)) {
                        this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                    } else {
                        this.txtVArrive.setText(" ");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grouping question like showDialog3. The positive answer only shows a toast, and cancel
     * closes the screen.
     */
    public void showDialogBenfGroup() {
        final String benef1 = this.nom_benef1 + " " + this.prenom_benef1;
        final String benef2 = this.nom_benef2 + " " + this.prenom_benef2;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Est ce que vous pouvez regrouper l'intervention de " + benef1 + " et " + benef2 + " ??");
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        // As in showDialog3, the answer is not recorded anywhere.
        builder.setPositiveButton("Les interventions chez " + this.nom_benef2 + " " + this.prenom_benef2 + " et " + this.nom_benef1 + " " + this.prenom_benef1 + "peuvent être groupées", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Les interventions chez " + benef1 + " et" + benef2 + "peuvent ëtre groupées", Toast.LENGTH_SHORT).show();
                Log.i("Les bénéficiaires", "sont: " + benef1 + "et" + benef2);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Same structure as Pointage_3, with a 2-minute offset on arrivee_benef1 and showModalP4 as
     * the dialog.
     */
    public void Pointage_4() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            this.clients = this.clientDao.getAllComments();
            if (this.client != null) {
                if (this.clientFromAgenda != null) {
                    this.nfc = formatNFC(this.client.getId_nfc());
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                        show_row_arrivee(true);
                        this.btnarrivee.setVisibility(View.VISIBLE);
                        // Needs show to be true, as in Pointage_3.
                        if (this.list_params.length > 1 && this.show) {
                            String date_str = this.arrivee_benef1;
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                            Date d = sdf.parse(date_str);
                            Calendar calend = new GregorianCalendar();
                            calend.setTime(d);
                            // Offset of 2 minutes, the smallest of these methods.
                            int newMinute = calend.get(Calendar.MINUTE) + 2;
                            String newTime = Integer.toString(newMinute);
                            Log.e("temp_add", "==>" + newMinute);
                            String[] params_data30 = date_str.split(":");
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                            calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                            calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                            String[] params_data31 = newTime.split(":");
                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                            calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                            calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                            if (calendar1.before(calendar2)) {
                                showModalP4(this.list_params);
                                Log.e("comparaison_1", "==>" + date_str + " < " + newTime);
                            }
                        } else if (this.list_params.length == 1) {
                            Iterator<Client> it = this.clients.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    Client cli = it.next();
                                    if ((cli.getNom() + " " + cli.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                        this.client = cli;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (this.client != null) {
                                if (this.clientFromAgenda != null) {
                                    this.nfc = formatNFC(this.client.getId_nfc());
                                    if (this.btn_clique.equals("ARRIVE")) {
                                        this.nb_km_row.setVisibility(View.GONE);
                                        show_row_arrivee(true);
                                        this.btnarrivee.setVisibility(View.VISIBLE);
                                    } else {
                                        show_row_arrivee(false);
                                        this.btndepart.setVisibility(View.VISIBLE);
                                        this.type_depart = true;
                                        this.nb_km_row.setVisibility(View.VISIBLE);
                                        this.content_note_interv.setVisibility(View.GONE);
                                        if (this.currentAgenda != null) {
                                            this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                            this.idTG = this.telG.getIdTelegestion();
                                            if (this.client.equals(this.clientFromAgenda)) {
                                                this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                            } else {
                                                this.txtVArrive.setText(" ");
                                            }
                                        }
                                    }
                                    show_donnees_pointage();
                                } else {
                                    if (this.btn_clique.equals("ARRIVE")) {
                                        this.nb_km_row.setVisibility(View.GONE);
                                    } else {
                                        this.type_depart = true;
                                        this.nb_km_row.setVisibility(View.VISIBLE);
                                        this.content_note_interv.setVisibility(View.GONE);
                                    }
                                    this.nfc = formatNFC(this.client.getId_nfc());
                                    show_donnees_pointage();
                                }
                                setCurrentAgenda();
                                this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                                return;
                            }
                        }
                    } else {
                        show_row_arrivee(false);
                        this.btndepart.setVisibility(View.VISIBLE);
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                        if (this.currentAgenda != null) {
                            this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                            this.idTG = this.telG.getIdTelegestion();
                            if (this.client.equals(this.clientFromAgenda)) {
                                this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                            } else {
                                this.txtVArrive.setText(" ");
                            }
                        }
                    }
                    // Reached after either layout of the planned-client branch, before the final
                    // block.
                    show_donnees_pointage();
                } else {
                    if (this.btn_clique.equals("ARRIVE")) {
                        this.nb_km_row.setVisibility(View.GONE);
                    } else {
                        this.type_depart = true;
                        this.nb_km_row.setVisibility(View.VISIBLE);
                        this.content_note_interv.setVisibility(View.GONE);
                    }
                    this.nfc = formatNFC(this.client.getId_nfc());
                    show_donnees_pointage();
                }
            }
            // As in Pointage_3, reached for an unknown tag and after the branches that do not
            // return.
            this.row_ar.setVisibility(View.GONE);
            this.current_cli.setVisibility(View.GONE);
            this.row_dep.setVisibility(View.GONE);
            this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Choice dialog like showDialog1. Its positive button runs pointeDepartE4, picking a name
     * reruns the display flow, and show is set true here.
     */
    public void showModalP4(final String[] commandArray) {
        final String vals = this.nom_benef1 + " " + this.prenom_benef1;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        // Picking a name matches "nom prenom" against this.clients, as in the other dialogs.
        builder.setItems(commandArray, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Iterator<Client> it = Pointage_NFC_activity.this.clients.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Client cli = it.next();
                        if ((cli.getNom() + " " + cli.getPrenom()).equals(commandArray[which])) {
                            Pointage_NFC_activity.this.client = cli;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                dialog.dismiss();
                Pointage_NFC_activity.this.show = false;
                if (Pointage_NFC_activity.this.client != null) {
                    if (Pointage_NFC_activity.this.clientFromAgenda != null) {
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                            Log.i("Arrivee", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(true);
                            Pointage_NFC_activity.this.btnarrivee.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("btndepart", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(false);
                            Pointage_NFC_activity.this.btndepart.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                            if (Pointage_NFC_activity.this.currentAgenda != null) {
                                Pointage_NFC_activity.this.telG = Pointage_NFC_activity.this.telegestionDao.getByIdAgenda(Pointage_NFC_activity.this.currentAgenda.getId_agenda());
                                Pointage_NFC_activity.this.idTG = Pointage_NFC_activity.this.telG.getIdTelegestion();
                                if (Pointage_NFC_activity.this.client.equals(Pointage_NFC_activity.this.clientFromAgenda)) {
                                    Pointage_NFC_activity.this.txtVArrive.setText(Pointage_NFC_activity.this.telG.getDate() + " " + Pointage_NFC_activity.this.telG.getHeureArrive());
                                } else {
                                    Pointage_NFC_activity.this.txtVArrive.setText(" ");
                                }
                            }
                        }
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    } else {
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                        } else {
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                        }
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    }
                    Pointage_NFC_activity.this.setCurrentAgenda();
                    Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
                    return;
                }
                Pointage_NFC_activity.this.row_ar.setVisibility(View.GONE);
                Pointage_NFC_activity.this.current_cli.setVisibility(View.GONE);
                Pointage_NFC_activity.this.row_dep.setVisibility(View.GONE);
                Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
            }
        });
        // The label names the first beneficiary.
        builder.setPositiveButton("Chez  " + this.nom_benef1 + " " + this.prenom_benef1 + " a du premier horaire", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // pointeDepartE4 runs with show still true.
                Pointage_NFC_activity.this.pointeDepartE4();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Chez " + vals + "  a du premier horaire ", Toast.LENGTH_SHORT).show();
                Log.e("Premier", "horaire " + vals);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
    }

    /**
     * Like pointeDepart, but it reads depart_benef1 and leads to showDialogBenfGroup4. When
     * list_params holds exactly one name it returns after that branch even if nothing matched, and
     * no departure layout runs after the date check.
     */
    public void pointeDepartE4() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            this.clients = this.clientDao.getAllComments();
            if (this.client != null && this.clientFromAgenda != null && !this.btn_clique.equals("ARRIVE")) {
                // Needs show to be false; the dialog that calls this method leaves it true.
                if (this.list_params.length > 1 && !this.show) {
                    // depart_benef1 is the departure stored for the first list_test13 entry.
                    String date_str = this.depart_benef1;
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                    Date d = sdf.parse(date_str);
                    Calendar calend = new GregorianCalendar();
                    calend.setTime(d);
                    int newMinute = calend.get(Calendar.MINUTE) + 3;
                    String newTime = Integer.toString(newMinute);
                    Log.e("temp_add", "==>" + newMinute);
                    String[] params_data30 = date_str.split(":");
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                    calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                    calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                    String[] params_data31 = newTime.split(":");
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                    calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                    calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                    if (calendar1.before(calendar2)) {
                        showDialogBenfGroup4(this.list_params);
                        Log.e("comparaison_1", "==>" + date_str + " < " + newTime);
                    }
                } else if (this.list_params.length == 1) {
                    Iterator<Client> it = this.clients.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Client cli = it.next();
                            if ((cli.getNom() + " " + cli.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                this.client = cli;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (this.client != null) {
                        if (this.clientFromAgenda != null) {
                            this.nfc = formatNFC(this.client.getId_nfc());
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                                show_row_arrivee(true);
                                this.btnarrivee.setVisibility(View.VISIBLE);
                            } else {
                                show_row_arrivee(false);
                                this.btndepart.setVisibility(View.VISIBLE);
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                                if (this.currentAgenda != null) {
                                    this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                    this.idTG = this.telG.getIdTelegestion();
                                    if (this.client.equals(this.clientFromAgenda)) {
                                        this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                    } else {
                                        this.txtVArrive.setText(" ");
                                    }
                                }
                            }
                            show_donnees_pointage();
                        } else {
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                            } else {
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                            }
                            this.nfc = formatNFC(this.client.getId_nfc());
                            show_donnees_pointage();
                        }
                        setCurrentAgenda();
                        this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                        return;
                    }
                    // Returns here whether or not the search found a client.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A name list like showDialog1 rather than a yes/no question. The positive button only shows a
     * toast and logs the first beneficiary; cancel closes the screen.
     */
    public void showDialogBenfGroup4(final String[] commandArray) {
        final String vals = this.nom_benef1 + " " + this.prenom_benef1;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        // Picking a name reruns the display flow for the matched client and clears show.
        builder.setItems(commandArray, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Iterator<Client> it = Pointage_NFC_activity.this.clients.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Client cli = it.next();
                        if ((cli.getNom() + " " + cli.getPrenom()).equals(commandArray[which])) {
                            Pointage_NFC_activity.this.client = cli;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                dialog.dismiss();
                Pointage_NFC_activity.this.show = false;
                if (Pointage_NFC_activity.this.client != null) {
                    if (Pointage_NFC_activity.this.clientFromAgenda != null) {
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                            Log.i("Arrivee", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(true);
                            Pointage_NFC_activity.this.btnarrivee.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("btndepart", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(false);
                            Pointage_NFC_activity.this.btndepart.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                            if (Pointage_NFC_activity.this.currentAgenda != null) {
                                Pointage_NFC_activity.this.telG = Pointage_NFC_activity.this.telegestionDao.getByIdAgenda(Pointage_NFC_activity.this.currentAgenda.getId_agenda());
                                Pointage_NFC_activity.this.idTG = Pointage_NFC_activity.this.telG.getIdTelegestion();
                                if (Pointage_NFC_activity.this.client.equals(Pointage_NFC_activity.this.clientFromAgenda)) {
                                    Pointage_NFC_activity.this.txtVArrive.setText(Pointage_NFC_activity.this.telG.getDate() + " " + Pointage_NFC_activity.this.telG.getHeureArrive());
                                } else {
                                    Pointage_NFC_activity.this.txtVArrive.setText(" ");
                                }
                            }
                        }
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    } else {
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                        } else {
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                        }
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    }
                    Pointage_NFC_activity.this.setCurrentAgenda();
                    Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
                    return;
                }
                Pointage_NFC_activity.this.row_ar.setVisibility(View.GONE);
                Pointage_NFC_activity.this.current_cli.setVisibility(View.GONE);
                Pointage_NFC_activity.this.row_dep.setVisibility(View.GONE);
                Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
            }
        });
        // Unlike showDialog1, the positive button here starts no further step.
        builder.setPositiveButton("Chez  " + this.nom_benef1 + " " + this.prenom_benef1 + " a du premier horaire", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Chez " + vals + "  a du premier horaire ", Toast.LENGTH_SHORT).show();
                Log.e("Premier", "horaire " + vals);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Requires both a tag client and a slot client before doing anything. For an arrival while
     * show is set and list_params holds several names, it compares depart_benef1 plus 32 minutes
     * to offer showModalP5. After the inner branches it calls show_donnees_pointage and then
     * continues into the final block that hides the rows, unless the single-name branch returned.
     */
    public void pointageE5() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            this.clients = this.clientDao.getAllComments();
            // Both clients are checked up front, unlike Pointage_3 and Pointage_4, which test the
            // slot client inside.
            if (this.client != null && this.clientFromAgenda != null) {
                this.nfc = formatNFC(this.client.getId_nfc());
                if (this.btn_clique.equals("ARRIVE")) {
                    this.nb_km_row.setVisibility(View.GONE);
                    show_row_arrivee(true);
                    this.btnarrivee.setVisibility(View.VISIBLE);
                    // This arrival branch reads a departure time, depart_benef1, with a 32-minute
                    // offset.
                    if (this.list_params.length > 1 && this.show) {
                        String date_str = this.depart_benef1;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                        Date d = sdf.parse(date_str);
                        Calendar calend = new GregorianCalendar();
                        calend.setTime(d);
                        int newMinute = calend.get(Calendar.MINUTE) + 32;
                        String newTime = Integer.toString(newMinute);
                        Log.e("temp_add", "==>" + newMinute);
                        String[] params_data30 = date_str.split(":");
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                        calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                        calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                        String[] params_data31 = newTime.split(":");
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                        calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                        calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                        if (calendar1.before(calendar2)) {
                            showModalP5(this.list_params);
                            Log.e("comparaison_1", "==>" + date_str + " < " + newTime);
                        }
                    } else if (this.list_params.length == 1) {
                        Iterator<Client> it = this.clients.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                Client cli = it.next();
                                if ((cli.getNom() + " " + cli.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                    this.client = cli;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (this.client != null) {
                            if (this.clientFromAgenda != null) {
                                this.nfc = formatNFC(this.client.getId_nfc());
                                if (this.btn_clique.equals("ARRIVE")) {
                                    this.nb_km_row.setVisibility(View.GONE);
                                    show_row_arrivee(true);
                                    this.btnarrivee.setVisibility(View.VISIBLE);
                                } else {
                                    show_row_arrivee(false);
                                    this.btndepart.setVisibility(View.VISIBLE);
                                    this.type_depart = true;
                                    this.nb_km_row.setVisibility(View.VISIBLE);
                                    this.content_note_interv.setVisibility(View.GONE);
                                    if (this.currentAgenda != null) {
                                        this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                        this.idTG = this.telG.getIdTelegestion();
                                        if (this.client.equals(this.clientFromAgenda)) {
                                            this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                        } else {
                                            this.txtVArrive.setText(" ");
                                        }
                                    }
                                }
                                show_donnees_pointage();
                            } else {
                                if (this.btn_clique.equals("ARRIVE")) {
                                    this.nb_km_row.setVisibility(View.GONE);
                                } else {
                                    this.type_depart = true;
                                    this.nb_km_row.setVisibility(View.VISIBLE);
                                    this.content_note_interv.setVisibility(View.GONE);
                                }
                                this.nfc = formatNFC(this.client.getId_nfc());
                                show_donnees_pointage();
                            }
                            setCurrentAgenda();
                            this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                            return;
                        }
                    }
                } else {
                    // Departure layout, the same as in init_cli.
                    show_row_arrivee(false);
                    this.btndepart.setVisibility(View.VISIBLE);
                    this.type_depart = true;
                    this.nb_km_row.setVisibility(View.VISIBLE);
                    this.content_note_interv.setVisibility(View.GONE);
                    if (this.currentAgenda != null) {
                        this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                        this.idTG = this.telG.getIdTelegestion();
                        if (this.client.equals(this.clientFromAgenda)) {
                            this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                        } else {
                            this.txtVArrive.setText(" ");
                        }
                    }
                }
                // Shows the data for every path through the branch above that did not return.
                show_donnees_pointage();
            }
            // Also reached right after show_donnees_pointage above, and when no client pair
            // exists.
            this.row_ar.setVisibility(View.GONE);
            this.current_cli.setVisibility(View.GONE);
            this.row_dep.setVisibility(View.GONE);
            this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Choice dialog whose positive button runs pointeDepartE5; picking a name reruns the display
     * flow and clears show.
     */
    public void showModalP5(final String[] commandArray) {
        final String vals = this.nom_benef1 + " " + this.prenom_benef1;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        builder.setItems(commandArray, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Iterator<Client> it = Pointage_NFC_activity.this.clients.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Client cli = it.next();
                        if ((cli.getNom() + " " + cli.getPrenom()).equals(commandArray[which])) {
                            Pointage_NFC_activity.this.client = cli;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                dialog.dismiss();
                Pointage_NFC_activity.this.show = false;
                if (Pointage_NFC_activity.this.client != null) {
                    if (Pointage_NFC_activity.this.clientFromAgenda != null) {
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                            Log.i("Arrivee", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(true);
                            Pointage_NFC_activity.this.btnarrivee.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("btndepart", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(false);
                            Pointage_NFC_activity.this.btndepart.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                            if (Pointage_NFC_activity.this.currentAgenda != null) {
                                Pointage_NFC_activity.this.telG = Pointage_NFC_activity.this.telegestionDao.getByIdAgenda(Pointage_NFC_activity.this.currentAgenda.getId_agenda());
                                Pointage_NFC_activity.this.idTG = Pointage_NFC_activity.this.telG.getIdTelegestion();
                                if (Pointage_NFC_activity.this.client.equals(Pointage_NFC_activity.this.clientFromAgenda)) {
                                    Pointage_NFC_activity.this.txtVArrive.setText(Pointage_NFC_activity.this.telG.getDate() + " " + Pointage_NFC_activity.this.telG.getHeureArrive());
                                } else {
                                    Pointage_NFC_activity.this.txtVArrive.setText(" ");
                                }
                            }
                        }
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    } else {
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                        } else {
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                        }
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    }
                    Pointage_NFC_activity.this.setCurrentAgenda();
                    Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
                    return;
                }
                Pointage_NFC_activity.this.row_ar.setVisibility(View.GONE);
                Pointage_NFC_activity.this.current_cli.setVisibility(View.GONE);
                Pointage_NFC_activity.this.row_dep.setVisibility(View.GONE);
                Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
            }
        });
        // Labelled with the first beneficiary, as in showModalP4.
        builder.setPositiveButton("Chez  " + this.nom_benef1 + " " + this.prenom_benef1 + " a du premier horaire", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // pointeDepartE5 runs with show still true.
                Pointage_NFC_activity.this.pointeDepartE5();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Chez " + vals + "  a du premier horaire ", Toast.LENGTH_SHORT).show();
                Log.e("Premier", "horaire " + vals);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
    }

    /**
     * Copy of pointeDepartE4 that leads to showDialogBenfGroup5 instead; the same guards, the same
     * 3-minute offset on depart_benef1 and the same early return for a single name.
     */
    public void pointeDepartE5() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.client = findClient();
            this.clients = this.clientDao.getAllComments();
            if (this.client != null && this.clientFromAgenda != null && !this.btn_clique.equals("ARRIVE")) {
                // Needs show to be false, as in pointeDepartE4.
                if (this.list_params.length > 1 && !this.show) {
                    String date_str = this.depart_benef1;
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                    Date d = sdf.parse(date_str);
                    Calendar calend = new GregorianCalendar();
                    calend.setTime(d);
                    int newMinute = calend.get(Calendar.MINUTE) + 3;
                    String newTime = Integer.toString(newMinute);
                    Log.e("temp_add", "==>" + newMinute);
                    String[] params_data30 = date_str.split(":");
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data30[0]));
                    calendar1.set(Calendar.MINUTE, Integer.parseInt(params_data30[1]));
                    calendar1.set(Calendar.SECOND, Integer.parseInt(params_data30[2]));
                    String[] params_data31 = newTime.split(":");
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params_data31[0]));
                    calendar2.set(Calendar.MINUTE, Integer.parseInt(params_data31[1]));
                    calendar2.set(Calendar.SECOND, Integer.parseInt(params_data31[2]));
                    if (calendar1.before(calendar2)) {
                        showDialogBenfGroup5(this.list_params);
                        Log.e("comparaison_1", "==>" + date_str + " < " + newTime);
                    }
                } else if (this.list_params.length == 1) {
                    Iterator<Client> it = this.clients.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Client cli = it.next();
                            if ((cli.getNom() + " " + cli.getPrenom()).equals(this.nom_premier + " " + this.prenom_premier)) {
                                this.client = cli;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (this.client != null) {
                        if (this.clientFromAgenda != null) {
                            this.nfc = formatNFC(this.client.getId_nfc());
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                                show_row_arrivee(true);
                                this.btnarrivee.setVisibility(View.VISIBLE);
                            } else {
                                show_row_arrivee(false);
                                this.btndepart.setVisibility(View.VISIBLE);
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                                if (this.currentAgenda != null) {
                                    this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
                                    this.idTG = this.telG.getIdTelegestion();
                                    if (this.client.equals(this.clientFromAgenda)) {
                                        this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                                    } else {
                                        this.txtVArrive.setText(" ");
                                    }
                                }
                            }
                            show_donnees_pointage();
                        } else {
                            if (this.btn_clique.equals("ARRIVE")) {
                                this.nb_km_row.setVisibility(View.GONE);
                            } else {
                                this.type_depart = true;
                                this.nb_km_row.setVisibility(View.VISIBLE);
                                this.content_note_interv.setVisibility(View.GONE);
                            }
                            this.nfc = formatNFC(this.client.getId_nfc());
                            show_donnees_pointage();
                        }
                        setCurrentAgenda();
                        this.txt_gpas_scanne.setText(formatNFC_ForViews(this.id_nfc));
                        return;
                    }
                    // Returns whether or not the name search matched.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same as showDialogBenfGroup4: a name list whose positive button only shows a toast and
     * logs the first beneficiary.
     */
    public void showDialogBenfGroup5(final String[] commandArray) {
        final String values = this.nom_benef1 + " " + this.prenom_benef1;
        this.show = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bénéficiaires");
        builder.setCancelable(false);
        builder.setItems(commandArray, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Iterator<Client> it = Pointage_NFC_activity.this.clients.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Client cli = it.next();
                        if ((cli.getNom() + " " + cli.getPrenom()).equals(commandArray[which])) {
                            Pointage_NFC_activity.this.client = cli;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                dialog.dismiss();
                Pointage_NFC_activity.this.show = false;
                if (Pointage_NFC_activity.this.client != null) {
                    if (Pointage_NFC_activity.this.clientFromAgenda != null) {
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                            Log.i("Arrivee", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(true);
                            Pointage_NFC_activity.this.btnarrivee.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("btndepart", "true");
                            Pointage_NFC_activity.this.show_row_arrivee(false);
                            Pointage_NFC_activity.this.btndepart.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                            if (Pointage_NFC_activity.this.currentAgenda != null) {
                                Pointage_NFC_activity.this.telG = Pointage_NFC_activity.this.telegestionDao.getByIdAgenda(Pointage_NFC_activity.this.currentAgenda.getId_agenda());
                                Pointage_NFC_activity.this.idTG = Pointage_NFC_activity.this.telG.getIdTelegestion();
                                if (Pointage_NFC_activity.this.client.equals(Pointage_NFC_activity.this.clientFromAgenda)) {
                                    Pointage_NFC_activity.this.txtVArrive.setText(Pointage_NFC_activity.this.telG.getDate() + " " + Pointage_NFC_activity.this.telG.getHeureArrive());
                                } else {
                                    Pointage_NFC_activity.this.txtVArrive.setText(" ");
                                }
                            }
                        }
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    } else {
                        if (Pointage_NFC_activity.this.btn_clique.equals("ARRIVE")) {
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.GONE);
                        } else {
                            Pointage_NFC_activity.this.type_depart = true;
                            Pointage_NFC_activity.this.nb_km_row.setVisibility(View.VISIBLE);
                            Pointage_NFC_activity.this.content_note_interv.setVisibility(View.GONE);
                        }
                        Pointage_NFC_activity.this.nfc = Pointage_NFC_activity.this.formatNFC(Pointage_NFC_activity.this.client.getId_nfc());
                        Pointage_NFC_activity.this.show_donnees_pointage();
                    }
                    Pointage_NFC_activity.this.setCurrentAgenda();
                    Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
                    return;
                }
                Pointage_NFC_activity.this.row_ar.setVisibility(View.GONE);
                Pointage_NFC_activity.this.current_cli.setVisibility(View.GONE);
                Pointage_NFC_activity.this.row_dep.setVisibility(View.GONE);
                Pointage_NFC_activity.this.txt_gpas_scanne.setText(Pointage_NFC_activity.this.formatNFC_ForViews(Pointage_NFC_activity.this.id_nfc));
            }
        });
        // Nothing is stored when this button is pressed.
        builder.setPositiveButton("Chez  " + this.nom_benef1 + " " + this.prenom_benef1 + " a du premier horaire", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Toast.makeText(Pointage_NFC_activity.this.getApplicationContext(), "Chez " + values + "  a du premier horaire ", Toast.LENGTH_SHORT).show();
                Log.e("Premier", "horaire " + values);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Pointage_NFC_activity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Records the pointage the screen is set up for. With a slot, it reloads the slot's row. If
     * validite is "n" and no arrival is stored, "ARRIVE" persists an arrival and any other value a
     * departure. If an arrival is stored, "DEPART" persists the departure for the slot's own
     * client, or closes that row and creates an unplanned slot for another client; any other value
     * rewrites the arrival. A row already valid ("o") is only shown. Without a slot, an unplanned
     * slot is created first.
     */
    private void do_pointage() {
        try {
        	// The note is read at click time, so text typed after the scan is included.
        	this.note = this.edit_note.getText().toString();
        	// afficherListT may have replaced and closed telegestionDao, so it is reopened before
        	// use.
        	this.telegestionDao.open();
        	// The slot found by the last setCurrentAgenda call; null leads to creer_imprevue at
        	// the end.
        	if (this.currentAgenda != null) {
        		this.telG = this.telegestionDao.getByIdAgenda(this.currentAgenda.getId_agenda());
        		this.idTG = this.telG.getIdTelegestion();
        		// Only a row still open ("n") can receive a pointage.
        		if (this.telG.getValidite().equals("n")) {
        			// "--:--" is the placeholder for a time not yet recorded, as written by
        			// creer_imprevue and the arrival undo.
        			if (this.telG.getHeureArrive().equals("--:--")) {
        				if (this.btn_clique.equals("ARRIVE")) {
        					persist_pointage_arr();
        				} else {
        					// A departure without a recorded arrival is still stored as a
        					// departure.
        					this.type_depart = true;
        					persist_pointage_dep();
        				}
        			} else if (this.btn_clique.equals("DEPART")) {
        				this.type_depart = true;
        				// Another client scanned while the slot's client has arrived: the slot's
        				// row is closed with validite "o", and the new client gets an unplanned
        				// slot, whose row the do_pointage call inside creer_imprevue then handles.
        				if (this.client.equals(this.clientFromAgenda)) {
        					this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
        					persist_pointage_dep();
        				} else {
        					// This update closes the old slot's row without any departure time or
        					// Sender request.
        					ContentValues value = new ContentValues();
        					value.put("validite", "o");
        					this.telegestionDao.modifierTelG(value, this.idTG);
        					this.txtVArrive.setText("");
        					// idTG is overwritten by the insert inside creer_imprevue, so later
        					// writes target the new row.
        					creer_imprevue(this.client);
        				}
        			} else {
        				// Any btn_clique other than "DEPART" here writes a new heureD, replacing
        				// the stored arrival time.
        				persist_pointage_arr();
        			}
        		} else {
        			// The arrival row is made invisible and the stored departure time is shown.
        			Toast.makeText(getApplicationContext(), "Télégestion déjà effectué", Toast.LENGTH_SHORT).show();
        			this.row_ar.setVisibility(View.INVISIBLE);
        			this.txtVDepart.setText(this.telG.getDate() + " " + this.telG.getHeureDepart());
        		}
        		// Runs after every branch that had a slot, including the "already done" one.
        		showProgress(false);
        		show_donnees_pointage();
        	} else {
        		// No slot for now: creer_imprevue creates one and calls do_pointage again, which
        		// reaches the branch above if setCurrentAgenda finds the new slot.
        		creer_imprevue(this.client);
        	}
        	// finish() runs here whatever branch was taken, unless the kilometre field was marked in
        	// error, so that the user sees it. Sender replies are still handled by mHandler, which
        	// also calls finish().
        	this.telegestionDao.close();
        	// persist_pointage_dep marks nb_km only when the kilometre text is not a number.
        	if (this.nb_km.getError() == null) {
        		finish();
        	}
        } catch (Exception e) {
        }
    }

    /**
     * Writes the departure into row idTG and sends it. validite "o" closes the row, so do_pointage
     * treats it as done afterwards. An empty or non-numeric kilometre field throws
     * NumberFormatException before anything is written, and the catch marks the field, which keeps
     * do_pointage from finishing.
     */
    private void persist_pointage_dep() {
        // Clears any earlier mark, so do_pointage finishes when this attempt succeeds.
        this.nb_km.setError(null);
        try {
            this.telegestionDao = new TelegestionDao(getApplicationContext());
            this.telegestionDao.open();
            String nombre = String.valueOf(this.btndepart.getText());
            String heure = "";
            Calendar c = Calendar.getInstance();
            Date dnow = new Date();
            c.setTime(dnow);
            // dnow.getHours() gives the local hour from 0 to 23, the same value as
            // Calendar.HOUR_OF_DAY for this instant; convert pads it, so 17 h 4 min 9 s gives
            // "17:04:09".
            String heure2 = heure + dnow.getHours();
            String minute = "" + c.get(Calendar.MINUTE);
            String hr = convert(heure2);
            String min = convert(minute);
            String sec = convert(String.valueOf(c.get(Calendar.SECOND)));
            ContentValues value = new ContentValues();
            value.put("heureF", hr + ":" + min + ":" + sec);
            value.put("validite", "o");
            // codeMethode (6 for a departure by tag) is the method code; the arrival path writes the
            // same code into arrive_met. The URL sends it as nfc_gps.
            value.put("depart__meth", codeMethode);
            // The client's stored tag id, lower-cased and paired by colons, is stored as both
            // caller and callee: "04=#=A1" becomes "04:a1".
            value.put("appele", formatNFC_ForViews(formatNFC(this.client.getId_nfc())));
            value.put("appellant", formatNFC_ForViews(formatNFC(this.client.getId_nfc())));
            // Parsed from the trimmed text, so " 12.5 " gives 12.5 while "12,5" fails because of
            // the comma; a failure jumps to the catch below with the row untouched.
            value.put("nb_km", Float.parseFloat(String.valueOf(this.nb_km.getText()).trim()));
            // The spinner position string, "0" when no mode was chosen.
            value.put("mode_transport", this.id_mode_transport);
            // The last successful estimate of any mode, or "" when none has arrived.
            value.put("environ_dist_duration", this.environ_dist_duration);
            // Nothing is sent unless the row update succeeds.
            if (this.telegestionDao.modifierTelG(value, this.idTG)) {
                this.employeDao.open();
                this.agendaDao.open();
                Calendar cal = Calendar.getInstance();
                // HD is set before the requests, so mHandler's history entry carries this
                // departure time.
                this.HD = hr + ":" + min + ":" + sec;
                float nb_kms = 0.0f;
                // This second parse cannot fail, because the same text was already parsed above.
                try {
                    nb_kms = Float.parseFloat(String.valueOf(this.nb_km.getText()).trim());
                } catch (NumberFormatException e) {
                }
                // type=2 marks a departure, where persist_pointage_arr sends type=1. The date is
                // today's, and the estimate text is appended as it is.
                String url2 = this.employeDao.getE(1).toUrlSendPointage() + "&hr=" + this.HD + "&usg=" + String.valueOf(this.client.getId()) + "&type=2&date=" + DateFormat.format("yyyy-MM-dd", cal) + "&nfc_gps=" + codeMethode + "&no_appelant=" + formatNFC_ForViews(formatNFC(this.client.getId_nfc())) + "&no_appele=" + formatNFC_ForViews(formatNFC(this.client.getId_nfc())) + "&nb_km=" + nb_kms + "&mode_transport=" + this.id_mode_transport + "&environ_dist_duration=" + this.environ_dist_duration;
                // The reply goes to mHandler, which writes depart__synchro because type_depart is
                // true and records the history entry keyed by HD.
                new Sender(getApplicationContext(), url2, this.mHandler).execute();
                Log.d("SYNCNFC1", "");
                // Refreshes the completed list, which now includes this closed row.
                afficherListT();
                // Cleared so that the next init_cli, run on each location fix, looks up "" instead
                // of this tag.
                this.id_nfc = "";
                // A negative distance such as -3 is stored and sent with the pointage, but the
                // agenda request below is skipped.
                if (nb_kms >= 0) {
                    // The day, month and year sent are the slot's own date ("yyyy-MM-dd").
                    Calendar calendar = Calendar.getInstance();
                    // java.sql.Date.valueOf accepts only "yyyy-[m]m-[d]d" text and throws
                    // IllegalArgumentException otherwise; the NumberFormatException catch below
                    // does not handle that, so it reaches do_pointage's catch.
                    calendar.setTime(java.sql.Date.valueOf(this.currentAgenda.getDate()));
                    this.employeDao.open();
                    // Start and end times are cut at fixed positions, so they must begin with
                    // "HH:mm": "08:30:00" gives hr_deb=8 and mn_deb=30. Day, month and year are
                    // parsed from the formatted text, so "05" is sent as 5.
                    String url3 = this.employeDao.getE(1).toUrlSendAgenda() + "&id_aux=" + this.employeDao.getE(1).getIdEmploye() + "&id_usg=" + this.client.getId() + "&jour=" + Integer.parseInt((String) DateFormat.format("dd", calendar)) + "&mois=" + Integer.parseInt((String) DateFormat.format("MM", calendar)) + "&annee=" + Integer.parseInt((String) DateFormat.format("yyyy", calendar)) + "&hr_deb=" + Integer.parseInt(this.currentAgenda.getTime_deb().substring(0, 2)) + "&mn_deb=" + Integer.parseInt(this.currentAgenda.getTime_deb().substring(3, 5)) + "&hr_fin=" + Integer.parseInt(this.currentAgenda.getTime_fin().substring(0, 2)) + "&mn_fin=" + Integer.parseInt(this.currentAgenda.getTime_fin().substring(3, 5)) + "&nb_km=" + nb_kms + "&realiser=2";
                    // A second reply reaches the same mHandler; see its HD check for how the
                    // duplicate is handled.
                    new Sender(getApplicationContext(), url3, this.mHandler).execute();
                    Log.d("SYNCNFC3", "");
                }
            }
        } catch (NumberFormatException e2) {
            // Only number errors are caught here; the mark keeps the screen open in do_pointage.
            this.nb_km.setError("Veuillez entrer un nombre");
        }
    }

    @Override 
    protected void onResume() {
        super.onResume();
        if (this.nfcAdapter != null) {
            // FLAG_MUTABLE exists from API 31 (S); older versions get FLAG_UPDATE_CURRENT alone.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_ACTIVITY_SINGLE_TOP makes the tag intent go to this running instance through
            // onNewIntent instead of starting a new copy. The PendingIntent must be mutable on API
            // 31 and up so the system can add the tag extra to it. Null filters and tech lists mean every tag discovered while this screen is in
            // the foreground is sent here.
            this.nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags), null, null);
            // Runs on each resume while an adapter exists, so coming back to the screen selects
            // the slot for the new time.
            initCurrentAgenda();
        }
    }

    /**
     * Pairs with onResume: the dispatch is enabled while the screen is visible and disabled on
     * pause, using an adapter looked up again with getDefaultAdapter rather than the nfcAdapter
     * field.
     */
    @Override 
    protected void onPause() {
        super.onPause();
        if (NfcAdapter.getDefaultAdapter(this) != null) {
            NfcAdapter.getDefaultAdapter(this).disableForegroundDispatch(this);
        }
    }

    /**
     * Reruns super.onResume() and the whole onCreate on this instance, which sets the layout
     * again, rebuilds the views and DAOs and repeats the permission check.
     */
    protected void refresh() {
        super.onResume();
        onCreate(null);
    }

    /**
     * Hex string with a "0x" prefix and lowercase digits from Character.forDigit: {0x0F, (byte)
     * 0xA0} gives "0x0fa0". Null or empty input returns null.
     */
    private String bytesToHexString(byte[] bytesId) {
        StringBuilder ret = new StringBuilder("0x");
        if (bytesId != null && bytesId.length > 0) {
            for (int i = 0; i < bytesId.length; i++) {
                // >>> on the int-widened byte followed by & 15 keeps only the high nibble, so a
                // negative byte still yields a digit from 0 to 15.
                char[] digits = new char[]{Character.forDigit((bytesId[i] >>> 4) & 15, 16), Character.forDigit(bytesId[i] & 15, 16)};
                System.out.println(digits);
                ret.append(digits);
            }
            return ret.toString();
        }
        return null;
    }

    /**
     * Shows the rows with validite "o" in listeTelG through Telegestion_Adapter. It replaces
     * telegestionDao with a new instance and closes it only when rows exist, which is why
     * do_pointage reopens it. With no rows, no new adapter is set and the list keeps whatever it
     * showed before.
     */
    public void afficherListT() {
        this.telegestionDao = new TelegestionDao(getApplicationContext());
        this.telegestionDao.open();
        String[] aF = {"date", "prevision", "heureD", "heureF", "validite"};
        this.listView = (ListView) findViewById(R.id.listeTelG);
        this.agendaDao.open();
        // Only rows closed by a departure or by do_pointage's slot switch are listed; rows still
        // at "n" are left out.
        ArrayList<Telegestion> ListeT = this.telegestionDao.finListesByValidite("o");
        if (ListeT.size() > 0) {
            Telegestion_Adapter adapter = new Telegestion_Adapter(getApplicationContext(), ListeT);
            // The adapter gets an inflater and this activity before it is attached to the list.
            adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this.activity);
            this.listView.setAdapter(adapter);
            this.telegestionDao.close();
        }
    }

    /**
     * Stores the arrival: heureD as "HH:mm:ss", method code codeMethode (6 by tag), and the client's tag id as caller
     * and callee. The row to update is idTG, so do_pointage must have loaded it first.
     */
    private void persist_pointage_arr() {
        // A new DAO instance, so the write does not depend on the state of the field's previous
        // instance.
        this.telegestionDao = new TelegestionDao(getApplicationContext());
        this.telegestionDao.open();
        String heure = "";
        Calendar c = Calendar.getInstance();
        Date dnow = new Date();
        c.setTime(dnow);
        // The hour comes from Date.getHours() and the minute and second from Calendar, all for the
        // same instant; convert pads each to two digits.
        String heure2 = heure + dnow.getHours();
        String minute = "" + c.get(Calendar.MINUTE);
        String hr = convert(heure2);
        String min = convert(minute);
        String sec = convert(String.valueOf(c.get(Calendar.SECOND)));
        ContentValues value = new ContentValues();
        value.put("heureD", hr + ":" + min + ":" + sec);
        value.put("arrive_met", codeMethode);
        value.put("appele", formatNFC_ForViews(formatNFC(this.client.getId_nfc())));
        value.put("appellant", formatNFC_ForViews(formatNFC(this.client.getId_nfc())));
        // Sent only when the local update succeeds; otherwise HD and id_nfc keep their values and
        // no reply reaches mHandler.
        if (this.telegestionDao.modifierTelG(value, this.idTG)) {
            this.HD = hr + ":" + min + ":" + sec;
            this.employeDao.open();
            this.agendaDao.open();
            try {
                // type=1 marks an arrival. The note and the intervention are URL-encoded as UTF-8,
                // while the tag id and the time go in as they are. The date is today's, not the
                // slot's.
                new Sender(getApplicationContext(), this.employeDao.getE(1).toUrlSendPointage() + "&hr=" + this.HD + "&usg=" + String.valueOf(this.client.getId()) + "&type=1&date=" + DateFormat.format("yyyy-MM-dd", Calendar.getInstance()) + "&nfc_gps=" + codeMethode + "&no_appelant=" + formatNFC_ForViews(formatNFC(this.client.getId_nfc())) + "&no_appele=" + formatNFC_ForViews(formatNFC(this.client.getId_nfc())) + "&note=" + URLEncoder.encode(this.note, "utf-8") + "&intervention=" + URLEncoder.encode(this.id_intervention, "utf-8"), this.mHandler).execute();
                Log.d("SYNCNFC2", "");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is supported on every Java platform, so this catch does not run in
                // practice.
                e.printStackTrace();
            }
            afficherListT();
            // Cleared so that later location fixes look up "" rather than this tag.
            this.id_nfc = "";
        }
    }

    /**
     * Reopens the client, telegestion and agenda DAOs, finds the slot for now and loads its client
     * into clientFromAgenda. When no slot matches, clientFromAgenda keeps its previous value. The
     * two telegestionDao update calls run only when a slot exists. Any exception is dropped
     * silently.
     */
    private void initCurrentAgenda() {
        try {
            this.clientDao = new ClientDao(getApplicationContext());
            this.clientDao.open();
            this.telegestionDao = new TelegestionDao(getApplicationContext());
            this.telegestionDao.open();
            this.agendaDao = new AgendaDao(getApplicationContext());
            this.agendaDao.open();
            // Sets currentAgenda, possibly to null; the return value is not used here.
            setCurrentAgenda();
            if (this.currentAgenda != null) {
                // The slot's id_Usg is the key for getE on the client table.
                this.clientFromAgenda = this.clientDao.getE(this.currentAgenda.getId_Usg());
                this.telegestionDao.updateHeureDepTelegestion();
                this.telegestionDao.updateHeureFinTelegestion();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the slot for now and stores it in currentAgenda, null included. An ARRIVE screen
     * first asks getAgendaByDateTimesArrive with "HH:mm"; when that finds nothing, and for any
     * other screen, getAgendaByDateTimesDep is asked with "HH:mm:ss". At 14:07:09 the two times
     * are "14:07" and "14:07:09".
     */
    public Agenda setCurrentAgenda() {
        Calendar c = Calendar.getInstance();
        Date dnow = new Date();
        c.setTime(dnow);
        int year = c.get(Calendar.YEAR);
        // Date "yyyy-MM-dd" with a zero-padded month and day, the same form creer_imprevue stores.
        String date_str = year + "-" + convert(c.get(Calendar.MONTH) + 1) + "-" + convert(c.get(Calendar.DAY_OF_MONTH));
        String time1 = convert(c.get(Calendar.HOUR_OF_DAY)) + ":" + convert(c.get(Calendar.MINUTE));
        String time2 = convert(c.get(Calendar.HOUR_OF_DAY)) + ":" + convert(c.get(Calendar.MINUTE)) + ":" + convert(c.get(Calendar.SECOND));
        // This needs btn_clique to be set, which is why init_views runs before initCurrentAgenda.
        if (this.btn_clique.equals("ARRIVE")) {
            this.currentAgenda = this.agendaDao.getAgendaByDateTimesArrive(date_str, time1);
            if (this.currentAgenda != null) {
                return this.currentAgenda;
            }
        }
        // An arrival with no matching arrival slot falls through to the departure query as well.
        this.currentAgenda = this.agendaDao.getAgendaByDateTimesDep(date_str, time2);
        if (this.currentAgenda != null) {
            return this.currentAgenda;
        }
        // currentAgenda is null at this point, so callers see the same null in the field and in
        // the return value.
        return null;
    }

    /**
     * Writes a Sender result ("SENT" or "ERROR") into row idTG: into depart__synchro when
     * type_depart is true, otherwise into arrive_synchro.
     */
    public void update_sync(String status) {
        this.telegestionDao = new TelegestionDao(getApplicationContext());
        this.telegestionDao.open();
        ContentValues value = new ContentValues();
        // type_depart is read at reply time, so it must still reflect the pointage whose request
        // is answering.
        if (this.type_depart) {
            value.put("depart__synchro", status);
        } else {
            value.put("arrive_synchro", status);
        }
        this.telegestionDao.modifierTelG(value, this.idTG);
        this.telegestionDao.close();
    }

    /**
     * Returns the tag id as lowercase hex, e.g. the bytes 04 A1 B2 give "04a1b2". With NFC off it
     * returns the text "nfc disabled", which then serves as id_nfc: the client lookup receives it,
     * and formatNFC_ForViews shows it as "nf:c :di:sa:bl:ed".
     */
    public String getNfcAdapterExtraID(Intent intent) {
        if (this.nfcAdapter == null) {
            Toast.makeText(this, "Ce smartphone ne supporte pas NFC.", Toast.LENGTH_LONG).show();
            finish();
        }
        // NFC can be switched off after the screen opened, so the state is checked on each tag.
        if (this.nfcAdapter.isEnabled()) {
            // If the intent carries no tag, the cast value is null and getId() throws.
            return bytesToHex(((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)).getId());
        }
        return "nfc disabled";
    }

    /**
     * Clears the displayed times and HD before any scan; called from onCreate.
     */
    public void reinitialiser() {
        this.txtVArrive.setText("");
        this.txtVDepart.setText("");
        this.HD = "";
    }

    /**
     * Left-pads a one-character value with "0": "7" becomes "07", while "12" stays. Longer values
     * pass through unchanged.
     */
    private String convert(String str) {
        String ret = String.valueOf(str);
        if (ret.length() == 1) {
            return "0" + ret;
        }
        return ret;
    }

    /**
     * int overload with the same rule: 5 becomes "05" and 0 becomes "00", while -3 stays "-3"
     * because it already has two characters.
     */
    private String convert(int str) {
        String ret = String.valueOf(str);
        if (ret.length() == 1) {
            return "0" + ret;
        }
        return ret;
    }

    /**
     * Turns tag id bytes into lowercase hex, two characters per byte. & 255 maps a negative byte
     * into 0..255 before it is split into nibbles, so (byte) 0xA1, which is -95, gives "a1". An
     * empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        // Exactly two characters per byte, so the result always has even length, as
        // formatNFC_ForViews needs.
        char[] hexChars = new char[(bytes.length * 2)];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[(j * 2) + 1] = hexArray[v & 15];
        }
        return new String(hexChars);
    }

    /**
     * Removes every "=#=" separator and lower-cases the pieces: "04=#=A1=#=B2" becomes "04a1b2".
     * Text without the separator is just lower-cased.
     */
    public String formatNFC(String nfc2) {
        String result = "";
        // split takes a regular expression, but "=#=" contains no special characters, so it
        // matches literally.
        for (String s : nfc2.split("=#=")) {
            result = result + s.toLowerCase();
        }
        return result;
    }

    /**
     * Swaps the main panel ll_vue_tg and the progress bar: true shows the bar, false shows the
     * panel. On API 13 and above both fade over the short animation time, and each visibility is
     * set both before the fade and again when it ends.
     */
    private void showProgress(boolean show) {
        // HONEYCOMB_MR2 is API 13; below it, the visibility switch at the end runs without
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(this.sortTimeAnimate);
            this.ll_vue_tg.setVisibility(show ? View.GONE : View.VISIBLE);
            this.ll_vue_tg.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() { 
                @Override
                public void onAnimationEnd(Animator animation) {
                    Pointage_NFC_activity.this.ll_vue_tg.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            this.parent_pgb.setVisibility(show ? View.VISIBLE : View.GONE);
            // The fade runs on progresbar while the visibility is set on its parent, parent_pgb.
            this.progresbar.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() { 
                @Override
                public void onAnimationEnd(Animator animation) {
                    Pointage_NFC_activity.this.parent_pgb.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            return;
        }
        // Older versions: an immediate swap with no fade.
        this.parent_pgb.setVisibility(show ? View.VISIBLE : View.GONE);
        this.ll_vue_tg.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the screen for the resolved client. The time shown is the current clock time
     * "yyyy-MM-dd HH:mm:ss", not the time stored. In departure mode it goes to the departure
     * field, with the stored arrival beside it only for the slot's own client; otherwise it goes
     * to the arrival field. A null client ends in the catch, which prints the exception.
     */
    private void show_donnees_pointage() {
        try {
            Calendar c = Calendar.getInstance();
            Date dnow = new Date();
            c.setTime(dnow);
            int year = c.get(Calendar.YEAR);
            // Built from one Calendar reading, so the date and the time belong to the same
            // instant.
            String datetime = String.valueOf(year) + "-" + convert(c.get(Calendar.MONTH) + 1) + "-" + convert(c.get(Calendar.DAY_OF_MONTH)) + " " + convert(c.get(Calendar.HOUR_OF_DAY)) + ":" + convert(c.get(Calendar.MINUTE)) + ":" + convert(c.get(Calendar.SECOND));
            // type_depart, not btn_clique, chooses which field gets the clock time.
            if (this.type_depart) {
                this.txtVDepart.setText(datetime);
                if (this.telG != null) {
                    this.txtVArrive.setText(this.telG.getDate() + " " + this.telG.getHeureArrive());
                    // Client.equals decides it: a different client gets an empty arrival field.
                    if (!this.client.equals(this.clientFromAgenda)) {
                        this.txtVArrive.setText("");
                    }
                }
            } else {
                this.txtVArrive.setText(datetime);
            }
            // nfc is the stored tag id of the client; the scanned id goes to txt_gpas_scanne in
            // the callers.
            this.txt_gps_gd.setText(formatNFC_ForViews(this.nfc));
            this.current_cli.setText(this.client.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the arrival row and hides the departure row, false does the reverse; on API 13
     * and above both fade over the short animation time.
     */
    private void show_row_arrivee(boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(this.sortTimeAnimate);
            this.row_dep.setVisibility(show ? View.GONE : View.VISIBLE);
            this.row_dep.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() { 
                @Override
                public void onAnimationEnd(Animator animation) {
                    Pointage_NFC_activity.this.row_dep.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            this.row_ar.setVisibility(show ? View.VISIBLE : View.GONE);
            this.row_ar.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() { 
                @Override
                public void onAnimationEnd(Animator animation) {
                    Pointage_NFC_activity.this.row_ar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            return;
        }
        // Older versions: an immediate swap, as in showProgress.
        this.row_ar.setVisibility(show ? View.VISIBLE : View.GONE);
        this.row_dep.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Groups text into two-character pairs joined by ":": "04a1b2" becomes "04:a1:b2", and ""
     * stays "". Hex from bytesToHex always has even length, which the last pair's substring needs.
     */
    public String formatNFC_ForViews(String nfc2) {
        int i = 0;
        String result = "";
        while (nfc2.length() > i) {
            int i2 = i + 2;
            // No colon is added after the final pair, when i2 reaches the length exactly.
            if (i2 != nfc2.length()) {
                result = result + nfc2.substring(i, i2) + ":";
            } else {
                result = result + nfc2.substring(i, i2);
            }
            i = i2;
        }
        return result;
    }

    /**
     * Fills spinner_interv with a blank Intervention (code "" and label "") followed by the DAO's
     * list, so position 0 means no intervention. The selection listener copies the chosen code
     * into id_intervention.
     */
    public void InitSpinnerInterv() {
        this.interventionDao.open();
        final ArrayList<Intervention> intervList = new ArrayList<>();
        // The blank entry keeps id_intervention at "" until the user picks a real intervention.
        Intervention intdef = new Intervention();
        intdef.setCode("");
        intdef.setLibelle("");
        intervList.add(intdef);
        intervList.addAll(this.interventionDao.getListIntervention());
        SpinnerAdapter spinAdap = new SpinnerAdapter(intervList, this);
        this.spinner_interv.setAdapter(spinAdap);
        this.spinner_interv.setSelection(0);
        this.spinner_interv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
            @Override 
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the spinner's selected item rather than the position argument; both refer
                // to the same entry.
                Pointage_NFC_activity.this.id_intervention = ((Intervention) Pointage_NFC_activity.this.spinner_interv.getSelectedItem()).getCode();
            }

            @Override 
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Sets the transport, next-client and estimate widgets for the screen's mode: an ARRIVE screen
     * hides them together with the separators view1, view2 and view12, and any other screen shows
     * them. icon_cli and view13 are visible in both cases. Called after each location fix.
     */
    public void DisableSpinner() {
        List<Client> list = this.clients;
        if (list == null || list != null) {
            if (this.btn_clique.equals("ARRIVE")) {
                this.spinner_mode_transports.setVisibility(View.GONE);
                this.spinner_mode_transport.setVisibility(View.GONE);
                this.txt_environ_distance_duration.setVisibility(View.GONE);
                this.txt_environ_distance_durations.setVisibility(View.GONE);
                this.spinner_clients_suivants.setVisibility(View.GONE);
                this.textview_choix_clients.setVisibility(View.GONE);
                this.icon_cli.setVisibility(View.VISIBLE);
                this.view1.setVisibility(View.GONE);
                this.view2.setVisibility(View.GONE);
                this.view12.setVisibility(View.GONE);
                this.view13.setVisibility(View.VISIBLE);
            } else {
                this.spinner_mode_transports.setVisibility(View.VISIBLE);
                this.spinner_mode_transport.setVisibility(View.VISIBLE);
                this.txt_environ_distance_duration.setVisibility(View.VISIBLE);
                this.txt_environ_distance_durations.setVisibility(View.VISIBLE);
                this.spinner_clients_suivants.setVisibility(View.VISIBLE);
                this.textview_choix_clients.setVisibility(View.VISIBLE);
                this.icon_cli.setVisibility(View.VISIBLE);
                this.view2.setVisibility(View.VISIBLE);
                this.view1.setVisibility(View.VISIBLE);
                this.view12.setVisibility(View.VISIBLE);
                this.view13.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each fix updates latitude and longitude and, unless either is 0.0, copies the fix into
     * locationV and reruns init_cli and DisableSpinner, so the display is rebuilt from id_nfc on
     * every fix. Exceptions are dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            // init_cli, called below, runs showProgress(false) right away, so the bar shows only
            // briefly; a fix with a zero coordinate leaves it showing.
            showProgress(true);
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            // The fields are updated even for a zero coordinate, which then blocks the distance
            // requests.
            if (this.latitude != 0.0d && this.longitude != 0.0d) {
                this.locationV = new Location(location);
                this.locationV.setLongitude(location.getLongitude());
                this.locationV.setLatitude(location.getLatitude());
                // Reruns the tag lookup with the current id_nfc, which is "" after a successful
                // persist.
                init_cli();
                DisableSpinner();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers this activity for location updates at least 2000 ms and 10 m apart and seeds
     * locationV with the last known fix. GPS is preferred: when GPS is on, the network provider is
     * added only if GPS has no last known fix. With only the network on, it alone is used. With
     * neither on, a toast asks the user to enable one and the screen closes. It is called only
     * once the location permission is available.
     */
    private void setLocationManager() {
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            // Updates are delivered to onLocationChanged on the main thread, since no looper is
            // passed.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10.0f, this);
            if (this.locationManager != null) {
                this.locationV = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // GPS is on but has no cached fix, so the network provider is asked as well, when
                // enabled.
                if (this.locationV == null && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10.0f, this);
                    if (this.locationManager != null) {
                        this.locationV = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10.0f, this);
            if (this.locationManager != null) {
                this.locationV = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                return;
            }
            return;
        } else {
            // Without any location provider the screen cannot compute estimates, and it closes.
            Toast.makeText(getApplicationContext(), "Veuillez activer votre GPS ou votre donnée mobile", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    /**
     * An empty result, from an interrupted request, or a first result other than
     * PERMISSION_GRANTED closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes fall through with no action.
        if (requestCode == ACCESS_FINE_LOCATION_PERMISSION_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                initPointage();
            }
        }
    }

    /**
     * Starts location updates, rebuilds mHandler, refreshes the completed list and reads the
     * current slot again. It runs once the location permission is available, from onCreate or from
     * the permission result.
     */
    private void initPointage() {
        setLocationManager();
        initHandler();
        afficherListT();
        initCurrentAgenda();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
