/*
 * Holds one planned slot as a plain data carrier. The constructor fills the fields a slot is built
 * from and sets status to 1, leaving id_agenda, Id_Web and observation at 0 or null until their
 * setters run. equals compares the worker, client, date, both times and prestation through the
 * null-aware helper same. hashCode hashes only date, time_deb and Id_Usg, which equals also
 * compares, so any two equal slots share a hash.
 */
package com.beldalia.modeles;

/**
 * One planned slot. Gson fills it from the web service by field name, so the field names are the
 * service's keys. Id_Aux is the worker, Id_Usg the client (usager), Id_Web the service's own id.
 */
public class Agenda {

    private int id_agenda;
    private int Id_Aux;
    private int Id_Usg;
    private String date;
    private String time_deb;
    private String time_fin;
    private String prestation;
    private int status;
    private String observation;
    private int Id_Web;

    public Agenda(String date, int idAux, int idUsg, String prestation, String time_deb, String time_fin) {
        this.date = date;
        this.Id_Aux = idAux;
        this.Id_Usg = idUsg;
        this.prestation = prestation;
        this.time_deb = time_deb;
        this.time_fin = time_fin;
        this.status = 1;
    }

    public int getId_agenda() { return id_agenda; }
    public void setId_agenda(int id_agenda) { this.id_agenda = id_agenda; }
    public int getId_Aux() { return Id_Aux; }
    public void setId_Aux(int id_Aux) { Id_Aux = id_Aux; }
    public int getId_Usg() { return Id_Usg; }
    public void setId_Usg(int id_Usg) { Id_Usg = id_Usg; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime_deb() { return time_deb; }
    public void setTime_deb(String time_deb) { this.time_deb = time_deb; }
    public String getTime_fin() { return time_fin; }
    public void setTime_fin(String time_fin) { this.time_fin = time_fin; }
    public String getPrestation() { return prestation; }
    public void setPrestation(String prestation) { this.prestation = prestation; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getObservation() { return observation; }
    public void setObservation(String observation) { this.observation = observation; }
    public int getId_Web() { return Id_Web; }
    public void setId_Web(int id_Web) { Id_Web = id_Web; }

    /**
     * Compares what a "##" deletion probe carries: worker, client, date, times and prestation.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Agenda)) return false;
        Agenda a = (Agenda) o;
        // Status, observation and the ids id_agenda and Id_Web are left out, so two rows of the
        // same slot stored under different ids still compare equal.
        return Id_Aux == a.Id_Aux && Id_Usg == a.Id_Usg && same(date, a.date)
                && same(time_deb, a.time_deb) && same(time_fin, a.time_fin) && same(prestation, a.prestation);
    }

    @Override
    public int hashCode() {
        // For date "d1", time_deb "08:00" and Id_Usg 7 the key string is "d108:007"; a null date
        // or time enters it as the text "null".
        return (date + time_deb + Id_Usg).hashCode();
    }

    private static boolean same(String a, String b) {
        // Two nulls count as equal, while a null against a non-null never does, so no
        // NullPointerException can arise here.
        return a == null ? b == null : a.equals(b);
    }
}
