/*
 * Shows an about screen with the app version, a banner ad, and four buttons: the store listing,
 * the other-apps screen, a feedback dialog, and a website address built from Konfigurasi's server
 * base. The feedback dialog asks a random addition question. It sends the text only when the text
 * is filled, the answer parses and equals the sum, and Network reports a connection. The POST then
 * runs on a background thread. Every message, including those from that thread, goes through
 * viewToast, which posts the Toast to the UI thread.
 */
package com.landenia.bwi.softwarelaundry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.config.Konfigurasi;
import com.landenia.bwi.softwarelaundry.fungsi.JSONParser;
import com.landenia.bwi.softwarelaundry.fungsi.Network;
import com.landenia.bwi.softwarelaundry.fungsi.Umum;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TentangActivity extends AppCompatActivity {
    /**
     * Held so the inner listeners and the background thread can reach the activity for Umum and
     * for Toast.
     */
    Context context = this;
    TextView textVersi;
    Button btnBeriBintang, btnAplikasiLain, btnSaran, btnWebsite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tentang);

        // Null when the theme supplies no action bar, so the up arrow is enabled only when one
        // exists; its taps arrive in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        textVersi = (TextView) findViewById(R.id.textVersi);
        // The version name comes from Umum, so the label reads Software Laundry V followed by that
        // name.
        textVersi.setText("Software Laundry V"+new Umum(context).getAppVersionName());


        // Lifts StrictMode's checks for the main thread. The feedback POST below runs on a thread
        // of its own, so a slow server does not freeze the screen.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //beri bintang
        btnBeriBintang = (Button) findViewById(R.id.btnBeriBintang);
        btnBeriBintang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store page for this package in whichever app handles ACTION_VIEW for
                // the URL.
                Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.landenia.bwi.softwarelaundry");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
                startActivity(launchBrowser);
            }
        });
        //aplikasi lain
        btnAplikasiLain = (Button) findViewById(R.id.btnAplikasiLain);
        btnAplikasiLain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TentangActivity.this, AppsActivity.class));
            }
        });

        //kritik dan saran
        btnSaran = (Button) findViewById(R.id.btnSaran);
        btnSaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog with its own challenge numbers is built on every tap, so an answer
                // from an earlier dialog never carries over.
                final Dialog dialogSaran = new Dialog(TentangActivity.this);
                dialogSaran.setContentView(R.layout.dialog_saran);
                dialogSaran.setTitle("Kritik Dan Saran");
                Button btnBatal = (Button) dialogSaran.findViewById(R.id.btnBatal);
                Button btnSimpan = (Button) dialogSaran.findViewById(R.id.btnSimpan);
                final EditText textSaran = (EditText) dialogSaran.findViewById(R.id.textSaran);
                final EditText textJawaban = (EditText) dialogSaran.findViewById(R.id.textJawaban);
                final TextView textCapta = (TextView) dialogSaran.findViewById(R.id.textCapta);
                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSaran.dismiss();
                    }
                });
                // nextInt(10) yields 0 to 9, so with min 1 each operand is 1 to 10 and jawab
                // ranges from 2 to 20; for example, 4 and 7 show "4 + 7 =" and expect 11.
                int min = 1;
                Random r = new Random();
                final int bil1 = r.nextInt(10)+min;
                final int bil2 = r.nextInt(10)+min;
                final int jawab = bil1+bil2;
                textCapta.setText(bil1+" + "+bil2+" =");
                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String saran = textSaran.getText().toString();
                        String jawaban = textJawaban.getText().toString();
                        // jwb stays 0 when the answer is not a whole number, such as "abc" or
                        // "1.5"; because jawab is at least 2, such input always fails the sum
                        // check below.
                        int jwb = 0;
                        try {
                            jwb = Integer.parseInt(jawaban);
                        }catch (Exception e){}

                        // The checks run in this order and only the first failing one is reported:
                        // empty feedback, then empty answer, then wrong sum. Text made only of
                        // spaces counts as filled.
                        if(saran.equals("")){
                            viewToast("Masukkan saran anda.");
                        }else if(jawaban.equals("")){
                            viewToast("Jawab pertanyaan penjumlahan tersebut.");
                        }else if(jwb != jawab){
                            viewToast("Jawaban penjumlahan salah.");
                        }else{

                            // No request is attempted without a connection, and the dialog stays
                            // open so the user can try again.
                            if(new Network(TentangActivity.this).isNetworkAvaileble()){
                                // Final so the background Runnable can read it; the server
                                // receives the feedback as saran together with a fixed app name.
                                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("saran", saran));
                                params.add(new BasicNameValuePair("app", "Software Laundry"));
                                // The POST runs on its own thread, so a slow server does not
                                // freeze the screen. viewToast and dismiss hand their work back to
                                // the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The endpoint path is appended to the server base
                                            // from Konfigurasi.
                                            String URL = Konfigurasi.getServer() + "myapp/saran.php";
                                            JSONObject json = new JSONParser().makeHttpRequest(URL, "POST", params);
                                            // A reply missing sukses or pesan raises
                                            // JSONException, and any other exception from the
                                            // request or reply lands in the outer catch; both
                                            // paths show the same failure toast.
                                            try {
                                                // A reply whose sukses equals 1 thanks the user and
                                                // closes the dialog; any other value shows the
                                                // server's pesan and keeps the dialog open.
                                                if(json.getInt("sukses")==1){
                                                    viewToast("Terimakasih atas saran anda.");
                                                    dialogSaran.dismiss();
                                                }else {
                                                    viewToast(json.getString("pesan"));
                                                }
                                            }catch (JSONException e) {viewToast("Data gagal disimpan.");e.printStackTrace();}
                                        } catch (Exception e) {viewToast("Data gagal disimpan.");e.printStackTrace();}
                                    }
                                }).start();

                            }else {viewToast("Sambungan internet tidak tersedia");}
                        }

                    }
                });


                dialogSaran.show();

            }
        });

        //website
        btnWebsite = (Button) findViewById(R.id.btnWebsite);
        btnWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The website link is the server base plus an index page query that names this
                // app.
                Uri url = Uri.parse(Konfigurasi.getServer() + "index.php?app=SoftwareLaundry");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
                startActivity(launchBrowser);
            }
        });
        // Iklan
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // A default request with no extra parameters, loaded into the adView from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than starting a parent; returning true marks the
        // item as handled, and other items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callable from the feedback thread as well as the UI thread, because the Toast is always
     * built and shown inside runOnUiThread; pesan is final so the Runnable can capture it.
     */
    private void viewToast(final String pesan){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context,pesan,Toast.LENGTH_SHORT).show();
            }
        });

    }
}
