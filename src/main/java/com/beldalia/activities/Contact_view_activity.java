package com.beldalia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.beldalia.R;
import com.beldalia.dao.ClientDao;
import com.beldalia.modeles.Client;

/**
 * One client, read by the web-service id given as the String extra "idContact".
 */
public class Contact_view_activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_view);
        Contact_activity.init_header(this);

        ClientDao clientDao = new ClientDao(getApplicationContext());
        clientDao.open();
        Client client = clientDao.getE(Integer.parseInt(getIntent().getStringExtra("idContact")));
        if (client == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.contact_nom)).setText("Nom : " + client.getNom());
        ((TextView) findViewById(R.id.contact_prenom)).setText("Prénom : " + client.getPrenom());
        ((TextView) findViewById(R.id.contact_observation)).setText("Observation : " + client.getObservation());
        ((TextView) findViewById(R.id.contact_info_medicale)).setText("Informations médicales : " + client.getInfo_medicale());
        ((TextView) findViewById(R.id.contact_gps)).setText("GPS : " + client.getGps_lat() + ", " + client.getGps_long());
    }
}
