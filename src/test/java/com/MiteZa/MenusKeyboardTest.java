/*
 * Exercises the drawing activity's on-screen keyboard, its settings popups and dialogs, the layer
 * dialog and the colour bar under Robolectric. Effects are checked through MdrawLib queries, view
 * state and toasts. Helpers convert drawing points to screen pixels with MdrawLib, so taps and hit
 * tests land on known drawing coordinates. type() maps each character to its key through the
 * parallel KEYS and KEY_IDS tables. Several tests call start() again to relaunch the app and
 * confirm a setting was stored rather than only held by the old views.
 */
package com.MiteZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;
import com.Tormevex.model.FactoryOper;
import com.Tormevex.model.GMdrawContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The keyboard tab and the menu's snap, system, layer and colour settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MenusKeyboardTest {
	/**
	 * A character's index here selects the key id at the same index in KEY_IDS. Both tables hold
	 * 22 entries in matching order, with '<' on back_btn and 'G' on go_btn.
	 */
	static final String KEYS = "0123456789.,+-*/@∠()<G";
	static final int[] KEY_IDS = { R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
			R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nice_btn, R.id.point_btn, R.id.com_btn,
			R.id.add_btn, R.id.sub_btn, R.id.mul_btn, R.id.div_btn, R.id.ref_btn, R.id.angle_btn, R.id.lkuo_btn,
			R.id.rkuo_btn, R.id.back_btn, R.id.go_btn };
	/**
	 * These are the nine snap checkboxes in the order the tests index them. The kept-after-restart
	 * test ticks indices 0, 2, 4, 6 and 8.
	 */
	static final int[] SNAPS = { R.id.snap_duandian, R.id.snap_zhongdian, R.id.snap_yuanxin, R.id.snap_jiaodian,
			R.id.snap_pingxing, R.id.snap_chuizhi, R.id.snap_zhengjiao, R.id.snap_xiangqie, R.id.snap_yanchangxian };
	MyDrawActivity main;
	/**
	 * The event clock for tap() gains a second per tap, so no two gestures overlap in time.
	 */
	long time;

	@After
	public void tearDown() {
		// Restoring it after each test keeps one test's tolerance from leaking into the next,
		// since statics outlive the test instance.
		MyDrawActivity.g_snap_tol = 20; // a static the system settings set
	}

	void start() throws Exception {
		// Each call launches a new activity and replaces main, so later lookups go through the
		// relaunched one.
		main = AppStart.launch(null);
	}

	/** Opens a tab, then (j >= 0) clicks its j-th tool. */
	void tool(int tab, int j) {
		// mTrack2 holds the tabs and mTrack the opened tab's tools, so the tab click must come
		// first. tool(7, -1) only opens tab 7, which shows the keyboard.
		main.mTrack2.getChildAt(tab).performClick();
		if (j >= 0)
			main.mTrack.getChildAt(j).performClick();
	}

	/** Presses the keyboard's keys; '<' is back and 'G' is go. */
	void type(String keys) {
		// A character not in KEYS gives index -1 and an ArrayIndexOutOfBoundsException.
		for (char c : keys.toCharArray())
			main.m_keyb.popview.findViewById(KEY_IDS[KEYS.indexOf(c)]).performClick();
	}

	String typed() {
		// This is the keyboard's message line, which the tests expect to be empty after a go that
		// places a point.
		return ((TextView) main.m_keyb.popview.findViewById(R.id.msg_txt)).getText().toString();
	}

	void menu(int id) {
		// The handler is called directly with a fake item, then the looper is idled so posted work
		// such as showing a popup has run.
		main.onOptionsItemSelected(new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	static View popup() {
		// This is the content of the popup shown last, so after one popup opens another it returns
		// the newer one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's posted dismiss and click handling run before the test checks
		// results.
		ShadowLooper.idleMainLooper();
	}

	void tap(double x, double y) {
		double[] s = MdrawLib.mdrawDrawingtoScreen(x, y);
		time += 1000;
		// Down and up come at the same screen spot 50 ms apart, well under the long-press timeout.
		MyDrawActivity.myview.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, (float) s[0], (float) s[1], 0));
		MyDrawActivity.myview.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, (float) s[0], (float) s[1], 0));
	}

	/** The object at drawing point x, y (0 for none). */
	static int idAt(double x, double y) {
		double[] s = MdrawLib.mdrawDrawingtoScreen(x, y);
		// Screen coordinates are truncated to whole pixels before the hit test.
		return MdrawLib.mdrawGetPressObject((int) s[0], (int) s[1], 0);
	}

	static double[] ends(int id) {
		// Points -1 and -2 serve as the object's start and end, flattened to x1, y1, x2, y2.
		double[] a = MdrawLib.mdrawGetObjectPoint(id, -1, 0, 0), b = MdrawLib.mdrawGetObjectPoint(id, -2, 0, 0);
		return new double[] { a[0], a[1], b[0], b[1] };
	}

	static void assertPts(double[] want, double[] got) {
		assertEquals(want.length, got.length);
		// Each coordinate may differ by up to 1, absorbing pixel rounding on the way through the
		// screen.
		for (int i = 0; i < want.length; i++)
			assertEquals(want[i], got[i], 1);
	}

	/** In the open ColorPickerDialog: swatch i of the quick row, then OK. */
	void pickColour(int i) {
		// The dialog's own view is the first child of its content frame. Swatches are taken 36 px
		// apart, so swatch 1 is touched at x 46 and swatch 5 at x 190.
		View v = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 36 * i + 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 370, 10, 0));
	}

	static View row(ListView list, int i) {
		// populateItems makes the shadow ListView build its rows, so getChildAt returns a view
		// reflecting the current adapter data.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	@Test
	public void keyboardPlacesAbsoluteRelativeAngleAndComputedPoints() throws Exception {
		start();
		tool(7, -1);
		assertTrue(main.m_keyb.isShow());
		tool(2, 1); // line
		// The expression is evaluated before the point is placed: (1+2)*100 gives x 300.
		type("(1+2)*100,200G");
		assertPts(new double[] { 300, 200 }, MdrawLib.mdrawGetToolPts());
		// @ offsets from the last point, so 300+100 and 200-200 end the line at 400, 0.
		type("@100,-200G");
		assertPts(new double[] { 300, 200, 400, 0 }, ends(idAt(350, 100)));
		// ∠ takes an angle and a length from the last point: 90 degrees and 300 from 400, 0 land
		// at 400, 300.
		type("∠90,300G");
		assertPts(new double[] { 400, 0, 400, 300 }, ends(idAt(400, 150)));
		assertEquals("", typed());
	}

	@Test
	public void keyboardBackDropsAKeyAndEmptyGoEndsThePolyline() throws Exception {
		start();
		tool(7, -1);
		tool(2, 2); // polyline
		// '<' drops the 2, leaving 1.
		type("12<");
		assertEquals("1", typed());
		// The leftover 1 joins 00 to make 100,100, so three points are held after this.
		type("00,100G300,100G300,300G");
		assertEquals(3, MdrawLib.mdrawGetToolPtlistSize());
		// A go with nothing typed ends the polyline and empties the tool's list.
		type("G");
		assertEquals(0, MdrawLib.mdrawGetToolPtlistSize());
		// The middle of the first segment hits the finished polyline. Its count of 3 matches the
		// three points typed.
		int id = idAt(200, 100);
		assertEquals(2, MdrawLib.mdrawGetObjectType(id));
		assertEquals(3, MdrawLib.mdrawGetObjectLong(id, -204, 0));
	}

	@Test
	public void keyboardSettingsSetAlphaAndSizeAndKeepThem() throws Exception {
		start();
		menu(R.id.menu_system_set);
		popup().findViewById(R.id.system_key_set).performClick();
		View set = popup();
		assertTrue(main.m_keyb.isShow());
		SeekBar alpha = (SeekBar) set.findViewById(R.id.keyb_progress), size = (SeekBar) set.findViewById(R.id.keyb_layout);
		// The listeners are called directly with fromUser true, as a drag would.
		shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 100, true);
		shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 10, true);
		View five = main.m_keyb.popview.findViewById(R.id.five_btn);
		assertEquals(100, five.getBackground().getAlpha());
		// Size 10 gives a key width of 58, against 53 after regain.
		assertEquals(58, five.getLayoutParams().width);
		set.findViewById(R.id.keyb_ok).performClick();
		// After the relaunch the new keyboard shows alpha 100 and width 58, so OK must have stored
		// them.
		start();
		five = main.m_keyb.popview.findViewById(R.id.five_btn);
		assertEquals(100, five.getBackground().getAlpha());
		assertEquals(58, five.getLayoutParams().width);
		menu(R.id.menu_system_set);
		popup().findViewById(R.id.system_key_set).performClick();
		// regain resets the relaunched keyboard's key to alpha 220 and width 53.
		popup().findViewById(R.id.regain).performClick();
		assertEquals(220, five.getBackground().getAlpha());
		assertEquals(53, five.getLayoutParams().width);
	}

	@Test
	public void snapKindsAreKeptAfterARestart() throws Exception {
		start();
		menu(R.id.menu_snap_set);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// NotAll clears every kind, so only the five clicked ones end up ticked.
		d.findViewById(R.id.snap_select_NotAll).performClick();
		for (int i = 0; i < 9; i += 2)
			d.findViewById(SNAPS[i]).performClick();
		// OK stores the choice, and the relaunch below reads it back.
		ok(d);
		start();
		menu(R.id.menu_snap_set);
		d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 9; i++)
			assertEquals("kind " + i, i % 2 == 0, ((CheckBox) d.findViewById(SNAPS[i])).isChecked());
	}

	@Test
	public void snapAllAndNoneSwitchEndPointSnapping() throws Exception {
		start();
		tool(7, -1);
		tool(2, 1);
		// The line from 100,100 to 300,100 gives an end point to snap to.
		type("100,100G300,100G");
		menu(R.id.menu_snap_set);
		// NotAll with nothing ticked turns snapping off, so the tap below keeps its own position.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.snap_select_NotAll).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		tool(2, 1);
		// Five pixels off the line's end; a tap lands on a whole pixel.
		double px = MdrawLib.mdrawScreentoDrawing(1, 0)[0] - MdrawLib.mdrawScreentoDrawing(0, 0)[0], off = 5 * px;
		tap(300 + off, 100 - off);
		double[] p = MdrawLib.mdrawGetToolPts();
		assertEquals(300 + off, p[0], px);
		assertEquals(100 - off, p[1], px);
		menu(R.id.menu_snap_set);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.snap_selectAll).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		tool(2, 1);
		tap(300 + off, 100 - off);
		// With all kinds on, the same tap snaps to the end at 300, 100.
		assertPts(new double[] { 300, 100 }, MdrawLib.mdrawGetToolPts());
	}

	@Test
	public void systemSettingsSetButtonSizeMagnifierAndSnapTolerance() throws Exception {
		start();
		menu(R.id.menu_system_set);
		View set = popup();
		// radio_btn2 makes tool buttons 70 wide and tabs 85 wide.
		set.findViewById(R.id.radio_btn2).performClick();
		assertEquals(70, main.mTrack.getChildAt(0).getLayoutParams().width);
		assertEquals(85, main.mTrack2.getChildAt(0).getLayoutParams().width);
		set.findViewById(R.id.radio_eye_btn4).performClick();
		((SeekBar) set.findViewById(R.id.syset_snap_adjust)).setProgress(30);
		// Back closes the popup and applies the settings, so default 24 reads the seek bar's 30
		// afterwards.
		set.findViewById(R.id.system_back).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(30, MdrawLib.mdrawGetDefaultLong(24));
		assertEquals(2, GMdrawContext.g_eye_scale); // shown at 2 + 2 times
		// The relaunched activity keeps the button size, and the magnifier choice is still
		// checked.
		start();
		assertEquals(70, main.mTrack.getChildAt(0).getLayoutParams().width);
		menu(R.id.menu_system_set);
		assertTrue(((CompoundButton) popup().findViewById(R.id.radio_eye_btn4)).isChecked());
	}

	@Test
	public void systemSettingsClosedWithBackApplyAndOpenAgain() throws Exception {
		start();
		menu(R.id.menu_system_set);
		View set = popup();
		((SeekBar) set.findViewById(R.id.syset_snap_adjust)).setProgress(30);
		// The back key reaches the focused popup's window.
		set.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		set.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Closing with the back key applies the seek bar value just as the back button does.
		assertEquals(30, MdrawLib.mdrawGetDefaultLong(24));
		menu(R.id.menu_system_set);
		// The popup must open again after being dismissed this way.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void rulerToggleShowsAndSwitchesTheRulers() throws Exception {
		start();
		View ruler = main.findViewById(R.id.topRuller);
		assertEquals(View.VISIBLE, ruler.getVisibility());
		menu(R.id.menu_system_set);
		ToggleButton toggle = (ToggleButton) popup().findViewById(R.id.rull_toggle);
		// The rulers start shown with the toggle checked, and each click flips both.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertEquals(View.GONE, ruler.getVisibility());
		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertEquals(View.VISIBLE, ruler.getVisibility());
	}

	@Test
	public void layerDialogAddsAndSetsLayersAndOkWritesThem() throws Exception {
		start();
		menu(R.id.menu_layers);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.list_layer);
		// A new drawing lists one layer, shown as 0*.
		assertEquals("0*", ((TextView) row(list, 0).findViewById(R.id.LayerName)).getText().toString());
		d.findViewById(R.id.button_add).performClick();
		AlertDialog e = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) e.findViewById(R.id.edit_layer_name)).setText("墙");
		((EditText) e.findViewById(R.id.edit_layer_width)).setText("0.5");
		// The width 0.5 typed above is read back as 50 after OK.
		e.findViewById(R.id.button_color).performClick();
		pickColour(1); // red
		ok(e);
		assertEquals(2, list.getCount());
		// Clicking row 1's name makes the added layer current, as the check after OK shows.
		row(list, 1).findViewById(R.id.LayerName).performClick();
		row(list, 1).findViewById(R.id.LayerLtype).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_line_type);
		// Rows are matched by text, so the test does not depend on where Hidden sits in the list.
		for (int i = 0; i < types.getCount(); i++) {
			TextView name = (TextView) row(types, i).findViewById(R.id.LineTypeName);
			if (name.getText().toString().equals("Hidden"))
				name.performClick();
		}
		View r0 = row(list, 0);
		// Layer 0 is hidden, locked and recoloured. The values read back have red and blue bytes
		// reversed from the swatch labels, so red reads 0x0000FF and blue 0xFF0000.
		r0.findViewById(R.id.ButtonHideorNot).performClick();
		r0.findViewById(R.id.ButtonLockOrNot).performClick();
		r0.findViewById(R.id.LayerColor).performClick();
		pickColour(5); // blue
		d.findViewById(R.id.button_ok).performClick();
		// The ids come back in the dialog's row order, so ids[1] is the added layer.
		int[] ids = MdrawLib.mdrawGetObjectIDArray(-4, 0, "");
		assertEquals(ids[1], MdrawLib.mdrawGetCurrentLayerID());
		assertEquals("墙", MdrawLib.mdrawGetObjectStringEx(ids[1], -310, ""));
		assertEquals("Hidden", MdrawLib.mdrawGetObjectStringEx(ids[1], -322, ""));
		assertEquals(0x0000FF, MdrawLib.mdrawGetObjectLong(ids[1], -251, 0));
		assertEquals(50, MdrawLib.mdrawGetObjectLong(ids[1], -255, 0));
		assertEquals(0, MdrawLib.mdrawGetObjectLong(ids[0], -252, 0));
		assertEquals(1, MdrawLib.mdrawGetObjectLong(ids[0], -253, 0));
		assertEquals(0xFF0000, MdrawLib.mdrawGetObjectLong(ids[0], -251, 0));
	}

	@Test
	public void layerEditRenamesAndKeepsTheWidth() throws Exception {
		start();
		menu(R.id.menu_layers);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_layer);
		row(list, 0).findViewById(R.id.ButtonEdit).performClick();
		AlertDialog e = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) e.findViewById(R.id.edit_layer_name)).setText("底图");
		ok(e);
		int id = MdrawLib.mdrawGetObjectIDArray(-4, 0, "")[0];
		assertEquals("底图", MdrawLib.mdrawGetObjectStringEx(id, -310, ""));
		// Editing only the name leaves the width at its 30.
		assertEquals(30, MdrawLib.mdrawGetObjectLong(id, -255, 0));
	}

	@Test
	public void layerDeleteRefusesLayerZeroTheCurrentAndUsedOnes() throws Exception {
		start();
		// The three extra layers become rows 1 to 3 of the dialog, in creation order.
		for (String n : new String[] { "甲", "乙", "丙" })
			MdrawLib.mdrawCreateLayer(n, "", 0xFFFFFF, 30, 1);
		MdrawLib.mdrawSetCurrentLayer("乙");
		MdrawLib.mdrawSettool(-201, "", 1.0);
		// With the point tool set, one event places a point on 乙, putting that layer in use.
		MdrawLib.mdrawDealEventEx(514, 10, 10); // a point on 乙
		// With 甲 current, the refusals cover layer 0, the current layer and a used one.
		MdrawLib.mdrawSetCurrentLayer("甲");
		menu(R.id.menu_layers);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.list_layer);
		String refused = main.getString(R.string.str_canot_delete);
		// The current layer is refused at once, with no confirmation dialog in between.
		row(list, 1).findViewById(R.id.ButtonDelete).performClick(); // current: no question
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertSame(d, ShadowDialog.getLatestDialog());
		// Rows 0 and 2 ask for confirmation first and are refused only after OK.
		for (int i : new int[] { 0, 2 }) {
			ShadowToast.reset();
			row(list, i).findViewById(R.id.ButtonDelete).performClick();
			ok(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(refused, ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// Only 丙, unused and not current, is deleted: no toast, and both the list and the library
		// drop to three layers.
		row(list, 3).findViewById(R.id.ButtonDelete).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(3, list.getCount());
		assertEquals(3, MdrawLib.mdrawGetObjectIDArray(-4, 0, "").length);
	}

	@Test
	public void colourBarSetsTheCurrentColourOrRecoloursTheSelection() throws Exception {
		start();
		menu(R.id.menu_color);
		View bar = popup();
		// With nothing selected, a swatch sets the colour for new objects.
		bar.findViewById(R.id.select_color_yellow).performClick();
		tool(7, -1);
		tool(2, 1);
		type("100,100G300,100G");
		int id = idAt(200, 100);
		// get_java_color turns the library value into an ARGB int, here opaque yellow.
		assertEquals(0xFFFFFF00, ToolDlg.get_java_color(MdrawLib.mdrawGetObjectLong(id, -200, 0)));
		tool(3, 0); // select
		tap(200, 100);
		assertEquals(1, MdrawLib.mdrawGetObjectCount(-2, 0));
		// With a selection, the swatch recolours only the selected object and leaves the default
		// yellow.
		bar.findViewById(R.id.select_color_blue).performClick();
		assertEquals(0xFF0000FF, ToolDlg.get_java_color(MdrawLib.mdrawGetObjectLong(id, -200, 0)));
		assertEquals(0xFFFFFF00, ToolDlg.get_java_color(MdrawLib.mdrawGetDefaultLong(1)));
		menu(R.id.menu_color);
		// Opening the menu again while the bar shows hides its colour row.
		assertEquals(View.GONE, bar.findViewById(R.id.colorLayout).getVisibility());
	}

	@Test
	public void keyboardRejectsBadInputWithoutPlacingPoints() throws Exception {
		start();
		tool(7, -1);
		tool(2, 1);
		type("@3,4G"); // relative with no point before it
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A doubled decimal point is also refused with ERROR.
		type("1..5,2G");
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// These three inputs are dropped without a toast, and still no point is placed.
		type("1,2,3G5/0,1G1+,2G");
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, MdrawLib.mdrawGetToolPtlistSize());
	}

	@Test
	public void factoryOperComputesInOrderAndRefusesMalformedInput() {
		// Brackets come first, then * and / before + and -: 1+5*4 = 21 and 2-2*4 = -6. Results
		// print as doubles.
		assertEquals("21.0,-6.0", FactoryOper.analysis("1+(2+3)*4,2-(3-1)*4"));
		// Equal-precedence operators go left to right: 8-2-1 = 5 and 6/2*3 = 9.
		assertEquals("5.0,9.0", FactoryOper.analysis("8-2-1,6/2*3"));
		// A relative entry comes back exactly as typed.
		assertEquals("@-3,4", FactoryOper.analysis("@-3,4"));
		// After ∠ only the angle is evaluated, and the length 5 is left as typed.
		assertEquals("∠30.0,5", FactoryOper.analysis("∠(10+20),5"));
		assertEquals("1.5", FactoryOper.analysis("1.5"));
		// A trailing comma, three parts, @ with one value, division by zero and a letter all give
		// an empty string.
		for (String bad : new String[] { "1,", "1,2,3", "@5", "1/0,2", "a,1" })
			assertEquals(bad, "", FactoryOper.analysis(bad));
	}

	@Test
	public void propertiesRoundNegativeCoordinates() throws Exception {
		start();
		tool(7, -1);
		tool(2, 1);
		// The expected text rounds to the nearest whole number: -2.7 gives -3 and -30.6 gives -31.
		// Truncating toward zero would give -2 and -30.
		type("-2.7,-30.6G-102.7,-30.6G");
		tool(3, 0); // select
		tap(-50, -30.6);
		tool(3, 1); // properties
		// The properties text is the first child of the alert dialog's custom view.
		View shown = ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		String text = ((TextView) shown).getText().toString();
		assertTrue(text, text.contains(main.getString(R.string.str_snap_startPt) + "-3, -31\n"));
		assertTrue(text, text.contains(main.getString(R.string.str_snap_endPt) + "-103, -31\n"));
	}

	@Test
	public void lineTypeListMarksOnlyTheCurrentTypeWhenScrolled() throws Exception {
		start();
		menu(R.id.menu_layers);
		row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_layer), 0).findViewById(R.id.LayerLtype).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_line_type);
		// On a screen with room for two rows, scrolled to the end: rows move off and are reused.
		types.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		// An 80 px tall list holds only a few rows, so scrolling recycles them.
		types.layout(0, 0, 300, 80);
		for (int k = 0; k < 5; k++) {
			// The list scrolls 40 px five times, and every visible row is checked after each step.
			types.scrollListBy(40);
			for (int i = 0; i < types.getChildCount(); i++) {
				TextView name = (TextView) types.getChildAt(i).findViewById(R.id.LineTypeName);
				int colour = name.getBackground() == null ? 0 : ((ColorDrawable) name.getBackground()).getColor();
				// Only the Continuous row may have a red background, so a recycled row must lose
				// the mark.
				assertEquals(name.getText().toString(), name.getText().equals("Continuous"), colour == Color.RED);
			}
		}
	}

	@Test
	public void colourBarOpensAgainAfterAnOutsideTouch() throws Exception {
		start();
		menu(R.id.menu_color);
		View bar = popup();
		// ACTION_OUTSIDE at a point below the bar dismisses the popup the way a touch outside it
		// would.
		bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 10, 500, 0));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		menu(R.id.menu_color);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Reopening shows the colour row again.
		assertEquals(View.VISIBLE, bar.findViewById(R.id.colorLayout).getVisibility());
	}

	@Test
	public void keyboardTakesKeysAsSoonAsItIsMade() throws Exception {
		start();
		for (int i = 0; i < 5; i++) { // each time the keyboard is made
			// Rebuilding the keyboard and reapplying its alpha repeatedly must still leave the
			// latest keyboard's keys working.
			main.initVisaultKey();
			main.m_keyb.changeKeybAlpha();
		}
		type("1+2");
		// type() uses the last keyboard made, and its message line shows the keys just pressed.
		assertEquals("1+2", typed());
	}
}
