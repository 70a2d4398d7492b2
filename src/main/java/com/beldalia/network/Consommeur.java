/*
 * Runs one background synchronisation against a web service and copies its JSON reply into the
 * local DAOs, then reports the outcome to the UI through a Handler. The constructor opens every
 * DAO and obtains the single Message that carries the result, so the instance must be built before
 * execute() runs doInBackground. doInBackground builds the request URL from the host stored on
 * employee row 1, reads the body, and fills interventions, intervenants and telegestion2
 * wholesale. It then walks every top-level key to insert or update agendas, clients and messages,
 * apply deletion lists, and gather settings into a ContentValues written back to employee row 1.
 * Counters and the refresh timestamp produce the summary text sent to the Handler; failures send
 * short code strings instead.
 */
package com.beldalia.network;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.ClinformationDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.dao.Historique2Dao;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.IntervenanteDao;
import com.beldalia.dao.InterventionDao;
import com.beldalia.dao.MessageDao;
import com.beldalia.dao.Telegestion2Dao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Agenda;
import com.beldalia.modeles.Client;
import com.beldalia.modeles.Intervenante;
import com.beldalia.modeles.Intervention;
import com.beldalia.modeles.Telegestion;
import com.beldalia.modeles.Telegestion2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask whose doInBackground takes no parameters and returns nothing; progress values are
 * never published, and results travel only through the Handler passed to the constructor.
 */
public class Consommeur extends AsyncTask<Void, Integer, Void> {


    /**
     * Request path with optional query string; the host is not part of it and is prepended from
     * employee row 1 at run time.
     */
    private String URL;
    /**
     * Set to "error" only when the response body cannot be decoded with the requested charset.
     */
    private String res = "";
    private final AgendaDao dbagenda;
    private final ClientDao dbclient;
    private final MessageDao dbmessage;
    private TelegestionDao dbtg;
    private EmployeDao dbemploye;
    private Context context;
    private IntervenanteDao dbinter;
    private InterventionDao dbintes;
    private ClinformationDao dbci;
    private Telegestion2Dao dbtg2;
    /**
     * Settings collected while scanning the reply (telegestion type, contact flags, intervals,
     * refresh time); flushed once into employee row 1 after the key loop.
     */
    private ContentValues values;
    /**
     * When false the run first wipes clients, agendas, telegestion, both histories and messages
     * through vider_all, so the reply replaces local data instead of merging into it.
     */
    private boolean manuel;
    private Handler handler;
    /**
     * Single Message obtained in the constructor; every outcome code or summary text is assigned
     * to its obj field before being sent.
     */
    private Message message;
    /**
     * The nb* counters hold how many rows each category changed during the last parse, derived
     * from the loop counters by subtracting their starting value of 1.
     */
    private int nbCli;
    private int nbAgenda;
    private int nbMes;
    private int nbCOS;
    private int nbMesSup;
    private int nbPSup;
    private List itineraireList;
    private String type_tg;
    /**
     * Key names in the reply that hold deletion lists rather than records to insert.
     */
    private final String CONTACT_SUP = "usagerASupprimer";
    private final String NOTE_SUP = "noteASupprimer";
    private final String PLANNING_SUP = "planningASupprimer";

    /**
     * Opens every DAO up front because doInBackground and vider_all use them without opening them
     * again (except dbemploye, reopened before the final update).
     */
    public Consommeur(Context c, String url, Handler handler, boolean manuel) {

        context = c;
        URL = url;
        this.manuel = manuel;
        this.handler = handler;

        dbagenda = new AgendaDao(context);
        dbclient = new ClientDao(context);
        dbemploye = new EmployeDao(context);
        dbintes = new InterventionDao(context);
        dbtg = new TelegestionDao(context);
        dbinter = new IntervenanteDao(context);
        dbtg2 = new Telegestion2Dao(context);
        dbci = new ClinformationDao(context);

        dbagenda.open();
        dbclient.open();
        dbemploye.open();
        dbintes.open();
        dbinter.open();
        dbtg2.open();
        dbci.open();
        values = new ContentValues();

        dbtg.open();

        // Obtaining the Message here binds it to the given handler, so sendMessage later delivers
        // it to that handler's thread.
        message = handler.obtainMessage();

        dbmessage = new MessageDao(context);
        dbmessage.open();

    }

