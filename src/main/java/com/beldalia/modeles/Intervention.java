package com.beldalia.modeles;

/**
 * A kind of intervention the worker can pick at arrival: the service's code and its label.
 */
public class Intervention {

    private String code;
    private String libelle;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getLibelle() { return libelle; }
    public void setLibelle(String libelle) { this.libelle = libelle; }
}
