/*
 * Keeps a local SQLite table of interventions, each a code and a libelle, with methods to create
 * it, fill it one row at a time, empty it and list it. Each method obtains its own database from
 * the helper, so no call order is required beyond the table existing, which creerTable ensures.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Intervention;
import com.beldalia.util.Databases;

import java.util.ArrayList;

public class InterventionDao  {

	private SQLiteDatabase sqLiteDatabase;
	private Databases dbHelper;


	public InterventionDao(Context context)
	{
		dbHelper = Databases.getInstance(context);
	}


	// Ouverture de la base de données
	public void open() throws SQLException
	{
		sqLiteDatabase = dbHelper.getWritableDatabase();
		Log.d("DEBUG", "open DB");
	}




	public  void vider(){

		sqLiteDatabase = dbHelper.getWritableDatabase();
		try {
			// where 1 matches all rows, so the table is emptied; exceptions are logged as KO and
			// not rethrown.
			sqLiteDatabase.execSQL("delete from intervention where 1");
			Log.d("REMOVE LATEST ","OK");
		}catch(Exception e){
			Log.d("REMOVE LATEST ","KO");
		}


	}


	public static final String DATABASE_CREATE = "create table IF NOT EXISTS intervention(id integer primary key autoincrement, " +
			"code text ," +
			"libelle text ) ;";

	public void InsertIntervention(Intervention intervention){
		sqLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("code", intervention.getCode());
		values.put("libelle", intervention.getLibelle());

		sqLiteDatabase.insert("intervention", null, values);

	}

	public ArrayList<Intervention> getListIntervention(){
		ArrayList<Intervention> list  = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM intervention", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Intervention intervention = new Intervention();
			// Index 0 is the id column and is skipped; 1 and 2 are code and libelle, as laid out
			// in DATABASE_CREATE.
			intervention.setCode(cursor.getString(1));
			intervention.setLibelle(cursor.getString(2));
			list.add(intervention);
			cursor.moveToNext();
		}
		cursor.close();
		return  list;

	}


	public void creerTable(){
		try {

			sqLiteDatabase = dbHelper.getWritableDatabase();
			// IF NOT EXISTS lets this run repeatedly without error; any other exception is caught
			// and dropped.
			sqLiteDatabase.execSQL(DATABASE_CREATE);

			Log.e("INTERVENTION","CREER");
		}catch (Exception e){

		}
	}

}
