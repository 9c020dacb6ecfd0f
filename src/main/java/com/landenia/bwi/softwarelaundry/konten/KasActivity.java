/*
 * Keeps the list of cash accounts ("kas") stored in the database and lets the user add, edit and
 * delete them through dialogs, with at most one marked as the default. onCreate wires the
 * handlers, and each change path (add from the floating button, edit on tap, delete on long press,
 * pull to refresh) ends by starting a new LoadAllData. LoadAllData reads the rows off the UI
 * thread and then replaces the list adapter. The edit dialog takes its starting values from the
 * tapped row's text views, not from listData. Each database step opens its own DatabaseManager and
 * closes it before returning.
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
import android.widget.CheckBox;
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
import com.landenia.bwi.softwarelaundry.database.TblKas;

import java.util.ArrayList;
import java.util.HashMap;

public class KasActivity extends AppCompatActivity {
    /**
     * The activity itself, kept in a field so the anonymous listeners below can reach it where
     * `this` would mean the listener.
     */
    Context context = this;

    ListView listView;
    SwipeRefreshLayout swipe;

    /**
     * The rows last shown, set only when a LoadAllData finishes; nothing else in the activity
     * reads it.
     */
    ArrayList<HashMap<String, String>> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kas);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Turns off every StrictMode thread check for the UI thread, so the database calls made
        // directly in the click handlers below run on it without being reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The values are read from the row's own TextViews, which the adapter fills in
                // onPostExecute, so the position, which the header shifts by one, is never needed.
                String kode = ((TextView) view.findViewById(R.id.textKode)).getText().toString();
                String nama = ((TextView) view.findViewById(R.id.textKas)).getText().toString();
                String saldo = ((TextView) view.findViewById(R.id.textSaldo)).getText().toString();
                final String status = ((TextView) view.findViewById(R.id.textStatus)).getText().toString();

                final Dialog dialogKas = new Dialog(KasActivity.this);
                dialogKas.setContentView(R.layout.dialog_kas);
                dialogKas.setTitle("Ubah Kas");

                Button btnBatal = (Button) dialogKas.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) dialogKas.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) dialogKas.findViewById(R.id.btnHapus);

                final EditText textKode = (EditText) dialogKas.findViewById(R.id.textKode);
                final EditText textKas = (EditText) dialogKas.findViewById(R.id.textKas);
                final EditText textSaldo = (EditText) dialogKas.findViewById(R.id.textSaldo);
                final CheckBox checkboxDefault = (CheckBox) dialogKas.findViewById(R.id.checkboxDefault);

                textKode.setText(kode);
                textKas.setText(nama);
                textSaldo.setText(saldo);
                // "Kasir" is the status text LoadAllData gives only to rows whose default column
                // is "1", so the checkbox starts ticked only for the current default.
                if(status.equals("Kasir")) {
                    checkboxDefault.setChecked(true);
                }

                // The code is the key in the update's WHERE clause, so it stays read-only; the
                // balance is locked too, so an edit writes back the value it was loaded with.
                textKode.setEnabled(false);
                textSaldo.setEnabled(false);

                // Deleting is done with a long press instead, so the delete button is hidden here
                // and in the add dialog.
                btnHapus.setVisibility(View.GONE);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogKas.dismiss();
                    }
                });

                btnSimpan.setText("Ubah");
                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String kode = textKode.getText().toString();
                        String nama = textKas.getText().toString();
                        String saldo = textSaldo.getText().toString();
                        // The default flag is stored as the string "1" or "0".
                        String kasdefault = "0";
                        if(checkboxDefault.isChecked()) {
                            kasdefault = "1";
                        }

                        // An empty balance is saved as "0".
                        if(saldo.equals("")) {
                            saldo = "0";
                        }

                        // Checks run in order; the first empty field gets a toast and the focus,
                        // and the dialog stays open.
                        if(kode.equals("")) {
                            viewToast("Isi kode kas");
                            textKode.requestFocus();
                        } else if (nama.equals("")) {
                            viewToast("Isi nama kas");
                            textKas.requestFocus();
                        } else {
                            DatabaseManager dm = new DatabaseManager(KasActivity.this);

                            // Only one kas may be the default (cashier) kas
                            if(!status.equals("Kasir") && kasdefault.equals("1")) {
                                // The query runs only when a non-default row is being ticked;
                                // re-saving the current default skips it, and unticking is always
                                // allowed. For example, ticking kas B while kas A holds the flag
                                // shows "Kas default sudah ada" and writes nothing.
                                ArrayList<Object> def = dm.ambilBaris(TblKas.getTABLE(), TblKas.getROWS(), TblKas.getDEFAULT() + "='1'");
                                if(!def.isEmpty()) {
                                    viewToast("Kas default sudah ada");
                                    dm.close();
                                    return;
                                }
                            }
                            // Writes name, balance and flag to the row with this code; each single
                            // quote is doubled so a code such as K'1 becomes 'K''1' and stays
                            // inside the SQL string literal.
                            if (dm.updateRow(TblKas.getTABLE(),
                                    new String[]{TblKas.getKAS(), TblKas.getSALDO(), TblKas.getDEFAULT()},
                                    new String[]{nama, saldo, kasdefault},
                                    TblKas.getKODE() + "='" + kode.replace("'", "''") + "'")) {
                                viewToast("Data Berhasil Disimpan");
                                // On success the list reloads and the dialog closes; on failure it
                                // stays open so the input can be saved again.
                                new LoadAllData().execute();
                                dialogKas.dismiss();
                            } else {
                                viewToast("Data Gagal Disimpan");
                            }
                            dm.close();
                        }
                    }
                });

                dialogKas.show();
            }
        });

        // A long press asks for confirmation and then deletes the row; returning true consumes the
        // press so no tap follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The row's code is the key for the delete, quoted the same way as in the update.
                final String id = ((TextView) view.findViewById(R.id.textKode)).getText().toString();
                String nama = ((TextView) view.findViewById(R.id.textKas)).getText().toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("Hapus " + nama + "?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseManager dm = new DatabaseManager(context);
                        if (dm.deleteRow(TblKas.getTABLE(), TblKas.getKODE() + "='" + id.replace("'", "''") + "'")) {
                            viewToast("Data Berhasil Dihapus");
                            // After a delete, a fresh load redraws the list without the removed
                            // row.
                            new LoadAllData().execute();
                            dialog.dismiss();
                        } else {
                            viewToast("Data Gagal Dihapus");
                        }
                        dm.close();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Batal",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Not cancelable, so the dialog closes only through Ya or Batal.
                builder.setCancelable(false);
                AlertDialog myAlertDialog = builder.create();
                myAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                myAlertDialog.show();
                return true;
            }
        });

        // A blank header and a blank footer (two views, since a view can sit in the list only once),
        // so dividers appear above the first row and below the last. Because of the header, every
        // item position is shifted by one.
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        View padding = new View(this);
        listView.addHeaderView(padding);
        listView.addFooterView(new View(this));

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // A pull starts a reload; onPostExecute of that load turns the indicator off.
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
                // The add dialog reuses the edit layout, but every field stays editable and the
                // save button keeps the layout's text.
                final Dialog dialogKas = new Dialog(KasActivity.this);
                dialogKas.setContentView(R.layout.dialog_kas);
                dialogKas.setTitle("Tambah Kas");

                Button btnBatal = (Button) dialogKas.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) dialogKas.findViewById(R.id.btnSimpan);
                Button btnHapus = (Button) dialogKas.findViewById(R.id.btnHapus);

                final EditText textKode = (EditText) dialogKas.findViewById(R.id.textKode);
                final EditText textKas = (EditText) dialogKas.findViewById(R.id.textKas);
                final EditText textSaldo = (EditText) dialogKas.findViewById(R.id.textSaldo);
                final CheckBox checkboxDefault = (CheckBox) dialogKas.findViewById(R.id.checkboxDefault);

                // The balance is prefilled with "0", and a cleared field is still saved as "0".
                textSaldo.setText("0");

                btnHapus.setVisibility(View.GONE);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogKas.dismiss();
                    }
                });

                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String kode = textKode.getText().toString();
                        String nama = textKas.getText().toString();
                        String saldo = textSaldo.getText().toString();
                        String kasdefault = "0";
                        if(checkboxDefault.isChecked()) {
                            kasdefault = "1";
                        }

                        if(saldo.equals("")) {
                            saldo = "0";
                        }

                        if(kode.equals("")) {
                            viewToast("Isi kode kas");
                            textKode.requestFocus();
                        } else if (nama.equals("")) {
                            viewToast("Isi nama kas");
                            textKas.requestFocus();
                        } else {
                            DatabaseManager dm = new DatabaseManager(context);
                            // When adding, any existing default blocks a new default, since the
                            // new row cannot already hold the flag.
                            if(kasdefault.equals("1")) {
                                ArrayList<Object> def = dm.ambilBaris(TblKas.getTABLE(), TblKas.getROWS(), TblKas.getDEFAULT() + "='1'");
                                if(!def.isEmpty()) {
                                    viewToast("Kas default sudah ada");
                                    dm.close();
                                    return;
                                }
                            }
                            // Inserts code, name, balance and flag as strings; the result of
                            // insertRow alone decides which toast appears and whether the dialog
                            // closes.
                            if (dm.insertRow(TblKas.getTABLE(),
                                    new String[]{TblKas.getKODE(), TblKas.getKAS(), TblKas.getSALDO(), TblKas.getDEFAULT()},
                                    new String[]{kode, nama, saldo, kasdefault})) {
                                viewToast("Data Berhasil Disimpan");
                                new LoadAllData().execute();
                                dialogKas.dismiss();
                            } else {
                                viewToast("Data Gagal Disimpan");
                            }
                            dm.close();
                        }
                    }
                });

                dialogKas.show();
            }
        });

        // First load; the list has no adapter until it finishes.
        new LoadAllData().execute();

        // Requests a banner ad for the adView in the layout.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen; other items fall through to the
        // default handling.
        if ( item.getItemId() == android.R.id.home ) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the toast through runOnUiThread, so it can be called from any thread; on the UI thread
     * it shows at once.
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
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker, so
     * only the worker touches the database. Each run builds its own list, and the run that
     * finishes last sets the adapter.
     */
    class LoadAllData extends AsyncTask<String, String, String> {
        /**
         * This load's own rows. The field hides the screen's listData, so a load that starts
         * before an earlier one is shown fills a list of its own; onPostExecute hands this one over.
         */
        ArrayList<HashMap<String, String>> listData;

        /**
         * Shows the refresh indicator before loading
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe.setRefreshing(true);
        }
        /**
         * Reads all kas rows from the database
         * */
        protected String doInBackground(String... args) {
            // A fresh list on each run, so rows from an earlier load are never mixed in.
            listData = new ArrayList<HashMap<String, String>>();
            DatabaseManager dm = new DatabaseManager(context);
            // Each row comes back as a list of column values, read below by the column positions
            // TblKas gives.
            ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(TblKas.getTABLE(), TblKas.getROWS(), null, TblKas.getKAS(), null);
            for(int i = 0; i < datas.size(); i ++) {
                ArrayList<Object> data = datas.get(i);
                String kode = data.get(TblKas.getIndexKode()).toString();
                String nama = data.get(TblKas.getIndexKas()).toString();
                String saldo = data.get(TblKas.getIndexSaldo()).toString();
                String kasdefault = data.get(TblKas.getIndexDefault()).toString();
                // Rows with the flag "1" get the status "Kasir" and all others an empty string;
                // the edit dialog reads this text to tick its checkbox.
                String status = "";
                if(kasdefault.equals("1")) {
                    status = "Kasir";
                }

                // These keys must match the key array in onPostExecute, or the matching text view
                // stays blank.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("kode", kode);
                map.put("kas", nama);
                map.put("saldo", saldo);
                map.put("default", kasdefault);
                map.put("status", status);

                listData.add(map);
            }
            // Closed before returning; the rows are already copied into listData.
            dm.close();

            return null;
        }

        /**
         * Fills the list and hides the refresh indicator
         * **/
        protected void onPostExecute(String result) {
            // Publishes this run's rows to the activity's field.
            KasActivity.this.listData = listData;
            // SimpleAdapter pairs the nth key with the nth view id: "kode" to textKode, "kas" to
            // textKas, "saldo" to textSaldo, "default" to textDefaul and "status" to textStatus.
            // An empty table gives an empty adapter, and the blank header and footer still show.
            ListAdapter adapter = new SimpleAdapter(
                    context, listData,
                    R.layout.list_kas, new String[] {"kode", "kas", "saldo", "default", "status"},
                    new int[] { R.id.textKode, R.id.textKas, R.id.textSaldo, R.id.textDefaul, R.id.textStatus });

            // A new adapter replaces the old one on every load, so the list shows only the latest
            // read.
            listView.setAdapter(adapter);
            swipe.setRefreshing(false);
        }
    }
}
