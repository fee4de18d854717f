/*
 * Lets the user pick a Bluetooth device and reports the choice to the activity that started this
 * screen for a result. The paired list is filled once in onCreate. The second list is filled by
 * m_receiver, which onCreate registers and onDestroy unregisters, with one row for each
 * ACTION_FOUND broadcast while a scan runs. Both lists share m_click, so a tap in either finishes
 * the screen the same way.
 */
package com.Tormevex.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CymeLin.R;

/**
 * Lists the bonded devices and, after 扫描, the found ones. Each row is "name\naddress"; a tap
 * returns the address (the row's last 17 characters) in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	private BluetoothAdapter m_adapter = BluetoothAdapter.getDefaultAdapter();
	private ArrayAdapter<String> m_newDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.select_device);
		// Preset so that leaving with back, without a tap, reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, R.layout.device_name);
		for (BluetoothDevice device : m_adapter.getBondedDevices())
			paired.add(device.getName() + "\n" + device.getAddress());
		if (paired.isEmpty())
			((TextView) findViewById(R.id.title_paired_devices)).setText(R.string.none_paired);
		ListView list = (ListView) findViewById(R.id.paired_devices);
		list.setAdapter(paired);
		list.setOnItemClickListener(m_click);

		m_newDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		list = (ListView) findViewById(R.id.new_devices);
		list.setAdapter(m_newDevices);
		list.setOnItemClickListener(m_click);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTitle(R.string.scanning);
				((TextView) findViewById(R.id.title_new_devices)).setText(R.string.title_other_devices);
				m_newDevices.clear();
				// Any scan already running is cancelled first, so a second tap restarts discovery
				// on an emptied list.
				m_adapter.cancelDiscovery();
				m_adapter.startDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(m_receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a scan that is still running when the screen is left with back.
		m_adapter.cancelDiscovery();
		unregisterReceiver(m_receiver);
	}

	private AdapterView.OnItemClickListener m_click = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			m_adapter.cancelDiscovery();
			String info = ((TextView) v).getText().toString();
			Intent intent = new Intent();
			// A Bluetooth address such as 00:11:22:33:44:55 is 17 characters long and ends the
			// row, so it is cut out correctly whatever the name part holds.
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				m_newDevices.add(device.getName() + "\n" + device.getAddress());
			} else {
				setTitle(R.string.select_device);
				if (m_newDevices.isEmpty())
					((TextView) findViewById(R.id.title_new_devices)).setText(R.string.none_found);
			}
		}
	};
}
