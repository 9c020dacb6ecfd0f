/*
 * Seeds transactions on three days of the current year and two days before it. It then opens the
 * chart screen as the home menu would and compares each line chart's points with totals the test
 * adds up itself. seedMonth writes a row and, when given arrays, adds its amount and weight to its
 * month's slot, so the expected lists hold one value per month from January to the current month.
 */
package com.landenia.bwi.softwarelaundry.konten;

import static com.landenia.bwi.softwarelaundry.konten.Kit.*;
import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.landenia.bwi.softwarelaundry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GrafikActivityTest {

    @Test
    public void eachMonthOfThisYearGetsItsMoneyAndWeightTotals() {
        LocalDate today = LocalDate.now(), january = today.withDayOfYear(1);
        int months = today.getMonthValue();
        float[] money = new float[months], weight = new float[months];
        seedMonth(january.plusDays(9), "10000", "2", money, weight);
        seedMonth(january.plusDays(19), "5000", "1.5", money, weight);
        seedMonth(today, "7000", "3", money, weight);
        // Rows from earlier years, including the December just before this January, get no arrays
        // because they must not count toward any month.
        seedMonth(today.minusYears(1), "99999", "9", null, null);
        seedMonth(january.minusDays(1), "88888", "8", null, null); // last December

        runTasksInline();
        GrafikActivity grafik = Robolectric.buildActivity(GrafikActivity.class, fromHome(R.id.btnGrafik)).setup().get();
        idle();
        assertEquals(values(money), values(grafik.findViewById(R.id.lineChartRupiah)));
        assertEquals(values(weight), values(grafik.findViewById(R.id.lineChartBerat)));
    }

    private static void seedMonth(LocalDate day, String total, String berat, float[] money, float[] weight) {
        seedTransaksi("TR" + day + total, day.toString(), berat, total, "DIAMBIL");
        if (money != null) {
            // Month 1 maps to index 0. january.plusDays(9) and plusDays(19) both fall in January,
            // so index 0 holds 10000 + 5000 = 15000, plus 7000 if today is also in January.
            money[day.getMonthValue() - 1] += Float.parseFloat(total);
            weight[day.getMonthValue() - 1] += Float.parseFloat(berat);
        }
    }

    private static List<Float> values(float[] expected) {
        List<Float> list = new ArrayList<>();
        for (float v : expected) list.add(v);
        return list;
    }

    private static List<Float> values(LineChart chart) {
        List<Float> list = new ArrayList<>();
        for (Entry e : chart.getData().getDataSet().getEntries()) list.add(e.getVal());
        return list;
    }
}
