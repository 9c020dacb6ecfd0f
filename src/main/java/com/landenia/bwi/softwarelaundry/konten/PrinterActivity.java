/*
 * Lets the user switch Bluetooth on, pick a printer, print a test line and disconnect, keeping the
 * adapter, BluetoothService, chosen device and printer name in Session so a later instance of this
 * screen finds them. onCreate fetches views and the adapter. onStart either asks for Bluetooth to
 * be enabled or sets up the service and picks a button layout from whether Session holds a device.
 * onResume starts an idle service. A device picked in DeviceListActivity comes back through
 * onActivityResult, which connects. The handler then updates the screen on connect, loss or
 * failure, and every button change goes through enable().
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.softwarelaundry.HomeActivity;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.Session;
import com.zj.btsdk.BluetoothService;

public class PrinterActivity extends AppCompatActivity {
    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;

    public static final int MESSAGE_WRITE = 3;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    /**
     * Set in initComponents; onStart, the handler and the button actions all write to these, so
     * they must be assigned before any of those run.
     */
    ImageView imageViewBluetooth, imageViewPrinter;
    TextView textStatusBluetooth, textPrinter;
    Button btnActifkanBluetooth, btnCariPrinterBluetooth, btnTesPrinter, btnPutuskanPrinter;
    //member object for the bluetooth service
    BluetoothService mService = null;
    //connected printer device
    BluetoothDevice con_dev = null;
    // Request Code
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Passed to startActivityForResult and matched in onActivityResult: 1 marks the
     * DeviceListActivity picker, 2 the system prompt to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Taken from Session if an earlier instance stored one, otherwise from the default adapter,
     * which is then stored.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created in a field initializer, so it binds to the looper of the thread building the
     * activity, the main thread, and handleMessage may touch views. onStart hands it to each
     * BluetoothService this instance creates.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // For a state change, arg1 carries the state. Only STATE_CONNECTED changes the
                    // screen.
                    switch (msg.arg1) {
                        // Connected layout: only test and disconnect stay usable. The label shows
                        // the name onActivityResult stored in namaprinter, and the Bluetooth icon
                        // is not changed here.
                        case BluetoothService.STATE_CONNECTED:
                            //Set Connect Device,Can Send Msg
                            Toast.makeText(getApplicationContext(), "Connect successful", Toast.LENGTH_SHORT).show();
                            //ActifkanBluetooth
                            enable(btnActifkanBluetooth, false);
                            //Cari Printer
                            enable(btnCariPrinterBluetooth, false);
                            //enable Test Printer Button
                            enable(btnTesPrinter, true);
                            //enable Putus printer Button
                            enable(btnPutuskanPrinter, true);

                            //rename TextView Printer
                            textPrinter.setText(namaprinter);

                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("Printer", "Connecting.....");
                            break;
                        case BluetoothService.STATE_LISTEN:
                        case BluetoothService.STATE_NONE:
                            Log.d("Printer", "None.....");
                            break;
                    }
                    break;
                // Both cases below put the screen back into the "no printer" layout.
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT).show();
                    //Cari Printer
                    enable(btnCariPrinterBluetooth, true);
                    //disable Test Printer Button
                    enable(btnTesPrinter, false);
                    //disable Putus printer Button
                    enable(btnPutuskanPrinter, false);

                    //set default teks
                    textPrinter.setText("Tidak ada printer terhubung");
                    // The stored device goes, so a later start shows the "no printer" layout.
                    Session.setCon_dev(null);
                    // mService is null only when this instance never built or fetched a service,
                    // as when Bluetooth was off at onStart. The enable button is offered again and
                    // Session's service is cleared, so the next onStart builds a fresh one.
                    if (mService == null) {
                        enable(btnActifkanBluetooth, true);

                        Session.setmService(null);
                    }
                    break;
                // Reached when the connect() started in onActivityResult fails. That method had
                // already switched to the connected layout, so the buttons, label and stored
                // device are rolled back here.
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(), "Unable to connect device", Toast.LENGTH_SHORT).show();
                    //Cari Printer
                    enable(btnCariPrinterBluetooth, true);
                    //disable Test Printer Button
                    enable(btnTesPrinter, false);
                    //disable Putus printer Button
                    enable(btnPutuskanPrinter, false);

                    //set default teks
                    textPrinter.setText("Tidak ada printer terhubung");
                    Session.setCon_dev(null);

                    if (mService == null) {
                        enable(btnActifkanBluetooth, true);

                        Session.setmService(null);
                    }
                    break;
            }
        }
    };

    /**
     * Set when a device is picked in onActivityResult. Shown once the handler reports
     * STATE_CONNECTED.
     */
    String namaprinter = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);

        // memunculkan ikon & tulisan kembali
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // permitAll lifts the StrictMode thread checks, so disk or network work done on the UI
        // thread is neither flagged nor penalized.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Must run first: it sets mBluetoothAdapter and the views that onStart reads.
        initComponents();


        // ADS
        AdView mAdView;
        // Needs a view with id adView in activity_printer; the request carries default options
        // only.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    // mengaktifkan ikon kembali pada actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        // The action bar's up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private void initComponents() {


        imageViewBluetooth = (ImageView) findViewById(R.id.imageViewBluetooth);
        imageViewPrinter = (ImageView) findViewById(R.id.imageViewPrinter);
        textStatusBluetooth = (TextView) findViewById(R.id.textStatusBluetooth);
        textPrinter = (TextView) findViewById(R.id.textPrinter);
        // Default label until onStart or the handler finds a printer.
        textPrinter.setText("Tidak ada printer terhubung");
        btnActifkanBluetooth = (Button) findViewById(R.id.btnActifkanBluetooth);
        btnCariPrinterBluetooth = (Button) findViewById(R.id.btnCariPrinterBluetooth);
        btnTesPrinter = (Button) findViewById(R.id.btnTesPrinter);
        btnPutuskanPrinter = (Button) findViewById(R.id.btnPutuskanPrinter);


        // Each button maps to one private action; whether a tap does anything depends on the
        // enabled state set through enable().
        btnActifkanBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingBluetooth();
            }
        });

        btnCariPrinterBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPrinter();
            }
        });

        btnTesPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testPrinter();
            }
        });

        btnPutuskanPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectPrinter();
            }
        });

        // Get local Bluetooth adapter
        if (Session.getmBluetoothAdapter() == null) {
            // First visit: look up the device's adapter. Later instances reuse the one kept in
            // Session.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Android anda tidak mendukung fitur bluetooth", Toast.LENGTH_SHORT).show();
                // Without Bluetooth the screen closes after the toast.
                finish();
            } else {
                Session.setmBluetoothAdapter(mBluetoothAdapter);
            }
        } else {
            mBluetoothAdapter = Session.getmBluetoothAdapter();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Three layouts: Bluetooth off, so only the enable button; on with no device in Session,
        // so only search; on with a device, so test and disconnect. For example, coming back after
        // a successful pick shows the third layout.
        if (!mBluetoothAdapter.isEnabled()) {  //bluetooth the closed state

            enable(btnActifkanBluetooth, true);
            enable(btnCariPrinterBluetooth, false);
            enable(btnTesPrinter, false);
            enable(btnPutuskanPrinter, false);

            imageViewBluetooth.setImageResource(R.drawable.ic_bluetooth_nonaktif);

            //meminta bluetooth diaktifkan
            final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer returns in onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {                //FitureBluetooth open
            //Bluetooth ready, initialize bluetooth Service mService open
            if (Session.getmService() == null) {
                // A service is built only when Session has none. A reused service keeps the
                // handler of the instance that built it.
                if (mService == null) {
                    mService = new BluetoothService(this, mHandler);
                    Session.setmService(mService);
                }
            } else {
                mService = Session.getmService();
            }

            if (Session.getCon_dev() == null) {
                //bluetooth state open, select printer
                enable(btnActifkanBluetooth, false);
                enable(btnCariPrinterBluetooth, true);
                enable(btnTesPrinter, false);
                enable(btnPutuskanPrinter, false);

                imageViewBluetooth.setImageResource(R.drawable.ic_bluetooth_aktif);
            } else {
                //printer connect
                enable(btnActifkanBluetooth, false);
                enable(btnCariPrinterBluetooth, false);
                enable(btnTesPrinter, true);
                enable(btnPutuskanPrinter, true);

                // Read from Session because a new instance starts with namaprinter empty.
                textPrinter.setText(Session.getNamaprinter());
                imageViewBluetooth.setImageResource(R.drawable.ic_bluetooth_aktif);
            }
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Skipped when Bluetooth was off at onStart. Only a service in STATE_NONE is started, so
        // one that is connecting or connected is left alone.
        if (mService != null)
            if (mService.getState() == BluetoothService.STATE_NONE) {
                mService.start();
            }
    }


    @Override
    public void onBackPressed() {
        // The activity is not finished. REORDER_TO_FRONT brings an existing HomeActivity forward
        // instead of stacking a new one.
        Intent i = new Intent(PrinterActivity.this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    private void openSettingBluetooth() {
        Intent intentOpenBluetoothSettings = new Intent();
        // No result is awaited; after the user returns, onStart redraws the layout from the
        // adapter's state.
        intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intentOpenBluetoothSettings);
    }


    private void searchPrinter() {
        // The picker returns the chosen address under EXTRA_DEVICE_ADDRESS with request code 1.
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    private void disconnectPrinter() {
        // The service object stays in Session and in mService, so the next onResume calls start()
        // again if it reports STATE_NONE.
        mService.stop();
        // Forgetting the device lets a later start show the "no printer" layout.
        Session.setCon_dev(null);
        textPrinter.setText("Tidak ada printer terhubung");
        // Bluetooth is still on, so only search is offered again.
        enable(btnActifkanBluetooth, false);
        enable(btnCariPrinterBluetooth, true);
        enable(btnTesPrinter, false);
        enable(btnPutuskanPrinter, false);

        imageViewBluetooth.setImageResource(R.drawable.ic_bluetooth_aktif);
    }

    private void testPrinter() {
        // The word plus two line feeds, so the printed text is followed by blank lines.
        String msg = "Test\n\n";

        // The service is asked to encode the text as GBK. The test button is enabled only in
        // connected layouts, where mService has been set.
        mService.sendMessage(msg, "GBK");
    }

    /**
     * Changes the background and text colour, and enables or disables the button, so a button
     * shown as inactive does not respond to taps.
     */
    private void enable(Button btn, boolean enable) {
        // Toggling the enabled flag together with the colours keeps a button's look and its tap
        // response in step.
        btn.setEnabled(enable);

        if (enable) {

            //button yang aktif
            btn.setBackgroundResource(R.drawable.bg_warna_biru);
            btn.setTextColor(Color.WHITE);

        } else {

            //button yang non aktif
            btn.setBackgroundColor(0xFFeeeeee);
            btn.setTextColor(0xffcccccc);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:     //connection result
                if (resultCode == Activity.RESULT_OK) {   //connected ok
                    // Expects the picker to return extras. The address is resolved to a
                    // BluetoothDevice by the service.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    //get the BLuetoothDevice object

                    con_dev = mService.getDevByMac(address);
                    // The name is kept in the field for the handler and in Session for a later
                    // instance's onStart.
                    namaprinter = con_dev.getName();

                    // connect() is started, and the buttons switch to the connected layout
                    // straight away. The icon shows "connecting" until the handler reports
                    // STATE_CONNECTED or a failure.
                    mService.connect(con_dev);
                    // Stored before the link is up. If it fails or drops, the handler clears it
                    // again.
                    Session.setCon_dev(con_dev);
                    Session.setNamaprinter(namaprinter);
                    enable(btnActifkanBluetooth, false);
                    enable(btnCariPrinterBluetooth, false);
                    enable(btnPutuskanPrinter, true);
                    enable(btnTesPrinter, true);

                    imageViewBluetooth.setImageResource(R.drawable.ic_bluetooth_connecting);
                }
                break;
            case REQUEST_ENABLE_BT:         //when the request to enable bluetooth return
                // The user accepted the prompt. No service is created here; mService stays as
                // onStart left it.
                if (resultCode == Activity.RESULT_OK) {   //bluetooth  is open
                    Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG).show();

                    enable(btnActifkanBluetooth, false);
                    enable(btnCariPrinterBluetooth, true);
                    enable(btnPutuskanPrinter, false);
                    enable(btnTesPrinter, false);

                    imageViewBluetooth.setImageResource(R.drawable.ic_bluetooth_aktif);

                }
                break;
        }
    }
}
