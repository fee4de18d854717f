package com.Tormevex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.Tormevex.model.GMdrawContext;
import com.MiteZa.MyDrawActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * The meter's serial (SPP) link. Each line the meter sends is one message: 50 hex digits go to
 * deal_from_cem, any other text to deal_from_laika, both on the main thread.
 */
public class MyBlueTooth {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int CONNECTED = 1;

	private static final int BROKEN = 2;

	private static final int DATA = 3;
	private MyDrawActivity m_main;
	private BluetoothAdapter m_adapter = BluetoothAdapter.getDefaultAdapter();
	private BTDrawN m_draw = null;

	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTED:
				m_draw.PlayBlueToothVoide(true);
				GMdrawContext.g_bluetooth = true;
				break;
			case BROKEN:
				m_draw.PlayBlueToothVoide(false);
				GMdrawContext.g_bluetooth = false;
				break;
			case DATA:
				String data = (String) msg.obj;
				if (data.matches("[0-9a-fA-F]{50}"))
					m_draw.deal_from_cem(data);
				else
					m_draw.deal_from_laika(data);
				break;
			}
			GMdrawContext.getView().postInvalidate();
		}
	};

	public MyBlueTooth(MyDrawActivity main) {
		m_main = main;
	}

	/**
	 * Runs after the keyboard is made, which gives GMdrawContext the context setDraw needs.
	 */
	public void init_bluetooth() {
		GMdrawContext.setDraw();
		m_draw = GMdrawContext.getDraw();
	}

	public void startSeach() {
		if (!m_adapter.isEnabled())
			m_adapter.enable();
		m_main.startActivityForResult(new Intent(m_main, DeviceListActivity.class), 1);
	}

	/**
	 * Connects and reads on its own thread. A failed connect and a lost link both end in BROKEN.
	 */
	public void connect(final String address) {
		new Thread() {
			public void run() {
				try {
					BluetoothSocket socket = m_adapter.getRemoteDevice(address)
							.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					m_handler.sendEmptyMessage(CONNECTED);
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String line;
					while ((line = in.readLine()) != null)
						m_handler.obtainMessage(DATA, line).sendToTarget();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_handler.sendEmptyMessage(BROKEN);
			}
		}.start();
	}

	public void reset() {
		if (m_draw != null)
			m_draw.reset();
	}
}
