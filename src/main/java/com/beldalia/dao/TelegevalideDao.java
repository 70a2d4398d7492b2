/*
 * Reads the telegevalide table back as one Telegevalide per row, with name and clocked times, in
 * insertion order. The create statement uses IF NOT EXISTS, and getListtelegevalide needs the
 * handle that open() stores.
 */
package com.beldalia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.beldalia.modeles.Telegevalide;
import com.beldalia.util.Databases;

import java.util.ArrayList;

/**
 * DAO for telegevalide: validated pointages, oldest first.
 */
public class TelegevalideDao {

    public static final String DATABASE_CREATE = "create table IF NOT EXISTS telegevalide(id integer primary key autoincrement, "
            + "nom text, prenom text, heure_arrivee text, heure_depart text) ;";

    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;

    public TelegevalideDao(Context context) {
        databases = Databases.getInstance(context);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
    }

    public ArrayList<Telegevalide> getListtelegevalide() {
        ArrayList<Telegevalide> list = new ArrayList<>();
        // Columns are read by positions 0 to 3 below, following this SELECT list.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT nom, prenom, heure_arrivee, heure_depart FROM telegevalide ORDER BY id", null);
        // An empty table gives an empty list, since isAfterLast is true at once.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Telegevalide telegevalide = new Telegevalide();
            telegevalide.setNom(cursor.getString(0));
            telegevalide.setPrenom(cursor.getString(1));
            telegevalide.setHeure_arrivee(cursor.getString(2));
            telegevalide.setHeure_depart(cursor.getString(3));
            list.add(telegevalide);
        }
        cursor.close();
        return list;
    }
}
