/*
 * Menu screen of four buttons, each opening one master-data screen (items, packages, customers,
 * cash) on top of this one; it also loads a banner ad and closes on the up arrow.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.R;

public class MasterActivity extends AppCompatActivity {
    /**
     * The activity itself, used as the source context for the Intents below.
     */
    Context context = MasterActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        // menambahkan tombol kembali ------------------------------------------
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // All four buttons must exist in activity_master; a missing id gives null here and
        // setOnClickListener then throws.
        Button btnItem = (Button)findViewById(R.id.btnItem);
        Button btnPaket = (Button)findViewById(R.id.btnPaket);
        Button btnPelanggan = (Button)findViewById(R.id.btnPelanggan);
        Button btnKas = (Button)findViewById(R.id.btnKas);

        btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on top of this screen, so pressing back returns here.
                startActivity(new Intent(context, ItemActivity.class));
            }
        });
        btnPaket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PaketActivity.class));
            }
        });
        btnPelanggan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PelangganActivity.class));
            }
        });
        btnKas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, KasActivity.class));
            }
        });

        // menjalankan iklan ---------------------------------------------------
        AdView mAdView = (AdView)findViewById(R.id.adView);
        // A default ad request with no targeting, loaded into the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selek = true;

        int id = item.getItemId();
        // The up arrow finishes this activity, returning to whichever screen started it.
        if(id == android.R.id.home) {
            finish();
        } else {
            selek = super.onOptionsItemSelected(item);
        }

        return selek;
    }
}
