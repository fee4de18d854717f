/*
 * Exercises MyDrawActivity's drawing features the way a finger would, on top of AppTouch. AppTouch
 * starts a fresh activity before each test, and its tab, tool, tap and touch helpers draw a frame
 * after every event. Results are read from MdrawLib's static state: the object list objs, the view
 * scale view[0], the current tool id, the extents and the layers. d and s convert between screen
 * pixels and drawing units, so expectations can be written in pixels. The file tests save, start a
 * new drawing and reopen through the file tab's activity result. Opening runs on another thread,
 * so the test polls for it. Objects are compared field by field as formatted strings.
 */
package com.TalleRio.Lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drawing jobs of MyDrawActivity's display, create and dimension tabs, and its files. */
@RunWith(RobolectricTestRunner.class)
public class DrawingToolsTest extends AppTouch {
	/** Two fingers moved from a0, a1 to b0, b1, then lifted. */
	void pinch(float[] a, float[] b) {
		// Sends one two-finger MOVE with the fingers at a, then one with them at b. Finger 0 is at
		// p[0],p[1] and finger 1 at p[2],p[3].
		for (float[] p : new float[][] { a, b }) {
			MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(),
					new MotionEvent.PointerProperties() };
			// Pointer 0 keeps the default id of 0. Giving pointer 1 its own id keeps the two
			// fingers apart.
			pp[1].id = 1;
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = p[0];
			pc[0].y = p[1];
			pc[1].x = p[2];
			pc[1].y = p[3];
			// The fourth argument says there are two pointers. The other arguments are meta state
			// and buttons (0, 0), an x and y precision of 1, and zero for device, edge flags,
			// source and flags.
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// A single-pointer UP where the first finger ended closes the gesture.
		touch(MotionEvent.ACTION_UP, b[0], b[1]);
	}

	/**
	 * Converts screen pixels to drawing units at the current pan and scale. s does the reverse, so
	 * s(d(x, y)) returns x, y unchanged until the view moves.
	 */
	double[] d(double x, double y) {
		return MdrawLib.mdrawScreentoDrawing(x, y);
	}

	double[] s(double[] p) {
		return MdrawLib.mdrawDrawingtoScreen(p[0], p[1]);
	}

	/**
	 * Compares element by element within 1e-6, after first checking the lengths match.
	 */
	static void near(double[] want, double[] got) {
		assertEquals(want.length, got.length);
		for (int i = 0; i < want.length; i++)
			assertEquals(want[i], got[i], 1e-6);
	}

