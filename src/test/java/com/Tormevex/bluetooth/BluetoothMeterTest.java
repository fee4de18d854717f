/*
 * Drives the app's Bluetooth meter support: a Robolectric shadow device is the only bonded device,
 * text lines are fed into its socket, and the test checks the lines, arrow and heading the drawing
 * shows and the sound clips the app plays. setUp clears the app's static state and records each
 * media player in creation order, so spoken can report the clips played since its last call.
 * connect goes through the Bluetooth tab, the device list activity and the activity result, then
 * keeps the stream feeder that send writes to. Later tests call the draw and speech classes
 * directly, with no connection.
 */
package com.Tormevex.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;
import com.Tormevex.RecentlyRec.RecentlyFile;
import com.Tormevex.model.GMdrawContext;

import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Bluetooth distance meter (the host's Bluetooth stands in for it) and the keyboard's lengths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BluetoothMeterTest {
	private static final String ADDR = "00:11:22:33:44:55";
	private MyDrawActivity act;
	private MdrawView view;
	private BluetoothDevice meter;
	private PipedOutputStream link;
	/**
	 * Filled by the create listener in setUp and emptied by spoken.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		// As in a new process: the app's static holders start empty.
		for (Field f : GMdrawContext.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		GMdrawContext.g_bluetooth = false;
		RecentlyFile.getRecentlyFiles().clear();
		// Every clip plays for 1 ms; the players are recorded in the order they are made.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1, 0));
		ShadowMediaPlayer.setCreateListener((mp, sh) -> players.add(sh));
		meter = ShadowBluetoothDevice.newInstance(ADDR);
		shadowOf(meter).setName("DISTO");
		// The meter is the only bonded device, which makes it item 0 in the paired list.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(meter));
		act = Robolectric.buildActivity(MyDrawActivity.class).setup().get();
		// Two seconds of looper time let the activity's posted startup work run before the test
		// begins.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		view = MyDrawActivity.myview;
		// Discards the clips played at startup.
		spoken();
	}

	@After
	public void tearDown() throws Exception {
		// Closing the feeder ends the app's read; waiting until the flag drops lets the connection
		// report the loss before this test ends.
		if (link != null && GMdrawContext.g_bluetooth) {
			link.close();
			waitFor(() -> !GMdrawContext.g_bluetooth);
		}
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// At most 500 rounds of 20 ms, about 10 s; each round idles the main looper so messages
		// posted from the app's connection thread get handled.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The clips spoken since the last call, once all have played. */
	private List<Integer> spoken() {
		// Five seconds of looper time let each 1 ms clip finish and the next start, so the whole
		// sequence exists before the list is read.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		List<Integer> ids = players.stream().map(p -> p.getSourceResId()).collect(Collectors.toList());
		players.clear();
		return ids;
	}

	private static List<Integer> clips(Integer... ids) {
		return Arrays.asList(ids);
	}

	/** Bluetooth tab ▸ 开启蓝牙, the meter picked in the list; the app's result handling connects. */
	private void connect() throws Exception {
		// mTrack2 button 9 opens the Bluetooth tab; its first button asks for a device with
		// request code 1.
		act.mTrack2.getChildAt(9).performClick();
		act.mTrack.getChildAt(0).performClick();
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(1, req.requestCode);
		// Robolectric only records the started activity, so the device list is built by hand from
		// the same intent.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, req.intent).setup().get();
		shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
		// Returns the list's result to the app, which connects in the background and sets
		// g_bluetooth once connected.
		shadowOf(act).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor(() -> GMdrawContext.g_bluetooth);
		// The feeder writes into the socket input the app reads, which is how send reaches the
		// app.
		link = shadowOf(meter.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
	}

	/** One message from the meter, handled once done holds. */
	private void send(String msg, BooleanSupplier done) throws Exception {
		// Each message ends in CR LF; flush hands it to the reading side at once.
		link.write((msg + "\r\n").getBytes());
		link.flush();
		waitFor(done);
	}

	/** One message that the app answers by speaking; returns what it spoke. */
	private List<Integer> send(String msg) throws Exception {
		// Waits until the app creates the first player of its reply.
		send(msg, () -> !players.isEmpty());
		return spoken();
	}

	/** The meter's other form: 50 hex digits, the command at 8..16 and the value at 40..48. */
	private static String cem(String cmd, int value) {
		// For example, cem("00010201", 3000) puts 00000bb8 at 40..48; %08x writes lowercase hex,
		// and values from 0x80000000 up print their two's-complement bits.
		return "00000000" + cmd + "000000000000000000000000" + String.format("%08x", value) + "00";
	}

	private static int objects() {
		return MdrawLib.mdrawGetObjectCount(0, 0);
	}

	/** The start, end and centre of the object drawn through drawing point x, y. */
	private static double[] objectAt(double x, double y) {
		double[] s = MdrawLib.mdrawDrawingtoScreen(x, y);
		// The screen point is rounded to whole pixels for the hit test, so the probe must lie on
		// the object within that rounding.
		int id = MdrawLib.mdrawGetPressObject((int) Math.round(s[0]), (int) Math.round(s[1]), 0);
		// Point indexes −1, −2 and −3 give the start, end and centre.
		double[] a = MdrawLib.mdrawGetObjectPoint(id, -1, 0, 0), b = MdrawLib.mdrawGetObjectPoint(id, -2, 0, 0);
		double[] c = MdrawLib.mdrawGetObjectPoint(id, -3, 0, 0);
		return new double[] { a[0], a[1], b[0], b[1], c[0], c[1] };
	}

	private void assertLine(double x1, double y1, double x2, double y2) {
		// The probe is the midpoint, so lines that share an end are not confused; only start and
		// end are compared, to 0.01.
		double[] o = objectAt((x1 + x2) / 2, (y1 + y2) / 2);
		assertArrayEquals(new double[] { x1, y1, x2, y2 }, Arrays.copyOf(o, 4), 0.01);
	}

	@Test
	public void connectsThroughTheBluetoothTab() throws Exception {
		// The adapter starts off, so connect also shows that the app turns it on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		connect();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(clips(R.raw.bt_connect), spoken());
	}

	@Test
	public void deviceListShowsBondedAndFoundDevices() {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		ListView found = (ListView) list.findViewById(R.id.new_devices);
		// Each entry is the name and address on two lines.
		assertEquals("DISTO\n" + ADDR, paired.getAdapter().getItem(0));
		list.findViewById(R.id.button_scan).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
		// The broadcast stands for a scan result, and idling delivers it so the found list gains
		// the device.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		ShadowLooper.idleMainLooper();
		shadowOf(found).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("AA:BB:CC:DD:EE:FF",
				shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void meterTextMessagesDrawTurnAndClose() throws Exception {
		connect();
		spoken();
		// Code 31 with +00001205 is a length of 1205, which the app reads aloud as this clip
		// sequence.
		assertEquals(clips(R.raw.one, R.raw.qian, R.raw.two, R.raw.bai, R.raw.zero, R.raw.five),
				send("31..00+00001205 "));
		// The first length runs from the arrow at 0,0 upwards.
		assertLine(0, 0, 0, 1205);
		assertEquals(clips(R.raw.turn_left), send("51....+00000003 "));
		// In these tests m_angle is 135 with the arrow pointing up; a left turn adds 90 and a
		// right turn subtracts 90, so 135 + 90 = 225.
		assertEquals(225, view.m_angle, 0);
		send("31..00-00000800 ");
		// After the left turn, the length −800 runs from 0, 1205 to −800, 1205.
		assertLine(0, 1205, -800, 1205);
		assertEquals(clips(R.raw.turn_right), send("51....+00000006 "));
		send("31..00+00000300 ");
		assertLine(-800, 1205, -800, 1505);
		// Code 4 draws the closing line back to the first corner and puts the arrow there.
		assertEquals(clips(R.raw.bihe), send("51....+00000004 "));
		assertLine(-800, 1505, 0, 0);
		assertEquals(0, view.m_arrow_x, 0);
		assertEquals(0, view.m_arrow_y, 0);
	}

	/** Lengths 2000, 1500 and 750, a left and a right turn between them, then a close to 0,0. */
	private void drawAndClose() throws Exception {
		connect();
		spoken();
		for (String msg : new String[] { "31..00+00002000 ", "51....+00000003 ", "31..00+00001500 ",
				"51....+00000006 ", "31..00+00000750 ", "51....+00000004 " })
			send(msg);
	}

	@Test
	public void lengthAfterACloseRunsFromTheClosedCorner() throws Exception {
		drawAndClose();
		int n = objects();
		// Exactly one object is added, running up from the corner at 0, 0.
		send("31..00+00001200 ");
		assertEquals(n + 1, objects());
		assertLine(0, 0, 0, 1200);
	}

	@Test
	public void turnAfterACloseTurnsAtTheClosedCorner() throws Exception {
		drawAndClose();
		send("51....+00000003 ");
		// A turn after the close leaves the arrow in place, and the next length runs left from 0,
		// 0.
		assertEquals(0, view.m_arrow_x, 0);
		assertEquals(0, view.m_arrow_y, 0);
		send("31..00+00001000 ");
		assertLine(0, 0, -1000, 0);
	}

	@Test
	public void meterHexMessagesDrawTurnAndTakeDiagonals() throws Exception {
		connect();
		spoken();
		// Command 00010201 is a length, like text code 31.
		send(cem("00010201", 3000));
		assertLine(0, 0, 0, 3000);
		// The drawing is panned so that the new end sits in the middle of the screen.
		double[] s = MdrawLib.mdrawDrawingtoScreen(0, 3000);
		assertEquals(act.getWindowManager().getDefaultDisplay().getWidth() / 2, s[0], 0.01);
		assertEquals(act.getWindowManager().getDefaultDisplay().getHeight() / 2, s[1], 0.01);
		// Command 000a0201 turns right, 135 − 90 = 45; 00090101 turns left, back to 135.
		assertEquals(clips(R.raw.turn_right), send(cem("000a0201", 0)));
		assertEquals(45, view.m_angle, 0);
		assertEquals(clips(R.raw.turn_left), send(cem("00090101", 0)));
		// Diagonal: the last length, a second and the third give the corner (3, 4, 5: 90°).
		assertEquals(clips(R.raw.left_diy2), send(cem("00030201", 0)));
		assertEquals(clips(R.raw.diy3), send(cem("00010201", 4000)));
		// The app speaks the computed left turn, the heading becomes 135 + 90, and the arrow ends
		// at −3000, 3000.
		assertEquals(clips(R.raw.left, R.raw.nine, R.raw.shi, R.raw.du), send(cem("00010201", 5000)));
		assertEquals(90 + 135, view.m_angle, 0);
		assertEquals(-3000, view.m_arrow_x, 0.01);
		assertEquals(3000, view.m_arrow_y, 0.01);
	}

	@Test
	public void locateAndNewToolsTakeTheMetersLengths() throws Exception {
		connect();
		spoken();
		act.mTrack.getChildAt(1).performClick();
		// mTrack button 1 picks tool −502, and the meter's length then draws from the arrow.
		assertEquals(-502, MdrawLib.mdrawGetToolID());
		send("31..00+00001000 ");
		assertLine(0, 0, 0, 1000);

		// Button 2 picks tool −503, which works from a base point.
		act.mTrack.getChildAt(2).performClick();
		assertEquals(-503, MdrawLib.mdrawGetToolID());
		// A long press on the line's end, then OK: the pressed point becomes the base point.
		double[] s = MdrawLib.mdrawDrawingtoScreen(0, 1000);
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) s[0], (float) s[1], 0));
		// Holding the press for a second of looper time lets the long press fire and open its
		// dialog before the up event.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		view.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, (float) s[0], (float) s[1], 0));
		// Drawing units per screen pixel; the base may be off by one pixel because the press used
		// screen coordinates.
		double px = 1 / (MdrawLib.mdrawDrawingtoScreen(1, 0)[0] - MdrawLib.mdrawDrawingtoScreen(0, 0)[0]);
		assertEquals(0, view.m_base_x, px);
		assertEquals(1000, view.m_base_y, px);

		int n = objects();
		// With −503, the length 300 makes an object that passes 300 right of the base and is
		// centred on it, so the length acts as a radius.
		send("31..00+00000300 ", () -> objects() > n);
		double[] c = objectAt(view.m_base_x + 300, view.m_base_y);
		assertEquals(view.m_base_x, c[4], 0.01);
		assertEquals(view.m_base_y, c[5], 0.01);
	}

	@Test
	public void keyboardLengthsAndAnglesDrawWithoutAMeter() throws Exception {
		// The keyboard popup is wired after the click, so the test waits for the go button's
		// listener before pressing keys.
		act.mTrack2.getChildAt(act.m_KeyPos).performClick();
		waitFor(() -> shadowOf((View) act.m_keyb.popview.findViewById(R.id.go_btn)).getOnClickListener() != null);
		// 1 0 0 go draws 100, angle 4 5 go turns left 45, and 1 0 0 go draws 100 more.
		for (int id : new int[] { R.id.one_btn, R.id.zero_btn, R.id.zero_btn, R.id.go_btn, R.id.angle_btn,
				R.id.four_btn, R.id.five_btn, R.id.go_btn, R.id.one_btn, R.id.zero_btn, R.id.zero_btn, R.id.go_btn })
			act.m_keyb.popview.findViewById(id).performClick();
		assertEquals(clips(R.raw.one, R.raw.bai, R.raw.left, R.raw.four, R.raw.shi, R.raw.five, R.raw.du,
				R.raw.one, R.raw.bai), spoken());
		assertLine(0, 0, 0, 100);
		// At 45° left of up, the second line moves d = 100/√2 ≈ 70.71 left and 70.71 further in y;
		// the heading becomes 135 + 45 = 180.
		double d = 100 / Math.sqrt(2);
		assertLine(0, 100, -d, 100 + d);
		assertEquals(45 + 135, view.m_angle, 0);
	}

	@Test
	public void lostConnectionIsAnnounced() throws Exception {
		connect();
		spoken();
		// Closing the feeder ends the app's input, so it drops g_bluetooth and plays bt_break.
		link.close();
		waitFor(() -> !GMdrawContext.g_bluetooth);
		assertEquals(clips(R.raw.bt_break), spoken());
	}

	@Test
	public void failedConnectIsAnnouncedAsBroken() throws Exception {
		// The meter is out of reach: its socket refuses to connect.
		meter.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		// Connects through m_bluetooth directly, bypassing the tab and device list.
		act.m_bluetooth.connect(ADDR);
		waitFor(() -> !players.isEmpty());
		assertEquals(clips(R.raw.bt_break), spoken());
		assertFalse(GMdrawContext.g_bluetooth);
	}

	@Test
	public void messagesThatCarryNothingDrawNothing() {
		BTDrawN draw = GMdrawContext.getDraw();
		// StartDraw(500) puts the arrow at 0, 500, as the later check of m_arrow_y shows.
		draw.StartDraw(500);
		spoken();
		int n = objects();
		// A zero length, a text message of another kind, hex values zero, 0xeffffffe and
		// 0x90000000, a message two digits short, and command 00070201 each leave the object count
		// and arrow unchanged.
		draw.deal_from_laika("31..00+00000000 ");
		draw.deal_from_laika("E203");
		draw.deal_from_cem(cem("00010201", 0));
		draw.deal_from_cem(cem("00010201", 0xeffffffe));
		draw.deal_from_cem(cem("00010201", 0x90000000));
		draw.deal_from_cem(cem("00010201", 500).substring(2));
		draw.deal_from_cem(cem("00070201", 500));
		assertEquals(n, objects());
		assertEquals(0, view.m_arrow_x, 0);
		assertEquals(500, view.m_arrow_y, 0);
		// The up key points the arrow up again without a word.
		draw.deal_from_laika("51....+00000003 ");
		// Code 2 points the heading up again, to 135, and plays nothing, so only the left turn's
		// clip is heard.
		draw.deal_from_laika("51....+00000002 ");
		assertEquals(clips(R.raw.turn_left), spoken());
		assertEquals(135, view.m_angle, 0);
	}

	@Test
	public void diagonalWithoutTriangleSpeaksAngleError() throws Exception {
		BTDrawN draw = GMdrawContext.getDraw();
		draw.deal_from_laika("31..00+00001000 ");
		draw.deal_from_laika("51....+00000010 ");
		draw.deal_from_laika("31..00+00001000 ");
		spoken();
		int n = objects();
		// 1000 + 1000 is less than 5000, so no triangle exists; the app plays angle_error, the
		// heading reads 180, and nothing is added.
		draw.deal_from_laika("31..00+00005000 ");
		assertEquals(clips(R.raw.angle_error), spoken());
		assertEquals(45 + 135, view.m_angle, 0);
		assertEquals(n, objects());
		// The three lengths are taken again.
		draw.deal_from_laika("31..00+00003000 ");
		assertEquals(clips(R.raw.left_diy2), spoken());
	}

	@Test
	public void speechReadsNumbersSignsAndCodes() {
		BTSpeak speak = new BTSpeak(act);
		speak.play(10005);
		assertEquals(clips(R.raw.one, R.raw.wan, R.raw.zero, R.raw.five), spoken());
		speak.play(12.05);
		assertEquals(clips(R.raw.one, R.raw.shi, R.raw.two, R.raw.dian, R.raw.zero, R.raw.five), spoken());
		// A leading minus is read as a right turn in degrees.
		speak.play("-60");
		assertEquals(clips(R.raw.right, R.raw.six, R.raw.shi, R.raw.du), spoken());
		// The empty string and NaN together yield a single angle_error clip.
		speak.play("");
		speak.play("NaN");
		assertEquals(clips(R.raw.angle_error), spoken());
	}

	@Test
	public void diagonalBeforeAnyLineTurnsTheFirstLine() throws Exception {
		BTDrawN draw = GMdrawContext.getDraw();
		// Code 10 starts a diagonal before any line exists, and the first of the four equal
		// lengths serves as the earlier line.
		draw.deal_from_laika("51....+00000010 ");
		for (int i = 0; i < 4; i++)
			draw.deal_from_laika("31..00+00001000 ");
		// Equal sides give a 60° corner and a 120° left turn, 135 + 120 = 255; the first line is
		// redrawn turned, ending at −1000 × √3/2 ≈ −866.03, −500.
		assertEquals(120 + 135, view.m_angle, 0);
		assertLine(0, 0, -866.03, -500);
	}
}
