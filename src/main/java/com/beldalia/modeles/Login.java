package com.beldalia.modeles;

/**
 * The sign-in fields a QR code carries, as JSON read by Gson.
 */
public class Login {

    private String login;
    private String societe;
    private String machine;
    private String password;

    public String getLogin() { return login; }
    public String getSociete() { return societe; }
    public String getMachine() { return machine; }
    public String getPassword() { return password; }

    @Override
    public String toString() {
        return login + "@" + societe + " (" + machine + ")";
    }
}