	MdrawObj last() {
		// Objects are appended as they are made, so the last one in the list is the newest.
		return MdrawLib.objs.get(MdrawLib.objs.size() - 1);
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void ok(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posts, such as setting the tool, before the test reads
		// it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void displayTabPansAndZooms() {
		// Tool 1 of tab 2 with two taps makes a line. The line gives the fit command further down
		// something to fit.
		tool(2, 1);
		tap(50, 50, 100, 60);
		tab(1);
		assertEquals(-100, MdrawLib.mdrawGetToolID());
		double[] p = d(100, 100);
		t += 1000;
		// A drag from 100,100 to 130,80 carries the drawing with the finger. The drawing point
		// that was under 100,100 ends up at 130,80.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 80);
		touch(MotionEvent.ACTION_UP, 130, 80);
		near(new double[] { 130, 80 }, s(p));

		double cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		double[] c = d(cx, cy);
		double scale = MdrawLib.view[0];
		// Zoom in multiplies the scale by 1.2 about the view's centre, so the drawing point at the
		// centre stays put. Zoom out then multiplies by 0.8: a scale of 1 becomes 1.2 and then
		// 0.96.
		act.mTrack.getChildAt(2).performClick();
		assertEquals(scale * 1.2, MdrawLib.view[0], 1e-9);
		near(new double[] { cx, cy }, s(c));
		act.mTrack.getChildAt(3).performClick();
		assertEquals(scale * 1.2 * 0.8, MdrawLib.view[0], 1e-9);

		// Fit puts the line's ends at 5% and 95% of the width, centred vertically. At a width of
		// 480 that is x = 24 and x = 456.
		act.mTrack.getChildAt(1).performClick();
		MdrawObj line = MdrawLib.objs.get(0);
		double[] a = s(new double[] { line.pts[0], line.pts[1] }), b = s(new double[] { line.pts[2], line.pts[3] });
		int w = view.getWidth();
		assertEquals(0.05 * w, Math.min(a[0], b[0]), 1e-6);
		assertEquals(0.95 * w, Math.max(a[0], b[0]), 1e-6);
		assertEquals(view.getHeight() / 2.0, (a[1] + b[1]) / 2, 1e-6);
	}

	@Test
	public void displayTabShowsUpToSixRecentTools() {
		// Seven different tools are used on tab 2.
		for (int j : new int[] { 0, 1, 2, 3, 4, 6, 7 })
			tool(2, j);
		tab(1);
		// The display tab's four fixed tools are followed by recent tools, capped at six. Child 4
		// is the first recent tool, and choosing it sets a tool other than the display tab's.
		assertEquals(4 + 6, act.mTrack.getChildCount());
		act.mTrack.getChildAt(4).performClick();
		assertTrue(MdrawLib.mdrawGetToolID() != -100);
	}

	@Test
	public void twoFingersPanAndScale() {
		tool(2, 1);
		// One tap starts a line and leaves a point pending, so the test can check that the pinch
		// drops it.
		tap(50, 50);
		double scale = MdrawLib.view[0];
		double[] mid = d(150, 150);
		t += 1000;
		touch(MotionEvent.ACTION_DOWN, 100, 150);
		// The fingers start 100 px apart (100 to 200) and end 200 px apart (80 to 280), which
		// doubles the scale. The drawing point under the old midpoint 150,150 moves with the
		// fingers to the new midpoint 180,170.
		pinch(new float[] { 100, 150, 200, 150 }, new float[] { 80, 170, 280, 170 });
		assertEquals(scale * 2, MdrawLib.view[0], 1e-9);
		near(new double[] { 180, 170 }, s(mid));
		assertEquals("the running line is dropped", 0, MdrawLib.mdrawGetToolPtlistSize());
	}

	/** Whether c shows the line drawn below three times as large, its finger point in the lens middle. */
	static boolean lensShowsLine(ShadowCanvas c) {
		// Looks for a flat path at y = 81 that reaches 300 px to the left of x = 81 and 240 px to
		// the right. That is the test line, running 100 px left and 80 px right of the finger at
		// 200,200, magnified three times with the finger point drawn at 81,81.
		for (int i = 0; i < c.getPathPaintHistoryCount(); i++) {
			RectF r = new RectF();
			c.getDrawnPath(i).computeBounds(r, true);
			if (Math.abs(r.left - (81 - 100 * 3)) < 1 && Math.abs(r.right - (81 + 80 * 3)) < 1
					&& Math.abs(r.top - 81) < 1 && Math.abs(r.bottom - 81) < 1)
				return true;
		}
		return false;
	}

	@Test
	public void magnifierShowsTheDrawingAroundTheFinger() {
		tool(2, 1);
		tap(100, 200, 280, 200);
		draw();
		t += 1000;
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		// The lens is not there right after the finger goes down. It appears only once 300 ms of
		// looper time have passed.
		assertFalse(lensShowsLine(shadowOf(draw())));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(lensShowsLine(shadowOf(draw())));
	}

	@Test
	public void statusLinePromptsAndMeasuresWhileDrawing() {
		String[] prompts = act.getResources().getStringArray(R.array.strLine);
		tool(2, 1);
		// Index 0 of strLine prompts for the first point and index 1 for the next point.
		assertEquals(prompts[0], act.m_btmsg.getText().toString());
		tap(50, 50);
		draw();
		assertEquals(prompts[1], act.m_btmsg.getText().toString());
		t += 1000;
		touch(MotionEvent.ACTION_DOWN, 80, 90);
		touch(MotionEvent.ACTION_MOVE, 110, 90);
		draw();
		double[] a = d(50, 50), b = d(110, 90);
		// The expected length runs from the first tapped point to the finger at 110,90, not to
		// where the finger touched down. b is truncated to int and so is the result, so the text
		// matches exactly what the app shows.
		int len = (int) Math.hypot(a[0] - (int) b[0], a[1] - (int) b[1]);
		assertEquals(act.getString(R.string.cur_Length) + len, act.m_btmsg.getText().toString());
	}

	@Test
	public void createsPointsLinesPolylinesAndFreehand() {
		// Tool 3 makes a point object where the tap lands.
		tool(2, 3);
		tap(20, 30);
		assertEquals(MdrawObj.POINT, last().type);
		near(d(20, 30), last().pts);

		tool(2, 1);
		// Three taps chain two lines that share 100,50. With the point, that makes three objects.
		tap(50, 50, 100, 50, 100, 100);
		assertEquals(3, MdrawLib.objs.size());
		assertEquals(MdrawObj.LINE, last().type);
		double[] a = d(100, 50), b = d(100, 100);
		near(new double[] { a[0], a[1], b[0], b[1] }, last().pts);
		assertTrue("the screen shows both lines", shows(50, 50, 100, 50) && shows(100, 50, 100, 100));

		tool(2, 2);
		tap(10, 150, 60, 150, 60, 200);
		// A second tap on the last vertex only 100 ms later, compared with tap's 1000 ms spacing,
		// ends the polyline. It keeps three vertices and leaves nothing pending.
		t += 100;
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(MotionEvent.ACTION_UP, 60, 200);
		assertEquals(MdrawObj.POLYLINE, last().type);
		assertEquals(3, last().pts.length / 2);
		assertEquals(0, MdrawLib.mdrawGetToolPtlistSize());

		// Freehand records the down, the four moves and the up: six vertices in all, making the
		// fifth object.
		tool(2, 0);
		t += 1000;
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, 200 + 10 * i, 200 - 5 * i);
		touch(MotionEvent.ACTION_UP, 240, 180);
		assertEquals(MdrawObj.POLYLINE, last().type);
		assertEquals(6, last().pts.length / 2);
		assertEquals(5, MdrawLib.objs.size());
	}

