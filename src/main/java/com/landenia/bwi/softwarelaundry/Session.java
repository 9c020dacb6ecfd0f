/*
 * Keeps the Bluetooth printer connection in static fields, so every activity in the process shares
 * one adapter, service, connected device and printer name. HomeActivity reads getmService to
 * decide whether the cashier can open directly, and a null service means no connection has been
 * set.
 */
package com.landenia.bwi.softwarelaundry;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zj.btsdk.BluetoothService;

public class Session {
    static BluetoothAdapter mBluetoothAdapter = null;
    static BluetoothService mService = null;
    static BluetoothDevice con_dev = null;
    /**
     * Starts as an empty string rather than null.
     */
    static String namaprinter = "";

    public static BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public static void setmBluetoothAdapter(BluetoothAdapter mBluetoothAdapter) {
        Session.mBluetoothAdapter = mBluetoothAdapter;
    }

    public static BluetoothService getmService() {
        return mService;
    }

    public static void setmService(BluetoothService mService) {
        Session.mService = mService;
    }

    public static BluetoothDevice getCon_dev() {
        return con_dev;
    }

    public static void setCon_dev(BluetoothDevice con_dev) {
        Session.con_dev = con_dev;
    }

    public static String getNamaprinter() {
        return namaprinter;
    }

    public static void setNamaprinter(String namaprinter) {
        Session.namaprinter = namaprinter;
    }
}
