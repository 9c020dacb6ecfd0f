/*
 * Shows a report of transactions with status DIAMBIL between two dates the user picks, and exports
 * them to a CSV file. onCreate sets the date labels (first of the current month to today), wires
 * date pickers that rerun LoadAllData after each pick, and starts the first load. LoadAllData
 * reads the dates on the UI thread, queries transactions in the background, swaps customer phone
 * and package id for their names, then replaces the screen's listData and adapter. cetak writes
 * that same listData, with totals, to a CSV under the data directory and offers to open it. The
 * label text, split on '-' as year-month-day, is state shared by the pickers, the query and the
 * file name.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblPaket;
import com.landenia.bwi.softwarelaundry.database.TblPelanggan;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.fungsi.Umum;
import com.landenia.bwi.softwarelaundry.fungsi.Waktu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class LaporanActivity extends AppCompatActivity {
    /**
     * The activity itself, used by dialogs, toasts, the adapter and DatabaseManager, including
     * from inner classes.
     */
    Context context = LaporanActivity.this;
    /**
     * Both labels hold a date as year-month-day text joined by '-'; the pickers parse it,
     * LoadAllData puts it into its query and cetak puts it into the file name.
     */
    TextView textTanggalMulai, textTanggalSampai;
    /** The rows shown, empty until the first load is shown. */
    ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan);

        // menambahkan tombol kembali ------------------------------------------
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when one exists.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // fungsi strict mode --------------------------------------------------
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // With permitAll, disk and network work on this (main) thread is no longer flagged by
        // StrictMode; cetak, for one, writes the CSV on the UI thread.
        StrictMode.setThreadPolicy(policy);

        // inisialisasi parameter ----------------------------------------------
        textTanggalMulai = (TextView)findViewById(R.id.textTanggalMulai);
        textTanggalSampai = (TextView)findViewById(R.id.textTanggalSampai);
        // The start date defaults to the first day of the current month; the text must keep three
        // '-'-separated parts, since the click handlers split it and index part 2.
        textTanggalMulai.setText(new Waktu().getTahunOnly() + "-" + new Waktu().getBulanOnly() + "-01");
        // The end date defaults to today as Waktu formats it.
        textTanggalSampai.setText(new Waktu().getTanggal());

        textTanggalMulai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tgl = textTanggalMulai.getText().toString();
                // The label is split into year, month and day to open the picker on the shown
                // date; text without three parts throws here.
                String _thn = tgl.split("-")[0];
                String _bln = tgl.split("-")[1];
                String _day = tgl.split("-")[2];

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, so 1 is added; month index 2 becomes "03"
                        // and day 7 becomes "07", keeping every part two digits wide.
                        String bln = "" + (monthOfYear+1);
                        if((monthOfYear+1) < 10) { bln = "0" + (monthOfYear+1); }
                        String tgl = "" + dayOfMonth;
                        if(dayOfMonth < 10) { tgl = "0" + dayOfMonth; }

                        // The label is set before the load starts because LoadAllData.onPreExecute
                        // reads its dates back from the labels.
                        textTanggalMulai.setText(year + "-" + bln + "-" + tgl);

                        // menjalankan LoadAllData setiap kali mengubah tanggal -----------------------------------------------------
                        new LoadAllData().execute();
                    }
                }, Integer.parseInt(_thn), Integer.parseInt(_bln)-1, Integer.parseInt(_day));
                datePickerDialog.show();
            }
        });
        textTanggalSampai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start label: split into year, month and day for the picker's initial
                // date.
                String tgl = textTanggalSampai.getText().toString();
                String _thn = tgl.split("-")[0];
                String _bln = tgl.split("-")[1];
                String _day = tgl.split("-")[2];

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same 0-based month correction and two-digit padding as for the start
                        // date.
                        String bln = "" + (monthOfYear+1);
                        if((monthOfYear+1) < 10) { bln = "0" + (monthOfYear+1); }
                        String tgl = "" + dayOfMonth;
                        if(dayOfMonth < 10) { tgl = "0" + dayOfMonth; }

                        // Set before the load so the new end date is the one onPreExecute reads.
                        textTanggalSampai.setText(year + "-" + bln + "-" + tgl);

                        // menjalankan LoadAllData setiap kali mengubah tanggal -----------------------------------------------------
                        new LoadAllData().execute();
                    }
                }, Integer.parseInt(_thn), Integer.parseInt(_bln)-1, Integer.parseInt(_day));
                datePickerDialog.show();
            }
        });

        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The values come from the row's views, so they are the displayed text after the
                // joins: customer and package names rather than phone and id.
                String kode = ((TextView)view.findViewById(R.id.textKode)).getText().toString();
                String tanggal = ((TextView)view.findViewById(R.id.textTanggal)).getText().toString();
                String jam = ((TextView)view.findViewById(R.id.textJam)).getText().toString();
                String pelanggan = ((TextView)view.findViewById(R.id.textPelanggan)).getText().toString();
                String kas = ((TextView)view.findViewById(R.id.textKas)).getText().toString();
                String berat = ((TextView)view.findViewById(R.id.textBerat)).getText().toString();
                String paket = ((TextView)view.findViewById(R.id.textPaket)).getText().toString();
                String harga = ((TextView)view.findViewById(R.id.textHarga)).getText().toString();
                String subtotal = ((TextView)view.findViewById(R.id.textSubtotal)).getText().toString();
                String diskon = ((TextView)view.findViewById(R.id.textDiskon)).getText().toString();
                String total = ((TextView)view.findViewById(R.id.textTotal)).getText().toString();
                String bayar = ((TextView)view.findViewById(R.id.textBayar)).getText().toString();
                String status = ((TextView)view.findViewById(R.id.textStatus)).getText().toString();
            }
        });

        // memberikan delimiter pada baris pertama (header) dan terakhir (footer) ---
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);

        // menambahkan view kosong sebagai header dan footer -------------------------
        View padding = new View(this);
        // Empty views serve as header and footer for spacing, two since a view can sit in the list
        // only once. The header shifts list positions by one, so position 0 is the header, not the
        // first row.
        listView.addHeaderView(padding);
        listView.addFooterView(new View(this));

        // memanggil asyntack task untuk LoadAllData ------------------------------------------------------------------------------------
        new LoadAllData().execute();

        // menjalankan iklan -------------------------------------------------------
        AdView mAdView = (AdView)findViewById(R.id.adView);
        // A default ad request with no targeting, loaded into the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the export menu, whose action_csv item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means this method handled the item; only unknown items defer to the superclass.
        boolean selek = true;

        int id = item.getItemId();
        // The up arrow just finishes, returning to whatever screen started this one.
        if(id == android.R.id.home) {
            finish();
        } else if(id == R.id.action_csv) {
            cetak();
        } else {
            selek = super.onOptionsItemSelected(item);
        }

        return selek;
    }

    /**
     * Writes the rows now held in listData to a CSV named after the date range, then shows a
     * dialog with its path and a button to open it. It runs on the UI thread; an IOException from
     * creating or writing the file ends in a failure toast instead of the dialog.
     */
    private void cetak() {
        // membuat direktori data, direktori laporan, dan nama file laporan ---
        File root = new File(Umum.getLokasiData());
        // mkdirs results are not checked; if the directories cannot be made, creating the file
        // below throws an IOException, which is caught.
        if(!root.exists()) root.mkdirs();

        File reportDir = new File(Umum.getLokasiData() + "Laporan" + File.separator);
        if(!reportDir.exists()) reportDir.mkdirs();

        String mulai = textTanggalMulai.getText().toString();
        String sampai = textTanggalSampai.getText().toString();
        // The name holds only the two dates, so exporting the same range again reuses the same
        // file.
        final String namaFile = "Laporan_" + mulai + "_" + sampai + ".csv";

        // proses export CSV --------------------------------------------------
        long megAvailable = new File(getApplicationContext().getFilesDir().getAbsoluteFile().toString()).getFreeSpace() / (1024 * 1024);
        // Free space is counted in whole MiB by integer division, so the test is true only when
        // under 1 MiB is free (900 KiB gives 0). It is measured on the app's internal files
        // directory.
        if(megAvailable < 0.1) {
            viewToast("Tidak tersedia ruang yang cukup, cek kapasitas memori smartphone anda");
        } else {
            try {
                final File file = new File(reportDir, namaFile);
                // createNewFile returns false when the file already exists, which is ignored; the
                // FileWriter below truncates it, so an earlier report for the same range is
                // overwritten.
                file.createNewFile();
                // CSVWriter is created with its defaults: comma separators and quoted fields.
                final CSVWriter csvWriter = new CSVWriter(new FileWriter(file));

                // Every row written has seven fields, the width of the column header row.
                String[] judul = {"Laundry", "", "", "", "", "", ""};
                csvWriter.writeNext(judul);
                // The period row records the range as typed in the labels.
                String[] tanggal = {"Periode", mulai, sampai, "", "", "", ""};
                csvWriter.writeNext(tanggal);
                String[] blank1 = {"", "", "", "", "", "", ""};
                csvWriter.writeNext(blank1);
                String[] header = {"Kode", "Tanggal", "Pelanggan", "Paket", "Berat", "Harga", "Total"};
                csvWriter.writeNext(header);

                // Running sums for the footer row: berat as BigDecimal, subtotals as int.
                BigDecimal berat = BigDecimal.ZERO;
                int total = 0;

                // Rows are written from listData, i.e. the rows of the last load shown, not from a
                // fresh query.
                for(int i = 0; i < listData.size(); i++) {
                    // Seven columns from the row map; the subtotal goes under the "Total" heading,
                    // while jam, kas, diskon, total, bayar and status are not exported.
                    String[] item = {
                            listData.get(i).get("kode"),
                            listData.get(i).get("tanggal"),
                            listData.get(i).get("pelanggan"),
                            listData.get(i).get("paket"),
                            listData.get(i).get("berat"),
                            listData.get(i).get("harga"),
                            listData.get(i).get("subtotal")
                    };
                    csvWriter.writeNext(item);

                    // A value that does not parse is left out of its sum, though its row is still
                    // written. Berat may be fractional (2.5 kg) and is summed exactly. Each sum has
                    // its own try, so a bad berat does not drop the row's subtotal, nor the reverse.
                    try {
                        berat = berat.add(new BigDecimal(listData.get(i).get("berat")));
                    } catch(Exception e) {}
                    try {
                        // Integer.parseInt rejects a decimal like "15000.0", so such a subtotal is
                        // skipped; a sum past Integer.MAX_VALUE wraps around.
                        total += Integer.parseInt(listData.get(i).get("subtotal"));
                    } catch(Exception e) {}
                }

                // stripTrailingZeros turns 2.5 + 3.50 = 6.00 into 6, and toPlainString keeps a sum
                // like 60 as "60" rather than the "6E+1" that stripping alone would print.
                String[] grandTotal = {
                        "Total",
                        "",
                        "",
                        "",
                        berat.stripTrailingZeros().toPlainString(),
                        "",
                        total + ""
                };
                csvWriter.writeNext(grandTotal);

                // Closing flushes all rows to disk, so the file is complete before the dialog
                // offers to open it.
                csvWriter.close();

                // memunculkan dialog buka dokumen ----------------------------------------------------------
                AlertDialog.Builder builder = new AlertDialog.Builder(LaporanActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("Export Data");
                // The full path is shown so the user can find the file even without a viewer app.
                builder.setMessage("Export CSV Sukses!!!\n\nLokasi penyimpanan:\n" + file.getPath());
                builder.setPositiveButton("Buka", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A content:// Uri from the FileProvider, since a file:// Uri is refused
                        // from Android 7 on; the viewer is granted read access to it.
                        intent.setDataAndType(FileProvider.getUriForFile(LaporanActivity.this,
                                getPackageName() + ".fileprovider", file), "text/csv");
                        // NO_HISTORY keeps the viewer's activity out of the back stack once the
                        // user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        PackageManager packageManager = getPackageManager();
                        // resolveActivity is null when no installed app handles text/csv; checking
                        // first avoids an ActivityNotFoundException from startActivity.
                        if(intent.resolveActivity(packageManager) != null) {
                            startActivity(intent);
                        } else {
                            viewToast("Tidak ditemukan aplikasi untuk membuka dokumen");
                        }

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through Buka or Tutup.
                builder.setCancelable(false);
                builder.create().show();
            } catch(IOException e) {
                // Any IOException in the block, from createNewFile, the FileWriter or close, ends
                // here; nothing is written to the log.
                viewToast("Gagal export ke csv");
            }
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread; from cetak, already
     * on the UI thread, it simply runs there.
     */
    private void viewToast(final String pesan) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, pesan, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the report rows for the current date range. A new instance is made for every load,
     * since an AsyncTask can run only once; the background step must not touch views, so it works
     * only on the dates copied in onPreExecute.
     */
    class LoadAllData extends AsyncTask<String, String, String> {
        /**
         * This load's own rows. The field hides the screen's listData, so a load that starts
         * before an earlier one is shown fills a list of its own; onPostExecute hands this one over.
         */
        ArrayList<HashMap<String, String>> listData;

        /**
         * Copied from the labels in onPreExecute and used only by this load's query, so later
         * label changes do not affect a load already running.
         */
        String mulai, sampai;

        // ---------------------------------------------------------------------
        // Sebelum proses background, ambil tanggal mulai dan sampai dari tampilan.
        // ---------------------------------------------------------------------
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mulai = textTanggalMulai.getText().toString();
            sampai = textTanggalSampai.getText().toString();
        }

        // ---------------------------------------------------------------------
        // Mengambil semua data dari database, kemudian menyimpannya ke dalam ArrayList
        // ---------------------------------------------------------------------
        @Override
        protected String doInBackground(String... args) {
            // A fresh list for every load, so rows from earlier ranges never mix in.
            listData = new ArrayList<HashMap<String, String>>();

            // membuka database dengan DatabaseManager
            DatabaseManager dm = new DatabaseManager(context);

            // mengambil transaksi berstatus DIAMBIL dalam rentang tanggal
            ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(
                    TblTransaksi.getTABLE(), // nama TABLE
                    TblTransaksi.getROWS(), // nama atribut
                    TblTransaksi.getTANGGAL() + ">='" + mulai + "' AND " + TblTransaksi.getTANGGAL() + "<='" + sampai + "'" +
                            " AND " + TblTransaksi.getSTATUS() + "='DIAMBIL'", // kondisi WHERE
                    TblTransaksi.getKODE(), // atribut kode transaksi
                    null
            );
            // Both date bounds are inclusive; a start later than the end matches no rows, and the
            // list shown and exported is then empty.
            for(int i = 0; i < datas.size(); i++) {
                // pemetaan data --------------------------------------------------
                ArrayList<Object> data = datas.get(i);
                // Columns are read by position through TblTransaksi's index getters, which must
                // match the order of TblTransaksi.getROWS() passed to the query.
                String kode = data.get(TblTransaksi.getIndexKode()).toString();
                String tanggal = data.get(TblTransaksi.getIndexTanggal()).toString();
                String jam = data.get(TblTransaksi.getIndexJam()).toString();
                // At this point pelanggan holds the customer's phone; the lookup below replaces it
                // with the name.
                String pelanggan = data.get(TblTransaksi.getIndexPelanggan()).toString();
                String kas = data.get(TblTransaksi.getIndexKas()).toString();
                String berat = data.get(TblTransaksi.getIndexBerat()).toString();
                String paket = data.get(TblTransaksi.getIndexPaket()).toString();
                String harga = data.get(TblTransaksi.getIndexHarga()).toString();
                String subtotal = data.get(TblTransaksi.getIndexSubtotal()).toString();
                String diskon = data.get(TblTransaksi.getIndexDiskon()).toString();
                String total = data.get(TblTransaksi.getIndexTotal()).toString();
                String bayar = data.get(TblTransaksi.getIndexBayar()).toString();
                String status = data.get(TblTransaksi.getIndexStatus()).toString();

                // pemetaan join foreign key telp ---------------------------------
                ArrayList<Object> getPelanggan = dm.ambilBaris(
                        TblPelanggan.getTABLE(),
                        TblPelanggan.getROWS(),
                        TblPelanggan.getTELP() + "='" + pelanggan + "'"
                );
                // One extra query per row; when no customer has that phone, the phone itself is
                // shown.
                if(!getPelanggan.isEmpty()) pelanggan = getPelanggan.get(TblPelanggan.getIndexNama()).toString();

                // pemetaan join foreign key paket --------------------------------
                ArrayList<Object> getPaket = dm.ambilBaris(
                        TblPaket.getTABLE(),
                        TblPaket.getROWS(),
                        TblPaket.getID() + "='" + paket + "'"
                );
                // Likewise, an unknown package id stays as the id rather than a name.
                if(!getPaket.isEmpty()) paket = getPaket.get(TblPaket.getIndexNama()).toString();

                // menyimpan data kedalam hashmap ---------------------------------
                HashMap<String, String> map = new HashMap<String, String>(); // key-value
                // These keys must match both the from-array in onPostExecute and the keys cetak
                // reads, or the value shows blank in the list and writes as empty in the CSV.
                map.put("kode", kode);
                map.put("tanggal", tanggal);
                map.put("jam", jam);
                map.put("pelanggan", pelanggan);
                map.put("kas", kas);
                map.put("berat", berat);
                map.put("paket", paket);
                map.put("harga", harga);
                map.put("subtotal", subtotal);
                map.put("diskon", diskon);
                map.put("total", total);
                map.put("bayar", bayar);
                map.put("status", status);

                // memasukkan hashmap ke arraylist --------------------------------
                listData.add(map);
            }
            // Closed only after the loop, because the same manager serves the per-row customer and
            // package lookups.
            dm.close(); // jgn lupa menutup database

            // The result is unused; the rows reach the screen through this task's listData field.
            return null;
        }

        // ---------------------------------------------------------------------
        // Setelah proses background selesai, baru tampilkan data ke dalam listView
        // ---------------------------------------------------------------------
        @Override
        protected void onPostExecute(String result) {
            // memasukkan arraylist kedalam listView
            LaporanActivity.this.listData = listData;
            // After the handover above, cetak exports exactly these rows. SimpleAdapter binds the
            // i-th key to the i-th view id in list_transaksi.
            ListAdapter adapter = new SimpleAdapter(
                    context, listData,
                    R.layout.list_transaksi,
                    new String[] {
                            "kode", "tanggal", "jam", "pelanggan", "kas", "berat",
                            "paket", "harga", "subtotal", "diskon", "total", "bayar",
                            "status"
                    }, // key dari map.put
                    new int[] {
                            R.id.textKode, R.id.textTanggal, R.id.textJam, R.id.textPelanggan, R.id.textKas,
                            R.id.textBerat, R.id.textPaket, R.id.textHarga, R.id.textSubtotal, R.id.textDiskon,
                            R.id.textTotal, R.id.textBayar, R.id.textStatus
                    } // harus berurut sama dengan String[]
            );
            // The header and footer were added in onCreate before the first setAdapter, the order
            // older ListView versions require; each new adapter keeps them.
            listView.setAdapter(adapter);
        }
    }
}
