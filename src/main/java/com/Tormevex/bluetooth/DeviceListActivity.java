package com.Tormevex.bluetooth;

import android.app.Activity;

/** Lists Bluetooth devices (skeleton; completed by the Bluetooth issue). */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
