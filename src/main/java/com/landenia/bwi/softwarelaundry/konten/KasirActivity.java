/*
 * Runs the cashier screen for one laundry transaction: choose a customer and a package, enter the
 * total weight, attach items, then save the transaction to the local database and print a receipt
 * over Bluetooth. The screen starts either on a fresh daily code or on an existing transaction
 * loaded by its code, and SIMPAN records which, deciding between insert and update at save time.
 * KODE ties the pieces together: items are written to the transaction-item table under it as soon
 * as they are added, LoadAllData reloads them by it, and the save and the receipt both use it.
 * Several TextViews double as state, holding the customer phone, package id, price, weight and
 * total that are read back and written to the database. Every database use opens its own
 * DatabaseManager and closes it when done.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.Session;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblItem;
import com.landenia.bwi.softwarelaundry.database.TblPaket;
import com.landenia.bwi.softwarelaundry.database.TblPelanggan;
import com.landenia.bwi.softwarelaundry.database.TblSetting;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.database.TblTransaksiitem;
import com.landenia.bwi.softwarelaundry.fungsi.Uang;
import com.landenia.bwi.softwarelaundry.fungsi.Waktu;
import com.zj.btsdk.BluetoothService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity behind the cashier screen. It must be started with a "kodetransaksi" string extra:
 * empty for a new transaction, or the code of one to edit.
 */
public class KasirActivity extends AppCompatActivity {

    /**
     * Kept as a field so anonymous listeners and the AsyncTask can pass the activity as a Context
     * without qualifying this.
     */
    Context context = this;

    /**
     * Save mode, set once in onCreate. "TAMBAH" makes simpanTransaksi insert a new row, and any
     * other value makes it update the row whose code is KODE. generateKode does not change it.
     */
    String SIMPAN;
    /**
     * Code of the transaction on screen. Item inserts, reloads, the save and the receipt all key
     * on it, so generateKode or getData must set it before LoadAllData runs.
     */
    String KODE;

    /**
     * Besides showing values, several of these hold what simpanTransaksi writes: textTelpPelanggan
     * the customer phone, textIdPaket the package id, textHargaPaket the price per kg, textBerat
     * the weight and textTotal the computed total.
     */
    TextView
            textKode,
            textNamaPelanggan,
            textTelpPelanggan,
            textNamaPaket,
            textIdPaket,
            textHargaPaket,
            textBerat,
            textTotal;

    /**
     * Shows the items of the current transaction. LoadAllData rebuilds its rows from the database
     * after every change.
     */
    ListView listView;

    ImageView btnTambahItem;

    Button btnSimpan;

