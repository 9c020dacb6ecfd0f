/*
 * Robolectric tests that build HomeActivity from a launcher intent. They check where its buttons,
 * toolbar action and back key lead, that old transaction rows move to the current table on start,
 * and how the rating dialog's buttons behave. home() grants storage read permission before each
 * build. startsAndShows builds the activity named by a captured intent and requires a non-empty
 * content view, so each navigation check also proves that the target screen starts.
 */
package com.landenia.bwi.softwarelaundry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.database.TblTransaksiOld;
import com.landenia.bwi.softwarelaundry.konten.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 1-3: the home menu, moving old transactions on start, the monthly rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Screens load their lists in AsyncTasks: run them in place so a failure there fails the test. */
    @Before
    public void runAsyncTasksInPlace() {
        // Runnable::run runs each submitted task at once on the same thread. Background list loads
        // therefore finish before setup returns, and their exceptions surface in the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static HomeActivity home() {
        // Granted before setup, so the activity is built with external storage read access already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomeActivity.class, main).setup().get();
    }

    /** Builds the activity the intent names from that very intent; it must set up and show a layout. */
    private static void startsAndShows(Intent intent) throws Exception {
        // Resolves the class from the intent's component name instead of a fixed type, so one
        // helper serves every screen and every manifest entry.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Drains main-thread work posted during setup before the content check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cls.getSimpleName(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Each call consumes one recorded start, so clicks and started screens are matched in
        // order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void iconsMenuAndBackOpenTheirScreens() throws Exception {
        HomeActivity home = home();
        Object[][] icons = {{R.id.btnItem, ItemActivity.class}, {R.id.btnPaket, PaketActivity.class},
                {R.id.btnPelanggan, PelangganActivity.class}, {R.id.btnProgres, ProgresActivity.class},
                {R.id.btnLaporan, LaporanActivity.class}, {R.id.btnGrafik, GrafikActivity.class},
                {R.id.btnSetting, PengaturanActivity.class}, {R.id.btnApps, AppsActivity.class},
                {R.id.btnTentang, TentangActivity.class}, {R.id.btnPrinter, PrinterActivity.class}};
        for (Object[] icon : icons) {
            home.findViewById((Integer) icon[0]).performClick();
            startsAndShows(next(home, (Class<?>) icon[1]));
        }
        Toolbar bar = home.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The print item must sit on the toolbar as an action button, not in the overflow menu.
        assertTrue(((MenuItemImpl) bar.getMenu().findItem(R.id.action_print)).isActionButton());
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_print));
        next(home, PrinterActivity.class);
        home.onBackPressed();
        // Back on the home screen must send the task to the background instead of finishing the
        // activity.
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void kasirWithoutPrinterAsksYaPrinterTidakKasir() throws Exception {
        // With no service held in Session, tapping the cashier button must first ask about printer
        // setup.
        Session.setmService(null);
        HomeActivity home = home();
        home.findViewById(R.id.btnKasir).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apakah anda ingin setting printer", shadowOf(ask).getMessage().toString());
        // The positive answer leads to the printer screen. The second pass below takes the
        // negative answer and must reach the cashier screen with an empty transaction code.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(home, PrinterActivity.class);

        home.findViewById(R.id.btnKasir).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent kasir = next(home, KasirActivity.class);
        assertEquals("", kasir.getStringExtra("kodetransaksi"));
        startsAndShows(kasir);
    }

    @Test
    public void everyManifestActivityStarts() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] all = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        // A minimum count, so a manifest that has lost its entries cannot pass the loop with
        // nothing to start.
        assertTrue(all.length >= 15);
        for (ActivityInfo info : all) {
            // Every activity gets an empty kodetransaksi extra, the same value the cashier button
            // sends.
            startsAndShows(new Intent().setClassName(pkg, info.name).putExtra("kodetransaksi", ""));
        }
    }

    @Test
    public void oldTransactionRowsAreMovedToKasirOnStartAndStayDeleted() {
        String[] row = {"TR20240101001", "2024-01-01", "10:00", "0811", "K1", "3", "1", "5000", "15000", "0", "15000", "20000", "DIAMBIL"};
        DatabaseManager dm = new DatabaseManager(RuntimeEnvironment.getApplication());
        dm.insertRow(TblTransaksiOld.getTABLE(), TblTransaksiOld.getROWS(), row);
        // Starting home is what moves the row: afterwards it must appear once in the current
        // table, field for field, and the old table must be empty.
        home();
        ArrayList<ArrayList<Object>> kasir = dm.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), null, null, null);
        assertEquals(1, kasir.size());
        assertEquals(Arrays.asList((Object[]) row), kasir.get(0));
        assertEquals(0, dm.ambilSemuaBaris(TblTransaksiOld.getTABLE(), TblTransaksiOld.getROWS(), null, null, null).size());

        dm.deleteRow(TblTransaksi.getTABLE(), null);
        // A second start after clearing the current table must not bring the row back, which shows
        // it was deleted from the old table and not just copied.
        home();
        assertEquals(0, dm.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), null, null, null).size());
        dm.close();
    }

    @Test
    public void ratingDialogOkOpensStorePageAndCancelCloses() throws Exception {
        HomeActivity home = home();
        // Reached by reflection because the method is private, so the dialog can be shown without
        // meeting whatever condition normally brings it up.
        Method show = HomeActivity.class.getDeclaredMethod("showDialogBeriNilai");
        show.setAccessible(true);

        show.invoke(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri store = view.getData();
        assertEquals("play.google.com", store.getHost());
        // The store link's id parameter must be this app's own package.
        assertEquals(home.getPackageName(), store.getQueryParameter("id"));
        assertFalse(dialog.isShowing());

        show.invoke(home);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog: no activity start may be recorded.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
