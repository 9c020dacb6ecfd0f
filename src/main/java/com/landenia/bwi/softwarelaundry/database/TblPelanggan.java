/*
 * Names the pelanggan table, its three columns and its create statement for DatabaseManager.
 */
package com.landenia.bwi.softwarelaundry.database;

public class TblPelanggan {
	private static String TABLE = "pelanggan";
	/**
	 * The indexes follow ROWS order, so a row list read with getROWS() holds the key at 0, nama at
	 * 1 and alamat at 2.
	 */
	private static int INDEX_TELP = 0;
	private static int INDEX_NAMA = 1;
	private static int INDEX_ALAMAT = 2;
	
	/**
	 * TELP maps to the column named id, a text primary key, so each customer row is keyed by that
	 * text and getTELP() returns "id".
	 */
	private static String TELP = "id";
	private static String NAMA = "nama";
	private static String ALAMAT = "alamat";
	
	private static String[] ROWS = {TELP, NAMA, ALAMAT};
		
    private static String CREATE_TBL = "create table if not exists "+ TABLE + " (" + 
										TELP + " text PRIMARY KEY, " + 
										NAMA + " text, " + 
										ALAMAT + " text" + 
										")";

	public static String getTABLE() {
		return TABLE;
	}
	public static int getIndexTelp() {
		return INDEX_TELP;
	}
	public static int getIndexNama() {
		return INDEX_NAMA;
	}
	public static int getIndexAlamat() {
		return INDEX_ALAMAT;
	}
	public static String getTELP() {
		return TELP;
	}
	public static String getNAMA() {
		return NAMA;
	}
	public static String getALAMAT() {
		return ALAMAT;
	}
	public static String[] getROWS() {
		return ROWS;
	}
	public static String getCreateTbl() {
		return CREATE_TBL;
	}

	
}
