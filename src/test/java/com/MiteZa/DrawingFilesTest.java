/*
 * Robolectric tests of how the drawing screen opens, saves and remembers files. Each test launches
 * the app through AppStart.launch, then clicks tool buttons, answers dialogs and hands the
 * activity results. MdrawLib, the drawing engine, both writes the fixture files (drawing) and
 * checks outcomes through count, the number of objects in the current drawing. Work the app does
 * on its own threads is awaited by sleeping and idling the main looper (opened, click), so the
 * assertions see the handled messages. start points SYSTEM_PATH at the temporary folder and must
 * run before any fixture is written under that path.
 */
package com.MiteZa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;
import com.Tormevex.RecentlyRec.RecentlyDialog;
import com.Tormevex.RecentlyRec.RecentlyFile;
import com.Tormevex.model.GMdrawContext;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The drawing files: start with a file, new, open through MyFile, save, recent files, exit, rotate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DrawingFilesTest {
	/**
	 * Each test gets a fresh folder that is removed afterwards, so one test's files never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	MyDrawActivity act;

	void start() throws Exception {
		act = AppStart.launch(null);
		// The app's folder is a temporary one from here on (thumbnails stay in RecentlyDialog.IMAGEPATH).
		MyDrawActivity.SYSTEM_PATH = MyDrawActivity.SDCARD_FILE_PATH = tmp.getRoot().getPath();
	}

	void tool(int tab, int j) {
		// tab picks a tab in the upper strip and j a tool in the lower one. On tab 0, j values 0
		// to 3 are used here as recent files, new, open and save.
		act.mTrack2.getChildAt(tab).performClick();
		act.mTrack.getChildAt(j).performClick();
	}

	static int count() {
		// The number of objects the engine holds for the current drawing, the measure the
		// assertions compare.
		return MdrawLib.mdrawGetObjectCount(-1, 0);
	}

	static void line(double x) {
		// Each call adds exactly one object, which the count assertions rely on.
		MdrawLib.mdrawSettool(-202, "", 1.0);
		MdrawLib.mdrawDealEventEx(514, x, 0);
		MdrawLib.mdrawDealEventEx(514, x, 50);
	}

	/** A drawing of n lines written by the engine as path, then a new empty drawing. */
	File drawing(String path, int n) {
		// Starting empty makes the file hold exactly n lines; the closing new file leaves count()
		// at 0 for the test's own steps.
		MdrawLib.mdrawNewfile(480, 600);
		for (int i = 0; i < n; i++)
			line(10 * i);
		File f = new File(path);
		// mkdirs lets fixtures go into folders that do not exist yet, such as template.
		f.getParentFile().mkdirs();
		MdrawLib.mdrawSavefile(f.getPath());
		MdrawLib.mdrawNewfile(480, 600);
		return f;
	}

	AlertDialog alert() {
		// The newest alert, so after a button opens a second dialog this returns that one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A dialog button; its answer arrives through the main looper. */
	static void click(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		// Without idling, the handlers posted by the button would not run before the next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the opening thread: its progress dialog closes, then its messages are handled. */
	void opened() throws Exception {
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls up to 50 times at 100 ms, about five seconds, for the progress dialog to close.
		for (int i = 0; i < 50 && progress.isShowing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
		// Messages the thread posts as it ends are handled only after this pause and idle.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
	}

	/** File tab ▸ 打开, and MyFile answers with the file. */
	void open(String path) throws Exception {
		tool(0, 2);
		Intent pick = shadowOf(act).getNextStartedActivity();
		// The picker is not run; its answer is handed straight to the activity.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filename", path));
		// .dwg and .txt files are refused with a toast, start no opening thread and show no
		// progress dialog to wait for.
		if (!path.endsWith(".dwg") && !path.endsWith(".txt"))
			opened();
	}

	static List<String> rows(MyFile picker) {
		List<String> l = new ArrayList<String>();
		// Each row is the map MyFile.addItem built; its "name" entry is the text shown.
		for (int i = 0; i < picker.getListAdapter().getCount(); i++)
			l.add((String) ((Map<?, ?>) picker.getListAdapter().getItem(i)).get("name"));
		return l;
	}

	@Test
	public void startsWithAFileHandedToTheApp() throws Exception {
		// A name with Chinese and a space, which a file manager's Uri carries encoded.
		File plan = drawing(tmp.getRoot() + "/新 平面图.dxf", 3);
		act = AppStart.launch(plan.getPath());
		// The title is str_curFile, the full path and a trailing space, and the file also heads
		// the recent list.
		assertEquals(act.getString(R.string.str_curFile) + plan.getPath() + " ", act.getTitle().toString());
		assertEquals(3, count());
		assertEquals(plan.getPath(), RecentlyFile.getRecentlyFiles().get(0));
	}

	@Test
	public void newFileAsksBeforeDroppingAChangedDrawing() throws Exception {
		start();
		// A two-line template in SYSTEM_PATH/template makes a new file start with 2 objects.
		drawing(MyDrawActivity.SYSTEM_PATH + "/template/template.dxf", 2);
		line(5);
		// The drawing now holds the line(5) line alone and is changed, so new file asks first; the
		// negative button keeps its 1 object.
		tool(0, 1);
		assertEquals(act.getString(R.string.str_file_has_change), shadowOf(alert()).getTitle());
		click(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, count());

		tool(0, 1);
		// The neutral button drops the change, saves nothing and loads the template's 2 objects.
		click(alert(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("the template", 2, count());
		File saved = new File(MyDrawActivity.SYSTEM_PATH + "/newfile.dxf");
		assertFalse(saved.exists());

		line(5);
		tool(0, 1);
		// The positive button saves the template plus the line, 3 objects, to newfile.dxf, then
		// starts from the template again with 2 objects.
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, count());
		assertTrue(saved.exists());
		MdrawLib.mdrawOpenfile(480, 600, saved.getPath(), false);
		assertEquals(3, count());

		// An unchanged drawing goes straight to a new one, blank without a template.
		new File(MyDrawActivity.SYSTEM_PATH + "/template/template.dxf").delete();
		// With the template gone and the drawing unchanged, no new alert appears and the new
		// drawing is empty.
		Dialog before = alert();
		tool(0, 1);
		assertEquals(before, alert());
		assertEquals(0, count());
	}

	@Test
	public void opensDrawingsThroughMyFile() throws Exception {
		start();
		File dir = tmp.newFolder("sub");
		File dxf = drawing(dir + "/ft_open.dxf", 2);
		drawing(dir + "/b.mdf", 1);
		for (String n : new String[] { "c.dwg", "d.txt", "e.png" })
			new File(dir, n).createNewFile();

		tool(0, 2);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(MyFile.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("ISPNG", false));
		// In drawing mode the picker lists folders and .dxf, .mdf and .dwg files, so d.txt and
		// e.png never appear.
		MyFile picker = Robolectric.buildActivity(MyFile.class, pick).setup().get();
		// The temporary root holds only sub, and its ".." row comes first because the root has a
		// parent.
		assertEquals(Arrays.asList("..", "sub"), rows(picker));
		picker.getListView().performItemClick(null, 1, 1);
		// Rows after ".." are sorted by name.
		assertEquals(Arrays.asList("..", "b.mdf", "c.dwg", "ft_open.dxf"), rows(picker));
		assertEquals(dir.getPath(), ((TextView) picker.findViewById(R.id.path_edit)).getText().toString());
		// Position 0 goes back up to the root.
		picker.getListView().performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("..", "sub"), rows(picker));
		picker.getListView().performItemClick(null, 1, 1);
		// Position 3 in sub is ft_open.dxf.
		picker.getListView().performItemClick(null, 3, 3);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// The picker's own result code and intent are handed back, as the system would hand them.
		shadowOf(act).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		opened();
		assertEquals(2, count());
		assertTrue(act.getTitle().toString().endsWith(dxf.getPath() + " "));
		assertEquals(dxf.getPath(), RecentlyFile.getRecentlyFiles().get(0));
		// Opening also writes a thumbnail named after the file plus .png.
		assertTrue(new File(RecentlyDialog.IMAGEPATH + "ft_open.dxf.png").exists());

		open(dir + "/b.mdf");
		assertEquals(1, count());
		open(dir + "/c.dwg");
		assertEquals(act.getString(R.string.str_not_support_ver), ShadowToast.getTextOfLatestToast());
		open(dir + "/d.txt");
		assertEquals(act.getString(R.string.str_not_supprt_file), ShadowToast.getTextOfLatestToast());
		// The refused files leave b.mdf's 1 object open.
		assertEquals(1, count());
	}

	@Test
	public void myFileOffersImagesForInsertAndNothingWhenLeft() throws Exception {
		start();
		File png = tmp.newFile("e.png");
		tmp.newFile("f.jpg");
		tmp.newFile("g.dxf");
		// Insert image starts the picker in image mode, which lists .png and .jpg files and hides
		// the drawing.
		act.onOptionsItemSelected(new RoboMenuItem(R.id.insert_image));
		Intent pick = shadowOf(act).getNextStartedActivity();
		MyFile picker = Robolectric.buildActivity(MyFile.class, pick).setup().get();
		List<String> names = rows(picker);
		assertTrue(names.contains("e.png") && names.contains("f.jpg") && !names.contains("g.dxf"));
		picker.getListView().performItemClick(null, names.indexOf("e.png"), 0);
		// Image mode answers RESULT_CANCELED together with the path, and the activity still places
		// the image.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertEquals(png.getPath(), shadowOf(picker).getResultIntent().getStringExtra("filename"));
		shadowOf(act).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("the image is placed", 1, count());

		// Back in the picker: no file comes back and nothing changes.
		tool(0, 2);
		pick = shadowOf(act).getNextStartedActivity();
		picker = Robolectric.buildActivity(MyFile.class, pick).setup().get();
		// Back finishes the picker with no result intent, and the activity then adds nothing.
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getResultIntent());
		shadowOf(act).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(1, count());
	}

	@Test
	public void savesDrawingsAndTheScreen() throws Exception {
		start();
		line(0);
		line(20);
		tool(0, 3);
		AlertDialog dlg = alert();
		EditText name = (EditText) dlg.findViewById(R.id.textcontentvalue);
		// The default name is newfile.mdf; picking item 1 swaps only the extension.
		assertEquals("newfile.mdf", name.getText().toString());
		name.setText("ft_save.mdf");
		shadowOf(dlg).clickOnItem(1);
		assertEquals("ft_save.dxf", name.getText().toString());
		click(dlg, AlertDialog.BUTTON_POSITIVE);
		File saved = new File(MyDrawActivity.SYSTEM_PATH, "ft_save.dxf");
		assertTrue(saved.exists());
		assertTrue(new File(RecentlyDialog.IMAGEPATH + "ft_save.dxf.png").exists());
		assertEquals(saved.getPath(), RecentlyFile.getRecentlyFiles().get(0));
		// A save writes the file in SYSTEM_PATH, a thumbnail, a recent entry and a success toast.
		assertEquals(act.getString(R.string.str_save_ok), ShadowToast.getTextOfLatestToast());

		// A change saved from the new-file prompt goes to the same file; reopened, the drawing is
		// the same: saved again it gives the same file.
		line(40);
		// line(40) makes 3 objects. The prompt saves them to ft_save.dxf, the current file, and
		// the new file that follows is empty because there is no template.
		tool(0, 1);
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count());
		open(saved.getPath());
		assertEquals(3, count());
		File again = new File(tmp.getRoot(), "again.dxf");
		MdrawLib.mdrawSavefile(again.getPath());
		// Byte-equal files show that opening and then saving leaves the drawing unchanged.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(again.toPath()));

		// The choice is remembered; png writes the screen image.
		tool(0, 3);
		dlg = alert();
		name = (EditText) dlg.findViewById(R.id.textcontentvalue);
		// The name falls back to newfile after a new file, but the .dxf choice stays.
		assertEquals("newfile.dxf", name.getText().toString());
		shadowOf(dlg).clickOnItem(2);
		assertEquals("newfile.png", name.getText().toString());
		click(dlg, AlertDialog.BUTTON_POSITIVE);
		File png = new File(MyDrawActivity.SYSTEM_PATH, "newfile.png");
		assertTrue(png.exists());
		// The png is a screen image: its width is the window's.
		assertEquals(act.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(png.getPath()).getWidth());
		// The picked type index, 2 for png, is kept in shared preferences as sindex.
		assertEquals(2, GMdrawContext.getShared().getInt("sindex", 0));

		// A short name is saved as a drawing; an empty one saves nothing.
		for (String n : new String[] { "ab", " " }) {
			tool(0, 3);
			((EditText) alert().findViewById(R.id.textcontentvalue)).setText(n);
			click(alert(), AlertDialog.BUTTON_POSITIVE);
		}
		// "ab" has no extension yet is still written and heads the recent list. The blank name
		// that follows writes nothing, so ab stays first.
		assertTrue(new File(MyDrawActivity.SYSTEM_PATH, "ab").isFile());
		assertEquals(new File(MyDrawActivity.SYSTEM_PATH, "ab").getPath(), RecentlyFile.getRecentlyFiles().get(0));
	}

	@Test
	public void recentFilesOpenRemoveClearAndSurviveARestart() throws Exception {
		start();
		String[] f = new String[3];
		// ft_rec i holds i + 1 lines, so count() tells which of the three is open.
		for (int i = 0; i < 3; i++)
			f[i] = drawing(tmp.getRoot() + "/ft_rec" + i + ".dxf", i + 1).getPath();
		open(f[0]);
		open(f[1]);
		open(f[2]);
		tool(0, 0);
		AlertDialog dlg = alert();
		assertTrue(dlg.isShowing());
		// The title is the entry count followed by str_recently.
		assertEquals("3" + act.getString(R.string.str_recently), shadowOf(dlg).getTitle());
		Gallery gallery = (Gallery) dlg.findViewById(R.id.recently_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		View item = gallery.getAdapter().getView(0, null, gallery);
		// Newest first: ft_rec2, opened last, is at position 0.
		assertEquals("ft_rec2.dxf", ((TextView) item.findViewById(R.id.recently_filename)).getText().toString());
		assertNotNull(((ImageView) item.findViewById(R.id.recently_image)).getDrawable());

		// A tap opens the file.
		gallery.performItemClick(null, 2, 2);
		assertFalse(dlg.isShowing());
		opened();
		// Position 2 was ft_rec0, the oldest; its 1 object loads and it moves to the head.
		assertEquals(1, count());
		assertEquals(f[0], RecentlyFile.getRecentlyFiles().get(0));

		// A long press removes one; "add" opens MyFile.
		tool(0, 0);
		// The list is now f0, f2, f1, so a long press on position 2 removes f1.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 2, 2);
		assertEquals(Arrays.asList(f[0], f[2]), RecentlyFile.getRecentlyFiles());
		assertEquals(2, gallery.getAdapter().getCount());
		dlg.findViewById(R.id.addNewFile).performClick();
		assertEquals(MyFile.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// Kept in SAVEINFO for the next start, where a file that is gone drops out.
		act.onSaveInstanceState(new Bundle());
		new File(f[2]).delete();
		act = AppStart.launch(null);
		assertEquals(Arrays.asList(f[0]), RecentlyFile.getRecentlyFiles());
		dlg = alert();
		assertTrue("shown at start", dlg.isShowing());
		gallery = (Gallery) dlg.findViewById(R.id.recently_gallery);
		assertEquals(1, gallery.getAdapter().getCount());

		File thumb = new File(RecentlyDialog.IMAGEPATH + "ft_rec0.dxf.png");
		assertTrue(thumb.exists());
		// Clearing empties the list and the gallery. The thumbnail is deleted afterwards, so it is
		// polled for up to two seconds.
		dlg.findViewById(R.id.clearRecently).performClick();
		assertEquals(0, RecentlyFile.getRecentlyCount());
		assertEquals(0, gallery.getAdapter().getCount());
		for (int i = 0; i < 20 && thumb.exists(); i++)
			Thread.sleep(100);
		assertFalse(thumb.exists());
	}

	@Test
	public void backKeyAsksBeforeLeaving() throws Exception {
		start();
		// onKeyDown consumes back and asks to exit; the negative button keeps the screen.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(act.getString(R.string.str_exit_title), shadowOf(alert()).getTitle());
		click(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(act.isFinishing());

		// With a changed drawing, 退出 asks to save; cancel keeps the drawing.
		line(0);
		// mdrawRun("IS_MODIFY") reports 1 once the line has changed the drawing.
		assertEquals(1, MdrawLib.mdrawRun("IS_MODIFY"));
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming exit on a changed drawing leads to the save prompt, whose negative button
		// keeps both the screen and the line.
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(act.getString(R.string.str_file_has_change), shadowOf(alert()).getTitle());
		click(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(act.isFinishing());
		assertEquals(1, count());
	}

	@Test
	public void rotateSwapsOrientationAndKeepsIt() throws Exception {
		start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		act.mTrack2.getChildAt(act.m_KeyPos).performClick();
		assertEquals(125, MyDrawActivity.m_keyb.m_pos_y);
		// After the keyboard button, m_pos_y is 125 in portrait; rotating sets it to 0 with the
		// keyboard still shown.
		act.mTrack2.getChildAt(act.m_RotatePos).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		// The orientation is stored as 2 for landscape and 1 for portrait, and is read again at
		// the next start.
		assertEquals(2, GMdrawContext.getShared().getInt("Orientation", 1));
		assertEquals(0, MyDrawActivity.m_keyb.m_pos_y);
		assertTrue(MyDrawActivity.m_keyb.isShow());

		// The system's answer rebuilds the screen in its landscape layout.
		Configuration land = new Configuration(act.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		act.onConfigurationChanged(land);
		// The landscape layout has 10 tabs in mTrack2.
		assertEquals(10, act.mTrack2.getChildCount());

		act = AppStart.launch(null);
		// A new launch reads the stored value and asks for landscape again.
		assertEquals(2, MyDrawActivity.m_Orientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		act.mTrack2.getChildAt(act.m_RotatePos).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		assertEquals(1, GMdrawContext.getShared().getInt("Orientation", 2));
	}

	@Test
	public void startsWithAHandedFileWhenTheSplashIsOff() throws Exception {
		File plan = drawing(tmp.getRoot() + "/平面图.dxf", 2);
		// With the GDATA flag isLoadImage set false, a handed file still opens with the same title
		// and 2 objects.
		RuntimeEnvironment.getApplication().getSharedPreferences("GDATA", 0).edit().putBoolean("isLoadImage", false).commit();
		act = AppStart.launch(plan.getPath());
		assertEquals(act.getString(R.string.str_curFile) + plan.getPath() + " ", act.getTitle().toString());
		assertEquals(2, count());
	}
}
