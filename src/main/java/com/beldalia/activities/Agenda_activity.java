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
import java.util.List;
import java.util.TreeSet;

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

        TreeSet<String> dates = new TreeSet<>();
        for (Agenda agenda : agendaDao.getAllComments()) {
            dates.add(agenda.getDate());
        }
        List<String> lignes = new ArrayList<>();
        for (String date : dates) {
            for (Agenda agenda : agendaDao.getListAgenda(date)) {
                Telegestion tg = telegestionDao.getByIdAgenda(agenda.getId_agenda());
                lignes.add(agenda.getDate() + "  " + agenda.getTime_deb() + " - " + agenda.getTime_fin() + "  " + clientDao.getE(agenda.getId_Usg())
                        + "\n" + agenda.getPrestation() + "  Arrivée " + tg.getHeureArrive() + " / Départ " + tg.getHeureDepart());
            }
        }
        ((ListView) findViewById(R.id.liste)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lignes));
    }
}
