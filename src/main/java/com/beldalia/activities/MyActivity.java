/*
 * Runs the login screen. On creation it upgrades local tables where a column is missing, listens
 * for connectivity changes and asks for location and camera permission; once that is granted,
 * initApp reads a device identifier, opens the employee store and wires the form. Credentials can
 * be typed in, refilled from the stored employee row, or read from a QR code, either scanned with
 * the camera or decoded from a picked image; both paths parse JSON into a Login and fill the four
 * fields. attemptLogin validates the form, stores the first employee, and sends the request with
 * mHandler as the reply target. The handler either shows an error or records history and shows a
 * dialog whose OK button opens Home_pointage; init_dialog must run before any reply, since the
 * success path uses alertDialogBuilder.
 */
package com.beldalia.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.QRCodeReader;
import com.beldalia.R;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.dao.Historique2Dao;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.InterventionDao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Employe;
import com.beldalia.modeles.Historique;
import com.beldalia.modeles.Login;
import com.beldalia.modeles.MyDevice;
import com.beldalia.network.Consommeur;
import com.beldalia.network.NetworkDetected;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class MyActivity extends Activity {
    /**
     * Request code for the location-plus-camera request made in onCreate, despite its name;
     * onRequestPermissionsResult acts only on this code.
     */
    private static final int READ_PHONE_STATE_PERMISSION_CODE = 100;
    /**
     * Appended to employe.toString() to form the request text passed to Consommeur in
     * attemptLogin.
     */
    private final String CHECKOUT = "&checkout=all";
    /**
     * attemptLogin runs its login path only while this is null; otherwise it just logs.
     */
    private Consommeur consommeur = null;
    private TextView version;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together by verifyStoragePermissions, under REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static so the static dialog(boolean) can reach it; it is assigned in onCreate, so dialog
     * must not run before the layout is set or it throws NullPointerException.
     */
    static TextView tv_check_connection;
    private AlertDialog.Builder alertDialogBuilder;

    //File Chooser Request Code
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private static final int QR_SCANNER_REQUEST_CODE = 2;

    /**
     * mHandler receives replies to manual logins and records them as "Manuel"; mHandler2 records
     * the same replies as "Auto" in the second history table.
     */
    private Handler mHandler, mHandler2;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView, machine, soc;
    private TextView imeitxt;
    private EmployeDao employeDao;
    private TelegestionDao telegestionDao;
    private HistoriqueDao historiqueDao;
    private InterventionDao interventionDao;
    private Button btn_sync;
    private Dialog alertDialog;
    private View mLoginFormView;
    private View mProgressView;
    /**
     * Built by attemptLogin; the success branch of both handlers writes it into row 1, so a reply
     * must arrive only after attemptLogin has set it.
     */
    private Employe employe;
    /**
     * device_id stays null until initApp runs, so the identifier label stays unset when permission
     * is refused.
     */
    private String device_id = null, version_info = "";

    private BroadcastReceiver mNetworkReceiver;

    MyDevice myDevice;

    LinearLayout scan_qr;
    Switch aSwitch;

    protected LocationManager locationManager;
    /**
     * Sets up the screen. If the permission is already granted, checkPermission runs initApp, and
     * so init, before the table upgrades and listeners below; otherwise init waits for
     * onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.main);
        btn_sync = (Button) findViewById(R.id.email_sign_in_button);
        try {
            // Reads the package info twice to build a label of the form "… Version <versionName>
            // (<versionCode>)".
            version_info = "Sherpa-Mobile Version "+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName+" ("+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode+")";
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info for the app's own package is treated as fatal and crashes
            // creation.
            throw new RuntimeException(e);
        }
        tv_check_connection = findViewById(R.id.tv_check_connection);
        mNetworkReceiver = new NetworkDetected();

        version = (TextView) findViewById(R.id.version);
        version.setText(version_info);
        // Registration depends on the API level; onDestroy undoes it.
        registerNetworkBroadcastForNougat();
        try {
            checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,READ_PHONE_STATE_PERMISSION_CODE);
              scan_qr = (LinearLayout) findViewById(R.id.scan_qr);
             aSwitch = (Switch) findViewById(R.id.log_switch);
            myDevice = new MyDevice(this);

            // Each upgrade below checks for its column first and adds it only when it is missing,
            // so the checks can run on every launch without adding a column twice.
            interventionDao = new InterventionDao(this);
            interventionDao.open();
            interventionDao.creerTable();
            historiqueDao = new HistoriqueDao(this);
            historiqueDao.open();
            if (historiqueDao.ifNoteExist() == false) {
                historiqueDao.addColumnNote();
            }
            Historique2Dao historique2Dao = new Historique2Dao(this);
            if (historique2Dao.ifNoteExist() == false) {
                historique2Dao.addColumnNote();
            }
            AgendaDao agendaDao = new AgendaDao(this);
            if (agendaDao.ifIdWebExist() == false) {
                agendaDao.addColumnIdWeb();
            }

            ClientDao clientDao = new ClientDao(this);
            if (clientDao.ifColumExist("observation") == false) {
                clientDao.add_column_observation();
            }

            if (clientDao.ifColumExist("info_medicale") == false) {
                clientDao.add_column_info_medicale();
            }

            telegestionDao = new TelegestionDao(this);
            telegestionDao.open();
            if (telegestionDao.ifNoteExist() == false) {
                telegestionDao.addColumnNote();
            }

            // Checking the switch starts logcat capture through LogFile; unchecking only shows a
            // toast and does not call into the logging code.
            aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aSwitch.isChecked()) {
                        aSwitch.setChecked(true);
                        Toast.makeText(getApplicationContext(), "Rapporteur de bug activé", Toast.LENGTH_LONG).show();
                        LogFile();
                    } else {
                        aSwitch.setChecked(false);
                        Toast.makeText(getApplicationContext(), "Rapporteur de bug désactivé", Toast.LENGTH_LONG).show();
                    }

                }
            });

            // init sets the same listener again when it runs, so the sheet opens whichever of the
            // two ran last.
            scan_qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBottomSheet();
                }
            });


        } catch (Exception e) {
            // Any failure during setup is only printed, so the screen can remain with the
            // listeners not yet set.
            e.printStackTrace();
        }
    }



    /**
     * Always throws StringIndexOutOfBoundsException: the string has 13 characters, so index 20 is
     * out of range.
     */
    private void simulateCrash()
    {
        String txt = "Hello, World!";
        txt.charAt(20);
    }


    /**
     * Offers two ways to read a QR login. The camera option starts a ZXing scan limited to
     * QR_CODE, whose result comes back in the else branch of onActivityResult; the gallery option
     * opens an image picker with FILE_CHOOSER_REQUEST_CODE, handled in the first branch. The sheet
     * is dismissed right after either choice starts.
     */
    private void showBottomSheet() {
        final Dialog dialog = new Dialog(MyActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.action_sheet);

        LinearLayout take_picture_container = (LinearLayout) dialog.findViewById(R.id.takePictureContainer);
        LinearLayout upload_picture_container = (LinearLayout) dialog.findViewById(R.id.uploadPictureContainer);

        take_picture_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentIntegrator scanIntegrator = new IntentIntegrator(MyActivity.this);
                scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
                scanIntegrator.setPrompt("Encadrez un Qr code avec le viseur pour le balayer");
                scanIntegrator.initiateScan();
                dialog.dismiss();
            }
        });

        upload_picture_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentChooser = new Intent(Intent.ACTION_GET_CONTENT);
                intentChooser.setType("image/*");
                intentChooser.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intentChooser, FILE_CHOOSER_REQUEST_CODE);
                dialog.dismiss();
            }
        });


        dialog.show();
        // Window size, background and gravity are applied after show(), turning the dialog into a
        // full-width strip at the bottom whose transparent background lets the action_sheet layout
        // set its own look.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

    }


    /**
     * Shows the connection banner. true paints it green and hides it 6000 ms, that is six seconds,
     * later; false paints it red and leaves it visible. new Handler() binds to the calling
     * thread's Looper, so this must run on a thread that has one, such as the main thread.
     */
    public static void dialog(boolean value) {
        try {
            if (value) {
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        tv_check_connection.setVisibility(View.GONE);
                    }
                };
                tv_check_connection.setText("L'appareil mobile est connecté");
                tv_check_connection.setBackgroundColor(Color.GREEN);
                tv_check_connection.setTextColor(Color.WHITE);
                // The banner is not set visible in this branch, so after a disconnect it is
                // already visible from the false branch, and after the 6-second hide it stays
                // gone.
                handler.postDelayed(runnable, 6000);
            } else {
                tv_check_connection.setVisibility(View.VISIBLE);
                tv_check_connection.setText("L'appareil mobile est déconnecté");
                tv_check_connection.setBackgroundColor(Color.RED);
                tv_check_connection.setTextColor(Color.WHITE);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers for CONNECTIVITY_ACTION on API 23 and above; both branches do the same, and below
     * API 23 nothing is registered.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * as below API 23; the catch keeps onDestroy from crashing then.
     */
    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkChanges();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Asks for the given permission plus CAMERA only when the given one is denied; if it is
     * already granted, initApp runs at once without checking CAMERA. The answer arrives in
     * onRequestPermissionsResult with the same request code.
     */
    public void checkPermission(String permission, int requestCode) {

        if (ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_DENIED) {

            // Requesting the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{permission,Manifest.permission.CAMERA}, requestCode);
        } else {
            initApp();
        }
    }

    /**
     * Static so any activity can call it; it needs a window token, which the fallback view
     * supplies when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void disable_exit() {
    }

    public void enable_exit() {
    }


    /**
     * Reads the identifier before init so init can show it, and opens employeDao first because
     * init calls employeDao.liste(). An exception from either step is printed and init is skipped.
     */
    private void initApp() {
        try {
            device_id = getDeviceId_2();
            Log.e("DEVICE ID","==> "+device_id);

            employeDao = new EmployeDao(getApplicationContext());
            employeDao.open();

        init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries sources in order. On API 23 and above it starts with ANDROID_ID, then MEID for CDMA or
     * IMEI for GSM phones; any level then tries getDeviceId, and ANDROID_ID is the last fallback,
     * which also covers a missing TelephonyManager. An empty string counts as missing at each
     * step. The lint warning is suppressed because no phone-state permission is checked here; a
     * SecurityException from these calls reaches initApp's catch.
     */
    @SuppressLint("MissingPermission")
    private String getDeviceId_2() {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceId == null || deviceId.length() == 0) {
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        deviceId = telephonyManager.getMeid();
                    } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        deviceId = telephonyManager.getImei();
                    }
                }
            }

            if (deviceId == null || deviceId.length() == 0) {
                deviceId = telephonyManager.getDeviceId();
            }
        }

        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }


    /**
     * Only the first result decides, which is the permission passed to checkPermission; the CAMERA
     * result in the second slot is ignored. Other request codes, including
     * REQUEST_EXTERNAL_STORAGE, do nothing here.
     */
    @Override

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)

    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
        if (requestCode == READ_PHONE_STATE_PERMISSION_CODE) {

            if (grantResults.length > 0
                    && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                initApp();
            } else {
                Log.d("FINISH","2");
                // Refusal ends this screen and opens Home_pointage instead.
                finish();
                startActivity(new Intent(this,Home_pointage.class));
            }
        }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Binds the form views, builds both handlers and the dialog builder, and wires the login
     * button. When the employee table holds any row, the form is prefilled from it.
     */
    private void init() {

        Log.d("INIT => ","Makato am init");
        mEmailView = (AutoCompleteTextView) findViewById(R.id.login);

        machine = (EditText) findViewById(R.id.machine);

        soc = (EditText) findViewById(R.id.soc);

        mPasswordView = (EditText) findViewById(R.id.password);

        imeitxt = (TextView) findViewById(R.id.imei);

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        scan_qr = findViewById(R.id.scan_qr);

        if (device_id != null)
            imeitxt.setText(device_id);


        init_handler();
        init_handler2();
        init_dialog();
        disable_exit();

        // Exceptions from attemptLogin are printed so that a failed click does not crash the
        // screen.
        btn_sync.setOnClickListener(view -> {
            Log.i("LE => ","MANDEHA NY CLICK");
            try {
                attemptLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        if (employeDao.liste().getCount() > 0) {
            remplire_form();
        }

        scan_qr.setOnClickListener(view -> {
            try {
                showBottomSheet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Handles the reply string in msg.obj, which must be a non-null String or the switch throws.
     * "2", "3" and "5" show a toast, "4" an alert; "6" and "7" show an alert and also clear the
     * employee data. Any other string counts as success: row 1 is updated from employe, a "Manuel"
     * history entry is written with the reply as its description, and the reply is shown in the
     * dialog. showProgress(false) runs first in every case, so the form comes back.
     */
    private void init_handler() {
        mHandler = new Handler() {
            @Override

            public void handleMessage(Message msg) {
                String rep = (String) msg.obj;
                EmployeDao employeDao2;
                switch (rep) {
                    case "2":
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "UNE ERREUR EST SURVENUE, VEUILLEZ VERIFIER VOS INFORMATIONS", Toast.LENGTH_LONG).show();
                        break;
                    case "3":
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "LE SERVEUR EST INDISPONIBLE POUR LE MOMENT", Toast.LENGTH_LONG).show();
                        break;
                    case "4":
                        showProgress(false);
                        myDevice.AlertMessage("Hote indisponible veuillez vérifier votre information ou votre connexion");
                        Log.e("Error", "1");
                        break;
                    case "5":
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "ERREUR SURVENUE", Toast.LENGTH_LONG).show();
                        break;
                    case "6":
                        showProgress(false);
                        myDevice.AlertMessage("Votre login ou mot de passe ou l’IMEI est erroné");
                        Log.e("Error", "2");
                        employeDao2 = new EmployeDao(getApplicationContext());
                        employeDao2.open();
                        // Clearing the rows and SQLite's sqlite_sequence counters resets
                        // AUTOINCREMENT, so the next employee inserted by attemptLogin gets id 1
                        // again, the id that remplire_form and the success branch use.
                        employeDao2.vider();
                        employeDao2.viderTable("sqlite_sequence");
                        break;
                    case "7":
                        showProgress(false);
                        myDevice.AlertMessage("Hote indisponible veuillez vérifier votre information ou votre connexion");
                        Log.e("Error", "3");
                        employeDao2 = new EmployeDao(getApplicationContext());
                        employeDao2.open();
                        employeDao2.vider();
                        employeDao2.viderTable("sqlite_sequence");
                        break;
                    default:
                        showProgress(false);
                        // The history entry and dialog appear only when the row 1 update reports
                        // true; otherwise only the debug line is logged.
                        if (employeDao.modifierE(employeDao.getContentValueDefault(employe), 1)) {
                            Log.d("HANDLER_MODIF_E", "true");
                            Calendar calendar = Calendar.getInstance();
                            // Builds day/month/year hour:minute:second. MONTH is zero-based, hence
                            // the +1, and every part except the year is padded to two digits by
                            // convert, e.g. 7 becomes "07".
                            String date = convert(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + convert(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + convert(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + convert(calendar.get(Calendar.MINUTE)) + ":" + convert(calendar.get(Calendar.SECOND));
                            Historique historique = new Historique(null, null, null, null);
                            historique.setDate(date);
                            historique.setMethode("GD-SGD");
                            historique.setType_operation("Manuel");
                            historique.setDescription(rep);
                            historique.setStatus(1);
                            HistoriqueDao historiqueDao2 = new HistoriqueDao(getApplicationContext());
                            historiqueDao2.open();
                            historiqueDao2.ajoutTelG(historique);
                            alertDialogBuilder.setMessage(rep);
                            if (alertDialog == null) {
                                alertDialog = alertDialogBuilder.create();
                            }
                            alertDialog.show();
                        }
                        Log.d("DEBUG", "EDIT USG");
                        break;
                }
            }
        };
    }

    /**
     * Same dispatch as init_handler; only the success branch differs, tagging the entry "Auto" and
     * storing it through Historique2Dao.ajoutTelGAuto.
     */
    private void init_handler2() {
        mHandler2 = new Handler() {
            @Override

            public void handleMessage(Message msg) {
                String rep = (String) msg.obj;
                EmployeDao employeDao2;
                switch (rep) {
                    case "2":
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "UNE ERREUR EST SURVENUE, VEUILLEZ VERIFIER VOS INFORMATIONS", Toast.LENGTH_LONG).show();
                        break;
                    case "3":
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "LE SERVEUR EST INDISPONIBLE POUR LE MOMENT", Toast.LENGTH_LONG).show();
                        break;
                    case "4":
                        showProgress(false);
                        myDevice.AlertMessage("Hote indisponible veuillez vérifier votre information ou votre connexion");
                        Log.e("Error", "1");
                        break;
                    case "5":
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "ERREUR SURVENUE", Toast.LENGTH_LONG).show();
                        break;
                    case "6":
                        showProgress(false);
                        myDevice.AlertMessage("Votre login ou mot de passe ou l’IMEI est erroné");
                        Log.e("Error", "2");
                        employeDao2 = new EmployeDao(getApplicationContext());
                        employeDao2.open();
                        employeDao2.vider();
                        employeDao2.viderTable("sqlite_sequence");
                        break;
                    case "7":
                        showProgress(false);
                        myDevice.AlertMessage("Hote indisponible veuillez vérifier votre information ou votre connexion");
                        Log.e("Error", "3");
                        employeDao2 = new EmployeDao(getApplicationContext());
                        employeDao2.open();
                        employeDao2.vider();
                        employeDao2.viderTable("sqlite_sequence");
                        break;
                    default:
                        showProgress(false);
                        if (employeDao.modifierE(employeDao.getContentValueDefault(employe), 1)) {
                            Log.d("HANDLER_MODIF_E", "true");
                            Calendar calendar = Calendar.getInstance();
                            String date = convert(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + convert(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + convert(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + convert(calendar.get(Calendar.MINUTE)) + ":" + convert(calendar.get(Calendar.SECOND));
                            Historique historique = new Historique(null, null, null, null);
                            historique.setDate(date);
                            historique.setMethode("GD-SGD");
                            historique.setType_operation("Auto");
                            historique.setDescription(rep);
                            historique.setStatus(1);
                            Historique2Dao historiqueDao2 = new Historique2Dao(getApplicationContext());
                            historiqueDao2.open();
                            historiqueDao2.ajoutTelGAuto(historique);
                            alertDialogBuilder.setMessage(rep);
                            if (alertDialog == null) {
                                alertDialog = alertDialogBuilder.create();
                            }
                            alertDialog.show();
                        }
                        Log.d("DEBUG", "EDIT USG");
                        break;
                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out of it: it drops the
     * builder, ends this activity and opens Home_pointage.
     */
    private void init_dialog() {
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogBuilder = null;
                if (alertDialog == null) {
                    alertDialog.dismiss();
                }
                finish();
                startActivity(new Intent(MyActivity.this, Home_pointage.class));

            }
        }).setCancelable(false);
    }

    /**
     * Reads the row with id 1; init calls this only when the table holds at least one row.
     */
    private void remplire_form() {
        Employe employe = employeDao.getE(1);
        mEmailView.setText(employe.getLogin());
        machine.setText(employe.getMachine());
        soc.setText(employe.getSoc());
        mPasswordView.setText(employe.getMdp());
    }

    /**
     * Checks run in a fixed order and the last failing field takes focus, so with login and
     * machine both empty, focus lands on machine. Only a short password raises an alert; empty
     * fields just get focus. A valid form is saved as a new employee only when the table is empty,
     * so later logins leave storage to the reply handler, which updates row 1 on success. The
     * request is employe.toString() plus "&checkout=all", with mHandler as the reply target.
     */
    private void attemptLogin() {
        try {

            if(consommeur==null) {

                Log.e("IF NULL","OK");
                mEmailView.setError(null);
                mPasswordView.setError(null);

                String mail = mEmailView.getText().toString();
                String passe = mPasswordView.getText().toString();
                String s_soc = soc.getText().toString();
                String s_machine = machine.getText().toString();

                boolean cancel = false;
                View focusView = null;
                // An empty password passes this check; only a non-empty one shorter than five
                // characters is rejected.
                if (!TextUtils.isEmpty(passe) && !isPasswordValid(passe)) {
                    myDevice.AlertMessage(getString(R.string.error_invalid_password));
                    focusView = mPasswordView;
                    cancel = true;
                }
                if (TextUtils.isEmpty(mail)) {
                    focusView = mEmailView;
                    cancel = true;
                }
                if (TextUtils.isEmpty(s_soc)) {
                    focusView = soc;
                    cancel = true;
                }
                if (TextUtils.isEmpty(s_machine)) {
                    focusView = machine;
                    cancel = true;
                }
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    employe = new Employe(mEmailView.getText().toString(), machine.getText().toString(), mPasswordView.getText().toString(), soc.getText().toString());
                    employe.setMaj(Calendar.getInstance().getTime().toString());
                    employe.setImei(device_id);
                    if (employeDao.liste().getCount() == 0) {
                        employeDao.AjoutEmploye(employe);
                        new Home_pointage().testme(getApplicationContext(), employe.getLogin());
                    }
                    // The form is hidden before the request starts; every branch of the reply
                    // handler shows it again.
                    showProgress(true);
                    Log.d("Myactivity_799 => ",employe.getMachine());
                    new Consommeur(getApplicationContext(), employe.toString() + CHECKOUT, mHandler, false).execute();
                    enable_exit();
                }

            }else {
                Log.e("IF NULL","NOT OK");

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requires at least five characters: "abcd" fails, "abcde" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Swaps the form and the spinner. On API 13 and above both fade over the platform's short
     * animation time, and visibility is set again in onAnimationEnd so the end state matches the
     * last call; older levels switch visibility at once.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });   } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }   }

    /**
     * Left-pads a single character with a zero: 7 gives "07" and 12 stays "12". A value like -5 is
     * already two characters and stays "-5".
     */
    private String convert(int i) {
        String rep = "", conv = String.valueOf(i);
        if (conv.length() == 1) {
            rep = "0" + conv;
        } else {
            rep = conv;
        }

        return rep;
    }


    /**
     * Clears the logcat buffer, then starts a separate logcat process that writes timestamped
     * lines into a file in the app's external files folder. That process keeps running after this
     * returns, and each call starts another one. If the folder cannot be created the method
     * returns quietly; getExternalFilesDir returns null when shared storage is unavailable, and
     * that NullPointerException ends up in the catch.
     */
    public void LogFile()
    {
        try {
            File root = getExternalFilesDir("LOG FILE");
            if (!root.exists()) {
                if (!root.mkdirs()) {
                    return;
                }
            }



            String path = root.getAbsolutePath();
            Log.d("LOG DEGANY => ",path+"/Sherpa-Mobile-LOG.txt");
            Runtime.getRuntime().exec("logcat -c");
            Runtime.getRuntime().exec(new String[]{
                    "logcat", "-v", "time", "-f",
                            new File(path+"/Sherpa-Mobile-LOG.txt").toString()});
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The permission request is asynchronous, so the steps below run before the user answers it.
     * With storage mounted it creates /SherpaLogFile/logs under external storage and starts logcat
     * writing to logcat_<millis>.txt; read-only or missing storage only logs a marker.
     */
    public void writeLog() {
        MyActivity.verifyStoragePermissions(this);
        if (isExternalStorageWritable() == true) {
            Log.d("LogFile765 => ", "1");
            File logFolder = new File(Environment.getExternalStorageDirectory() + "/SherpaLogFile");
            Log.d("LogFile=> ", logFolder.toString());
            File logSubFolder = new File(logFolder + "/logs");
            File logFile = new File(logSubFolder, "logcat_" + System.currentTimeMillis() + ".txt");
            if (!logFolder.exists()) {
                Boolean rep = logFolder.mkdir();
                Log.d("LogFile772 => ", rep.toString());
            }
            if (!logSubFolder.exists()) {
                Boolean rep = logSubFolder.mkdir();
                logSubFolder.mkdir();
                Log.d("LogFile778 => ", rep.toString());
            }
            try {
                Runtime.getRuntime().exec("logcat -c");
                // The single-string exec splits its command on spaces, so this works only while
                // the file path has none.
                Runtime.getRuntime().exec("logcat -f " + logFile);
                Log.d("LogFile789 => ", "RunTime is exec");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (isExternalStorageReadable() == true) {
            Log.d("LogFile791 => ", "4");
        } else {
            Log.d("LogFile794 => ", "5");
        }
    }

    /**
     * Writable means the state is exactly MEDIA_MOUNTED; readable also accepts
     * MEDIA_MOUNTED_READ_ONLY.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * The first branch takes images from the picker and decodes them here. Everything else goes to
     * IntentIntegrator.parseActivityResult, which returns null for results that do not belong to
     * its scan, so those are ignored. A scan with null contents means the user backed out and
     * shows "Cancelled".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FILE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {

            //Detect selected file URI.
            if (data != null) {
                Uri uri = data.getData();

                Log.d("mandeha => ", uri.getPath());
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    decodeQRCodeFromImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {

            try {
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanningResult != null) {
                    if (scanningResult.getContents() == null) {
                        Toast.makeText(getBaseContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        // The scanned text must be JSON for Login; bad JSON throws and is printed
                        // by the catch below, leaving the form unchanged.
                        Login login = gson.fromJson(scanningResult.getContents(), Login.class);
                        Log.e("RES","==> "+login.toString());
                        Log.e("Login ","==> "+login.getLogin());
                        // The "" + prefix turns a key missing from the JSON into the literal text
                        // "null" in the field instead of leaving it empty.
                        mEmailView.setText(""+login.getLogin());
                        soc.setText(""+login.getSociete());
                        machine.setText(""+login.getMachine());
                        mPasswordView.setText(""+login.getPassword());
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Copies every ARGB pixel into one int array, so a 1000 by 800 image needs 800,000 ints. ZXing
     * then derives luminance and binarizes it with HybridBinarizer before QRCodeReader decodes it.
     * A successful decode fills the form just as a camera scan does.
     */
    private void decodeQRCodeFromImage(Bitmap bitmap) {

        int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Only QR codes are tried. NotFound, Checksum and Format failures, and a code that holds
        // no login JSON, show the retake hint, and the form stays unchanged.
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        BinaryBitmap bMap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        String result = "";
        try {
            result = reader.decode(bMap).getText();

            Gson gson = new Gson();
            Login login = gson.fromJson(result, Login.class);
            Log.e("RES","==> "+login.toString());
            Log.e("Login ","==> "+login.getLogin());
            mEmailView.setText(""+login.getLogin());
            soc.setText(""+login.getSociete());
            machine.setText(""+login.getMachine());
            mPasswordView.setText(""+login.getPassword());

        } catch (NotFoundException | ChecksumException | FormatException | com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Scan impossible, veuillez télécharger une photo QR plus nette",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so other activities can call it; it requests read and write storage when write is not
     * granted. The answer comes back under REQUEST_EXTERNAL_STORAGE, which
     * onRequestPermissionsResult here ignores.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.d("PERMISSION => ", String.valueOf(permission));
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            Log.d("NAKATO IZY ", " FA TSY PERMISSION");
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
}
