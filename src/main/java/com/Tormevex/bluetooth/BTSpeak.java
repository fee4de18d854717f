package com.Tormevex.bluetooth;

import android.content.Context;
import android.media.MediaPlayer;

import com.CymeLin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks lengths, angles and prompts by queueing the clips in res/raw and playing them one after
 * another. Positive angles are spoken as left, negative ones as right.
 */
public class BTSpeak {
	private static final int[] NUM = { R.raw.zero, R.raw.one, R.raw.two, R.raw.three, R.raw.four,
			R.raw.five, R.raw.six, R.raw.seven, R.raw.eight, R.raw.nine };

	private static final int[] UNIT = { R.raw.qian, R.raw.bai, R.raw.shi };
	private Context m_context;
	private List<Integer> m_clips = new ArrayList<Integer>();
	private MediaPlayer m_player = null;

	public BTSpeak(Context context) {
		m_context = context;
	}

	public void play(double value) {
		addNumber(value);
		playNext();
	}

	/**
	 * A number text is an angle, "$0" … "$8" a prompt. Any other non-empty text is an angle that
	 * could not be computed.
	 */
	public void play(String text) {
		if (text.equals("$0"))
			m_clips.add(R.raw.turn_left);
		else if (text.equals("$1"))
			m_clips.add(R.raw.turn_right);
		else if (text.equals("$2"))
			m_clips.add(R.raw.bihe);
		else if (text.equals("$4"))
			m_clips.add(R.raw.left_diy2);
		else if (text.equals("$5"))
			m_clips.add(R.raw.right_diy2);
		else if (text.equals("$6"))
			m_clips.add(R.raw.diy3);
		else if (text.equals("$7"))
			m_clips.add(R.raw.bt_connect);
		else if (text.equals("$8"))
			m_clips.add(R.raw.bt_break);
		else if (text.matches("-?\\d+(\\.\\d+)?")) {
			double value = Double.valueOf(text);
			m_clips.add(value < 0 ? R.raw.right : R.raw.left);
			addNumber(value);
			m_clips.add(R.raw.du);
		} else if (text.length() > 0)
			m_clips.add(R.raw.angle_error);
		playNext();
	}

	/**
	 * Up to three decimals; the sign is not spoken.
	 */
	private void addNumber(double value) {
		long n = Math.round(Math.abs(value) * 1000);
		addInt(n / 1000);
		int frac = (int) (n % 1000);
		if (frac != 0) {
			m_clips.add(R.raw.dian);
			for (int d = 100; frac != 0; d /= 10) {
				m_clips.add(NUM[frac / d]);
				frac %= d;
			}
		}
	}

	/**
	 * Reads n in groups of four digits with 万, one 零 for each run of inner zeros.
	 */
	private void addInt(long n) {
		if (n >= 10000) {
			addInt(n / 10000);
			m_clips.add(R.raw.wan);
			n %= 10000;
			if (n == 0)
				return;
			if (n < 1000)
				m_clips.add(R.raw.zero);
		}
		boolean started = false, zero = false;
		for (int d = 1000, u = 0; d > 0; d /= 10, u++) {
			int digit = (int) (n / d % 10);
			if (digit == 0)
				zero = started;
			else {
				if (zero)
					m_clips.add(R.raw.zero);
				m_clips.add(NUM[digit]);
				if (d > 1)
					m_clips.add(UNIT[u]);
				started = true;
				zero = false;
			}
		}
		if (!started)
			m_clips.add(R.raw.zero);
	}

	/**
	 * Starts the next clip unless one is playing; a clip that cannot be opened is skipped.
	 */
	private void playNext() {
		if (m_player != null || m_clips.isEmpty())
			return;
		m_player = MediaPlayer.create(m_context, m_clips.remove(0));
		if (m_player == null) {
			playNext();
			return;
		}
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				m_player = null;
				playNext();
			}
		});
		m_player.start();
	}
}
