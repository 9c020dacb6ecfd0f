/*
 * Supplies the base server address that the app's request and link URLs extend.
 */
package com.landenia.bwi.softwarelaundry.config;

public class Konfigurasi {
    static String server = "http://apps.example/";

    public static String getServer() {
        return server;
    }
}
