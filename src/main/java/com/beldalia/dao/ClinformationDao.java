/*
 * Stores name pairs in the clinformation table and reads them back in insertion order. The IF NOT
 * EXISTS create lets the statement run on a database that already has the table. open() must be
 * called before InsertClisInfos or getListClinfo, since both use the handle it stores.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.beldalia.modeles.Clinformation;
import com.beldalia.util.Databases;

import java.util.ArrayList;

/**
 * DAO for clinformation: the clients found near the worker, oldest first.
 */
public class ClinformationDao {

    /**
     * The autoincrement id records insertion order, which getListClinfo sorts by.
     */
    public static final String DATABASE_CREATE = "create table IF NOT EXISTS clinformation(id integer primary key autoincrement, "
            + "nom_clis_infos text, prenom_clis_infos text) ;";

    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;

    public ClinformationDao(Context context) {
        databases = Databases.getInstance(context);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
    }

    public void InsertClisInfos(Clinformation clinformation) {
        ContentValues values = new ContentValues();
        values.put("nom_clis_infos", clinformation.getNom_clis_infos());
        values.put("prenom_clis_infos", clinformation.getPrenom_clis_infos());
        // The rowid that insert returns is not passed back to the caller.
        sqLiteDatabase.insert("clinformation", null, values);
    }

    public ArrayList<Clinformation> getListClinfo() {
        ArrayList<Clinformation> list = new ArrayList<>();
        // Columns are read by position 0 and 1 below, matching this SELECT list, so changing one
        // means changing the other.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT nom_clis_infos, prenom_clis_infos FROM clinformation ORDER BY id", null);
        // An empty table gives an empty list.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Clinformation clinformation = new Clinformation();
            clinformation.setNom_clis_infos(cursor.getString(0));
            clinformation.setPrenom_clis_infos(cursor.getString(1));
            list.add(clinformation);
        }
        cursor.close();
        return list;
    }
}
