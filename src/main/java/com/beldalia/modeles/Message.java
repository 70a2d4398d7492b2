package com.beldalia.modeles;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * A note from or to the company. type is "SEND" for the worker's own notes; statut 0 is unread.
 * Gson fills the service's notes by field name. abscence and interv_plus_proche hold "Null" when
 * the note is no absence.
 */
public class Message {

    private int id;
    private String de;
    private String a;
    private String datem;
    private String objet;
    private String message;
    private String type;
    private int statut;
    private int idGD;
    private String abscence;
    private String interv_plus_proche;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDe() { return de; }
    public void setDe(String de) { this.de = de; }
    public String getA() { return a; }
    public void setA(String a) { this.a = a; }
    public String getDatem() { return datem; }
    public void setDatem(String datem) { this.datem = datem; }
    public String getObjet() { return objet; }
    public void setObjet(String objet) { this.objet = objet; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getStatut() { return statut; }
    public void setStatut(int statut) { this.statut = statut; }
    public int getIdGD() { return idGD; }
    public void setIdGD(int idGD) { this.idGD = idGD; }
    public String getAbscence() { return abscence; }
    public void setAbscence(String abscence) { this.abscence = abscence; }
    public String getInterv_plus_proche() { return interv_plus_proche; }
    public void setInterv_plus_proche(String interv_plus_proche) { this.interv_plus_proche = interv_plus_proche; }

    /**
     * Same sender, recipient, subject and text; datem is left out, since MessageDao stamps its own.
     */
    public boolean egale(Message m) {
        return m != null && same(de, m.de) && same(a, m.a) && same(objet, m.objet) && same(message, m.message);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && egale((Message) o) && idGD == ((Message) o).idGD;
    }

    @Override
    public int hashCode() {
        return idGD;
    }

    private static boolean same(String x, String y) {
        return x == null ? y == null : x.equals(y);
    }

    /**
     * The "&key=value" fragment that carries the note to the web service.
     */
    @Override
    public String toString() {
        return "&objet=" + Employe.encode(objet) + "&message=" + Employe.encode(message) + "&de=" + Employe.encode(de) + "&a=" + Employe.encode(a)
                + "&datem=" + Employe.encode(datem) + "&abscence=" + Employe.encode(abscence) + "&interv_plus_proche=" + Employe.encode(interv_plus_proche);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("de", de).put("a", a).put("datem", datem).put("objet", objet)
                    .put("message", message).put("type", type).put("statut", statut).put("idGD", idGD)
                    .put("abscence", abscence).put("interv_plus_proche", interv_plus_proche);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