	@Test
	public void createsRectanglesAndPolygonsThroughTheirDialog() {
		tool(2, 4);
		// Two taps give opposite corners, and the result is a closed shape with four vertices.
		tap(50, 50, 130, 110);
		MdrawObj r = last();
		assertTrue(r.closed);
		assertEquals(4, r.pts.length / 2);

		tool(2, 5);
		AlertDialog dlg = dialog();
		((EditText) dlg.findViewById(R.id.textsizevalue)).setText("6");
		ok(dlg);
		// The OK click switches the current tool to the polygon tool with six sides.
		assertEquals(-234, MdrawLib.mdrawGetToolID());
		// The first tap is the centre and the second sets the radius 40 px to the right. Every
		// vertex lies that far from the centre.
		tap(150, 150, 190, 150);
		MdrawObj p = last();
		assertTrue(p.closed);
		assertEquals(6, p.pts.length / 2);
		double[] c = d(150, 150);
		for (int i = 0; i < 12; i += 2)
			assertEquals(px(40), Math.hypot(p.pts[i] - c[0], p.pts[i + 1] - c[1]), 1e-9);

		tool(2, 5);
		dlg = dialog();
		((EditText) dlg.findViewById(R.id.textsizevalue)).setText("0");
		ok(dlg);
		tap(150, 250, 190, 250);
		// Only the rectangle and the hexagon exist, so the zero-sided polygon added nothing.
		assertEquals("fewer than three sides make no polygon", 2, MdrawLib.objs.size());
		// A long press looks for the object under the finger among all of them.
		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(MotionEvent.ACTION_UP, 20, 20);
	}

