/*
 * Robolectric tests of the progress screen, which lists transactions under status tabs and lets a
 * row's dialog change its status, delete it or open it for editing in the cashier screen. setUp
 * seeds master data and transaction TR001 dated today with one item row. move() taps the single
 * row on a tab, presses a status button and checks both the stored status and that the row left
 * the tab; codes() reads a tab's transaction codes, skipping the list's header and footer.
 */
package com.landenia.bwi.softwarelaundry.konten;

import static com.landenia.bwi.softwarelaundry.konten.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.landenia.bwi.softwarelaundry.R;
import com.landenia.bwi.softwarelaundry.database.TblTransaksi;
import com.landenia.bwi.softwarelaundry.database.TblTransaksiitem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgresActivityTest {
    private final String today = LocalDate.now().toString();
    private ProgresActivity progres;

    @Before
    public void setUp() {
        runTasksInline();
        seedMaster();
        seedTransaksi("TR001", today, "3", "15000", "BARU");
        // Item 1 is the one the detail dialog shows as Celana, with qty 2.
        seed(TblTransaksiitem.getTABLE(), new String[]{"kode", "item", "qty"}, "TR001", "1", "2");
    }

    @Test
    public void transactionMovesThroughTheTabsWithItsNamesAndItems() {
        // Opened the way the home screen's Progres button opens it.
        progres = Robolectric.buildActivity(ProgresActivity.class, fromHome(R.id.btnProgres)).setup().get();
        idle();
        ListView list = progres.findViewById(R.id.listView);
        assertEquals(Arrays.asList("TR001"), codes(R.id.btnBaru));
        // Row 0 is the header, so the first transaction sits at row 1.
        assertEquals("Budi", text(row(list, 1), R.id.textPelanggan));
        assertEquals("Kiloan", text(row(list, 1), R.id.textPaket));
        assertEachRowOnce(list);
        // Tapping a transaction opens a dialog listing its items.
        tap(list, 1);
        ListView shownItems = dialog().findViewById(R.id.listView);
        assertEquals("Celana", text(row(shownItems, 0), R.id.textNamaItem));
        assertEquals("2", text(row(shownItems, 0), R.id.textQty));

        move(R.id.btnBaru, R.id.btnDikerjakan, "DIKERJAKAN");
        // Moving back to BARU is allowed, so the row can go forward again afterwards.
        move(R.id.btnDikerjakan, R.id.btnBaru, "BARU");
        move(R.id.btnBaru, R.id.btnDikerjakan, "DIKERJAKAN");
        move(R.id.btnDikerjakan, R.id.btnSelesai, "SELESAI");
        move(R.id.btnSelesai, R.id.btnDiambil, "DIAMBIL");
        // Once DIAMBIL, the transaction is on none of the three tabs.
        assertEquals(0, codes(R.id.btnBaru).size() + codes(R.id.btnDikerjakan).size() + codes(R.id.btnSelesai).size());
    }

    @Test
    public void hapusDeletesTheRowWithItsItemsAndUbahEditsTheSameRow() {
        seedTransaksi("TR002", today, "1", "5000", "BARU");
        seed(TblTransaksiitem.getTABLE(), new String[]{"kode", "item", "qty"}, "TR002", "2", "1");
        progres = Robolectric.buildActivity(ProgresActivity.class).setup().get();
        idle();
        // Row 1 holds TR001, the first listed, which the delete below removes.
        tap(progres.findViewById(R.id.listView), 1);
        press(R.id.btnHapus);
        idle();
        assertNull(kasir("TR001"));
        // Only TR002's item rows remain, so TR001's items went with it.
        assertEquals(Arrays.asList(Arrays.asList("TR002")),
                rows(TblTransaksiitem.getTABLE(), new String[]{"kode"}, null));
        assertEquals(Arrays.asList("TR002"), codes(R.id.btnBaru));

        tap(progres.findViewById(R.id.listView), 1);
        press(R.id.btnUbah);
        // Ubah starts the cashier screen with the row's code.
        Intent ubah = shadowOf(progres).getNextStartedActivity();
        assertEquals("TR002", ubah.getStringExtra("kodetransaksi"));
        KasirActivity kasir = Robolectric.buildActivity(KasirActivity.class, ubah).setup().get();
        idle();
        // The cashier loads the stored row: weight 1 and total 5000.
        assertEquals(Arrays.asList("TR002", "Budi", "Kiloan", "1", "5000"), Arrays.asList(
                text(kasir.getWindow().getDecorView(), R.id.textKode),
                text(kasir.getWindow().getDecorView(), R.id.textNamaPelanggan),
                text(kasir.getWindow().getDecorView(), R.id.textNamaPaket),
                text(kasir.getWindow().getDecorView(), R.id.textBerat),
                text(kasir.getWindow().getDecorView(), R.id.textTotal)));
        kasir.findViewById(R.id.textBerat).performClick();
        ((EditText) dialog().findViewById(R.id.textBerat)).setText("4");
        press(R.id.btnSimpan);
        kasir.findViewById(R.id.btnSimpan).performClick();
        // Saving an existing transaction asks for confirmation; the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Still one transaction, so the edit updated TR002 rather than adding a row.
        assertEquals(1, rows(TblTransaksi.getTABLE(), new String[]{"kode"}, null).size());
        // Weight 4 at the package price: 4 × 5000 = 20000, the same price that gave 5000 for 1 kg.
        assertEquals("20000", kasir("TR002").get(TblTransaksi.getIndexTotal()));
        assertEquals("4", kasir("TR002").get(TblTransaksi.getIndexBerat()));
    }

    /** Opens a tab, taps its only row, presses a status button; the status is stored and the row shows on its tab. */
    private void move(int fromTab, int button, String status) {
        assertEquals(Arrays.asList("TR001"), codes(fromTab));
        tap(progres.findViewById(R.id.listView), 1);
        press(button);
        idle();
        assertEquals(status, kasir("TR001").get(TblTransaksi.getIndexStatus()));
        assertEquals(0, codes(fromTab).size());
    }

    /** Codes listed under a tab; the list has a header and a footer view. */
    private List<String> codes(int tab) {
        progres.findViewById(tab).performClick();
        idle();
        ListView list = progres.findViewById(R.id.listView);
        List<String> codes = new ArrayList<>();
        // Index 0 is the header and the last index the footer, so only the rows between them are
        // read.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) codes.add(text(row(list, i), R.id.textKode));
        return codes;
    }
}
