/*
 * Defines the schema of a key/value Parametre table and manages a handle from the shared Databases
 * helper; no method here reads or writes that table.
 */
package com.beldalia.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import com.beldalia.util.Databases;

public class ParametreDao {
    public static final String TABLE_PARAMETRE = "Parametre";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    /**
     * There is no IF NOT EXISTS, so this statement fails where the table already exists. Both key
     * and value are required.
     */
    public static final String TABLE_CREATE = "create table  " + TABLE_PARAMETRE + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_KEY + " varchar(50) not null ," + COLUMN_VALUE + " varchar(50) not null) ;";
    private SQLiteDatabase sqLiteDatabase;
    private Databases databases;

    public ParametreDao(Context context) {

        databases = Databases.getInstance(context);

    }

    /**
     * This constructor leaves databases null, so open, close and read throw NullPointerException,
     * and isOpen returns false.
     */
    public ParametreDao() {
    }

    /**
     * The listener argument is ignored and databases stays null, with the same effects as the
     * no-argument constructor.
     */
    public ParametreDao(View.OnClickListener onClickListener) {
    }

    public void open() throws SQLException {
        sqLiteDatabase = databases.getWritableDatabase();
        Log.d("DEBUG", "open DB");
    }

    public boolean isOpen() throws SQLException {
        // The null test comes first, so a DAO without a helper gets false instead of an exception.
        return databases !=null && databases.getWritableDatabase()!=null && databases.getWritableDatabase().isOpen();

    }

    public void close() {
        databases.close();
    }

    public void read() {
        sqLiteDatabase = databases.getReadableDatabase();
    }
}
