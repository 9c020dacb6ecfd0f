/*
 * Acts as the main menu: eleven image buttons share one onClick that opens the matching screen,
 * and the toolbar's print item opens the printer screen. On each creation it first copies every
 * row of the old transaction table into the current one and empties the old table. When Waktu
 * reports the date part "01", it asks the user to rate the app, and it requests storage read
 * permission if that is missing. The cashier button checks the Bluetooth service held in Session
 * and offers printer setup first when it is not connected.
 */
package com.landenia.bwi.softwarelaundry;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.database.TblTransaksiOld;
import com.landenia.bwi.softwarelaundry.fungsi.Waktu;
import com.landenia.bwi.softwarelaundry.konten.GrafikActivity;
import com.landenia.bwi.softwarelaundry.konten.ItemActivity;
import com.landenia.bwi.softwarelaundry.konten.KasirActivity;
import com.landenia.bwi.softwarelaundry.konten.LaporanActivity;
import com.landenia.bwi.softwarelaundry.konten.PaketActivity;
import com.landenia.bwi.softwarelaundry.konten.PelangganActivity;
import com.landenia.bwi.softwarelaundry.konten.PengaturanActivity;
import com.landenia.bwi.softwarelaundry.konten.PrinterActivity;
import com.landenia.bwi.softwarelaundry.konten.ProgresActivity;
import com.zj.btsdk.BluetoothService;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the storage
     * permission request.
     */
    static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    ImageView btnItem,btnPaket,btnPelanggan,btnKasir,btnProgres,btnLaporan,btnGrafik,btnSetting,btnApps,btnTentang,btnPrinter;
    /**
     * The activity itself, used as the context for intents and dialogs created inside listeners.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //lINK KOMPONEN
        btnItem=(ImageView)findViewById(R.id.btnItem);
        btnPaket=(ImageView)findViewById(R.id.btnPaket);
        btnPelanggan=(ImageView)findViewById(R.id.btnPelanggan);
        btnKasir=(ImageView)findViewById(R.id.btnKasir);
        btnProgres=(ImageView)findViewById(R.id.btnProgres);
        btnLaporan=(ImageView)findViewById(R.id.btnLaporan);
        btnGrafik=(ImageView)findViewById(R.id.btnGrafik);
        btnSetting=(ImageView)findViewById(R.id.btnSetting);
        btnApps=(ImageView)findViewById(R.id.btnApps);
        btnTentang=(ImageView)findViewById(R.id.btnTentang);
        btnPrinter=(ImageView)findViewById(R.id.btnPrinter);

        //SETTING ONCLICK
        btnItem.setOnClickListener(this);
        btnPaket.setOnClickListener(this);
        btnPelanggan.setOnClickListener(this);
        btnKasir.setOnClickListener(this);
        btnProgres.setOnClickListener(this);
        btnLaporan.setOnClickListener(this);
        btnGrafik.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnApps.setOnClickListener(this);
        btnTentang.setOnClickListener(this);
        btnPrinter.setOnClickListener(this);

        //pindah tabel
        pindahTabel();

        // Runs after the table move; when getTanggalOnly returns "01" the rating dialog opens, so
        // on such a day it shows on every creation of this screen.
        Waktu waktu = new Waktu();
        if (waktu.getTanggalOnly().equals("01")){
            showDialogBeriNilai();
        }

        // Asks only when the permission is not granted and no rationale is due.
        // shouldShowRequestPermissionRationale is false before the first request and after a
        // denial with don't-ask-again, but true after a plain denial, so after a plain denial no
        // prompt appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The answer arrives later in onRequestPermissionsResult under the same request code.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage request code is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the print action from menu_print; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.menu_print, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        switch (item.getItemId()){
            case R.id.action_print:
                Intent intent = new Intent(context, PrinterActivity.class);
                // REORDER_TO_FRONT brings an existing PrinterActivity in this task forward instead
                // of starting a second instance, so that screen keeps its state.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the fields set in onCreate; a view not among
        // them does nothing.
        if (v==btnItem){
            startActivity(new Intent(context, ItemActivity.class));
        }else if (v==btnPaket){
            startActivity(new Intent(context, PaketActivity.class));
        }else if (v==btnPelanggan){
            startActivity(new Intent(context, PelangganActivity.class));
        }else if (v==btnKasir){
            // Goes straight to the cashier only when Session holds a service whose state is
            // STATE_CONNECTED; a null service or any other state falls through to the dialog.
            if (Session.getmService()!=null && Session.getmService().getState()==BluetoothService.STATE_CONNECTED){
                Intent intent = new Intent(context, KasirActivity.class);
                // An empty kodetransaksi extra is passed on every route into KasirActivity.
                intent.putExtra("kodetransaksi", "");
                startActivity(intent);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("Apakah anda ingin setting printer");
                builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, PrinterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                // Choosing TIDAK still opens the cashier, without a connected printer.
                builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, KasirActivity.class);
                        intent.putExtra("kodetransaksi", "");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so back or a tap outside cannot close it, and one of the two
                // buttons must be chosen.
                builder.setCancelable(false);
                AlertDialog myAlertDialog = builder.create();
                // Requested before show, since window features cannot be requested once the
                // dialog's content exists.
                myAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myAlertDialog.show();
            }
        }else if (v==btnProgres){
            startActivity(new Intent(context, ProgresActivity.class));
        }else if (v==btnLaporan){
            startActivity(new Intent(context, LaporanActivity.class));
        }else if (v==btnGrafik){
            startActivity(new Intent(context, GrafikActivity.class));
        }else if (v==btnSetting){
            startActivity(new Intent(context, PengaturanActivity.class));
        }else if (v==btnApps){
            startActivity(new Intent(context, AppsActivity.class));
        }else if (v==btnTentang){
            startActivity(new Intent(context, TentangActivity.class));
        }else if (v==btnPrinter){
            Intent intent = new Intent(context, PrinterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Moves every row from TblTransaksiOld into TblTransaksi through one DatabaseManager, which is
     * closed at the end. Values are read with TblTransaksi's column indexes, so the old table's
     * row layout from getROWS must line up with them. Each value must also be non-null, because
     * toString is called on it. With an empty old table nothing is inserted and only the emptying
     * runs.
     */
    private void pindahTabel() {
        DatabaseManager dm = new DatabaseManager(context);
        ArrayList<ArrayList<Object>> datas = dm.ambilSemuaBaris(TblTransaksiOld.getTABLE(), TblTransaksiOld.getROWS(), null, TblTransaksi.getKODE(), null);
        for (int i=0;i<datas.size();i++){
            ArrayList<Object> data = datas.get(i);
            String kode = data.get(TblTransaksi.getIndexKode()).toString();
            String tanggal = data.get(TblTransaksi.getIndexTanggal()).toString();
            String jam = data.get(TblTransaksi.getIndexJam()).toString();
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
            // Each row is inserted as strings into the thirteen named columns, in the same order
            // as the values array below.
            dm.insertRow(TblTransaksi.getTABLE(),
                    new String[]{TblTransaksi.getKODE(), TblTransaksi.getTANGGAL(), TblTransaksi.getJAM(),
                                 TblTransaksi.getPELANGGAN(), TblTransaksi.getKAS(), TblTransaksi.getBERAT(),
                                 TblTransaksi.getPAKET(), TblTransaksi.getHARGA(), TblTransaksi.getSUBTOTAL(),
                                 TblTransaksi.getDISKON(), TblTransaksi.getTOTAL(), TblTransaksi.getBAYAR(),
                                 TblTransaksi.getSTATUS()},

                    new String[]{kode, tanggal, jam, pelanggan, kas, berat, paket, harga, subtotal, diskon, total, bayar, status});
        }
        // The old table is emptied once copied, so rows deleted from kasir do not come back.
        dm.emptyTable(TblTransaksiOld.getTABLE());
        // Closed only after the emptying, so the inserts and the emptying all go through this one
        // manager instance.
        dm.close();
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this menu activity stays
        // alive.
        moveTaskToBack(true);
    }

    /**
     * Builds a custom dialog from dialog_beri_nilai; Cancel just closes it, while OK opens this
     * app's store page and then closes it.
     */
    private void showDialogBeriNilai(){
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_beri_nilai);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.landenia.bwi.softwarelaundry");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                HomeActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
