/*
 * Lets the user edit the laundry's company name, address and phone, and back up or restore the
 * laundry's data tables. The three fields are read from the settings table in onCreate and written
 * back in onBackPressed, which the action bar's up arrow also calls. backup writes six tables to
 * an encrypted file of INSERT statements in the Database subfolder of Umum.getLokasiData().
 * restore replays the file picked in the spinner inside one transaction. Backup and restore must
 * use the same encryption setup, and pisahQuery depends on the quote escaping done by teks.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblItem;
import com.landenia.bwi.softwarelaundry.database.TblKas;
import com.landenia.bwi.softwarelaundry.database.TblPaket;
import com.landenia.bwi.softwarelaundry.database.TblPelanggan;
import com.landenia.bwi.softwarelaundry.database.TblSetting;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.database.TblTransaksiitem;
import com.landenia.bwi.softwarelaundry.fungsi.Encryption;
import com.landenia.bwi.softwarelaundry.fungsi.InputOutputFile;
import com.landenia.bwi.softwarelaundry.fungsi.Umum;
import com.landenia.bwi.softwarelaundry.fungsi.Waktu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PengaturanActivity extends AppCompatActivity {
    Context context = this;
    Spinner spinnerBackup;
    ImageView btnLoad;
    Button btnBackup;
    EditText textNamaPerusahaan, textAlamatPerusahaan, textTeleponPerusahaan;
    TextView lokasiDatabase;
    /**
     * Folder name joined to Umum.getLokasiData() by backup, restore, loadSpinnerBackup and the
     * location label, so changing it also changes where existing backups are looked for.
     */
    String subfolder = "Database";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaturan);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        /* get data */
        textNamaPerusahaan = (EditText)findViewById(R.id.textNamaPerusahaan);
        textAlamatPerusahaan = (EditText)findViewById(R.id.textAlamatPerusahaan);
        textTeleponPerusahaan = (EditText)findViewById(R.id.textTeleponPerusahaan);

        DatabaseManager dm = new DatabaseManager(context);
        // Each setting is one row keyed by its id column, and ambilBaris returns that row's
        // columns as a list, empty when no row matches. getIndexNilai picks the value column. A
        // missing name falls back to a default label, while a missing address or phone shows
        // empty.
        ArrayList<Object> namaPerusahaan = dm.ambilBaris(TblSetting.getTABLE(), TblSetting.getROWS(), TblSetting.getID()+"='NAMA PERUSAHAAN'");
        if(namaPerusahaan.isEmpty()){
            textNamaPerusahaan.setText("Software Laundry");
        }else {
            textNamaPerusahaan.setText(namaPerusahaan.get(TblSetting.getIndexNilai()).toString());
        }

        ArrayList<Object> alamatPerusahaan = dm.ambilBaris(TblSetting.getTABLE(), TblSetting.getROWS(), TblSetting.getID()+"='ALAMAT PERUSAHAAN'");
        if(alamatPerusahaan.isEmpty()){
            textAlamatPerusahaan.setText("");
        }else {
            textAlamatPerusahaan.setText(alamatPerusahaan.get(TblSetting.getIndexNilai()).toString());
        }

        ArrayList<Object> teleponPerusahaan = dm.ambilBaris(TblSetting.getTABLE(), TblSetting.getROWS(), TblSetting.getID()+"='TELEPON PERUSAHAAN'");
        if(teleponPerusahaan.isEmpty()){
            textTeleponPerusahaan.setText("");
        }else {
            textTeleponPerusahaan.setText(teleponPerusahaan.get(TblSetting.getIndexNilai()).toString());
        }
        // One DatabaseManager serves all three reads and is closed once they are done.
        dm.close();

        spinnerBackup = (Spinner) findViewById(R.id.spinnerBackup);
        btnLoad = (ImageView) findViewById(R.id.btnLoad);
        btnBackup = (Button) findViewById(R.id.btnBackup);
        lokasiDatabase = (TextView) findViewById(R.id.lokasiDatabase);

        // The label shows the same folder that loadSpinnerBackup scans and writeFile/readFile
        // receive as the subfolder.
        lokasiDatabase.setText("Lokasi: "+Umum.getLokasiData()+subfolder+File.separator);

        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is reloaded after writing, so the file just made can become the one
                // offered for loading.
                backup();
                loadSpinnerBackup();
            }
        });

        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is skipped, which happens when the folder holds files but
                // none end in .msapp (see loadSpinnerBackup).
                if(!spinnerBackup.getSelectedItem().toString().equals("")){
                    restore(spinnerBackup.getSelectedItem().toString());
                }
            }
        });

        // Fills the spinner on first display.
        loadSpinnerBackup();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The up arrow goes through onBackPressed so that the settings are saved the same way as
        // with the hardware back key.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves each of the three settings as an upsert: if ambilBaris finds no row for the id, a new
     * id/value row is inserted, otherwise only the value column of that row is updated. finish()
     * is called only after dm.close(), so the screen closes once all three writes are done.
     */
    @Override
    public void onBackPressed(){
        /* save data */
        DatabaseManager dm = new DatabaseManager(context);
        ArrayList<Object> namaPerusahaan = dm.ambilBaris(TblSetting.getTABLE(), TblSetting.getROWS(), TblSetting.getID()+"='NAMA PERUSAHAAN'");
        if(namaPerusahaan.isEmpty()){
            dm.insertRow(TblSetting.getTABLE(), new String[]{TblSetting.getID(),TblSetting.getNILAI()}, new String[]{"NAMA PERUSAHAAN", textNamaPerusahaan.getText().toString()});
        }else {
            dm.updateRow(TblSetting.getTABLE(), new String[]{TblSetting.getNILAI()}, new String[]{textNamaPerusahaan.getText().toString()}, TblSetting.getID()+"='NAMA PERUSAHAAN'");
        }

        ArrayList<Object> alamatPerusahaan = dm.ambilBaris(TblSetting.getTABLE(), TblSetting.getROWS(), TblSetting.getID()+"='ALAMAT PERUSAHAAN'");
        if(alamatPerusahaan.isEmpty()){
            dm.insertRow(TblSetting.getTABLE(), new String[]{TblSetting.getID(),TblSetting.getNILAI()}, new String[]{"ALAMAT PERUSAHAAN", textAlamatPerusahaan.getText().toString()});
        }else {
            dm.updateRow(TblSetting.getTABLE(), new String[]{TblSetting.getNILAI()}, new String[]{textAlamatPerusahaan.getText().toString()}, TblSetting.getID()+"='ALAMAT PERUSAHAAN'");
        }

        ArrayList<Object> teleponPerusahaan = dm.ambilBaris(TblSetting.getTABLE(), TblSetting.getROWS(), TblSetting.getID()+"='TELEPON PERUSAHAAN'");
        if(teleponPerusahaan.isEmpty()){
            dm.insertRow(TblSetting.getTABLE(), new String[]{TblSetting.getID(),TblSetting.getNILAI()}, new String[]{"TELEPON PERUSAHAAN", textTeleponPerusahaan.getText().toString()});
        }else {
            dm.updateRow(TblSetting.getTABLE(), new String[]{TblSetting.getNILAI()}, new String[]{textTeleponPerusahaan.getText().toString()}, TblSetting.getID()+"='TELEPON PERUSAHAAN'");
        }
        dm.close();

        finish();
    }

    /**
     * Offers at most one entry: the .msapp file whose name is greatest in String.compareTo order.
     * For example, with "a.msapp", "b.msapp" and "notes.txt", the spinner holds only "b.msapp". If
     * the folder has files but none match, an empty name is added and the load button stays
     * enabled. An empty folder disables the button and leaves the spinner with no items.
     */
    private void loadSpinnerBackup() {
        List<String> listFiles = new ArrayList<>();

        File root = new File(Umum.getLokasiData()+subfolder+File.separator);
        if(!root.exists()){
            // Creates the folder on first use so that the listing below has a directory to read.
            root.mkdirs();
        }
        String lastFile = "";
        File[] files = root.listFiles();
        if(files.length > 0){
            for (File file : files) {
                if (!file.isDirectory()) {
                    if(file.getName().endsWith(".msapp")) {
                        // The first matching file seeds lastFile. After that, a name replaces it
                        // only when it compares greater.
                        if(lastFile.equals("")){
                            lastFile = file.getName();
                        }else{
                            if(file.getName().compareTo(lastFile) > 0){
                                lastFile = file.getName();
                            }
                        }
                    }
                }
            }
            listFiles.add(lastFile);
            btnLoad.setEnabled(true);
        }else{
            btnLoad.setEnabled(false);
        }

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listFiles);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBackup.setAdapter(dataAdapter1);
    }

    /**
     * Reads every row of the item, kas, paket, pelanggan, transaksi and transaksiitem tables, each
     * ordered by its key column, and appends one single-quoted INSERT ending in ';' per row. The
     * settings table is not included, so the company fields survive a restore. The whole text is
     * encrypted and written to a new file named from the current date and time.
     */
    public void backup(){
        DatabaseManager dm = new DatabaseManager(context);
        String queries = "";

        /* tbl_item */
        ArrayList<ArrayList<Object>> listItem = dm.ambilSemuaBaris(TblItem.getTABLE(), TblItem.getROWS(), null, TblItem.getID(), null);
        for(int posisi=0;posisi<listItem.size();posisi++){
            ArrayList<Object> data = listItem.get(posisi);
            // Every value goes through teks, so a quote inside a name cannot end the literal early
            // and confuse pisahQuery on restore.
            queries += "INSERT INTO " + TblItem.getTABLE() + " (" + TblItem.getID() + ", " + TblItem.getNAMA() + ", " + TblItem.getGAMBAR() + ") VALUES ('" + teks(data.get(TblItem.getIndexId())) + "', '" + teks(data.get(TblItem.getIndexNama())) + "', '" + teks(data.get(TblItem.getIndexGambar())) + "');";
        }

        /* tbl_kas */
        ArrayList<ArrayList<Object>> listKas = dm.ambilSemuaBaris(TblKas.getTABLE(), TblKas.getROWS(), null, TblKas.getKODE(), null);
        for(int posisi=0;posisi<listKas.size();posisi++){
            ArrayList<Object> data = listKas.get(posisi);
            queries += "INSERT INTO " + TblKas.getTABLE() + " (" + TblKas.getKODE() + "," + TblKas.getKAS() + "," + TblKas.getSALDO() + "," + TblKas.getDEFAULT() + ") VALUES ('" + teks(data.get(TblKas.getIndexKode())) + "','" + teks(data.get(TblKas.getIndexKas())) + "','" + teks(data.get(TblKas.getIndexSaldo())) + "','" + teks(data.get(TblKas.getIndexDefault())) + "');";
        }

        /* tbl_paket */
        ArrayList<ArrayList<Object>> listPaket = dm.ambilSemuaBaris(TblPaket.getTABLE(), TblPaket.getROWS(), null, TblPaket.getID(), null);
        for(int posisi=0;posisi<listPaket.size();posisi++){
            ArrayList<Object> data = listPaket.get(posisi);
            queries += "INSERT INTO " + TblPaket.getTABLE() + " (" + TblPaket.getID() + "," + TblPaket.getNAMA() + "," + TblPaket.getHARGA() + ") VALUES ('" + teks(data.get(TblPaket.getIndexId())) + "','" + teks(data.get(TblPaket.getIndexNama())) + "','" + teks(data.get(TblPaket.getIndexHarga())) + "');";
        }

        /* tbl_pelanggan */
        ArrayList<ArrayList<Object>> listPelanggan = dm.ambilSemuaBaris(TblPelanggan.getTABLE(), TblPelanggan.getROWS(), null, TblPelanggan.getTELP(), null);
        for(int posisi=0;posisi<listPelanggan.size();posisi++){
            ArrayList<Object> data = listPelanggan.get(posisi);
            queries += "INSERT INTO " + TblPelanggan.getTABLE() + " (" + TblPelanggan.getTELP() + "," + TblPelanggan.getNAMA() + "," + TblPelanggan.getALAMAT() + ") VALUES ('" + teks(data.get(TblPelanggan.getIndexTelp())) + "','" + teks(data.get(TblPelanggan.getIndexNama())) + "','" + teks(data.get(TblPelanggan.getIndexAlamat())) + "');";
        }

        /* tbl_transaksi */
        ArrayList<ArrayList<Object>> listTransaksi = dm.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), null, TblTransaksi.getKODE(), null);
        for(int posisi=0;posisi<listTransaksi.size();posisi++){
            ArrayList<Object> data = listTransaksi.get(posisi);
            // The thirteen column names and the thirteen values must stay in the same order, so
            // adding a column means editing both halves of this statement.
            queries += "INSERT INTO " + TblTransaksi.getTABLE() + " (" + TblTransaksi.getKODE() + "," + TblTransaksi.getTANGGAL() + "," + TblTransaksi.getJAM() + "," + TblTransaksi.getPELANGGAN() + "," + TblTransaksi.getKAS() + "," + TblTransaksi.getBERAT() + "," + TblTransaksi.getPAKET() + "," + TblTransaksi.getHARGA() + "," + TblTransaksi.getSUBTOTAL() + "," + TblTransaksi.getDISKON() + "," + TblTransaksi.getTOTAL() + "," + TblTransaksi.getBAYAR() + "," + TblTransaksi.getSTATUS() + ") VALUES ('" + teks(data.get(TblTransaksi.getIndexKode())) + "','" + teks(data.get(TblTransaksi.getIndexTanggal())) + "','" + teks(data.get(TblTransaksi.getIndexJam())) + "','" + teks(data.get(TblTransaksi.getIndexPelanggan())) + "','" + teks(data.get(TblTransaksi.getIndexKas())) + "','" + teks(data.get(TblTransaksi.getIndexBerat())) + "','" + teks(data.get(TblTransaksi.getIndexPaket())) + "','" + teks(data.get(TblTransaksi.getIndexHarga())) + "','" + teks(data.get(TblTransaksi.getIndexSubtotal())) + "','" + teks(data.get(TblTransaksi.getIndexDiskon())) + "','" + teks(data.get(TblTransaksi.getIndexTotal())) + "','" + teks(data.get(TblTransaksi.getIndexBayar())) + "','" + teks(data.get(TblTransaksi.getIndexStatus())) + "');";
        }

        /* tbl_transaksiitem */
        ArrayList<ArrayList<Object>> listTransaksiitem = dm.ambilSemuaBaris(TblTransaksiitem.getTABLE(), TblTransaksiitem.getROWS(), null, TblTransaksiitem.getID(), null);
        for(int posisi=0;posisi<listTransaksiitem.size();posisi++){
            ArrayList<Object> data = listTransaksiitem.get(posisi);
            queries += "INSERT INTO " + TblTransaksiitem.getTABLE() + " (" + TblTransaksiitem.getID() + "," + TblTransaksiitem.getKODE() + "," + TblTransaksiitem.getITEM() + "," + TblTransaksiitem.getQTY() + ") VALUES ('" + teks(data.get(TblTransaksiitem.getIndexId())) + "','" + teks(data.get(TblTransaksiitem.getIndexKode())) + "','" + teks(data.get(TblTransaksiitem.getIndexItem())) + "','" + teks(data.get(TblTransaksiitem.getIndexQty())) + "');";
        }
        dm.close();

        /* untuk enkripsi */
        Encryption encryption = Encryption.getDefault("<ENCRYPTION_KEY>", "<ENCRYPTION_SALT>", new byte[16]);
        queries = encryption.encryptOrNull(queries);

        /* tulis ke file */
        InputOutputFile io = new InputOutputFile();
        // The time's colons become hyphens, so a time of 14:05:09 gives "..._14-05-09.msapp", with
        // no ':' in the file name. writeFile's boolean result picks the message.
        if (io.writeFile(subfolder, "laundry_"+new Waktu().getTanggal()+"_"+new Waktu().getJam().replace(":", "-")+".msapp", queries)) {
            viewToast("Backup database selesai");
        } else {
            viewToast("Backup database gagal");
        }
    }

    /**
     * Decrypts the named file, splits it into statements, empties the six backed-up tables and
     * runs the statements. The settings table is left alone.
     */
    public void restore (String namaFile){
        InputOutputFile io = new InputOutputFile();
        String queries = io.readFile(subfolder, namaFile);

        /* untuk dekripsi */
        Encryption encryption = Encryption.getDefault("<ENCRYPTION_KEY>", "<ENCRYPTION_SALT>", new byte[16]);
        String isi = encryption.decryptOrNull(queries);
        if (isi == null) {
            // An unreadable file, or one that does not decrypt, leaves the database as it is.
            viewToast("Load database gagal");
            return;
        }
        // The text is split with pisahQuery rather than split(";") because values may themselves
        // contain ';'.
        String[] arr_query = pisahQuery(isi);

        DatabaseManager dm = new DatabaseManager(context);
        // One transaction: if a statement fails, the emptied tables get their rows back.
        dm.beginTransaction();

        /* ksongkan semua table */
        dm.emptyTable(TblItem.getTABLE());
        dm.emptyTable(TblPaket.getTABLE());
        dm.emptyTable(TblPelanggan.getTABLE());
        dm.emptyTable(TblKas.getTABLE());
        dm.emptyTable(TblTransaksi.getTABLE());
        dm.emptyTable(TblTransaksiitem.getTABLE());

        /* insert ke database */
        boolean sukses = true;
        // The `&& sukses` condition stops at the first statement that executeQuery reports as
        // failed, so no later rows are run.
        for(int i=0;i<arr_query.length && sukses;i++){
            sukses = dm.executeQuery(arr_query[i]);
        }
        // Without setTransactionSuccessful, endTransaction rolls everything back, including the
        // emptyTable calls, so a failed load leaves the old data. If the decrypted text has no
        // statements, the tables are emptied and the empty state is committed.
        if (sukses) {
            dm.setTransactionSuccessful();
        }
        dm.endTransaction();
        dm.close();
        viewToast(sukses ? "Load database selesai" : "Load database gagal");
    }

    /**
     * Doubles each single quote so the value can sit inside '...'. For example, O'Neil becomes
     * O''Neil.
     */
    private static String teks(Object nilai){
        return nilai.toString().replace("'", "''");
    }

    /**
     * Splits on ';' only outside quoted text. dalamTeks flips at every quote, and an escaped quote
     * '' flips it twice, so the state is unchanged after it. For example,
     * "X('a;b','O''N');Y('c');" gives "X('a;b','O''N')" and "Y('c')". The separating ';' is
     * dropped, and because every statement ends with ';' no empty trailing piece is added.
     */
    private static String[] pisahQuery(String queries){
        List<String> hasil = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean dalamTeks = false;
        for(int i=0;i<queries.length();i++){
            char c = queries.charAt(i);
            if(c == '\''){
                dalamTeks = !dalamTeks;
            }
            if(c == ';' && !dalamTeks){
                hasil.add(sb.toString());
                sb.setLength(0);
            }else{
                sb.append(c);
            }
        }
        if(sb.length() > 0){
            hasil.add(sb.toString());
        }
        return hasil.toArray(new String[0]);
    }

    /**
     * runOnUiThread lets this be called from any thread. Toasts must be shown from the UI thread,
     * and when called there it runs at once.
     */
    private void viewToast(final String pesan){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, pesan, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
