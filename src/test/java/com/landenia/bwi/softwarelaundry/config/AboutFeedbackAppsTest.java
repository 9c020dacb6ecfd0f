/*
 * Robolectric tests for the about screen, its feedback dialog and the app list. Each test runs
 * against an AppsServer on a random loopback port; its address replaces Konfigurasi.server and is
 * restored afterwards. Replies arrive off the main thread, so the helpers poll: waitUntil sleeps
 * in 50 ms steps and idles the main looper, and answer sends the form and returns the toast that
 * follows. The server records posted feedback, so tests can check what arrived and that refused
 * forms sent nothing.
 */
package com.landenia.bwi.softwarelaundry.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landenia.bwi.softwarelaundry.AppsActivity;
import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.TentangActivity;
import com.landenia.bwi.softwarelaundry.fungsi.AppController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import appsserver.AppsServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-21 against the in-process apps server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackAppsTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final List<String> BUILT_IN = List.of("Catatan Keuangan", "Kedai Ku", "Tukik",
            "Enjoy Banyuwangi", "Ular Tangga", "Get Apk File");
    /**
     * Captured when the test instance is constructed, before startServer changes it, so stopServer
     * can restore the shared static for later tests.
     */
    private final String oldServer = Konfigurasi.server;
    private AppsServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppsServer(new File("stubs/server"));
        // Port 0 lets the server pick a free port, and start returns it, so the test does not rely
        // on any fixed port being free.
        Konfigurasi.server = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void stopServer() {
        Konfigurasi.server = oldServer;
        server.stop();
    }

    @Test
    public void aboutShowsVersionAndOpensStoreAppsAndWebsite() {
        TentangActivity a = Robolectric.buildActivity(TentangActivity.class).setup().get();
        assertEquals("Software Laundry V1.0", ((TextView) a.findViewById(R.id.textVersi)).getText().toString());
        a.findViewById(R.id.btnBeriBintang).performClick();
        assertEquals(STORE + "com.landenia.bwi.softwarelaundry", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.btnAplikasiLain).performClick();
        assertEquals(AppsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnWebsite).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website link is built from the configured server address, so it points at the test
        // server.
        assertEquals(Konfigurasi.server + "index.php?app=SoftwareLaundry", web.getDataString());
    }

    @Test
    public void feedbackWithTheRightSumIsPostedToTheServer() throws Exception {
        Dialog d = openFeedback();
        assertEquals("Terimakasih atas saran anda.", answer(d, "Tambahkan cetak ulang nota & diskon", sum(d)));
        assertFalse(d.isShowing());
        // The server must have received exactly one entry, holding the typed text unchanged,
        // including the & and spaces, plus the app name.
        assertEquals(List.of(Map.of("saran", "Tambahkan cetak ulang nota & diskon", "app", "Software Laundry")),
                server.getSaran());
    }

    @Test
    public void feedbackIsRefusedWithoutTextRightSumServerOrNetwork() throws Exception {
        Dialog d = openFeedback();
        String sum = sum(d);
        assertEquals("Masukkan saran anda.", answer(d, "", sum));
        assertEquals("Jawab pertanyaan penjumlahan tersebut.", answer(d, "Bagus", ""));
        // A number one too high and a word instead of digits must both be refused with the same
        // message.
        assertEquals("Jawaban penjumlahan salah.", answer(d, "Bagus", String.valueOf(Integer.parseInt(sum) + 1)));
        assertEquals("Jawaban penjumlahan salah.", answer(d, "Bagus", "tujuh"));
        assertTrue(server.getSaran().isEmpty());
        server.stop();
        // With the server stopped, the post cannot connect and the dialog reports a save failure.
        assertEquals("Data gagal disimpan.", answer(d, "Bagus", sum));
        // A server that takes the request and never answers: the tap returns at once, not after
        // the request's timeout, and the failure shows when the server hangs up.
        int shown = ShadowToast.shownToastCount();
        // A backlog of 1 on loopback: the OS queues the connection but nothing reads it, so the
        // request hangs until accept and close below drop it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Konfigurasi.server = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            long start = System.nanoTime();
            send(d, "Bagus", sum);
            // Two seconds in nanoseconds: sending must return long before any network timeout
            // could pass.
            assertTrue("the tap waited for the server", System.nanoTime() - start < 2_000_000_000L);
            silent.accept().close();
        }
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Data gagal disimpan.", ShadowToast.getTextOfLatestToast());
        goOffline();
        // With no active network, the dialog refuses with a connection message and stays open for
        // another try.
        assertEquals("Sambungan internet tidak tersedia", answer(d, "Bagus", sum));
        assertTrue(d.isShowing());
    }

    @Test
    public void appListOnlineShowsTheServersAppsAndOpensTheirStorePage() throws Exception {
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = loadedList(a);
        assertEquals(List.of("Jadwal Siram", "Kamus Kebun", "Hitung Arisan"), names(list));
        // getView builds the third row, the server's third app, outside the list's own layout
        // pass.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Catat setoran dan giliran arisan \"RT\" dengan mudah", text(row, R.id.textDeskripsi));
        NetworkImageView icon = row.findViewById(R.id.imageviewIcon);
        // Measured and laid out by hand at 480 px wide so the NetworkImageView gets a size. It
        // starts loading only once it has a size, and isCached needs that same width, height and
        // scale type.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        ImageLoader loader = AppController.getInstance().getImageLoader();
        String url = Konfigurasi.server + "myapp/gambar/hitungarisan.png";
        waitUntil(() -> loader.isCached(url, icon.getWidth(), icon.getHeight(), icon.getScaleType()));
        assertTrue("icon not loaded from " + url, loader.isCached(url, icon.getWidth(), icon.getHeight(), icon.getScaleType()));
        // Clicking the row must open the store page for the package the server listed for that
        // app.
        list.performItemClick(row, 2, 2);
        assertEquals(STORE + "com.example.bwi.hitungarisan", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void appListOfflineShowsTheBuiltInAppsAndOpensTheirStorePage() throws Exception {
        goOffline();
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = loadedList(a);
        assertEquals(BUILT_IN, names(list));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(STORE + "com.example.bwi.kedaiku", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void appListFallsBackToBuiltInAppsWhenTheServerGivesNoList() throws Exception {
        server.stop();
        // A server started on a different root gives no list. The app list must still show the
        // built-in apps, both then and after the server stops.
        server = new AppsServer(new File("stubs/server/no-such-dir"));
        Konfigurasi.server = "http://127.0.0.1:" + server.start(0) + "/";
        assertEquals(BUILT_IN, names(loadedList(Robolectric.buildActivity(AppsActivity.class).setup().get())));
        server.stop();
        assertEquals(BUILT_IN, names(loadedList(Robolectric.buildActivity(AppsActivity.class).setup().get())));
    }

    private Dialog openFeedback() {
        TentangActivity a = Robolectric.buildActivity(TentangActivity.class).setup().get();
        a.findViewById(R.id.btnSaran).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** The answer to the dialog's question "a + b =". */
    private static String sum(Dialog d) {
        // Splits "a + b =" on spaces, so q[0] is a and q[2] is b; for "3 + 4 =" the answer is "7".
        String[] q = ((TextView) d.findViewById(R.id.textCapta)).getText().toString().split(" ");
        return String.valueOf(Integer.parseInt(q[0]) + Integer.parseInt(q[2]));
    }

    /** Sends and gives the toast that answers it, waiting (at most 10 s) for the server's reply. */
    private static String answer(Dialog d, String saran, String jawaban) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        send(d, saran, jawaban);
        // Waits for a toast newer than the count taken before sending, so an older toast cannot be
        // taken for the answer.
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void send(Dialog d, String saran, String jawaban) {
        ((EditText) d.findViewById(R.id.textSaran)).setText(saran);
        ((EditText) d.findViewById(R.id.textJawaban)).setText(jawaban);
        d.findViewById(R.id.btnSimpan).performClick();
    }

    private static void goOffline() {
        // Clearing the active network info makes the app's connectivity checks see no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits (at most 10 s) for background work, running what it posts to the main thread. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms cap the wait at 10 s. On timeout it simply returns, and the caller's
        // assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListView loadedList(AppsActivity a) throws InterruptedException {
        ListView list = a.findViewById(R.id.listView);
        // A non-null adapter is taken as the sign that loading has finished.
        waitUntil(() -> list.getAdapter() != null);
        assertNotNull("app list not loaded", list.getAdapter());
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so names come from the data even for rows
            // that are off screen.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.textNama));
        }
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
