/*
 * Drives the cashier screen against the database rows Kit seeds. Each test opens KasirActivity and
 * picks a customer, a package, a weight and items through the screen's dialogs. It then presses
 * Simpan and reads the stored transaksi and transaksiitem rows back. Background loads run inline
 * and idle() flushes the main looper, so any step that starts a load is followed by idle() before
 * the screen is read. Expected codes are built from the prefix field, so they follow the day the
 * test runs.
 */
package com.landenia.bwi.softwarelaundry.konten;

import static com.landenia.bwi.softwarelaundry.konten.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.landenia.bwi.softwarelaundry.HomeActivity;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.TblPelanggan;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.database.TblTransaksiitem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KasirActivityTest {
    /**
     * LocalDate prints as yyyy-MM-dd, so dropping the dashes gives an eight-digit day; the screen
     * adds a three-digit counter to it, as in prefix + "001".
     */
    private final String prefix = "TR" + LocalDate.now().toString().replace("-", "");
    /**
     * Set by each test or by open(); shown(), click() and items() read it, so it must be set
     * before they run.
     */
    private KasirActivity kasir;

    @Before
    public void setUp() {
        // Must come before any activity starts, so each AsyncTask the screens create does its
        // background work on the calling thread.
        runTasksInline();
        // Every test relies on the customer with phone 0811, package Kiloan at 5000 a kg and items
        // with ids 1 and 2.
        seedMaster();
    }

    @Test
    public void newTransactionFromHomeIsSavedAsBaruAndBaruStartsTheNextCode() {
        // Tapping the cashier icon first raises a question; after its negative button, the intent
        // the home screen started is used to build KasirActivity.
        HomeActivity home = home(R.id.btnKasir);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // TIDAK
        idle();
        kasir = Robolectric.buildActivity(KasirActivity.class, started(home)).setup().get();
        idle();
        // With no transaction stored yet, the counter starts at 001.
        assertEquals(prefix + "001", shown(R.id.textKode));
        // Saving with nothing chosen is refused, and the toast names the first missing choice, the
        // customer.
        click(R.id.btnSimpan);
        assertEquals("Pilih Pelanggan", ShadowToast.getTextOfLatestToast());

        click(R.id.textNamaPelanggan);
        tap(dialogList(), 0);
        assertEquals("Budi", shown(R.id.textNamaPelanggan));
        assertEquals("0811", shown(R.id.textTelpPelanggan));
        click(R.id.textNamaPaket);
        tap(dialogList(), 0);
        // Picking a package copies its name, id and price per kg into three views.
        assertEquals(Arrays.asList("Kiloan", "1", "5000"),
                Arrays.asList(shown(R.id.textNamaPaket), shown(R.id.textIdPaket), shown(R.id.textHargaPaket)));
        weight("3");
        // The total is price times weight: 5000 × 3 = 15000.
        assertEquals("15000", shown(R.id.textTotal));
        addItem(1); // Kemeja (the list is sorted by name)
        assertEquals("Kemeja", text(row(items(), 0), R.id.textNamaItem));
        assertEquals("1", text(row(items(), 0), R.id.textQty));
        click(R.id.btnSimpan);

        // The saved row is looked up by code; kasir() gives null when nothing matches, so a failed
        // save shows up here as a NullPointerException.
        List<Object> saved = kasir(prefix + "001");
        assertEquals(LocalDate.now().toString(), saved.get(TblTransaksi.getIndexTanggal()));
        // The columns from customer to status, in table order: phone, an empty column, weight 3,
        // package id 1, price 5000, total 15000, 0, then 15000 twice and status BARU.
        assertEquals(Arrays.asList("0811", "", "3", "1", "5000", "15000", "0", "15000", "15000", "BARU"),
                saved.subList(TblTransaksi.getIndexPelanggan(), TblTransaksi.getIndexStatus() + 1));
        // Exactly one item row is stored, linking the code to item id 2 with qty 1.
        assertEquals(Arrays.asList(Arrays.asList(prefix + "001", "2", "1")),
                rows(TblTransaksiitem.getTABLE(), new String[]{"kode", "item", "qty"}, null));
        // After a successful save, a dialog offers Baru on its positive button and Tutup on its
        // negative one.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tutup", done.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Baru
        idle();
        // Baru clears the form and takes counter 002, because 001 is now stored.
        assertEquals(prefix + "002", shown(R.id.textKode));
        assertEquals("Pilih Pelanggan", shown(R.id.textNamaPelanggan));
        assertEquals("Pilih Paket", shown(R.id.textNamaPaket));
        assertEquals("0", shown(R.id.textTotal));
        assertEquals(0, items().getAdapter().getCount());
    }

    @Test
    public void newCustomerIsRefusedWithoutNameOrPhoneOrWithAUsedPhoneElseStoredAndPicked() {
        // open() passes an empty kodetransaksi extra, which yields a fresh transaction code like
        // the home path above.
        open();
        click(R.id.textNamaPelanggan);
        ((View) dialog().findViewById(R.id.radioPelangganBaru)).performClick();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.layoutBaru).getVisibility());
        assertEquals(View.GONE, dialogList().getVisibility());
        // A refused attempt leaves the dialog open, so the next call fills the same fields again;
        // name is checked first, then phone, then whether the phone is already used.
        assertEquals("Isi nama pelanggan", newCustomer("", "0822"));
        assertEquals("Isi telepon pelanggan", newCustomer("Sari", ""));
        assertEquals("Nomor telepon sudah digunakan", newCustomer("Sari", "0811"));
        // A valid entry closes the dialog, stores the customer keyed by phone and selects it at
        // once.
        newCustomer("Sari", "0822");
        assertFalse(dialog().isShowing());
        assertEquals("Sari", shown(R.id.textNamaPelanggan));
        assertEquals("0822", shown(R.id.textTelpPelanggan));
        assertEquals(Arrays.asList("0822", "Sari", "Jl. Melati"),
                rows(TblPelanggan.getTABLE(), TblPelanggan.getROWS(), "id='0822'").get(0));
    }

    @Test
    public void saveRefusesInOrderItemsCanBeChangedAndAFractionalWeightIsPricedExactly() {
        open();
        click(R.id.textNamaPelanggan);
        tap(dialogList(), 0);
        // Save checks run in a fixed order (customer, package, items, weight); each step below
        // meets one check so the next message can appear.
        click(R.id.btnSimpan);
        assertEquals("Pilih Paket", ShadowToast.getTextOfLatestToast());
        click(R.id.textNamaPaket);
        tap(dialogList(), 0);
        click(R.id.btnSimpan);
        assertEquals("Masukkan Item", ShadowToast.getTextOfLatestToast());
        addItem(0); // Celana
        // Adding an item that is already listed is refused with a toast and leaves one row.
        addItem(0);
        assertEquals("Item sudah dimasukkan", ShadowToast.getTextOfLatestToast());
        addItem(1); // Kemeja
        assertEquals(2, items().getAdapter().getCount());
        // Tapping an item row opens its quantity dialog, and that dialog's Simpan rewrites the qty
        // of the tapped row.
        tap(items(), 0);
        ((EditText) dialog().findViewById(R.id.textQty)).setText("4");
        press(R.id.btnSimpan);
        idle();
        // Row 1 is removed with Hapus, so the first item keeps qty 4.
        tap(items(), 1);
        press(R.id.btnHapus);
        idle();
        assertEquals(1, items().getAdapter().getCount());
        assertEquals("4", text(row(items(), 0), R.id.textQty));
        click(R.id.btnSimpan);
        assertEquals("Masukkan Berat", ShadowToast.getTextOfLatestToast());

        // A fractional weight is priced without rounding: 5000 × 2.5 = 12500.
        weight("2.5");
        assertEquals("12500", shown(R.id.textTotal));
        click(R.id.textNamaPaket); // picking the package after the weight prices it the same
        tap(dialogList(), 0);
        assertEquals("12500", shown(R.id.textTotal));
        click(R.id.btnSimpan);
        List<Object> saved = kasir(prefix + "001");
        // The weight is stored as the text 2.5, and the total as 12500 with no decimal part.
        assertEquals("2.5", saved.get(TblTransaksi.getIndexBerat()));
        assertEquals("12500", saved.get(TblTransaksi.getIndexTotal()));
        // Only the remaining item, id 1 with qty 4, is stored for this code.
        assertEquals(Arrays.asList(Arrays.asList("1", "4")),
                rows(TblTransaksiitem.getTABLE(), new String[]{"item", "qty"}, "kode='" + prefix + "001'"));
    }

    @Test
    public void codeSequenceCountsOnFromTodaysHighestCodePastNineAndNinetyNine() {
        // Yesterday's code with counter 050 must not count; only codes of today set the next
        // counter.
        String yesterday = LocalDate.now().minusDays(1).toString();
        seedTransaksi("TR" + yesterday.replace("-", "") + "050", yesterday, "1", "5000", "BARU");
        seedTransaksi(prefix + "009", LocalDate.now().toString(), "1", "5000", "BARU");
        open();
        // Today's highest code ends in 009, so the next is 010, and the counter keeps three digits
        // past 9.
        assertEquals(prefix + "010", shown(R.id.textKode));
        seedTransaksi(prefix + "099", LocalDate.now().toString(), "1", "5000", "BARU");
        open();
        // With 099 stored, the next code is 100, which checks the carry into the third digit.
        assertEquals(prefix + "100", shown(R.id.textKode));
    }

    private void open() {
        kasir = Robolectric.buildActivity(KasirActivity.class,
                new Intent().putExtra("kodetransaksi", "")).setup().get();
        idle();
    }

    private String shown(int id) {
        // Searching from the decor view finds views anywhere in the activity's window.
        return text(kasir.getWindow().getDecorView(), id);
    }

    private void click(int id) {
        kasir.findViewById(id).performClick();
    }

    private ListView items() {
        return kasir.findViewById(R.id.listView);
    }

    private static ListView dialogList() {
        // The customer, package and item pickers all use a list with this id inside the latest
        // dialog.
        return dialog().findViewById(R.id.listView);
    }

    /**
     * Opens the weight dialog from the form's field, types the value and saves through the
     * dialog's Simpan, which press() requires to be visible.
     */
    private void weight(String kg) {
        click(R.id.textBerat);
        ((EditText) dialog().findViewById(R.id.textBerat)).setText(kg);
        press(R.id.btnSimpan);
    }

    /**
     * idle() delivers the item load that the pick starts, before the caller reads the list.
     */
    private void addItem(int pos) {
        click(R.id.btnTambahItem);
        tap(dialogList(), pos);
        idle();
    }

    /**
     * Fills the new-customer form and saves; it returns the latest toast, so refusal messages can
     * be compared directly.
     */
    private String newCustomer(String name, String phone) {
        ((EditText) dialog().findViewById(R.id.textNama)).setText(name);
        ((EditText) dialog().findViewById(R.id.textTelepon)).setText(phone);
        ((EditText) dialog().findViewById(R.id.textAlamat)).setText("Jl. Melati");
        press(R.id.btnSimpan);
        return ShadowToast.getTextOfLatestToast();
    }
}
