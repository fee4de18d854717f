/*
 * Robolectric tests that drive KpMain, the cloud file browser, and MyDrawActivity's online save
 * against the stub cloud SDK, whose root is a temporary folder. setUp points the cloud and the app
 * folder at fresh folders for each test. Each test seeds files with put and starts KpMain. It then
 * waits with until or listed, because the stub answers on worker threads. It drives rows, popups,
 * menu items and name dialogs, and finally checks the files on disk.
 */
package com.Tormevex.kp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;
import com.MiteZa.MyFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
	/**
	 * TemporaryFolder gives every test new folders and deletes them afterwards, so no test sees
	 * another's cloud or app files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Root of the stub cloud: remote path "/a/b.mdf" is the file cloud/a/b.mdf.
	 */
	private File cloud;

	@Before
	public void setUp() throws Exception {
		cloud = tmp.newFolder("cloud");
		// The stub KPManager reads this property on every call, so setting it here moves the cloud
		// root for this test alone.
		System.setProperty("kp.cloud.dir", cloud.getPath());
		// The "down" folder must exist because the stub's download opens a FileOutputStream on the
		// local file, and that fails when the parent folder is missing.
		MyDrawActivity.SYSTEM_PATH = tmp.newFolder("app").getPath();
		new File(MyDrawActivity.SYSTEM_PATH, "down").mkdir();
	}

	/** Idles the main looper until the cloud's worker threads have answered. */
	private static void until(BooleanSupplier done) throws Exception {
		// At most 1000 rounds of 10 ms, about 10 s. Each round runs whatever is queued on the main
		// looper, so work that the worker threads hand to the main thread can finish.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Checks again after the loop, so a timeout fails the test instead of falling through.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Position of the first adapter item equal to name. It gives -1 when the name is absent or no
	 * adapter is set yet.
	 */
	private static int row(KpMain kp, String name) {
		ListAdapter a = kp.getListAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i).equals(name))
				return i;
		return -1;
	}

	private static void listed(KpMain kp, String name, boolean shown) throws Exception {
		// With shown false this waits for the row to disappear, as after a delete.
		until(() -> (row(kp, name) >= 0) == shown);
	}

	private File put(String path, String text) throws Exception {
		File f = new File(cloud, path);
		// Also creates the parent folders, so "a/b/c.mdf" gives the folders a and a/b that KpMain
		// lists.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private KpMain start(Intent intent) throws Exception {
		return Robolectric.buildActivity(KpMain.class, intent).setup().get();
	}

	/** Taps the file's row and picks the popup's item: 0 download, 1 rename, 2 delete. */
	private static void pop(KpMain kp, String name, int item) {
		kp.getListView().performItemClick(null, row(kp, name), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Types a name into the latest name dialog and confirms it. */
	private static void answer(String name) {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.change_kp_dst_edit)).setText(name);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void saveOnlineSavesTheDrawingAndListsItInTheCloud() throws Exception {
		MyDrawActivity draw = Robolectric.buildActivity(MyDrawActivity.class).setup().get();
		// Advances the main looper 2 s, so tasks the activity delayed at startup run before the
		// toolbar is clicked.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Removes any earlier copy, so the byte comparison below sees this save's output.
		new File(MyDrawActivity.SYSTEM_PATH, "online.mdf").delete();
		draw.mTrack2.getChildAt(0).performClick();
		draw.mTrack.getChildAt(3).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.textcontentvalue)).setText("online.mdf");
		dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		// The save must start KpMain; the same intent starts it, so its extras reach the cloud
		// screen.
		Intent next = shadowOf(draw).getNextStartedActivity();
		assertEquals(KpMain.class.getName(), next.getComponent().getClassName());
		KpMain kp = start(next);
		listed(kp, "online.mdf", true);
		assertTrue(Arrays.equals(Files.readAllBytes(new File(MyDrawActivity.SYSTEM_PATH, "online.mdf").toPath()),
				Files.readAllBytes(new File(cloud, "online.mdf").toPath())));
	}

	@Test
	public void tapOnAFolderOpensIt() throws Exception {
		// The root holds only folder a, so opening it is the only way to reach b.mdf.
		put("a/b.mdf", "b");
		KpMain kp = start(new Intent());
		listed(kp, "a", true);
		kp.getListView().performItemClick(null, row(kp, "a"), 0);
		listed(kp, "b.mdf", true);
		// Opening a folder replaces the listing rather than adding to it.
		assertEquals(-1, row(kp, "a"));
	}

	@Test
	public void backShowsTheParentFolderAndLeavesAtTheRoot() throws Exception {
		put("a/b/c.mdf", "c");
		KpMain kp = start(new Intent());
		for (String name : new String[] { "a", "b" }) {
			listed(kp, name, true);
			kp.getListView().performItemClick(null, row(kp, name), 0);
		}
		listed(kp, "c.mdf", true);
		for (String name : new String[] { "b", "a" }) {
			back(kp);
			listed(kp, name, true);
		}
		// Back from a subfolder shows its parent; only back at the root finishes the activity.
		assertFalse(kp.isFinishing());
		back(kp);
		assertTrue(kp.isFinishing());
	}

	/** The back key pressed and let go. */
	static void back(KpMain kp) {
		kp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		kp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void downloadWritesTheFileUnderDown() throws Exception {
		put("x.mdf", "content");
		KpMain kp = start(new Intent());
		listed(kp, "x.mdf", true);
		pop(kp, "x.mdf", 0);
		// The download completes on a worker thread; the success toast marks the end.
		until(() -> kp.getString(R.string.str_save_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("content", new String(Files.readAllBytes(
				new File(MyDrawActivity.SYSTEM_PATH + "/down/x.mdf").toPath())));
	}

	@Test
	public void renameMovesTheFileInTheCurrentFolder() throws Exception {
		put("a/x.mdf", "x");
		KpMain kp = start(new Intent());
		listed(kp, "a", true);
		kp.getListView().performItemClick(null, row(kp, "a"), 0);
		listed(kp, "x.mdf", true);
		pop(kp, "x.mdf", 1);
		answer("y.mdf");
		listed(kp, "y.mdf", true);
		// The rename stays inside folder a: the old name is gone and the content is unchanged.
		assertFalse(new File(cloud, "a/x.mdf").exists());
		assertEquals("x", new String(Files.readAllBytes(new File(cloud, "a/y.mdf").toPath())));
	}

	@Test
	public void deleteRemovesTheFile() throws Exception {
		File f = put("x.mdf", "x");
		KpMain kp = start(new Intent());
		listed(kp, "x.mdf", true);
		pop(kp, "x.mdf", 2);
		listed(kp, "x.mdf", false);
		assertFalse(f.exists());
	}

	@Test
	public void newFolderIsCreatedAndListed() throws Exception {
		KpMain kp = start(new Intent());
		// Waits for the first listing, so the menu acts on a loaded screen.
		until(() -> kp.getListAdapter() != null);
		shadowOf(kp).clickMenuItem(1);
		answer("plans");
		listed(kp, "plans", true);
		assertTrue(new File(cloud, "plans").isDirectory());
	}

	@Test
	public void uploadSendsTheDrawingPickedWithMyFile() throws Exception {
		File picked = tmp.newFile("door.dxf");
		KpMain kp = start(new Intent());
		until(() -> kp.getListAdapter() != null);
		shadowOf(kp).clickMenuItem(2);
		Intent pick = shadowOf(kp).getNextStartedActivity();
		assertEquals(MyFile.class.getName(), pick.getComponent().getClassName());
		// Answers MyFile with the picked path under "filename"; the upload keeps the file's own
		// name at the cloud root.
		shadowOf(kp).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filename", picked.getPath()));
		listed(kp, "door.dxf", true);
		assertTrue(new File(cloud, "door.dxf").isFile());
	}

	@Test
	public void accountInformationIsShown() throws Exception {
		put("x.mdf", "12345");
		KpMain kp = start(new Intent());
		listed(kp, "x.mdf", true);
		shadowOf(kp).clickMenuItem(3);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The stub reports "user: used / total B", where used is the sum of the file lengths.
		// "12345" is 5 bytes, so the text starts "user: 5 / ".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(System.getProperty("user.name") + ": 5 / "));
	}

	@Test
	public void aNameThatExistsShowsTheErrorToast() throws Exception {
		put("plans/x.mdf", "x");
		KpMain kp = start(new Intent());
		listed(kp, "plans", true);
		shadowOf(kp).clickMenuItem(1);
		// "plans" already exists, so the stub's createFolder fails with "name taken". The error
		// toast shows and the folder keeps its file.
		answer("plans");
		until(() -> kp.getString(R.string.str_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(cloud, "plans/x.mdf").exists());
	}
}
