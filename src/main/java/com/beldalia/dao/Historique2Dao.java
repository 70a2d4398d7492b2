/*
 * Keeps history records in the SQLite table Historique2 and turns its rows back into Historique
 * objects. Most methods use the shared sqLiteDatabase field as they find it, so open() or read()
 * has to run first. updateAllState, ifNoteExist, addColumnNote and add_all_unsynced_data_to_story
 * fetch a database themselves and overwrite that field. Inserts go through getContentValues, and
 * the queries that return records map each row with cursorToComment, which depends on the column
 * order of allColumns and allColumnForHistory. The intervention and note columns are not in
 * TABLE_CREATE; addColumnNote adds them and ifNoteExist reports whether that has happened.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Historique;
import com.beldalia.util.Databases;

import java.util.ArrayList;
import java.util.List;

public class Historique2Dao   {

    public static final String TABLE_HISTORIQUE = "Historique2";

    public static final String COLUMN_Id = "_id";

    public static final String COLUMN_DATE  = "date";
    public  static final String  COLUMN_TYPE= "type_operation" ;
    public static final String COLUMN_METHODE  = "methode";
    public static final String COLUMN_DESCRIPTION  = "description";

    public static final String COLUMN_STATUS  = "status";





    /**
     * Also writes intervention and note, so an insert only stores a row once addColumnNote has
     * created those columns; _id is omitted and assigned by SQLite.
     */
    private  ContentValues getContentValues(Historique data){

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, data.getDate());
        values.put(COLUMN_TYPE, data.getType_operation());

        values.put(COLUMN_METHODE, data.getMethode());
        values.put(COLUMN_DESCRIPTION, data.getDescription());
        values.put(COLUMN_STATUS, data.getStatus());
        values.put("intervention", data.getIntervention());
        values.put("note", data.getNote());

        return values;
    }




    public static final String[]  allColumn = {
            Historique2Dao.COLUMN_DATE,
            Historique2Dao.COLUMN_TYPE,
            Historique2Dao.COLUMN_METHODE,
            Historique2Dao.COLUMN_DESCRIPTION,
            Historique2Dao.COLUMN_STATUS
    };

    /**
     * The order sets the indexes cursorToComment reads: 0 _id, 1 date, 2 type_operation, 3
     * methode, 4 description, 5 status; intervention and note come back at 6 and 7 but are not
     * mapped.
     */
    public static final String[] allColumns = {
            Historique2Dao.COLUMN_Id,
            Historique2Dao.COLUMN_DATE,
            Historique2Dao.COLUMN_TYPE,
            Historique2Dao.COLUMN_METHODE,
            Historique2Dao.COLUMN_DESCRIPTION,
            Historique2Dao.COLUMN_STATUS,
            "intervention",
            "note"

    };

    /**
     * Like allColumns, except index 1 holds the date from character 12 on, up to 15 characters.
     * For a 19-character value with the day in characters 1 to 10, a space, then hh:mm:ss, it
     * yields hh:mm:ss, so records read this way carry only the time in their date field.
     */
    public static final String[] allColumnForHistory = {
            Historique2Dao.COLUMN_Id,
            "substr(" + Historique2Dao.COLUMN_DATE+ ", 12,15)",
            Historique2Dao.COLUMN_TYPE,
            Historique2Dao.COLUMN_METHODE,
            Historique2Dao.COLUMN_DESCRIPTION,
            Historique2Dao.COLUMN_STATUS,
            "intervention",
            "note"



    };


    private SQLiteDatabase sqLiteDatabase;
    private Databases dbHelper;

    public Historique2Dao(Context context)
    {
        dbHelper = Databases.getInstance(context);
    }


    /**
     * Status defaults to 1 when an insert gives none.
     */
    public static final String TABLE_CREATE = "create table  "+TABLE_HISTORIQUE+"("
            +  COLUMN_Id + " integer primary key autoincrement, "
            +  COLUMN_DATE  +  " text not null ,"
            + COLUMN_TYPE +" text not null ,"
            +  COLUMN_METHODE  +  " text not null ,"
            +  COLUMN_DESCRIPTION +  " text not null, "
            +  COLUMN_STATUS  +  " INTEGER DEFAULT 1) ;"
            ;






    // Ouverture de la base de données
    public void open() throws SQLException
    {
        sqLiteDatabase = dbHelper.getWritableDatabase();
    }


    // Fermeture de la base de données
    public void close()
    {
        // Closes through the helper; call open() or read() again before running queries
        // afterwards.
        dbHelper.close();
    }


    public void read()
    {
        sqLiteDatabase=dbHelper.getReadableDatabase();
    }


    public 	Cursor liste()
    {
        // The cursor comes back on its first row, or past the end if the table is empty; the
        // caller must close it.
        Cursor	 c = sqLiteDatabase.query(Historique2Dao.TABLE_HISTORIQUE,allColumns, null, null, null,
                null, null);
        c.moveToFirst();
        return c;
    }


    public boolean verify_if_exists(String key){
        List<Historique> historiques = new ArrayList<>();
        // LIKE with % on both sides finds the key anywhere in description, and only status 1 rows
        // count; % or _ inside the key act as wildcards. For key "abc", a status 1 row described
        // "x abc y" makes the method return true, and no match returns false.
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORIQUE,
                allColumnForHistory, COLUMN_DESCRIPTION+" like ? and "+COLUMN_STATUS+" = 1", new String[]{"%" + key + "%"},
                null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Historique historique = cursorToComment(cursor);
            historiques.add(historique);
            cursor.moveToNext();
        }
        cursor.close();
        if(historiques.size() > 0){
            return true ;
        }

        return  false;
    }

    public boolean ajoutTelGAuto(Historique historique){
        Log.d("ADDTELG ",historique.toString());
        // insert gives the new row id, or -1 on failure, so a positive value means the row was
        // stored.
        long insert = sqLiteDatabase.insert(TABLE_HISTORIQUE, null, getContentValues(historique));
        return insert > 0 ;
    }

    public void update(Historique historique){}

    public  Historique getE(int id) {
        // Returned with no fields set when no row has this id.
        Historique comment = new Historique(null, null, null, null);
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORIQUE,
                allColumns, COLUMN_Id+" = " + id , null, null, null, null);

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                comment = cursorToComment(cursor);
            }
            cursor.close();

        return comment;
    }


    public List<Historique> getAllComments(){
        List<Historique> comments = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORIQUE,
                allColumns, null, null, null, null, COLUMN_Id+" DESC");
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Historique comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return comments;
    }


    public List<Historique> getAllCommentsByDate(String date){
        Log.d("HQUERY AUTO=> ", date);
        List<Historique> comments = new ArrayList<>();
        // Keeps 'Auto' rows whose first ten date characters equal the argument, either as given or
        // with '/' turned into '-', so "aa/bb/cccc" also matches a stored "aa-bb-cccc"; the same
        // string fills both placeholders. The order by clause sits inside the selection because
        // the orderBy argument is null.
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORIQUE,
                allColumnForHistory, COLUMN_TYPE +" = 'Auto' and  (substr("+COLUMN_DATE+",1,10) = ? or substr("+COLUMN_DATE+",1,10) = replace(?,'/', '-')) order by "+ COLUMN_DATE + " desc" , new String[]{date, date},
                null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Historique comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return comments;
    }

    public List<Historique> getOtherCommentsByDate(String date){
        Log.d("getOtherCommentsByDate", date);
        List<Historique> comments = new ArrayList<>();
        // Same date test and order, for every type except 'Auto'.
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORIQUE,
                allColumnForHistory, COLUMN_TYPE +" != 'Auto' and  (substr("+COLUMN_DATE+",1,10) = ? or substr("+COLUMN_DATE+",1,10) = replace(?,'/', '-')) order by "+ COLUMN_DATE + " desc" , new String[]{date, date},
                null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Historique comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return comments;
    }

    /**
     * Reads the first six columns by position, so the cursor must follow the allColumns or
     * allColumnForHistory order; intervention and note are never copied into the record.
     */
    private Historique cursorToComment(Cursor cursor) {
        Historique comment = new Historique(null, null, null, null);

        int id = cursor.getInt(0);
        String creationDate = cursor.getString(1);
        String participants = cursor.getString(2);
        String action = cursor.getString(3);
        String historique =  cursor.getString(4);

        int status = cursor.getInt(5);


        comment.setId(id);
        comment.setDate(creationDate);
        comment.setType_operation(participants);
        comment.setMethode(action);
        comment.setDescription(historique);
        comment.setStatus(status);



        return comment;
    }

    public void vider(){

        // No where clause, so every row goes; the autoincrement _id keeps counting from its last
        // value.
        sqLiteDatabase.delete(TABLE_HISTORIQUE, null, null);
    }


    public boolean updateAllState(){

        sqLiteDatabase=dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // Sets status 1 on every row; update returns the count of changed rows, so an empty table
        // gives false.
        values.put(Historique2Dao.COLUMN_STATUS, 1);
        long update = sqLiteDatabase.update(TABLE_HISTORIQUE, values, null, null);
        return update > 0;
    }

    // Checks whether the table already has the "note" column
    public boolean ifNoteExist(){
        sqLiteDatabase=dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows, but the cursor still knows the table's column names, which
            // is all getColumnIndex needs; it gives -1 for a missing column.
            String query = "SELECT * FROM " + TABLE_HISTORIQUE +
                    " LIMIT 0";
            cursor = sqLiteDatabase.rawQuery(query, null);
            int note_index = cursor.getColumnIndex("note");

            if (note_index != -1) {

                return true;

            }
        } catch (Exception e) {

            // Any failure, such as a missing table, is reported as no note column.
            return false;

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return false;
    }

    public void addColumnNote(){
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            // intervention is added before note in one try block. If this statement throws, for
            // instance because the column already exists, note is not attempted and the error is
            // dropped; both columns default to a single space.
            sqLiteDatabase.execSQL("ALTER TABLE "+ TABLE_HISTORIQUE + " ADD " + "intervention" + "  TEXT DEFAULT ' ';");
            sqLiteDatabase.execSQL("ALTER TABLE "+ TABLE_HISTORIQUE + " ADD " + "note" + "  TEXT DEFAULT ' ';");
            Log.e("COLUMN ","UPDATE");
        }catch (Exception e){

        }
    }


    // Copies the latest unsynced rows as synced rows stamped with the given date
    public void add_all_unsynced_data_to_story(int limit, String date){

        // INSERT ... SELECT copies up to limit rows with status 0, latest date first, giving each
        // copy the bound date and status 1 and keeping the other fields; the source rows stay at
        // status 0. With limit 3 and five unsynced rows, three copies are added.
        String query = "insert into " + TABLE_HISTORIQUE + " ("
                    + COLUMN_DATE + ", " + COLUMN_TYPE + ", "
                    + COLUMN_METHODE + ", " + COLUMN_DESCRIPTION + ", " + COLUMN_STATUS + ", "+ "intervention"+ ", "+ "note" +")"
                    + " select " + "?" + " as " + COLUMN_DATE + ", "
                    + COLUMN_TYPE + ", " + COLUMN_METHODE + ", " + COLUMN_DESCRIPTION + ", " + " 1 as "
                    + COLUMN_STATUS + ", "+ "intervention"+ ", "+ "note" + " from "
                    + TABLE_HISTORIQUE + " where "
                    + COLUMN_STATUS + " = 0" + " order by " + COLUMN_DATE + " " +
                    "desc limit " + limit;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.execSQL(query, new Object[]{date});
            Log.d("LOG:"," OK");
        } catch (Exception e) {
            Log.d("EXC:", e.toString());
        }

    }


}
