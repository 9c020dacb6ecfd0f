/*
 * Names the kas table, its four columns and its create statement for use with DatabaseManager's
 * queries and its onCreate.
 */
package com.landenia.bwi.softwarelaundry.database;

public class TblKas {
	private static String TABLE = "kas";
	/**
	 * Positions match ROWS, so with getROWS() as kolom, saldo sits at index 2 and the default flag
	 * at index 3 of each row list.
	 */
	private static int INDEX_KODE = 0;
	private static int INDEX_KAS = 1;
	private static int INDEX_SALDO = 2;
	private static int INDEX_DEFAULT = 3;
	
	private static String KODE = "kode";
	private static String KAS = "kas";
	private static String SALDO = "saldo";
	/**
	 * The column itself is named kasdefault, so raw SQL must use that name or getDEFAULT() rather
	 * than the field name.
	 */
	private static String DEFAULT = "kasdefault";
	
	private static String[] ROWS = {KODE, KAS, SALDO, DEFAULT};
	
    /**
     * kode is a text primary key, so no two rows can share a kode; saldo and kasdefault are
     * integers, which getString returns as text.
     */
    private static String CREATE_TBL = "create table if not exists "+ TABLE + " (" + 
										KODE + " text PRIMARY KEY, " + 
										KAS + " text, " + 
										SALDO + " integer, " + 
										DEFAULT + " integer" +
										")";

	public static String getTABLE() {
		return TABLE;
	}
	public static int getIndexKode() {
		return INDEX_KODE;
	}
	public static int getIndexKas() {
		return INDEX_KAS;
	}
	public static int getIndexSaldo() {
		return INDEX_SALDO;
	}
	public static int getIndexDefault() {
		return INDEX_DEFAULT;
	}
	public static String getKODE() {
		return KODE;
	}
	public static String getKAS() {
		return KAS;
	}
	public static String getSALDO() {
		return SALDO;
	}
	public static String getDEFAULT() {
		return DEFAULT;
	}
	public static String[] getROWS() {
		return ROWS;
	}
	public static String getCreateTbl() {
		return CREATE_TBL;
	}	
	
}
