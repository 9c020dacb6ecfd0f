package com.landenia.bwi.softwarelaundry.konten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.bwi.softwarelaundry.HomeActivity;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblItem;
import com.landenia.bwi.softwarelaundry.database.TblPaket;
import com.landenia.bwi.softwarelaundry.database.TblPelanggan;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Shared steps of the cashier, progress, report and chart tests. */
final class Kit {
    private Kit() {}

    /** Lets the screens' AsyncTasks run their background part at once; idle() then delivers the result. */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void seed(String table, String[] cols, String... vals) {
        DatabaseManager dm = new DatabaseManager(RuntimeEnvironment.getApplication());
        dm.insertRow(table, cols, vals);
        dm.close();
    }

    /** Customer Budi (0811), package Kiloan (id 1, 5000 a kg), items Celana (1) and Kemeja (2). */
    static void seedMaster() {
        seed(TblPelanggan.getTABLE(), TblPelanggan.getROWS(), "0811", "Budi", "Jl. Mawar");
        seed(TblPaket.getTABLE(), TblPaket.getROWS(), "1", "Kiloan", "5000");
        seed(TblItem.getTABLE(), TblItem.getROWS(), "1", "Celana", "");
        seed(TblItem.getTABLE(), TblItem.getROWS(), "2", "Kemeja", "");
    }

    /** A transaction of Budi on package Kiloan. */
    static void seedTransaksi(String kode, String tanggal, String berat, String total, String status) {
        seed(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), kode, tanggal, "10:00:00", "0811", "",
                berat, "1", "5000", total, "0", total, total, status);
    }

    static ArrayList<ArrayList<Object>> rows(String table, String[] cols, String where) {
        DatabaseManager dm = new DatabaseManager(RuntimeEnvironment.getApplication());
        ArrayList<ArrayList<Object>> rows = dm.ambilSemuaBaris(table, cols, where, null, null);
        dm.close();
        return rows;
    }

    /** The kasir row with this code, or null. */
    static ArrayList<Object> kasir(String kode) {
        ArrayList<ArrayList<Object>> rows = rows(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), "kode='" + kode + "'");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Taps a home menu icon and returns the intent it starts. */
    static Intent fromHome(int icon) {
        return started(home(icon));
    }

    static HomeActivity home(int icon) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(icon).performClick();
        return home;
    }

    static Intent started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** Lays the list out on a tall screen: each row, blank header and footer too, sits in it once. */
    static void assertEachRowOnce(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        Set<View> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue("laid out twice: " + list.getChildAt(i), shown.add(list.getChildAt(i)));
        }
        assertEquals(list.getAdapter().getCount(), shown.size());
    }

    static void tap(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, which must be shown to the user. */
    static void press(int button) {
        View b = dialog().findViewById(button);
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
    }
}
