/*
 * Builds the row list once in onCreate from the bonded devices. The flag adaPerangkat tells the
 * click handler whether the rows are real devices or the single placeholder row. The result is set
 * to canceled before anything else, so back or any early exit reports no choice until a valid tap
 * replaces it.
 */
package com.landenia.bwi.softwarelaundry.konten;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landenia.bwi.softwarelaundry.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices as "name\naddress" rows. Tapping a device returns its
 * address under EXTRA_DEVICE_ADDRESS with RESULT_OK; leaving without a choice gives
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends AppCompatActivity {
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * A Bluetooth hardware address is six two-digit hex pairs joined by five colons, 12 + 5 = 17
     * characters. This is why the address can be cut from the end of each row.
     */
    private static final int ADDRESS_LENGTH = 17;

    private boolean adaPerangkat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setResult(RESULT_CANCELED);

        List<String> rows = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // A device without Bluetooth has a null adapter and ends up with only the placeholder
            // row.
            Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
            if (paired != null) {
                for (BluetoothDevice device : paired) {
                    rows.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            // No Bluetooth permission: treated like having no paired devices.
            rows.clear();
        }
        adaPerangkat = !rows.isEmpty();
        if (!adaPerangkat) {
            rows.add("Tidak ada perangkat");
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String line = (String) parent.getItemAtPosition(position);
                // Ignores taps on the placeholder row and on any row too short to hold an address.
                if (!adaPerangkat || line.length() < ADDRESS_LENGTH) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, line.substring(line.length() - ADDRESS_LENGTH));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
