/*
 * Activity that hosts the main menu for recording client-visit pointages, synchronising them with
 * the server and showing a history of past syncs. onCreate calls init_views, which wires the
 * buttons, starts GPS updates once location permission is held and loads the stored employee
 * through init_donnee; init_handler then builds mHandler, the callback that every Sender and
 * Consommeur started here reports to. A sync tap packs the unsent Telegestion rows into one URL
 * with listToUrl, and mHandler, on reply "10", marks them SENT, starts the download and writes a
 * Historique row that init_adapter lists. The arrival/departure button runs choix2, which finds
 * clients within 90 m of locationV and, from the latest validation or couplage record, opens the
 * GPS or NFC pointage screen selected by employee row 1's method id. Fields such as employe,
 * telegestions, CHECKOUT, sync_count, locationV and the two alert TextViews carry state between
 * these callbacks.
 */
package com.beldalia.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldalia.R;
import com.beldalia.adapters.HistoriqueExpAdapter;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.ClinformationDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.MessageDao;
import com.beldalia.dao.Telegestion2Dao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.dao.TelegevalideDao;
import com.beldalia.modeles.Agenda;
import com.beldalia.modeles.Client;
import com.beldalia.modeles.Clinformation;
import com.beldalia.modeles.Employe;
import com.beldalia.modeles.Historique;
import com.beldalia.modeles.Telegestion;
import com.beldalia.modeles.Telegestion2;
import com.beldalia.modeles.Telegevalide;
import com.beldalia.network.Consommeur;
import com.beldalia.network.Sender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The click listeners, mHandler, the dialogs and the location listener all communicate only
 * through the fields below. mHandler and the location listener are bound to the thread that
 * creates them, which is the main thread here, so they run in turn with the click handlers.
 */
public class Home_pointage extends Activity {
    private ImageButton btnConf;
    TextView version;
    private TextView maj;
    TextView badge_notification_4;
    private View home_menus;
    private TextView mxj;
    private ExpandableListView expandableListView;
    private HistoriqueExpAdapter adapter;
    /**
     * parentItems, childItems and statusItems are parallel lists with one entry per Historique
     * row, in the order getAllComments returns them. setGroupParents rebuilds parentItems and
     * setChildData rebuilds the other two, so both must run before the adapter is built.
     */
    private ArrayList<String> parentItems = new ArrayList<>();
    private ArrayList<Integer> statusItems = new ArrayList<>();
    /**
     * Each element is a one-element ArrayList<String> holding "description / Envoyé" or
     * "description / Non envoyé", which becomes the single child of the matching group.
     */
    private ArrayList<Object> childItems = new ArrayList<>();
    private View historique;
    private RelativeLayout bf;
    private View mProgressView;
    /**
     * Kept in a field so the help dialog's OK listener can dismiss the dialog that builder.show()
     * returns.
     */
    private AlertDialog _alertDialog;


    /**
     * Passed to every Sender and Consommeur started here; handleMessage switches on the String in
     * msg.obj to continue or end the sync chain.
     */
    private Handler mHandler;
    /**
     * Reassigned by setGroupParents and setChildData each time the history list is rebuilt.
     */
    private HistoriqueDao historiqueDao;
    private Consommeur consommeur;

    TelegestionDao telegestionDao = null;

    /**
     * Unsent rows read when sync is tapped. On reply "10" the handler marks exactly these rows
     * SENT, so the list must stay unchanged between the send and that reply.
     */
    private List<Telegestion> telegestions;
    private List<Telegestion2> telegestion2s;
    private List<Telegevalide> telegevalides;
    private TelegevalideDao telegevalideDao;
    /**
     * Metres. setDistanceClis overwrites it for each client, and getByPosition finally sets it to
     * that call's min value.
     */
    float distance = 0.0f;

    /**
     * Employee row 1, assigned by init_donnee only when that row exists and its maj is non-null.
     * Its toString(), toUrlNote() and toUrlSendPointage() supply the base of every sync URL, so a
     * sync before a successful init_donnee throws NullPointerException.
     */
    private Employe employe;
    EmployeDao employeDao;
    private AgendaDao agendaDao;
    Telegestion2Dao telegestion2Dao = null;
    private Telegestion telGs;
    private Telegestion telG_points;
    private Agenda currentAgenda;
    private ClientDao clientDao;
    MessageDao messageDao;
    private Client client, clientFromAgenda;
    private ClinformationDao clinformationDao;
    /**
     * choix2 takes its nearby-client path while this is true and resets it to true at the end of
     * that path.
     */
    private boolean type_arrive_depart = true;
    protected LocationManager locationManager;

    /**
     * latitude and longitude are overwritten by every fix, including a fix at exactly 0,0 that
     * locationV then ignores.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    /**
     * Any int works as long as onRequestPermissionsResult compares against the same constant.
     */
    private static final int ACCESS_FINE_LOCATION_PERMISSION_CODE = 101;

    protected LocationListener locationListener;

    /**
     * Copy of the last fix that was not exactly 0,0. It stays null until the first such fix
     * arrives; choix2 stops with a toast while it is null, and setDistanceClis measures every
     * client distance from it.
     */
    public Location locationV;
    private String[] commandArray1 = new String[]{
            "NFC",
            "GPS",
            "Annuler arrivée chez X"
    };


    private BroadcastReceiver testDataReceiver;
    private boolean type_arrive;
    private boolean type_depart;
    private String btn_clique;

    private List<Clinformation> clinformations;
    List<Client> clients;

    private ImageButton btn_QR, btn_tg_dep, btnhistory, btn_pt_depart_arrives;

    ImageButton btnCont = null;
    ImageButton btnCli = null;
    ImageButton btnAgenda = null;
    ImageButton btnSync = null;
    private ImageButton btnHome;
    ImageButton telG = null;
    /**
     * Text shown in the toast when sync is refused. init_donnee replaces it with the remaining
     * wait as HH:MM:SS.
     */
    private String remain_time_synchro = "déja synchroniser";
    /**
     * True only when init_donnee found that more than the employee's configured number of hours
     * has passed since the last maj. The handler's success branch sets it to false.
     */
    private boolean status_btn_sync;
    /**
     * Number of arrival and departure entries packed by the last listToUrl call. A record with
     * both an arrival and a departure in ERROR counts twice.
     */
    private int sync_count;
    /**
     * Query suffix appended to employe.toString() for each Consommeur download: "" or
     * "&checkout=all".
     */
    private String CHECKOUT = "";
    String[] clientArray;
    int idTG = 0;

    /**
     * Index order matters: the method dialogs map item 0 to Pointage_NFC_activity and item 1 to
     * Pointage_GPS_activity.
     */
    private String[] commandArray = new String[]{
            "NFC",
            "GPS"
    };

    /**
     * Every "nom;prenom" entry that choix2 matches is appended here, across all calls. Nothing in
     * this class clears it, so its last element is always the newest match.
     */
    ArrayList<String> clis = new ArrayList<>();

    /**
     * Static so the static dialogPoint can reach it. It refers to the view found by the latest
     * init_views call, and it is null before that call.
     */
    static TextView txt_alert_pointage_arrive;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView happens here and again inside init_views. Every field that init_views
        // assigns refers to the views of the second inflation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_pointage);

        TextView txt_test = findViewById(R.id.maj);
        txt_test.setText("TEST");

        ImageButton btn = findViewById(R.id.buttonhome);
        Button btn_depart_annule = findViewById(R.id.btn_depart_annuler);
        // Must be created before registerDataBroadcastForNougat, which passes this instance to
        // registerReceiver; unregisterDataChanges later removes the same instance.
        testDataReceiver = new Pointages_Data();
        registerDataBroadcastForNougat();
        // Wires all buttons, requests location permission or starts GPS updates, and loads
        // employee data. If no usable employee row exists, it starts MyActivity from within
        // init_donnee.
        init_views();

        // mHandler must exist before the first sync tap. Taps cannot be handled until onCreate
        // returns, so creating it after init_views still comes first.
        init_handler();

