/*
 * Shows every row of the TblPaket table in a list, adds a row from a form dialog and deletes the
 * tapped row after the user confirms. Each successful change, each pull-to-refresh and the opening
 * of the screen start a new LoadAllData task. That task reads all rows on a worker thread, turns
 * each row into a map of id, name and price, and binds the maps to the list on the UI thread. The
 * swipe spinner goes on before each load and off after the adapter is set. Each database step
 * opens its own DatabaseManager and closes it when done.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblPaket;

import java.util.ArrayList;
import java.util.HashMap;

public class PaketActivity extends AppCompatActivity {

    /**
     * The activity itself is the Context passed to dialogs, toasts and every DatabaseManager;
     * listData holds the rows last shown and is replaced whole by each finished load.
     */
    Context context = this;
    SwipeRefreshLayout swipe;
    ArrayList<HashMap<String, String>> listData;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paket);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // permitAll lifts StrictMode's thread checks, so the database calls made directly in the
        // dialog click handlers on the UI thread raise no policy violations.
        StrictMode.ThreadPolicy policy = new StrictMode
                .ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                // The id and name come from the tapped row's own text views rather than from
                // listData by position, so the header view added below, which shifts every
                // position by one, does not matter.
                final String id = ((TextView) view.findViewById(R.id.textId)).getText().toString();
                final String nama = ((TextView) view.findViewById(R.id.textNama)).getText().toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("Hapus " + nama + "?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseManager dm = new DatabaseManager(context);
                        // Single quotes in the id are doubled so the value stays inside one SQL
                        // string literal; a true result reloads the list, a false one leaves it as
                        // it is.
                        if (dm.deleteRow(TblPaket.getTABLE(), TblPaket.getID() + "='" + id.replace("'", "''") + "'")) {
                            viewToast("Data Berhasil Dihapus");
                            new LoadAllData().execute();
                            dialog.dismiss();
                        } else {
                            viewToast("Data Gagal Dihapus");
                        }
                        dm.close();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable: back presses and taps outside do nothing, so only Ya or Batal
                // closes the dialog.
                builder.setCancelable(false);
                AlertDialog myAlertDialog = builder.create();
                // Drops the title bar; the request comes before show(), which is when the window
                // content is built.
                myAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myAlertDialog.show();
            }
        });
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);

        // Blank views pad the ends of the list, one as header and another as footer, since a view
        // can sit in the list only once.
        View padding = new View(this);
        listView.addHeaderView(padding);
        listView.addFooterView(new View(this));

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // A pull-down starts a fresh load; the load itself turns the spinner off when it finishes.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadAllData().execute();
            }
        });
        swipe.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog, so the fields start empty and nothing carries over
                // between openings.
                final Dialog dialogPaket = new Dialog(context);
                dialogPaket.setContentView(R.layout.dialog_paket);
                dialogPaket.setTitle("Tambah Paket");

                final EditText textNama = (EditText) dialogPaket.findViewById(R.id.textNama);
                final EditText textHarga = (EditText) dialogPaket.findViewById(R.id.textHarga);
                Button btnBatal = (Button) dialogPaket.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) dialogPaket.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) dialogPaket.findViewById(R.id.btnHapus);
                // The form layout also holds a delete button, hidden here because this dialog only
                // adds.
                btnHapus.setVisibility(View.GONE);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPaket.dismiss();
                    }
                });
                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nama = textNama.getText().toString();
                        String harga = textHarga.getText().toString();
                        // Only emptiness is checked: any other text, for example "abc" as the
                        // price, goes on to the duplicate check and insert.
                        if (nama.equals("")) {
                            viewToast("Isi nama paket");
                        } else if (harga.equals("")) {
                            viewToast("Isi harga paket");
                        } else {
                            DatabaseManager dm = new DatabaseManager(context);
                            // Looks up a row with the same name; a non-empty result means the name
                            // is taken and nothing is inserted. The name, not the id, is the
                            // duplicate key here.
                            ArrayList<Object> cekData = dm.ambilBaris(TblPaket.getTABLE(), TblPaket.getROWS(),
                                    TblPaket.getNAMA() + "='" + nama.replace("'", "''") + "'");
                            if (!cekData.isEmpty()) {
                                viewToast("Nama paket sudah ada");
                                dm.close();
                            } else {
                                // Column and value arrays pair by position: nama goes to the name
                                // column, harga to the price column. The dialog closes only on
                                // success, so after a failed insert the typed values stay for
                                // another try.
                                if (dm.insertRow(TblPaket.getTABLE(), new String[]{TblPaket.getNAMA(),
                                        TblPaket.getHARGA()}, new String[]{nama, harga})){
                                    viewToast("Data Berhasil Disimpan");
                                    new LoadAllData().execute();
                                    dialogPaket.dismiss();
                                } else {
                                    viewToast("Data Gagal Disimpan");
                                }
                                dm.close();
                            }
                        }
                    }
                });
                dialogPaket.show();
            }
        });

        // First load, so the list fills as soon as the screen opens.
        new LoadAllData().execute();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen;
        // any other item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the toast through runOnUiThread, so code on any thread can call this.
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
     * Reloads the whole list on each run: onPreExecute and onPostExecute run on the UI thread,
     * doInBackground on a worker thread between them. An AsyncTask instance can run only once,
     * which is why every caller creates a new one.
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
            swipe.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... args) {
            // A fresh list per run; the list already on screen stays untouched until
            // onPostExecute.
            listData = new ArrayList<>();

            DatabaseManager dm = new DatabaseManager(context);
            ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(TblPaket.getTABLE(),
                    TblPaket.getROWS(), null, TblPaket.getNAMA(), null);

            // Each row is a list of column values read through the TblPaket index getters; each
            // value becomes a String under the key the adapter maps from. With no rows the loop is
            // skipped and the screen shows an empty list.
            for (int i = 0; i < datas.size(); i++){
                ArrayList<Object> data = datas.get(i);
                String id = data.get(TblPaket.getIndexId()).toString();
                String nama = data.get(TblPaket.getIndexNama()).toString();
                String harga = data.get(TblPaket.getIndexHarga()).toString();

                HashMap<String, String> map = new HashMap<>();
                map.put("id", id);
                map.put("nama", nama);
                map.put("harga", harga);
                listData.add(map);
            }
            dm.close();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            PaketActivity.this.listData = listData;
            // The from keys and the to view ids pair by position: id to textId, nama to textNama,
            // harga to textHarga. The keys must match those put in doInBackground, and textId is
            // where the click handler reads the id back.
            ListAdapter adapter = new SimpleAdapter(
                    context, listData,
                    R.layout.list_paket, new String[] { "id", "nama",
                    "harga"}, new int[] { R.id.textId,
                    R.id.textNama, R.id.textHarga}
            );
            // A new adapter replaces all old rows at once; the header and footer views added in
            // onCreate stay.
            listView.setAdapter(adapter);
            swipe.setRefreshing(false);
        }
    }

}
