/*
 * Shows two line charts built from the transaction table: the summed total per month and the
 * summed weight per month, for months 1 up to the value Waktu().getBulanOnlyInt() returns.
 * onCreate styles both charts and starts LoadData. Its background step runs one query per month
 * and fills listDataRupiah and listDataBerat. onPostExecute then calls viewGrafikRupiah and
 * viewGrafikBerat on the UI thread, and they turn those shared lists into chart entries indexed by
 * list position. The chart methods read the lists, so they must run only after the load has filled
 * them.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.fungsi.Waktu;

import java.util.ArrayList;

public class GrafikActivity extends AppCompatActivity {
    /**
     * Both charts get their legend and axis formatting in onCreate and their data only after
     * LoadData finishes.
     */
    LineChart lineChartRupiah, lineChartBerat;
    /**
     * One element per month in month order, so element i holds month i+1; built in
     * LoadData.doInBackground and read by the two chart methods.
     */
    ArrayList<Data> listDataRupiah;
    ArrayList<DataBerat> listDataBerat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grafik);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // permitAll turns off StrictMode checks for this thread, so disk or network access on the
        // main thread is neither reported nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        lineChartRupiah = (LineChart) findViewById(R.id.lineChartRupiah);
        lineChartBerat = (LineChart) findViewById(R.id.lineChartBerat);

        Legend legend1 = lineChartRupiah.getLegend();
        legend1.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        legend1.setWordWrapEnabled(true);

        XAxis xAxis1 = lineChartRupiah.getXAxis();
        // A skip count of 0 draws every month label under the x axis, even when the labels crowd.
        xAxis1.setLabelsToSkip(0);

        YAxis yAxis1 = lineChartRupiah.getAxisLeft();
        // Casting to long drops the fraction, so a tick at 2.5 reads "2" and 150000.0 reads
        // "150000" with no decimal part.
        yAxis1.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                return ""+(long)v;
            }
        });

        Legend legend2 = lineChartBerat.getLegend();
        legend2.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        legend2.setWordWrapEnabled(true);

        XAxis xAxis2 = lineChartBerat.getXAxis();
        xAxis2.setLabelsToSkip(0);

        YAxis yAxis2 = lineChartBerat.getAxisLeft();
        // Same whole-number formatter as the total chart, so a weight tick at 3.75 kg shows as
        // "3".
        yAxis2.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                return ""+(long)v;
            }
        });

        // The query runs off the UI thread; the charts stay empty until onPostExecute draws them.
        new LoadData().execute();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selesai;
        // The up arrow enabled above arrives as android.R.id.home, and finish() closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            selesai = true;
        }
        else {
            selesai = super.onOptionsItemSelected(item);
        }
        return selesai;
    }

    /**
     * One month's summed total; tanggal holds the zero-padded month label, such as "03".
     */
    class Data {
        private String tanggal;
        private long value;
        public String getTanggal() { return tanggal; }
        public void setTanggal(String tanggal) { this.tanggal = tanggal; }
        public long getValue() { return value; }
        public void setValue(long value) { this.value = value; }
    }

    /**
     * One month's summed weight; tanggal holds the month number without padding, such as "3".
     */
    class DataBerat {
        private String tanggal;
        private float value;
        public String getTanggal() { return tanggal; }
        public void setTanggal(String tanggal) { this.tanggal = tanggal; }
        public float getValue() { return value; }
        public void setValue(float value) { this.value = value; }
    }

    /**
     * Builds both month lists on a background thread and draws them in onPostExecute, which runs
     * on the UI thread.
     */
    class LoadData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            listDataRupiah = new ArrayList<>();
            listDataBerat = new ArrayList<>();
            DatabaseManager dm = new DatabaseManager(GrafikActivity.this);
            // Months run from 1 to getBulanOnlyInt inclusive, so a value of 0 leaves both lists
            // empty and both charts without points.
            for(int i=1; i<=new Waktu().getBulanOnlyInt(); i++) {
                String tanggal;
                // Months below 10 get a leading zero so the prefix is always year, dash, two
                // digits: i=3 gives the year then "-03", while i=11 gives the year then "-11".
                if(i<10) {
                    tanggal = new Waktu().getTahunOnlyInt() + "-0" + i;
                }
                else {
                    tanggal = new Waktu().getTahunOnlyInt() + "-" + i;
                }
                int rupiah = 0;
                float berat = 0;
                // LIKE with a trailing % matches every TANGGAL value that starts with that
                // year-month prefix, so all rows of the month are summed; a month with no rows
                // leaves both sums at 0.
                ArrayList<ArrayList<Object>> bulanan = dm.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), TblTransaksi.getTANGGAL() + " LIKE '" + tanggal + "%'", null, null);
                for(int j=0; j<bulanan.size(); j++) {
                    // The total and weight columns are parsed from their string form, and a value
                    // that does not parse throws NumberFormatException out of the background task.
                    rupiah += Integer.parseInt(bulanan.get(j).get(TblTransaksi.getIndexTotal()).toString());
                    berat += Float.parseFloat(bulanan.get(j).get(TblTransaksi.getIndexBerat()).toString());
                }
                Data dataRupiah = new Data();
                // Removing the year and dash leaves the padded month, so a prefix ending in "-03"
                // becomes the label "03".
                dataRupiah.setTanggal(tanggal.replace(new Waktu().getTahunOnlyInt() + "-", ""));
                dataRupiah.setValue(rupiah);
                listDataRupiah.add(dataRupiah);

                DataBerat dataBerat = new DataBerat();
                dataBerat.setTanggal(i + "");
                dataBerat.setValue(berat);
                listDataBerat.add(dataBerat);
            }
            // One DatabaseManager serves every month's query and is closed once after the loop.
            dm.close();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground has returned by this point, so both lists are complete before either
            // chart reads them.
            viewGrafikRupiah();
            viewGrafikBerat();
        }
    }

    /**
     * Entry i gets x index i and the label at position i, so the x axis reads "01", "02" and so on
     * up to the last month loaded.
     */
    private void viewGrafikRupiah() {
        lineChartRupiah.removeAllViews();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> labels = new ArrayList<String>();
        for (int i=0; i<listDataRupiah.size(); i++) {
            // Entry takes the y value first and the x index second; the long total is widened to
            // float here.
            entries.add(new Entry(listDataRupiah.get(i).getValue(), i));
            labels.add(listDataRupiah.get(i).getTanggal());
        }
        LineDataSet dataset = new LineDataSet(entries, "Omset (Rp)");
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset.setColor(Color.BLUE);
        dataset.setDrawValues(false);
        LineData dataGrafik = new LineData(labels, dataset);
        dataGrafik.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return ""+(long)v;
            }
        });
        lineChartRupiah.setData(dataGrafik);
        lineChartRupiah.invalidate();
        // Grows the line upward from the axis over 5000 ms; setScaleEnabled(false) then disables
        // pinch and double-tap zoom.
        lineChartRupiah.animateY(5000);
        lineChartRupiah.setScaleEnabled(false);
        lineChartRupiah.setDescription("");
        // Only the left axis is shown, matching the LEFT dependency set on the dataset.
        lineChartRupiah.getAxisRight().setEnabled(false);
        lineChartRupiah.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    /**
     * Same steps as viewGrafikRupiah, applied to listDataBerat, so x labels are the unpadded month
     * numbers.
     */
    private void viewGrafikBerat() {
        lineChartBerat.removeAllViews();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> labels = new ArrayList<String>();
        for (int i=0; i<listDataBerat.size(); i++) {
            entries.add(new Entry(listDataBerat.get(i).getValue(), i));
            labels.add(listDataBerat.get(i).getTanggal());
        }
        LineDataSet dataset = new LineDataSet(entries, "Omset (kg)");
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset.setColor(Color.BLUE);
        dataset.setDrawValues(false);
        LineData dataGrafik = new LineData(labels, dataset);
        dataGrafik.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return ""+(long)v;
            }
        });
        lineChartBerat.setData(dataGrafik);
        lineChartBerat.invalidate();
        lineChartBerat.animateY(5000);
        lineChartBerat.setScaleEnabled(false);
        lineChartBerat.setDescription("");
        lineChartBerat.getAxisRight().setEnabled(false);
        lineChartBerat.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
    }
}
