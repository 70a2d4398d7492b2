package com.beldalia.modeles;

/**
 * The name of the client found near the worker at the last arrival/departure click.
 */
public class Clinformation {

    private String nom_clis_infos;
    private String prenom_clis_infos;

    public String getNom_clis_infos() { return nom_clis_infos; }
    public void setNom_clis_infos(String nom_clis_infos) { this.nom_clis_infos = nom_clis_infos; }
    public String getPrenom_clis_infos() { return prenom_clis_infos; }
    public void setPrenom_clis_infos(String prenom_clis_infos) { this.prenom_clis_infos = prenom_clis_infos; }

    @Override
    public String toString() {
        return nom_clis_infos + " " + prenom_clis_infos;
    }
}
