/*
 * Stores and queries rows of the SQLite "agenda" table for the app, turning Agenda objects into
 * ContentValues on the way in and back into Agenda objects through cursorToComment on the way out.
 * Every query method uses the sqLiteDatabase field, which stays null until open(), read(),
 * ifIdWebExist() or addColumnIdWeb() assigns it from the Databases helper, so one of these must
 * run first. The time-matching lookups also open a TelegestionDao and read each candidate row's
 * validite and arrival hour from it. DATABASE_CREATE has no Id_Web column, so addColumnIdWeb()
 * adds it to an existing table, and ifIdWebExist() checks whether that has happened.
 */
package com.beldalia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldalia.modeles.Agenda;
import com.beldalia.modeles.Telegestion;
import com.beldalia.util.Databases;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgendaDao {

	/**
	 * Working handle that every query uses; it is reassigned whenever open(), read(),
	 * ifIdWebExist() or addColumnIdWeb() runs, so the last of these decides whether it is the
	 * readable or writable database.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private Databases databases;
	private final Context context;
	public static final String TABLE_AGENDA = "agenda";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TD = "time_debut";
	public static final String COLUMN_TF = "time_fin";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_PRESTATION = "prestation";
	public static final String COLUMN_IDE = "idEmploye";
	public static final String COLUMN_IDC = "idClient";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_OBSERVATION = "observation";
	public static final String COLUMN_ID_WEB = "Id_Web";

	/**
	 * Status defaults to 1 and observation to a single space when an insert omits them, and both
	 * ids must point at existing client and employe rows. Id_Web is not declared here, so inserts
	 * that carry it need addColumnIdWeb() to have run.
	 */
	public static final String DATABASE_CREATE = "create table  agenda"
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TD + " text not null ,"
            + COLUMN_TF	 + " text not null ,"
            + COLUMN_DATE + " text not null ,"
            + COLUMN_PRESTATION + " text not null ,"
            + COLUMN_IDE + " integer not null , "
            + COLUMN_IDC + " integer not null,"
            + COLUMN_STATUS + " integer default 1 not null,"
            + COLUMN_OBSERVATION + " text default ' ',"
            + "FOREIGN KEY("+COLUMN_IDC+") REFERENCES client(_id),"
            + "FOREIGN KEY("+COLUMN_IDE+") REFERENCES employe(_id) );";
	
    /**
     * The order here is relied on: cursorToComment reads columns by position 0 to 8, and Id_Web,
     * at position 9, is never read back into an Agenda.
     */
    public static final String[] allColumns = { COLUMN_ID, COLUMN_TD,
    COLUMN_TF, COLUMN_DATE, COLUMN_PRESTATION, COLUMN_IDE, COLUMN_IDC, COLUMN_STATUS,
	COLUMN_OBSERVATION, COLUMN_ID_WEB};

	/**
	 * Only the helper is obtained here; no database handle exists until open() or read() is
	 * called.
	 */
	public AgendaDao(Context context) {
		databases = Databases.getInstance(context);
		this.context = context;
	}

	public void open() throws SQLException {
		sqLiteDatabase = databases.getWritableDatabase();
	}

    /**
     * Asks the helper for its writable database rather than checking the sqLiteDatabase field, so
     * the result says nothing about whether open() was called on this object.
     */
    public boolean isOpen() throws SQLException {
        return databases != null && databases.getWritableDatabase() != null && databases.getWritableDatabase().isOpen();
    }

	public String[] getAllColumns() {
		return allColumns;
	}

	/**
	 * Closes through the helper; the sqLiteDatabase field still holds its old reference, so open()
	 * must run again before the next query.
	 */
	public void close() {
		databases.close();
	}

	/**
	 * Replaces the handle with the readable database; later inserts, updates and deletes then run
	 * on whatever the helper returned here.
	 */
	public void read() {
		sqLiteDatabase = databases.getReadableDatabase();
	}

	/**
	 * The cursor is returned positioned on its first row and still open, so the caller must close
	 * it.
	 */
	public Cursor liste() {
		Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM agenda", null);
		c.moveToFirst();

		return c;

	}

    /**
     * Scans the whole table and compares each row through Agenda.equals. On an empty table
     * moveToFirst leaves the cursor after the last row, so the loop does not run and false is
     * returned.
     */
    public boolean agenda_existe(Agenda nouv) {
        Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Agenda comment = cursorToComment(c);
            if (nouv.equals(comment)) {
                c.moveToLast();
                c.moveToNext();
                c.close();
                return true;
            }
            c.moveToNext();
        }
        c.close();
        return false;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, and that is turned into 0, so 0 means "not
     * inserted" and any positive value is the new _id.
     */
    public long ajoutAgenda(Agenda agenda) {
        ContentValues values = getValues(agenda);

        long result = sqLiteDatabase.insert(TABLE_AGENDA, null, values);
        if (result <= 0) {
            return 0;
        }
        return result;
    }

    /**
     * _id is left out, so inserts get an autoincremented id and updates built from this map never
     * change the local id.
     */
    private ContentValues getValues(Agenda agenda) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TD, agenda.getTime_deb());
        values.put(COLUMN_TF, agenda.getTime_fin());
        values.put(COLUMN_DATE, agenda.getDate());
        values.put(COLUMN_PRESTATION, agenda.getPrestation());
        values.put(COLUMN_IDE, agenda.getId_Usg());
        values.put(COLUMN_IDC, agenda.getId_Aux());
        values.put(COLUMN_STATUS, agenda.getStatus());
        values.put(COLUMN_OBSERVATION, agenda.getObservation());
        values.put(COLUMN_ID_WEB, agenda.getId_Web());
        return values;
    }

	/**
	 * Looks up by local _id and returns null when no row matches.
	 */
	public Agenda getE(int id) {
		Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
				allColumns, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		c.moveToFirst();

		if (c.getCount() <= 0) {
			c.close();
			return null;
		}

		Agenda comment = cursorToComment(c);
		c.close();
		return comment;
	}

	// Deleting single agenda
	public boolean delete(int id) {

		// The int id goes straight into the where clause. The method returns true only when at
		// least one row was removed.
		long result = sqLiteDatabase.delete(TABLE_AGENDA, COLUMN_ID + " = "
				+ id, null);

		if (result > 0)
			return true;

		return false;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has that _id.
	 */
	public int update(int id, ContentValues values) {
		int result = sqLiteDatabase.update(TABLE_AGENDA, values, COLUMN_ID
				+ " = " + id, null);

		return result;

	}

	/**
	 * Narrows the rows to those with the same date string, then returns the first one equal to ag
	 * by Agenda.equals, or null.
	 */
	public Agenda getSingle(Agenda ag) {
		Agenda comment = null;
		Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
				allColumns,  COLUMN_DATE + " = ? ",
				new String[] { ag.getDate() }, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			comment = cursorToComment(c);

			if (comment.equals(ag)) {
				c.moveToLast();
				c.moveToNext();
				c.close();
				return comment;
			}
			c.moveToNext();
		}
		c.close();
		return null;
	}

	public List<Agenda> getAllComments() {
        List<Agenda> comments = new ArrayList<Agenda>();

        Cursor cursor = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Agenda comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return comments;
    }

	/**
	 * The constructor arguments are only placeholders; every field that is read is then
	 * overwritten by column position, and Id_Web stays at whatever the constructor gave it.
	 */
	private Agenda cursorToComment(Cursor cursor) {
		Agenda emp = new Agenda(null, 0,0, null, null, null);
		emp.setId_agenda(cursor.getInt(0));
		emp.setTime_deb(cursor.getString(1));
		emp.setTime_fin(cursor.getString(2));
		emp.setDate(cursor.getString(3));
		emp.setPrestation(cursor.getString(4));
		emp.setId_Usg(cursor.getInt(5));
		emp.setId_Aux(cursor.getInt(6));
		emp.setStatus(cursor.getInt(7));
        emp.setObservation(cursor.getString(8));

		Log.d("CURSOR => ", cursor.toString());
		return emp;
	}

    /**
     * Fetches every date and counts exact string matches in Java, so "2-5" and "02-05" style
     * variants do not count as the same day.
     */
    public int getCountAgenda(String date) {
        int count = 0;
        // query the database
        Cursor cursor = sqLiteDatabase.query("agenda", new String[]{"date"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            if(cursor.getString(0).equals(date))
                count++;

            cursor.moveToNext();

        }

        cursor.close();

        return count;
    }

    /**
     * Despite its name, idc is matched against the idEmploye column; rows for that employee are
     * then counted by exact date match.
     */
    public int getCountAgendaByCli(String date, String idc) {
        int count = 0;
        // query the database
        String[] selectionArgs = {idc};
        Cursor cursor = sqLiteDatabase.query("agenda", new String[]{"date"}, COLUMN_IDE+" = ?", selectionArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            if(cursor.getString(0).equals(date))
                count++;

            cursor.moveToNext();

        }

        cursor.close();

        return count;
    }

    /**
     * Returns milliseconds, negative when endDate is before startDate.
     */
    public long calculDifference(Date startDate, Date endDate) {
        long difference = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : "+ endDate);
        System.out.println("different : " + difference);
        return difference;
    }

    /**
     * A string longer than 8 characters, such as a full "yyyy-MM-dd", is matched exactly and
     * sorted by time_debut. A shorter one, such as "yyyy-MM", is used as a LIKE substring with no
     * ordering.
     */
    public List<Agenda> getListAgenda(String date) {
        List<Agenda> comments = new ArrayList<Agenda>();
        Cursor cursor = null;
        if(date.length() > 8)
            cursor = sqLiteDatabase.query("agenda",
                    allColumns, "date = ?", new String[] { date }, null, null, "time_debut ASC");
        else
            cursor = sqLiteDatabase.rawQuery("select * from agenda where date LIKE ? ", new String[] { "%" + date + "%" });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Agenda comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return comments;
    }

    /**
     * Builds the day as "year-MM-dd", with convert padding 5 to "05", and keeps that employee's
     * rows on that day whose hour window holds heuren. Only hours are compared: with a start of
     * 08:30 and an end of 10:00, "09:15" gives 9-8=1>0 and 10-9=1>0, so it matches, while "10:05"
     * gives 10-10=0 and does not.
     */
    public Agenda getAgendaByidContact(int anneen, int moisn, int journ, int idEmploye, String heuren) {

        String daty = anneen + "-" + convert(String.valueOf(moisn)) + "-" + convert(String.valueOf(journ));
        String[] selectionArgs = {String.valueOf(idEmploye)};
        List<Agenda> ags = new ArrayList<>();
        Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, COLUMN_IDE + " = ? ",  selectionArgs, null, null, null);
        c.moveToFirst();

        Log.d("AGENDA_TG", c.getCount()+"");

        while (!c.isAfterLast()) {
            Log.d("VS", daty + " " + heuren + " vs " + c.getString(3) + " " + c.getString(1));
            if(daty.equals(c.getString(3))) {
                // heures -> time_debut - time_Fin - heure Tena
                Agenda ag = cursorToComment(c);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                try {
                    Date start = simpleDateFormat.parse(ag.getTime_deb());
                    Date end = simpleDateFormat.parse(ag.getTime_fin());
                    Date right = simpleDateFormat.parse(heuren);
                    int iright = right.getHours();
                    int istart = start.getHours();
                    int iend = end.getHours();
                    int diffEntreDebutEtNow = iright - istart;
                    Log.d("Diff", String.valueOf(diffEntreDebutEtNow));
                    // The first test keeps a time in the start hour even when the minutes are
                    // before the start, for example 08:10 against an 08:30 start.
                    if(diffEntreDebutEtNow == 0 || (iend - iright > 0 && diffEntreDebutEtNow > 0))
                        ags.add(ag);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            c.moveToNext();
        }
        c.close();
        Log.d("AGENDAS_LENGTH", String.valueOf(ags.size()));
        // The first match wins; with none, a blank Agenda is returned instead of null, so callers
        // must check its fields.
        if(ags.size() > 0)
            return ags.get(0);
        return new Agenda(null, 0, 0, null, null, null);
    }

    /**
     * Left-pads a one-character value with "0" and returns longer values unchanged, so "7" becomes
     * "07" and "12" stays "12".
     */
    private String convert(String j) {
        String res = String.valueOf(j);
        if(res.length() == 1)
            return "0"+res;
        else
            return res;
    }

    /**
     * Removes every agenda row; linked telegestion rows are left untouched here.
     */
    public void vider() {
        sqLiteDatabase.delete(TABLE_AGENDA, null, null);
    }

    /**
     * Returns every row of one employee in table order, or an empty list.
     */
    public List<Agenda> getAgendaByidContact(String idEmploye) {
        List<Agenda> comments = new ArrayList<Agenda>();

        Cursor cursor = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, "idEmploye = ?", new String[] { idEmploye }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Agenda comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return comments;
    }

    /**
     * Counts the day's rows whose telegestion validite is exactly "o", with one telegestion lookup
     * for each agenda id.
     */
    public int getCountAgendaFait(String date) {
        int count = 0;
        // query the database
        String[] selectionArgs = {date};
        Cursor cursor = sqLiteDatabase.query("agenda", new String[]{"_id"}, "date = ?", selectionArgs, null, null, null);
        cursor.moveToFirst();
        TelegestionDao tgDao = new TelegestionDao(context);
        tgDao.open();

        while (!cursor.isAfterLast()) {

            Telegestion tg = tgDao.getByIdAgenda(cursor.getInt(0));
            if(tg.getValidite().equals("o")) {


                count++;


            }

            cursor.moveToNext();

        }

        cursor.close();
        return count;
    }

    /**
     * Rows of the day are tried in time_debut order, and only those whose telegestion validite
     * contains "n" are checked. Times become seconds since midnight from hours and minutes, and
     * the first row whose start or end is within 1800 seconds of heuren is returned. For example,
     * heuren 09:25 against a 09:00 start gives 1500, which matches.
     */
    public Agenda getAgendaByDateTimes(String daty, String heuren) {
        Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, COLUMN_DATE + " = ? ",
                new String[] { daty }, null, null, "time_debut ASC");
        c.moveToFirst();

        TelegestionDao tDao = new TelegestionDao(context);
        tDao.open();

        while (!c.isAfterLast()) {
            // heures -> time_debut - time_Fin - heure Tena
            Agenda ag = cursorToComment(c);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            Telegestion telegestion = tDao.getByIdAgenda(ag.getId_agenda());

            if(telegestion.getValidite().contains("n")) {
                Log.d("AGENDA", telegestion.getValidite());
                try {
                    Date start = simpleDateFormat.parse(ag.getTime_deb());
                    Date end = simpleDateFormat.parse(ag.getTime_fin());
                    Date right = simpleDateFormat.parse(heuren);
                    long time = ((right.getHours() * 60 * 60)
                            + (right.getMinutes() * 60));
                    long timeDeb = ((start.getHours() * 60 * 60)
                            + + (start.getMinutes() * 60));
                    long timeFin = ((end.getHours() * 60 * 60)
                            + + (end.getMinutes() * 60));

                    if((1800 >= Math.abs(time - timeDeb)) || (1800 >= Math.abs(time - timeFin))) {
                        c.moveToLast();
                        c.moveToNext();
                        c.close();
                        return ag;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            c.moveToNext();
        }
        c.close();
        return null;
    }

    /**
     * Reopens the database itself and skips status 2 rows. The pattern is "HH:mm:ss", so a time
     * without seconds fails to parse, and that row is only logged and kept out of matching.
     */
    public Agenda getAgendaByDateTimesDep(String daty, String heuren) {
        open();
        List<Agenda> ags = new ArrayList<>();
        Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, COLUMN_DATE + " = ? " + " AND status <> 2 ",
                new String[] { daty }, null, null, "time_debut ASC");
        c.moveToFirst();

        TelegestionDao tDao = new TelegestionDao(context);
        tDao.open();

        Log.d("AGENDA_TG_getAByDT", heuren);
        long longMin = 0;
        // ikayMin indexes ags, which receives every row whatever the branch, so it stays aligned
        // with the cursor position i.
        int ikayMin = -1;
        int i = 0;
        while (!c.isAfterLast()) {
            // heures -> time_debut - time_Fin - heure Tena
            Agenda ag = cursorToComment(c);
            Log.d("AGENDA DEB", ag.getTime_deb());
            Log.d("AGENDA FIN", ag.getTime_fin());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

            Telegestion telegestion = tDao.getByIdAgenda(ag.getId_agenda());

            if(telegestion.getValidite().contains("n")) {

                // "--:--" marks a row with no arrival recorded. Such a row is returned at once
                // when heuren is within 900 seconds of its start or end, even if an arrived row
                // was tracked earlier.
                if (telegestion.getHeureArrive().equals("--:--")) {
                    try {
                        Date start = simpleDateFormat.parse(ag.getTime_deb());
                        Date end = simpleDateFormat.parse(ag.getTime_fin());
                        Date right = simpleDateFormat.parse(heuren);
                        long time = ((right.getHours() * 60 * 60)
                                + (right.getMinutes() * 60));
                        long timeDeb = ((start.getHours() * 60 * 60)
                                + +(start.getMinutes() * 60));
                        long timeFin = ((end.getHours() * 60 * 60)
                                + +(end.getMinutes() * 60));

                        long diffTpsDeb = time - timeDeb;
                        long diffTpsFin = time - timeFin;

                        Log.d("Diff", String.valueOf(diffTpsDeb) + " , " + String.valueOf(diffTpsFin));

                        if ((900 >= Math.abs(diffTpsDeb)) || (900 >= Math.abs(diffTpsFin))) {
                            c.moveToLast();
                            c.moveToNext();
                            c.close();
                            return ag;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Date timeArrive = simpleDateFormat.parse(telegestion.getHeureArrive());
                        long longArrive =  ((timeArrive.getHours() * 60 * 60)
                                + (timeArrive.getMinutes() * 60));
                        // longMin is seeded only when the first cursor row reaches here; otherwise
                        // it stays 0, and any arrival qualifies.
                        if(i == 0)
                            longMin = longArrive;

                        Log.d("TEMPVSHF", longMin + " VS " + longArrive);

                        // Keeps the latest arrival, with ties going to the later row. For example,
                        // arrivals at 08:05:00 (29100 s) and 13:10:00 (47400 s) select the second.
                        if(longArrive >= longMin) {
                            longMin = longArrive;
                            ikayMin = i;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            ags.add(ag);

            i++;
            c.moveToNext();
        }

        c.close();
        // null means no row matched the 900-second window and none had an arrival recorded.
        if(ags.size() > 0 && ikayMin != -1)
            return ags.get(ikayMin);

        return null;
    }

    /**
     * Works like getAgendaByDateTimes but reopens the database, skips status 2 rows and uses a
     * 900-second window. "HH:mm" parsing reads only the leading hours and minutes, so inputs
     * carrying seconds still parse.
     */
    public Agenda getAgendaByDateTimesArrive(String daty, String heuren) {
        open();
        Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, COLUMN_DATE + " = ? " + "AND status <> 2 ",
                new String[] { daty }, null, null, "time_debut ASC");
        c.moveToFirst();

        TelegestionDao tDao = new TelegestionDao(context);
        tDao.open();

        while (!c.isAfterLast()) {
            // heures -> time_debut - time_Fin - heure Tena
            Agenda ag = cursorToComment(c);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            Telegestion telegestion = tDao.getByIdAgenda(ag.getId_agenda());

            if(telegestion.getValidite().contains("n")) {
                Log.d("AGENDA", telegestion.getValidite());
                try {
                    Date start = simpleDateFormat.parse(ag.getTime_deb());
                    Date end = simpleDateFormat.parse(ag.getTime_fin());
                    Date right = simpleDateFormat.parse(heuren);
                    long time = ((right.getHours() * 60 * 60)
                            + (right.getMinutes() * 60));
                    long timeDeb = ((start.getHours() * 60 * 60)
                            + + (start.getMinutes() * 60));
                    long timeFin = ((end.getHours() * 60 * 60)
                            + + (end.getMinutes() * 60));

                    long diffTpsDeb = time - timeDeb;
                    long diffTpsFin = time - timeFin;

                    Log.d("Diff", String.valueOf(diffTpsDeb) + " , " + String.valueOf(diffTpsFin));

                    if((900 >= Math.abs(diffTpsDeb)) || (900 >= Math.abs(diffTpsFin))) {
                        c.moveToLast();
                        c.moveToNext();
                        c.close();
                        return ag;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            c.moveToNext();
        }
        c.close();
        return null;
    }

    /**
     * Returns the first row of the day whose start equals heureDeb or whose end equals heureFin to
     * the minute; either match is enough.
     */
    public Agenda getAgendaByDateTime(String daty, String heureDeb, String heureFin) {
        Log.d("daty => ", daty);
        Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, COLUMN_DATE + " = ? ",
                new String[] { daty }, null, null, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            // heures -> time_debut - time_Fin - heure Tena
            Agenda ag = cursorToComment(c);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            try {
                    Date start = simpleDateFormat.parse(ag.getTime_deb());
                    Date end = simpleDateFormat.parse(ag.getTime_fin());
                    Date right = simpleDateFormat.parse(heureDeb);
                    Date left = simpleDateFormat.parse(heureFin);

                long startDiff = Math.abs(((right.getHours()*60*60)+(right.getMinutes()*60)) - ((start.getHours()*60*60)+(start.getMinutes()*60)));
                long endDiff = Math.abs(((left.getHours()*60*60)+(left.getMinutes()*60)) - ((end.getHours()*60*60)+(end.getMinutes()*60)));

                if(0 == startDiff || 0 == endDiff) {
                    c.moveToLast();
                    c.moveToNext();
                    c.close();
                    return ag;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            c.moveToNext();
        }
        c.close();
        return null;
    }

    /**
     * For each of the employee's rows the telegestion rows go first, and the agenda row is deleted
     * only when that succeeds. True means every row was removed, which also holds when the
     * employee has no rows.
     */
    public boolean deleteByContact(int id_contact) {
        TelegestionDao telegestionDao = new TelegestionDao(context);
        telegestionDao.open();
        int ok = 0;
        // The id_contact value is matched against idEmploye through getAgendaByidContact.
        List<Agenda> agendas = getAgendaByidContact(String.valueOf(id_contact));
        for(Agenda ag : agendas){
            if(telegestionDao.deleteByIdAgenda(ag.getId_agenda())) {
                boolean deleteAgendaTest = delete(ag.getId_agenda());
                if(deleteAgendaTest) ok++;
            }
        }

        return ok == agendas.size();
    }

    /**
     * Looks up by Id_Web, so it needs that column to exist. When several rows share the web id,
     * the first in table order is returned, and its Id_Web is not copied back into the result.
     */
    public Agenda getOneById(int id_Web) {
        Cursor c = sqLiteDatabase.query(TABLE_AGENDA,
                allColumns, COLUMN_ID_WEB + " = ?",
                new String[] { String.valueOf(id_Web) }, null, null, null);
        c.moveToFirst();

        if (c.getCount() <= 0) {
            c.close();
            return null;
        }


        Agenda comment = cursorToComment(c);
        c.close();
        return comment;
    }

    /**
     * Every row carrying this Id_Web is overwritten with the object's values, local _id excepted,
     * and the count of changed rows is returned.
     */
    public int updateAgendaById(Agenda ags) {
        int result = sqLiteDatabase.update(TABLE_AGENDA, getValues(ags), COLUMN_ID_WEB
                + " = " + ags.getId_Web(), null);

        return result;

    }

    /**
     * Leaves the sqLiteDatabase field pointing at the readable database as a side effect.
     */
    public boolean ifIdWebExist() {
        sqLiteDatabase = databases.getReadableDatabase();

        Cursor cursor = null;
        try {
            // SQL statement: SELECT * FROM agenda LIMIT 0
            // The result will be always an empty table, but we can get the column names!
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_AGENDA+" LIMIT 0", null);
            // Get index of the column with the given name
            int index = cursor.getColumnIndex(COLUMN_ID_WEB);
            // Index = -1 if there is no column with the given name
            return index != -1 ;
        } catch (Exception e){
            // Unlikely but possible is that the table doesn't exist
            return false;
        } finally {
            // clean
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Any exception is swallowed, so calling this when the column already exists, or when the
     * table is missing, changes nothing and reports nothing; ifIdWebExist() tells whether it is
     * still needed.
     */
    public void addColumnIdWeb() {
        try {
            sqLiteDatabase = databases.getWritableDatabase();
            sqLiteDatabase.execSQL("ALTER TABLE "+TABLE_AGENDA+" ADD "+COLUMN_ID_WEB+" integer");
            Log.d("AGND", "ID_WEB");
        } catch (Exception e) {}
    }
}
