/*
 * Holds a fellow worker's mat_intervenant, name and position with no behaviour beyond accessors.
 * It defines neither equals nor hashCode, so two objects with the same mat_intervenant stay
 * distinct in collections.
 */
package com.beldalia.modeles;

/**
 * A fellow worker (intervenant) of the company, with the position the web service gives.
 */
public class Intervenante {

    private String mat_intervenant;
    private String nom;
    private String prenom;
    /**
     * Latitude and longitude are 0.0 until set.
     */
    private double latitude;
    private double longitude;

    public String getMat_intervenant() { return mat_intervenant; }
    public void setMat_intervenant(String mat_intervenant) { this.mat_intervenant = mat_intervenant; }
    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }
    public String getPrenom() { return prenom; }
    public void setPrenom(String prenom) { this.prenom = prenom; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