	@Test
	public void createsArcsByTheirThreeRules() {
		// The same arc is tapped three ways, and each time the centre is 100,100 and the radius 40
		// px. With the first rule the taps are centre, start and end, so 140,100 gives angle 0 and
		// 100,60 gives π/2. Angles are compared modulo 2π.
		double[][] want = { { 0, Math.PI / 2 }, { 0, Math.PI }, { Math.PI, 0 } };
		float[][] taps = { { 100, 100, 140, 100, 100, 60 }, { 140, 100, 100, 60, 60, 100 },
				{ 140, 100, 60, 100, 100, 140 } };
		for (int i = 0; i < 3; i++) {
			tool(2, 6 + i);
			tap(taps[i]);
			MdrawObj a = last();
			assertEquals(MdrawObj.ARC, a.type);
			near(d(100, 100), a.pts);
			assertEquals(px(40), a.r, 1e-9);
			assertEquals(0, Math.IEEEremainder(want[i][0] - a.a1, 2 * Math.PI), 1e-9);
			assertEquals(0, Math.IEEEremainder(want[i][1] - a.a2, 2 * Math.PI), 1e-9);
		}
		tool(2, 7);
		// Three points on one line add no object and clear the pending points.
		tap(10, 10, 20, 20, 30, 30);
		assertEquals("points on one line make no arc", 3, MdrawLib.objs.size());
		assertEquals(0, MdrawLib.mdrawGetToolPtlistSize());
	}

	@Test
	public void createsCirclesEllipsesAndSplines() {
		// The circle is given three ways: centre and a point (offsets 30 and 40, so a radius of
		// 50), the ends of a diameter, and three points on the circle. All three give centre
		// 100,100 and radius 50 px.
		float[][] taps = { { 100, 100, 130, 140 }, { 50, 100, 150, 100 }, { 50, 100, 150, 100, 100, 50 } };
		for (int i = 0; i < 3; i++) {
			tool(2, 9 + i);
			tap(taps[i]);
			assertEquals(MdrawObj.CIRCLE, last().type);
			near(d(100, 100), last().pts);
			assertEquals(px(50), last().r, 1e-9);
		}

		tool(2, 12);
		tap(100, 200, 160, 200, 100, 180);
		MdrawObj e = last();
		assertEquals(MdrawObj.ELLIPSE, e.type);
		// pts holds the centre followed by the major-axis vector, 60 px along x. The third tap, 20
		// px off the axis, sets the ratio to 20/60.
		near(new double[] { d(100, 200)[0], d(100, 200)[1], px(60), 0 }, e.pts);
		assertEquals(20.0 / 60, e.ratio, 1e-9);

		tool(2, 14);
		tap(10, 200, 50, 160, 90, 200);
		// As with the polyline, a quick second tap on the last point ends the spline.
		t += 100;
		touch(MotionEvent.ACTION_DOWN, 90, 200);
		touch(MotionEvent.ACTION_UP, 90, 200);
		assertEquals(MdrawObj.SPLINE, last().type);
		assertEquals(5, MdrawLib.objs.size());

		tool(2, 12);
		// Three taps on one spot give an ellipse with no axis, and none is added. The fit that
		// follows must still leave the scale and the offsets finite.
		tap(70, 70, 70, 70, 70, 70);
		assertEquals("an ellipse with no axis is none", 5, MdrawLib.objs.size());
		tab(1);
		act.mTrack.getChildAt(1).performClick();
		assertTrue(Double.isFinite(MdrawLib.view[0] + MdrawLib.view[1] + MdrawLib.view[2]));
	}

