/*
 * Lists the rows of the item table and lets the user add an item by name or delete one after a
 * confirmation. LoadAllData reads the table on a background thread and builds one map per row with
 * keys id, nama and gambar. It stores that list in listData and binds it to listView through a
 * SimpleAdapter. onCreate, a pull on the swipe layout and each successful add or delete start a
 * new LoadAllData, which shows the refresh spinner while it runs. Adds and deletes open their own
 * DatabaseManager on the UI thread and close it before their handler returns.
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
import com.landenia.bwi.softwarelaundry.database.TblItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemActivity extends AppCompatActivity {
    ListView listView;
    /**
     * The list last bound to the adapter; assigned only in LoadAllData.onPostExecute.
     */
    ArrayList<HashMap<String, String>> listData;
    SwipeRefreshLayout swipe;
    /**
     * The activity itself, kept in a field so anonymous listeners, where this means the listener,
     * can still reach it.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Under this policy the inserts and deletes run from click handlers on the main thread
        // without StrictMode flagging the disk access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long rowId) {
                // Id and name come from the tapped row's own text views rather than from listData,
                // so they match what the row displays.
                final String id = ((TextView) v.findViewById(R.id.textId)).getText().toString();
                final String nama = ((TextView) v.findViewById(R.id.textNama)).getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("Hapus " + nama + "?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseManager dm = new DatabaseManager(context);
                        // The id is put between quotes in the WHERE clause, so the row whose ID
                        // column equals it is removed; the returned boolean picks the toast.
                        boolean cek = dm.deleteRow(TblItem.getTABLE(), TblItem.getID() + "='" + id + "'");
                        if(cek) {
                            viewToast("Data Berhasil Dihapus");
                            // The whole list is reloaded, so the deleted row disappears from the
                            // screen.
                            new LoadAllData().execute();
                            dialog.dismiss();
                        }
                        else {
                            viewToast("Data Gagal Dihapus");
                        }
                        dm.close();
                        // The dialog closes whether the delete succeeded or failed.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Only the Ya or Batal button closes the dialog; the back key and taps outside it
                // are ignored.
                builder.setCancelable(false);
                AlertDialog myAlertDialog = builder.create();
                myAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myAlertDialog.show();
            }
        });

        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        // An empty header and an empty footer, two views since a view can sit in the list only
        // once, so dividers are drawn above the first row and below the last.
        View padding = new View(this);
        listView.addHeaderView(padding);
        listView.addFooterView(new View(this));

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // A pull starts a full reload; the spinner is switched off in LoadAllData.onPostExecute.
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
            public void onClick(View view) {
                final Dialog dialogItem = new Dialog(context);
                dialogItem.setContentView(R.layout.dialog_item);
                dialogItem.setTitle("Tambah Item");
                final EditText textNama = (EditText) dialogItem.findViewById(R.id.textNama);
                Button btnBatal = (Button) dialogItem.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) dialogItem.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) dialogItem.findViewById(R.id.btnHapus);
                // The dialog layout's delete button stays hidden while a new item is being added.
                btnHapus.setVisibility(View.GONE);
                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogItem.dismiss();
                    }
                });
                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nama = textNama.getText().toString();
                        // An empty name only shows a toast and leaves the dialog open; a name made
                        // of spaces is not empty and goes on to the duplicate check.
                        if(nama.equals("")) {
                            viewToast("Isi nama item");
                        }
                        else {
                            DatabaseManager dm = new DatabaseManager(context);
                            // quotes doubled so the name stays a single SQL string literal
                            ArrayList<Object> cekData = dm.ambilBaris(TblItem.getTABLE(), TblItem.getROWS(), TblItem.getNAMA() + "='" + nama.replace("'", "''") + "'");
                            // Any row returned means an item with exactly this name already
                            // exists, so nothing is inserted and the dialog stays open.
                            if(!cekData.isEmpty()) {
                                viewToast("Nama item sudah ada");
                                dm.close();
                            }
                            else {
                                String[] kolom = {TblItem.getNAMA(), TblItem.getGAMBAR()};
                                // A new item is stored with an empty string in the GAMBAR column.
                                String[] nilai = {nama, ""};
                                boolean cek = dm.insertRow(TblItem.getTABLE(), kolom, nilai);
                                // On success the list reloads and the dialog closes; on failure
                                // the dialog stays open with its text, so the user can try again.
                                if(cek) {
                                    viewToast("Data Berhasil Disimpan");
                                    new LoadAllData().execute();
                                    dialogItem.dismiss();
                                }
                                else {
                                    viewToast("Data Gagal Disimpan");
                                }
                                dm.close();
                            }
                        }
                    }
                });
                dialogItem.show();
            }
        });

        new LoadAllData().execute();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selesai;
        if (item.getItemId() == android.R.id.home) {
            finish();
            selesai = true;
        }
        else {
            selesai = super.onOptionsItemSelected(item);
        }
        return selesai;
    }

    class LoadAllData extends AsyncTask<String, String, String> {
        /**
         * This load's own rows. The field hides the screen's listData, so a load that starts
         * before an earlier one is shown fills a list of its own; onPostExecute hands this one over.
         */
        ArrayList<HashMap<String, String>> listData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the background step, so the spinner
            // appears at once, even for loads started by a save, a delete or onCreate.
            swipe.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... args) {
            listData = new ArrayList<>();
            DatabaseManager dm = new DatabaseManager(context);
            // A null selection reads every row of the item table.
            ArrayList<ArrayList<Object>> data = dm.ambilSemuaBaris(TblItem.getTABLE(), TblItem.getROWS(), null, TblItem.getNAMA(), null);
            for(int i=0; i<data.size(); i++) {
                ArrayList<Object> row = data.get(i);
                String id = row.get(TblItem.getIndexId()).toString();
                String nama = row.get(TblItem.getIndexNama()).toString();
                String gambar = row.get(TblItem.getIndexGambar()).toString();

                // These keys must match the from array in onPostExecute; if a key were missing,
                // SimpleAdapter would show an empty string in that view.
                HashMap<String, String> map = new HashMap<>();
                map.put("id", id);
                map.put("nama", nama);
                map.put("gambar", gambar);
                listData.add(map);
            }
            dm.close();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ItemActivity.this.listData = listData;
            // Each key is bound to the view at the same position in the to array: id to textId,
            // nama to textNama, gambar to textGambar.
            ListAdapter adapter = new SimpleAdapter(context, listData, R.layout.list_item,
                    new String[] {"id", "nama", "gambar"},
                    new int[] {R.id.textId, R.id.textNama, R.id.textGambar});
            listView.setAdapter(adapter);
            // The spinner stops only after the new adapter is set, so the list and the spinner
            // change together.
            swipe.setRefreshing(false);
        }
    }

    private void viewToast(final String pesan) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so viewToast can also be called from a background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, pesan, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
