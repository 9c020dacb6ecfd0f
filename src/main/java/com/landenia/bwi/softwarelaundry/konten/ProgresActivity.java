/*
 * Lists laundry transactions filtered by one status, chosen with three tab buttons, and lets the
 * user open a transaction to see its items and move it to another status. The field pilihan is the
 * shared state: each tab sets it and then starts a LoadAllData task. That task reads pilihan on a
 * worker thread to query the transaction table, then binds the rows to the list on the UI thread.
 * Tapping a row opens a dialog. The dialog reads the row's visible text, loads that transaction's
 * items, and shows status buttons that depend on pilihan. Each status change or delete writes to
 * the database and then starts a fresh load, so the changed transaction leaves the current list.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblItem;
import com.landenia.bwi.softwarelaundry.database.TblPaket;
import com.landenia.bwi.softwarelaundry.database.TblPelanggan;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.database.TblTransaksiitem;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgresActivity extends AppCompatActivity {

    /**
     * Used for dialogs, adapters, toasts and every DatabaseManager, including the one opened
     * inside the background task.
     */
    Context context = this;
    Button btnBaru, btnDikerjakan, btnSelesai;
    ListView listView;
    ArrayList<HashMap<String, String>> listData;
    SwipeRefreshLayout swipe;
    /**
     * These strings are written to and matched against the transaction status column. TEXT_DIAMBIL
     * has no tab, so a transaction marked with it no longer appears in any of the three lists.
     */
    String
            TEXT_BARU = "BARU",
            TEXT_DIKERJAKAN = "DIKERJAKAN",
            TEXT_SELESAI = "SELESAI",
            TEXT_DIAMBIL = "DIAMBIL";
    /**
     * The status filter for the list. It is empty until onCreate sets it to TEXT_BARU. It is read
     * by LoadAllData.doInBackground and by klikListView, so it must be set before a load starts or
     * a dialog opens.
     */
    String pilihan="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progres);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // permitAll turns off StrictMode checks on the main thread, so the database reads and
        // writes that klikListView and the dialog buttons run there are not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        btnBaru = (Button)findViewById(R.id.btnBaru);
        btnDikerjakan = (Button)findViewById(R.id.btnDikerjakan);
        btnSelesai = (Button)findViewById(R.id.btnSelesai);
        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the clicked row view is passed, not its position. klikListView takes every
                // value from that row's TextViews, so it relies on list_transaksi binding each
                // field.
                klikListView(view);
            }
        });
        // Enabling the divider flags and adding empty header and footer views draws a divider
        // above the first row and below the last. The header shifts adapter positions by one,
        // which the click handler never reads.
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        View v = new View(this);
        listView.addHeaderView(v);
        listView.addFooterView(new View(this));

        swipe = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with the current pilihan. onPreExecute turns the spinner on again and
                // onPostExecute turns it off.
                new LoadAllData().execute();
            }
        });
        swipe.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);

        btnBaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab darkens its own text and whitens the other two. It then sets pilihan
                // before starting the task, because doInBackground reads that field when it builds
                // its query.
                btnBaru.setTextColor(Color.DKGRAY);
                btnDikerjakan.setTextColor(Color.WHITE);
                btnSelesai.setTextColor(Color.WHITE);
                pilihan = TEXT_BARU;
                new LoadAllData().execute();
            }
        });
        btnDikerjakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBaru.setTextColor(Color.WHITE);
                btnDikerjakan.setTextColor(Color.DKGRAY);
                btnSelesai.setTextColor(Color.WHITE);
                pilihan = TEXT_DIKERJAKAN;
                new LoadAllData().execute();
            }
        });
        btnSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBaru.setTextColor(Color.WHITE);
                btnDikerjakan.setTextColor(Color.WHITE);
                btnSelesai.setTextColor(Color.DKGRAY);
                pilihan = TEXT_SELESAI;
                new LoadAllData().execute();
            }
        });

        // This is the starting state: the BARU tab is highlighted and pilihan is set. No load runs
        // here, because onStart runs after onCreate and starts the first one.
        btnBaru.setTextColor(Color.DKGRAY);
        pilihan = TEXT_BARU;

        // Requests and shows a banner ad in the adView from the layout.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        switch (item.getItemId()) {
            // Handles the up arrow enabled in onCreate by closing this screen.
            case android.R.id.home:
                this.finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads each time the screen becomes visible. For example, after Ubah opens
        // KasirActivity and the user comes back, the list is rebuilt with the current pilihan.
        new LoadAllData().execute();
    }

    /**
     * Builds the detail dialog for one row. The header values come from the row's text rather than
     * from a new transaction query, while the items are read fresh from the database. Every button
     * listener captures kode and uses it as the key for its update or delete.
     */
    private void klikListView(View v) {
        //untuk tampil pada dialog
        String
                kode = ((TextView)v.findViewById(R.id.textKode)).getText().toString(),
                tanggal = ((TextView)v.findViewById(R.id.textTanggal)).getText().toString(),
                jam = ((TextView)v.findViewById(R.id.textJam)).getText().toString(),
                pelanggan = ((TextView)v.findViewById(R.id.textPelanggan)).getText().toString(),
                kas = ((TextView)v.findViewById(R.id.textKas)).getText().toString(),
                berat = ((TextView)v.findViewById(R.id.textBerat)).getText().toString(),
                paket = ((TextView)v.findViewById(R.id.textPaket)).getText().toString(),
                harga = ((TextView)v.findViewById(R.id.textHarga)).getText().toString(),
                subtotal = ((TextView)v.findViewById(R.id.textSubtotal)).getText().toString(),
                diskon = ((TextView)v.findViewById(R.id.textDiskon)).getText().toString(),
                total = ((TextView)v.findViewById(R.id.textTotal)).getText().toString(),
                bayar = ((TextView)v.findViewById(R.id.textBayar)).getText().toString(),
                status = ((TextView)v.findViewById(R.id.textStatus)).getText().toString();

        // A new dialog is built on each tap, and each of its buttons dismisses it once its action
        // succeeds.
        final Dialog dialogTransaksi = new Dialog(context);
        dialogTransaksi.setContentView(R.layout.dialog_transaksi);
        dialogTransaksi.setTitle("Detail Transaksi");

        TextView
                textKode = (TextView) dialogTransaksi.findViewById(R.id.textKode),
                textPelanggan = (TextView) dialogTransaksi.findViewById(R.id.textPelanggan),
                textPaket = (TextView) dialogTransaksi.findViewById(R.id.textPaket),
                textBerat = (TextView) dialogTransaksi.findViewById(R.id.textBerat),
                textHarga = (TextView) dialogTransaksi.findViewById(R.id.textHarga),
                textSubtotal = (TextView) dialogTransaksi.findViewById(R.id.textSubtotal);
        // This local listView hides the activity's field of the same name; it is the item list
        // inside the dialog layout.
        final ListView listView = (ListView)dialogTransaksi.findViewById(R.id.listView);

        Button btnBatal = (Button) dialogTransaksi.findViewById(R.id.btnBatal);
        Button btnHapus = (Button) dialogTransaksi.findViewById(R.id.btnHapus);
        Button btnUbah = (Button) dialogTransaksi.findViewById(R.id.btnUbah);
        // These locals hide the tab button fields. From here on, btnBaru, btnDikerjakan and
        // btnSelesai are the dialog's status buttons, not the tabs.
        Button btnBaru = (Button) dialogTransaksi.findViewById(R.id.btnBaru);
        Button btnDikerjakan = (Button) dialogTransaksi.findViewById(R.id.btnDikerjakan);
        Button btnSelesai = (Button) dialogTransaksi.findViewById(R.id.btnSelesai);
        Button btnDiambil = (Button) dialogTransaksi.findViewById(R.id.btnDiambil);

        textKode.setText(kode);
        textPelanggan.setText(pelanggan);
        textPaket.setText(paket);
        textBerat.setText(berat);
        textHarga.setText(harga);
        textSubtotal.setText(subtotal);

        //Mengatur Listview
        final ArrayList<HashMap<String, String>> listDataItem = new ArrayList<HashMap<String,String>>();
        DatabaseManager dm = new DatabaseManager(context);
        // Reads every item row whose code column equals this transaction's kode, ordered by the
        // item table's id column. This runs on the main thread while the dialog is being built.
        ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(
                TblTransaksiitem.getTABLE(), TblTransaksiitem.getROWS(),
                TblTransaksiitem.getKODE() + "='" + kode + "'",
                TblTransaksiitem.getID(), null);
        // For each item row, the stored item id is turned into a display name by looking it up in
        // the item table.
        for (int i = 0; i < datas.size(); i++) {
            ArrayList<Object> data = datas.get(i);
            String
                    id = data.get(TblTransaksiitem.getIndexId()).toString(),
                    kodetransaksi = data.get(TblTransaksiitem.getIndexKode()).toString(),
                    item = data.get(TblTransaksiitem.getIndexItem()).toString(),
                    qty = data.get(TblTransaksiitem.getIndexQty()).toString(),
                    namaItem = "?";
            //ubah item
            ArrayList<Object> getItem = dm.ambilBaris(
                    TblItem.getTABLE(), TblItem.getROWS(),
                    TblItem.getID() + "='" + item + "'");
            // If no item matches that id, namaItem stays "?" and the raw id is still shown under
            // "item".
            if (!getItem.isEmpty()) {
                namaItem = getItem.get(TblItem.getIndexNama()).toString();
            }
            //end ubah item
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("kode", kodetransaksi);
            map.put("item", item);
            map.put("namaitem", namaItem);
            map.put("qty", qty);
            listDataItem.add(map);
        }
        // This manager is closed before the dialog appears. Every button listener opens and closes
        // its own DatabaseManager.
        dm.close();

        //Mengatur Listview
        ListAdapter adapter = new SimpleAdapter(
                context, listDataItem, R.layout.list_transaksiitem,
                new String[] {
                        "id", "kode", "item", "namaitem", "qty" },
                new int[] {
                        R.id.textId, R.id.textKode, R.id.textItem, R.id.textNamaItem, R.id.textQty });
        // updating listview
        listView.setAdapter(adapter);

        //set tombol
        if (pilihan.equals(TEXT_BARU)) {
            btnBaru.setVisibility(View.GONE);
            btnUbah.setVisibility(View.VISIBLE);
            btnHapus.setVisibility(View.VISIBLE);
            btnDikerjakan.setVisibility(View.VISIBLE);
            btnSelesai.setVisibility(View.GONE);
            btnDiambil.setVisibility(View.GONE);
        } else if (pilihan.equals(TEXT_DIKERJAKAN)) {
            btnBaru.setVisibility(View.VISIBLE);
            btnUbah.setVisibility(View.GONE);
            btnHapus.setVisibility(View.GONE);
            btnDikerjakan.setVisibility(View.GONE);
            btnSelesai.setVisibility(View.VISIBLE);
            btnDiambil.setVisibility(View.GONE);
        } else if (pilihan.equals(TEXT_SELESAI)) {
            btnBaru.setVisibility(View.GONE);
            btnUbah.setVisibility(View.GONE);
            btnHapus.setVisibility(View.GONE);
            btnDikerjakan.setVisibility(View.VISIBLE);
            btnSelesai.setVisibility(View.GONE);
            btnDiambil.setVisibility(View.VISIBLE);
        }

        //set button batal
        btnBatal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog and leaves the data unchanged.
                dialogTransaksi.dismiss();
            }
        });
        //set button ubah
        btnUbah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the transaction code to KasirActivity under the key "kodetransaksi". When
                // the user returns, onStart reloads the list.
                Intent intent = new Intent(ProgresActivity.this, KasirActivity.class);
                intent.putExtra("kodetransaksi", kode);
                startActivity(intent);
                dialogTransaksi.dismiss();
            }
        });
        //set button baru
        btnBaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the status column to TEXT_BARU on every transaction row with this code. On
                // success, the reload uses the unchanged pilihan, so the transaction drops out of
                // the current tab. On failure, a toast is shown and the dialog stays open.
                DatabaseManager dm = new DatabaseManager(context);
                boolean sukses = dm.updateRow(
                        TblTransaksi.getTABLE(),
                        new String[] { TblTransaksi.getSTATUS() },
                        new String[] { TEXT_BARU },
                        TblTransaksi.getKODE() + "='" + kode + "'");
                if (sukses) {
                    new LoadAllData().execute();
                    dialogTransaksi.dismiss();
                } else {
                    viewToast("Gagal Ubah Status");
                }
                dm.close();
            }
        });
        //btnHapus
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager dm = new DatabaseManager(context);
                // The transaction row is deleted first. Its item rows are deleted only if that
                // first delete succeeds, and the reload and dismiss happen whatever the item
                // delete returns.
                boolean sukses = dm.deleteRow(
                        TblTransaksi.getTABLE(),
                        TblTransaksi.getKODE() + "='" + kode + "'");
                if (sukses) {
                    sukses = dm.deleteRow(
                            TblTransaksiitem.getTABLE(),
                            TblTransaksiitem.getKODE() + "='" + kode + "'");
                    new LoadAllData().execute();
                    dialogTransaksi.dismiss();
                } else {
                    viewToast("Gagal Hapus Data");
                }
                dm.close();
            }
        });
        //btnDikerjakan
        btnDikerjakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager dm = new DatabaseManager(context);
                // Moves the transaction to TEXT_DIKERJAKAN. This is offered from the BARU tab as
                // the next step and from the SELESAI tab as a step back.
                boolean sukses = dm.updateRow(
                        TblTransaksi.getTABLE(),
                        new String[] { TblTransaksi.getSTATUS() },
                        new String[] { TEXT_DIKERJAKAN },
                        TblTransaksi.getKODE() + "='" + kode + "'");
                if (sukses) {
                    new LoadAllData().execute();
                    dialogTransaksi.dismiss();
                } else {
                    viewToast("Gagal Ubah Status");
                }
                dm.close();
            }
        });
        //btnSelesai
        btnSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager dm = new DatabaseManager(context);
                // Moves the transaction to TEXT_SELESAI. This button is shown only on the
                // DIKERJAKAN tab.
                boolean sukses = dm.updateRow(
                        TblTransaksi.getTABLE(),
                        new String[] { TblTransaksi.getSTATUS() },
                        new String[] { TEXT_SELESAI },
                        TblTransaksi.getKODE() + "='" + kode + "'");
                if (sukses) {
                    new LoadAllData().execute();
                    dialogTransaksi.dismiss();
                } else {
                    viewToast("Gagal Ubah Status");
                }
                dm.close();
            }
        });
        //btnDiambil
        btnDiambil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager dm = new DatabaseManager(context);
                // Sets TEXT_DIAMBIL. No tab filters on that status, so after the reload the
                // transaction is not shown on this screen.
                boolean sukses = dm.updateRow(
                        TblTransaksi.getTABLE(),
                        new String[] { TblTransaksi.getSTATUS() },
                        new String[] { TEXT_DIAMBIL },
                        TblTransaksi.getKODE() + "='" + kode + "'");
                if (sukses) {
                    new LoadAllData().execute();
                    dialogTransaksi.dismiss();
                } else {
                    viewToast("Gagal Ubah Status");
                }
                dm.close();
            }
        });
        // Shown only after the items and all listeners are in place.
        dialogTransaksi.show();
    }

    /**
     * Posts the toast through runOnUiThread, so it works the same when called from the UI thread
     * or from a worker thread.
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
     * Loads the transactions for the current pilihan off the UI thread and shows them. A new
     * instance is created for every load, since an AsyncTask can run only once.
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
            // Shows the refresh spinner for tab clicks and onStart loads as well, not only for
            // swipes.
            swipe.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... args) {
            // A fresh list is created on each run, so rows from an earlier status are never mixed
            // in.
            listData = new ArrayList<HashMap<String, String>>();
            DatabaseManager dm = new DatabaseManager(context);
            // Selects every transaction whose status equals pilihan, ordered by the code column.
            // If pilihan were empty, only rows with an empty status would match.
            ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(
                    TblTransaksi.getTABLE(), TblTransaksi.getROWS(),
                    TblTransaksi.getSTATUS() + "='" + pilihan + "'",
                    TblTransaksi.getKODE(), null);
            // Every column is turned into text with toString, and the adapter later binds the keys
            // in the same order.
            for (int i=0; i<datas.size(); i++) {
                ArrayList<Object> data = datas.get(i);
                //Ubah tipe Object ke String
                String
                        kode = data.get(TblTransaksi.getIndexKode()).toString(),
                        tanggal = data.get(TblTransaksi.getIndexTanggal()).toString(),
                        jam = data.get(TblTransaksi.getIndexJam()).toString(),
                        pelanggan = data.get(TblTransaksi.getIndexPelanggan()).toString(),
                        kas = data.get(TblTransaksi.getIndexKas()).toString(),
                        berat = data.get(TblTransaksi.getIndexBerat()).toString(),
                        paket = data.get(TblTransaksi.getIndexPaket()).toString(),
                        harga = data.get(TblTransaksi.getIndexHarga()).toString(),
                        subtotal = data.get(TblTransaksi.getIndexSubtotal()).toString(),
                        diskon = data.get(TblTransaksi.getIndexDiskon()).toString(),
                        total = data.get(TblTransaksi.getIndexTotal()).toString(),
                        bayar = data.get(TblTransaksi.getIndexBayar()).toString(),
                        status = data.get(TblTransaksi.getIndexStatus()).toString();
                //ubah pelanggan
                ArrayList<Object> getPelanggan = dm.ambilBaris(
                        TblPelanggan.getTABLE(), TblPelanggan.getROWS(),
                        TblPelanggan.getTELP() + "='" + pelanggan + "'");
                if (!getPelanggan.isEmpty()) {
                    pelanggan = getPelanggan.get(TblPelanggan.getIndexNama()).toString();
                }
                //ubah paket
                ArrayList<Object> getPaket = dm.ambilBaris(
                        TblPaket.getTABLE(), TblPaket.getROWS(),
                        TblPaket.getID() + "='" + paket + "'");
                if (!getPaket.isEmpty()) {
                    paket = getPaket.get(TblPaket.getIndexNama()).toString();
                }
                HashMap<String, String> map = new HashMap<String, String>();
                //Dipilih yang ingin ditampilkan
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
                listData.add(map);
            }
            dm.close();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            //Mengatur Listview
            ProgresActivity.this.listData = listData;
            ListAdapter adapter = new SimpleAdapter(
                    context, listData, R.layout.list_transaksi,
                    new String[] { "kode",
                            "tanggal", "jam", "pelanggan", "kas", "berat", "paket", "harga",
                            "subtotal", "diskon", "total", "bayar", "status"
                    },
                    new int[] { R.id.textKode,
                            R.id.textTanggal, R.id.textJam, R.id.textPelanggan, R.id.textKas, R.id.textBerat, R.id.textPaket,
                            R.id.textHarga, R.id.textSubtotal, R.id.textDiskon, R.id.textTotal, R.id.textBayar, R.id.textStatus });
            // updating listview
            listView.setAdapter(adapter);
            // Hides the spinner that onPreExecute started, or that a swipe started.
            swipe.setRefreshing(false);
        }
    }
}
