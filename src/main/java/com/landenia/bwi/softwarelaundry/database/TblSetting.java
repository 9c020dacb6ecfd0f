/*
 * Names the setting table, a text key and value store with id and nilai columns, together with its
 * create statement.
 */
package com.landenia.bwi.softwarelaundry.database;

public class TblSetting {
	private static String TABLE = "setting";
	/**
	 * id at 0 and nilai at 1 match ROWS order; id is the text primary key, so each key holds
	 * exactly one nilai.
	 */
	private static int INDEX_ID = 0;
	private static int INDEX_NILAI = 1;
	
	private static String ID = "id";
	private static String NILAI = "nilai";
	
	private static String[] ROWS = {ID, NILAI};
	
    private static String CREATE_TBL = "create table if not exists "+ TABLE + " (" + 
										ID + " text PRIMARY KEY, " + 
										NILAI + " text" +
										")";

	public static String getTABLE() {
		return TABLE;
	}
	public static int getIndexId() {
		return INDEX_ID;
	}
	public static int getIndexNilai() {
		return INDEX_NILAI;
	}
	public static String getID() {
		return ID;
	}
	public static String getNILAI() {
		return NILAI;
	}
	public static String[] getROWS() {
		return ROWS;
	}
	public static String getCreateTbl() {
		return CREATE_TBL;
	}
	
}
