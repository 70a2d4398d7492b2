/*
 * Lists every stored client and opens the contact view for the tapped one, passing its web-service
 * id as a String extra. It also holds init_header, the static helper that the other screens shown
 * here call right after setContentView to wire the common header.
 */
package com.beldalia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldalia.R;
import com.beldalia.dao.ClientDao;
import com.beldalia.modeles.Client;

import java.util.List;

/**
 * The clients the sync stored, by name. Tapping one opens its contact screen.
 */
public class Contact_activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_liste);
        init_header(this);

        ClientDao clientDao = new ClientDao(getApplicationContext());
        clientDao.open();
        // Final so the click listener reads the same list the adapter shows; a ListView position
        // is an index in this list.
        final List<Client> clients = clientDao.getAllComments();
        ListView listView = (ListView) findViewById(R.id.liste);
        // ArrayAdapter draws each Client through its toString.
        listView.setAdapter(new ArrayAdapter<Client>(this, android.R.layout.simple_list_item_1, clients));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getApplicationContext(), Contact_view_activity.class);
            // Sent as a String because Contact_view_activity reads it with getStringExtra and
            // parses it.
            intent.putExtra("idContact", String.valueOf(clients.get(position).getId()));
            startActivity(intent);
        });
    }

    /**
     * The header of the secondary screens: home goes back, the QR and configuration buttons are
     * hidden.
     */
    static void init_header(final Activity activity) {
        // Must run after setContentView, since these ids are looked up in the layout that call
        // sets.
        activity.findViewById(R.id.buttonhome).setOnClickListener(v -> activity.finish());
        activity.findViewById(R.id.btn_retour_qr).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.button5).setVisibility(View.INVISIBLE);
    }
}
