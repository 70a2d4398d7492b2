/*
 * Keeps a couplage table of client names, a pointing date, arrival and departure times, and
 * employee and agenda ids, filled from Telegestion2 objects. Each method fetches its own handle
 * from the shared Databases instance, so open() is not required before them. vider empties the
 * table, InsertTelegestion2 adds one row, and getListCouplage returns every row.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Telegestion2;
import com.beldalia.util.Databases;

import java.util.ArrayList;

public class Telegestion2Dao {

    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;

    /**
     * Prenom_client has no declared type, so SQLite gives it no type affinity and stores values as
     * passed. id_couplage sits at position 0, and the remaining columns in this declared order are
     * what getListCouplage reads by position.
     */
    public static final String DATABASE_CREATE2 = "create table  IF NOT EXISTS couplage(id_couplage integer primary key autoincrement default 1,Id_client text, Nom_client text ,Prenom_client ,Date_pointage text, Heure_arrivee text , Heure_depart text, Id_employe text ,Id_agenda text) ;";

    public Telegestion2Dao(Context context) {
        databases = Databases.getInstance(context);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
    }

    public void vider() {
        sqLiteDatabase = databases.getWritableDatabase();
        try {
            // WHERE 1 is always true, so every row is removed; a failure is logged and not thrown.
            sqLiteDatabase.execSQL("delete from couplage where 1");
            Log.d("REMOVE LATEST ", "OK");
        } catch (Exception e) {
            Log.d("REMOVE LATEST ", "KO");
        }

    }

    /**
     * No value is returned, so a caller cannot tell whether the row was stored.
     * SQLiteDatabase.insert reports constraint failures by returning -1 rather than throwing, so
     * the catch only sees other exceptions.
     */
    public void InsertTelegestion2(Telegestion2 telegestion) {
        sqLiteDatabase = databases.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("Id_client", telegestion.getId_cli());
            values.put("Nom_client", telegestion.getNom_cli());
            values.put("Prenom_client", telegestion.getPrenom_cli());
            values.put("Date_pointage", telegestion.getDate_pointage());
            values.put("Heure_arrivee", telegestion.getHeure_arrivee());
            values.put("Heure_depart", telegestion.getHeure_depart());
            values.put("Id_employe", telegestion.getId_employe());
            values.put("Id_agenda", telegestion.getId_agenda());
            sqLiteDatabase.insert("couplage", null, values);
        }catch (Exception e){
            Log.e("INSERT_COUPLAGE", "==>Error insert");
        }

    }

    public ArrayList<Telegestion2> getListCouplage(){
        ArrayList<Telegestion2> listCouplage = new ArrayList<>();
        // Uses a local readable handle and leaves the sqLiteDatabase field unchanged.
        SQLiteDatabase db = databases.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM couplage", null);
        cursor.moveToFirst(); // tro con tro ve dong dau tien
        // truy van du lieu
        while (!cursor.isAfterLast()) // con tro co o khong
        {
            Telegestion2 tg = new Telegestion2();
            // Starts at position 1 because id_couplage at 0 is not copied into Telegestion2;
            // SELECT * yields the declared column order.
            tg.setId_cli(cursor.getString(1));
            tg.setNom_cli(cursor.getString(2));
            tg.setPrenom_cli(cursor.getString(3));
            tg.setDate_pointage(cursor.getString(4));
            tg.setHeure_arrivee(cursor.getString(5));
            tg.setHeure_depart(cursor.getString(6));
            tg.setId_employe(cursor.getString(7));
            tg.setId_agenda(cursor.getString(8));
            listCouplage.add(tg);
            cursor.moveToNext(); // cho con tro di chuyen xuong ban ghi tiep theo
        }

        cursor.close();
        return listCouplage;
    }


}