        try {
            // app_ver appears only in the help dialog title. If the lookup fails it stays null,
            // and the title reads "Version null".
            app_ver = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    static MenuItem name;
    private String app_ver;
    static MenuItem online, offline;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_3, menu);
        // The menu items are kept in static fields, so they always refer to the most recently
        // created menu.
        name = menu.findItem(R.id.name);
        EmployeDao employeDao = new EmployeDao(getBaseContext());
        employeDao.open();
        List<Employe> employes = employeDao.getAllComments();
        String separator = "\n";
        // The login line is added only when at least one employee row exists. The whole title is
        // lowercased with Locale.ROOT, so login "ABC" shows as "sherpa-mobile\nlogin:abc" on two
        // lines.
        if (employes.size() > 0) {
            String login = employes.get(0).getLogin().toLowerCase();
            String d = ("Sherpa-Mobile" + separator + "login:" + login).toLowerCase(Locale.ROOT);
            name.setTitle(d);
        }
        online = menu.findItem(R.id.btn_online);
        offline = menu.findItem(R.id.btn_offline);

        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Six help lines. Their order must match the icon switch in the help dialog, where index 0
     * gets the arrival icon and index 5 the contact icon.
     */
    private String[] aide = new String[]{
            "Pointage arrivé : Effectuer une pointage arrivé",
            "Pointage départ : Effectuer une pointage départ",
            "Synchronisation : Mettre à jour les données",
            "Planning : Consulter la liste des agendas",
            "Message : Consulter les notes envoyés et reçus",
            "Contact : Consulter la liste des contacts"
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The help dialog is built entirely in code: a header row, a version row, then one
            // icon-and-text row per aide entry, stacked in a vertical LinearLayout.
            case R.id.btn_help:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.help);
                LinearLayout layout = new LinearLayout(this.getApplicationContext());
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setBackgroundResource(R.drawable.bg);
                layout.setPadding(15, 15, 15, 5);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setWeightSum(8f);
                ImageButton logo = new ImageButton(this.getApplicationContext());
                TextView title = new TextView(this.getApplicationContext());
                LinearLayout header = new LinearLayout(this.getApplicationContext());
                // Weight 1 with WRAP_CONTENT height makes every row of the vertical layout share
                // the weightSum of 8.
                LinearLayout.LayoutParams row_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                header.setLayoutParams(row_param);
                header.setWeightSum(2f);
                header.setOrientation(LinearLayout.HORIZONTAL);
                title.setText("Aide");
                title.setTextSize(15);
                logo.setLayoutParams(new LinearLayout.LayoutParams(50, 50, 0f));
                header.setBackgroundResource(R.drawable.header_background);
                // Width 0 with weight 2 lets the title fill whatever the 50×50 logo, which has
                // weight 0, leaves in the header.
                title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f));
                logo.setBackgroundResource(R.drawable.help);
                ImageButton c_logo = new ImageButton(this.getApplicationContext());
                TextView c_title = new TextView(this.getApplicationContext());
                LinearLayout c_header = new LinearLayout(this.getApplicationContext());
                LinearLayout.LayoutParams c_row_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                c_header.setLayoutParams(c_row_param);
                c_header.setWeightSum(2f);
                c_header.setOrientation(LinearLayout.HORIZONTAL);
                c_title.setText("Sherpa-Mobile Version " + app_ver);
                c_title.setTextColor(Color.BLACK);
                c_logo.setLayoutParams(new LinearLayout.LayoutParams(50, 50, 0f));
                c_title.setTextSize(15);
                c_header.setBackgroundResource(R.color.white);
                c_logo.setBackgroundResource(R.drawable.logomypegase);
                c_title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f));
                header.addView(logo);
                header.addView(title);
                c_header.addView(c_logo);
                c_header.addView(c_title);
                layout.addView(header);
                layout.addView(c_header);
                // i indexes both aide and the icon switch. An entry beyond index 5 would get a row
                // with no icon.
                for (int i = 0; i < aide.length; i++) {
                    LinearLayout c_row = new LinearLayout(this.getApplicationContext());
                    ImageButton c_btns = new ImageButton(this.getApplicationContext());
                    TextView texts = new TextView(this.getApplicationContext());
                    LinearLayout.LayoutParams r_row_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    c_row.setLayoutParams(r_row_param);
                    c_row.setWeightSum(2f);
                    c_row.setOrientation(LinearLayout.HORIZONTAL);
                    switch (i) {
                        case 0:
                            c_btns.setBackgroundResource(R.drawable.pointage_arrivee);
                            break;
                        case 1:
                            c_btns.setBackgroundResource(R.drawable.pointage_depart25);
                            break;
                        case 2:
                            c_btns.setBackgroundResource(R.drawable.synchronisation);
                            break;
                        case 3:
                            c_btns.setBackgroundResource(R.drawable.planning);
                            break;
                        case 4:
                            c_btns.setBackgroundResource(R.drawable.message_25px);
                            break;
                        case 5:
                            c_btns.setBackgroundResource(R.drawable.contact);
                            break;
                    }
                    texts.setPadding(5, 5, 5, 5);
                    texts.setTextColor(Color.WHITE);

                    Log.d("AIDE", String.valueOf(i));
                    texts.setText(aide[i]);
                    c_row.setBackgroundResource(R.color.white_transparent);
                    texts.setTextSize(12);
                    // Fixed 35×35 px icon with weight 0; the text, at width 0 and weight 2, takes
                    // the rest of the row.
                    c_btns.setLayoutParams(new LinearLayout.LayoutParams(35, 35, 0f));
                    texts.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));

                    c_row.addView(c_btns);
                    c_row.addView(texts);
                    layout.addView(c_row);

                }

                builder.setView(layout);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // _alertDialog is assigned by builder.show() before the user can press OK,
                        // so it refers to this dialog when the click arrives.
                        _alertDialog.dismiss();

                    }
                });
                _alertDialog = builder.show();
                // The help item is consumed here; any other item falls through to the framework
                // default.
                return true;


            default:
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetTextI18n")
    public static void dialogPoint(boolean txt, String s) {
        try {
            if (txt) {
                new Runnable() {
                    @Override
                    public void run() {
                        txt_alert_pointage_arrive.setVisibility(View.GONE);
                    }
                };
                txt_alert_pointage_arrive.setVisibility(View.VISIBLE);
                txt_alert_pointage_arrive.setText(s);
                txt_alert_pointage_arrive.setBackgroundColor(Color.GREEN);
            } else {
                txt_alert_pointage_arrive.setVisibility(View.VISIBLE);
                txt_alert_pointage_arrive.setText("Attente arrivée...");
                txt_alert_pointage_arrive.setBackgroundColor(Color.WHITE);
                txt_alert_pointage_arrive.setTextSize(15);

            }

            txt_alert_pointage_arrive.setTextColor(Color.RED);
        } catch (NullPointerException nulle) {
            nulle.printStackTrace();
        }
    }


    private void registerDataBroadcastForNougat() {
        // Both branches register the same receiver for CONNECTIVITY_ACTION. Below API 23 nothing
        // is registered, and unregisterDataChanges handles that case.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(testDataReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(testDataReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterDataChanges() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch stops onDestroy from failing on devices where no registration
            // took place.
            unregisterReceiver(testDataReceiver);
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        }
    }

    public void init_views() {
        // Replaces the hierarchy inflated in onCreate; every findViewById below resolves in this
        // new one.
        setContentView(R.layout.home_pointage);

        btnCont = findViewById(R.id.button4);
        btnCont.setOnClickListener(contactListener);

        btnCli = findViewById(R.id.btn_mess);
        btnCli.setOnClickListener(cliListener);

        btnAgenda = findViewById(R.id.button2);
        btn_pt_depart_arrives = findViewById(R.id.btn_testeko);
        // Leads to choix2, the nearby-client arrival/departure logic.
        btn_pt_depart_arrives.setOnClickListener(choixcall);
        btnAgenda.setOnClickListener(agendaListener);

        btnSync = findViewById(R.id.btn_sync);
        btnSync.setOnClickListener(syncListner);
        // Spinner that showProgress swaps with btnSync while a sync runs.
        mProgressView = findViewById(R.id.sync_progress);

        btnhistory = findViewById(R.id.btn_historique);
        btnhistory.setVisibility(View.VISIBLE);

        btnHome = findViewById(R.id.buttonhome);
        // Hidden at start; showbtn swaps it with the history button when the history panel opens.
        btnHome.setVisibility(View.INVISIBLE);

        historique = findViewById(R.id.historique);

        home_menus = findViewById(R.id.home_menus);
        badge_notification_4 = findViewById(R.id.badge_notification_4);
        bf = findViewById(R.id.footer);

        btnConf = findViewById(R.id.button5);
        ImageButton btn_back = findViewById(R.id.btn_retour_qr);


        // If the permission is already granted, GPS updates start now; otherwise the request is
        // answered in onRequestPermissionsResult, which starts them or finishes the activity.
        checkPermissionLocationManager(ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION_PERMISSION_CODE);

        btnConf.setOnClickListener(configListener);

        maj = findViewById(R.id.mj);
        // Starts in menu mode: history button shown, home button gone.
        showbtn(true);
        // Must run after maj and badge_notification_4 are looked up, because init_donnee writes
        // the unread badge and, through setFooter, the maj text.
        init_donnee();

        btnHome = findViewById(R.id.buttonhome);
        telG = findViewById(R.id.button1);
        btn_tg_dep = findViewById(R.id.btn_depart);
        telG.setOnClickListener(telG_Arrive_Listener);
        btnhistory.setOnClickListener(history_CL);
        btnHome.setOnClickListener(home_CL);
        // Both alert views are assigned only after init_donnee, so choix2 and the goTo methods
        // depend on init_views having completed.
        txt_alert_pointage_arrive = findViewById(R.id.tv_check_pointages);
        txt_alert_pointage_depart = findViewById(R.id.error_check_pointages);

        // Reads the "btn" extra of the Intent that started this activity; it is null when the
        // extra is absent.
        btn_clique = getIntent().getStringExtra("btn");

        // Opens MyActivity without finishing this one, so this screen stays on the back stack.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home_pointage.this, MyActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Crossfades between the menu grid and the history panel: b true shows history, b false shows
     * the menu. Visibility is set before and again at the end of each fade, so the final state
     * holds. Below API 18 the views are switched without animation.
     */
    private void showHistorique(final boolean b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            home_menus.setVisibility(b ? View.GONE : View.VISIBLE);
            home_menus.animate().setDuration(shortAnimTime).alpha(b ? 0 : 1 ).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    home_menus.setVisibility(b ? View.GONE : View.VISIBLE);
                }
            });
            historique.setVisibility(b ? View.VISIBLE : View.GONE);
            historique.animate().setDuration(shortAnimTime).alpha(b ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    historique.setVisibility(b ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            historique.setVisibility(b ? View.VISIBLE : View.GONE);
            home_menus.setVisibility(b ? View.GONE : View.VISIBLE);

        }

    }

    /*
     * Button historique_CL
     * **/
    private View.OnClickListener history_CL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Swaps the history button for the home button, then shows the history panel.
            showbtn( false );
            showHistorique( true );
        }
    };

    private View.OnClickListener home_CL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reverse of history_CL: history button back, home button hidden, menu grid shown.
            showbtn( true );
            showHistorique( false );
        }
    };

    private View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replaces the shared employeDao field with a fresh, opened instance and closes it
            // before returning.
            employeDao = new EmployeDao( getApplicationContext() );
            employeDao.open();
            // Contacts open only when at least one employee row exists; otherwise MyActivity
            // opens.
            if (employeDao.liste().getCount() > 0) {
                startActivity( new Intent( getBaseContext(), Contact_activity.class ) );
            } else {
                startActivity( new Intent( getBaseContext(), MyActivity.class ) );

            }
            employeDao.close();
        }
    };
    private View.OnClickListener choixcall = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d("Test click => ", "MANDEHA");
            // Re-checks the permission on every tap. When it is granted, setLocationManager swaps
            // in a new listener, but choix2 runs right away with whatever locationV already holds.
            checkPermissionLocationManager( ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION_PERMISSION_CODE );
            choix2( view );
        }
    };

    TextView txt_alert_pointage_depart;

    private View.OnClickListener configListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens Choix_pointage with no extras.
            startActivity( new Intent( getBaseContext(), Choix_pointage.class ) );
        }
    };

    private View.OnClickListener cliListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity( new Intent( getBaseContext(), Message_activity.class ) );
        }
    };

    private View.OnClickListener agendaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same employee-row gate as the contact button, leading to Agenda_activity.
            employeDao = new EmployeDao( getApplicationContext() );
            employeDao.open();
            if (employeDao.liste().getCount() > 0) {
                startActivity( new Intent( getBaseContext(), Agenda_activity.class ) );
            } else {
                startActivity( new Intent( getBaseContext(), MyActivity.class ) );
            }
            employeDao.close();
        }
    };

    public View.OnClickListener syncListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Refreshes employe and status_btn_sync first, so the time check below uses the
                // current maj and interval.
                init_donnee();
                Log.d("SYNC", "" + status_btn_sync);
                // When sync is not yet allowed, the toast appends remain_time_synchro, for example
                // "01:30:00", to the fixed message.
                if (status_btn_sync) {
                    showProgress( true );
                    // employeDao here is the instance that init_donnee just opened.
                    if (employeDao.liste().getCount() > 0) {
                        TelegestionDao tgdao = new TelegestionDao( getApplicationContext() );
                        tgdao.open();
                        AgendaDao agendaDao1 = new AgendaDao( getApplicationContext() );
                        agendaDao1.open();
                        ClientDao clientDao1 = new ClientDao( getApplicationContext() );
                        clientDao1.open();
                        MessageDao messageDao1 = new MessageDao( getApplicationContext() );
                        messageDao1.open();
                        HistoriqueDao historiqueDao1 = new HistoriqueDao( getApplicationContext() );
                        historiqueDao1.open();
                        telegestions = tgdao.getListNotSent();
                        Log.d( "TG_LENGTH", "" + telegestions.size() );
                        // CHECKOUT is "" when any of the five tables has a row. When all five are
                        // empty, the else-if is true, so a device with no local data asks for
                        // "&checkout=all".
                        if (tgdao.liste().getCount() > 0
                                || agendaDao1.liste().getCount() > 0
                                || clientDao1.liste().getCount() > 0
                                || messageDao1.liste().getCount() > 0
                                || historiqueDao1.liste().getCount() > 0
                        ) {
                            CHECKOUT = "";
                        } else if (tgdao.liste().getCount() <= 0
                                || agendaDao1.liste().getCount() <= 0
                                || clientDao1.liste().getCount() <= 0
                                || messageDao1.liste().getCount() <= 0
                                || historiqueDao1.liste().getCount() <= 0
                        ) {
                            CHECKOUT = "&checkout=all";
                        }
                        // Unsent pointages are uploaded first, and the handler's "10" reply starts
                        // the download. With nothing to send, the download starts at once.
                        if (telegestions.size() > 0) {
                            Sender sender = new Sender( getApplicationContext(), listToUrl( telegestions ), mHandler );
                            sender.execute();
                            Log.e("IF", "SENDER");
                        } else {
                            Log.e("IF ", "CONSO");
                            consommeur = new Consommeur( getApplicationContext(), employe.toString() + CHECKOUT, mHandler, true );
                            consommeur.execute();
                        }
                        // One Sender per read note id, each posting toUrlNote() plus
                        // "&id_gd=<id>". Their replies arrive on the same mHandler and go through
                        // the same switch.
                        ArrayList<Integer> notes = new ArrayList<>();
                        notes = messageDao1.getIdsLu();
                        for (Integer note : notes) {
                            Sender sender;
                            sender = new Sender( getApplicationContext(), employe.toUrlNote() + "&id_gd=" + note, mHandler );
                            sender.execute();

                        }

                    } else {
                        // Without any employee row, the user is sent to MyActivity and nothing is
                        // sent.
                        startActivity( new Intent( getBaseContext(), MyActivity.class ) );
                    }
                } else {
                    Toast.makeText( getApplicationContext(), "les données ont déjà été " + remain_time_synchro, Toast.LENGTH_LONG ).show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }


    };

    public View.OnClickListener telG_Arrive_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Arrival: the method id of employee row 1 decides the screen. "1" opens the GPS
            // activity and "2" the NFC activity, both with CLEAR_TOP; "3" asks in a dialog; any
            // other value restarts Home_pointage.
            employeDao = new EmployeDao( getApplicationContext() );
            employeDao.open();
            if (employeDao.liste().getCount() > 0) {
                Log.e("lista", "nahazo ve" + employeDao.liste());
                String tg = employeDao.getE( 1 ).getIdTG();
                try {
                    // A switch on a null String throws NullPointerException, so a missing method
                    // id lands in the catch and opens MyActivity.
                    switch (tg) {
                        case "1":
                            Intent go = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                            go.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            go.putExtra( "btn", "ARRIVE" );
                            startActivity( go );
                            break;
                        case "2":
                            Intent gos = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                            gos.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            gos.putExtra( "btn", "ARRIVE" );
                            startActivity( gos );
                            break;
                        case "3":
                            showDialog( "ARRIVE" );
                            break;
                        default:
                            startActivity( new Intent( getBaseContext(), Home_pointage.class ) );
                            break;
                    }
                } catch (NullPointerException nule) {
                    startActivity( new Intent( getApplicationContext(), MyActivity.class ) );
                }

            } else if (employeDao.liste().getCount() == 0) {
                // With no employee rows, showAlert receives the message.
                showAlert( "Aucun employé trouvé" );
            }
            employeDao.close();
        }
    };

    /**
     * Departure twin of telG_Arrive_Listener: the same routing, but it passes "DEPART" and catches
     * every other Exception silently.
     */
    private View.OnClickListener telG_dep_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            employeDao = new EmployeDao( getApplicationContext() );
            employeDao.open();
            if (employeDao.liste().getCount() > 0) {
                Log.e("Lista", "nahazo ve" + employeDao.liste());
                String tg = employeDao.getE( 1 ).getIdTG();
                try {
                    switch (tg) {
                        case "1":
                            Intent go = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                            go.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            go.putExtra( "btn", "DEPART" );
                            startActivity( go );
                            break;
                        case "2":
                            Intent gos = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                            gos.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            gos.putExtra( "btn", "DEPART" );
                            startActivity( gos );
                            break;
                        case "3":
                            showDialog( "DEPART" );
                            break;
                        default:
                            startActivity( new Intent( getBaseContext(), Home_pointage.class ) );
                            break;
                    }
                } catch (NullPointerException nule) {
                    startActivity( new Intent( getApplicationContext(), MyActivity.class ) );
                } catch (Exception e) {

                }

            } else if (employeDao.liste().getCount() == 0) {
                showAlert( "Aucun employé trouvé" );
            }
            employeDao.close();
        }
    };

    private void init_handler() {
        // Handler() with no Looper binds to the current thread's looper, so replies are handled on
        // the thread that ran onCreate.
        mHandler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {

                // A null obj means no result at all; the spinner stays up and only a connection
                // toast appears.
                if (msg.obj != null) {

                    // The cast assumes every sender of a message puts a String in obj; any other
                    // type throws ClassCastException here.
                    String result = (String) msg.obj;
                    Log.d("509 => ", String.valueOf(result.hashCode()));
                    // "10" follows a successful upload; "13", "14" and "15" just start the
                    // download; "2", "3", "4", "5", "7" and "12" end the sync with an error toast;
                    // any other string is taken as the download's result text.
                    switch (result) {
                        case "10":
                            Calendar c = Calendar.getInstance();
                            // Builds "dd/MM/yyyy HH:mm:ss" by hand. MONTH is zero-based, hence +1,
                            // and convert pads single digits, so day 5 with Calendar.MONTH 2 gives
                            // "05/03".
                            String date = convert( c.get( Calendar.DAY_OF_MONTH ) ) + "/" + convert( c.get( Calendar.MONTH ) + 1 ) + "/" + c.get( Calendar.YEAR ) + " " + convert( c.get( Calendar.HOUR_OF_DAY ) ) + ":" + convert( c.get( Calendar.MINUTE ) ) + ":" + convert( c.get( Calendar.SECOND ) );
                            Historique hist = new Historique( null, null, null, null );
                            hist.setDate( (date) );
                            hist.setMethode( "SGD-GD" );
                            hist.setType_operation( "Manuel" );
                            // The description counts entries rather than records: one record with
                            // both arrival and departure in ERROR gives "2 pointages envoyés".
                            hist.setDescription( sync_count + " pointages envoyés " );
                            HistoriqueDao histDao = new HistoriqueDao( getApplicationContext() );
                            histDao.open();
                            histDao.ajoutTelG( hist );
                            TelegestionDao tgDao = new TelegestionDao( getApplicationContext() );
                            tgDao.open();
                            // Marks the same rows that listToUrl packed; update_sync changes only
                            // fields that still read "ERROR".
                            for (Telegestion tg : telegestions) {
                                update_sync( "SENT", tg, tgDao);
                            }
                            tgDao.close();
                            // The handler passes itself, so the download's reply comes back into
                            // this same switch and usually ends in the default branch.
                            consommeur = new Consommeur( getApplicationContext(), employe.toString() + CHECKOUT, this, true );
                            consommeur.execute();
                            break;
                        case "13":
                            consommeur = new Consommeur( getApplicationContext(), employe.toString() + CHECKOUT, this, true );
                            consommeur.execute();
                            break;
                        case "14":
                            consommeur = new Consommeur( getApplicationContext(), employe.toString() + CHECKOUT, this, true );
                            consommeur.execute();
                            break;
                        case "15":
                            consommeur = new Consommeur( getApplicationContext(), employe.toString() + CHECKOUT, this, true );
                            consommeur.execute();
                            break;
                        case "2":
                            // Each error case hides the spinner and shows btnSync again, so the
                            // user can retry.
                            showProgress( false );
                            Toast.makeText( getApplicationContext(), "UNE ERREUR EST SURVENUE,VEUILLEZ REESSAYER PLUS TARD", Toast.LENGTH_SHORT ).show();
                            break;
                        case "3":
                            showProgress( false );
                            Toast.makeText( getApplicationContext(), "IMPOSSIBLE D'ACCEDER AU SERVICE POUR LE MOMENT", Toast.LENGTH_SHORT ).show();
                            break;
                        case "4":
                            showProgress( false );
                            Toast.makeText( getApplicationContext(), "AUCUN ACCES AU SERVEUR", Toast.LENGTH_SHORT ).show();
                            break;
                        case "5":
                            showProgress( false );
                            Toast.makeText( getApplicationContext(), "UNE ERREUR EST SURVENUE,VEUILLEZ REESSAYER PLUS TARD", Toast.LENGTH_SHORT ).show();
                            break;
                        case "7":
                            showProgress( false );
                            Toast.makeText( getApplicationContext(), "HOTE INDISPONIBLE VEUILLEZ VERIFIER VOTRE CONNEXION ", Toast.LENGTH_SHORT ).show();
                            break;

                        case "12":
                            showProgress( false );
                            Toast.makeText( getApplicationContext(), "UNE ERREUR EST SURVENUE,VEUILLEZ REESSAYER PLUS TARD", Toast.LENGTH_SHORT ).show();
                            break;
                        default:
                            // Success path: the reply text itself is stored as a "GD-SGD" history
                            // entry with status 1, which the history list shows as "Envoyé".
                            showProgress( false );
                            Calendar c2 = Calendar.getInstance();
                            String date1 = convert( c2.get( Calendar.DAY_OF_MONTH ) ) + "/" + convert( c2.get( Calendar.MONTH ) + 1 ) + "/" + c2.get( Calendar.YEAR ) + " " + convert( c2.get( Calendar.HOUR_OF_DAY ) ) + ":" + convert( c2.get( Calendar.MINUTE ) ) + ":" + convert( c2.get( Calendar.SECOND ) );
                            Historique hist1 = new Historique( null, null, null, null );
                            hist1.setDate( (date1) );
                            hist1.setMethode( "GD-SGD" );
                            hist1.setType_operation( "Manuel" );
                            hist1.setDescription( result );
                            hist1.setStatus( 1 );
                            HistoriqueDao hs = new HistoriqueDao( getApplicationContext() );
                            hs.open();
                            hs.ajoutTelG( hist1 );
                            setFooter();
                            // Blocks another sync at once. init_donnee below recomputes the flag
                            // from maj when the employee's interval is non-zero, but leaves it
                            // false when the interval is 0.
                            status_btn_sync = false;
                            showbtn( false );
                            // Rebuilds the history list so the entry just added appears.
                            init_adapter();
                            init_donnee();
                            showHistorique( false );
                            break;
                    }
                } else {
                    showProgress( false );
                    Toast.makeText( getApplicationContext(), "Une erreur est survenue, Veuillez vérifier votre connexion", Toast.LENGTH_SHORT ).show();
                }
            }
        };
    }

    /**
     * Left-pads one-digit values with "0": 7 gives "07", while 12 and 2024 are returned unchanged.
     */
    private String convert(int value) {
        String dateValue = String.valueOf( value );
        if (dateValue.length() == 1) {
            return ("0" + dateValue);
        } else {
            return dateValue;
        }
    }

    /**
     * Writes status into whichever of arrive_synchro and depart__synchro currently reads "ERROR".
     * If neither does, an empty ContentValues is still passed to modifierTelG for the row id.
     */
    private void update_sync(String status, Telegestion tg, TelegestionDao telegestionDao) {
        ContentValues cv = new ContentValues();
        if (tg.getArrive_sync() != null && (tg.getArrive_sync().equals( "ERROR" ))) {
            cv.put( "arrive_synchro", status );
        }
        if (tg.getDepart_sync() != null && (tg.getDepart_sync().equals( "ERROR" ))) {
            cv.put( "depart__synchro", status );
        }

        telegestionDao.modifierTelG( cv, tg.getIdTelegestion() );
    }


    /**
     * Packs every ERROR arrival and departure into one query. Each field holds the per-entry
     * values joined by '*', in the order the entries are visited.
     */
    private String listToUrl(List<Telegestion> telegestions) {
        // Reset here and incremented once per packed entry, so the handler can report the count
        // after "10".
        sync_count = 0;

        for (int i = 0; i < telegestions.size(); i++) {
            Log.e("LIST URL", "==> " + telegestions.get( i ).toString());
        }

        AgendaDao agendaDao = new AgendaDao( getApplicationContext() );
        agendaDao.open();

        String url;

        String hr = "";
        String type = "";
        String date = "";
        String usg = "";
        String nfc_gps = "";
        String appele = "";
        String appellant = "";
        String intervention = "";
        String note = "";
        String mode_transport = "";
        String environ_dist_duration = "";
        String nb_km = "";
        for (Telegestion telegestion : telegestions) {
            Log.e("TG", telegestion.toString());
            // An arrival entry adds to hr, type "1", date, usg, nfc_gps, appele, appellant,
            // intervention and note. The transport fields get nothing from arrivals.
            if (telegestion.getArrive_sync() != null && (telegestion.getArrive_sync().equals( "ERROR" ))) {

                //hr
                if (hr.isEmpty()) {
                    hr = telegestion.getHeureArrive();
                } else {
                    hr = hr + "*" + telegestion.getHeureArrive();
                }
                //type
                if (type.isEmpty()) {
                    type = "1";
                } else {
                    type = type + "*" + "1";
                }
                //date
                if (date.isEmpty()) {
                    date = telegestion.getDate();
                } else {
                    date = date + "*" + telegestion.getDate();
                }
                //usg
                if (usg.isEmpty()) {
                    // usg comes from the agenda row the record points to, fetched once per entry;
                    // a missing agenda row throws NullPointerException.
                    usg = agendaDao.getE( telegestion.getId_agenda() ).getId_Usg() + "";
                    Log.d( "USG", usg );
                } else {
                    usg = usg + "*" + agendaDao.getE( telegestion.getId_agenda() ).getId_Usg();
                }
                //nfc_gps
                if (nfc_gps.isEmpty()) {
                    nfc_gps = telegestion.getArrive_met() + "";
                    Log.d( "nfc_gps", nfc_gps );
                } else {
                    nfc_gps = nfc_gps + "*" + telegestion.getArrive_met();
                }
                //appele
                if (appele.isEmpty()) {
                    appele = telegestion.getAppele() + "";
                    Log.d( "appele", appele );
                } else {
                    appele = appele + "*" + telegestion.getAppele();
                }

                //appellant
                if (appellant.isEmpty()) {
                    appellant = telegestion.getAppellant() + "";
                    Log.d( "appellant", appellant );
                } else {
                    appellant = appellant + "*" + telegestion.getAppellant();
                }
                //intervention & note
                if (intervention.isEmpty()) {
                    intervention = telegestion.getIntervention();
                } else {
                    intervention = intervention + "*" + telegestion.getIntervention();
                }
                if (note.isEmpty()) {
                    note = telegestion.getNote();
                } else {
                    note = note + "*" + telegestion.getNote();
                }
                // Example: one record whose arrival and departure are both ERROR gives hr
                // "08:00*12:00", type "1*2", the date twice and sync_count 2.
                sync_count = sync_count + 1;
            }
            // A departure entry adds to hr, type "2", date, usg, nfc_gps, appele, appellant,
            // mode_transport, environ_dist_duration and nb_km, but not to intervention or note.
            // The lists can therefore have different lengths.
            if (telegestion.getDepart_sync() != null && (telegestion.getDepart_sync().equals( "ERROR" ))) {
                //hr
                if (hr.isEmpty()) {
                    hr = telegestion.getHeureDepart();
                } else {
                    hr = hr + "*" + telegestion.getHeureDepart();
                }
                //type
                if (type.isEmpty()) {
                    type = "2";
                } else {
                    type = type + "*" + "2";
                }
                //date
                if (date.isEmpty()) {
                    date = telegestion.getDate();
                } else {
                    date = date + "*" + telegestion.getDate();
                }
                //usg
                if (usg.isEmpty()) {
                    usg = agendaDao.getE( telegestion.getId_agenda() ).getId_Usg() + "";
                    Log.d( "USG", usg );
                } else {
                    usg = usg + "*" + agendaDao.getE( telegestion.getId_agenda() ).getId_Usg();
                }
                //nfc_gps
                if (nfc_gps.isEmpty()) {
                    // The departure entry takes its nfc_gps value from getArrive_met, like the
                    // arrival entry.
                    nfc_gps = telegestion.getArrive_met() + "";
                    Log.d( "nfc_gps", nfc_gps );
                } else {
                    nfc_gps = nfc_gps + "*" + telegestion.getArrive_met();
                }
                //appele
                if (appele.isEmpty()) {
                    appele = telegestion.getAppele() + "";
                    Log.d( "appele", appele );
                } else {
                    appele = appele + "*" + telegestion.getAppele();
                }

                //appellant
                if (appellant.isEmpty()) {
                    appellant = telegestion.getAppellant() + "";
                    Log.d( "appellant", appellant );
                } else {
                    appellant = appellant + "*" + telegestion.getAppellant();
                }
                //mode_transport
                if (mode_transport.isEmpty()) {
                    mode_transport = telegestion.getMode_transport() + "";
                    Log.d( "mode_transport", mode_transport );
                } else {
                    mode_transport = mode_transport + "*" + telegestion.getMode_transport();
                }
                //environ_dist_duration
                if (environ_dist_duration.isEmpty()) {
                    environ_dist_duration = telegestion.getEnviron_dist_duration() + "";
                    Log.d( "environ_dist_duration", environ_dist_duration );
                } else {
                    environ_dist_duration = environ_dist_duration + "*" + telegestion.getEnviron_dist_duration();
                }
                //nb_km
                if (nb_km.isEmpty()) {
                    nb_km = telegestion.getNb_km() + "";
                    Log.e( "nb_km", nb_km );
                } else {
                    nb_km = nb_km + "*" + telegestion.getNb_km();
                }
                sync_count = sync_count + 1;

            }

        }
        try {
            // hr, type, date, usg, nfc_gps and the two phone fields go in raw, while the free-text
            // and transport fields are URL-encoded as UTF-8. appellant is sent as no_appelant and
            // appele as no_appele.
            url = employe.toUrlSendPointage() + "&hr=" + hr + "&type=" + type + "&date=" + date + "&usg=" + usg + "&nfc_gps=" +
                    nfc_gps + "&no_appelant=" + appellant + "&no_appele=" + appele + "&intervention=" + URLEncoder.encode( intervention, "utf-8" ) + "&note=" + URLEncoder.encode( note, "utf-8" ) +
                    "&nb_km=" + URLEncoder.encode( nb_km, "utf-8" ) + "&mode_transport=" + URLEncoder.encode( mode_transport, "utf-8" ) +
                    "&environ_dist_duration=" + URLEncoder.encode( environ_dist_duration, "utf-8" );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        return url;
    }

    /**
     * Swaps btnSync and the progress spinner: show true hides the button and shows the spinner.
     * Below API 18 this is an instant switch.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            btnSync.setVisibility(show ? View.GONE : View.VISIBLE);
            btnSync.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    btnSync.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            btnSync.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reloads employee and message data, refreshes the unread badge and footer, and decides
     * whether manual sync is allowed now. Both pointage buttons are hidden each time.
     */
    private void init_donnee() {

        employeDao = new EmployeDao( getApplicationContext() );
        employeDao.open();

        messageDao = new MessageDao( getApplicationContext() );
        messageDao.open();
        ImageButton btn_tg_arr = findViewById(R.id.button1);
        ImageButton btn_tg_dep = findViewById(R.id.btn_depart);

        btn_tg_arr.setVisibility(View.INVISIBLE);
        btn_tg_dep.setVisibility(View.INVISIBLE);
        //informer le nombre des messages non lu dans le badges
        if (messageDao.getCountMessageNonLu() != 0) {
            badge_notification_4.setVisibility(View.VISIBLE);
            badge_notification_4.setText(messageDao.getCountMessageNonLu() + "");

        } else if (badge_notification_4 != null) {
            badge_notification_4.setVisibility(View.INVISIBLE);
        }

        // Needs employee row 1 with a non-null maj; otherwise MyActivity starts and employe keeps
        // its earlier value.
        if (employeDao.liste().getCount() > 0 && !(employeDao.getE( 1 ).getMaj() == null)) {
            // Builds the history list and footer before employe is assigned; both read the
            // database directly.
            initExpendableV();
            setFooter();
            employe = employeDao.getE( 1 );
            String last_maj_date = employe.getMaj();
            Calendar calendar = Calendar.getInstance();
            long millis = 0;
            // The interval is in hours. With 0, neither status_btn_sync nor remain_time_synchro
            // changes.
            if (employe.getSGD_SYNCHRO_MAN_interval_nb_hr() != 0) {
                millis = employe.getSGD_SYNCHRO_MAN_interval_nb_hr();
                Date maj_date = string_to_date( last_maj_date );
                if (maj_date != null) {
                    Log.d("HOME_DATE",maj_date.toString()+" "+calendar.getTime().toString());
                }
                // Example: an interval of 2 h is 7,200,000 ms. A maj 3 h old (10,800,000 ms)
                // allows sync; a maj 30 min old leaves 5,400,000 ms, shown as "01:30:00". If maj
                // does not parse, maj_date is null and calculDifference throws
                // NullPointerException.
                if (hourTomillis( millis ) < calculDifference( maj_date, calendar.getTime() )) {
                    status_btn_sync = true;
                } else {
                    status_btn_sync = false;
                    remain_time_synchro = millisToTime( hourTomillis( millis ) - calculDifference( maj_date, calendar.getTime() ) );
                }
            }
        } else {
            startActivity( new Intent( this, MyActivity.class ) );
        }

    }

    private void initExpendableV() {
        // Group indicators are hidden and dividers are 2 px; init_adapter then fills the list.
        expandableListView = (ExpandableListView) findViewById( R.id.exp_histo );
        expandableListView.setDividerHeight( 2 );
        expandableListView.setGroupIndicator( null );
        expandableListView.setClickable( true );
        init_adapter();
    }

    private void init_adapter() {
        // Both methods query getAllComments separately; groups and children line up only because
        // both calls return the rows in the same order.
        setGroupParents();
        setChildData();

        adapter = new HistoriqueExpAdapter( parentItems, childItems, statusItems, getApplicationContext() );

        // The adapter receives an inflater and this activity, separately from the application
        // context passed to its constructor.
        adapter.setInflater( (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE ), this );

        expandableListView.setAdapter( adapter );
        // keeps only one group expanded at a time
        expandableListView.setOnGroupExpandListener( new ExpandableListView.OnGroupExpandListener() {

            // -1 until the first expansion. Each later expansion collapses the previously expanded
            // group, so at most one stays open.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem)
                    expandableListView.collapseGroup( previousItem );
                previousItem = groupPosition;
            }
        } );
    }

    private void setChildData() {

        // Opens a fresh HistoriqueDao into the shared field; setGroupParents has already closed
        // the instance it used.
        historiqueDao = new HistoriqueDao( getApplicationContext() );
        historiqueDao.open();

        List<Historique> h1 = new ArrayList<>();
        childItems = new ArrayList<>();
        statusItems = new ArrayList<>();
        h1 = historiqueDao.getAllComments();
        String[] tmpCont = new String[h1.size()];

        for (Historique h : h1) {

            String childVal;

            ArrayList<String> _t = new ArrayList<>();
            String status = null;

            // Only status 1 reads "Envoyé"; any other value, including 0, reads "Non envoyé". The
            // raw status goes to statusItems for the adapter.
            if (h.getStatus() == 1) {
                status = "Envoyé";
            } else {
                status = "Non envoyé";
            }
            childVal = h.getDescription() + " / " + status;
            _t.add( childVal );
            childItems.add( _t );
            statusItems.add( h.getStatus() );
        }
    }

    private void setGroupParents() {

        historiqueDao = new HistoriqueDao( getApplicationContext() );
        historiqueDao.open();
        List<Historique> h = new ArrayList<>();
        parentItems = new ArrayList<>();
        h = historiqueDao.getAllComments();
        String[] tmpCont = new String[h.size()];
        int k = 0;

        for (Historique h1 : h) {

            // Group label "date - type_operation - methode", for example "05/03/… - Manuel -
            // SGD-GD".
            tmpCont[k] = h1.getDate() + " - " + h1.getType_operation() +
                    " - " + h1.getMethode();

            parentItems.add( tmpCont[k] );
            k++;
        }
        historiqueDao.close();

    }

    private void setFooter() {
        // Reopens the employeDao instance that init_donnee assigned; it must be non-null before
        // this call.
        employeDao.open();
        version = findViewById( R.id.maj );
        btn_QR = findViewById( R.id.btn_retour_qr );
        // The back/QR button is hidden whenever the footer is refreshed.
        btn_QR.setVisibility( View.INVISIBLE );
        Log.d( "1104", String.valueOf( version.getText() ) );
        String v;

        try {
            // Shows the version name and version code read from this app's own package info.
            v = "V" + getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName + " (" + getPackageManager().getPackageInfo( getPackageName(), 0 ).versionCode + ") \n (c) Acmesoft";
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so the exception is turned into an
            // unchecked RuntimeException rather than handled.
            throw new RuntimeException( e );
        }

        version.setText( v );
        // Row 1 is read again here, so a missing row throws NullPointerException.
        maj.setText( "Maj :" + employeDao.getE( 1 ).getMaj() );
    }

    private Date string_to_date(String date) {
        // Expects day-month-year separated by dashes, e.g. "05-03-… 14:30:00", in the device's
        // default locale and time zone. A string that does not match returns null.
        SimpleDateFormat formatter = new SimpleDateFormat( "dd-MM-yyyy HH:mm:ss" );
        Date datef;
        try {
            datef = formatter.parse( date );
            return datef;
        } catch (ParseException e) {
            Log.d( "ERROR_PARSE", e.toString() );
        }
        return null;
    }

    public long calculDifference(Date startDate, Date endDate) {
        // endDate minus startDate in milliseconds; negative when start is later. A null argument
        // throws NullPointerException.
        long diffrence = (endDate.getTime() - startDate.getTime());
        System.out.println( "startDate : " + startDate );
        System.out.println( "endDate : " + endDate );
        System.out.println( "different : " + diffrence );
        return diffrence;
    }


    private String millisToTime(long millis) {
        // Hours are not capped at 24, while minutes and seconds are remainders: 5,400,000 ms gives
        // "01:30:00" and 90,061,000 ms gives "25:01:01".
        return String.format( "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours( millis ),
                TimeUnit.MILLISECONDS.toMinutes( millis ) -
                        TimeUnit.HOURS.toMinutes( TimeUnit.MILLISECONDS.toHours( millis ) ),
                TimeUnit.MILLISECONDS.toSeconds( millis ) -
                        TimeUnit.MINUTES.toSeconds( TimeUnit.MILLISECONDS.toMinutes( millis ) )
        );
    }

    private long hourTomillis(long hr) {
        // 2 hours gives 7,200,000 ms. Long arithmetic avoids int overflow for large hour values.
        return hr * 60 * 60 * 1000;
    }


    /**
     * show true is menu mode, with the history button visible and the home button gone; show false
     * swaps them.
     */
    private void showbtn(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            btnHome.setVisibility(show ? View.GONE : View.VISIBLE);
            btnHome.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    btnHome.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });


            btnhistory.setVisibility(show ? View.VISIBLE : View.GONE);
            btnhistory.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    btnhistory.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            btnhistory.setVisibility(show ? View.VISIBLE : View.GONE);
            btnHome.setVisibility(show ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * The chosen method screen receives ARRIVE as its "btn" extra. Unlike the listeners, it is
     * started without CLEAR_TOP.
     */
    private void showDialog(final String ARRIVE) {
        try {
            AlertDialog.Builder builders = new AlertDialog.Builder( Home_pointage.this );
            builders.setTitle( "Méthode" );
            // Not cancelable, so only a list item or "Annuler" closes the dialog.
            builders.setCancelable( false );

            builders.setItems( commandArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent go = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                        go.putExtra( "btn", ARRIVE );
                        startActivity( go );
                    } else if (which == 1) {
                        Intent go = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                        go.putExtra( "btn", ARRIVE );
                        startActivity( go );
                    }
                    dialog.dismiss();
                }
            } );

            builders.setNegativeButton( "Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } );
            builders.create().show();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }


    /**
     * Departure method dialog. The positive button only closes it, with a toast naming the nearby
     * client from nom_cli_pointage and prenom_cli_pointage as read when the dialog opens.
     */
    private void showDialog1(final String DEPART1) {


        String cli_pointage = nom_cli_pointage+" "+prenom_cli_pointage;
        try {
            AlertDialog.Builder builders = new AlertDialog.Builder( Home_pointage.this );
            builders.setTitle( "Méthode" );
            builders.setCancelable( false );

            // Same index mapping as showDialog: item 0 opens NFC and item 1 opens GPS, with
            // DEPART1 as the "btn" extra.
            builders.setItems( commandArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent go = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                        go.putExtra( "btn", DEPART1 );
                        startActivity( go );
                    } else if (which == 1) {
                        Intent go = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                        go.putExtra( "btn", DEPART1 );
                        startActivity( go );
                    } else if (which == 2) {
                        dialog.dismiss();
                    }
                    dialog.dismiss();
                }
            } );

            // The button label uses the nearby-client name fields as they are when the dialog is
            // built.
            builders.setPositiveButton( "Annuler départ chez Mr  " +nom_cli_pointage +" "+prenom_cli_pointage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            Toast.makeText( getApplicationContext(), "Annuler départ chez Mr " +cli_pointage, Toast.LENGTH_SHORT ).show();
                            Log.e("Annuler", "départ chez  "  +cli_pointage);
                        }
                    } );
            builders.setNegativeButton( "Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } );
            builders.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Same as showDialog1, but the positive button shows two toasts. Its handler itself only
     * dismisses, shows the toasts and logs.
     */
    private void showDialog2(final String DEPART2) {

        String cli_pointage = nom_cli_pointage + " " + prenom_cli_pointage;
        try {
            AlertDialog.Builder builders = new AlertDialog.Builder( Home_pointage.this );
            builders.setTitle( "Méthode" );
            builders.setCancelable( false );
            // Item 0 opens NFC and item 1 opens GPS, passing DEPART2, which goTochoixMethode1 sets
            // to "ARRIVE".
            builders.setItems( commandArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent go = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                        go.putExtra( "btn", DEPART2 );
                        startActivity( go );
                    } else if (which == 1) {
                        Intent go = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                        go.putExtra( "btn", DEPART2 );
                        startActivity( go );
                    } else if (which == 2) {
                        dialog.dismiss();
                    }
                    dialog.dismiss();
                }
            } );

            builders.setPositiveButton( "Annuler départ chez Mr  " + nom_cli_pointage + " " + prenom_cli_pointage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            Toast.makeText( getApplicationContext(), "Annuler départ chez Mr " + cli_pointage, Toast.LENGTH_SHORT ).show();
                            Toast.makeText( getApplicationContext(), "L'information de pointage départ chez " + cli_pointage + " est transmis à Sherpa-Gestion", Toast.LENGTH_SHORT ).show();
                            Log.e( "Annuler", "départ chez  " + cli_pointage );
                        }
                    } );
            builders.setNegativeButton( "Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } );
            builders.create().show();
        } catch (Exception e) {

        }
    }

    private void showAlert(String text) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( getBaseContext() );
        dialogBuilder.setTitle( "info" ).setMessage( text );
        dialogBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int bnt) {
            }
        } );


    }

    /**
     * Name and first name of the newest nearby match, split from its "nom;prenom" string by
     * choix2. Both are null until choix2 first gets that far.
     */
    String nom_cli_pointage;
    String prenom_cli_pointage;

    /**
     * Arrival/departure click. It loads clients, client info, couplages and validations, and finds
     * the clients near the current position (before a first fix it asks to wait). It then picks
     * the next step from the latest validation, or from the latest couplage when there is no
     * validation.
     */
    public void choix2(View view) {
        // Each tap opens fresh DAOs and reloads clients, client info, couplages and validations
        // into the shared fields.
        clientDao = new ClientDao( getApplicationContext() );
        clientDao.open();
        clients = clientDao.getAllComments();

        agendaDao = new AgendaDao( getApplicationContext() );
        agendaDao.open();

        clinformationDao = new ClinformationDao( getApplicationContext() );
        clinformationDao.open();
        clinformations = clinformationDao.getListClinfo();
        Log.e("CLI_INFOS_BY_POSITION", "==>" + clinformations.size());


        telegestion2Dao = new Telegestion2Dao( getApplicationContext() );
        telegestion2Dao.open();
        telegestion2s = telegestion2Dao.getListCouplage();

        telegevalideDao = new TelegevalideDao( getApplicationContext() );
        telegevalideDao.open();
        telegevalides = telegevalideDao.getListtelegevalide();

        try {
            if (type_arrive_depart) {
                // Needs at least one client and one couplage. Otherwise the final else goes
                // straight to an arrival.
                if ((clients.size() != 0) && ((telegestion2s.size() != 0))) {
                    if (locationV == null) {
                        Toast.makeText( getApplicationContext(), "Position GPS en attente, veuillez réessayer", Toast.LENGTH_SHORT ).show();
                        return;
                    }
                    Log.e("Liste_clients", "==>" + clients.toString());
                    // Returns "nom;prenom" for every client within 90 m of locationV.
                    ArrayList<String> listClis = getByPosition(clients, locationV);
                    clientArray = new String[listClis.size()];
                    int ii = 0;
                    for (String p : listClis) {
                        clientArray[ii] = p;
                        ii++;
                    }
                    Log.e("Liste_size_", "_by_position==>" + listClis.size());
                    // The array copy is used only for this emptiness test.
                    if (clientArray.length != 0) {
                        ArrayList<String> clibyposition = new ArrayList<>();
                        // One Clinformation is reused for every client, so after the loop it holds
                        // the last client of the list, not the nearest one, and that is what gets
                        // saved.
                        Clinformation clinformation = new Clinformation();
                        for (Client l : clients) {
                            clinformation.setNom_clis_infos( l.getNom() );
                            clinformation.setPrenom_clis_infos( l.getPrenom() );
                            // The match is a substring test on nom, so a nearby entry is added
                            // once for every client whose nom it contains. Iterable.forEach with a
                            // lambda needs API 24 or higher.
                            listClis.forEach(s -> {
                                if (s.contains( l.getNom() ) ) {
                                    clibyposition.add( s );
                                    clis.add( s );
                                    Log.e("Client_by_position", "==>" + clibyposition.size());
                                    Log.e("Liste_clients_by", "_position==>" + clibyposition);
                                    Log.e("Liste_size_clis", "_position==>" + clis.size());
                                    Log.e("Liste_clis_by_", "_position==>" + clis);
                                }
                            });

                        }

                        clinformationDao.InsertClisInfos(clinformation);
                        // Every nearby entry was built from a client in this same list, so
                        // clibyposition has at least one element here. split(";", -1) keeps a
                        // trailing empty part, so "nom;" gives ["nom", ""] and index 1 exists.
                        String CliDernPointage = clibyposition.get( (clibyposition.size() - 1) );
                        String[] Clis_PointsByPosition = CliDernPointage.split(";", -1);
                        Log.e("Nom_clis_pointage", "_actuel==>" + Clis_PointsByPosition[0]);
                        Log.e("Prenom_clis_pointage", "_actuel==>" + Clis_PointsByPosition[1]);
                    } else {
                        Toast.makeText( getApplicationContext(), "Aucun client trouvé", Toast.LENGTH_SHORT ).show();
                        Log.e("client_dernier_point==>", "vide");
                        return;
                    }

                    ArrayList<Clinformation> listInfosCli = clinformationDao.getListClinfo();
                    Log.d("1566 => ", listInfosCli.toString());
                    // The latest client-info row; the rows are read back after this call's insert.
                    Clinformation clisList_dernier = listInfosCli.get( listInfosCli.size() - 1 );
                    Clinformation clisList_Avant_dernier = listInfosCli.get( listInfosCli.size() - 1 );
                    Log.e("List_derni_clis_Local", "==>" + listInfosCli);
                    Log.e("List_Size_avant_dernier", "==>" + listInfosCli.size());
                    Log.e("Nom_clis_dernier_2", "==>" + clisList_dernier.getNom_clis_infos());
                    Log.e("Prenom_clis_dernier_2", "==>" + clisList_dernier.getPrenom_clis_infos());

                    ArrayList<Telegestion2> derniePointageParIntervenant = telegestion2Dao.getListCouplage();
                    // The latest couplage. The size check above means this list was not empty when
                    // it was loaded at the start.
                    Telegestion2 tg2 = derniePointageParIntervenant.get( derniePointageParIntervenant.size() - 1 );
                    Log.e("List_D_P_intervenante", "==>" + derniePointageParIntervenant);
                    Log.e("List_D_P_intervenante", "==>" + derniePointageParIntervenant.size());
                    // clis includes this call's matches, so its last element is the newest nearby
                    // "nom;prenom".
                    String CliDernPointage = clis.get( (clis.size() - 1) );
                    String[] Clis_PointsByPosition = CliDernPointage.split(";", -1);
                    Log.e("Nom_clis_dernier", "==>" + tg2.getNom_cli());
                    Log.e("Prenom_clis_clis", "_dernier==>" + tg2.getPrenom_cli());
                    Log.e("Heure_arrivée_clis", "_dernier==>" + tg2.getHeure_arrivee());
                    Log.e("Heure_départ_clis", "_dernier==>" + tg2.getHeure_depart());

                    nom_cli_pointage = Clis_PointsByPosition[0];
                    prenom_cli_pointage = Clis_PointsByPosition[1];
                    Log.e("ParamsModal", "==>" + nom_cli_pointage + " " + prenom_cli_pointage);

                    // With any validation record, the latest one decides the step; otherwise the
                    // latest couplage decides it.
                    if (telegevalides.size() > 0) {
                        ArrayList<Telegevalide> telegevalideArrayList = telegevalideDao.getListtelegevalide();
                        Telegevalide telegevalide = telegevalideArrayList.get( telegevalideArrayList.size() - 1 );
                        Log.e("Nom_clis", "==>" + telegevalide.getNom());
                        Log.e("Prenom_clis", "==>" + telegevalide.getPrenom());
                        Log.e("Heure_arrivée", "==>" + telegevalide.getHeure_arrivee());
                        Log.e("Heure_depart", "==>" + telegevalide.getHeure_depart());

                        // Latest validation with a name but no arrival time means the next step is
                        // an arrival.
                        if (!telegevalide.getNom().isEmpty() && !telegevalide.getPrenom().isEmpty() && telegevalide.getHeure_arrivee().isEmpty()) {
                            passToNext = true;
                            goTochoixMethode( view );
                            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                            txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                            txt_alert_pointage_arrive.setText( "Attente arrivée" );
                            txt_alert_pointage_arrive.setTextColor( Color.RED );
                            Log.e("passToNext", "==>" + passToNext);
                            Log.e("Retour", "En cours de pointage arrivée, attente départ");
                            Toast.makeText( getApplicationContext(), "En cours de pointage arrivée, attente départ", Toast.LENGTH_SHORT ).show();
                        } else if (!telegevalide.getNom().isEmpty() && !telegevalide.getPrenom().isEmpty() && !telegevalide.getHeure_arrivee().isEmpty() && telegevalide.getHeure_depart().isEmpty()) {
                            String cli_pointage = nom_cli_pointage + " " + prenom_cli_pointage;
                            passToNext = true;
                            txt_alert_pointage_depart.setVisibility(View.INVISIBLE );
                            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                            txt_alert_pointage_arrive.setText("Arrivée chez "+ Clis_PointsByPosition[0] +" "+ Clis_PointsByPosition[1]+" -Att.départ" );
                            txt_alert_pointage_arrive.setTextColor( Color.RED );
                            goToChoixMethode2( view );
                            System.out.println("Arrivée chez  "+Clis_PointsByPosition[0]+" "+Clis_PointsByPosition[1]+ " -Attente départ");
                            Toast.makeText( getApplicationContext(), "Arrivée chez " + cli_pointage, Toast.LENGTH_SHORT ).show();
                            Toast.makeText( getApplicationContext(), "En cours de pointage départ, attente arrivée", Toast.LENGTH_SHORT ).show();
                        } else if (!telegevalide.getNom().isEmpty() && !telegevalide.getPrenom().isEmpty() && !telegevalide.getHeure_arrivee().isEmpty() && !telegevalide.getHeure_depart().isEmpty()) {
                            passToNext = true;
                            goTochoixMethode( view );
                            txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                            txt_alert_pointage_arrive.setText( "Attente de nouvel arrivée" );
                            txt_alert_pointage_arrive.setTextColor( Color.RED );
                            System.out.println( "En cours de pointage arrivée, Attente départ" );
                            Toast.makeText( getApplicationContext(), "En cours de pointage arrivée, attente départ", Toast.LENGTH_SHORT ).show();
                        } else if (clisList_Avant_dernier.getNom_clis_infos().isEmpty() && clisList_dernier.getPrenom_clis_infos().isEmpty()) {
                            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                            txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                            txt_alert_pointage_arrive.setText( "'Attente arrivée'" );
                            txt_alert_pointage_arrive.setTextColor( Color.RED );
                            goTochoixMethode( view );
                            Toast.makeText( getApplicationContext(), "En attente de pointage arrivée...", Toast.LENGTH_SHORT ).show();
                        } else if (!tg2.getNom_cli().isEmpty() && !tg2.getHeure_arrivee().isEmpty() && tg2.getHeure_depart().isEmpty()) {
                            passToNext = true;
                            txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                            txt_alert_pointage_arrive.setText( "Arrivée chez " + Clis_PointsByPosition[0] + " " + Clis_PointsByPosition[1] + " Att. départ" );
                            txt_alert_pointage_arrive.setTextColor( Color.RED );
                            goTochoixMethode1( view );
                            System.out.println( "Arrivée chez " + tg2.getNom_cli() + " " );
                            System.out.println( "Annuler arrivée chez " + Clis_PointsByPosition[0] + " " + Clis_PointsByPosition[1] );
                            Toast.makeText( getApplicationContext(), "Nouvel pointage arrivée", Toast.LENGTH_SHORT ).show();
                        }

                    } else if (!tg2.getNom_cli().isEmpty() && tg2.getHeure_arrivee().isEmpty()) {
                        passToNext = true;
                        txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                        txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                        txt_alert_pointage_arrive.setText( "Attente arrivée" );
                        txt_alert_pointage_arrive.setTextColor( Color.RED );
                        goTochoixMethode( view );
                        Log.e("passToNext", "==>" + passToNext);
                        Log.e("Retour", "En cours de pointage arrivée, attente départ");
                        Toast.makeText( getApplicationContext(), "En cours de pointage arrivée, attente départ", Toast.LENGTH_SHORT ).show();
                    } else if (!tg2.getNom_cli().isEmpty() && !tg2.getHeure_arrivee().isEmpty() && tg2.getHeure_depart().isEmpty()) {
                        String cli_pointage = nom_cli_pointage + " " + prenom_cli_pointage;
                        passToNext = true;
                        txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                        txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                        txt_alert_pointage_arrive.setText( "Arrivée chez " + Clis_PointsByPosition[0] + " " + Clis_PointsByPosition[1] + " -Att.départ" );
                        txt_alert_pointage_arrive.setTextColor( Color.RED );
                        goToChoixMethode2( view );
                        System.out.println( "Arrivée chez  " + Clis_PointsByPosition[0] + " " + Clis_PointsByPosition[1] + " -Att.départ" );
                        Toast.makeText( getApplicationContext(), "Arrivée chez " + cli_pointage, Toast.LENGTH_SHORT ).show();
                        Toast.makeText( getApplicationContext(), "En cours de pointage départ, attente arrivée", Toast.LENGTH_SHORT ).show();
                    } else if (!tg2.getNom_cli().isEmpty() && !tg2.getHeure_arrivee().isEmpty() && !tg2.getHeure_depart().isEmpty()) {
                        passToNext = true;
                        goTochoixMethode( view );
                        txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                        txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                        txt_alert_pointage_arrive.setText( "Attente de nouvel arrivée" );
                        txt_alert_pointage_arrive.setTextColor( Color.RED );
                        System.out.println( "En cours de pointage arrivée, Attente départ" );
                        Toast.makeText( getApplicationContext(), "En cours de pointage arrivée, attente départ", Toast.LENGTH_SHORT ).show();
                    } else if (clisList_Avant_dernier.getNom_clis_infos().isEmpty() && clisList_dernier.getPrenom_clis_infos().isEmpty()) {
                        txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                        txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                        txt_alert_pointage_arrive.setText( "'Attente arrivée'" );
                        txt_alert_pointage_arrive.setTextColor( Color.RED );
                        goTochoixMethode( view );
                        Toast.makeText( getApplicationContext(), "En attente de pointage arrivée...", Toast.LENGTH_SHORT ).show();
                    } else if (!tg2.getNom_cli().isEmpty() && !tg2.getHeure_arrivee().isEmpty() && tg2.getHeure_depart().isEmpty()) {
                        passToNext = true;
                        txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                        txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                        txt_alert_pointage_arrive.setText( "Arrivée chez " + Clis_PointsByPosition[0] + " " + Clis_PointsByPosition[1] + " Att. départ" );
                        txt_alert_pointage_arrive.setTextColor( Color.RED );
                        goTochoixMethode1( view );
                        System.out.println( "Arrivée chez " + tg2.getNom_cli() + " " );
                        System.out.println( "Annuler arrivée chez " + Clis_PointsByPosition[0] + " " + Clis_PointsByPosition[1] );
                        Toast.makeText( getApplicationContext(), "Nouvel pointage arrivée", Toast.LENGTH_SHORT ).show();
                    }

                } else {
                    txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                    txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                    txt_alert_pointage_arrive.setText( "Attente arrivée" );
                    txt_alert_pointage_arrive.setTextColor( Color.RED );
                    goTochoixMethode( view );
                    Log.e("LISTE_CLIENTS", "==>Veuillez vous effectuer un pointage!");
                    Log.e("Alerts", "==>Aucun pointage effectué pour la liste des clients!");
                    Toast.makeText( getApplicationContext(), "En cours de pointage arrivée, attente départ!", Toast.LENGTH_SHORT ).show();
                }

                type_arrive_depart = true;
            } else {
                type_arrive_depart = false;
                Toast.makeText( getApplicationContext(), "En cours du pointage arrivée...", Toast.LENGTH_LONG ).show();
                goTochoixMethode( view );
                txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
                txt_alert_pointage_arrive.setText( "'Attente arrivée'" );
                txt_alert_pointage_depart.setVisibility( View.INVISIBLE );
                txt_alert_pointage_arrive.setTextColor( Color.RED );
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * choix2 sets this true whenever it picks a step from a validation or couplage record; nothing
     * in this class sets it back to false.
     */
    boolean passToNext = false;

    /**
     * Starts the arrival pointage with the method set for employee row 1: "1" is GPS, "2" is NFC,
     * "3" asks in a dialog, and any other value opens Home_pointage.
     */
    public void goTochoixMethode(View view) {
        employeDao = new EmployeDao( getApplicationContext() );
        employeDao.open();
        if (employeDao.liste().getCount() > 0) {
            Log.e("lista", "nahazo ve" + employeDao.liste());
            // Always reads the row with id 1, whichever employee is signed in.
            String tg = employeDao.getE( 1 ).getIdTG();
            try {
                switch (tg) {
                    case "1":
                        Intent go = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                        go.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        go.putExtra( "btn", "ARRIVE" );
                        startActivity( go );
                        break;
                    case "2":
                        Intent gos = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                        gos.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        gos.putExtra( "btn", "ARRIVE" );
                        startActivity( gos );
                        break;
                    case "3":
                        showDialog( "ARRIVE" );

                        break;
                    default:
                        startActivity( new Intent( getBaseContext(), Home_pointage.class ) );
                        break;
                }
            } catch (NullPointerException nule) {
                startActivity( new Intent( getApplicationContext(), MyActivity.class ) );
            }

        } else if (employeDao.liste().getCount() == 0) {
            showAlert( "Aucun employé trouvé" );
            // Besides the alert, the red status text is set to "Attente Départ" on white.
            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
            txt_alert_pointage_arrive.setText( "Attente Départ" );
            txt_alert_pointage_arrive.setBackgroundColor( Color.WHITE );
            txt_alert_pointage_arrive.setTextColor( Color.RED );
        }
        employeDao.close();
    }

    /**
     * Arrival routing like goTochoixMethode, except that method "3" opens showDialog2, which adds
     * the cancel-departure button.
     */
    public void goTochoixMethode1(View view) {
        employeDao = new EmployeDao( getApplicationContext() );
        employeDao.open();
        if (employeDao.liste().getCount() > 0) {
            Log.e("lista", "nahazo ve" + employeDao.liste());
            String tg = employeDao.getE( 1 ).getIdTG();
            try {
                switch (tg) {
                    case "1":
                        Intent go1 = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                        go1.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        go1.putExtra( "btn", "ARRIVE" );
                        startActivity( go1 );
                        break;
                    case "2":
                        Intent gos = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                        gos.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        gos.putExtra( "btn", "ARRIVE" );
                        startActivity( gos );
                        break;
                    case "3":
                        showDialog2( "ARRIVE" );
                        break;
                    default:
                        startActivity( new Intent( getBaseContext(), Home_pointage.class ) );
                        break;
                }
            } catch (NullPointerException nule) {
                startActivity( new Intent( getApplicationContext(), MyActivity.class ) );
            }

        } else if (employeDao.liste().getCount() == 0) {
            showAlert( "Aucun employé trouvé" );
            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
            txt_alert_pointage_arrive.setText( "Attente Départ" );
            txt_alert_pointage_arrive.setBackgroundColor( Color.WHITE );
            txt_alert_pointage_arrive.setTextColor( Color.RED );

        }
        employeDao.close();
    }

    /**
     * Departure routing: it passes "DEPART", opens showDialog1 for method "3", and silently
     * swallows any exception other than NullPointerException.
     */
    public void goToChoixMethode2(View view) {
        employeDao = new EmployeDao( getApplicationContext() );
        employeDao.open();
        if (employeDao.liste().getCount() > 0) {
            Log.e("Lista", "nahazo ve" + employeDao.liste());
            String tg = employeDao.getE( 1 ).getIdTG();
            try {
                switch (tg) {
                    case "1":
                        Intent go = new Intent( getApplicationContext(), Pointage_gps_activity.class );
                        go.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        go.putExtra( "btn", "DEPART" );
                        startActivity( go );
                        break;
                    case "2":
                        Intent gos = new Intent( getApplicationContext(), Pointage_NFC_activity.class );
                        gos.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        gos.putExtra( "btn", "DEPART" );
                        startActivity( gos );
                        break;
                    case "3":
                        showDialog1( "DEPART" );
                        break;
                    default:
                        startActivity( new Intent( getBaseContext(), Home_pointage.class ) );
                        break;
                }
            } catch (NullPointerException nule) {
                startActivity( new Intent( getApplicationContext(), MyActivity.class ) );
            } catch (Exception e) {

            }

        } else if (employeDao.liste().getCount() == 0) {
            showAlert( "Aucun employé trouvé" );
            txt_alert_pointage_arrive.setVisibility( View.VISIBLE );
            txt_alert_pointage_arrive.setText( "Attente Arrivée" );
            txt_alert_pointage_arrive.setBackgroundColor( Color.WHITE );
            txt_alert_pointage_arrive.setTextColor( Color.RED );
        }
        employeDao.close();
    }


    /**
     * Reads employe row 1 back, right after sign-in stored it, and logs whether it holds that login.
     */
    public void testme(Context context, String login) {
        // An absent row gives "KO"; a null login throws NullPointerException at equals.
        Employe stored = new EmployeDao(context).getE(1);
        Log.d("TESTME", (stored != null && login.equals(stored.getLogin()) ? "OK" : "KO") + " employe 1 = " + login);
    }

    public void setLocationManager() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // By Java precedence this is GPS || (GPS && NETWORK), which is true exactly when the GPS
        // provider is enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)  && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
            Log.e("setLocationManager" , "IF NDRAY");
            // The listener of an earlier call is replaced, not added to.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            // Runs on the looper of the thread that calls requestLocationUpdates, which is the
            // main thread here.
            locationListener = new LocationListener() {

                @TargetApi(Build.VERSION_CODES.M)
                @Override

                public void onLocationChanged(Location location) {
                    try {


                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // A fix at exactly 0,0 is treated as no position, so locationV keeps its
                        // previous value.
                        if (!(latitude == 0.0 && longitude == 0.0)) {
                            locationV = new Location( location );
                                locationV.setLongitude( location.getLongitude() );
                                locationV.setLatitude( location.getLatitude() );
                            Log.e("Longitude||Latitude", "---------Mahazo Location ve lekaaaa----------->");
                            Log.e("E_Longitude_Scan", "==>" + location.getLongitude());
                            Log.e("E_Latitude_Scan", "==>" + location.getLatitude());


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Both values default to granted, because below API 23 permissions are granted at
            // install time.
            int permissionCheck_fineLoc = PackageManager.PERMISSION_GRANTED;
            int permissionCheck_coarseLoc = PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionCheck_fineLoc = ActivityCompat.checkSelfPermission(Home_pointage.this, ACCESS_FINE_LOCATION);
                permissionCheck_coarseLoc = ActivityCompat.checkSelfPermission(Home_pointage.this, Manifest.permission.ACCESS_COARSE_LOCATION);

            }

            if (permissionCheck_fineLoc == PackageManager.PERMISSION_GRANTED
                    || permissionCheck_coarseLoc == PackageManager.PERMISSION_GRANTED) {
                // GPS provider only, at most one update every 1000 ms, with no minimum distance.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            }

        }else
            Log.e("setLocationManager" , "ELSE NDRAY");

    }

    public void checkPermissionLocationManager(String permission, int requestCode) {
        int locationPermissionCheck = -1;
        // A denied permission triggers an asynchronous request; a granted one starts updates
        // immediately through initPosition.
        locationPermissionCheck = ContextCompat.checkSelfPermission( Home_pointage.this, permission );
        // Check if the permission is not given previously
        if (locationPermissionCheck == PackageManager.PERMISSION_DENIED) {
            // Request the permission from the user
            ActivityCompat.requestPermissions( Home_pointage.this, new String[]{permission}, requestCode );
            Log.d("IF", "PORY");
        } else {
            Log.d("ELSE", "PORY");
            initPosition();
        }

    }

    public void initPosition() {
        setLocationManager();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        if (requestCode == ACCESS_FINE_LOCATION_PERMISSION_CODE) {
            // An empty grantResults, as happens when the request is cancelled, counts as a denial
            // and closes the activity.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                initPosition();
            } else {
                finish();
            }
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Both are released here. locationManager is always set whenever locationListener is,
        // since setLocationManager assigns the manager first.
        unregisterDataChanges();
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Straight-line distance in metres from locationV to the client's stored coordinates;
     * locationV must not be null. The result is also left in the distance field.
     */
    public float setDistanceClis(Client benef) {
        Location point = new Location( "NewLocation" );
        point.setLatitude( benef.getGps_lat() );
        point.setLongitude( benef.getGps_long() );
        Log.e("Latitude_bénéficiaire_", "BD==>" + benef.getGps_lat());
        Log.e("Longitude_bénéficiaire_", "BD==>" + benef.getGps_long());
        distance = this.locationV.distanceTo( point );
        Log.e("Distance_Benef", "==>" + distance);
        return distance;
    }

    /**
     * Distances come from setDistanceClis, which measures from locationV. Clients under 90 m are
     * returned as "nom;prenom" in list order.
     */
    public ArrayList<String> getByPosition(List<Client> clientsBD, Location locationVisteur) {

        ArrayList<String> list_clis_by_position = new ArrayList<>();

        int index = 0;
        float min = 0;
        for (Client c : clientsBD) {
            float distanceMax = setDistanceClis( c );
            // min starts at the first client's distance, whatever it is, and later changes only
            // for clients at 90 m or more.
            if (index == 0) {
                min = distanceMax;
            }

            // clients closer than 90 m are kept, otherwise track the nearest distance
            if (distanceMax < 90) {
                list_clis_by_position.add( c.getNom() + ";" + c.getPrenom() );
            } else {
                if (distanceMax < min) {
                    min = distanceMax;
                }
            }
            index++;
        }


        Log.e("Liste_clis_by", "positionAAA==>" + list_clis_by_position.size());

        // Example: distances 120, 40 and 300 return the second client and leave min at 120.
        // Distances 40 and 120 leave min at 40. With no clients the list is empty and distance
        // becomes 0.
        distance = min;
        return list_clis_by_position;
    }
}
