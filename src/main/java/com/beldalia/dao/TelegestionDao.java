/*
 * Stores Telegestion records in the telegestion table, each tied to an agenda id, and reads them
 * back as Telegestion objects. getContentValues feeds ajoutTelG and getContentValue feeds ajout.
 * cursorToComment maps rows back by position and is only correct for cursors that project
 * allColumns. Most methods use the sqLiteDatabase field, so open() or read() must come first;
 * getByIdAgenda, ifNoteExist, addColumnNote and the two heure update methods fetch their own
 * handle. The note and intervention columns are added after creation: ifNoteExist tells whether
 * they exist, and addColumnNote creates them.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Telegestion;
import com.beldalia.util.Databases;

import java.util.ArrayList;
import java.util.List;

public class TelegestionDao {

    public static final String COLUMN_HF = "heureF";
    public static final String COLUMN_HD = "heureD";
    public static final String COLUMN_VALIDITE = "validite";
    public static final String COLUMN_PREVISION = "prevision";
    public static final String TABLE_TELEGESTION = "telegestion";
    /**
     * _id is the row key, distinct from COLUMN_ID below. modifierTelG filters on _id, while getE
     * and delete filter on idTG.
     */
    public static final String COLUMN_Id = "_id";
    public static final String COLUMN_DATE = "date";
    /**
     * Neither getContentValues nor getContentValue puts idTG, so rows they insert hold NULL here.
     * getE and delete only find such a row if idTG is set later, for example through modifierTelG
     * values.
     */
    public static final String COLUMN_ID = "idTG";
    public static final String COLUMN_AGENDA = "idagenda";
    public static final String COLUMN_ARRIVE_SYNCHRO = "arrive_synchro";
    public static final String COLUMN_DEPART_SYNCHRO = "depart__synchro";
    public static final String COLUMN_ARRIVE_METHODE = "arrive_met";
    public static final String COLUMN_DEPART_METHODE = "depart__meth";
    public static final String COLUMN_APPELLANT = "appellant";
    public static final String COLUMN_APPELE = "appele";
    public static final String COLUMN_NB_KM = "nb_km";
    public static final String COLUMN_MODE_TRANSPORT = "mode_transport";
    public static final String COLUMN_DIST_DURATION = "environ_dist_duration";
    /**
     * intervention (14) and note (15) are not in DATABASE_CREATE; addColumnNote adds them. Until
     * then, every query projecting this array throws a SQLiteException.
     */
    public static final String[] allColumns = {COLUMN_Id, COLUMN_DATE, COLUMN_PREVISION, COLUMN_HD, COLUMN_HF, COLUMN_VALIDITE, COLUMN_AGENDA, COLUMN_ARRIVE_SYNCHRO, COLUMN_DEPART_SYNCHRO, COLUMN_ARRIVE_METHODE, COLUMN_DEPART_METHODE, COLUMN_APPELLANT, COLUMN_APPELE, COLUMN_NB_KM, "intervention", "note",COLUMN_MODE_TRANSPORT, COLUMN_DIST_DURATION};
    /**
     * The declared order differs from allColumns: arrive_synchro comes after nb_km, and
     * intervention and note, once added by ALTER, come last. So a SELECT * cursor does not fit
     * cursorToComment's positions.
     */
    public static final String DATABASE_CREATE = "create table  telegestion(_id integer primary key autoincrement default 1, idTG integer, idagenda integer not null, date text not null ,prevision text not null ,heureD text not null ,heureF text not null ,validite text not null,arrive_met integer ,depart__meth integer ,appellant text ,appele text ,nb_km real default 0 ,arrive_synchro text ,depart__synchro text, mode_transport text, environ_dist_duration text) ;";
    /**
     * The same schema as DATABASE_CREATE with IF NOT EXISTS, so it can run on a database that
     * already has the table.
     */
    public static final String DATABASE_CREATE2 = "create table  IF NOT EXISTS telegestion(_id integer primary key autoincrement default 1, idTG integer, idagenda integer not null, date text not null ,prevision text not null ,heureD text not null ,heureF text not null ,validite text not null,arrive_met integer ,depart__meth integer ,appellant text ,appele text ,nb_km real default 0 ,arrive_synchro text ,depart__synchro text, mode_transport text, environ_dist_duration text) ;";

    /**
     * Null until open() or read() assigns it, or until one of the self-opening methods replaces
     * it.
     */
    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;


    public TelegestionDao(Context context) {

        databases = Databases.getInstance(context);

    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
    }

    public boolean isOpen() throws SQLException {
        // The null test comes first, so a missing helper gives false instead of an exception.
        return databases !=null && databases.getWritableDatabase()!=null && databases.getWritableDatabase().isOpen();
    }


    public void close() {
        // sqLiteDatabase still refers to the closed handle afterwards; reopen before further
        // calls.
        databases.close();
    }


    public void read() {
        sqLiteDatabase = databases.getReadableDatabase();
    }

    public Cursor liste() {
        String req;


        // SELECT * returns columns in table order, not allColumns order; the cursor comes back on
        // its first row and the caller must close it.
        req = "SELECT * FROM " + TABLE_TELEGESTION;

        Cursor cursor = sqLiteDatabase.rawQuery(req, null);

        cursor.moveToFirst();

        return cursor;

    }


    public ArrayList<Telegestion> finListesByValidite(String val) {
            // The match is exact text equality on validite. Android rejects a null bind argument
            // with IllegalArgumentException, so val must not be null.
            Cursor cursor = sqLiteDatabase.query(TABLE_TELEGESTION, allColumns, COLUMN_VALIDITE + " = ?", new String[]{val}, null, null, null);
            cursor.moveToFirst();
            ArrayList<Telegestion> listTel=new ArrayList<>();
            while (!cursor.isAfterLast()) {
                listTel.add(cursorToComment(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return listTel;
    }


    /**
     * Puts nb_km but not intervention or note, so inserts work before addColumnNote; once those
     * columns exist, new rows get their default.
     */
    private ContentValues getContentValues(Telegestion telegestion) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, telegestion.getDate());
        values.put(COLUMN_PREVISION, telegestion.getPrevision());
        values.put(COLUMN_HD, telegestion.getHeureArrive());
        values.put(COLUMN_HF, telegestion.getHeureDepart());
        values.put(COLUMN_VALIDITE, telegestion.getValidite());
        values.put(COLUMN_ARRIVE_SYNCHRO, telegestion.getArrive_sync());
        values.put(COLUMN_DEPART_SYNCHRO, telegestion.getDepart_sync());
        values.put(COLUMN_AGENDA, telegestion.getId_agenda());
        values.put(COLUMN_APPELE, telegestion.getAppele());
        values.put(COLUMN_NB_KM, telegestion.getNb_km());
        values.put(COLUMN_APPELLANT, telegestion.getAppellant());
        values.put(COLUMN_ARRIVE_METHODE, telegestion.getArrive_met());
        values.put(COLUMN_DEPART_METHODE, telegestion.getDepart_met());
        values.put(COLUMN_MODE_TRANSPORT, telegestion.getMode_transport());
        values.put(COLUMN_DIST_DURATION, telegestion.getEnviron_dist_duration());

        return values;

    }
    /**
     * Puts intervention and note but not nb_km, which then takes its default 0. Inserts through
     * this method fail until addColumnNote has run.
     */
    private ContentValues getContentValue(Telegestion telegestion) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, telegestion.getDate());
        values.put(COLUMN_PREVISION, telegestion.getPrevision());
        values.put(COLUMN_HD, telegestion.getHeureArrive());
        values.put(COLUMN_HF, telegestion.getHeureDepart());
        values.put(COLUMN_VALIDITE, telegestion.getValidite());
        values.put(COLUMN_ARRIVE_SYNCHRO, telegestion.getArrive_sync());
        values.put(COLUMN_DEPART_SYNCHRO, telegestion.getDepart_sync());
        values.put(COLUMN_AGENDA, telegestion.getId_agenda());
        values.put(COLUMN_APPELE, telegestion.getAppele());
        values.put(COLUMN_APPELLANT, telegestion.getAppellant());
        values.put(COLUMN_ARRIVE_METHODE, telegestion.getArrive_met());
        values.put(COLUMN_DEPART_METHODE, telegestion.getDepart_met());

        values.put("intervention", telegestion.getIntervention());
        values.put("note", telegestion.getNote());
        values.put(COLUMN_MODE_TRANSPORT, telegestion.getMode_transport());
        values.put(COLUMN_DIST_DURATION, telegestion.getEnviron_dist_duration());

        return values;

    }

    public boolean ajoutTelG(Telegestion c) {

        // A positive rowid means the row was written; failure returns -1, which gives false.
        long ret = sqLiteDatabase.insert(TABLE_TELEGESTION, null, getContentValues(c));
        if (ret > 0) {
            Log.e("AJOUT ","TG 1 ");
            return true;
        } else {
            return false;
        }

    }
    public long ajout(Telegestion tg) {
        Log.e("AJOUT ", "TG 2");
        Log.e("INSERT TG", "Note = " + tg.getNote());
        Log.e("INSERT TG", "Interv = " + tg.getIntervention());
        // Unlike ajoutTelG, the raw rowid or -1 is returned, so callers can keep the new _id.
        return sqLiteDatabase.insert(TABLE_TELEGESTION, null, getContentValue(tg));
    }


    /**
     * Keys in values must be column names. Empty values or idTG 0 return false without touching
     * the database. Despite the parameter name, the filter is on _id: values {validite: "1"} with
     * idTG 7 updates the row whose _id is 7.
     */
    public boolean modifierTelG(ContentValues values, int idTG) {

        Log.e("MODIF", "TG");
        if (values.size() > 0 && idTG != 0) {
            if (sqLiteDatabase.update(TABLE_TELEGESTION, values, COLUMN_Id + " = " + idTG, null) > 0)
                return true;
            else return false;
        } else return false;

    }

    public Telegestion getE(int idTG) {
        Telegestion tele = new Telegestion(0, null, null, null, null, null, 0);
        // Filters on the idTG column and uses only the first match; with no match, the placeholder
        // built above, with zero and null fields, is returned.
        Cursor cursor = sqLiteDatabase.query(TABLE_TELEGESTION, allColumns, COLUMN_ID + " = " + idTG, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            tele = cursorToComment(cursor);
        cursor.close();

        return tele;
    }

    public boolean delete(int idTG) {
        // This prints before the delete runs, so it appears whether or not a row is removed.
        System.out.println("Telegestion deleted with id: " + idTG);
        String whereClause = COLUMN_ID + " = ?";
        String[] whereArgs = {String.valueOf(idTG)};

        return sqLiteDatabase.delete(TABLE_TELEGESTION, whereClause, whereArgs) > 0;
    }
    public boolean deleteByIdAgenda(int idAgenda) {
        System.out.println("Telegestion deleted with id: " + idAgenda);
        String whereClause = COLUMN_AGENDA + " = ?";
        String[] whereArgs = {String.valueOf(idAgenda)};

        // Removes every row with that idagenda, not just one; true if at least one went.
        return sqLiteDatabase.delete(TABLE_TELEGESTION, whereClause, whereArgs) > 0;
    }

    public List<Telegestion> getAllComments() {
        List<Telegestion> comments = new ArrayList<Telegestion>();

        // date is text, so the ordering is by string comparison, which is chronological only when
        // stored dates are year-first with fixed widths.
        Cursor cursor = sqLiteDatabase.query(TABLE_TELEGESTION, allColumns, null, null, null, null, COLUMN_DATE);


        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Telegestion comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();

        }

        //On retourne la liste
        cursor.close();
        return comments;
    }


    public List<Telegestion> getListNotSent() {
        List<Telegestion> comments = new ArrayList<Telegestion>();

        // A row qualifies when either sync column is exactly "ERROR"; NULL or any other text does
        // not match.
        Cursor cursor = sqLiteDatabase.query(TABLE_TELEGESTION, allColumns, COLUMN_ARRIVE_SYNCHRO + " = ?" + " OR " + COLUMN_DEPART_SYNCHRO + " = ?", new String[]{"ERROR", "ERROR"}, null, null, COLUMN_DATE);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Telegestion comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();

        }
        //On retourne la liste
        cursor.close();
        return comments;
    }


    /**
     * Positions follow allColumns, so 9 is arrive_met and 10 is depart__meth, though the setters
     * appear out of that order. arrive_met is read as int, depart__meth as string and nb_km as
     * float.
     */
    private Telegestion cursorToComment(Cursor cursor) {
        Telegestion comment = new Telegestion(0, null, null, null, null, null, 0);
        comment.setIdTelegestion(cursor.getInt(0));
        comment.setDate(cursor.getString(1));
        comment.setPrevision(cursor.getString(2));
        comment.setHeureArrive(cursor.getString(3));
        comment.setHeureDepart(cursor.getString(4));
        comment.setValidite(cursor.getString(5));
        comment.setId_agenda(cursor.getInt(6));
        comment.setArrive_sync(cursor.getString(7));
        comment.setDepart_sync(cursor.getString(8));
        comment.setAppele(cursor.getString(12));
        comment.setAppellant(cursor.getString(11));
        comment.setArrive_met(cursor.getInt(9));
        comment.setDepart_met(cursor.getString(10));
        comment.setNb_km(cursor.getFloat(13));
        comment.setIntervention(cursor.getString(14));
        comment.setNote(cursor.getString(15));
        comment.setMode_transport(cursor.getString(16));
        comment.setEnviron_dist_duration(cursor.getString(17));



        return comment;
    }


    public Telegestion getByIdAgenda(int idAgenda) {
        // Opens a writable handle itself, so it works without a prior open(). If several rows
        // share the idagenda, only the first is used; if none match, the placeholder is returned.
        open();
        Telegestion tg = new Telegestion(0, null, null, null, null, null, 0);
        Cursor cursor = sqLiteDatabase.query(TABLE_TELEGESTION, allColumns, COLUMN_AGENDA + " = ?", new String[]{String.valueOf(idAgenda)}, null, null, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            tg = cursorToComment(cursor);
        }
        cursor.close();

        return tg;

    }

    public boolean check_if_before(int idclient) {
        return   true;
    }

    public void vider() {
        // Removes every row; AUTOINCREMENT keeps the sequence, so later _id values keep rising.
        sqLiteDatabase.delete(TABLE_TELEGESTION, null, null);
    }


    public boolean ifNoteExist() {
        boolean exist = true;
        sqLiteDatabase = databases.getReadableDatabase();
        Cursor cursor = null;
        try {
            int colnum = -1;
            // LIMIT 0 returns no rows, but the cursor still carries the column names, which is all
            // getColumnIndex needs. An error such as a missing table falls into the catch and
            // gives false.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_TELEGESTION + " LIMIT 0", null);
            colnum = cursor.getColumnIndex("note");

            if (colnum != -1)
                exist = true;
            else exist = false;

        } catch (Exception e) {
            exist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }


    public void addColumnNote() {
        try {
            sqLiteDatabase = databases.getWritableDatabase();
            // Both ALTERs run in one try, so if intervention already exists the first throws and
            // note is never attempted. Rows that already exist receive the default, a single
            // space.
            sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_TELEGESTION + " ADD intervention  TEXT DEFAULT ' ';");
            sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_TELEGESTION + " ADD note  TEXT DEFAULT ' ';");
        } catch (Exception e) {
        }
    }

    public void updateHeureFinTelegestion() {
        try {

            sqLiteDatabase = databases.getWritableDatabase();
            // Sets heureF to 24:00 on every row whose prevision contains 24:00:00 anywhere. No
            // column is named 24:00, so SQLite treats the double-quoted value as a string literal.
            // Exceptions are caught and logged.
            String query1 = "update telegestion set heureF = \"24:00\" where prevision like '%24:00:00%'";
            sqLiteDatabase.execSQL(query1);
            Log.d("UPDATE MSG", "OK");
        } catch (Exception e) {

            Log.d("UPDATE MSG", "OK");
        }
    }

    public void updateHeureDepTelegestion() {
        try {

            sqLiteDatabase = databases.getWritableDatabase();
            // Sets heureD to 00:00 on every row whose prevision contains 00:00:00 anywhere; the
            // double-quoted value is likewise read as a string literal.
            String query1 = "update telegestion set heureD = \"00:00\" where prevision like '%00:00:00%'";
            sqLiteDatabase.execSQL(query1);
            Log.d("UPDATE MSG", "OK");
        } catch (Exception e) {

            Log.d("UPDATE MSG", "OK");
        }
    }

}
