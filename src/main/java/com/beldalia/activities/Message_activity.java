/*
 * Android screen for writing and listing messages between the employee returned by getE(1) and
 * either a client or an administrative contact, including absence notices that can name a nearby
 * intervenante. init_user loads that employee, creates mHandler, then fills the recipient spinner,
 * the intervenante spinner and the expandable message list from local DAOs; it runs from onCreate
 * and again from onResume. A send button checks the subject and body, builds a Message, and passes
 * a URL to Sender along with mHandler. mHandler later reads a result code, may store the message
 * and a history entry, and reloads the list. Location fixes rebuild the intervenante spinner from
 * the intervenantes within range of the device, and the field message plus five parallel lists
 * carry state between these steps.
 */
package com.beldalia.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldalia.R;
import com.beldalia.adapters.MessageExpAdapter;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.IntervenanteDao;
import com.beldalia.dao.MessageDao;
import com.beldalia.modeles.Client;
import com.beldalia.modeles.Employe;
import com.beldalia.modeles.Historique;
import com.beldalia.modeles.Intervenante;
import com.beldalia.modeles.Message;
import com.beldalia.network.Sender;
import com.beldalia.util.CrashLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity is its own LocationListener: setLocationManager registers it for updates and
 * endGPS, called from onDestroy, unregisters it.
 */
public class Message_activity extends Activity implements LocationListener {


    /**
     * Used as the first-name value of the pseudo-client added last to the recipient spinner; with
     * CONTACT_NOM it lets attemp_send recognize the administrative contact and lets
     * setGroupParents label received messages.
     */
    public static final String ADMINISTRATIF = "administratif";

    private EditText et_sujet, et_note;


    private Spinner spin_clients, spinner_interv;

    private MessageExpAdapter adapter;

    private Button btn_send_note, btn_note_cancel, btn_send_note2, btn_note_cancel2,
            new_mess, new_absence;

    private ImageButton btnConf, btn_QR, btn_home;

    private Handler mHandler;
    /**
     * Holds the last Message returned by a send click. mHandler reads this field when the result
     * code arrives and writes it to the local table only if it is not null, so it must be set
     * before the code is handled.
     */
    private Message message;
    List<Intervenante> intervenantes;
    /**
     * Filled by setChildData. The expand listener of init_adapter2 indexes it by group position,
     * so its order must match the order setGroupParents used for the labels.
     */
    List<Message> contacts = new ArrayList<>();
    private Employe employe;
    EmployeDao employeDao = new EmployeDao();
    private ClientDao clientDao;
    private MessageDao messageDao;
    private IntervenanteDao intervenanteDao;

    private LinearLayout layoutDestView, layoutDestView_t1,
            layoutDestView_t2, layoutMessView;
    private ExpandableListView exp_list_view, exp_list_view1, exp_lv_mess_absence;
    private ProgressBar progres;

    /**
     * Group labels for the expandable list, one per stored message.
     */
    private ArrayList<String> parentItems;
    private ArrayList<Object> childItems;

    /**
     * idItems, idItemsLus and idGDItems hold each message's id, statut and idGD at the same index
     * as parentItems, and setGroupParents rebuilds all four together.
     */
    private ArrayList<Integer> idItems;
    private ArrayList<Integer> idItemsLus;
    private ArrayList<Integer> idGDItems;




    private RadioGroup radioGroup;
    private RadioButton genderradioButton;


    private RadioButton choix1, choix3;

    private TextView alert_employe_vides;


    private final String CONTACT_NOM = "Contact";
    /**
     * maj is bound to view id mj and receives the "Maj :" text, while version is bound to id maj
     * and receives the app version, so field names and view ids are crossed.
     */
    private TextView maj;
    TextView version;


    protected LocationManager locationManager;
    /**
     * Distance in meters. Each setDistance_du_intervenante call overwrites it, and getByPosition
     * then overwrites it again with its tracked minimum.
     */
    float distance = 0;
    /**
     * Origin for every distance check. It holds either a last known fix taken in
     * setLocationManager or a copy made in onLocationChanged.
     */
    public Location locationV;

    private static final int ACCESS_FINE_LOCATION_PERMISSION_CODE = 101;

    /**
     * Name selected in spinner_interv at the moment an absence message is sent.
     */
    String emp = "";

    /**
     * Only onLocationChanged writes these two fields. Both at zero means no live fix has been
     * accepted yet, and init_intervenante then skips the distance filter.
     */
    private double longitude = 0;
    private double latitude = 0;

    String[] employeArray;

    /**
     * Names of the intervenantes within range, copied from the list that getByPosition returns.
     */
    String[] intervenanteArray;


    private TextView  txtV1 , textView_intervenants;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentItems = new ArrayList<String>();
        idItems = new ArrayList<Integer>();
        idItemsLus = new ArrayList<Integer>();
        idGDItems = new ArrayList<Integer>();
        childItems = new ArrayList<Object>();

        // init_views ends by calling init_user, which needs every view bound first and already
        // runs init_intervenante, so the call below makes the intervenante load run a second time.
        init_views();
        new CrashLogger(getApplicationContext()).setupCrashLogWriter();

