/*
 * Shows a list of apps, each of which opens its store page when tapped, with a banner ad below.
 * onCreate wires the listeners and starts a LoadAllApp task, and the same task runs again on each
 * swipe-to-refresh. LoadAllApp fills the shared appList field in the background. It uses the
 * server's allapps.php JSON when a network is up and six hard-coded entries otherwise.
 * onPostExecute then hands that list to a new MyAdapter, which binds each App to a recycled row
 * through ViewHolder and loads icons with Volley's ImageLoader from AppController.
 */
package com.landenia.bwi.softwarelaundry;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.config.Konfigurasi;
import com.landenia.bwi.softwarelaundry.fungsi.AppController;
import com.landenia.bwi.softwarelaundry.fungsi.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsActivity extends AppCompatActivity {
    /**
     * Rebuilt from scratch by every LoadAllApp run and read by onPostExecute on the main thread;
     * the adapter built there keeps a reference to this same list object.
     */
    ArrayList<App> appList;
    SwipeRefreshLayout swipe;
    ListView listView;
    ImageView btnGoogleplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        btnGoogleplay = (ImageView) findViewById(R.id.btnGoogleplay);
        btnGoogleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the developer page of the store in whatever app handles this URI.
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The package id is read back from the row's textId view, which getView fills with
                // App.getId(), so the row layout must keep that view for taps to work.
                String idapp = ((TextView) view.findViewById(R.id.textId)).getText().toString();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + idapp);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        swipe=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task; the spinner is turned on in onPreExecute and off
                // again in onPostExecute.
                new LoadAllApp().execute();
            }
        });
        swipe.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);
        // Initial load when the screen opens, so the list fills without a pull.
        new LoadAllApp().execute();

        //iklan
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * True only when an active network exists and reports connected; a null NetworkInfo, as with
     * no network at all, gives false.
     */
    public boolean isNetworkAvaileble() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen, returning to the activity that started it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        switch (item.getItemId()){
            // The up arrow enabled in onCreate behaves like back and closes the screen.
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    /**
     * Loads the app list off the main thread; the String type parameters carry nothing, since no
     * arguments are passed, no progress is published and doInBackground returns null.
     */
    class LoadAllApp extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            swipe.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... args) {
            // A fresh list each run, so a refresh replaces the entries instead of appending to the
            // previous ones.
            appList = new ArrayList<App>();
            // Stays 0 unless the server response sets it, and 0 after the network block selects
            // the built-in fallback list below.
            int sukses = 0;
            if (isNetworkAvaileble()) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                JSONParser jParser = new JSONParser();
                // GET with no parameters to the configured server base followed by
                // myapp/allapps.php.
                JSONObject json = jParser.makeHttpRequest(Konfigurasi.getServer() + "myapp/allapps.php", "GET", params);

                try {
                    sukses = json.getInt("sukses");
                    // Only a sukses of 1 is parsed; each element of the myapp array needs id,
                    // nama, deskripsi and icon, and a missing key throws JSONException, which ends
                    // the loop but keeps the entries already added.
                    if (sukses == 1) {
                        JSONArray aplikasiku = json.getJSONArray("myapp");
                        for (int i = 0; i < aplikasiku.length(); i++) {
                            JSONObject c = aplikasiku.getJSONObject(i);

                            String id = c.getString("id");
                            String nama = c.getString("nama");
                            String deskripsi = c.getString("deskripsi");
                            String icon = c.getString("icon");

                            // Icon values are file names under the server's myapp/gambar/ folder;
                            // for example an icon of a.png becomes the server base followed by
                            // myapp/gambar/a.png.
                            String server = Konfigurasi.getServer() + "myapp/gambar/";
                            App app = new App();
                            app.setId(id);
                            app.setNama(nama);
                            app.setDeskripsi(deskripsi);
                            app.setIcon(server + icon);
                            // Marks the entry as loaded from the server, unlike the fallback
                            // entries marked APP.
                            app.setFrom("INTERNET");
                            app.setResource(R.drawable.logo_msapp);
                            appList.add(app);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached with sukses 0 when there is no network, when the response has no sukses key
            // (getInt throws before assigning), or when the server sends 0. A value of 1 with a
            // partial parse skips this, and so does any other value; for example, a reply of 2
            // leaves the list empty.
            if (sukses==0){
                App app = new App();
                app.setId("com.example.bwi.catatankeuangan");
                app.setNama("Catatan Keuangan");
                app.setDeskripsi("Kontrol pengeluaran mu, hidup lebih hemat dengan Catatan Keuangan");
                // An empty icon URL, so the row keeps the default logo set in getView.
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_catatankeuangan);
                appList.add(app);

                app = new App();
                app.setId("com.example.bwi.kedaiku");
                app.setNama("Kedai Ku");
                app.setDeskripsi("Kelola usaha anda dengan aplikasi Kedai Ku");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_kedaiku);
                appList.add(app);

                app = new App();
                app.setId("com.example.bwi.tukik");
                app.setNama("Tukik");
                app.setDeskripsi("Kurangi kecanduan smartphone, manfaatkan waktu anda untuk hal yang lebih berguna");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_tukik);
                appList.add(app);

                app = new App();
                app.setId("com.example.bwi.enjoybanyuwangi");
                app.setNama("Enjoy Banyuwangi");
                app.setDeskripsi("Informasi wisata, budaya, dan event di Banyuwangi");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_enjoybwi);
                appList.add(app);

                app = new App();
                app.setId("bwi.example.ulartangga");
                app.setNama("Ular Tangga");
                app.setDeskripsi("Game klasik yang menjadi legenda di masa kecil");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_ulartangga);
                appList.add(app);

                app = new App();
                app.setId("com.example.bwi.getapkfile");
                app.setNama("Get Apk File");
                app.setDeskripsi("Easy to get and share apk file of your apps");
                app.setIcon("");
                app.setFrom("APP");
                app.setResource(R.drawable.logo_getapkfile);
                appList.add(app);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; a new adapter is built each time rather than updating the
            // old one, so the list shows exactly the appList of this run.
            swipe.setRefreshing(false);

            MyAdapter myadapter = new MyAdapter(appList);
            listView.setAdapter(myadapter);
        }
    }

    /**
     * Caches a row's child views in that row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView id;
        TextView nama;
        TextView deskripsi;
        NetworkImageView icon;
    }

    public class MyAdapter extends BaseAdapter {
        private List<App> mList;
        private LayoutInflater inflater=null;
        ImageLoader imageLoader;

        /**
         * Keeps the given list by reference without copying it.
         */
        public MyAdapter(List<App> mAppList) {
            this.mList=mAppList;
            inflater = ( LayoutInflater )getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The loader is fetched on the first row bound and then reused for the adapter's
            // lifetime.
            if (imageLoader == null){
                imageLoader = AppController.getInstance().getImageLoader();
            }

            ViewHolder holder;

            // A null convertView means there is no row to recycle, so one is inflated without
            // attaching it to parent (the ListView attaches it) and a new holder goes in its tag;
            // otherwise the holder stored earlier is reused.
            if (convertView==null){
                convertView=inflater.inflate(R.layout.list_apps, parent, false);

                holder = new ViewHolder();

                holder.id = (TextView)   convertView.findViewById(R.id.textId);
                holder.nama = (TextView)   convertView.findViewById(R.id.textNama);
                holder.deskripsi = (TextView) convertView.findViewById(R.id.textDeskripsi);
                holder.icon=(NetworkImageView)convertView.findViewById(R.id.imageviewIcon);
                convertView.setTag(holder);
            }else
                holder=(ViewHolder)convertView.getTag();

            App app = mList.get(position);
            holder.id.setText(app.getId());
            holder.nama.setText(app.getNama());
            holder.deskripsi.setText(app.getDeskripsi());
            // The default image is set before the URL so it shows while loading and for an empty
            // URL; the error image puts the same logo back when a download fails.
            holder.icon.setDefaultImageResId(R.drawable.logo_msapp);
            holder.icon.setImageUrl(app.getIcon(), imageLoader);
            holder.icon.setErrorImageResId(R.drawable.logo_msapp);


            return convertView;
        }
    }

    class App {
        String id;
        String nama;
        String deskripsi;
        String icon;
        String from;
        int resource;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNama() {
            return nama;
        }

        public void setNama(String nama) {
            this.nama = nama;
        }

        public String getDeskripsi() {
            return deskripsi;
        }

        public void setDeskripsi(String deskripsi) {
            this.deskripsi = deskripsi;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public int getResource() {
            return resource;
        }

        public void setResource(int resource) {
            this.resource = resource;
        }
    }

}
