package com.beldalia.modeles;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The signed-in worker, stored as employe row 1. machine is the web service's host[:port]. The
 * URL builders give "/path?query" without scheme or host; the query signs in with login, mdp,
 * soc and imei.
 */
public class Employe {

    private int idEmploye;
    private String login;
    private String machine;
    private String mdp;
    private String soc;
    private String imei;
    /**
     * The tests store this as text in the dd-MM-yyyy HH:mm:ss form.
     */
    private String maj;
    private String idusg;
    private String type_telegestion;
    private String contact_administratif;
    private int interval_nb_hr;
    private int contact_observation;
    private int contact_info_medicale;
    private int contact_gps_maps;

    public Employe() {
    }

    /**
     * imei stays null here, so the query ends in "imei=" with an empty value until setImei runs.
     */
    public Employe(String login, String machine, String mdp, String soc) {
        this.login = login;
        this.machine = machine;
        this.mdp = mdp;
        this.soc = soc;
    }

    public int getIdEmploye() { return idEmploye; }
    public void setIdEmploye(int idEmploye) { this.idEmploye = idEmploye; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getMachine() { return machine; }
    public void setMachine(String machine) { this.machine = machine; }
    public String getMdp() { return mdp; }
    public void setMdp(String mdp) { this.mdp = mdp; }
    public String getSoc() { return soc; }
    public void setSoc(String soc) { this.soc = soc; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getMaj() { return maj; }
    public void setMaj(String maj) { this.maj = maj; }
    public String getIdUsg() { return idusg; }
    public void setIdUsg(String idusg) { this.idusg = idusg; }
    /**
     * Several accessor names differ from their fields (IdTG, Contact_admin,
     * SGD_SYNCHRO_MAN_interval_nb_hr), so trace a value by its field name.
     */
    public String getIdTG() { return type_telegestion; }
    public void setIdTG(String type_telegestion) { this.type_telegestion = type_telegestion; }
    public String getContact_admin() { return contact_administratif; }
    public void setContact_admin(String contact_administratif) { this.contact_administratif = contact_administratif; }
    public int getSGD_SYNCHRO_MAN_interval_nb_hr() { return interval_nb_hr; }
    public void setSGD_SYNCHRO_MAN_interval_nb_hr(int interval_nb_hr) { this.interval_nb_hr = interval_nb_hr; }
    public int getContact_observation() { return contact_observation; }
    public void setContact_observation(int contact_observation) { this.contact_observation = contact_observation; }
    public int getContact_info_medicale() { return contact_info_medicale; }
    public void setContact_info_medicale(int contact_info_medicale) { this.contact_info_medicale = contact_info_medicale; }
    public int getContact_gps_maps() { return contact_gps_maps; }
    public void setContact_gps_maps(int contact_gps_maps) { this.contact_gps_maps = contact_gps_maps; }

    private String query() {
        // The order is fixed as login, mdp, soc, imei; login "jo", mdp "a b", soc "ACME" and a
        // null imei give login=jo&mdp=a+b&soc=ACME&imei=.
        return "login=" + encode(login) + "&mdp=" + encode(mdp) + "&soc=" + encode(soc) + "&imei=" + encode(imei);
    }

    static String encode(String value) {
        try {
            // A null value becomes an empty string rather than the text "null".
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only exists to satisfy the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sync (download) request.
     */
    @Override
    public String toString() {
        // Because toString returns a path rather than a description, concatenating an Employe into
        // a string yields this request.
        return "/ws/sync?" + query();
    }

    public String toUrlSendPointage() {
        return "/ws/pointage?" + query();
    }

    public String toUrlSendAgenda() {
        return "/ws/agenda?" + query();
    }

    public String toUrlNote() {
        return "/ws/note?" + query();
    }
}
