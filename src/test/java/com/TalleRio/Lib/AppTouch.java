package com.TalleRio.Lib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;
import com.Tormevex.RecentlyRec.RecentlyFile;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts MyDrawActivity and works it as a finger does: tabs, tool buttons and taps on the view,
 * with a frame drawn after each event, as a device draws one.
 */
abstract class AppTouch {
	MyDrawActivity act;
	MdrawView view;
	long t;
	/** What the last frame showed: the drawing as last painted after its black fill, and what was drawn on it. */
	String screen;

	@Before
	public void start() {
		RecentlyFile.getRecentlyFiles().clear();
		// As on a new install, the app copies its template drawing afresh.
		new File(RuntimeEnvironment.getApplication().getString(R.string.SYSTEM_DIR), "template/template.dxf").delete();
		act = Robolectric.buildActivity(MyDrawActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		view = MyDrawActivity.myview;
		t = SystemClock.uptimeMillis();
	}

	/** n screen pixels in drawing units, at the view's scale. */
	static double px(double n) {
		return n / MdrawLib.view[0];
	}

	/** Draws a frame of the view, and returns the canvas it drew on. */
	Canvas draw() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.draw(c);
		String d = shadowOf(b).getDescription();
		screen = d.substring(d.lastIndexOf("draw color") + 1);
		return c;
	}

	/** Whether the last frame shows a path through just these screen points x, y, … (within half a pixel). */
	boolean shows(float... xy) {
		Matcher m = Pattern.compile("Path \\[([^\\]]+)\\]").matcher(screen);
		next: while (m.find()) {
			String[] p = m.group(1).replaceAll("Point\\(|,[A-Z_]+\\)", "").split(",\\s*");
			if (p.length != xy.length)
				continue;
			for (int i = 0; i < p.length; i++)
				if (Math.abs(Float.parseFloat(p[i]) - xy[i]) > 0.5)
					continue next;
			return true;
		}
		return false;
	}

	void tab(int i) {
		act.mTrack2.getChildAt(i).performClick();
		draw();
	}

	void tool(int tab, int j) {
		tab(tab);
		act.mTrack.getChildAt(j).performClick();
		draw();
	}

	void touch(int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		draw();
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
