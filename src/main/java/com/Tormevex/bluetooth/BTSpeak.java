package com.Tormevex.bluetooth;

import android.content.Context;

/** Speaks measured values (skeleton; completed by the Bluetooth issue). */
public class BTSpeak {
	public BTSpeak(Context context) {}
	public void play(double value) {}
	public void play(String text) {}
}
