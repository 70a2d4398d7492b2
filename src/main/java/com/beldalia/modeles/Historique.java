/*
 * Holds one history line as a data carrier. The constructor sets date, type_operation, methode and
 * description; id, status, intervention and note stay 0 or null until their setters run. toString
 * joins the four constructor fields with " - "; date "d", type "SYNC", methode "AUTO" and
 * description "ok" give "d - SYNC - AUTO - ok".
 */
package com.beldalia.modeles;

/**
 * One line of the sync and pointage history.
 */
public class Historique {

    private int id;
    private String date;
    private String type_operation;
    private String methode;
    private String description;
    private int status;
    private String intervention;
    private String note;

    public Historique(String date, String type_operation, String methode, String description) {
        this.date = date;
        this.type_operation = type_operation;
        this.methode = methode;
        this.description = description;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getType_operation() { return type_operation; }
    public void setType_operation(String type_operation) { this.type_operation = type_operation; }
    public String getMethode() { return methode; }
    public void setMethode(String methode) { this.methode = methode; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getIntervention() { return intervention; }
    public void setIntervention(String intervention) { this.intervention = intervention; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    @Override
    public String toString() {
        // A null field prints as "null" in its slot, and the separators stay in place.
        return date + " - " + type_operation + " - " + methode + " - " + description;
    }
}
