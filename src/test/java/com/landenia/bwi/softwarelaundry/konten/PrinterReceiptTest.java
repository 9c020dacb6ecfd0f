/*
 * Robolectric tests that drive the printer screen, its device list and the cashier screen against
 * Robolectric's shadow Bluetooth adapter, then check the bytes that reach the printer socket. Each
 * test starts with Bluetooth on, two bonded printers and a cleared static Session, which holds the
 * printer service, connected device and printer name. connect() walks the real UI path: search
 * button, DeviceListActivity, row click, result handed back to PrinterActivity, then a wait for
 * the service to finish connecting. received() decodes everything written to the one shared RFCOMM
 * socket.
 */
package com.landenia.bwi.softwarelaundry.konten;

import static com.landenia.bwi.softwarelaundry.konten.Kit.idle;
import static com.landenia.bwi.softwarelaundry.konten.Kit.runTasksInline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.bwi.softwarelaundry.HomeActivity;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.Session;
import com.landenia.bwi.softwarelaundry.database.DatabaseManager;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.zj.btsdk.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/** Jobs 10 and 18: the printer screen reaches a paired Bluetooth printer, and so does the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PrinterReceiptTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The two bonded printers; setUp gives them fixed addresses and names, and tests pick one by
     * the row text built from both.
     */
    private BluetoothDevice kasir, dapur;
    /**
     * Row texts of the device list as last shown by connect, in list order.
     */
    private List<String> shownDevices;

    @Before
    public void setUp() {
        // Session is static and outlives activities, so it is cleared before each test as well as
        // after.
        clearSession();
        runTasksInline();
        // With the adapter on, PrinterActivity does not ask to enable Bluetooth; the third test
        // turns it off to reach that path.
        shadowOf(adapter).setEnabled(true);
        kasir = paired("00:11:22:33:44:55", "Printer Kasir");
        dapur = paired("66:77:88:99:AA:BB", "Printer Dapur");
        // A HashSet has no fixed order, so the first test compares the listed devices as a set.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(kasir, dapur)));
    }

    @After
    public void clearSession() {
        Session.setmService(null);
        Session.setCon_dev(null);
        Session.setNamaprinter("");
        Session.setmBluetoothAdapter(null);
    }

    @Test
    public void pickedPrinterConnectsPrintsTestAndDisconnects() throws Exception {
        PrinterActivity printer = connect(dapur);
        assertEquals(new HashSet<>(Arrays.asList("Printer Kasir\n00:11:22:33:44:55",
                "Printer Dapur\n66:77:88:99:AA:BB")), new HashSet<>(shownDevices));
        // After connect() returns, the service reports state 3; after the disconnect button it
        // reports 0.
        assertEquals(3, Session.getmService().getState());
        assertSame(dapur, Session.getCon_dev());
        assertEquals("Printer Dapur", Session.getNamaprinter());
        assertEquals("Printer Dapur", text(printer, R.id.textPrinter));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnKasir).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Opening the cashier with a printer connected passes an empty transaction code, the same
        // one saveTransaction uses to start a transaction.
        assertEquals(new ComponentName(ctx, KasirActivity.class), next.getComponent());
        assertEquals("", next.getStringExtra("kodetransaksi"));

        printer.findViewById(R.id.btnTesPrinter).performClick();
        // The test-print button writes exactly "Test\n\n" and nothing else has been sent on this
        // socket yet.
        assertEquals("Test\n\n", received());
        printer.findViewById(R.id.btnPutuskanPrinter).performClick();
        // socket() returns the same socket the service used, so its state shows the disconnect.
        assertFalse(socket().isConnected());
        assertEquals(0, Session.getmService().getState());
        assertEquals("Tidak ada printer terhubung", text(printer, R.id.textPrinter));
        // A freshly built screen also shows no printer, which proves the disconnect was stored in
        // Session and not only in the label.
        assertEquals("Tidak ada printer terhubung",
                text(Robolectric.buildActivity(PrinterActivity.class).setup().get(), R.id.textPrinter));
    }

    @Test
    public void savedTransactionReceiptReachesPrinter() throws Exception {
        DatabaseManager dm = seed();
        // These setting rows become the first three receipt lines, followed by a blank line.
        dm.insertRow("setting", new String[]{"id", "nilai"}, new String[]{"NAMA PERUSAHAAN", "Laundry Bersih"});
        dm.insertRow("setting", new String[]{"id", "nilai"}, new String[]{"ALAMAT PERUSAHAAN", "Jl. Melati 5"});
        dm.insertRow("setting", new String[]{"id", "nilai"}, new String[]{"TELEPON PERUSAHAAN", "0333-123456"});
        connect(kasir);
        saveTransaction();

        // The code is generated on save, so it is read back from the only transaction row.
        String kode = dm.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getROWS(), null, null, null)
                .get(0).get(TblTransaksi.getIndexKode()).toString();
        String line = "--------------------------------\n";
        // Worked receipt: price 5000 prints as "5.000", weight 3 gives total 3 × 5000 = 15000,
        // printed "15.000"; items come sorted, Celana before Kemeja, each with qty 1.
        assertEquals("Laundry Bersih\nJl. Melati 5\n0333-123456\n\n"
                + "Faktur    : " + kode + "\nPelanggan : Budi\nPaket     : Cuci Setrika\n"
                + "Harga/Kg  : 5.000\nBerat     : 3 kg\n"
                + line + "           Item           | Qty \n" + line
                + "Celana                    |    1\nKemeja                    |    1\n"
                + line + "\nTotal              :      15.000\n\n\n", received());
    }

    @Test
    public void bluetoothOffAsksToEnableAndFailedConnectLeavesNoPrinter() throws Exception {
        shadowOf(adapter).setEnabled(false);
        PrinterActivity off = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(off).getNextStartedActivityForResult();
        // With Bluetooth off, the screen starts the system enable request for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        TextView cari = off.findViewById(R.id.btnCariPrinterBluetooth);
        // The search button is greyed while Bluetooth is off and turns white once the request
        // returns OK.
        assertEquals(0xffcccccc, cari.getCurrentTextColor());
        fingerTap(off.findViewById(R.id.btnTesPrinter)); // greyed out, so the taps do nothing
        fingerTap(off.findViewById(R.id.btnPutuskanPrinter));
        shadowOf(adapter).setEnabled(true);
        // The adapter is switched on before the result is delivered, as a user's OK would leave
        // it.
        shadowOf(off).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(Color.WHITE, cari.getCurrentTextColor());

        socket().close(); // Robolectric's socket refuses connect() once closed: the printer is out of reach
        PrinterActivity printer = connect(kasir);
        // Connecting to the closed socket fails, the service shows this toast and no device is
        // stored.
        assertEquals("Unable to connect device", ShadowToast.getTextOfLatestToast());
        assertEquals("Tidak ada printer terhubung", text(printer, R.id.textPrinter));
        assertEquals("Tidak ada printer terhubung",
                text(Robolectric.buildActivity(PrinterActivity.class).setup().get(), R.id.textPrinter));

        seed();
        saveTransaction();
        // Saving with no printer connected gives this toast instead of printing.
        assertEquals("Tidak ada printer terhubung", ShadowToast.getTextOfLatestToast());
    }

    private BluetoothDevice paired(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Printer screen: "Cari printer", pick the device's row in the device list, wait for the connection. */
    private PrinterActivity connect(BluetoothDevice device) throws InterruptedException {
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        // The search button starts DeviceListActivity; the intent is kept so the result can be
        // returned against it.
        printer.findViewById(R.id.btnCariPrinterBluetooth).performClick();
        Intent search = shadowOf(printer).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, search).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        shownDevices = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row view is a TextView holding "name\naddress", which the lookup below
            // rebuilds.
            shownDevices.add(((TextView) rows.getAdapter().getView(i, null, rows)).getText().toString());
        }
        int pos = shownDevices.indexOf(device.getName() + "\n" + device.getAddress());
        // performItemClick takes the view, position and id; the position also serves as the id.
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
        // Hands the list's result back to PrinterActivity, as the framework would after the list
        // finishes; this starts the connection.
        shadowOf(printer).receiveResult(search, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        BluetoothService service = Session.getmService();
        // Connecting runs off the main thread: poll every 10 ms while the state is 2, giving up
        // after 500 tries (5 s), then idle so the screen catches up.
        for (int i = 0; i < 500 && service.getState() == 2; i++) Thread.sleep(10);
        idle();
        return printer;
    }

    private DatabaseManager seed() {
        DatabaseManager dm = new DatabaseManager(ctx);
        dm.insertRow("pelanggan", new String[]{"id", "nama", "alamat"}, new String[]{"0812", "Budi", "Jl. Mawar"});
        dm.insertRow("paket", new String[]{"nama", "harga"}, new String[]{"Cuci Setrika", "5000"});
        dm.insertRow("item", new String[]{"nama", "gambar"}, new String[]{"Kemeja", ""});
        // Items are inserted Kemeja first; the cashier's picker lists them sorted, so row 0 is
        // Celana.
        dm.insertRow("item", new String[]{"nama", "gambar"}, new String[]{"Celana", ""});
        return dm;
    }

    /** Cashier: customer, package, weight 3, the two items (sorted: Celana, Kemeja), then Simpan. */
    private void saveTransaction() {
        Intent intent = new Intent(ctx, KasirActivity.class).putExtra("kodetransaksi", "");
        KasirActivity k = Robolectric.buildActivity(KasirActivity.class, intent).setup().get();
        // Lets the cashier screen finish its setup before its pickers are opened.
        idle();
        // Row 0 of each picker is the only customer and the only package seeded.
        pickRow(k, R.id.textNamaPelanggan, 0);
        pickRow(k, R.id.textNamaPaket, 0);
        k.findViewById(R.id.textBerat).performClick();
        Dialog berat = ShadowDialog.getLatestDialog();
        ((EditText) berat.findViewById(R.id.textBerat)).setText("3");
        berat.findViewById(R.id.btnSimpan).performClick();
        pickRow(k, R.id.btnTambahItem, 0);
        pickRow(k, R.id.btnTambahItem, 1);
        // Saving the transaction also prints its receipt to the connected printer.
        k.findViewById(R.id.btnSimpan).performClick();
        idle();
    }

    private void pickRow(Activity activity, int opener, int pos) {
        activity.findViewById(opener).performClick();
        // The picker just opened is the latest dialog; its list is read from it.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    /** The one RFCOMM socket Robolectric hands out for the printers' serial-port service. */
    private BluetoothSocket socket() throws IOException {
        // Asking kasir for the socket also serves dapur's prints, since the first test reads
        // dapur's output through it.
        return kasir.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private String received() throws IOException {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        // available() sizes the buffer to all bytes written so far, and readFully takes exactly
        // that many.
        byte[] bytes = new byte[sink.available()];
        new DataInputStream(sink).readFully(bytes);
        // The receipt text is plain ASCII, so GBK decoding gives it back unchanged.
        return new String(bytes, "GBK");
    }

    /** A finger's tap, which, unlike performClick, a disabled button ignores. */
    private static void fingerTap(View button) {
        long now = SystemClock.uptimeMillis();
        // Down then up 50 ms later at (1, 1), inside the button, forms one tap through the view's
        // normal touch handling.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
