/*
 * Holds a validated pointage's client name and its arrival and departure hours as text, with
 * accessors only. It defines no equals, hashCode or toString, so instances compare by identity.
 */
package com.beldalia.modeles;

/**
 * A validated pointage: the client's name with its arrival and departure hours.
 */
public class Telegevalide {

    private String nom;
    private String prenom;
    private String heure_arrivee;
    private String heure_depart;

    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }
    public String getPrenom() { return prenom; }
    public void setPrenom(String prenom) { this.prenom = prenom; }
    public String getHeure_arrivee() { return heure_arrivee; }
    public void setHeure_arrivee(String heure_arrivee) { this.heure_arrivee = heure_arrivee; }
    public String getHeure_depart() { return heure_depart; }
    public void setHeure_depart(String heure_depart) { this.heure_depart = heure_depart; }
}
