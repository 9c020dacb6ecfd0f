/*
 * Tests the settings screen: company name, address and phone are stored when the user leaves by
 * Back or by the toolbar's up arrow. The backup and load buttons write and read encrypted database
 * dumps in the Database folder. The restore tests compare a text dump of six tables taken before
 * and after the restore. So a restore passes only when every row matches the backup, and a failed
 * restore must leave every row untouched. The last test checks the Encryption helper directly: the
 * same key, salt and IV round-trip, and wrong input gives null.
 */
package com.landenia.bwi.softwarelaundry.konten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.*;
import com.landenia.bwi.softwarelaundry.fungsi.Encryption;
import com.landenia.bwi.softwarelaundry.fungsi.Umum;
import com.landenia.bwi.softwarelaundry.fungsi.Waktu;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-17: company settings, encrypted backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class PengaturanActivityTest {

    @Test
    public void settingsAreShownAndSavedOnBackThenOnUpArrow() {
        PengaturanActivity a = start();
        // With a fresh database, the name field shows Software Laundry and the other two fields
        // are empty.
        assertEquals("Software Laundry", text(a, R.id.textNamaPerusahaan));
        assertEquals("", text(a, R.id.textAlamatPerusahaan));
        assertEquals("", text(a, R.id.textTeleponPerusahaan));
        type(a, R.id.textNamaPerusahaan, "Laundry Bersih");
        type(a, R.id.textAlamatPerusahaan, "Jl. Mawar 1");
        type(a, R.id.textTeleponPerusahaan, "0812");
        // Back both saves the fields and finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = start();
        assertEquals("Laundry Bersih", text(a, R.id.textNamaPerusahaan));
        assertEquals("Jl. Mawar 1", text(a, R.id.textAlamatPerusahaan));
        assertEquals("0812", text(a, R.id.textTeleponPerusahaan));
        type(a, R.id.textNamaPerusahaan, "Laundry Wangi");
        // The up arrow saves the same way; this time only the name changed.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        // Settings are stored as id/value rows read ordered by id; the expected text is the
        // toString of those nested lists.
        assertEquals("[[ALAMAT PERUSAHAAN, Jl. Mawar 1], [NAMA PERUSAHAAN, Laundry Wangi], [TELEPON PERUSAHAAN, 0812]]",
                new DatabaseManager(a).ambilSemuaBaris(TblSetting.getTABLE(), TblSetting.getROWS(), null, TblSetting.getID(), null).toString());
    }

    @Test
    public void backupThenRestoreBringsBackTheBackedUpRows() throws Exception {
        DatabaseManager dm = new DatabaseManager(RuntimeEnvironment.getApplication());
        dm.insertRow(TblItem.getTABLE(), TblItem.getROWS(), new String[]{"1", "Kemeja", ""});
        dm.insertRow(TblKas.getTABLE(), TblKas.getROWS(), new String[]{"K01", "Kas Utama", "50000", "1"});
        // The semicolon here and the apostrophe in the customer name must survive the backup and
        // restore unchanged.
        dm.insertRow(TblPaket.getTABLE(), TblPaket.getROWS(), new String[]{"1", "Cuci; Kering", "7000"});
        dm.insertRow(TblPelanggan.getTABLE(), TblPelanggan.getROWS(), new String[]{"0811", "O'Neil", "Jl. Apel 2"});
        dm.insertRow(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), new String[]{
                "TR001", "2024-05-01", "10:00:00", "0811", "K01", "2.5", "1", "7000", "17500", "0", "17500", "20000", "BARU"});
        dm.insertRow(TblTransaksiitem.getTABLE(), TblTransaksiitem.getROWS(), new String[]{"1", "TR001", "1", "3"});
        // A snapshot of all six tables to compare against after the restore.
        String backedUp = allRows(dm);
        assertTrue(backedUp.contains("O'Neil"));
        File folder = new File(Umum.getLokasiData() + "Database");
        // mkdirs gives false for a folder that already exists, so this also asserts the folder is
        // new to this test.
        assertTrue(folder.mkdirs());
        // An older file already in the folder, so the selection after backup has to be the new
        // file rather than this one.
        Files.writeString(new File(folder, "laundry_2000-01-01_00-00-00.msapp").toPath(), "lama");

        PengaturanActivity a = start();
        // The location label shows the folder path with a trailing slash.
        assertEquals("Lokasi: " + folder + "/", text(a, R.id.lokasiDatabase));
        String day = new Waktu().getTanggal();
        a.findViewById(R.id.btnBackup).performClick();
        assertEquals("Backup database selesai", ShadowToast.getTextOfLatestToast());
        String name = ((Spinner) a.findViewById(R.id.spinnerBackup)).getSelectedItem().toString();
        // The day is read both before and after the backup, so a run across midnight still matches
        // one of them.
        assertTrue(name, name.matches("laundry_(" + day + "|" + new Waktu().getTanggal() + ")_\\d\\d-\\d\\d-\\d\\d\\.msapp"));
        String file = Files.readString(new File(folder, name).toPath());
        assertTrue(file.length() > 100);
        // The content is encrypted: neither an INSERT statement nor the customer name may appear
        // as plain text.
        assertFalse(file.contains("INSERT") || file.contains("Neil"));

        // Rows are renamed, tables emptied and an account added, so the restore has to both delete
        // and re-insert.
        dm.updateRow(TblPelanggan.getTABLE(), new String[]{TblPelanggan.getNAMA()}, new String[]{"Budi"}, null);
        dm.deleteRow(TblItem.getTABLE(), null);
        dm.deleteRow(TblTransaksiitem.getTABLE(), null);
        dm.insertRow(TblKas.getTABLE(), TblKas.getROWS(), new String[]{"K02", "Bank", "0", "0"});
        assertNotEquals(backedUp, allRows(dm));
        a.findViewById(R.id.btnLoad).performClick();
        assertEquals("Load database selesai", ShadowToast.getTextOfLatestToast());
        // Load must bring back exactly the snapshot taken before the changes.
        assertEquals(backedUp, allRows(dm));
    }

    @Test
    public void restoreOfAnUnreadableOrFailingBackupKeepsTheData() throws Exception {
        DatabaseManager dm = new DatabaseManager(RuntimeEnvironment.getApplication());
        dm.insertRow(TblPelanggan.getTABLE(), TblPelanggan.getROWS(), new String[]{"0811", "Budi", "Jl. Apel 2"});
        String before = allRows(dm);
        File folder = new File(Umum.getLokasiData() + "Database");
        assertTrue(folder.mkdirs());
        // A file that is not an encrypted dump makes load fail with a toast, and no row changes.
        Files.writeString(new File(folder, "laundry_2000-01-01_00-00-00.msapp").toPath(), "rusak");
        start().findViewById(R.id.btnLoad).performClick();
        assertEquals("Load database gagal", ShadowToast.getTextOfLatestToast());
        assertEquals(before, allRows(dm));

        // A backup holding item 1 twice: the second insert fails after the tables were emptied.
        String twice = "INSERT INTO item (id, nama, gambar) VALUES ('1', 'Kemeja', '');"
                + "INSERT INTO item (id, nama, gambar) VALUES ('1', 'Celana', '');";
        Files.writeString(new File(folder, "laundry_2000-01-02_00-00-00.msapp").toPath(),
                Encryption.getDefault("<ENCRYPTION_KEY>", "<ENCRYPTION_SALT>", new byte[16]).encryptOrNull(twice));
        start().findViewById(R.id.btnLoad).performClick();
        assertEquals("Load database gagal", ShadowToast.getTextOfLatestToast());
        // The emptied tables must come back too, leaving every row as it was before.
        assertEquals(before, allRows(dm));
    }

    @Test
    public void encryptionRoundTripsAndGivesNullForWrongInput() {
        // Any key, salt and IV work, as long as decryption uses the same three.
        Encryption e = Encryption.getDefault("kunci", "garam", new byte[16]);
        String plain = "INSERT INTO pelanggan (nama) VALUES ('O''Neil');";
        String sealed = e.encryptOrNull(plain);
        assertFalse(sealed.contains("Neil"));
        assertEquals(plain, Encryption.getDefault("kunci", "garam", new byte[16]).decryptOrNull(sealed));
        // A different key gives null instead of throwing.
        assertNull(Encryption.getDefault("kunci lain", "garam", new byte[16]).decryptOrNull(sealed));
        // Text that was never encrypted also decrypts to null.
        assertNull(e.decryptOrNull(plain));
        // Null in either direction gives null.
        assertNull(e.decryptOrNull(null));
        assertNull(e.encryptOrNull(null));
    }

    private static PengaturanActivity start() {
        return Robolectric.buildActivity(PengaturanActivity.class).setup().get();
    }

    private static String text(PengaturanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(PengaturanActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Dumps each table ordered by its first column, one line per table, so equal strings mean
     * equal rows in equal order.
     */
    private static String allRows(DatabaseManager dm) {
        String[][] tables = {TblItem.getROWS(), TblKas.getROWS(), TblPaket.getROWS(), TblPelanggan.getROWS(),
                TblTransaksi.getROWS(), TblTransaksiitem.getROWS()};
        String[] names = {TblItem.getTABLE(), TblKas.getTABLE(), TblPaket.getTABLE(), TblPelanggan.getTABLE(),
                TblTransaksi.getTABLE(), TblTransaksiitem.getTABLE()};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]).append(dm.ambilSemuaBaris(names[i], tables[i], null, tables[i][0], null)).append('\n');
        }
        return sb.toString();
    }
}
