/*
 * Shows a radio group of the three clocking methods, checks the one stored in employe row 1, and
 * writes the new code back to that row whenever the selection changes. METHODES and CHOIX are
 * parallel arrays, so index i pairs a stored code with its radio button id. The preselection loop
 * and the listener both map through that same index.
 */
package com.beldalia.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.beldalia.R;
import com.beldalia.dao.EmployeDao;

/**
 * Configuration: the clocking method, GPS ("1"), NFC ("2") or ask each time ("3"), stored in
 * employe row 1 where the sync puts the service's gps_nfc.
 */
public class Choix_pointage extends Activity {

    /**
     * Must keep the same order and length as CHOIX, since both are walked with one index.
     */
    private static final String[] METHODES = {"1", "2", "3"};
    private static final int[] CHOIX = {R.id.choix_gps, R.id.choix_nfc, R.id.choix_demander};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choix_pointage);
        Contact_activity.init_header(this);

        final EmployeDao employeDao = new EmployeDao(getApplicationContext());
        employeDao.open();
        RadioGroup group = (RadioGroup) findViewById(R.id.choix_methode);
        // getIdTG reads the type_telegestion column; if it holds none of the three codes, no
        // button is checked.
        String actuel = employeDao.getE(1).getIdTG();
        for (int i = 0; i < METHODES.length; i++) {
            if (METHODES[i].equals(actuel)) group.check(CHOIX[i]);
        }
        // Registered after the preselection, so the group.check call above does not trigger a
        // save.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < CHOIX.length; i++) {
                if (CHOIX[i] == checkedId) {
                    ContentValues values = new ContentValues();
                    values.put("type_telegestion", METHODES[i]);
                    employeDao.modifierE(values, 1);
                    Toast.makeText(getApplicationContext(), "Méthode de pointage enregistrée", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
