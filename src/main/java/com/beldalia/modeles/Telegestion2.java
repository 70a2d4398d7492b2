/*
 * Holds one pointage as the service reports it, with every field, the ids included, kept as text.
 * toString joins the client name, the date and the two hours; nom "A", prenom "B", date "d",
 * arrival "08:00" and departure "09:00" give "A B d 08:00-09:00". It defines no equals or
 * hashCode, so duplicate pointages stay separate in collections.
 */
package com.beldalia.modeles;

/**
 * A pointage as the web service knows it (its "telegestion" array), kept in the couplage table.
 */
public class Telegestion2 {

    private String id_cli;
    private String nom_cli;
    private String prenom_cli;
    private String date_pointage;
    private String heure_arrivee;
    private String heure_depart;
    private String id_employe;
    /**
     * This id is text here while Agenda and Telegestion hold id_agenda as an int, so matching the
     * two needs a conversion.
     */
    private String id_agenda;

    public String getId_cli() { return id_cli; }
    public void setId_cli(String id_cli) { this.id_cli = id_cli; }
    public String getNom_cli() { return nom_cli; }
    public void setNom_cli(String nom_cli) { this.nom_cli = nom_cli; }
    public String getPrenom_cli() { return prenom_cli; }
    public void setPrenom_cli(String prenom_cli) { this.prenom_cli = prenom_cli; }
    public String getDate_pointage() { return date_pointage; }
    public void setDate_pointage(String date_pointage) { this.date_pointage = date_pointage; }
    public String getHeure_arrivee() { return heure_arrivee; }
    public void setHeure_arrivee(String heure_arrivee) { this.heure_arrivee = heure_arrivee; }
    public String getHeure_depart() { return heure_depart; }
    public void setHeure_depart(String heure_depart) { this.heure_depart = heure_depart; }
    public String getId_employe() { return id_employe; }
    public void setId_employe(String id_employe) { this.id_employe = id_employe; }
    public String getId_agenda() { return id_agenda; }
    public void setId_agenda(String id_agenda) { this.id_agenda = id_agenda; }

    @Override
    public String toString() {
        return nom_cli + " " + prenom_cli + " " + date_pointage + " " + heure_arrivee + "-" + heure_depart;
    }
}
