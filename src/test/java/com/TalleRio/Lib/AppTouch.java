package com.TalleRio.Lib;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.MiteZa.MyDrawActivity;
import com.Tormevex.RecentlyRec.RecentlyFile;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Starts MyDrawActivity and works it as a finger does: tabs, tool buttons and taps on the view. */
abstract class AppTouch {
	MyDrawActivity act;
	MdrawView view;
	long t;

	@Before
	public void start() {
		RecentlyFile.getRecentlyFiles().clear();
		act = Robolectric.buildActivity(MyDrawActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		view = MyDrawActivity.myview;
		t = SystemClock.uptimeMillis();
	}

	void tab(int i) {
		act.mTrack2.getChildAt(i).performClick();
	}

	void tool(int tab, int j) {
		tab(tab);
		act.mTrack.getChildAt(j).performClick();
	}

	void touch(int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Taps at screen points x, y, … */
	void tap(float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			t += 1000;
			touch(MotionEvent.ACTION_DOWN, xy[i], xy[i + 1]);
			touch(MotionEvent.ACTION_UP, xy[i], xy[i + 1]);
		}
		ShadowLooper.idleMainLooper();
	}
}