	@Test
	public void placesTextFromTheTextDialog() {
		tool(2, 13);
		AlertDialog dlg = dialog();
		((EditText) dlg.findViewById(R.id.textsizevalue)).setText("12");
		((EditText) dlg.findViewById(R.id.textcontentvalue)).setText("客厅");
		ok(dlg);
		// The tap places the text the dialog set up, at that screen point and with height 12.
		tap(60, 80);
		MdrawObj o = last();
		assertEquals(MdrawObj.TEXT, o.type);
		assertEquals("客厅", o.text);
		assertEquals(12, o.height, 0);
		near(d(60, 80), o.pts);
		draw();
		ShadowCanvas c = shadowOf(MdrawView.g_canvas);
		// The last text drawn on the view's canvas is this one, so the new object is painted on
		// the frame.
		assertEquals("客厅", c.getDrawnTextEvent(c.getTextHistoryCount() - 1).text);
	}

	@Test
	public void textAndPolygonDialogsTakeNoEmptySize() {
		// For the text tool (13) and the polygon tool (5), OK with an empty size leaves the
		// current tool unchanged.
		for (int j : new int[] { 13, 5 }) {
			tool(2, j);
			int id = MdrawLib.mdrawGetToolID();
			((EditText) dialog().findViewById(R.id.textsizevalue)).setText("");
			ok(dialog());
			assertEquals(id, MdrawLib.mdrawGetToolID());
		}
	}

	@Test
	public void dimensionTabMeasures() {
		tool(2, 9);
		// A circle with a 30 px radius centred at 200,200, for the radius dimension further down.
		tap(200, 200, 230, 200);
		tab(6);
		assertEquals(-240, MdrawLib.mdrawGetToolID());
		// Two points and then a placement tap. Placed above the points, the dimension measures the
		// 100 px along x.
		tap(50, 50, 150, 50, 100, 20);
		assertEquals(px(100), last().value, 1e-9);
		tap(50, 50, 50, 120, 20, 80);
		assertEquals("beside the points it measures along y", px(70), last().value, 1e-9);

		act.mTrack.getChildAt(1).performClick();
		// Child 1 measures straight between the points: hypot(60, 80) = 100 px.
		tap(50, 150, 110, 230, 40, 200);
		assertEquals(px(100), last().value, 1e-9);
		act.mTrack.getChildAt(3).performClick();
		// Child 3 measures the angle at 150,150 between arms pointing right and up, which is 90.
		tap(150, 150, 250, 150, 150, 50);
		assertEquals(90, last().value, 1e-9);
		act.mTrack.getChildAt(2).performClick();
		// Child 2 measures the radius of a circle picked on its edge. The tap at 200,170 is 30 px
		// above the circle's centre.
		tap(200, 170);
		assertEquals(-244, last().kind);
		assertEquals(px(30), last().value, 1e-9);
		// The six objects are the circle and the five dimensions.
		assertEquals(6, MdrawLib.objs.size());
		tap(20, 270);
		assertEquals("a pick off any circle measures nothing", 6, MdrawLib.objs.size());
	}

	@Test
	public void newDrawingOpensAtTheScaleOfTheDefaults() {
		float w = view.getWidth(), h = view.getHeight();
		tool(2, 1);
		// A line across the middle half of the view, dimensioned 20 px above it.
		tap(w / 4, h / 2, w * 3 / 4, h / 2);
		tab(6);
		tap(w / 4, h / 2, w * 3 / 4, h / 2, w / 2, h / 2 - 20);
		assertEquals(MdrawObj.DIM, last().type);
		ShadowCanvas c = shadowOf(MdrawView.g_canvas);
		float size = c.getDrawnTextEvent(c.getTextHistoryCount() - 1).paint.getTextSize();
		// On a new drawing the dimension text must come out readable: taller than zero and under a
		// tenth of the view's height.
		assertTrue("the dimension's text is " + size + " px high", size > 0 && size < h / 10);
	}

