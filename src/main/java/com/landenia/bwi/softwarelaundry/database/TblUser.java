/*
 * Describes a "user" table the same way: two text columns, nis as the primary key and password.
 * Index 0 and index 1 match the order of the names in ROWS, and CREATE_TBL is the create statement
 * built from those names.
 */
package com.landenia.bwi.softwarelaundry.database;

public class TblUser {
    private static String TABLE = "user";

    private static int INDEX_NIS = 0;
    private static int INDEX_PASSWORD = 1;

    private static String NIS = "nis";
    private static String PASSWORD = "password";

    private static String[] ROWS = {NIS, PASSWORD};

    private static String CREATE_TBL = "create table if not exists "+TABLE+" ("
            +NIS+" text PRIMARY KEY, "
            +PASSWORD+" text)";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexNis() {
        return INDEX_NIS;
    }

    public static int getIndexPassword() {
        return INDEX_PASSWORD;
    }

    public static String getNIS() {
        return NIS;
    }

    public static String getPASSWORD() {
        return PASSWORD;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static String[] getROWS() {
        return ROWS;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }
}
