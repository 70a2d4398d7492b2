/*
 * Wraps the client table of the shared Databases helper. open() must run before any read or write,
 * since those use the handle it stores; ifColumExist and addColumn fetch their own. Every read
 * goes through query(), which orders by nom then prenom and maps rows with cursorToClient. Writes
 * build their ContentValues from a Client with observation and info_medicale included, so those
 * columns must exist before ajoutClient or update runs.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Client;
import com.beldalia.util.Databases;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the client table, keyed by the web service's id. observation and info_medicale are not
 * in DATABASE_CREATE: MyActivity adds them at start with add_column_observation and
 * add_column_info_medicale.
 */
public class ClientDao {

    public static final String TABLE_CLIENT = "client";
    /**
     * _id is the local row key; id holds the web-service id and has no unique constraint, so getE
     * returns the first match in name order.
     */
    public static final String DATABASE_CREATE = "create table " + TABLE_CLIENT + "(_id integer primary key autoincrement, "
            + "id integer not null, nom text, prenom text, id_nfc text, gps_lat real, gps_long real) ;";

    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;

    public ClientDao(Context context) {
        databases = Databases.getInstance(context);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
    }

    public void close() {
        databases.close();
    }

    public Cursor liste() {
        // Returns an open cursor already on the first row, with no ORDER BY; the caller must close
        // it.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_CLIENT, null);
        cursor.moveToFirst();
        return cursor;
    }

    public void vider() {
        // Deletes every row; SQLite keeps the autoincrement counter in sqlite_sequence, so new _id
        // values keep climbing.
        sqLiteDatabase.delete(TABLE_CLIENT, null, null);
    }

    /**
     * By name; the list can be added to.
     */
    public List<Client> getAllComments() {
        return query(null, null);
    }

    private List<Client> query(String selection, String[] args) {
        List<Client> clients = new ArrayList<>();
        // Null columns select every column, so observation and info_medicale come back only once
        // they have been added; a null selection means every row.
        Cursor cursor = sqLiteDatabase.query(TABLE_CLIENT, null, selection, args, null, null, "nom, prenom");
        // On an empty result moveToFirst fails and isAfterLast is already true, so the list stays
        // empty.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            clients.add(cursorToClient(cursor));
        }
        cursor.close();
        return clients;
    }

    private Client cursorToClient(Cursor cursor) {
        Client client = new Client();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column from DATABASE_CREATE
        // is missing.
        client.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        client.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
        client.setPrenom(cursor.getString(cursor.getColumnIndexOrThrow("prenom")));
        client.setId_nfc(cursor.getString(cursor.getColumnIndexOrThrow("id_nfc")));
        client.setGps_lat(cursor.getDouble(cursor.getColumnIndexOrThrow("gps_lat")));
        client.setGps_long(cursor.getDouble(cursor.getColumnIndexOrThrow("gps_long")));
        // getColumnIndex gives -1 for a column not yet added, so the field is left unset rather
        // than throwing.
        int observation = cursor.getColumnIndex("observation");
        if (observation != -1) client.setObservation(cursor.getString(observation));
        int info = cursor.getColumnIndex("info_medicale");
        if (info != -1) client.setInfo_medicale(cursor.getString(info));
        return client;
    }

    /**
     * The client with this web-service id, or null.
     */
    public Client getE(int id) {
        // getE(42) binds "42" as the id parameter and returns the first of the name-ordered
        // matches.
        List<Client> clients = query("id = ?", new String[]{String.valueOf(id)});
        return clients.isEmpty() ? null : clients.get(0);
    }

    /**
     * The client whose tag id, without its "=#=" separators and in lower case, is the scanned
     * lowercase hex id; null when none.
     */
    public Client getByNfc(String nfc) {
        // Scans every client in memory; a stored "04=#=A1=#=B2" becomes "04a1b2" and matches a
        // scanned "04a1b2".
        for (Client client : getAllComments()) {
            // Compared with equals, so the scanned id must already be lowercase; clients with no
            // tag id are skipped.
            if (client.getId_nfc() != null && client.getId_nfc().replace("=#=", "").toLowerCase().equals(nfc)) {
                return client;
            }
        }
        return null;
    }

    public boolean client_existe(int id) {
        return getE(id) != null;
    }

    private ContentValues getContentValues(Client client) {
        ContentValues values = new ContentValues();
        values.put("id", client.getId());
        values.put("nom", client.getNom());
        values.put("prenom", client.getPrenom());
        values.put("id_nfc", client.getId_nfc());
        values.put("gps_lat", client.getGps_lat());
        values.put("gps_long", client.getGps_long());
        values.put("observation", client.getObservation());
        values.put("info_medicale", client.getInfo_medicale());
        return values;
    }

    public boolean ajoutClient(Client client) {
        // insert returns the new rowid or -1 on error, so any successful insert gives true.
        return sqLiteDatabase.insert(TABLE_CLIENT, null, getContentValues(client)) > 0;
    }

    public boolean update(Client client) {
        // Matches on the web-service id, so every row sharing that id is overwritten; with no
        // match it returns false and inserts nothing.
        return sqLiteDatabase.update(TABLE_CLIENT, getContentValues(client), "id = ?", new String[]{String.valueOf(client.getId())}) > 0;
    }

    public boolean supprimerByNom(Client client) {
        // Removes every row with the same nom and prenom, whatever its id.
        return sqLiteDatabase.delete(TABLE_CLIENT, "nom = ? AND prenom = ?", new String[]{client.getNom(), client.getPrenom()}) > 0;
    }

    /**
     * Fetches its own handle, so it can run before open(). Any error reports false.
     */
    public boolean ifColumExist(String column) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still carries the column names, which is all
            // getColumnIndex needs.
            cursor = databases.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_CLIENT + " LIMIT 0", null);
            return cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            // Any failure, such as a missing table, is reported as an absent column.
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void add_column_observation() {
        addColumn("observation");
    }

    public void add_column_info_medicale() {
        addColumn("info_medicale");
    }

    private void addColumn(String column) {
        try {
            // ALTER TABLE ADD fails when the column already exists; the error is only logged, so a
            // second call leaves the table as it is.
            databases.getWritableDatabase().execSQL("ALTER TABLE " + TABLE_CLIENT + " ADD " + column + " TEXT");
        } catch (Exception e) {
            Log.e("CLIENT", "ALTER " + column + " " + e.getMessage());
        }
    }
}
