/*
 * Stores Message rows in a local SQLite table and reads them back through a handle from the shared
 * Databases helper. Most methods use the sqLiteDatabase field as it stands, so a caller must first
 * call open() or read(). getCountMessageNonLu and message_existe call open() themselves, and
 * update() fetches its own writable handle. Writes go through getContentValues, which stamps the
 * current time. Reads go back through cursorToComment, which takes columns by position and so
 * depends on the order of allColumns. The lu column holds read state: it defaults to 0, and lu()
 * and update() set it to 1.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Message;
import com.beldalia.util.Databases;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDao {


    public static final String TABLE_MESSAGE = "Message";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EMPLOYE = "id_aux";
    public static final String COLUMN_CLIENT = "id_usg";
    public static final String COLUMN_SUJET = "sujet";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_DIR = "direction";
    public static final String COLUMN_LU = "lu";
    public static final String COLUMN_IDGD = "idGD";
    public static final String COLUMN_ABSENCE = "abscence";
    public static final String COLUMN_INTERV_PLUS_PROCH = "interv_plus_proche";
    /**
     * The order here fixes the cursor positions 0 to 10 that cursorToComment and getIdsLu read;
     * reordering or inserting a name shifts every later position.
     */
    public static final String[] allColumns = {COLUMN_ID, COLUMN_EMPLOYE, COLUMN_CLIENT, COLUMN_SUJET, COLUMN_DATE, COLUMN_NOTE, COLUMN_DIR, COLUMN_LU, COLUMN_IDGD, COLUMN_ABSENCE, COLUMN_INTERV_PLUS_PROCH};
    /**
     * The stored column order differs from allColumns (note and direction come before date), so
     * positional reads are only valid for queries that project allColumns, never for SELECT *.
     */
    public static final String TABLE_CREATE = "create table  " + TABLE_MESSAGE + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_EMPLOYE + " text not null ," + COLUMN_CLIENT + " text not null ," + COLUMN_SUJET + " text ," + COLUMN_NOTE + " text ," + COLUMN_DIR + " text ," + COLUMN_DATE + " text ," + COLUMN_LU + " INTEGER DEFAULT 0," + COLUMN_IDGD + "  INTEGER DEFAULT 0, " + COLUMN_ABSENCE + " text, " + COLUMN_INTERV_PLUS_PROCH + " text) ;";
    /**
     * Same schema as TABLE_CREATE; the only difference is IF NOT EXISTS, which lets this statement
     * run against a database that already has the table without raising an error.
     */
    public static final String DATABASE_CREATE = "create table IF NOT EXISTS " + TABLE_MESSAGE + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_EMPLOYE + " text not null ," + COLUMN_CLIENT + " text not null ," + COLUMN_SUJET + " text ," + COLUMN_NOTE + " text ," + COLUMN_DIR + " text ," + COLUMN_DATE + " text ," + COLUMN_LU + " INTEGER DEFAULT 0," + COLUMN_IDGD + "  INTEGER DEFAULT 0, " + COLUMN_ABSENCE + " text, " + COLUMN_INTERV_PLUS_PROCH + " text) ;";


    /**
     * Null until open() or read() assigns it; liste, ajoutMes, getE, getAllComments, getIdsLu,
     * vider, supprimer, lu and getByMes use it without checking.
     */
    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;


    public MessageDao(Context context) {

        // Only fetches the helper; no database handle is opened here.
        databases = Databases.getInstance(context);

    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
    }

    public void close() {
        // Closes through the helper, and the sqLiteDatabase field still refers to the old handle,
        // so call open() or read() again before further queries.
        databases.close();
    }

    public void read() {

        sqLiteDatabase = databases.getReadableDatabase();
    }




    /**
     * The cursor is returned already on its first row and the caller must close it; on an empty
     * table moveToFirst fails, leaving isAfterLast true, so a caller's loop ends at once.
     */
    public Cursor liste() {

        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGE, allColumns, null, null, null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Counts by fetching every matching row and taking getCount; for example, with 5 rows of which
     * 2 have lu = 1, the result is 3.
     */
    public Integer getCountMessageNonLu(){
        open();
        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGE, allColumns, "lu=0", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }



    /**
     * _id is not put, so SQLite assigns it. The date is always the time of this call, not any date
     * held in the Message. getA fills id_usg and getDe fills id_aux, both declared not null.
     */
    private ContentValues getContentValues(Message cli_avanc) {

        ContentValues values = new ContentValues();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String currentDateTime = dateFormat.format(new Date()); // Find todays date
        values.put(COLUMN_DATE, currentDateTime);
        values.put(COLUMN_CLIENT, cli_avanc.getA());
        values.put(COLUMN_EMPLOYE, cli_avanc.getDe());
        values.put(COLUMN_NOTE, cli_avanc.getMessage());
        values.put(COLUMN_SUJET, cli_avanc.getObjet());
        values.put(COLUMN_DIR, cli_avanc.getType());
        values.put(COLUMN_LU, cli_avanc.getStatut());
        values.put(COLUMN_IDGD, cli_avanc.getIdGD());
        values.put(COLUMN_ABSENCE, cli_avanc.getAbscence());
        values.put(COLUMN_INTERV_PLUS_PROCH, cli_avanc.getInterv_plus_proche());


        return values;

    }

    /**
     * insert returns the new rowid, or -1 on failure; AUTOINCREMENT rowids start at 1, so any
     * positive value means a row was written.
     */
    public boolean ajoutMes(Message c) {

        long ret = sqLiteDatabase.insert(TABLE_MESSAGE, null, getContentValues(c));
        if (ret > 0)
            return true;
        else {
            return false;
        }

    }

    /**
     * When no row has this _id the method returns a new, empty Message rather than null, so
     * callers cannot test the result for null.
     */
    public Message getE(int idcli) {
        Message cli = new Message();
        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGE, allColumns, COLUMN_ID + " = " + idcli, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            cli = cursorToComment(cursor);
        cursor.close();
        return cli;
    }

    /**
     * Scans every row in table order and stops at the first one for which Message.equals returns
     * true; the cost grows with the table size.
     */
    public boolean message_existe(Message m) {
        open();
        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGE, allColumns, null, null, null, null, null);
        Message comment;
        List<Message> comments = new ArrayList<Message>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            comment = cursorToComment(cursor);
            if(m.equals(comment)){
                cursor.moveToLast();
                cursor.moveToNext();
                cursor.close();
                return true;
            }
            cursor.moveToNext();
        }

        cursor.close();
        return false;
    }

    /**
     * Newest first, by _id descending; an empty table gives an empty list.
     */
    public List<Message> getAllComments() {
        List<Message> comments = new ArrayList<Message>();

        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGE, allColumns, null, null, null, null, COLUMN_ID + " DESC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Message comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();

        }

        //On retourne la liste
        cursor.close();
        return comments;
    }

    /**
     * Collects idGD (index 8 in allColumns) from every read row (lu = 1), newest first.
     */
    public ArrayList<Integer> getIdsLu() {
        ArrayList<Integer> comments = new ArrayList<>();

        // The bound "1" is text, but lu has INTEGER affinity, so SQLite converts it before
        // comparing and rows holding the integer 1 match.
        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGE, allColumns, COLUMN_LU + " = ?", new String[]{"1"}, null, null, COLUMN_ID + " DESC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            comments.add(cursor.getInt(8));
            cursor.moveToNext();
        }

        //On retourne la liste
        cursor.close();
        return comments;
    }

    /**
     * Positions 0 to 10 follow allColumns: id_aux goes to setDe, id_usg to setA, date at 4 to
     * setDatem, and lu at 7 to setStatut.
     */
    private Message cursorToComment(Cursor cursor) {
        Message comment = new Message();
        comment.setId(cursor.getInt(0));
        comment.setDe(cursor.getString(1));
        comment.setA(cursor.getString(2));
        comment.setObjet(cursor.getString(3));
        comment.setDatem(cursor.getString(4));
        comment.setMessage(cursor.getString(5));
        comment.setType(cursor.getString(6));
        comment.setStatut(cursor.getInt(7));
        comment.setIdGD(cursor.getInt(8));
        comment.setAbscence(cursor.getString(9));
        comment.setInterv_plus_proche(cursor.getString(10));
        return comment;
    }


    /**
     * Has the same effect as lu(id) through raw SQL, but first replaces the field with a writable
     * handle, so it works without a prior open(); any exception is caught and only logged.
     */
    public void update(int id) {
        try {

            sqLiteDatabase = databases.getWritableDatabase();
            String query1 = "UPDATE " + TABLE_MESSAGE + " set " + COLUMN_LU + " = " + 1 + "  where " + COLUMN_ID + " = " + id;
            sqLiteDatabase.execSQL(query1);
            Log.d("UPDATE MSG", "OK");
        } catch (Exception e) {

            Log.d("UPDATE MSG", "OK");
        }
    }


    public void vider() {
        // Removes every row; with AUTOINCREMENT, SQLite keeps the sequence, so new _id values
        // continue above the highest ever used.
        sqLiteDatabase.delete(TABLE_MESSAGE, null, null);
    }

    public boolean supprimer(int idcli) {
        // Returns true only when at least one row was removed, so an unknown id gives false.
        if (sqLiteDatabase.delete(TABLE_MESSAGE, COLUMN_ID + " = ? ", new String[]{String.valueOf(idcli)}) > 0) return true;
        else return false;
    }


    /**
     * update counts matched rows, so this returns true even when lu was already 1, and false only
     * when no row has that _id.
     */
    public boolean lu(int idMsg) {
        String filter = COLUMN_ID + " = ? ";
        String[] fargs = {String.valueOf(idMsg)};
        ContentValues values = new ContentValues();
        values.put(COLUMN_LU, 1);
        if (sqLiteDatabase.update(TABLE_MESSAGE, values, filter, fargs) > 0) {
            return true;
        } else return false;

    }


    /**
     * Scans like message_existe but matches with Message.egale and returns the stored row,
     * including its _id and date. It does not call open() itself, and it returns null when nothing
     * matches, unlike getE.
     */
    public Message getByMes(Message m) {
        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGE, allColumns, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Message comment = cursorToComment(cursor);
            if(comment.egale(m)){
                cursor.moveToLast();
                cursor.moveToNext();
                cursor.close();
                return comment;
            }else
            cursor.moveToNext();

        }

        cursor.close();
        return null;
    }
}
