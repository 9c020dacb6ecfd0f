/*
 * Runs the master-data screens for items, packages, customers and cash accounts through their add
 * dialogs, row taps and delete questions. It then compares the list on screen with the rows in the
 * database. Each screen's list load runs inline and is flushed by idle(), so the helpers can read
 * columns right after a save. add() and fill() return the latest toast, which carries the refusal
 * or success message of the dialog's Simpan. kasWithTunaiDefaultAndBank() builds the cash-account
 * state shared by the last two tests.
 */
package com.landenia.bwi.softwarelaundry.konten;

import static com.landenia.bwi.softwarelaundry.konten.Kit.idle;
import static com.landenia.bwi.softwarelaundry.konten.Kit.runTasksInline;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;

/** Jobs 4-8: items, packages, customers, the master menu and cash accounts, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {

    @Before
    public void runListLoadsInPlace() {
        // Must run before any screen starts, so list loads finish on the test thread.
        runTasksInline();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        T a = Robolectric.buildActivity(cls).setup().get();
        // idle() delivers the first list load started during setup.
        idle();
        return a;
    }

    /** Fills the open dialog: pairs of view id and text (or Boolean for the default box), then Simpan; returns the toast. */
    private static String fill(Dialog d, Object... idValue) {
        // idValue must hold id/value pairs: a CheckBox takes a Boolean, and any other view is cast
        // to EditText and takes a String.
        for (int i = 0; i < idValue.length; i += 2) {
            View v = d.findViewById((Integer) idValue[i]);
            if (v instanceof CheckBox) ((CheckBox) v).setChecked((Boolean) idValue[i + 1]);
            else ((EditText) v).setText((String) idValue[i + 1]);
        }
        // After a refused save the dialog stays open, which lets kasWithTunaiDefaultAndBank fill
        // the same dialog again.
        d.findViewById(R.id.btnSimpan).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the fab, checks the dialog's title and fills it. */
    private static String add(Activity a, String title, Object... idValue) {
        a.findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The title tells the add dialog from the edit dialog, for example Tambah Kas versus Ubah
        // Kas.
        assertEquals(title, shadowOf(d).getTitle());
        return fill(d, idValue);
    }

    /** The texts of one column of the screen's list, header and footer left out. */
    private static List<String> column(Activity a, int textId) {
        ListView lv = a.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        // Skips the header views at the start and the footer views at the end, so index 0 of the
        // result is the first data row.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps (or long-presses) the list row showing {@code nama} in R.id.{@code textId}. */
    private static void press(Activity a, int textId, String nama, boolean longPress) {
        ListView lv = a.findViewById(R.id.listView);
        // Turns the data index into an adapter position by adding the header count; that position
        // is also passed on as the row id.
        int pos = lv.getHeaderViewsCount() + column(a, textId).indexOf(nama);
        View row = lv.getAdapter().getView(pos, null, lv);
        // Long presses go straight to the list's long-click listener, with the position as id.
        if (longPress) lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos);
        else lv.performItemClick(row, pos, pos);
    }

    /** Answers Ya to the "Hapus <nama>?" question. */
    private static void confirmDelete(String nama) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question text must be exactly Hapus, the name and a question mark.
        assertEquals("Hapus " + nama + "?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<ArrayList<Object>> table(Activity a, String table, String[] rows, String order) {
        // Reads the stored rows with a fresh DatabaseManager and closes it before returning.
        DatabaseManager dm = new DatabaseManager(a);
        List<ArrayList<Object>> all = dm.ambilSemuaBaris(table, rows, null, order, null);
        dm.close();
        return all;
    }

    @Test
    public void itemsAreAddedSortedRefusedWhenEmptyOrTakenAndDeleted() {
        ItemActivity a = start(ItemActivity.class);
        // An empty name is refused before any row is stored.
        assertEquals("Isi nama item", add(a, "Tambah Item", R.id.textNama, ""));
        assertEquals("Data Berhasil Disimpan", add(a, "Tambah Item", R.id.textNama, "Sprei"));
        add(a, "Tambah Item", R.id.textNama, "Baju");
        // A duplicate name is refused, so the list keeps two rows.
        assertEquals("Nama item sudah ada", add(a, "Tambah Item", R.id.textNama, "Baju"));
        // The list is sorted by name: Baju comes before Sprei although Sprei was added first.
        assertEquals(asList("Baju", "Sprei"), column(a, R.id.textNama));
        Kit.assertEachRowOnce(a.findViewById(R.id.listView));

        // For items, a plain tap (not a long press) asks to delete.
        press(a, R.id.textNama, "Baju", false);
        confirmDelete("Baju");
        assertEquals(asList("Sprei"), column(a, R.id.textNama));
        List<ArrayList<Object>> rows = table(a, TblItem.getTABLE(), TblItem.getROWS(), null);
        assertEquals(1, rows.size());
        assertEquals("Sprei", rows.get(0).get(TblItem.getIndexNama()));
    }

    @Test
    public void packagesNeedNameAndPriceShowThePriceAndAreDeleted() {
        PaketActivity a = start(PaketActivity.class);
        // Both name and price are required, and name is checked first.
        assertEquals("Isi nama paket", add(a, "Tambah Paket", R.id.textNama, "", R.id.textHarga, "7000"));
        assertEquals("Isi harga paket", add(a, "Tambah Paket", R.id.textNama, "Kilat", R.id.textHarga, ""));
        add(a, "Tambah Paket", R.id.textNama, "Kilat", R.id.textHarga, "12000");
        add(a, "Tambah Paket", R.id.textNama, "Biasa", R.id.textHarga, "6000");
        // Sorted by name, with each price in the same row order.
        assertEquals(asList("Biasa", "Kilat"), column(a, R.id.textNama));
        assertEquals(asList("6000", "12000"), column(a, R.id.textHarga));
        Kit.assertEachRowOnce(a.findViewById(R.id.listView));

        press(a, R.id.textNama, "Kilat", false);
        confirmDelete("Kilat");
        assertEquals(asList("Biasa"), column(a, R.id.textNama));
        List<ArrayList<Object>> rows = table(a, TblPaket.getTABLE(), TblPaket.getROWS(), null);
        assertEquals(1, rows.size());
        // Columns 1 and 2 of the package row hold name and price; column 0 is an id the test does
        // not fix.
        assertEquals(asList("Biasa", "6000"), rows.get(0).subList(1, 3));
    }

    @Test
    public void customersAreKeyedByPhoneAndDeleted() {
        PelangganActivity a = start(PelangganActivity.class);
        // Phone is checked first; it is the key, so reusing 0811 is refused below.
        assertEquals("Isi telepon pelanggan", add(a, "Tambah Pelanggan", R.id.textTelepon, "", R.id.textNama, "Budi"));
        add(a, "Tambah Pelanggan", R.id.textTelepon, "0811", R.id.textNama, "Budi", R.id.textAlamat, "Jl. Mawar 1");
        add(a, "Tambah Pelanggan", R.id.textTelepon, "0812", R.id.textNama, "Ani", R.id.textAlamat, "");
        assertEquals("Nomor telepon sudah digunakan",
                add(a, "Tambah Pelanggan", R.id.textTelepon, "0811", R.id.textNama, "Cici", R.id.textAlamat, ""));
        assertEquals(asList("Ani", "Budi"), column(a, R.id.textNama));
        // Rows are sorted by name, not by phone, so 0812 comes before 0811.
        assertEquals(asList("0812", "0811"), column(a, R.id.textTelepon));
        // An empty address is stored and shown as empty.
        assertEquals(asList("", "Jl. Mawar 1"), column(a, R.id.textAlamat));
        Kit.assertEachRowOnce(a.findViewById(R.id.listView));

        press(a, R.id.textNama, "Budi", false);
        confirmDelete("Budi");
        assertEquals(asList("Ani"), column(a, R.id.textNama));
        assertEquals(asList(asList("0812", "Ani", "")), table(a, TblPelanggan.getTABLE(), TblPelanggan.getROWS(), null));
    }

    @Test
    public void masterMenuOpensItemPaketPelangganKas() {
        MasterActivity a = start(MasterActivity.class);
        // Each pair is a button id and the activity class its click must start, checked in turn.
        Object[][] buttons = {{R.id.btnItem, ItemActivity.class}, {R.id.btnPaket, PaketActivity.class},
                {R.id.btnPelanggan, PelangganActivity.class}, {R.id.btnKas, KasActivity.class}};
        for (Object[] b : buttons) {
            a.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static KasActivity kasWithTunaiDefaultAndBank() {
        KasActivity a = start(KasActivity.class);
        // The first account is the default and starts with saldo 5000.
        add(a, "Tambah Kas", R.id.textKode, "K1", R.id.textKas, "Tunai", R.id.textSaldo, "5000", R.id.checkboxDefault, true);
        // A second default is refused while one exists, and the dialog stays open with its fields
        // filled.
        assertEquals("Kas default sudah ada",
                add(a, "Tambah Kas", R.id.textKode, "K2", R.id.textKas, "Bank", R.id.checkboxDefault, true));
        // Unticking the default box on that same dialog lets Bank save with the fields typed
        // before, and no saldo.
        assertEquals("Data Berhasil Disimpan", fill(ShadowDialog.getLatestDialog(), R.id.checkboxDefault, false));
        return a;
    }

    private static List<ArrayList<Object>> kas(Activity a) {
        // Ordered by kode, so K1 comes before K2.
        return table(a, TblKas.getTABLE(), TblKas.getROWS(), TblKas.getKODE());
    }

    @Test
    public void cashAccountsAreAddedEditedByTapAndDeletedByLongPress() {
        KasActivity a = kasWithTunaiDefaultAndBank();
        assertEquals(asList("Bank", "Tunai"), column(a, R.id.textKas));
        // Status shows Kasir for the default account and stays blank for the others.
        assertEquals(asList("", "Kasir"), column(a, R.id.textStatus));
        Kit.assertEachRowOnce(a.findViewById(R.id.listView));

        // For cash accounts a tap edits; deleting needs a long press.
        press(a, R.id.textKas, "Bank", false);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Ubah Kas", shadowOf(edit).getTitle());
        EditText kode = edit.findViewById(R.id.textKode), saldo = edit.findViewById(R.id.textSaldo);
        assertEquals("K2", kode.getText().toString());
        // Bank got no saldo when it was added, so it is stored as 0.
        assertEquals("0", saldo.getText().toString());
        // Kode and saldo are locked in the edit dialog; only the name and the default box can
        // change.
        assertFalse(kode.isEnabled() || saldo.isEnabled());
        fill(edit, R.id.textKas, "Bank BRI");
        // The fourth column is the default flag: 1 for K1 and 0 for K2.
        assertEquals(asList(asList("K1", "Tunai", "5000", "1"), asList("K2", "Bank BRI", "0", "0")), kas(a));

        // A long press asks to delete, and the question uses the new name.
        press(a, R.id.textKas, "Bank BRI", true);
        confirmDelete("Bank BRI");
        assertEquals(asList("Tunai"), column(a, R.id.textKas));
        assertEquals(asList(asList("K1", "Tunai", "5000", "1")), kas(a));
    }

    @Test
    public void onlyOneDefaultKasAndEditingTheDefaultKeepsIt() {
        KasActivity a = kasWithTunaiDefaultAndBank();
        press(a, R.id.textKas, "Bank", false);
        // Making a second account default through edit is refused too.
        assertEquals("Kas default sudah ada", fill(ShadowDialog.getLatestDialog(), R.id.checkboxDefault, true));

        press(a, R.id.textKas, "Tunai", false);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens with the box already ticked for the current default.
        assertTrue(((CheckBox) edit.findViewById(R.id.checkboxDefault)).isChecked());
        // Saving the default account while it stays default passes the one-default check, so that
        // check leaves the row being edited out.
        assertEquals("Data Berhasil Disimpan", fill(edit, R.id.textKas, "Laci"));
        assertEquals(asList(asList("K1", "Laci", "5000", "1"), asList("K2", "Bank", "0", "0")), kas(a));
        assertEquals(asList("", "Kasir"), column(a, R.id.textStatus));
    }
}