    /**
     * Performs the whole sync on the worker thread: builds the URI, issues a GET with 9-second
     * connect and read timeouts, and on status 200 parses the body; any other status sends "3",
     * and connection, protocol and I/O failures send "4", "5" and "7".
     */
    @Override
    protected Void doInBackground(Void... params) {

        Log.d("116=>", "DEBUT");
        //envoi de la requête au WebService
        URI uri = null;

        final BasicHttpParams httpParams = new BasicHttpParams();
        // Both limits are in milliseconds, so 9 * 1000 gives nine seconds for connecting and for
        // each read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 9 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 9 * 1000);

        final HttpClient client = new DefaultHttpClient(httpParams);

        try {

            // Splits off the query string so the host can be inserted in front of the path; a URL
            // of /path?x=1 gives parts /path and x=1.
            String[] parts = URL.split("\\?");
            String partie2 = null;

            // With no '?' the query part is empty, so the rebuilt URL still ends with a bare '?'.
            if (parts.length < 2) { // pas de donnees en parametres

                partie2 = "";

            } else {

                partie2 = parts[1];

            }

            String part1 = parts[0];

            // The target host comes from the machine field of employee row 1, so that row must
            // exist before a sync is started.
            String m = dbemploye.getE(1).getMachine();
            String urln = "http://" + m + part1 + "?" + partie2;

            Log.d("164=> ", "http://" + m + part1);
            // If the URI cannot be built the exception is only logged and uri stays null for the
            // request below.
            uri = new URI(urln);

        } catch (URISyntaxException e) {

            e.printStackTrace();
            Log.e("ERROR ", "URI 1 " + e.getMessage());

        } catch (IllegalStateException e) {

            e.printStackTrace();
            Log.e("ERROR ", "URI 2 " + e.getMessage());

        }

        HttpGet request = new HttpGet(uri);
        request.setHeader("Accept", "application/json");

        Log.d("status", "Recupération a l'addresse 111 : " + URL.split("\\?")[0]);

        try {

            HttpResponse response = null;

            try {

                Log.d("status", " try : ");
                // Clears stale pooled connections on the client before sending the request.
                client.getConnectionManager().closeExpiredConnections();
                client.getConnectionManager().closeIdleConnections(3000, TimeUnit.SECONDS);

                response = client.execute(request);
                Log.e("STATUT", "==> " + response.getStatusLine().getStatusCode());

                // Only a 200 response is parsed; for any other status the body stream is closed
                // and code "3" is sent.
                if (response.getStatusLine().getStatusCode() == 200) {

                    StringBuilder sb = null;
                    // The body is decoded as ISO-8859-1 and read line by line into one buffer,
                    // with a newline appended after each line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "iso-8859-1"));
                    sb = new StringBuilder(100000);
                    String line;

                    while ((line = reader.readLine()) != null)
                        sb.append(line + "\n");
                    reader.close();

                    // The server signals a rejected login inside a 200 body, so the text is
                    // checked before any local data is touched; on a match "6" is sent and nothing
                    // is wiped.
                    if (sb.toString().contains("ERROR authentification web service")) {

                        message.obj = "6";

                        handler.sendMessage(message);
                        return null;

                    }

                    // The wipe happens only after authentication succeeded, so a rejected login
                    // leaves local data intact.
                    if(manuel == false)
                    vider_all();

                    try {

                        // Interventions, intervenants and telegestion2 are always emptied and
                        // refilled from their arrays, whatever the manuel flag.
                        dbintes.vider();
                        JSONArray inter = new JSONArray();

                        // getJSONArray throws JSONException if the key is missing, which jumps to
                        // the catch below and sends "2" with the tables emptied so far left empty.
                        inter = new JSONObject(sb.toString()).getJSONArray("interventions");

                        for (int i = 0; i < inter.length(); i++) {

                            JSONObject inte = inter.getJSONObject(i);
                            Intervention intervention = new Intervention();
                            intervention.setCode(inte.getString("Id"));
                            intervention.setLibelle(inte.getString("Libelle"));
                            dbintes.InsertIntervention(intervention);
                        }

                        //Intervenants

                        dbinter.vider();
                        // Each intervenant needs Id, Nom, Prenom and numeric longitude and
                        // latitude; getDouble throws if a coordinate is absent or not numeric.
                        JSONArray inters = new JSONArray();

                        inters = new JSONObject(sb.toString()).getJSONArray("intervenants");

                        for (int i = 0; i < inters.length(); i++) {

                            JSONObject interv = inters.getJSONObject(i);
                            Intervenante intervenante = new Intervenante();

                            intervenante.setMat_intervenant(interv.getString("Id"));
                            intervenante.setNom(interv.getString("Nom"));
                            intervenante.setPrenom(interv.getString("Prenom"));
                            intervenante.setLongitude(interv.getDouble("longitude"));
                            intervenante.setLatitude(interv.getDouble("latitude"));
                            dbinter.InsertIntervenante(intervenante);
                        }

                        //TELEGESTION2
                        dbtg2.vider();
                        // Telegestion2 rows are copied field by field as strings from the
                        // "telegestion" array.
                        JSONArray tgs = new JSONArray();

                        tgs = new JSONObject(sb.toString()).getJSONArray("telegestion");

                        for (int i = 0; i < tgs.length(); i++) {

                            JSONObject tgj = tgs.getJSONObject(i);
                            Telegestion2 tg = new Telegestion2();
                            tg.setId_cli(tgj.getString("id_cli"));
                            tg.setNom_cli(tgj.getString("nom_cli"));
                            tg.setPrenom_cli(tgj.getString("prenom_cli"));
                            tg.setDate_pointage(tgj.getString("date_pointage"));
                            tg.setHeure_arrivee(tgj.getString("heure_arrivee"));
                            tg.setHeure_depart(tgj.getString("heure_depart"));
                            tg.setId_employe(tgj.getString("id_employe"));
                            tg.setId_agenda(tgj.getString("id_agenda"));

                            dbtg2.InsertTelegestion2(tg);
                        }

                        //POUR LES AGENDAS ET CLIENTS PHYSIQUES
                        JSONObject jp = new JSONObject(sb.toString());
                        // The same body is parsed again so that every top-level key can be
                        // visited, including the three arrays already handled above.
                        Log.e("JSON OBJECT ", " DATA_VIA_API " + jp.length());

                        Iterator<String> iterator;

                        // Each counter starts at 1 and is decremented when stored: j counts
                        // agendas added, i clients added, k messages added, l contacts deleted, m
                        // notes deleted and J plannings deleted.
                        int j = 1;
                        int i = 1;
                        int k = 1;
                        int l = 1; // POUR LES USAGERS A SUPPRIMER
                        int m = 1; // POUR LES NOTES A SUPPRIMER
                        int J = 1;


                        // Dispatch is by value type first: arrays are only checked for deletion
                        // lists, objects are matched by key name or by a marker field, and only
                        // plain values reach the settings keys.
                        iterator = jp.keys();

                        while (iterator.hasNext()) {

                            String key = iterator.next();
                            Object objects = jp.get(key);


                            // The interventions, intervenants and telegestion arrays also land
                            // here but match neither deletion key, so they are ignored on this
                            // pass.
                            if (objects instanceof JSONArray) { //NOTE OU PLANNING A SUPPRIMER

                                JSONArray array = (JSONArray) objects;

                                //NOTE A SUPPRIMER
                                if (key.equals(NOTE_SUP) && array.length() > 0) {

                                    // A note is a string of fields joined by "##"; fewer than
                                    // seven fields skips it.
                                    for (int l0 = 0; array.length() > l0; l0++) {

                                        String mesStr = array.getString(l0);
                                        com.beldalia.modeles.Message n = new com.beldalia.modeles.Message();
                                        String[] splitStr = mesStr.split("##");

                                        if (splitStr.length > 6) {

                                            n.setDe(splitStr[0]); // de
                                            // The recipient drops its first character and keeps
                                            // text up to the first '/'; for "X12/ab" it stores
                                            // "12".
                                            n.setA(splitStr[1].substring(1).split("/")[0]); // a
                                            n.setDatem(splitStr[2]); // datem
                                            n.setObjet(splitStr[3]); //objet
                                            n.setMessage(splitStr[4]);
                                            n.setAbscence(splitStr[5]);
                                            n.setInterv_plus_proche(splitStr[6]);

                                            // The existing row is looked up by the rebuilt message
                                            // and removed by its local id; m grows only when the
                                            // delete reports success.
                                            com.beldalia.modeles.Message oldN = dbmessage.getByMes(n);

                                            if (oldN != null) {

                                                if (dbmessage.supprimer(oldN.getId())

                                                )
                                                    m++;
                                            }
                                        }
                                    }
                                }
                                //PLANNING A SUPPRIMER
                                if (key.equals(PLANNING_SUP) && array.length() > 0) {

                                    // A planning entry as an array element needs seven "##"
                                    // fields, the last being an integer status; parseInt throws
                                    // NumberFormatException on non-numeric ids, ending the parse
                                    // with "2".
                                    for (int l0 = 0; array.length() > l0; l0++) {

                                        String pSup = array.getString(l0);
                                        Agenda n = new Agenda(null, 0, 0, null, null, null);
                                        String[] splitStr = pSup.split("##");

                                        if (splitStr.length > 6) {

                                            n.setId_Aux(Integer.parseInt(splitStr[0])); // id-aux
                                            n.setId_Usg(Integer.parseInt(splitStr[1])); // id-usg
                                            n.setDate(splitStr[2]); // date
                                            n.setTime_deb(splitStr[3]); // tdeb
                                            n.setTime_fin(splitStr[4]); // tfin
                                            n.setPrestation(splitStr[5]); // presta
                                            n.setStatus(Integer.parseInt(splitStr[6])); //status

                                            // The stored agenda matching these fields is found,
                                            // and its telegestion rows are deleted before the
                                            // agenda itself.
                                            Agenda oldN = dbagenda.getSingle(n);

                                            if (oldN != null) {

                                                // The && short-circuits, so if no telegestion row is
                                                // deleted the agenda is kept and J is not
                                                // incremented.
                                                if (dbtg.deleteByIdAgenda(oldN.getId_agenda()) && dbagenda.delete(oldN.getId_agenda()))
                                                    J++;
                                            }
                                        }
                                    }
                                }
                            }//FIN IF JSONARRAY

                            else if (objects instanceof JSONObject) {


                                JSONObject json = (JSONObject) objects;
                                // The object form of the planning deletion list needs only six
                                // fields and carries no status, unlike the array form.
                                if (PLANNING_SUP.equals(key)) { //PLANNING OS A SUPPRIMER

                                    Iterator<String> iteratorP = json.keys();

                                    while (iteratorP.hasNext()) {

                                        String objectCle = iteratorP.next();
                                        String objectValue = json.getString(objectCle);

                                        Agenda n = new Agenda(null, 0, 0, null, null, null);
                                        String[] splitStr = objectValue.split("##");

                                        if (splitStr.length > 5) {

                                            n.setId_Aux(Integer.parseInt(splitStr[0])); // id-aux
                                            n.setId_Usg(Integer.parseInt(splitStr[1])); // id-usg
                                            n.setDate(splitStr[2]); // date
                                            n.setTime_deb(splitStr[3]); // tdeb
                                            n.setTime_fin(splitStr[4]); // tfin
                                            n.setPrestation(splitStr[5]); // presta

                                            Agenda oldN = dbagenda.getSingle(n);

                                            if (oldN != null) {

                                                if (dbtg.deleteByIdAgenda(oldN.getId_agenda()) && dbagenda.delete(oldN.getId_agenda())) {

                                                    J++;
                                                }
                                            }
                                        }
                                    }

                                }
                                else if (CONTACT_SUP.equals(key)) {

                                    // Each value in the contact deletion object is a client id;
                                    // Integer.valueOf throws on non-numeric text.
                                    Iterator<String> iteratorC = json.keys();

                                    //CONTACT A SUPPRIMER
                                    while (iteratorC.hasNext()) {

                                        String key1 = iteratorC.next();
                                        String value = json.getString(key1);

                                        Client n = dbclient.getE(Integer.valueOf(value));

                                        if (n != null) {

                                            // Agendas of the client are removed first; the client
                                            // is deleted only if that succeeds, and only then is l
                                            // incremented.
                                            if (dbagenda.deleteByContact(n.getId()) && dbclient.supprimerByNom(n)) {

                                                l++;
                                            }
                                        }
                                    }

                                } else if (NOTE_SUP.equals(key)) {

                                    // RECUPERER LES MESSAGES DEJA ENGISTRES ET LES EFFECER
                                    String mesStr;
                                    // Same note format and matching as the array form above, read
                                    // from the object's values instead of array elements.
                                    Iterator<String> iteratorN = json.keys();
                                    while (iteratorN.hasNext()) {
                                        mesStr = json.getString(iteratorN.next());
                                        com.beldalia.modeles.Message n = new com.beldalia.modeles.Message();
                                        String[] splitStr = mesStr.split("##");

                                        if (splitStr.length > 6) {

                                            n.setDe(splitStr[0]); // de
                                            n.setA(splitStr[1].substring(1).split("/")[0]); // a
                                            n.setDatem(splitStr[2]); // datem
                                            n.setObjet(splitStr[3]); //objet
                                            n.setMessage(splitStr[4]);
                                            n.setAbscence(splitStr[5]);
                                            n.setInterv_plus_proche(splitStr[6]);

                                            com.beldalia.modeles.Message oldN = dbmessage.getByMes(n);

                                            if (oldN != null) {

                                                if (dbmessage.supprimer(oldN.getId())

                                                )
                                                    m++;
                                            }
                                        }
                                    }

                                } else if (json.has("Id_Aux")) {

                                    //AJOUT OU MISE A JOUR DE L'AGENDA
                                    Gson gson = new Gson();
                                    // An object with an Id_Aux field is mapped onto Agenda by
                                    // Gson; its web id decides between insert and update.
                                    Agenda t = gson.fromJson(json.toString(), Agenda.class); // PARSING

                                    if (dbagenda.getOneById(t.getId_Web()) == null) { // AJOUT

                                        //AJOUT DE L'AGENDA
                                        int idA = (int) dbagenda.ajoutAgenda(t);
                                        Log.d("AGENDA => ", key);

                                        // A positive row id means the insert succeeded; the new
                                        // agenda then gets a telegestion row with "--:--"
                                        // placeholder times, a "start-end" slot string and status
                                        // "n".
                                        if (idA > 0) {

                                            String td = t.getTime_deb();
                                            String tf = t.getTime_fin();

                                            // j doubles as the telegestion id and the agenda
                                            // counter, so the first inserted agenda in a run gets
                                            // telegestion id 1, the second id 2.
                                            dbtg.ajoutTelG(new Telegestion(j, t.getDate(), "--:--", "--:--", td + "-" + tf, "n", idA));

                                            // Each inserted agenda overwrites idusg, so only the
                                            // last one's Id_Aux reaches the employee row.
                                            values.put("idusg", t.getId_Aux());

                                            j++;
                                        }

                                    } else {

                                        //MISE A JOUR
                                        dbagenda.updateAgendaById(t);
                                    }
                                } else if (json.has("nom")) {

                                    //AJOUT OU MISE A JOUR DU CLIENT PHYSIQUE
                                    Log.d("JSON => ", key);
                                    Gson gson = new Gson();
                                    // Objects with a nom field are clients; an existing id is
                                    // updated, otherwise inserted, and only successful inserts
                                    // raise i.
                                    Client t = gson.fromJson(json.toString(), Client.class); // PARSING

                                    if (dbclient.client_existe(t.getId())) { // MISE A JOUR

                                        dbclient.update(t);

                                    } else {

                                        //AJOUT du client
                                        if (dbclient.ajoutClient(t))
                                            i++;
                                    }

                                } else if (json.has("message")) {

                                    //AJOUT DES MESSAGES
                                    Gson gson = new Gson();
                                    // Objects with a message field become messages, inserted only
                                    // when no equal message is stored; k counts successful
                                    // inserts.
                                    com.beldalia.modeles.Message t = gson.fromJson(json.toString(), com.beldalia.modeles.Message.class); // PARSING

                                    if (dbmessage.message_existe(t) == false) {

                                        //AJOUT du message
                                        if (dbmessage.ajoutMes(t))
                                            k++;
                                    }

                                } else if (json.has("gps_nfc")) { // TELEGESTION

                                    // The gps_nfc value of a telegestion object is stored as the
                                    // type_telegestion setting.
                                    values.put("type_telegestion", String.valueOf(json.getString("gps_nfc")));
                                }
                            } else if (key.equals("contact_administratif")) {

                                // Settings arrive as plain strings; the cast throws
                                // ClassCastException if the server sends a number or other type,
                                // which ends the parse with "2".
                                values.put("contact_administratif", (String) jp.get(key));

                            } else if (key.equals("SGD_TRACE_nb_jr_page_accueil")) {

                                // Numeric settings are parsed from their string form; non-numeric
                                // text throws NumberFormatException, caught by the generic
                                // handler.
                                values.put("nb_jr_page_accueil", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_MSG_nb_jr_conserv_msg")) {

                                values.put("nb_jr_conserv_msg", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_SYNCHRO_MAN_interval_nb_hr")) {

                                values.put("interval_nb_hr", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_SYNCHRO_AUTO")) {

                                values.put("synchro_auto", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("envoi_contact_sgd")) {

                                values.put("envoi_contact_sgd", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_adr_phys")) {

                                values.put("contact_adr_phys", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_email_tel_perso")) {

                                values.put("contact_email_tel_perso", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_etat_civil")) {

                                values.put("contact_etat_civil", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_entourage")) {

                                values.put("contact_entourage", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_observation")) {

                                values.put("contact_observation", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_info_medicale")) {

                                values.put("contact_info_medicale", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_caisse")) {

                                values.put("contact_caisse", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_liste_prestation")) {

                                values.put("contact_liste_prestation", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_gps_maps")) {

                                values.put("contact_gps_maps", Integer.valueOf((String) jp.get(key)));

                            } else if (key.equals("SGD_CONTACT_tel_appeler")) {

                                values.put("contact_tel_appeler", Integer.valueOf((String) jp.get(key)));

                            }

                        }

                        // Converts the 1-based counters to totals; three agendas inserted leave j
                        // at 4, giving nbAgenda 3.
                        nbCli = i - 1;
                        nbAgenda = j - 1;
                        nbMes = k - 1;
                        nbCOS = l - 1;
                        nbMesSup = m - 1;

                        nbPSup = J - 1;

                        Calendar c = Calendar.getInstance();

                        // Builds the last-refresh stamp as DD-MM-YYYY HH:MM:SS; Calendar months
                        // start at 0, hence the +1, so day 5 of month index 0 gives "05-01-"
                        // followed by the year.
                        values.put("maj", convert(c.get(Calendar.DAY_OF_MONTH))
                                + "-" + convert(c.get(Calendar.MONTH) + 1) + "-" +
                                c.get(Calendar.YEAR) + " " + convert(c.get(Calendar.HOUR_OF_DAY)) + ":"
                                + convert(c.get(Calendar.MINUTE)) + ":" + convert(c.get(Calendar.SECOND)));

                        // Writes all collected settings and the timestamp into employee row 1 in
                        // one update.
                        dbemploye.open();
                        dbemploye.modifierE(values, 1);

                        // ON VERIFIE SI UN EMPLOYE EXISTE
                        message.obj = (dbemploye.liste().getCount() != 0) ? "Horaires : " + nbAgenda
                                + "; Bénéficiaires : " + nbCli + "; Messages: " + nbMes : "";

                        // The summary lists agendas, clients and messages added; it is an empty
                        // string when the employee table has no rows.
                        handler.sendMessage(message);

                        Log.d("515=>", "FIN");

                    } catch (JSONException e) {

                        e.printStackTrace();


                        Log.e("JSON ERROR", "==> " + e.getMessage());
                        // Any failure while parsing or storing sends "2"; rows already inserted or
                        // deleted before the failure stay as they are.
                        message.obj = "2";

                        handler.sendMessage(message);

                    } catch (NullPointerException e) {

                        e.printStackTrace();
                        message.obj = "2";
                        handler.sendMessage(message);

                    } catch (ClassCastException e) {

                        e.printStackTrace();
                        message.obj = "2";
                        handler.sendMessage(message);

                    } catch (Exception e) {

                        e.printStackTrace();
                        message.obj = "2";
                        handler.sendMessage(message);

                    }

                    return null;

                }

                // Non-200 path: the unread body stream is closed before reporting "3".
                response.getEntity().getContent().close();

                Log.e("TSY 200", "OK");
                message.obj = "3";

                handler.sendMessage(message);


            } catch (HttpHostConnectException e) {

                Log.e("HttpException", "==> " + e.getMessage());
                // A refused or unreachable host sends "4".
                message.obj = "4";

                handler.sendMessage(message);

            } catch (UnsupportedEncodingException e) {

                // This case only records "error" in res and logs; no message is sent to the
                // handler.
                res = "error";

                Log.e("EncodedExcept", "==> " + e.getMessage());

            } catch (ClientProtocolException e) {

                Log.e("ClientProtocol", "==> " + e.getMessage());
                message.obj = "5";

                handler.sendMessage(message);
            } catch (IOException e) {

                Log.e("IOExc", "==> " + e.getMessage());
                // Other I/O failures, including the 9-second timeouts, send "7".
                message.obj = "7";
                handler.sendMessage(message);

            }

        } catch (NullPointerException e) {

            // Catches null failures outside the parse block, such as a null uri or a missing
            // employee row, and only prints the trace; no message is sent for them.
            e.printStackTrace();

        }

        return null;

    }

    //METHODE SUPPRIMANT TOUT
    private void vider_all() {

        // Opens fresh DAO instances and empties clients, agendas, telegestion, both history tables
        // and messages, in that order; interventions, intervenants and telegestion2 are not
        // touched here.
        Context context = this.context;
        ClientDao dbc = new ClientDao(context);
        AgendaDao dba = new AgendaDao(context);
        TelegestionDao dbt = new TelegestionDao(context);
        HistoriqueDao dbh = new HistoriqueDao(context);
        Historique2Dao dbh2 = new Historique2Dao(context);

        MessageDao dbhm = new MessageDao(context);

        dbc.open();
        dbc.vider();

        dba.open();
        dba.vider();

        dbt.open();
        dbt.vider();

        dbh.open();
        dbh.vider();

        dbh2.open();
        dbh2.vider();

        dbhm.open();
        dbhm.vider();

    }

    /**
     * Wraps the JSONArray constructor; text that is not a JSON array throws JSONException to the
     * caller.
     */
    public JSONArray parseString(String jsonStr) throws JSONException {

        JSONArray jsonArray = new JSONArray(jsonStr);

        return jsonArray;

    }

    /**
     * Adds nothing beyond the base call, since results are delivered through the Handler during
     * doInBackground.
     */
    @Override
    protected void onPostExecute(Void v) {

        super.onPostExecute(v);

    }

    // Complete avec un zero a gauche si un seul chiffre
    private String convert(int h) {

        // Pads one-digit values with a leading zero for the timestamp: 7 becomes "07", 12 stays
        // "12".
        String res = String.valueOf(h);

        // Only a single character is padded, so a negative one-digit value keeps its two-character
        // "-n" form.
        if (res.length() == 1)
            res = "0" + res;
        return res;
    }

}