	@Test
	public void dimensionStyleDialogKeepsSizesAndColours() {
		// Tool 4 of tab 6 opens the dimension style dialog.
		tool(6, 4);
		AlertDialog dlg = dialog();
		int[] ids = { R.id.edit_arrow_size, R.id.edit_text_size, R.id.edit_extend_fanwei, R.id.edit_extend_offset };
		String[] vals = { "5.0", "7.0", "2.0", "1.0" };
		for (int i = 0; i < 4; i++)
			((EditText) dlg.findViewById(ids[i])).setText(vals[i]);
		int[] buttons = { R.id.button_text, R.id.button_line, R.id.button_extend_line };
		for (int i = 0; i < 3; i++) {
			dlg.findViewById(buttons[i]).performClick();
			Dialog picker = ShadowDialog.getLatestDialog();
			ViewGroup content = (ViewGroup) picker.findViewById(android.R.id.content);
			// Swatch i + 1 of the quick row, then OK.
			content.getChildAt(0).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 46 + 36 * i, 10, 0));
			// The UP at x = 370 on the picker's quick row confirms the swatch that was touched
			// down.
			content.getChildAt(0).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 370, 10, 0));
		}
		ok(dlg);

		// Reopening the dialog must show the values just typed, and the three buttons must show
		// the first three colours after index 0 of ACAD_COLOR.
		tool(6, 4);
		dlg = dialog();
		for (int i = 0; i < 4; i++)
			assertEquals(vals[i], ((EditText) dlg.findViewById(ids[i])).getText().toString());
		for (int i = 0; i < 3; i++)
			assertEquals(MdrawDef.ACAD_COLOR[i + 1],
					((ColorDrawable) ((Button) dlg.findViewById(buttons[i])).getBackground()).getColor());
	}

	/** Every kind of object, as the tools, the media and compass menus make them. */
	List<String> makeEveryKind() {
		// The layer is created and made current before anything is drawn, so every object below
		// carries it.
		MdrawLib.mdrawCreateLayer("墙", "Hidden", 0x00ff00, 50, 1);
		MdrawLib.mdrawSetCurrentLayer("墙");
		// Each row holds a tool id followed by x,y pairs. Each pair is fed to the drawing as one
		// event of code 514.
		double[][] runs = { { -201, 5, 5 }, { -202, 0, 0, 100, 0 }, { -233, 0, 0, 40, 30 },
				{ -204, 0, 0, 10, 0, 0, 10 }, { -208, 0, 0, 3, 4 }, { -213, 0, 0, 4000, 0, 0, 2000 },
				{ -230, 1, 2 }, { -240, 0, 0, 100, 0, 50, 20 }, { -241, 0, 0, 30, 40, 0, 50 },
				{ -243, 0, 0, 10, 0, 0, 10 }, { -244, 3, 4 }, { -214, 0, 0, 10, 10, 20, 0, 30, 5 } };
		for (double[] r : runs) {
			MdrawLib.mdrawSettool((int) r[0], "门", 7);
			for (int i = 1; i < r.length; i += 2)
				MdrawLib.mdrawDealEventEx(514, r[i], r[i + 1]);
		}
		MdrawLib.mdrawDealEventEx(518, 0, 0);
		act.addImageToMDraw("zp", null, "ZP/sdcard/a.png");
		MdrawLib.mdrawCreateCompass(30, 1);
		List<String> l = new ArrayList<String>();
		for (MdrawObj o : MdrawLib.objs)
			l.add(describe(o));
		// Twelve tool runs, the image and the compass add up to fourteen objects.
		assertEquals(14, l.size());
		return l;
	}

	/**
	 * Every field of the object is printed, with doubles at six decimals. Objects that survive a
	 * save and reopen therefore compare equal as strings.
	 */
	static String describe(MdrawObj o) {
		StringBuilder sb = new StringBuilder();
		for (double v : o.pts)
			sb.append(String.format("%.6f ", v));
		return sb + String.format("%d %.6f %.6f %.6f %.6f %.6f %.6f %d %d %b %d %s %s %s %s %s", o.type, o.r,
				o.ratio, o.a1, o.a2, o.height, o.value, o.kind, o.image, o.closed, o.color, o.text, o.media,
				o.block, o.layer, o.style);
	}

	List<String> openThroughFileTab(String path) throws Exception {
		// Tool 2 of the file tab starts a file picker. The test answers it with a "filename"
		// extra, as the picker would.
		tool(0, 2);
		Intent pick = shadowOf(act).getNextStartedActivity();
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filename", path));
		// Opening runs on its own thread.
		for (int i = 0; i < 50 && MdrawLib.objs.size() < 14; i++)
			Thread.sleep(100);
		// The poll ends once fourteen objects exist, which can be before opening has finished. The
		// extra sleep and idle let the rest, including any main-thread work, complete.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		List<String> l = new ArrayList<String>();
		for (MdrawObj o : MdrawLib.objs)
			l.add(describe(o));
		return l;
	}

	@Test
	public void savedFilesOpenWithEveryKindOfObject() throws Exception {
		List<String> made = makeEveryKind();
		// Tool 3 of the file tab saves under the name typed into its dialog, inside SYSTEM_PATH.
		// After saving, the drawing counts as unmodified.
		tool(0, 3);
		AlertDialog dlg = dialog();
		((EditText) dlg.findViewById(R.id.textcontentvalue)).setText("roundtrip.mdf");
		ok(dlg);
		String mdf = MyDrawActivity.SYSTEM_PATH + "/roundtrip.mdf";
		assertTrue(new File(mdf).exists());
		assertEquals(0, MdrawLib.mdrawRun("IS_MODIFY"));

		// Tool 1 of the file tab starts an empty drawing.
		tool(0, 1);
		assertEquals("a new drawing", 0, MdrawLib.objs.size());
		// Reopening must return the same objects, in the same order and with the same fields.
		assertEquals(made, openThroughFileTab(mdf));
		assertEquals(0, MdrawLib.mdrawRun("IS_MODIFY"));
		assertArrayEquals("the template's extents, saved with the drawing", new double[] { 0, 0, 10000, 10000 },
				MdrawLib.ext, 0);
		MdrawLib.Layer wall = MdrawLib.layer("墙");
		assertEquals("Hidden", wall.ltype);
		assertEquals(50, wall.width);
		assertEquals(0x00ff00, wall.color);
		// The compass is kept as a block named COMPASS made of three objects.
		assertEquals(3, MdrawObj.blocks.get("COMPASS").size());

		// A changed drawing left for a new one is saved when asked, under the name it was opened by.
		MdrawLib.mdrawSettool(-201, "", 1);
		MdrawLib.mdrawDealEventEx(514, 9, 9);
		made.add(describe(last()));
		tool(0, 1);
		// The changed drawing makes the new-drawing command ask first, and OK saves it over the
		// file.
		ok(dialog());
		assertEquals(0, MdrawLib.objs.size());
		assertEquals(made, openThroughFileTab(mdf));
	}

	@Test
	public void recentToolsUsedAsOftenKeepTheirPlaces() {
		// Each of the three tools is used once, so they all have the same use count.
		for (int j : new int[] { 0, 1, 2 })
			tool(2, j);
		List<Integer> icons = new ArrayList<Integer>();
		for (int k = 0; k < 2; k++) {
			// Switching away and back rebuilds the recent list. Doing it twice must give the same
			// three icons in the same order.
			tab(0);
			tab(1);
			for (int i = 4; i < 7; i++)
				icons.add(shadowOf(((ImageView) act.mTrack.getChildAt(i).findViewById(R.id.rectent_iv_icon))
						.getDrawable()).getCreatedFromResId());
		}
		assertEquals(icons.subList(0, 3), icons.subList(3, 6));
	}
}
