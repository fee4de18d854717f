/*
 * Drives the drawing activity's media inserts under Robolectric. Each test launches the app with
 * start(), opens a menu item, takes the activity it started for result and feeds a result back.
 * Effects are read through MdrawLib's object count. The tests also long-press the marker placed at
 * drawing point 0, 0, whose started intent carries the stored path into CameraVideoPreActivity.
 * Sound and video results resolve through a fake "media" content provider registered by
 * mediaProvider. The compass tests feed orientation sensor events to ZhibiezhenActivity and read
 * the drawn compass back from the shadow canvas.
 */
package com.MiteZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;
import com.Tormevex.CameraVideo.CameraActivity;
import com.Tormevex.CameraVideo.CameraVideoPreActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Media in the drawing: image, photo (CameraActivity), video, sound and the compass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MediaTest {
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so saved photos from
	 * one test never show up in another's photo listing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	MyDrawActivity act;

	/**
	 * The launch comes first, then SYSTEM_PATH is redirected and photo/ is created. newFolder
	 * throws if the folder already exists, so start runs at most once per test.
	 */
	void start() throws Exception {
		act = AppStart.launch(null);
		MyDrawActivity.SYSTEM_PATH = tmp.getRoot().getPath();
		tmp.newFolder("photo");
	}

	/**
	 * Returns the started intent together with its request code.
	 */
	IntentForResult menu(int id) {
		shadowOf(act).clickMenuItem(id);
		IntentForResult i = shadowOf(act).getNextStartedActivityForResult();
		// Starting for result also queues the intent among plain started activities. Clearing that
		// queue keeps the picker or recorder intent from being what longPress's
		// getNextStartedActivity returns later.
		shadowOf(act).clearNextStartedActivities();
		return i;
	}

	/** Long press on the left edge of the media box inserted at 0, 0 (20 by 20 px); what it starts. */
	Intent longPress() {
		// The press lands at the origin's screen x, 10 px above its screen y, which is midway up
		// the left edge of a 20 px box.
		double[] p = MdrawLib.mdrawDrawingtoScreen(0, 0);
		float y = (float) p[1] - 10;
		view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) p[0], y, 0));
		// Advancing the main looper a second while the finger is down lets the long-press timeout
		// fire before the up event, which is stamped 1000 ms after the down.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		view().dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, (float) p[0], y, 0));
		// The result is null when the press started nothing, as for an empty spot or a sound
		// marker.
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * The drawing view is a static of MyDrawActivity, so it belongs to the latest launch.
	 */
	static View view() {
		return MyDrawActivity.myview;
	}

	/**
	 * Encodes a blank w by h bitmap as PNG bytes. The tests tell files apart by width: 7 for a.png
	 * and 6 for the camera shot.
	 */
	static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Reads 1 after a single media insert and 0 when every result was rejected.
	 */
	static int count() {
		return MdrawLib.mdrawGetObjectCount(-1, 0);
	}

	static CameraVideoPreActivity preview(Intent i) {
		assertEquals(CameraVideoPreActivity.class.getName(), i.getComponent().getClassName());
		// setup() runs create, start, resume and visible with this intent, so the views already
		// show what the path extra selected.
		return Robolectric.buildActivity(CameraVideoPreActivity.class, i).setup().get();
	}

	static int imageWidth(Activity a) {
		ImageView v = (ImageView) a.findViewById(R.id.preViewImage);
		// Fails unless the image view is visible. The cast below assumes the preview set a
		// BitmapDrawable.
		assertEquals(View.VISIBLE, v.getVisibility());
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	/** The media provider answers a query for uri with path in its "_data" column. */
	static void mediaProvider(final Uri uri, final String path) {
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] proj, String sel, String[] args, String order) {
				// Any other uri gets an empty cursor with the requested columns, so a lookup finds
				// no row. The one value added lines up with a single-column projection.
				MatrixCursor c = new MatrixCursor(proj);
				if (u.equals(uri))
					c.addRow(new Object[] { path });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	@Test
	public void insertImageFromMyFileAndPreviewIt() throws Exception {
		start();
		File pic = tmp.newFile("a.png");
		Files.write(pic.toPath(), png(7, 5));
		IntentForResult pick = menu(R.id.insert_image);
		// 555 is the request code the image pick is started with.
		assertEquals(555, pick.requestCode);
		MyFile picker = Robolectric.buildActivity(MyFile.class, pick.intent).setup().get();
		picker.getListView().performItemClick(null, 1, 0);
		// The picker's result code and intent are handed back as if it had finished, which inserts
		// the marker.
		shadowOf(act).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(1, count());
		double[] p = MdrawLib.mdrawDrawingtoScreen(0, 0);
		// The hit point is 10 px right of and above the origin on screen, inside the marker. The
		// rect's far corner converted back to screen x, minus the origin's x, gives the width.
		double[] r = MdrawLib.mdrawGetObjectRect(MdrawLib.mdrawGetPressObject((int) p[0] + 10, (int) p[1] - 10, 0));
		assertEquals("the marker's width in pixels", 20, MdrawLib.mdrawDrawingtoScreen(r[2], r[3])[0] - p[0], 1e-6);

		Intent show = longPress();
		// The stored path is the picked file's full path behind a "ZP:" prefix.
		assertEquals("ZP:" + pic.getPath(), show.getStringExtra("path"));
		CameraVideoPreActivity pre = preview(show);
		// 7 is the width of the PNG written into a.png, so the preview decoded that very file.
		assertEquals(7, imageWidth(pre));
		assertEquals(View.GONE, pre.findViewById(R.id.preViewVideo).getVisibility());
	}

	@Test
	public void insertPhotoFromTheCamera() throws Exception {
		start();
		IntentForResult shot = menu(R.id.insert_camera);
		assertEquals(2011001, shot.requestCode);
		ActivityController<CameraActivity> cc = Robolectric.buildActivity(CameraActivity.class, shot.intent).setup();
		CameraActivity cam = cc.get();
		// The camera sits in a private field and is read by reflection, so the shadow can report
		// its preview and release state.
		Field f = CameraActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(cam);
		SurfaceView sv = (SurfaceView) cam.findViewById(R.id.camera_preview);
		SurfaceHolder holder = sv.getHolder();
		// The fake surface holder never creates a surface on its own, so each registered callback
		// is told directly, and that starts the preview.
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(holder);
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(holder, shadowOf(camera).getPreviewDisplay());

		// The shutter click must finish the activity with RESULT_OK and a data byte array.
		cam.findViewById(R.id.camera_pai).performClick();
		assertTrue(cam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		// The host's camera hands over an empty picture.
		assertNotNull(shadowOf(cam).getResultIntent().getByteArrayExtra("data"));
		// Pausing, stopping and destroying the activity must release the camera.
		cc.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());

		// A real shot is saved under photo/ as PNG and inserted.
		shadowOf(act).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", png(6, 4)));
		// The result fed in by hand carries a real 6 by 4 PNG, and one object is inserted from it.
		assertEquals(1, count());
		// start() left photo/ empty, so exactly one .png there means the shot was written once.
		File[] saved = new File(tmp.getRoot(), "photo").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		Intent show = longPress();
		assertEquals("ZP:" + saved[0].getPath(), show.getStringExtra("path"));
		assertEquals(6, imageWidth(preview(show)));
	}

	@Test
	public void insertVideoAndPlayIt() throws Exception {
		start();
		Uri uri = Uri.parse("content://media/external/video/media/7");
		mediaProvider(uri, "/sdcard/DCIM/v7.mp4");
		IntentForResult rec = menu(R.id.insert_video);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.intent.getAction());
		assertEquals(2011002, rec.requestCode);
		// Only the uri comes back. The stored path is the provider's "_data" value behind an "SP:"
		// prefix.
		shadowOf(act).receiveResult(rec.intent, Activity.RESULT_OK, new Intent().setData(uri));

		Intent show = longPress();
		assertEquals("SP:/sdcard/DCIM/v7.mp4", show.getStringExtra("path"));
		CameraVideoPreActivity pre = preview(show);
		VideoView v = (VideoView) pre.findViewById(R.id.preViewVideo);
		assertEquals(View.VISIBLE, v.getVisibility());
		assertEquals(View.GONE, pre.findViewById(R.id.preViewImage).getVisibility());
		ShadowVideoView sv = shadowOf(v);
		assertEquals("/sdcard/DCIM/v7.mp4", sv.getVideoURIString());
		// START shows the preview set the path on the video view and started it.
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
	}

	@Test
	public void insertSoundAndPlayItOnLongPress() throws Exception {
		start();
		Uri uri = Uri.parse("content://media/external/audio/media/3");
		mediaProvider(uri, "/sdcard/rec3.amr");
		// A one-element array lets the lambda keep the player that the code under test creates.
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, smp) -> player[0] = mp);
		// Media info for the path lets the shadow player accept it as a data source: 60000 ms
		// long, no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/rec3.amr"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		IntentForResult rec = menu(R.id.insert_micphone);
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, rec.intent.getAction());
		assertEquals(2011003, rec.requestCode);
		shadowOf(act).receiveResult(rec.intent, Activity.RESULT_OK, new Intent().setData(uri));

		// A sound marker starts no activity on long press. It plays in place on the created player
		// instead.
		assertNull(longPress());
		assertEquals(DataSource.toDataSource("/sdcard/rec3.amr"), shadowOf(player[0]).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
	}

	/**
	 * Where north points in the compass preview, in screen pixels from the middle of its circle
	 * (the block's first path) to the tip of its arrow (the second path's first point).
	 */
	static float[] north(View v) {
		// Drawing into an offscreen canvas makes the shadow canvas record the paths in draw order,
		// so index 0 and 1 pick the circle and the arrow.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		RectF circle = new RectF();
		shadowOf(c).getDrawnPath(0).computeBounds(circle, true);
		ShadowPath.Point tip = shadowOf(shadowOf(c).getDrawnPath(1)).getPoints().get(0);
		// A tip straight right of the centre gives a positive x and about zero y, which is how
		// heading 270 is checked.
		return new float[] { tip.getX() - circle.centerX(), tip.getY() - circle.centerY() };
	}

	/** The orientation sensor reads deg for a while (the legacy listener smooths the heading). */
	void heading(SensorManager sm, Sensor orient, float deg) {
		// 24 events 20 ms apart (timestamps in nanoseconds) let the smoothing settle near deg.
		// time only grows across calls, so no event goes back in time.
		for (int k = 0; k < 24; k++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orient)
					.setValues(new float[] { deg, 0, 0 }).setTimestamp(time += 20000000L).build());
	}

	long time;

	@Test
	public void compassHeadingTypedAngleCreateAndCancel() throws Exception {
		start();
		// The sensor is added to the shadow manager before the compass activity starts, so it is
		// there when the activity looks for it.
		Sensor orient = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sm).addSensor(orient);
		shadowOf(act).clickMenuItem(R.id.insert_compass);
		Intent i = shadowOf(act).getNextStartedActivity();
		ActivityController<ZhibiezhenActivity> zc = Robolectric.buildActivity(ZhibiezhenActivity.class, i).setup().visible();
		ZhibiezhenActivity z = zc.get();
		EditText angle = (EditText) z.findViewById(R.id.editText1);
		View preview = ((LinearLayout) z.findViewById(R.id.view_preview)).getChildAt(0);

		// The live heading fills the angle and the preview shows the compass turned as the dial
		// is: facing north-east, north is up and to the left.
		heading(sm, orient, 44.6f);
		// 44.6 is shown rounded to 45, and the field stays disabled while the sensor drives it.
		assertEquals("45", angle.getText().toString());
		assertFalse(angle.isEnabled());
		float[] n = north(preview);
		// Both offsets below -5 put the tip up and to the left of the centre, since screen y grows
		// downward.
		assertTrue(n[0] < -5 && n[1] < -5);

		// Toggled on, the typed angle counts and the sensor no longer does.
		((ToggleButton) z.findViewById(R.id.toggle)).performClick();
		assertTrue(angle.isEnabled());
		angle.setText("270");
		// A sensor reading after the toggle must leave the typed 270 untouched.
		heading(sm, orient, 10f);
		assertEquals("270", angle.getText().toString());
		// button1 redraws the preview with the typed angle before north() reads it.
		z.findViewById(R.id.button1).performClick();
		n = north(preview);
		assertTrue("facing west, north is on the right", n[0] > 5 && Math.abs(n[1]) < 1);

		// button2 creates the block and finishes the activity.
		z.findViewById(R.id.button2).performClick();
		assertTrue(z.isFinishing());
		assertEquals(1, count());
		// The compass block in the middle of the view, its north turned to 270 (the right).
		int id = MdrawLib.mdrawGetPressObject(view().getWidth() / 2, view().getHeight() / 2, 0);
		assertEquals("COMPASS", MdrawLib.mdrawGetObjectStringEx(id, -309, ""));
		double[] rc = MdrawLib.mdrawGetObjectRect(id);
		// cx is the drawing x of the view's centre. The rect reaching further right of it than
		// left shows the arrow turned right.
		double cx = MdrawLib.mdrawScreentoDrawing(view().getWidth() / 2, 0)[0];
		assertTrue(rc[2] - cx > cx - rc[0] + 0.0001);

		// Cancel closes and adds nothing.
		ZhibiezhenActivity z2 = Robolectric.buildActivity(ZhibiezhenActivity.class, i).setup().get();
		z2.findViewById(R.id.button3).performClick();
		assertTrue(z2.isFinishing());
		assertEquals(1, count());
	}

	@Test
	public void resultsWithoutMediaInsertNothing() throws Exception {
		// Bytes that are no picture decode to no bitmap, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		start();
		IntentForResult shot = menu(R.id.insert_camera);
		// A cancel with a null intent, bytes that decode to nothing, a video result without a uri
		// and a cancelled sound must each be ignored without throwing.
		shadowOf(act).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		shadowOf(act).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", "no picture".getBytes()));
		IntentForResult video = menu(R.id.insert_video);
		shadowOf(act).receiveResult(video.intent, Activity.RESULT_OK, new Intent());
		IntentForResult sound = menu(R.id.insert_micphone);
		shadowOf(act).receiveResult(sound.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, count());
		// photo/ stays empty, so undecodable bytes are not written to a file either.
		assertEquals(0, new File(tmp.getRoot(), "photo").list().length);
	}

	@Test
	public void longPressOffMediaOrOnAnUnplayableSoundStartsNothing() throws Exception {
		start();
		// Before any insert, a long press at the marker spot starts nothing.
		assertNull(longPress());
		Uri uri = Uri.parse("content://media/external/audio/media/4");
		mediaProvider(uri, "/sdcard/gone.amr");
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, smp) -> player[0] = mp);
		// Setting this path as the data source throws IOException in the shadow player.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.amr"), new IOException("gone"));
		shadowOf(act).receiveResult(menu(R.id.insert_micphone).intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertNull(longPress());
		// The player is still created, but the failed source leaves it not playing, and no
		// activity starts.
		assertNotNull(player[0]);
		assertFalse(player[0].isPlaying());
	}

	@Test
	public void previewOfAPathWithoutTypeShowsNothing() throws Exception {
		// This test runs without start(). The bare path has no "ZP:" or "SP:" prefix, so the
		// preview sets neither image nor video.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CameraVideoPreActivity.class);
		CameraVideoPreActivity pre = preview(i.putExtra("path", tmp.newFile("b.png").getPath()));
		assertNull(((ImageView) pre.findViewById(R.id.preViewImage)).getDrawable());
		assertNull(shadowOf((VideoView) pre.findViewById(R.id.preViewVideo)).getVideoURIString());
	}

	@Test
	public void compassTypedAngleThatIsNotWholeDoesNothing() throws Exception {
		start();
		shadowOf(act).clickMenuItem(R.id.insert_compass);
		ZhibiezhenActivity z = Robolectric.buildActivity(ZhibiezhenActivity.class, shadowOf(act).getNextStartedActivity())
				.setup().visible().get();
		EditText angle = (EditText) z.findViewById(R.id.editText1);
		View preview = ((LinearLayout) z.findViewById(R.id.view_preview)).getChildAt(0);
		((ToggleButton) z.findViewById(R.id.toggle)).performClick();
		// After the toggle enables typed input, each text is applied, drawn and submitted. None of
		// this may throw, change the field or close the activity.
		for (String text : new String[] { "", "-", "12.5" }) { // cleared, begun, pasted
			angle.setText(text);
			// Drawing the preview with the unparsable text must not fail.
			preview.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
			z.findViewById(R.id.button1).performClick();
			z.findViewById(R.id.button2).performClick();
			assertEquals(text, angle.getText().toString());
			assertFalse(z.isFinishing());
		}
		// No block was created for any of the three texts.
		assertEquals(0, count());
	}
}