    /**
     * Items of the current transaction, replaced as a whole by each LoadAllData run.
     * simpanTransaksi's empty check and the printed receipt both read this list, so they reflect
     * the most recently shown load, and it is empty until the first one is shown.
     */
    ArrayList<HashMap<String, String>> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kasir);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; onOptionsItemSelected turns a tap on it into finish().
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Turns off StrictMode checks for this thread, so the disk work done directly in the
        // UI-thread handlers below is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        textKode            = (TextView) findViewById(R.id.textKode);
        textNamaPelanggan   = (TextView) findViewById(R.id.textNamaPelanggan);
        textTelpPelanggan   = (TextView) findViewById(R.id.textTelpPelanggan);
        textNamaPaket       = (TextView) findViewById(R.id.textNamaPaket);
        textIdPaket         = (TextView) findViewById(R.id.textIdPaket);
        textHargaPaket      = (TextView) findViewById(R.id.textHargaPaket);
        textBerat           = (TextView) findViewById(R.id.textBerat);
        textTotal           = (TextView) findViewById(R.id.textTotal);

        listView            = (ListView) findViewById(R.id.listView);

        btnTambahItem       = (ImageView) findViewById(R.id.btnTambahItem);

        btnSimpan           = (Button) findViewById(R.id.btnSimpan);

        // Tapping the customer, package or weight text opens the matching picker, and each picker
        // writes its result back into these TextViews.
        textNamaPelanggan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogPelanggan();
            }
        });

        textNamaPaket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogPaket();
            }
        });

        textBerat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogBerat();
            }
        });

        btnTambahItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogTambahItem();
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpanTransaksi();
            }
        });

        // The tapped row's view is passed on because its TextViews carry the transaction-item row
        // id and qty bound by LoadAllData.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                openDialogItem(view);
            }
        });

        // An empty extra starts a new transaction with a fresh code; any other value loads that
        // transaction for editing. The extra must not be null, since equals is called on it.
        String kodetransaksi = getIntent().getStringExtra("kodetransaksi");
        if(kodetransaksi.equals("")){
            generateKode();
            SIMPAN = "TAMBAH";
        } else {
            getData(kodetransaksi);
            SIMPAN = "UBAH";
        }

        // Requests a banner ad for the adView in the layout.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean lanjut = true;
        // The up arrow just closes the screen. Field edits are dropped, but items already added
        // stay in the database under KODE.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            lanjut = super.onOptionsItemSelected(item);
        }
        return lanjut;
    }

    /**
     * Builds the next code of the day: "TR", then today's date with dashes removed, then a
     * three-digit sequence. It then resets every field to its placeholder and reloads the item
     * list for the new code.
     */
    private void generateKode() {
        DatabaseManager dm = new DatabaseManager(context);
        // Today's transactions sorted by code descending, so the first row carries the day's
        // highest code; "1" is passed as the last argument alongside the sort.
        ArrayList<ArrayList<Object>> list = dm.ambilSemuaBaris(
                TblTransaksi.getTABLE(),
                TblTransaksi.getROWS(),
                TblTransaksi.getTANGGAL() + "='" + new Waktu().getTanggal() + "'",
                TblTransaksi.getKODE() + " DESC",
                "1"
        );
        // With no transaction today, the sequence starts at 001.
        if (list.isEmpty()) {
            KODE = "TR" + new Waktu().getTanggal().replace("-", "") + "001";
        } else {
            String kodeTransaksi = "";
            // The loop keeps the code of the last row it visits, which for a one-row result is the
            // day's highest code.
            for (int i = 0; i < list.size(); i++) {
                ArrayList<Object> transaksi = list.get(i);
                kodeTransaksi = transaksi.get(TblTransaksi.getIndexKode()).toString();
            }
            // A blank stored code is also treated as the start of the day.
            if(kodeTransaksi.equals("")){
                KODE = "TR" + new Waktu().getTanggal().replace("-", "") + "001";
            } else {
                // The last three characters hold the sequence number.
                String kodeAkhir = kodeTransaksi.substring(kodeTransaksi.length() - 3);
                int angkaAkhir = 0;
                // If those characters do not parse, angkaAkhir stays 0 and the suffix becomes
                // "000".
                try {
                    angkaAkhir = Integer.parseInt(kodeAkhir)+1;
                } catch (Exception e) {
                }
                // Zero-padding to three digits. Example: a last suffix "007" gives 8 and "008";
                // "099" gives 100, with no padding needed; "999" gives 1000, four digits.
                if(angkaAkhir < 10){
                    KODE = "TR" + new Waktu().getTanggal().replace("-", "") + "00" + angkaAkhir;
                } else if(angkaAkhir < 100) {
                    KODE = "TR" + new Waktu().getTanggal().replace("-", "") + "0" + angkaAkhir;
                } else {
                    KODE = "TR" + new Waktu().getTanggal().replace("-", "") + "" + angkaAkhir;
                }
            }
        }
        dm.close();
        // simpanTransaksi compares against these placeholder texts to spot a missing customer or
        // package, and it treats the text "0" as no weight entered.
        textKode.setText(KODE);
        textNamaPelanggan.setText("Pilih Pelanggan");
        textTelpPelanggan.setText("");
        textNamaPaket.setText("Pilih Paket");
        textIdPaket.setText("");
        textHargaPaket.setText("0");
        textBerat.setText("0");
        textTotal.setText("0");
        // Reloads the item list for the new KODE, which also replaces listData, the list that the
        // save check and the receipt read.
        new LoadAllData().execute();
    }

    /**
     * Loads the transaction whose code is kode into the fields. If no row matches, it falls back
     * to generateKode and shows a toast.
     */
    private void getData(String kode) {
        DatabaseManager dm = new DatabaseManager(context);
        ArrayList<Object> transaksi = dm.ambilBaris(
                TblTransaksi.getTABLE(),
                TblTransaksi.getROWS(),
                TblTransaksi.getKODE()+"="+DatabaseUtils.sqlEscapeString(kode)
        );
        if (transaksi.isEmpty()) {
            // Closed here because generateKode opens a DatabaseManager of its own.
            dm.close();
            generateKode();
            Toast.makeText(this, "Transaksi tidak ditemukan", Toast.LENGTH_SHORT).show();
        } else {
            // The transaction row stores the customer's phone and the package id. Both fields of
            // each pair get those raw values first, and the lookups below replace the visible ones
            // with names when a match exists.
            KODE = transaksi.get(TblTransaksi.getIndexKode()).toString();
            textKode.setText(KODE);
            textNamaPelanggan.setText(transaksi.get(TblTransaksi.getIndexPelanggan()).toString());
            textTelpPelanggan.setText(transaksi.get(TblTransaksi.getIndexPelanggan()).toString());
            textNamaPaket.setText(transaksi.get(TblTransaksi.getIndexPaket()).toString());
            textIdPaket.setText(transaksi.get(TblTransaksi.getIndexPaket()).toString());
            textHargaPaket.setText(transaksi.get(TblTransaksi.getIndexHarga()).toString());
            textBerat.setText(transaksi.get(TblTransaksi.getIndexBerat()).toString());
            textTotal.setText(transaksi.get(TblTransaksi.getIndexTotal()).toString());
            ArrayList<Object> pelanggan = dm.ambilBaris(
                    TblPelanggan.getTABLE(),
                    TblPelanggan.getROWS(),
                    TblPelanggan.getTELP()+"="+DatabaseUtils.sqlEscapeString(transaksi.get(TblTransaksi.getIndexPelanggan()).toString())
            );
            // If no customer has that phone, the name field keeps showing the phone. That still
            // differs from the "Pilih Pelanggan" placeholder, so the save check passes.
            if (!pelanggan.isEmpty()) {
                textNamaPelanggan.setText(pelanggan.get(TblPelanggan.getIndexNama()).toString());
            }
            ArrayList<Object> paket = dm.ambilBaris(
                    TblPaket.getTABLE(),
                    TblPaket.getROWS(),
                    TblPaket.getID()+"="+DatabaseUtils.sqlEscapeString(transaksi.get(TblTransaksi.getIndexPaket()).toString())
            );
            if (!paket.isEmpty()) {
                textNamaPaket.setText(paket.get(TblPaket.getIndexNama()).toString());
            }
            dm.close();
            // Shows the items already stored under this code.
            new LoadAllData().execute();
        }
    }

    /**
     * Customer picker. One radio button shows the list of existing customers and the other a form
     * for adding one. Either path ends by copying phone and name into the main screen and closing
     * the dialog.
     */
    private void openDialogPelanggan() {

        final Dialog dialogPelanggan = new Dialog(context);
        dialogPelanggan.setContentView(R.layout.dialog_pilih_pelanggan);
        dialogPelanggan.setTitle("Pilih Pelanggan");

        RadioButton
                radioPelanggan      = (RadioButton) dialogPelanggan.findViewById(R.id.radioPelanggan),
                radioPelangganBaru  = (RadioButton) dialogPelanggan.findViewById(R.id.radioPelangganBaru);

        final ListView listView = (ListView) dialogPelanggan.findViewById(R.id.listView);
        final LinearLayout layoutBaru = (LinearLayout) dialogPelanggan.findViewById(R.id.layoutBaru);

        final EditText
                textTelepon = (EditText) dialogPelanggan.findViewById(R.id.textTelepon),
                textNama    = (EditText) dialogPelanggan.findViewById(R.id.textNama),
                textAlamat  = (EditText) dialogPelanggan.findViewById(R.id.textAlamat);

        Button btnSimpan = (Button) dialogPelanggan.findViewById(R.id.btnSimpan);

        // Each radio listener acts only when its button becomes checked, switching which of the
        // list and the form is visible.
        radioPelanggan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listView.setVisibility(View.VISIBLE);
                    layoutBaru.setVisibility(View.GONE);
                }
            }
        });

        radioPelangganBaru.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listView.setVisibility(View.GONE);
                    layoutBaru.setVisibility(View.VISIBLE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Read from the tapped row's TextViews, which the SimpleAdapter below fills from
                // the "telepon" and "nama" keys.
                String
                        telp = ((TextView) view.findViewById(R.id.textTelepon)).getText().toString(),
                        nama = ((TextView) view.findViewById(R.id.textNama)).getText().toString();
                // simpanTransaksi saves the phone as the transaction's customer; the name serves
                // display and the placeholder check.
                textTelpPelanggan.setText(telp);
                textNamaPelanggan.setText(nama);
                dialogPelanggan.dismiss();
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String
                        nama        = textNama.getText().toString(),
                        telepon     = textTelepon.getText().toString(),
                        alamat      = textAlamat.getText().toString();
                // Name and phone are required; the address may be empty.
                if (nama.equals("")) {
                    viewToast("Isi nama pelanggan");
                } else if (telepon.equals("")) {
                    viewToast("Isi telepon pelanggan");
                } else {
                    DatabaseManager dm = new DatabaseManager(context);
                    // The phone is the key for customers: transactions store it, and getData looks
                    // names up by it. An existing row with the same phone therefore blocks the
                    // insert.
                    ArrayList<Object> cekData = dm.ambilBaris(
                            TblPelanggan.getTABLE(),
                            TblPelanggan.getROWS(),
                            TblPelanggan.getTELP()+"="+DatabaseUtils.sqlEscapeString(telepon)
                    );
                    if (!cekData.isEmpty()) {
                        viewToast("Nomor telepon sudah digunakan");
                        dm.close();
                    } else {
                        if (dm.insertRow(
                                TblPelanggan.getTABLE(),
                                new String[]{
                                        TblPelanggan.getTELP(),
                                        TblPelanggan.getNAMA(),
                                        TblPelanggan.getALAMAT()
                                },
                                new String[]{
                                        telepon,
                                        nama,
                                        alamat
                                }
                        )) {
                            viewToast("Data Berhasil Disimpan");
                            // On success the new customer is selected at once, as if it had been
                            // picked from the list.
                            textTelpPelanggan.setText(telepon);
                            textNamaPelanggan.setText(nama);
                            dialogPelanggan.dismiss();
                        } else {
                            viewToast("Data Gagal Disimpan");
                        }
                        dm.close();
                    }
                }
            }
        });

        // This local list shadows the activity's listData, so filling the picker leaves the
        // transaction's items untouched.
        ArrayList<HashMap<String, String>> listData = new ArrayList<>();
        DatabaseManager dm = new DatabaseManager(context);
        // Every customer, unfiltered and sorted by name.
        ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(
                TblPelanggan.getTABLE(),
                TblPelanggan.getROWS(),
                null,
                TblPelanggan.getNAMA(),
                null
        );
        for(int i=0;i<datas.size();i++){
            ArrayList<Object> data = datas.get(i);
            String
                    telepon     = data.get(TblPelanggan.getIndexTelp()).toString(),
                    nama        = data.get(TblPelanggan.getIndexNama()).toString(),
                    alamat      = data.get(TblPelanggan.getIndexAlamat()).toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("telepon",      telepon);
            map.put("nama",         nama);
            map.put("alamat",       alamat);
            listData.add(map);
        }
        dm.close();
        // The bound keys must match the view ids the row-click handler reads back (textTelepon and
        // textNama).
        ListAdapter adapter = new SimpleAdapter(
                context,
                listData,
                R.layout.list_pelanggan,
                new String[]{"telepon", "nama", "alamat"},
                new int[]{R.id.textTelepon, R.id.textNama, R.id.textAlamat}
        );
        listView.setAdapter(adapter);

        dialogPelanggan.show();

    }

    /**
     * Package picker. It lists every package sorted by name; a tap copies id, name and price into
     * the screen and recomputes the total from the current weight.
     */
    private void openDialogPaket() {

        final Dialog dialogPaket = new Dialog(context);
        dialogPaket.setContentView(R.layout.dialog_pilih_paket);
        dialogPaket.setTitle("Pilih Paket");

        ListView listView = (ListView) dialogPaket.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                String
                        id = ((TextView) view.findViewById(R.id.textId)).getText().toString(),
                        nama = ((TextView) view.findViewById(R.id.textNama)).getText().toString(),
                        harga = ((TextView) view.findViewById(R.id.textHarga)).getText().toString();
                // simpanTransaksi saves the id and price fields as the package and the price per
                // kg.
                textIdPaket.setText(id);
                textNamaPaket.setText(nama);
                textHargaPaket.setText(harga);
                float
                        hrg     = 0,
                        brt     = 0;
                // Any parse failure leaves the remaining factors at 0, so the total shown becomes
                // 0 rather than throwing. Floats, as in the weight dialog, so 2.5 kg is priced.
                try {
                    hrg = Float.parseFloat(textHargaPaket.getText().toString());
                    brt = Float.parseFloat(textBerat.getText().toString());
                } catch (Exception e){}
                float total   = hrg * brt;
                // The product is cut toward zero to an int before it is shown. Example: price 7000
                // and weight 1.5 give 10500, while price 0.5 and weight 3 give 1.5, shown as 1.
                textTotal.setText(""+(int) total);
                dialogPaket.dismiss();
            }
        });

        // Local list, shadowing the activity's listData as in the other pickers.
        ArrayList<HashMap<String, String>> listData = new ArrayList<>();
        DatabaseManager dm = new DatabaseManager(context);
        ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(
                TblPaket.getTABLE(),
                TblPaket.getROWS(),
                null,
                TblPaket.getNAMA(),
                null
        );
        for(int i=0;i<datas.size();i++){
            ArrayList<Object> data = datas.get(i);
            String
                    id          = data.get(TblPaket.getIndexId()).toString(),
                    nama        = data.get(TblPaket.getIndexNama()).toString(),
                    harga       = data.get(TblPaket.getIndexHarga()).toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("id",           id);
            map.put("nama",       nama);
            map.put("harga",       harga);
            listData.add(map);
        }
        dm.close();
        // The keys map to textId, textNama and textHarga, which the click handler above reads
        // back, so keys and view ids must stay in step.
        ListAdapter adapter = new SimpleAdapter(
                context,
                listData,
                R.layout.list_paket,
                new String[]{"id", "nama", "harga"},
                new int[]{R.id.textId, R.id.textNama, R.id.textHarga}
        );
        listView.setAdapter(adapter);

        dialogPaket.show();

    }

    /**
     * Weight dialog. It pre-fills the current weight, selected so that typing replaces it. On save
     * it stores the typed text unchanged and recomputes the total.
     */
    private void openDialogBerat() {
        final Dialog dialogBerat = new Dialog(context);
        dialogBerat.setContentView(R.layout.dialog_berat);
        dialogBerat.setTitle("Masukkan Berat Total");

        final EditText textBeratItem        = (EditText) dialogBerat.findViewById(R.id.textBerat);

        Button btnSimpan            = (Button) dialogBerat.findViewById(R.id.btnSimpan);

        textBeratItem.setText(textBerat.getText().toString());
        textBeratItem.selectAll();
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored before it is parsed, so a non-numeric entry still shows as
                // the weight while the total becomes 0.
                textBerat.setText(textBeratItem.getText().toString());
                float
                        hrg     = 0,
                        brt     = 0;
                try {
                    hrg = Float.parseFloat(textHargaPaket.getText().toString());
                    brt = Float.parseFloat(textBerat.getText().toString());
                } catch (Exception e){}
                // Same rule as the package dialog: price times weight, cut to an int. Example:
                // price 6000 and weight 2.5 give 15000.
                float total   = hrg * brt;
                textTotal.setText(""+(int) total);
                dialogBerat.dismiss();
            }
        });

        dialogBerat.show();
    }

    /**
     * Item picker. It reuses the package dialog layout but fills it with items, and tapping one
     * adds it to the current transaction.
     */
    private void openDialogTambahItem() {

        final Dialog dialogItem = new Dialog(context);
        dialogItem.setContentView(R.layout.dialog_pilih_paket);
        dialogItem.setTitle("Item");

        ListView listView = (ListView) dialogItem.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Only the id is read from the row; it is the item's id in the item table.
                String id = ((TextView) view.findViewById(R.id.textId)).getText().toString();
                DatabaseManager dm = new DatabaseManager(context);
                // An item may appear only once per transaction. The lookup by KODE and item id
                // decides between inserting it and refusing it.
                ArrayList<Object> cekItem = dm.ambilBaris(
                        TblTransaksiitem.getTABLE(),
                        TblTransaksiitem.getROWS(),
                        TblTransaksiitem.getKODE()+"="+DatabaseUtils.sqlEscapeString(KODE)+" AND "+TblTransaksiitem.getITEM()+"="+DatabaseUtils.sqlEscapeString(id)
                );
                if(cekItem.isEmpty()){
                    // The item row is written at once with qty "1", before the transaction itself
                    // is saved. Later qty changes go through openDialogItem.
                    if (dm.insertRow(
                            TblTransaksiitem.getTABLE(),
                            new String[]{
                                    TblTransaksiitem.getKODE(),
                                    TblTransaksiitem.getITEM(),
                                    TblTransaksiitem.getQTY()
                            },
                            new String[]{
                                    KODE,
                                    id,
                                    "1"
                            }
                    )) {
                        // Reloads so the list and listData include the new row. The dialog closes
                        // only on success.
                        new LoadAllData().execute();
                        dialogItem.dismiss();
                    } else {
                        viewToast("Gagal simpan item");
                    }
                } else {
                    viewToast("Item sudah dimasukkan");
                }
                dm.close();
            }
        });

        // Local list, shadowing the activity's listData as in the other pickers.
        ArrayList<HashMap<String, String>> listData = new ArrayList<>();
        DatabaseManager dm = new DatabaseManager(context);
        ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(
                TblItem.getTABLE(),
                TblItem.getROWS(),
                null,
                TblItem.getNAMA(),
                null
        );
        for(int i=0;i<datas.size();i++){
            ArrayList<Object> data = datas.get(i);
            String
                    id          = data.get(TblItem.getIndexId()).toString(),
                    nama        = data.get(TblItem.getIndexNama()).toString(),
                    gambar      = data.get(TblItem.getIndexGambar()).toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("id",           id);
            map.put("nama",       nama);
            // The gambar value is bound to a TextView, so it is shown as text.
            map.put("gambar",       gambar);
            listData.add(map);
        }
        dm.close();
        ListAdapter adapter = new SimpleAdapter(
                context,
                listData,
                R.layout.list_item,
                new String[]{"id", "nama", "gambar"},
                new int[]{R.id.textId, R.id.textNama, R.id.textGambar}
        );
        listView.setAdapter(adapter);

        dialogItem.show();

    }

    /**
     * Edits one item row of the transaction. The user can cancel, delete the row or save a new
     * qty, each keyed by the row id read from the tapped view.
     */
    private void openDialogItem(View view) {
        // These come from the TextViews that LoadAllData bound. textId holds the transaction-item
        // row id, not the item id, so delete and update hit exactly this row.
        final String
                id          = ((TextView) view.findViewById(R.id.textId)).getText().toString(),
                nama        = ((TextView) view.findViewById(R.id.textNamaItem)).getText().toString(),
                qty         = ((TextView) view.findViewById(R.id.textQty)).getText().toString();

        final Dialog dialogQty = new Dialog(context);
        dialogQty.setContentView(R.layout.dialog_qty_item);
        dialogQty.setTitle(nama);

        final EditText textQty              = (EditText) dialogQty.findViewById(R.id.textQty);

        Button
                btnBatal    = (Button) dialogQty.findViewById(R.id.btnBatal),
                btnHapus    = (Button) dialogQty.findViewById(R.id.btnHapus),
                btnSimpan   = (Button) dialogQty.findViewById(R.id.btnSimpan);

        // Pre-fills the current qty and selects it so typing replaces it.
        textQty.setText(qty);
        textQty.selectAll();
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogQty.dismiss();
            }
        });

        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager dm = new DatabaseManager(context);
                // Deletes the row by its id. On success the list reloads and the dialog closes; on
                // failure the dialog stays open with a toast.
                if (dm.deleteRow(
                        TblTransaksiitem.getTABLE(),
                        TblTransaksiitem.getID()+"="+DatabaseUtils.sqlEscapeString(id)
                )) {
                    new LoadAllData().execute();
                    dialogQty.dismiss();
                } else {
                    viewToast("Gagal hapus data");
                }
                dm.close();
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty = textQty.getText().toString();
                // Only emptiness is checked; the text is written as the qty unchanged.
                if (qty.equals("")) {
                    viewToast("Isi qty item");
                } else {
                    DatabaseManager dm = new DatabaseManager(context);
                    if (dm.updateRow(
                            TblTransaksiitem.getTABLE(),
                            new String[]{
                                    TblTransaksiitem.getQTY()
                            },
                            new String[]{
                                    qty
                            },
                            TblTransaksiitem.getID()+"="+DatabaseUtils.sqlEscapeString(id)
                    )) {
                        // Reloads so the list shows the new qty and listData matches it for the
                        // receipt.
                        new LoadAllData().execute();
                        dialogQty.dismiss();
                    } else {
                        viewToast("Data gagal disimpan");
                    }
                    dm.close();
                }
            }
        });

        dialogQty.show();

    }

    /**
     * Reloads the current transaction's item rows on a background thread, then rebinds the list on
     * the UI thread. Every add, delete and qty change starts a new instance.
     */
    class LoadAllData extends AsyncTask<String, String, String> {
        /**
         * This load's own rows. The field hides the screen's listData, so a load that starts
         * before an earlier one is shown fills a list of its own; onPostExecute hands this one over.
         */
        ArrayList<HashMap<String, String>> listData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            listData = new ArrayList<>();
            DatabaseManager dm = new DatabaseManager(context);
            // KODE is read when the task runs, not when it is created. Rows come back ordered by
            // row id.
            ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(
                    TblTransaksiitem.getTABLE(),
                    TblTransaksiitem.getROWS(),
                    TblTransaksiitem.getKODE()+"="+DatabaseUtils.sqlEscapeString(KODE),
                    TblTransaksiitem.getID(),
                    null
            );
            for(int i=0;i<datas.size();i++){
                ArrayList<Object> data = datas.get(i);
                String
                        id          = data.get(TblTransaksiitem.getIndexId()).toString(),
                        kode       = data.get(TblTransaksiitem.getIndexKode()).toString(),
                        item        = data.get(TblTransaksiitem.getIndexItem()).toString(),
                        qty         = data.get(TblTransaksiitem.getIndexQty()).toString(),
                        namaItem    = "?";
                // Each row's item name is looked up on its own; "?" remains when no item has that
                // id.
                ArrayList<Object> getItem = dm.ambilBaris(
                        TblItem.getTABLE(),
                        TblItem.getROWS(),
                        TblItem.getID()+"="+DatabaseUtils.sqlEscapeString(item)
                );
                if (!getItem.isEmpty()) {
                    namaItem = getItem.get(TblItem.getIndexNama()).toString();
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("id",           id);
                map.put("kode",         kode);
                map.put("item",         item);
                map.put("namaitem",     namaItem);
                map.put("qty",          qty);
                listData.add(map);
            }
            dm.close();
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // This runs on the UI thread, where every reader of the activity's listData also runs,
            // so the list swap and the new adapter take effect together.
            KasirActivity.this.listData = listData;
            // The layout binds "id" to textId and "qty" to textQty. openDialogItem reads those
            // views back, so keys and view ids must stay in step.
            ListAdapter adapter = new SimpleAdapter(
                    context,
                    listData,
                    R.layout.list_transaksiitem,
                    new String[]{"id", "kode", "item", "namaitem", "qty"},
                    new int[]{R.id.textId, R.id.textKode, R.id.textItem, R.id.textNamaItem, R.id.textQty}
            );
            listView.setAdapter(adapter);
        }
    }

    /**
     * Checks the screen, then inserts the transaction row (TAMBAH) or updates it (otherwise),
     * shows a confirmation dialog and sends the receipt.
     */
    private void simpanTransaksi() {

        // Subtotal, total and amount paid all take the displayed total; the discount is "0", KAS
        // is empty and the status is "BARU". Date and time are the current ones, on update as
        // well.
        String
                TANGGAL         = new Waktu().getTanggal(),
                JAM             = new Waktu().getJam(),
                PELANGGAN       = textTelpPelanggan.getText().toString(),
                KAS             = "",
                BERAT           = textBerat.getText().toString(),
                PAKET           = textIdPaket.getText().toString(),
                HARGA           = textHargaPaket.getText().toString(),
                SUBTOTAL        = textTotal.getText().toString(),
                DISKON          = "0",
                TOTAL           = textTotal.getText().toString(),
                BAYAR           = textTotal.getText().toString(),
                STATUS          = "BARU";

        // Checks run in this order and stop at the first failure: customer placeholder, package
        // placeholder, no items in listData, then weight text equal to "0".
        if (textNamaPelanggan.getText().toString().equals("Pilih Pelanggan")) {
            Toast.makeText(this, "Pilih Pelanggan", Toast.LENGTH_SHORT).show();
        } else if (textNamaPaket.getText().toString().equals("Pilih Paket")) {
            Toast.makeText(this, "Pilih Paket", Toast.LENGTH_SHORT).show();
        } else if (listData.isEmpty()) {
            Toast.makeText(this, "Masukkan Item", Toast.LENGTH_SHORT).show();
        } else if (textBerat.getText().toString().equals("0")) {
            Toast.makeText(this, "Masukkan Berat", Toast.LENGTH_SHORT).show();
        } else {
            DatabaseManager dm = new DatabaseManager(context);
            // A new code is inserted with every column. The update branch writes every column
            // except the code, matching the row by KODE.
            if (SIMPAN.equals("TAMBAH")) {
                if(dm.insertRow(
                        TblTransaksi.getTABLE(),
                        new String[]{
                                TblTransaksi.getKODE(),
                                TblTransaksi.getTANGGAL(),
                                TblTransaksi.getJAM(),
                                TblTransaksi.getPELANGGAN(),
                                TblTransaksi.getKAS(),
                                TblTransaksi.getBERAT(),
                                TblTransaksi.getPAKET(),
                                TblTransaksi.getHARGA(),
                                TblTransaksi.getSUBTOTAL(),
                                TblTransaksi.getDISKON(),
                                TblTransaksi.getTOTAL(),
                                TblTransaksi.getBAYAR(),
                                TblTransaksi.getSTATUS()
                        },
                        new String[]{
                                KODE,
                                TANGGAL,
                                JAM,
                                PELANGGAN,
                                KAS,
                                BERAT,
                                PAKET,
                                HARGA,
                                SUBTOTAL,
                                DISKON,
                                TOTAL,
                                BAYAR,
                                STATUS
                        }
                )) {

                    // The dialog cannot be cancelled, so the user must choose Baru, which starts a
                    // new code on this screen, or Tutup, which closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setMessage("Data berhasil disimpan.");
                    builder.setPositiveButton("Baru", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            generateKode();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog myAlertDialog = builder.create();
                    myAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myAlertDialog.show();

                    // show() does not block, so the receipt is built at once from the fields still
                    // on screen, before any button can reset them.
                    cetakNota();

                } else {
                    viewToast("Data gagal disimpan");
                }
            } else {
                if(dm.updateRow(
                        TblTransaksi.getTABLE(),
                        new String[]{
                                TblTransaksi.getTANGGAL(),
                                TblTransaksi.getJAM(),
                                TblTransaksi.getPELANGGAN(),
                                TblTransaksi.getKAS(),
                                TblTransaksi.getBERAT(),
                                TblTransaksi.getPAKET(),
                                TblTransaksi.getHARGA(),
                                TblTransaksi.getSUBTOTAL(),
                                TblTransaksi.getDISKON(),
                                TblTransaksi.getTOTAL(),
                                TblTransaksi.getBAYAR(),
                                TblTransaksi.getSTATUS()
                        },
                        new String[]{
                                TANGGAL,
                                JAM,
                                PELANGGAN,
                                KAS,
                                BERAT,
                                PAKET,
                                HARGA,
                                SUBTOTAL,
                                DISKON,
                                TOTAL,
                                BAYAR,
                                STATUS
                        },
                        TblTransaksi.getKODE()+"="+DatabaseUtils.sqlEscapeString(KODE)
                )) {
                    // In edit mode the only choice closes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setMessage("Data berhasil disimpan.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog myAlertDialog = builder.create();
                    myAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myAlertDialog.show();

                    cetakNota();

                } else {
                    viewToast("Data gagal disimpan");
                }
            }
            // Closed after either branch; the dialog buttons do not use this manager, and
            // generateKode opens its own.
            dm.close();
        }

    }

    /**
     * Builds a plain-text receipt from the settings table and the screen, and sends it to the
     * Bluetooth printer held by Session when that printer is connected; otherwise it only shows a
     * toast.
     */
    private void cetakNota() {
        // Defaults used when the settings rows are missing: the fixed name, and no address or
        // phone lines.
        String
                perusahaan  = "Software Laundry",
                alamat      = "",
                telepon     = "";
        DatabaseManager dm = new DatabaseManager(context);
        // Each setting is a row whose id is a fixed key and whose value column holds the text.
        ArrayList<Object> namaPerusahaan = dm.ambilBaris(
                TblSetting.getTABLE(),
                TblSetting.getROWS(),
                TblSetting.getID()+"='NAMA PERUSAHAAN'"
        );
        if (!namaPerusahaan.isEmpty()) {
            perusahaan = namaPerusahaan.get(TblSetting.getIndexNilai()).toString();
        }
        ArrayList<Object> alamatPerusahaan = dm.ambilBaris(
                TblSetting.getTABLE(),
                TblSetting.getROWS(),
                TblSetting.getID()+"='ALAMAT PERUSAHAAN'"
        );
        if (!alamatPerusahaan.isEmpty()) {
            alamat = alamatPerusahaan.get(TblSetting.getIndexNilai()).toString();
        }
        ArrayList<Object> teleponPerusahaan = dm.ambilBaris(
                TblSetting.getTABLE(),
                TblSetting.getROWS(),
                TblSetting.getID()+"='TELEPON PERUSAHAAN'"
        );
        if (!teleponPerusahaan.isEmpty()) {
            telepon = teleponPerusahaan.get(TblSetting.getIndexNilai()).toString();
        }
        dm.close();

        String
                PELANGGAN       = textNamaPelanggan.getText().toString(),
                BERAT           = textBerat.getText().toString(),
                PAKET           = textNamaPaket.getText().toString(),
                HARGA           = textHargaPaket.getText().toString(),
                SUBTOTAL        = textTotal.getText().toString();

        // Price and total must be whole-number text here, since Long.parseLong accepts nothing
        // else. Uang.convertToRibuan then formats them.
        HARGA = new Uang().convertToRibuan(Long.parseLong(HARGA));
        SUBTOTAL = new Uang().convertToRibuan(Long.parseLong(SUBTOTAL));

        // Header: the company name, then the address and phone only when they are non-empty, then
        // a blank line.
        String text = "";
        text += perusahaan+"\n";
        if (!alamat.equals("")){
            text += alamat + "\n";
        }
        if (!telepon.equals("")){
            text += telepon + "\n";
        }
        text += "\n";
        text += "Faktur    : "+KODE+"\n";
        text += "Pelanggan : "+PELANGGAN+"\n";
        text += "Paket     : "+PAKET+"\n";
        text += "Harga/Kg  : "+HARGA+"\n";
        text += "Berat     : "+BERAT+" kg\n";
        text += "--------------------------------\n";
        text += "           Item           | Qty \n";
        text += "--------------------------------\n";

        for(int i=0; i<listData.size(); i++){

            // Reads the rows from the most recent load; "namaitem" may be "?" for an item missing
            // from the item table.
            String
                    namaProduk      = listData.get(i).get("namaitem"),
                    qtyProduk       = listData.get(i).get("qty");

            // Each item line is the name padded to 26 characters, a bar, then the qty
            // right-aligned in 5. Example: "Kemeja" (6 characters) gets 20 spaces, and qty "3"
            // gets 4 spaces before it. Longer names or qtys get no padding and make the line
            // wider.
            text += namaProduk;
            for(int j=0;j<(26-namaProduk.length());j++){
                text += " ";
            }
            text += "|";
            for(int j=0;j<(5-qtyProduk.length());j++){
                text += " ";
            }
            text += qtyProduk+"\n";

        }

        text += "--------------------------------\n\n";
        text += "Total              : ";
        // Pads so the formatted total ends an 11-character field; a longer total gets no padding.
        for(int i=0; i<(11-SUBTOTAL.length());i++){
            text += " ";
        }
        text += SUBTOTAL+"\n\n\n";

        // Prints only when Session holds a service in the connected state; the text is sent
        // encoded as GBK.
        if (Session.getmService() == null || Session.getmService().getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Tidak ada printer terhubung", Toast.LENGTH_SHORT).show();
        } else {
            if (Session.getmService() != null) {
                Session.getmService().sendMessage(text, "GBK");
            }
        }

    }

    /**
     * Shows a short toast through runOnUiThread, so it may be called from any thread; from the UI
     * thread it shows at once.
     */
    private void viewToast(final String pesan) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, pesan, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
