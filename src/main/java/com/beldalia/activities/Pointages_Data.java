/*
 * Scans all telegestion rows for one dated today whose arrival is set but whose departure is still
 * the "--:--" placeholder. The first such row is reported to Home_pointage.dialogPoint with the
 * client's name; if none matches, it reports false. Each broadcast reopens the three DAOs from the
 * receiver's context.
 */
package com.beldalia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.modeles.Agenda;
import com.beldalia.modeles.Telegestion;

import java.util.Date;

/**
 * On each connectivity change, tells the home banner whether today has an arrival still waiting
 * for its departure, and at whose home.
 */
public class Pointages_Data extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TelegestionDao telegestionDao = new TelegestionDao(context);
        telegestionDao.open();
        AgendaDao agendaDao = new AgendaDao(context);
        agendaDao.open();
        ClientDao clientDao = new ClientDao(context);
        clientDao.open();
        // The date check is an exact string match, so stored telegestion dates must use this same
        // yyyy-MM-dd form.
        String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        for (Telegestion tg : telegestionDao.getAllComments()) {
            if (today.equals(tg.getDate()) && !"--:--".equals(tg.getHeureArrive()) && "--:--".equals(tg.getHeureDepart())) {
                Agenda agenda = agendaDao.getE(tg.getId_agenda());
                // Stops at the first open arrival; when its agenda row is gone, the text ends
                // right after "chez ".
                Home_pointage.dialogPoint(true, "Arrivée chez " + (agenda == null ? "" : clientDao.getE(agenda.getId_Usg())));
                return;
            }
        }
        // Reached only when no row of today is waiting for its departure.
        Home_pointage.dialogPoint(false, null);
    }
}
