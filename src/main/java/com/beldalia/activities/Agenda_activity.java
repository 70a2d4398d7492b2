/*
 * Builds one two-line text row per agenda slot and shows them in the shared list layout. It opens
 * the agenda, client and telegestion DAOs, reads all slots and sorts them in memory. For each slot
 * it then looks up the telegestion row by agenda id and the client by id_Usg, so every row costs
 * two more queries.
 */
package com.beldalia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldalia.R;
import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Agenda;
import com.beldalia.modeles.Telegestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Every stored slot, by date and start time: date, times, client, prestation and the clocked hours.
 */
public class Agenda_activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_liste);
        Contact_activity.init_header(this);

        AgendaDao agendaDao = new AgendaDao(getApplicationContext());
        agendaDao.open();
        ClientDao clientDao = new ClientDao(getApplicationContext());
        clientDao.open();
        TelegestionDao telegestionDao = new TelegestionDao(getApplicationContext());
        telegestionDao.open();

        List<Agenda> agendas = agendaDao.getAllComments();
        // Slots on the same date fall back to start time, so a day's slots appear in start order.
        agendas.sort(Comparator.comparing(Agenda::getDate).thenComparing(Agenda::getTime_deb));
        List<String> lignes = new ArrayList<>();
        for (Agenda agenda : agendas) {
            Telegestion tg = telegestionDao.getByIdAgenda(agenda.getId_agenda());
            // The client part is clientDao.getE's result turned into text; getE returns null for
            // an unknown id, which concatenation prints as "null".
            lignes.add(agenda.getDate() + "  " + agenda.getTime_deb() + " - " + agenda.getTime_fin() + "  " + clientDao.getE(agenda.getId_Usg())
                    + "\n" + agenda.getPrestation() + "  Arrivée " + tg.getHeureArrive() + " / Départ " + tg.getHeureDepart());
        }
        ((ListView) findViewById(R.id.liste)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lignes));
    }
}
