/*
 * Names the paket table, its three columns and its create statement for DatabaseManager.
 */
package com.landenia.bwi.softwarelaundry.database;

public class TblPaket {
	private static String TABLE = "paket";
	/**
	 * The indexes follow ROWS order, so nama is at 1 and harga at 2 in a row list read with
	 * getROWS().
	 */
	private static int INDEX_ID = 0;
	private static int INDEX_NAMA = 1;
	private static int INDEX_HARGA = 2;
	
	private static String ID = "id";
	private static String NAMA = "nama";
	private static String HARGA = "harga";
	
	private static String[] ROWS = {ID, NAMA, HARGA};
		
    /**
     * id autoincrements, so inserts can leave it out; harga is stored as an integer but comes back
     * as text through getString.
     */
    private static String CREATE_TBL = "create table if not exists "+ TABLE + " (" + 
										ID + " integer PRIMARY KEY autoincrement, " + 
										NAMA + " text, " + 
										HARGA + " integer" +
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
	public static int getIndexHarga() {
		return INDEX_HARGA;
	}
	public static String getID() {
		return ID;
	}
	public static String getNAMA() {
		return NAMA;
	}
	public static String getHARGA() {
		return HARGA;
	}
	public static String[] getROWS() {
		return ROWS;
	}
	public static String getCreateTbl() {
		return CREATE_TBL;
	}
	
}
