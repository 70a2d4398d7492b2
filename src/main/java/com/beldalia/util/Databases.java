package com.beldalia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldalia.dao.AgendaDao;
import com.beldalia.dao.ClientDao;
import com.beldalia.dao.ClinformationDao;
import com.beldalia.dao.EmployeDao;
import com.beldalia.dao.Historique2Dao;
import com.beldalia.dao.HistoriqueDao;
import com.beldalia.dao.IntervenanteDao;
import com.beldalia.dao.InterventionDao;
import com.beldalia.dao.MessageDao;
import com.beldalia.dao.ParametreDao;
import com.beldalia.dao.Telegestion2Dao;
import com.beldalia.dao.TelegestionDao;
import com.beldalia.dao.TelegevalideDao;

/**
 * The app's one database, shared by every DAO. Columns added later (Agenda.Id_Web, the
 * intervention and note columns, client observation and info_medicale) are added by MyActivity at
 * start.
 */
public class Databases extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sherpa.db";
    private static final int DATABASE_VERSION = 1;
    private static Databases instance;

    private Databases(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized Databases getInstance(Context context) {
        if (instance == null) {
            instance = new Databases(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EmployeDao.DATABASE_CREATE);
        db.execSQL(ClientDao.DATABASE_CREATE);
        db.execSQL(AgendaDao.DATABASE_CREATE);
        db.execSQL(TelegestionDao.DATABASE_CREATE);
        db.execSQL(Telegestion2Dao.DATABASE_CREATE2);
        db.execSQL(MessageDao.TABLE_CREATE);
        db.execSQL(HistoriqueDao.TABLE_CREATE);
        db.execSQL(Historique2Dao.TABLE_CREATE);
        db.execSQL(IntervenanteDao.DATABASE_CREATE);
        db.execSQL(InterventionDao.DATABASE_CREATE);
        db.execSQL(ParametreDao.TABLE_CREATE);
        db.execSQL(ClinformationDao.DATABASE_CREATE);
        db.execSQL(TelegevalideDao.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every DAO holds the same connection, so one DAO's close() must not close it under the
     * others: it stays open for the life of the app.
     */
    @Override
    public synchronized void close() {
    }
}
