/*
 * Stores intervenante rows, each with mat_intervenant, nom, prenom and a latitude/longitude pair,
 * in a local SQLite table and lists them back. Each method fetches its own database from the
 * helper, so none needs open() first. DATABASE_CREATE defines the table, and getListIntervenante
 * reads columns by position in that layout.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Intervenante;
import com.beldalia.util.Databases;

import java.util.ArrayList;

public class IntervenanteDao  {

	private SQLiteDatabase sqLiteDatabase;
	private Databases dbHelper;


	public IntervenanteDao(Context context)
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
			// where 1 is always true, so every row is deleted; any exception is logged as KO and
			// swallowed.
			sqLiteDatabase.execSQL("delete from intervenante where 1");
			Log.d("REMOVE LATEST ","OK");
		}catch(Exception e){
			Log.d("REMOVE LATEST ","KO");
		}


	}


	/**
	 * IF NOT EXISTS makes running this again harmless; column order here sets the indexes
	 * getListIntervenante uses.
	 */
	public static final String DATABASE_CREATE = "create table IF NOT EXISTS intervenante(id integer primary key autoincrement, " +
			"mat_intervenant text ," +
			"nom text, " +
			"prenom text," +
			"latitude real ," +
			"longitude real) ;";

	public void InsertIntervenante(Intervenante intervenante){
		sqLiteDatabase = dbHelper.getWritableDatabase();
		// id is left out and assigned by SQLite.
		ContentValues values = new ContentValues();
		values.put("mat_intervenant", intervenante.getMat_intervenant());
		values.put("nom", intervenante.getNom());
		values.put("prenom", intervenante.getPrenom());
		values.put("latitude", intervenante.getLatitude());
		values.put("longitude", intervenante.getLongitude());

		sqLiteDatabase.insert("intervenante", null, values);

	}

	public ArrayList<Intervenante> getListIntervenante(){
		ArrayList<Intervenante> list  = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM intervenante", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Intervenante intervenante = new Intervenante();
			// SELECT * returns columns in table order, so index 0 is id and is skipped; 1 to 5 are
			// mat_intervenant, nom, prenom, latitude and longitude.
			intervenante.setMat_intervenant(cursor.getString(1));
			intervenante.setNom(cursor.getString(2));
			intervenante.setPrenom(cursor.getString(3));
			intervenante.setLatitude(cursor.getDouble(4));
			intervenante.setLongitude(cursor.getDouble(5));
			list.add(intervenante);
			cursor.moveToNext();
		}
		cursor.close();
		return  list;

	}

}
