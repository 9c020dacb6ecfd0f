/*
 * Wraps one writable SQLite database named laundry, which the constructor opens through a nested
 * SQLiteOpenHelper that creates the tables on first use. Callers pass table names, column arrays
 * and raw where clauses, usually taken from the Tbl classes. They get back rows as lists of
 * strings, or a boolean telling whether the write threw. All methods share the open handle until
 * close. Transaction calls are paired: begin, then optionally mark successful, then end.
 */
package com.landenia.bwi.softwarelaundry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseManager {
    private static final String NAMA_DB = "laundry";
    /**
     * Raising this makes the helper call onUpgrade on devices that hold an older file.
     */
    private static final int DB_VERSION = 2;
    private DatabaseOpenHelper dbHelper;
    private SQLiteDatabase db;
	
	public DatabaseManager(Context ctx) {
        dbHelper = new DatabaseOpenHelper(ctx);
        // Opening here runs onCreate or onUpgrade before any query, so every later method can use
        // db directly.
        db = dbHelper.getWritableDatabase();
    }
	
	public void close() {
        // Closes the database the helper opened; db must not be used after this call.
        dbHelper.close();
    }
	
	/**
	 * Returns one inner list per matching row, each holding kolom.length values read with
	 * getString, so integer columns arrive as text; for example, kolom {kode, saldo} over two rows
	 * gives [["A","100"],["B","50"]]. kondisi is a raw where clause without bound arguments, and a
	 * null order or limit leaves that clause out. No match, or an exception, returns the rows
	 * collected so far, which is often an empty list.
	 */
	public ArrayList<ArrayList<Object>> ambilSemuaBaris(String tabel, String[] kolom, String kondisi, String order, String limit) {
		ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();
        Cursor cur;

        try {
            cur = db.query(tabel, kolom, kondisi, null, null, null, order, limit);
            // On an empty result, moveToFirst leaves the cursor after the last row, and the check
            // below uses that to skip the loop.
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    for (int i = 0; i < kolom.length; i++) {
                    	dataList.add(cur.getString(i));
					}
                    dataArray.add(dataList);
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataArray;
    }
	
	/**
	 * Unlike ambilSemuaBaris, this puts every column of every matching row into one flat list; a
	 * kolom of length 3 over two matching rows gives six entries, so kondisi should match a single
	 * row when callers read it as one record.
	 */
	public ArrayList<Object> ambilBaris(String tabel, String[] kolom, String kondisi) {
		ArrayList<Object> arrbaris = new ArrayList<Object>();
        Cursor cursor;

        try {
	        cursor = db.query(tabel, kolom, kondisi, null,
	                        null, null, null, null);
	
	        cursor.moveToFirst();
	        if (!cursor.isAfterLast()) {
	                do {
	                	for (int i = 0; i < kolom.length; i++) {
		                	arrbaris.add(cursor.getString(i));
						}
	                } while (cursor.moveToNext());
	        }
	        cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrbaris;
    }
	
	/**
	 * nilai must hold at least kolom.length entries, paired by position; a shorter array throws
	 * before the try is reached. The result turns false only when insert itself throws.
	 */
	public boolean insertRow(String tabel, String[] kolom, String[] nilai) {
        ContentValues values = new ContentValues();
		for (int i = 0; i < kolom.length; i++) {
			values.put(kolom[i], nilai[i]);
		}
		boolean sukses = true;
		try {
	        db.insert(tabel, null, values);
        } catch (Exception e) {
        	sukses = false;
            e.printStackTrace();
        }
		return sukses;
    }
	
	/**
	 * Pairs kolom and nilai the same way insertRow does; a null kondisi applies the new values to
	 * every row.
	 */
	public boolean updateRow(String tabel, String[] kolom, String[] nilai, String kondisi) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kolom.length; i++) {
			cv.put(kolom[i], nilai[i]);
		}
		boolean sukses = true;
		try {
	        db.update(tabel, cv, kondisi, null);
	    } catch (Exception e) {
	    	sukses = false;
            e.printStackTrace();
        }
		return sukses;
    }
	
	/**
	 * kondisi is a raw where clause; passing null removes every row, which is what emptyTable
	 * does.
	 */
	public boolean deleteRow(String tabel, String kondisi) {
		boolean sukses = true;
		try {
	        db.delete(tabel, kondisi, null);
		} catch (Exception e) {
			sukses = false;
	        e.printStackTrace();
	    }
		return sukses;
    }
	
	public boolean emptyTable(String tabel) {
		boolean sukses = true;
		 try {
        	db.delete(tabel, null, null);
        } catch (Exception e) {
        	sukses = false;
            e.printStackTrace();
        }
        return sukses;
	}
	
	/**
     * Querry ke database
     * @param query
     * @return hasil
     */
    public boolean executeQuery(String query) {
        boolean sukses = true;
        try {
        	// execSQL runs a single statement that returns no rows; any error is printed and
        	// reported as false.
        	db.execSQL(query);
        } catch (Exception er) {
            er.printStackTrace();
            sukses = false;
        }
        return sukses;
    }
	
	/**
	 * Changes made between beginTransaction and endTransaction are kept only when
	 * setTransactionSuccessful was called in between; otherwise they are rolled back.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}
	
	/**
	 * onCreate runs when the database file does not yet exist and issues the create statements in
	 * order, and onUpgrade reruns them. The item, kas, paket, pelanggan, setting and kasir
	 * statements use "if not exists", so for those tables an upgrade only adds tables that are
	 * absent and leaves existing columns and rows unchanged.
	 */
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context) {
			super(context, NAMA_DB, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TblSetting.getCreateTbl());
			db.execSQL(TblItem.getCreateTbl());
			db.execSQL(TblPaket.getCreateTbl());
			db.execSQL(TblPelanggan.getCreateTbl());
			db.execSQL(TblKas.getCreateTbl());
			db.execSQL(TblTransaksi.getCreateTbl());
			db.execSQL(TblTransaksiitem.getCreateTbl());
			db.execSQL(TblTransaksiOld.getCreateTbl());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			onCreate(db);
		}

	}
}
