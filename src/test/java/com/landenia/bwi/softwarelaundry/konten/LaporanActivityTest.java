/*
 * Drives the report screen with three stored transactions: two with status DIAMBIL in the current
 * month and one SELESAI today. The tests check that only DIAMBIL rows inside the chosen start and
 * end dates are listed and exported. The period defaults to the first of the month through today,
 * and each date picked reloads the list. The CSV test holds the loads back to export before any
 * row arrives. It then checks the totals line and that Buka hands the file to a CSV viewer through
 * a content URI.
 */
package com.landenia.bwi.softwarelaundry.konten;

import static com.landenia.bwi.softwarelaundry.konten.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.fungsi.Umum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaporanActivityTest {
    /**
     * first is the day the report's default period starts.
     */
    private final LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
    private LaporanActivity laporan;

    @Before
    public void setUp() {
        runTasksInline();
        seedMaster();
        // TR1 and TR2 are DIAMBIL and fall in the default period; TR3 is SELESAI and must never be
        // listed.
        seedTransaksi("TR1", first.toString(), "4.2", "21000", "DIAMBIL");
        seedTransaksi("TR2", today.toString(), "3.1", "15500", "DIAMBIL");
        seedTransaksi("TR3", today.toString(), "1", "5000", "SELESAI");
    }

    @Test
    public void listsTakenTransactionsOfTheChosenPeriodWithNames() {
        LocalDate before = first.minusDays(3);
        // Three days before the default start, so it appears only once the start date is moved
        // back.
        seedTransaksi("TR0", before.toString(), "1", "5000", "DIAMBIL");
        laporan = Robolectric.buildActivity(LaporanActivity.class, fromHome(R.id.btnLaporan)).setup().get();
        idle();
        assertEquals(first.toString(), text(laporan.getWindow().getDecorView(), R.id.textTanggalMulai));
        assertEquals(today.toString(), text(laporan.getWindow().getDecorView(), R.id.textTanggalSampai));
        // codes() leaves out the blank header and footer rows that the adapter counts.
        assertEquals(Arrays.asList("TR1", "TR2"), codes());
        ListView list = laporan.findViewById(R.id.listView);
        // Position 1 is the first data row; it shows the customer and package names, not the phone
        // and package id stored in the transaction.
        assertEquals("Budi", text(row(list, 1), R.id.textPelanggan));
        assertEquals("Kiloan", text(row(list, 1), R.id.textPaket));
        assertEachRowOnce(list);

        // The start picker opens on the first of the month, and moving it three days earlier
        // brings TR0 in.
        pick(R.id.textTanggalMulai, first, before);
        assertEquals(Arrays.asList("TR0", "TR1", "TR2"), codes());
        // An end date before the start is accepted as chosen and leaves only TR0.
        pick(R.id.textTanggalSampai, today, before);
        assertEquals(before.toString(), text(laporan.getWindow().getDecorView(), R.id.textTanggalSampai));
        assertEquals(Arrays.asList("TR0"), codes());
    }

    @Test
    public void csvHoldsListedRowsWithExactTotalsAndBukaHandsItToAViewer() throws Exception {
        // An empty weight adds nothing to the weight sum, but its total still adds to the money
        // sum.
        seedTransaksi("TR4", today.toString(), "", "5000", "DIAMBIL"); // no weight: its total still counts
        List<Runnable> loads = new ArrayList<>();
        // Loads are collected instead of run, so the screen starts with no rows.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        laporan = Robolectric.buildActivity(LaporanActivity.class).setup().get();
        // The export file name holds both period dates in yyyy-MM-dd form.
        File csv = new File(Umum.getLokasiData() + "Laporan/Laporan_" + first + "_" + today + ".csv");
        // Every export starts with these four lines: title, period, a blank line and column names,
        // each quoted and seven columns wide.
        List<String> head = Arrays.asList(
                "\"Laundry\",\"\",\"\",\"\",\"\",\"\",\"\"",
                "\"Periode\",\"" + first + "\",\"" + today + "\",\"\",\"\",\"\",\"\"",
                "\"\",\"\",\"\",\"\",\"\",\"\",\"\"",
                "\"Kode\",\"Tanggal\",\"Pelanggan\",\"Paket\",\"Berat\",\"Harga\",\"Total\"");
        shadowOf(laporan).clickMenuItem(R.id.action_csv); // while the first load still runs: no rows shown yet
        List<String> lines = new ArrayList<>(head);
        // With no rows, the totals line shows 0 for both weight and money.
        lines.add("\"Total\",\"\",\"\",\"\",\"0\",\"\",\"0\"");
        assertEquals(lines, Files.readAllLines(csv.toPath()));
        // Closing the first result dialog keeps the second export's dialog as the latest one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Running the held loads now fills the list before the second export.
        loads.forEach(Runnable::run);
        idle();
        Toolbar bar = laporan.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The CSV action must sit on the toolbar as an action button, not in the overflow menu.
        assertTrue(((MenuItemImpl) bar.getMenu().findItem(R.id.action_csv)).isActionButton());
        shadowOf(laporan).clickMenuItem(R.id.action_csv);
        lines = new ArrayList<>(head);
        // Weights 4.2 + 3.1 + empty sum to exactly 7.3, and totals 21000 + 15500 + 5000 = 41500.
        lines.addAll(Arrays.asList(
                "\"TR1\",\"" + first + "\",\"Budi\",\"Kiloan\",\"4.2\",\"5000\",\"21000\"",
                "\"TR2\",\"" + today + "\",\"Budi\",\"Kiloan\",\"3.1\",\"5000\",\"15500\"",
                "\"TR4\",\"" + today + "\",\"Budi\",\"Kiloan\",\"\",\"5000\",\"5000\"",
                "\"Total\",\"\",\"\",\"\",\"7.3\",\"\",\"41500\""));
        assertEquals(lines, Files.readAllLines(csv.toPath()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(done).getMessage().toString().startsWith("Export CSV Sukses"));

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Csv");
        // Registers an activity that accepts ACTION_VIEW of text/csv, so the positive button finds
        // a handler to start.
        shadowOf(laporan.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter csvFilter = new IntentFilter(Intent.ACTION_VIEW);
        csvFilter.addDataType("text/csv");
        csvFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(laporan.getPackageManager()).addIntentFilterForActivity(viewer, csvFilter);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The viewer intent must carry a content URI with read permission granted.
        Intent open = shadowOf(laporan).getNextStartedActivity();
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver must give the same lines as the file written above.
        try (InputStream in = laporan.getContentResolver().openInputStream(open.getData())) {
            assertEquals(lines, Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")));
        }
    }

    /** Taps a date field; the picker opens on the shown date, then the user sets another one. */
    private void pick(int field, LocalDate shown, LocalDate chosen) {
        laporan.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months are 0-based, so one is taken from LocalDate's 1-based month.
        assertEquals(shown.getMonthValue() - 1, picker.getDatePicker().getMonth());
        assertEquals(shown.getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
        picker.getDatePicker().updateDate(chosen.getYear(), chosen.getMonthValue() - 1, chosen.getDayOfMonth());
        // The positive button applies the date, and idle() lets the reload it starts reach the
        // list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> codes() {
        ListView list = laporan.findViewById(R.id.listView);
        List<String> codes = new ArrayList<>();
        // Starts at 1 and stops before the last position, which skips the blank header and footer.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) codes.add(text(row(list, i), R.id.textKode));
        return codes;
    }
}
