/*
 * Holds one client as a data carrier whose identity is the service id alone. equals and hashCode
 * both use only id, so two Client objects with different names but the same id are equal and
 * collide in sets and maps. toString joins nom and prenom with a space.
 */
package com.beldalia.modeles;

/**
 * A client (bénéficiaire). id is the web service's id; Gson fills the fields by name. id_nfc may
 * hold "=#=" separators between the bytes of the tag id.
 */
public class Client {

    private int id;
    private String nom;
    private String prenom;
    private String id_nfc;
    /**
     * Both coordinates stay 0.0 until set, since they are primitive doubles.
     */
    private double gps_lat;
    private double gps_long;
    private String observation;
    private String info_medicale;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }
    public String getPrenom() { return prenom; }
    public void setPrenom(String prenom) { this.prenom = prenom; }
    public String getId_nfc() { return id_nfc; }
    public void setId_nfc(String id_nfc) { this.id_nfc = id_nfc; }
    public double getGps_lat() { return gps_lat; }
    public void setGps_lat(double gps_lat) { this.gps_lat = gps_lat; }
    public double getGps_long() { return gps_long; }
    public void setGps_long(double gps_long) { this.gps_long = gps_long; }
    public String getObservation() { return observation; }
    public void setObservation(String observation) { this.observation = observation; }
    public String getInfo_medicale() { return info_medicale; }
    public void setInfo_medicale(String info_medicale) { this.info_medicale = info_medicale; }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null; every client whose id was never set has id 0 and so equals
        // every other such client.
        return o instanceof Client && ((Client) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which keeps it consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        // A null nom or prenom prints as the text "null" in its place.
        return nom + " " + prenom;
    }
}
