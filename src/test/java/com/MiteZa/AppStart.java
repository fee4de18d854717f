package com.MiteZa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import com.Tormevex.RecentlyRec.RecentlyFile;
import com.Tormevex.model.GMdrawContext;
import com.Tormevex.model.UserInfo;

import webstub.WebStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not a test: its name keeps it out of the test run). It starts the app under
 * Robolectric the way a launcher does, or the way a file manager hands it a drawing when the
 * system property app.file names one, saves the screen as target/start.png and prints the status
 * line. It first starts the web server's stand-in (stubs/webstub).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

	/**
	 * StartOverActivity with the launcher's intent (or a file's), then the MyDrawActivity it
	 * starts, as in a new process: the app's static holders are emptied first.
	 */
	static MyDrawActivity launch(String file) throws Exception {
		for (Class<?> c : new Class<?>[] { GMdrawContext.class, SnapSet.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
		GMdrawContext.g_bluetooth = false;
		RecentlyFile.getRecentlyFiles().clear();
		MyDrawActivity.g_isChange = false;
		Intent intent;
		if (file == null || file.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file)));
		}
		intent.setClass(RuntimeEnvironment.getApplication(), StartOverActivity.class);
		StartOverActivity splash = Robolectric.buildActivity(StartOverActivity.class, intent).setup().get();
		Intent next = null;
		// The splash waits a second on its own thread before it starts the drawing screen.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
		}
		MyDrawActivity main = Robolectric.buildActivity(MyDrawActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		if (file != null && !file.isEmpty()) {
			// Opening runs on its own thread; its messages come back to the main looper.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		return main;
	}

	static File saveScreen(MyDrawActivity main, String name) throws Exception {
		View root = main.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target", name).getAbsoluteFile();
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		return out;
	}

	@Test
	public void start() throws Exception {
		// The app registers with its web server at start: the stand-in serves it here.
		WebStub.start();
		MyDrawActivity main = launch(System.getProperty("app.file"));
		// The registration runs on its own thread: it ends before the server does.
		for (int i = 0; i < 50 && UserInfo.midStr.isEmpty(); i++)
			Thread.sleep(100);
		File png = saveScreen(main, "start.png");
		System.out.println("status: " + main.m_btmsg.getText());
		System.out.println("title: " + main.getTitle());
		System.out.println("screen: " + png);
		WebStub.stop();
	}
}