        // Récupérer les intervenants
        init_intervenante();

    }




    private void init_views() {
        setContentView(R.layout.layout_message);

        this.spin_clients = (Spinner) this.findViewById(R.id.spinner_dest);


        this.et_sujet = (EditText) this.findViewById(R.id.et_sujet);
        this.et_note = (EditText) this.findViewById(R.id.et_note);


        this.maj = (TextView) this.findViewById(R.id.mj);
        this.version = (TextView) this.findViewById(R.id.maj);

        this.btn_send_note = (Button) this.findViewById(R.id.btn_note_send);
        this.btn_note_cancel = (Button) this.findViewById(R.id.btn_note_cancel);

        this.btn_send_note2 = (Button) this.findViewById(R.id.btn_note_send2);
        this.btn_note_cancel2
                = (Button) this.findViewById(R.id.btn_note_cancel2);



        this.new_mess = (Button) this.findViewById(R.id.new_mess);
        this.new_absence = (Button) this.findViewById(R.id.new_absence);


        this.btn_home = (ImageButton) this.findViewById(R.id.buttonhome);

        this.exp_list_view = (ExpandableListView) this
                .findViewById(R.id.exp_lv_mess);
        // Two-pixel dividers with no group arrow; the other two lists receive the same setup
        // below.
        this.exp_list_view.setDividerHeight(2);
        this.exp_list_view.setGroupIndicator(null);
        this.exp_list_view.setClickable(true);


        this.exp_list_view1 = (ExpandableListView) this
                .findViewById(R.id.exp_lv_mess1);
        this.exp_list_view1.setDividerHeight(2);
        this.exp_list_view1.setGroupIndicator(null);
        this.exp_list_view1.setClickable(true);

        this.exp_lv_mess_absence = (ExpandableListView) this
                .findViewById(R.id.exp_lv_mess_absence);
        this.exp_lv_mess_absence.setDividerHeight(2);
        this.exp_lv_mess_absence.setGroupIndicator(null);
        this.exp_lv_mess_absence.setClickable(true);


        this.progres = (ProgressBar) findViewById(R.id.progressBar_mes);

        this.layoutDestView = (LinearLayout) findViewById(R.id.layoutDestView);
        this.layoutMessView = (LinearLayout) findViewById(R.id.layoutMessView);


        ImageButton btn_retour_qr = (ImageButton) findViewById(R.id.btn_retour_qr);
        // Made visible here, but setFooter hides the same view again as btn_QR once init_user
        // finds an employee.
        btn_retour_qr.setVisibility(View.VISIBLE);

        this.btnConf = (ImageButton) this.findViewById(R.id.button5);
        this.btnConf.setOnClickListener(configListener);

        // Runs before init_user. When permission is already granted, setLocationManager may set
        // locationV at once or finish the activity if no provider is enabled. Otherwise the answer
        // arrives later in onRequestPermissionsResult.
        this.checkPermissionLocationManager(Manifest.permission.ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION_PERMISSION_CODE);

        this.layoutDestView_t1 = (LinearLayout) findViewById(R.id.layoutDestView_t1);
        this.layoutDestView_t2 = (LinearLayout) findViewById(R.id.layoutDestView_t2);



        this.choix1 = (RadioButton) findViewById(R.id.checkBox);
        this.choix3 = (RadioButton) findViewById(R.id.checkBox3);

        this.txtV1 = (TextView) findViewById(R.id.textView_checkbox);

        this.radioGroup = (RadioGroup) findViewById(R.id.radio);
        this.textView_intervenants = (TextView) findViewById(R.id.textView_intervenants);

        this.spinner_interv = (Spinner) findViewById(R.id.spinner_interv);


        this.alert_employe_vides = (TextView)findViewById(R.id.alert_employe_vides);

        // Must follow all the view lookups above, because it fills the spinners, the list and the
        // footer views.
        init_user();

        this.btn_send_note.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Plain-message path: attemp_send2 always sets absence and intervenante to "Null".
                // The returned Message goes into the field that mHandler reads.
                message = Message_activity.this.attemp_send2();
                Log.e("MESSAGE SEND1", "==> " + message);
            }
        });


        this.btn_send_note2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Absence path: attemp_send also reads the radio choice and the intervenante
                // selected in spinner_interv.
                message = Message_activity.this.attemp_send();
                Log.e("MESSAGE SEND2", "==> " + message);
            }
        });

        this.btn_note_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides both form sections and shows both start buttons again. The typed subject
                // and body stay in their fields.
                layoutDestView.setVisibility(View.GONE);
                layoutMessView.setVisibility(View.GONE);
                new_mess.setVisibility(View.VISIBLE);
                new_absence.setVisibility(View.VISIBLE);
            }
        });

        this.btn_note_cancel2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                layoutDestView.setVisibility(View.GONE);
                layoutMessView.setVisibility(View.GONE);
                new_mess.setVisibility(View.VISIBLE);
                new_absence.setVisibility(View.VISIBLE);
            }
        });





        this.new_mess.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                layoutDestView.setVisibility(View.VISIBLE);
                layoutMessView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so the hidden button keeps its space in the layout.
                new_absence.setVisibility(View.INVISIBLE);
                layoutDestView_t2.setVisibility(View.GONE);
                layoutDestView_t1.setVisibility(View.VISIBLE);
                exp_list_view.setVisibility(View.VISIBLE);
                exp_lv_mess_absence.setVisibility(View.GONE);
                exp_list_view1.setVisibility(View.GONE);

            }
        });


        this.btn_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });



        this.new_absence.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the same form as new_mess, but with the second destination block and the
                // absence radio choices shown.
                layoutDestView.setVisibility(View.VISIBLE);
                layoutMessView.setVisibility(View.VISIBLE);
                choix1.setVisibility(View.VISIBLE);
                choix3.setVisibility(View.VISIBLE);
                txtV1.setVisibility(View.VISIBLE);

                new_mess.setVisibility(View.INVISIBLE);

                layoutDestView_t1.setVisibility(View.GONE);
                layoutDestView_t2.setVisibility(View.VISIBLE);
                exp_list_view.setVisibility(View.VISIBLE);
                exp_lv_mess_absence.setVisibility(View.GONE);
                exp_list_view1.setVisibility(View.GONE);

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the btn_retour item is handled. It opens Choix_pointage without calling finish, so
        // this screen stays underneath.
        int id = item.getItemId();

        if (id == R.id.btn_retour) {
            Intent i = new Intent(this, Choix_pointage.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Listener for the settings button: it opens Choix_pointage and keeps this screen on the
     * stack.
     */
    private ImageButton.OnClickListener configListener =
            new ImageButton.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), Choix_pointage.class);
                    startActivity(intent);
                }
            };



    /**
     * The group's checked id is used only for logging and is -1 when nothing is checked.
     * Visibility changes depend on which button was clicked and whether it is now checked: choix 1
     * hides the intervenante spinner, its label and the empty-list alert, while choix 3 shows the
     * spinner and its label.
     */
    public void onRadioButtonClicked (View view) {

        boolean checked = ((RadioButton) view).isChecked();

        int setGroup = radioGroup.getCheckedRadioButtonId();
        genderradioButton = (RadioButton) findViewById(setGroup);

        if (setGroup == -1) {
            Log.e("Text_radio", "==>" + "Null");
        }
        else {
            Log.e("Text_radio", "==>" + genderradioButton.getText());
        }
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.checkBox:
                if (checked) {
                    // choix 1
                    spinner_interv.setVisibility(View.INVISIBLE);
                    textView_intervenants.setVisibility(View.INVISIBLE);
                    alert_employe_vides.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.checkBox3:
                if (checked) {
                    // choix 3
                    spinner_interv.setVisibility(View.VISIBLE);
                    textView_intervenants.setVisibility(View.VISIBLE);
                }
                break;

        }


    }

    /**
     * Fills spinner_interv with a fixed list of three names instead of the stored intervenantes.
     * The try block covers only hiding the alert and logging the list, which is still empty at
     * that point.
     */
    public void addItemsOnSpinner2() {

        this.spinner_interv = (Spinner) findViewById(R.id.spinner_interv);
        List<String> list = new ArrayList<String>();

        try {
            alert_employe_vides.setVisibility(View.INVISIBLE);
            Log.e("List_employes", "==>" + list);

        } catch (Exception e) {
            e.printStackTrace();
        }
        list.add("Rakoto");
        list.add("Ranaivo");
        list.add("Rabia");

        ArrayAdapter<String> dataAdapter = null;
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list
        );

        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_interv.setAdapter(dataAdapter);

        Log.e("Liste_misy", "==>" + (list.size()));

    }


    /**
     * Computes the straight-line distance in meters from locationV to the intervenante's stored
     * coordinates with Location.distanceTo, and also writes it to the distance field. locationV
     * must not be null; init_intervenante calls this path only after a live fix has set locationV.
     */
    private float setDistance_du_intervenante(Intervenante intervenante) {
        Location prevuLocation = new Location("NewLocation");
        prevuLocation.setLatitude(intervenante.getLatitude());
        prevuLocation.setLongitude(intervenante.getLongitude());
        Log.e("Latitude_intervenante_", "BD==>" + intervenante.getLatitude());
        Log.e("Longitude_intervenante_", "BD==>" + intervenante.getLongitude());
        distance = locationV.distanceTo(prevuLocation);
        Log.e("Distance", "==>" + distance);

        return distance;
    }

    /**
     * Returns the names of intervenantes closer than the threshold, in list order and with
     * duplicates kept; the locationV parameter is not read, and the field is used instead.
     */
    private ArrayList<String> getByPosition(List<Intervenante> intervenantes, Location locationV) {
        ArrayList<String> intervenantes_filtres = new ArrayList<>();
        int i = 0;
        float plus_proche = 0;
        float distances = 0;
        for (Intervenante i_intervenante : intervenantes) {
            distances = this.setDistance_du_intervenante(i_intervenante);
            // plus_proche starts at the first distance and afterwards only drops for entries
            // beyond the threshold. Example: distances of 5 km and then 12,000 km give a list with
            // the first name only, and plus_proche stays at 5,000 m because 12,000 km is not
            // smaller.
            if (i == 0) {
                plus_proche = distances;
            }
            // Seules les intervenantes à moins de 9 000 km sont retenues
            if (distances < 9000000) {
                // Names are added without a check for duplicates, so two intervenantes with the
                // same nom both appear.
                intervenantes_filtres.add(i_intervenante.getNom());
            } else if (distances < plus_proche) {
                plus_proche = distances;
            }
            i++;
        }

        Log.e("LISTE_INTERV_BY_", "POSITION==>" + intervenantes_filtres.size());
        distance = plus_proche;
        return intervenantes_filtres;
    }

    /**
     * The first test is true exactly when GPS is enabled, because its second part also requires
     * GPS. If GPS has no last known fix and the network provider is enabled, network updates are
     * requested as well.
     */
    public void setLocationManager() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            // mise à jour toutes les 2 s ou tous les 10 m
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10.0f, this);
            if (locationManager != null) {
                // A last known fix sets only locationV, not the latitude and longitude fields, so
                // the in-range list still waits for the first onLocationChanged call.
                locationV = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (locationV == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10.0f, this);
                    if (locationManager != null) {
                        locationV = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                }
            }
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10.0f, this);
            if (locationManager != null) {
                locationV = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

        } else {
            // With neither provider enabled, the user sees this toast and the screen closes, since
            // every distance check needs a position.
            Toast.makeText(getApplicationContext(), "Veuillez activer votre GPS" +
                    " ou votre donnée mobile", Toast.LENGTH_LONG).show();

            this.finish();
        }
    }

    /**
     * Checks whatever permission string is passed in, despite the parameter name. When the
     * permission is denied, the request is asynchronous and initPosition runs later from
     * onRequestPermissionsResult; when it is already granted, location starts at once.
     */
    public void checkPermissionLocationManager(String ACCESS_FINE_LOCATION, int REQUEST_CODE) {
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION}, REQUEST_CODE);
        } else {
            initPosition();

        }
    }

    public void initPosition() {
        setLocationManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_PERMISSION_CODE:
                // An empty grantResults array, as happens when the request is interrupted, counts
                // as a refusal and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPosition();
                } else {
                    this.finish();
                }
        }
    }

    /**
     * Unregisters this listener so that no fixes arrive after the activity is destroyed. Setting
     * the manager to null makes a second call skip removeUpdates.
     */
    public void endGPS() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            // Reached even when locationManager was already null, which leaves it null.
            locationManager = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        endGPS();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // The fields take the new coordinates even when one of them is exactly zero. Such a
            // fix leaves locationV unchanged and does not refresh the spinner.
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            if (latitude != 0 && longitude != 0) {
                // The copy constructor already carries the coordinates; the two setters that
                // follow write the same values again.
                this.locationV = new Location(location);
                this.locationV.setLongitude(location.getLongitude());
                this.locationV.setLatitude(location.getLatitude());
                Log.e("Longitude||Latitude", "---------Mahazo Location ve lekaaaa----------->");
                Log.e("E_Longitude_Scan", "==>" + location.getLongitude());
                Log.e("E_Latitude_Scan", "==>" + location.getLatitude());

                // Each accepted fix reloads the intervenantes from the database and resets the
                // spinner adapter, so the current selection can change while the user is filling
                // in the form.
                init_intervenante();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads every intervenante. Once a live fix exists, it fills spinner_interv with the names
     * within range. With no fix, or no one in range, the spinner keeps whatever adapter it had
     * before.
     */
    private void init_intervenante() {

        intervenanteDao = new IntervenanteDao(this.getApplicationContext());
        intervenanteDao.open();
        intervenantes = intervenanteDao.getListIntervenante();
        Log.e("List_Intervenantes_", "via_BD==>" + intervenanteDao.getListIntervenante());
        // Both coordinates are non-zero only after onLocationChanged has accepted a fix, and that
        // same step also set locationV.
        if (this.longitude != 0 && this.latitude != 0) {
            //Intervenant plus proche
            ArrayList<String> intervenanteList_voisinage = getByPosition(intervenantes, this.locationV);
            intervenanteArray = new String[intervenanteList_voisinage.size()];

            int y = 0;
            for (String intervenant : intervenanteList_voisinage) {
                intervenanteArray[y] = intervenant;
                y++;
            }

            Log.e("INTERVENANTE_BY__", "position==>" + intervenanteList_voisinage.size());

            // An empty in-range list only logs a message, leaving the previous spinner content in
            // place.
            if (intervenanteArray.length != 0) {
                Log.e("Liste_Array_List_", "_proche==>" + intervenanteArray.length);
                List<String> intervenant_xApp = new ArrayList<String>();

                for (String intervenante : intervenanteList_voisinage) {
                    intervenant_xApp.add(intervenante);
                    Log.e("Intervenant_plus_proche", "==>" + intervenante);
                    Log.e("Liste_interv_plus_", "_proche==>" + intervenant_xApp.size());

                    // A new adapter is built on every pass, and each one holds the names gathered
                    // so far. With three names, the adapters hold one, two and then three items,
                    // so the final spinner shows the whole list.
                    spinner_interv = (Spinner) findViewById(R.id.spinner_interv);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, intervenant_xApp);

                    dataAdapter.
                            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_interv.setAdapter(dataAdapter);

                }


            }else {
                if (this.longitude != 0 && this.latitude != 0) {
                    Log.e("Interv_plus_proche==>", "Tsy misy");
                }
            }
        }else {
                Log.e("Location_Long_Lat", "==>Geolocation_Null");

        }

    }



    /**
     * Builds and sends an absence message. It returns an empty Message when validation fails, and
     * the click handler still stores that Message in the field.
     */
    private Message attemp_send() {
        boolean cancel = false;
        Message message = new Message();
        employeDao = new EmployeDao(getApplicationContext());
        employeDao.open();

        intervenanteDao = new IntervenanteDao(this.getApplicationContext());
        intervenanteDao.open();
        intervenantes = intervenanteDao.getListIntervenante();


        // Both fields are checked before the result is used, so an empty subject and an empty body
        // show their errors at the same time.
        if (TextUtils.isEmpty(et_note.getText())) {
            et_note.setError("Veuillez ajouter votre message");
            cancel = true;
        }
        if (TextUtils.isEmpty(et_sujet.getText())) {
            et_sujet.setError("Veuillez ajouter un objet");
            cancel = true;
        }


        if (!cancel) {


            message.setMessage(et_note.getText().toString());
            message.setObjet(et_sujet.getText().toString());



            // Formats day-month-year, then hour:minute:second, with every part except the year
            // padded to two digits. Calendar.MONTH is zero-based, hence the +1: month index 2
            // prints "03", and 9 seconds prints "09".
            Calendar date = Calendar.getInstance();

            message.setDatem(convert(date.get(Calendar.DAY_OF_MONTH))
                    + "-" + convert(date.get(Calendar.MONTH) + 1)
                    + "-" + convert(date.get(Calendar.YEAR))
                    + " à " + convert(date.get(Calendar.HOUR_OF_DAY))
                    + ":" + convert(date.get(Calendar.MINUTE))
                    + ":" + convert(date.get(Calendar.SECOND)));

            // init_spinner always appends the admin entry, so the spinner is never empty and has a
            // selected item. The cast depends on the adapter holding Client objects.
            Client clt = (Client) spin_clients.getSelectedItem();

            // The admin entry sends to the employee's contact_admin value, and any other client
            // sends to its numeric id as text. setGroupParents later labels a recipient containing
            // "/" as the admin contact and parses anything else as a client id.
            if (clt.getNom().equals(CONTACT_NOM) && clt.getPrenom().equals(ADMINISTRATIF)) {
                message.setA(employe.getContact_admin());
                Log.e("contact_admin", "==>" + employe.getContact_admin());
            } else {
                message.setA("" + clt.getId());

            }
            message.setDe("" + employe.getIdUsg());
            message.setType("SEND");

            // The selected name, or null when the spinner has no items; the list below receives it
            // only when it is not null.
            this.emp = (String) spinner_interv.getSelectedItem();
            Log.e("Absence_selectionné", "==>" + this.emp);

            List<String> id_intervenantes_list = new ArrayList<>();
            if (this.emp == null) {
                Log.e("Valeur_selectionné_ko", "==>"+this.emp);
            }else {
                Log.e("Valeur_selectionné_ok", "==>"+this.emp);
                id_intervenantes_list.add(this.emp);
            }
            Log.e("Size_List_absences","==>"+id_intervenantes_list.size());

            // Choix 1 sets absence "1" with no intervenante. Choix 3 sets absence "2", plus a name
            // if one is selected. When no radio button is checked, neither field is set by this
            // switch.
            switch(radioGroup.getCheckedRadioButtonId()){
                case R.id.checkBox:
                    message.setAbscence("1");
                    message.setInterv_plus_proche("Null");

                    break;

                case R.id.checkBox3:
                    message.setAbscence("2");
                    // Ajout Intervenant.
                    if ((id_intervenantes_list.size()) != 0){

                        // Every intervenante whose nom equals the selection writes its nom and
                        // prenom, so when names repeat, the last match in the list wins. Any
                        // exception during the loop is only logged.
                        try {
                            for (Intervenante intervenante: intervenantes) {
                                if (this.emp.equals(intervenante.getNom())) {
                                    message.setInterv_plus_proche(String.valueOf(intervenante.getNom() + " " + intervenante.getPrenom()));

                                    Log.e("Matricule_Intervenante", "==>" + intervenante.getMat_intervenant());
                                    Log.e("Nom _Intervenante", "==>" + intervenante.getNom() + intervenante.getPrenom());

                                }
                            }

                        } catch (Exception e) {
                            Log.e("Comparaison_Nom_interv", "Inégale");
                        }
                    } else {
                        // "Null" is the marker that the setChildData methods check to decide which
                        // lines to show.
                        message.setInterv_plus_proche("Null");
                    }

                    break;
            }


            // Statut 1 is set before sending. The expand listener of init_adapter2 reports only
            // messages whose statut is 0.
            message.setStatut(1);
            showProgress(true);
            // The request target is the employee's note URL followed by the Message's string form.
            // The outcome comes back as a code handled by mHandler.
            Sender ruSender = new Sender(
                    getApplicationContext(), employe.toUrlNote() + message.toString(),
                    mHandler);
            ruSender.execute();


            // The form closes as soon as the send starts, before any result arrives. clear runs
            // only on success codes, so after a failure the text is still in the fields.
            layoutDestView.setVisibility(View.GONE);

            layoutMessView.setVisibility(View.GONE);
            // Only new_mess is shown again here; attemp_send2 brings back new_absence instead.
            new_mess.setVisibility(View.VISIBLE);
        }

        return message;
    }




    /**
     * Uses the same validation, timestamp and recipient steps as attemp_send, but for a plain
     * message with no radio or spinner input.
     */
    private Message attemp_send2() {
        boolean cancel = false;
        Message message = new Message();
        employeDao = new EmployeDao(getApplicationContext());
        employeDao.open();


        if (TextUtils.isEmpty(et_note.getText())) {
            et_note.setError("Veuillez ajouter votre message");
            cancel = true;
        }
        if (TextUtils.isEmpty(et_sujet.getText())) {
            et_sujet.setError("Veuillez ajouter un objet");
            cancel = true;
        }

        if (!cancel) {

            message.setMessage(et_note.getText().toString());
            message.setObjet(et_sujet.getText().toString());



            Calendar date = Calendar.getInstance();

            message.setDatem(convert(date.get(Calendar.DAY_OF_MONTH))
                    + "-" + convert(date.get(Calendar.MONTH) + 1)
                    + "-" + convert(date.get(Calendar.YEAR))
                    + " à " + convert(date.get(Calendar.HOUR_OF_DAY))
                    + ":" + convert(date.get(Calendar.MINUTE))
                    + ":" + convert(date.get(Calendar.SECOND)));

            Client clt = (Client) spin_clients.getSelectedItem();

            if (clt.getNom().equals(CONTACT_NOM) && clt.getPrenom().equals(ADMINISTRATIF)) {
                message.setA(employe.getContact_admin());
                Log.e("contact_admin", "==>" + employe.getContact_admin());
            } else {
                message.setA("" + clt.getId());

            }


            message.setDe("" + employe.getIdUsg());
            message.setType("SEND");

            // Both markers set to "Null" make setChildData show only the subject and the body.
            message.setAbscence("Null");
            message.setInterv_plus_proche("Null");

            message.setStatut(1);
            showProgress(true);
            Sender ruSender = new Sender(
                    getApplicationContext(), employe.toUrlNote() + message.toString(),
                    mHandler);
            ruSender.execute();


            layoutDestView.setVisibility(View.GONE);

            layoutMessView.setVisibility(View.GONE);
            // new_mess, hidden by new_absence, is not shown again here; the cancel buttons do show
            // it.
            new_absence.setVisibility(View.VISIBLE);

        }

        return message;
    }

    /**
     * Pads single-digit values with a leading zero: 7 becomes "07", while 14 and the year are
     * unchanged. 0 + res concatenates an int with a String.
     */
    private String convert(int d) {
        String res = String.valueOf(d);

        // Only a length of exactly one is padded; longer strings pass through unchanged.
        if (res.length() == 1)
            res = 0 + res;

        return res;
    }


    /**
     * Runs only when at least one employee row exists; otherwise it opens MyActivity without
     * finishing this screen.
     */
    private void init_user() {
        employeDao = new EmployeDao(getApplicationContext());
        employeDao.open();
        if (employeDao.liste().getCount() > 0) {

            // Every send, footer and post_data call in this screen reads this employee.
            employe = employeDao.getE(1);

            // Must run before any send click, because each Sender receives mHandler.
            init_handler();


            init_spinner();
            init_intervenante();

            // Each of the three calls sets a new adapter and expand listener on exp_list_view, so
            // the adapter from init_adapter2 is the one that remains after init_user.
            init_adapter();
            init_adapter1();
            init_adapter2();

            setFooter();
        } else {
            Intent i = new Intent(getBaseContext(), MyActivity.class);
            startActivity(i);
        }
    }

    private void setFooter() {

        /*--------------- Footer ---------------*/

        this.btn_QR = (ImageButton) this.findViewById(R.id.btn_retour_qr);
        btn_QR.setVisibility(View.INVISIBLE);

        // The footer reloads the employee with getE(1) to read its maj value.
        employeDao.open();
        String footer = "";
        try {
            // Builds a "V" prefix with versionName, followed by versionCode in parentheses, from
            // the app's own package info.
            footer = "V"
                    + getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName
                    + " ("
                    + String.valueOf(getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode)
                    + ") (c) BeldaLia";
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package is rethrown as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
        this.version.setText(footer);

        // Written to the view bound to id mj; see the note on the maj field.
        this.maj.setText("Maj :" + employeDao.getE(1).getMaj());

    }

    private void init_handler() {
        // Handler() binds to the looper of the thread that creates it, which here is the main
        // thread through onCreate or onResume, so the UI calls below can run directly. msg.obj
        // must be a String code or null.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {

                if (msg.obj != null) {

                    switch ((String) msg.obj) {

                        // Codes 12, 13 and 14 each hide the progress bar, record a failed history
                        // entry with add_story(0) and show their own toast.
                        case "12":
                            showProgress(false);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Le service est inaccessible pour le moment,veuillez reéssayer plus tard",
                                    Toast.LENGTH_SHORT).show();
                            add_story(0);
                            break;
                        case "14":
                            add_story(0);
                            showProgress(false);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Le message n'a pas été envoyé, Veuillez vérifier votre connexion",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case "13":
                            showProgress(false);
                            add_story(0);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Le message n'a pas été envoyé, Veuillez vérifier le champ machine de votre configuration",
                                    Toast.LENGTH_SHORT).show();
                            break;

                        // Code 15 stores the message, clears the fields and reloads the list, but
                        // writes no history entry and shows no toast.
                        case "15":
                            showProgress(false);
                            if (message != null) {
                                messageDao = new MessageDao(getApplicationContext());
                                messageDao.open();
                                messageDao.ajoutMes(message);
                                messageDao.close();

                            }
                            clear();
                            // Reloads with init_adapter only, so the expand listener that
                            // init_adapter2 had set is replaced by init_adapter's listener.
                            init_adapter();



                            break;

                        // "10" et tout autre code : message envoyé
                        default:
                            // Any code not matched above counts as success: the message is stored,
                            // add_story(1) is recorded and a toast is shown, but only when the
                            // message field is not null.
                            showProgress(false);
                            if (message != null) {
                                messageDao = new MessageDao(getApplicationContext());
                                messageDao.open();
                                messageDao.ajoutMes(message);
                                messageDao.close();


                                add_story(1);
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Message Envoyé avec succès",
                                        Toast.LENGTH_SHORT).show();

                            }
                            clear();
                            init_adapter();



                            break;
                    }

                } else {
                    // A null obj only hides the progress bar and shows the connection toast, with
                    // no history entry.
                    showProgress(false);
                    Toast.makeText(
                            getApplicationContext(),
                            "Le message n'a pas été envoyé, Veuillez vérifier votre connexion",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

    }


    /**
     * Called only on the two success paths, so failures keep the user's text.
     */
    private void clear() {
        this.et_note.setText("");
        this.et_sujet.setText("");
    }

    /**
     * Shows every stored client, plus an admin entry built from CONTACT_NOM and ADMINISTRATIF that
     * is always last. The spinner labels come from Client.toString.
     */
    private void init_spinner() {
        clientDao = new ClientDao(getApplicationContext());
        clientDao.open();
        List<Client> clients = clientDao.getAllComments();
        // Ajout de l'admin comme dernier contact

        Client adm = new Client();
        adm.setNom(CONTACT_NOM);
        adm.setPrenom(ADMINISTRATIF);

        // The admin entry has no id set, which is why attemp_send checks its name fields before
        // reading getId.
        clients.add(adm);
        ArrayAdapter<Client> dataAdapter = new ArrayAdapter<Client>(this,
                android.R.layout.simple_spinner_item, clients);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_item);
        spin_clients.setAdapter(dataAdapter);
        clientDao.close();
    }

    /**
     * Fills spinner_interv with the stored employees, plus a placeholder employee whose login is
     * "Intervenante".
     */
    private void init_spinner2() {
        employeDao = new EmployeDao(getApplicationContext());
        employeDao.open();
        List<Employe> employes = employeDao.getAllComments();

        // Only the login is set on the placeholder, so every other field keeps its default value.
        Employe adm = new Employe();
        adm.setLogin("Intervenante");

        employes.add(adm);
        ArrayAdapter<Employe> dataAdapter = new ArrayAdapter<Employe>(this,
                android.R.layout.simple_spinner_item, employes);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner_interv.setAdapter(dataAdapter);
        employeDao.close();
    }



    /**
     * Rebuilds the parent labels and then the child details in that order, because both read the
     * message table in the same order and must line up by index. It then attaches a new adapter
     * and listener.
     */
    private void init_adapter() {

        setGroupParents();
        setChildData();
        adapter = new MessageExpAdapter(parentItems, childItems,
                idItems, idItemsLus, idGDItems,getApplicationContext());
        adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
        exp_list_view.setAdapter(adapter);
        //listener au click dexpand masquer les autres


        exp_list_view.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            // Each listener keeps its own last expanded position, starting at -1, so only one
            // group stays open at a time.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition)
            {
                // The test compares against the previous position only; when it is still -1,
                // collapseGroup is called with -1.
                if(groupPosition != previousItem )
                    exp_list_view.collapseGroup(previousItem );
                previousItem = groupPosition;

                // messageDao is whatever DAO the field holds at expand time, the last one opened
                // by setGroupParents or a setChildData method. idItems shares the group index
                // because setGroupParents built both in one loop.
                messageDao.update(idItems.get(groupPosition));
                Log.d("843 => ", "DONE");
                Log.e("ID ITEM ", "==> "+idItems );
                Log.e("POSITION", "==> "+idItems.get(groupPosition));
            }
        });


    }

    /**
     * Same steps as init_adapter, but the child details come from setChildData1.
     */
    private void init_adapter1() {

        setGroupParents();
        // setChildData1 adds nothing for skipped messages, so childItems can be shorter than
        // parentItems, and children then shift to earlier groups.
        setChildData1();
        adapter = new MessageExpAdapter(parentItems, childItems,
                idItems, idItemsLus, idGDItems,getApplicationContext());
        adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
        exp_list_view.setAdapter(adapter);
        //listener au click dexpand masquer les autres


        exp_list_view.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition)
            {
                if(groupPosition != previousItem )
                    exp_list_view.collapseGroup(previousItem );
                previousItem = groupPosition;

                messageDao.update(idItems.get(groupPosition));
                Log.d("866 => ", "DONE");
                Log.e("ID ITEM ", "==> "+idItems );
                Log.e("POSITION", "==> "+idItems.get(groupPosition));
            }
        });


    }

    /**
     * Same adapter setup as init_adapter, with children from setChildData2. Its listener updates
     * and reports only messages with statut 0.
     */
    private void init_adapter2() {

        setGroupParents();
        setChildData2();
        adapter = new MessageExpAdapter(parentItems, childItems, idItems,
                idItemsLus, idGDItems,getApplicationContext());

        adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
        exp_list_view.setAdapter(adapter);
        //listener au click dexpand masquer les autres


        exp_list_view.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition)
            {
                if(groupPosition != previousItem )
                    exp_list_view.collapseGroup(previousItem );
                previousItem = groupPosition;

                // contacts here is the field filled by setChildData during the earlier
                // init_adapter call, not the local list inside setChildData2. Positions match only
                // while the message table is unchanged between those reads.
                if (contacts.get(groupPosition).getStatut() == 0) {

                    // The same message is also passed to post_data below; both steps run on every
                    // expand while the stored statut stays 0.
                    messageDao.update(idItems.get(groupPosition));
                    // Envoi des données dans le serveur
                    post_data(contacts.get(groupPosition).getIdGD());

                    Log.d("889 => ", contacts.get(groupPosition).toJson().toString());

                }
            }
        });

    }

    /**
     * Reports an idGD to the employee's machine host with an asynchronous OkHttp POST. The id
     * travels in the query string and the body carries one fixed key/value pair.
     */
    public void post_data(int idGD) {

        EmployeDao em = new EmployeDao(getApplicationContext());
        Employe employe = em.getE(1);

        // This local employee shadows the field, and it is read through a new EmployeDao rather
        // than the field's DAO.
        String MT = employe.getMachine();

        String url = "http://" + MT + employe.toUrlNote() +  "&id_gd=" + idGD;

        // A POST request needs a body, and this one carries only a placeholder pair.
        FormBody formBody = new FormBody.Builder()
                .add("key", "value")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // The response is closed without being read, and a failure is dropped, so the caller never
        // learns whether the report arrived.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });


    }

    /**
     * Same zero-padding as convert; add_story calls this public copy.
     */
    public String convert_date(int d) {
        String res = String.valueOf(d);

        if (res.length() == 1)
            res = 0 + res;

        return res;
    }


    private void setChildData() {

        // Sets the field before the local array of the same name is declared, so this line refers
        // to the field.
        childItems = new ArrayList<>();
        messageDao = new MessageDao(getApplicationContext());
        messageDao.open();
        intervenanteDao = new IntervenanteDao(this.getApplicationContext());
        intervenanteDao.open();
        intervenantes = intervenanteDao.getListIntervenante();
        // Also refreshes the intervenantes and contacts fields; contacts is later read by the
        // expand listener of init_adapter2.
        contacts = messageDao.getAllComments();

        // Array list for child items
        ArrayList<String> childTem0;

        String[] childItems = new String[contacts.size()];


        for (Message st : contacts) {

            // Create a new Array list for child items for each parent
            ArrayList<String> child_ = new ArrayList<>();


            // The branches are tested in order, and "Null" marks an unset value. Absence "2" with
            // intervenante "A B" skips the first two branches and shows four lines. A message that
            // matches no branch still gets an empty entry, which keeps the indexes aligned.
            if ((st.getAbscence().equals("Null")) && (st.getInterv_plus_proche().equals("Null"))) {

                child_.add("Objet:" + st.getObjet());

                child_.add("Message: " + st.getMessage());
            }

            else if (((st.getAbscence().equals("1")) || st.getAbscence().equals("2")) && (st.getInterv_plus_proche().equals("Null"))) {
                child_.add("Objet: " + st.getObjet());

                child_.add("Message: " + st.getMessage());
                child_.add("Absence(choix): " + st.getAbscence());

            }

            else if (((st.getAbscence().equals("1")) || (st.getAbscence().equals("2"))) && (!(st.getInterv_plus_proche().isEmpty()))) {

                child_.add("Objet: " + st.getObjet());
                child_.add("Message: " + st.getMessage());

                child_.add("Absence(choix): " + st.getAbscence());
                child_.add("Intervenante:" + st.getInterv_plus_proche());
            }



            // The field is reached through this.childItems, because inside the loop a local String
            // array named childItems shadows it.
            childTem0 = child_;

            // Adding child data

            this.childItems.add(childTem0);

        }
    }

    /**
     * Unlike setChildData, this adds no entry at all for a message that fails its test.
     */
    private void setChildData1() {
        childItems = new ArrayList<>();
        messageDao = new MessageDao(getApplicationContext());
        messageDao.open();

        List<Message> contacts = messageDao.getAllComments();
        String[] childItems0 = new String[contacts.size()];
        for (Message st : contacts) {
            // Array list for child items iloop
            ArrayList<String> childTem0;
            // Create a new Array list for child items for each parent
            childTem0 = new ArrayList<>();
            // The test is true when the subject and body are non-empty and absence is "Null", or
            // whenever intervenante is "Null". Choix 1 messages and choix 3 messages with no name
            // appear, while choix 3 messages with a name are skipped.
            if ((!(st.getMessage().isEmpty()) && !(st.getObjet().isEmpty()) && (st.getAbscence().equals("Null"))) || (st.getInterv_plus_proche().equals("Null"))) {

                childTem0.add("Objet: " + st.getObjet());

                childTem0.add("Message: " + st.getMessage());

                // Adding child data

                childItems.add(childTem0);
            }
        }


    }

    /**
     * Gives every message an entry, so childItems lines up with parentItems by index.
     */
    private void setChildData2() {
        childItems = new ArrayList<>();
        messageDao = new MessageDao(getApplicationContext());
        messageDao.open();

        List<Message> contacts = messageDao.getAllComments();
        String[] childItems0 = new String[contacts.size()];

        for (Message st : contacts) {
            // Array list for child items iloop
            ArrayList<String> childTem0;
            // Create a new Array list for child items for each parent
            childTem0 = new ArrayList<>();

            // The four cases are tested in order. Cases 2 and 3 differ only in the intervenante,
            // and case 2 claims the "Null" value first.
            if (!(st.getMessage().isEmpty()) && !(st.getObjet().isEmpty()) && (st.getAbscence().equals("Null")) && (st.getInterv_plus_proche().equals("Null"))) {
                childTem0.add("Objet: " + st.getObjet());
                childTem0.add("Message: " + st.getMessage());
                Log.e("Liste_message","==>CAS 1");
            }

            else if (!(st.getMessage().isEmpty()) && !(st.getObjet().isEmpty()) && ((st.getAbscence().equals("1")) || st.getAbscence().equals("2")) && (st.getInterv_plus_proche().equals("Null"))) {

                childTem0.add("Objet: " + st.getObjet());
                childTem0.add("Message: " + st.getMessage());
                childTem0.add("Absence(choix): " + st.getAbscence());

                Log.e("Liste_message","==>CAS 2");
            }

            else if (!(st.getMessage().isEmpty()) && !(st.getObjet().isEmpty()) && ((st.getAbscence().equals("1")) || st.getAbscence().equals("2")) && (!(st.getInterv_plus_proche().isEmpty()))) {

                childTem0.add("Objet: " + st.getObjet());
                childTem0.add("Message: " + st.getMessage());
                childTem0.add("Absence(choix): " + st.getAbscence());

                childTem0.add("Intervenante:" + st.getInterv_plus_proche());
                Log.e("Liste_message","==>CAS 3");
            }

            else {
                // Catches everything else, including an empty subject or body or an unknown
                // absence value, and shows only the subject and body.
                childTem0.add("Objet: " + st.getObjet());
                childTem0.add("Message: " + st.getMessage());

                Log.e("Liste_message","==>CAS 4");

            }

            // Adding child data

            this.childItems.add(childTem0);



        }
    }

    /*
     * Setting up our parent list
     */
    private void setGroupParents() {
        // All four lists are rebuilt on each call, so at every index they describe the same
        // message from one getAllComments result.
        parentItems = new ArrayList<>();
        idItems = new ArrayList<>();
        idItemsLus = new ArrayList<>();
        idGDItems = new ArrayList<>();

        messageDao = new MessageDao(getApplicationContext());
        messageDao.open();
        clientDao = new ClientDao(getApplicationContext());
        clientDao.open();
        List<Message> contacts = messageDao.getAllComments();
        String[] parentItems = new String[contacts.size()];

        int cmpt = 0;
        for (Message st : contacts) {
            // Any type other than "SEND" is labeled as received from the admin contact, whatever
            // its sender field holds.
            if (!st.getType().equals("SEND")) {
                parentItems[cmpt] = "Reçu de : "
                        + CONTACT_NOM + " " + ADMINISTRATIF + "\n le "
                        + st.getDatem();
            } else {
                // A recipient containing "/" is labeled as the admin contact.
                if (st.getA().contains("/")) {
                    parentItems[cmpt] = "Envoyé à: " +  CONTACT_NOM + " " + ADMINISTRATIF + " \n le "
                            + st.getDatem();
                } else {
                    // Any other recipient is parsed as a client id and looked up through
                    // ClientDao. A value that is not an integer throws NumberFormatException here.
                    parentItems[cmpt] = "Envoyé à: "
                            + (clientDao.getE(Integer.parseInt(st.getA()))) + "\nle "
                            + st.getDatem();
                }
            }

            this.parentItems.add(parentItems[cmpt]);
            idItems.add(st.getId());
            idItemsLus.add(st.getStatut());
            idGDItems.add(st.getIdGD());
            cmpt++;
        }
    }


    /**
     * Swaps only btn_send_note with the progress bar, whichever send button was used. On API 13
     * and later both views fade over the platform's short animation time.
     */
    @SuppressWarnings("deprecation")
    private void showProgress(final boolean show) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade and again when it ends, so the final state does
            // not depend on the animation finishing.
            this.btn_send_note.setVisibility(show ? View.GONE : View.VISIBLE);
            btn_send_note
                    .animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            btn_send_note.setVisibility(show ? View.GONE
                                    : View.VISIBLE);
                        }
                    });

            progres.setVisibility(show ? View.VISIBLE : View.GONE);
            progres.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            progres.setVisibility(show ? View.VISIBLE
                                    : View.GONE);
                        }
                    });
        } else {
            // Before API 13 there is no animate() call, so visibility changes directly.
            progres.setVisibility(show ? View.VISIBLE : View.GONE);
            btn_send_note.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Android calls onResume after onCreate as well, so on first launch init_user runs twice.
        // The lists are reset before each reload.
        super.onResume();
        parentItems = new ArrayList<>();
        childItems = new ArrayList<>();
        idItems = new ArrayList<>();
        idItemsLus = new ArrayList<>();
        idGDItems = new ArrayList<>();

        // Reloads the employee, the spinners and the message list, so changes made on other
        // screens appear when the user returns.
        init_user();


    }

    /**
     * Ajout historique
     */
    public void add_story(int status) {

        // Timestamp as day/month/year hour:minute:second, with two-digit parts except the year,
        // which is appended as is.
        Calendar date = Calendar.getInstance();
        String s = convert_date(date.get(Calendar.DAY_OF_MONTH)) + "/"
                + convert_date(date.get(Calendar.MONTH) + 1) + "/"
                + date.get(Calendar.YEAR) + " "
                + convert_date(date.get(Calendar.HOUR_OF_DAY)) + ":"
                + convert_date(date.get(Calendar.MINUTE)) + ":"
                + convert_date(date.get(Calendar.SECOND));

        // The four-argument constructor receives nulls, and the setters below fill in the fields
        // that are used.
        Historique h2 = new Historique(null, null, null, null);
        h2.setDate(s);
        h2.setMethode("SGD-GD");
        h2.setType_operation("Manuel");
        h2.setDescription("Message envoyé : 1");
        // mHandler passes 1 after a default-code success and 0 after codes 12, 13 or 14; the
        // description text is the same in both cases.
        h2.setStatus(status);


        HistoriqueDao historiqueDao = new HistoriqueDao(getApplicationContext());
        historiqueDao.open();
        historiqueDao.ajoutTelG(h2);

    }

}
