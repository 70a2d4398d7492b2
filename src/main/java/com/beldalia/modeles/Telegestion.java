/*
 * Holds the clocking state of one agenda slot, tied to it through id_agenda. The seven-argument
 * constructor sets the id, date, hours, prevision and validite. The eight-argument one delegates
 * with id 0 and adds intervention and note. The remaining fields are filled only through setters
 * and start null or 0: the sync marks, the two clocking methods, appele and appellant, nb_km,
 * mode_transport and environ_dist_duration. toString gives a one-line summary of id, date,
 * prevision, both hours and validite.
 */
package com.beldalia.modeles;

/**
 * The clocking row of one agenda slot: planned times (prevision), arrival (heureD) and departure
 * (heureF) hours, "--:--" until clocked, validite "n" while open and "o" once done, and how each
 * half was clocked and synced.
 */
public class Telegestion {

    private int idTelegestion;
    private String date;
    private String heureArrive;
    private String heureDepart;
    private String prevision;
    private String validite;
    private int id_agenda;
    private String arrive_sync;
    private String depart_sync;
    /**
     * arrive_met is an int while depart_met is a String, so the two halves' clocking methods are
     * stored and compared in different forms.
     */
    private int arrive_met;
    private String depart_met;
    private String appele;
    private String appellant;
    /**
     * Starts at 0 until set, as a primitive float.
     */
    private float nb_km;
    private String intervention;
    private String note;
    private String mode_transport;
    private String environ_dist_duration;

    /**
     * Sets only the seven core fields; intervention, note and every sync or method field stay null
     * or 0.
     */
    public Telegestion(int id, String date, String heureArrive, String heureDepart, String prevision, String validite, int idAgenda) {
        this.idTelegestion = id;
        this.date = date;
        this.heureArrive = heureArrive;
        this.heureDepart = heureDepart;
        this.prevision = prevision;
        this.validite = validite;
        this.id_agenda = idAgenda;
    }

    public Telegestion(String date, String heureArrive, String heureDepart, String prevision, String validite, int idAgenda, String intervention, String note) {
        // Delegating keeps the core assignments in one place; 0 is also the int default, so the id
        // reads as unset until setIdTelegestion runs.
        this(0, date, heureArrive, heureDepart, prevision, validite, idAgenda);
        this.intervention = intervention;
        this.note = note;
    }

    public int getIdTelegestion() { return idTelegestion; }
    public void setIdTelegestion(int idTelegestion) { this.idTelegestion = idTelegestion; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHeureArrive() { return heureArrive; }
    public void setHeureArrive(String heureArrive) { this.heureArrive = heureArrive; }
    public String getHeureDepart() { return heureDepart; }
    public void setHeureDepart(String heureDepart) { this.heureDepart = heureDepart; }
    public String getPrevision() { return prevision; }
    public void setPrevision(String prevision) { this.prevision = prevision; }
    public String getValidite() { return validite; }
    public void setValidite(String validite) { this.validite = validite; }
    public int getId_agenda() { return id_agenda; }
    public void setId_agenda(int id_agenda) { this.id_agenda = id_agenda; }
    public String getArrive_sync() { return arrive_sync; }
    public void setArrive_sync(String arrive_sync) { this.arrive_sync = arrive_sync; }
    public String getDepart_sync() { return depart_sync; }
    public void setDepart_sync(String depart_sync) { this.depart_sync = depart_sync; }
    public int getArrive_met() { return arrive_met; }
    public void setArrive_met(int arrive_met) { this.arrive_met = arrive_met; }
    public String getDepart_met() { return depart_met; }
    public void setDepart_met(String depart_met) { this.depart_met = depart_met; }
    public String getAppele() { return appele; }
    public void setAppele(String appele) { this.appele = appele; }
    public String getAppellant() { return appellant; }
    public void setAppellant(String appellant) { this.appellant = appellant; }
    public float getNb_km() { return nb_km; }
    public void setNb_km(float nb_km) { this.nb_km = nb_km; }
    public String getIntervention() { return intervention; }
    public void setIntervention(String intervention) { this.intervention = intervention; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getMode_transport() { return mode_transport; }
    public void setMode_transport(String mode_transport) { this.mode_transport = mode_transport; }
    public String getEnviron_dist_duration() { return environ_dist_duration; }
    public void setEnviron_dist_duration(String environ_dist_duration) { this.environ_dist_duration = environ_dist_duration; }

    @Override
    public String toString() {
        // Id 3, date "d", prevision "p", both hours "--:--" and validite "n" give "3 d p
        // --:--/--:-- n".
        return idTelegestion + " " + date + " " + prevision + " " + heureArrive + "/" + heureDepart + " " + validite;
    }
}
