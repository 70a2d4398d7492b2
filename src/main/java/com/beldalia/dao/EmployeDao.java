/*
 * Maps the employe table to Employe objects. cursorToEmploye reads the sign-in fields, the
 * telegestion type, the sync interval and three of the contact display flags. New rows are written
 * with getContentValueDefault, and changes go through modifierE with values the caller builds for
 * one _id. getAllComments, liste, modifierE, AjoutEmploye and the deletes use the handle from
 * open(), so open() must come first for those.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.beldalia.modeles.Employe;
import com.beldalia.util.Databases;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the employe table. The signed-in worker is row 1: MyActivity clears sqlite_sequence
 * with the rows, so the next AjoutEmploye lands on 1 again. getE fetches its own handle, so it
 * works before open().
 */
public class EmployeDao {

    public static final String TABLE_EMPLOYE = "employe";
    public static final String COLUMN_ID = "_id";
    /**
     * Columns such as synchro_auto or contact_caisse are neither read nor written by this DAO;
     * interval_nb_hr defaults to 0, so it reads 0 when it was never set.
     */
    public static final String DATABASE_CREATE = "create table " + TABLE_EMPLOYE + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + "login text, machine text, mdp text, soc text, imei text, maj text, idusg text, type_telegestion text, "
            + "contact_administratif text, nb_jr_page_accueil integer, nb_jr_conserv_msg integer, interval_nb_hr integer default 0, "
            + "synchro_auto integer, envoi_contact_sgd integer, contact_adr_phys integer, contact_email_tel_perso integer, contact_etat_civil integer, "
            + "contact_entourage integer, contact_observation integer, contact_info_medicale integer, contact_caisse integer, "
            + "contact_liste_prestation integer, contact_gps_maps integer, contact_tel_appeler integer) ;";

    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;

    /**
     * Leaves databases null; the caller replaces this DAO with one made from a Context.
     */
    public EmployeDao() {
    }

    public EmployeDao(Context context) {
        databases = Databases.getInstance(context);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
    }

    public void close() {
        databases.close();
    }

    public Cursor liste() {
        // Returns an open cursor already on the first row; the caller must close it.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_EMPLOYE, null);
        cursor.moveToFirst();
        return cursor;
    }

    public List<Employe> getAllComments() {
        List<Employe> employes = new ArrayList<>();
        // Ordered by _id, so the signed-in worker at row 1 comes first when present.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_EMPLOYE + " ORDER BY " + COLUMN_ID, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            employes.add(cursorToEmploye(cursor));
        }
        cursor.close();
        return employes;
    }

    /**
     * Returns null when no row has this _id.
     */
    public Employe getE(int id) {
        Cursor cursor = databases.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_EMPLOYE + " WHERE " + COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        // moveToFirst is false when no row matches, giving null; _id is the primary key, so at
        // most one row is read.
        Employe employe = cursor.moveToFirst() ? cursorToEmploye(cursor) : null;
        cursor.close();
        return employe;
    }

    private Employe cursorToEmploye(Cursor cursor) {
        // The four sign-in fields go through the constructor; getColumnIndexOrThrow throws if a
        // named column is missing.
        Employe employe = new Employe(text(cursor, "login"), text(cursor, "machine"), text(cursor, "mdp"), text(cursor, "soc"));
        employe.setIdEmploye(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        employe.setImei(text(cursor, "imei"));
        employe.setMaj(text(cursor, "maj"));
        employe.setIdUsg(text(cursor, "idusg"));
        employe.setIdTG(text(cursor, "type_telegestion"));
        employe.setContact_admin(text(cursor, "contact_administratif"));
        // getInt reads a NULL as 0, so a contact flag never written counts as 0 and
        // Contact_view_activity hides that line.
        employe.setSGD_SYNCHRO_MAN_interval_nb_hr(cursor.getInt(cursor.getColumnIndexOrThrow("interval_nb_hr")));
        employe.setContact_observation(cursor.getInt(cursor.getColumnIndexOrThrow("contact_observation")));
        employe.setContact_info_medicale(cursor.getInt(cursor.getColumnIndexOrThrow("contact_info_medicale")));
        employe.setContact_gps_maps(cursor.getInt(cursor.getColumnIndexOrThrow("contact_gps_maps")));
        return employe;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public boolean modifierE(ContentValues values, int id) {
        // True when at least one row changed; modifierE(values, 1) with only type_telegestion
        // leaves the other columns untouched.
        return sqLiteDatabase.update(TABLE_EMPLOYE, values, COLUMN_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The sign-in fields only; maj is written by Consommeur.
     */
    public ContentValues getContentValueDefault(Employe employe) {
        ContentValues values = new ContentValues();
        values.put("login", employe.getLogin());
        values.put("machine", employe.getMachine());
        values.put("mdp", employe.getMdp());
        values.put("soc", employe.getSoc());
        values.put("imei", employe.getImei());
        return values;
    }

    public long AjoutEmploye(Employe employe) {
        // insert returns the new _id, or -1 on failure; after both this table and sqlite_sequence
        // are emptied, the first insert gets 1.
        return sqLiteDatabase.insert(TABLE_EMPLOYE, null, getContentValueDefault(employe));
    }

    public void vider() {
        // The autoincrement counter survives this delete, so viderTable("sqlite_sequence") is
        // needed for the next row to be 1 again.
        sqLiteDatabase.delete(TABLE_EMPLOYE, null, null);
    }

    /**
     * Empties any table, such as sqlite_sequence.
     */
    public void viderTable(String table) {
        // The table name is used as given, with no check against this DAO's table.
        sqLiteDatabase.delete(table, null, null);
    }
}
