/*
 * Names the item table, its three columns and the SQL that creates it, so queries and
 * DatabaseManager share one spelling.
 */
package com.landenia.bwi.softwarelaundry.database;

public class TblItem {
	private static String TABLE = "item";
	/**
	 * The indexes follow ROWS order, so passing getROWS() as kolom to ambilSemuaBaris puts nama at
	 * position 1 and gambar at 2 of each row list.
	 */
	private static int INDEX_ID = 0;
	private static int INDEX_NAMA = 1;
	private static int INDEX_GAMBAR = 2;
	
	private static String ID = "id";
	private static String NAMA = "nama";
	private static String GAMBAR = "gambar";
	
	private static String[] ROWS = {ID, NAMA, GAMBAR};
		
    /**
     * id is an autoincrement integer, so inserts can leave it out and SQLite assigns the next
     * value.
     */
    private static String CREATE_TBL = "create table if not exists "+ TABLE + " (" + 
										ID + " integer PRIMARY KEY autoincrement, " + 
										NAMA + " text, " + 
										GAMBAR + " text" + 
										")";

	public static String getTABLE() {
		return TABLE;
	}
	public static int getIndexId() {
		return INDEX_ID;
	}
	public static int getIndexNama() {
		return INDEX_NAMA;
	}
	public static int getIndexGambar() {
		return INDEX_GAMBAR;
	}
	public static String getID() {
		return ID;
	}
	public static String getNAMA() {
		return NAMA;
	}
	public static String getGAMBAR() {
		return GAMBAR;
	}
	public static String[] getROWS() {
		return ROWS;
	}
	public static String getCreateTbl() {
		return CREATE_TBL;
	}

	
}
