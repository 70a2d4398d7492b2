package com.beldalia.activities;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.beldalia.R;
import com.beldalia.modeles.Client;

import java.util.List;

/**
 * Clocks by position: the NFC screen's flow, with the client found as the nearest one within
 * 90 m of the fix instead of by tag, and the method code 5.
 */
public class Pointage_gps_activity extends Pointage_NFC_activity {

    private static final float RAYON = 90;

    {
        codeMethode = 5;
        nomMethode = "GPS";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.message)).setText("Recherche de votre position...");
    }

    /**
     * No tag reader is needed.
     */
    @Override
    protected boolean initNfcManager() {
        return true;
    }

    @Override
    protected Client findClient() {
        Client proche = null;
        float min = RAYON;
        List<Client> clients = this.clientDao.getAllComments();
        for (Client c : clients) {
            Location point = new Location("client");
            point.setLatitude(c.getGps_lat());
            point.setLongitude(c.getGps_long());
            float distance = this.locationV.distanceTo(point);
            if (distance < min) {
                min = distance;
                proche = c;
            }
        }
        if (proche == null) {
            Toast.makeText(getApplicationContext(), "Aucun client à moins de 90 m", Toast.LENGTH_LONG).show();
        }
        return proche;
    }
}
