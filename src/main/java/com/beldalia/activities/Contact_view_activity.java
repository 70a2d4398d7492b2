/*
 * Fills the contact layout with one client's name, observation, medical information and
 * coordinates. It then hides the optional lines according to the flags stored in employe row 1.
 * The client comes from ClientDao.getE by the id parsed from the extra. All texts are set before
 * visibility is decided, so a hidden line still holds its text.
 */
package com.beldalia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldalia.R;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.modeles.Client;
import com.beldalia.modeles.Employe;

/**
 * One client, read by the web-service id given as the String extra "idContact". The observation,
 * medical-information and GPS lines show only when the company's contact setting for each is 1.
 */
public class Contact_view_activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_view);
        Contact_activity.init_header(this);

        ClientDao clientDao = new ClientDao(getApplicationContext());
        clientDao.open();
        // Integer.parseInt throws NumberFormatException when the extra is missing or not a number;
        // "42" looks up the first client whose id column is 42.
        Client client = clientDao.getE(Integer.parseInt(getIntent().getStringExtra("idContact")));
        // getE returns null when no row matches, so the screen closes before touching any view.
        if (client == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.contact_nom)).setText("Nom : " + client.getNom());
        ((TextView) findViewById(R.id.contact_prenom)).setText("Prénom : " + client.getPrenom());
        ((TextView) findViewById(R.id.contact_observation)).setText("Observation : " + client.getObservation());
        ((TextView) findViewById(R.id.contact_info_medicale)).setText("Informations médicales : " + client.getInfo_medicale());
        ((TextView) findViewById(R.id.contact_gps)).setText("GPS : " + client.getGps_lat() + ", " + client.getGps_long());
        // EmployeDao.getE fetches its own readable database, so no open() is needed here.
        Employe employe = new EmployeDao(getApplicationContext()).getE(1);
        // Any value other than 1 hides the line with GONE, which also frees its space in the
        // layout.
        findViewById(R.id.contact_observation).setVisibility(employe.getContact_observation() == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.contact_info_medicale).setVisibility(employe.getContact_info_medicale() == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.contact_gps).setVisibility(employe.getContact_gps_maps() == 1 ? View.VISIBLE : View.GONE);
    }
}
