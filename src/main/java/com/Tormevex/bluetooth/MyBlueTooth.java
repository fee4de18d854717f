package com.Tormevex.bluetooth;

import com.MiteZa.MyDrawActivity;

/** The Bluetooth meter's connection (skeleton; completed by the Bluetooth issue). */
public class MyBlueTooth {
	public MyBlueTooth(MyDrawActivity main) {}
	public void init_bluetooth() {}
	public void startSeach() {}
	public void connect(String address) {}
	public void reset() {}
}
