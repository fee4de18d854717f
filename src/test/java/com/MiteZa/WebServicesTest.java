/*
 * Drives the app's network features against WebStub, which serves on port 18080. Each test first
 * writes the update offer, then starts the server with that file and a folder. The server records
 * what it receives as files in that folder: ids.properties, reports.txt and feedback.txt. Because
 * preferences and the user id live in statics, setUp clears them so every test begins as a first
 * start. Each test then opens MyDrawActivity or the feedback form, presses buttons in the About
 * popup, and waits with waitFor. Afterwards it checks the recorded files, toasts, dialogs and the
 * intents the app started.
 */
package com.MiteZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.CymeLin.R;
import com.Tormevex.model.GMdrawContext;
import com.Tormevex.model.UserInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webstub.WebStub;

/** The app's web services against the web server stand-in: registration, update, feedback, help. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
	/**
	 * A fresh folder is made for each test and removed when the test ends, so no recorded ids or
	 * feedback carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File update;
	private File dir;

	@Before
	public void setUp() throws Exception {
		update = tmp.newFile("update.txt");
		dir = tmp.newFolder("web");
		// The offer's first line is a version and the second a link. Version 1.0 matches the
		// "ver:1.0" the About popup shows, so by default the app is up to date.
		offer("1.0", "http://127.0.0.1:18080/help.html");
		// The server is given paths rather than contents, so a later call to offer changes what
		// the next update check sees without restarting it.
		WebStub.start(18080, update.getPath(), dir.getPath());
		// The app keeps its preferences and the user id in statics: start as a new install.
		GMdrawContext.InitSharedPreferences(RuntimeEnvironment.getApplication());
		// With no id stored, the next start takes the registration path.
		GMdrawContext.getShared().edit().remove("id").commit();
		UserInfo.midStr = "";
	}

	@After
	public void tearDown() {
		// Some tests have already stopped the server or swapped it for another one before this
		// runs.
		WebStub.stop();
	}

	/**
	 * Overwrites the whole offer, one argument per line and joined with "\n". The lines after the
	 * first two become the release notes in the update dialog.
	 */
	private void offer(String... lines) throws Exception {
		Files.write(update.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Polls up to 100 times, 50 ms apart, which is about five seconds. Between polls it runs the
	 * main looper so that results posted from background threads can land. The final assert fails
	 * the test if the condition never became true.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * A file that is missing reads as "", so a wait on a file the server has not written yet keeps
	 * polling instead of throwing.
	 */
	private static String read(File f) {
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static MyDrawActivity start() {
		MyDrawActivity a = Robolectric.buildActivity(MyDrawActivity.class).setup().get();
		// Runs two seconds of scheduled main-thread work, so delayed startup tasks have fired
		// before the test continues.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return a;
	}

	/** About ▸ one of its buttons. */
	private static void about(MyDrawActivity a, int button) {
		shadowOf(a).clickMenuItem(R.id.menu_about);
		// The menu click is what creates mHelp_popup. The button has to be looked up in its
		// content view after that click.
		a.mHelp_popup.getContentView().findViewById(button).performClick();
	}

	private static void checkUpdate(MyDrawActivity a) throws Exception {
		about(a, R.id.help_update);
		// The dialog taken right after the click is the check's progress dialog. Its closing marks
		// the end of the check, whether it succeeded or failed.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void registersAtStartThenReportsWithTheId() throws Exception {
		start();
		SharedPreferences shared = GMdrawContext.getShared();
		// On the first start the app registers and stores the id the server hands out. The server
		// keeps that id as a value in ids.properties.
		waitFor(() -> !shared.getString("id", "").equals(""));
		String id = shared.getString("id", "");
		Properties ids = new Properties();
		FileInputStream in = new FileInputStream(new File(dir, "ids.properties"));
		ids.load(in);
		in.close();
		assertTrue(ids.containsValue(id));

		// The second start finds the stored id and sends a report with it instead of registering
		// again. That is why the id in the preferences is unchanged.
		MyDrawActivity a = start();
		waitFor(() -> read(new File(dir, "reports.txt")).contains("userid=" + id + ","));
		assertEquals(id, shared.getString("id", ""));
		shadowOf(a).clickMenuItem(R.id.menu_about);
		TextView idVer = a.mHelp_popup.getContentView().findViewById(R.id.info_id_ver);
		// Expected format: "pdi:" + id + two spaces + "ver:1.0".
		assertEquals("pdi:" + id + "  ver:1.0", idVer.getText().toString());
	}

	@Test
	public void startsWithTheServerDown() throws Exception {
		WebStub.stop();
		MyDrawActivity a = start();
		// Leaves time for the failed request to run. The app must stay open and store no id.
		Thread.sleep(500);
		assertFalse(a.isFinishing());
		assertEquals("", GMdrawContext.getShared().getString("id", ""));
	}

	@Test
	public void newerVersionShowsNotesAndOkOpensTheDownload() throws Exception {
		MyDrawActivity a = start();
		// The offer is written after startup, so only this check sees version 1.1. The two notes
		// follow the link.
		offer("1.1", "http://127.0.0.1:18080/mdraw-1.1.apk", "圆弧标注", "修正保存");
		checkUpdate(a);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(dlg).getMessage().toString();
		// The message names the new version and ends with each note on its own line.
		assertTrue(msg, msg.contains("1.1") && msg.endsWith("\n圆弧标注\n修正保存"));
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler start the VIEW intent that opens the link to the new
		// package.
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/mdraw-1.1.apk", view.getDataString());
	}

	@Test
	public void sameVersionIsUpToDateAndServerDownIsWebFailure() throws Exception {
		MyDrawActivity a = start();
		checkUpdate(a);
		assertEquals(a.getString(R.string.str_ver_is_new), ShadowToast.getTextOfLatestToast());
		// With the server gone, the same check ends in the web-failure toast instead of the
		// up-to-date toast.
		WebStub.stop();
		checkUpdate(a);
		assertEquals(a.getString(R.string.str_web_fail), ShadowToast.getTextOfLatestToast());
	}

	private static FeedbackActivity feedback(MyDrawActivity a) {
		about(a, R.id.help_feedback);
		// Robolectric only records the started activity. The recorded intent is used to build
		// FeedbackActivity here, so it receives exactly the extras the app sent.
		Intent intent = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	private static void set(FeedbackActivity f, int id, String text) {
		((EditText) f.findViewById(id)).setText(text);
	}

	@Test
	public void feedbackChecksTheFormSendsAndCloses() throws Exception {
		FeedbackActivity f = feedback(start());
		// An empty form asks for a contact first, and asks for content only once an email is
		// given. The later tests show that a phone number alone also counts as a contact.
		f.findViewById(R.id.feedback_OK).performClick();
		assertEquals(f.getString(R.string.str_input_contact), ShadowToast.getTextOfLatestToast());
		set(f, R.id.feedback_email, "li@example.com");
		f.findViewById(R.id.feedback_OK).performClick();
		assertEquals(f.getString(R.string.str_input_content), ShadowToast.getTextOfLatestToast());
		set(f, R.id.feedback_content, "圆弧 画不出来&");
		f.findViewById(R.id.feedback_OK).performClick();
		waitFor(f::isFinishing);
		assertEquals(f.getString(R.string.str_feedback_ok), ShadowToast.getTextOfLatestToast());
		String held = read(new File(dir, "feedback.txt"));
		// The server stores each field as a key=value line. The Chinese text and the "&" must
		// arrive unchanged.
		assertTrue(held, held.contains("email=li@example.com\n") && held.contains("note=圆弧 画不出来&\n"));
	}

	@Test
	public void feedbackWithTheServerDownFails() throws Exception {
		FeedbackActivity f = feedback(start());
		set(f, R.id.feedback_phone, "13800000000");
		set(f, R.id.feedback_content, "打不开");
		WebStub.stop();
		f.findViewById(R.id.feedback_OK).performClick();
		// The form must stay open after the failure toast rather than finishing.
		waitFor(() -> f.getString(R.string.str_feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(f.isFinishing());
	}

	@Test
	public void helpOpensTheOnlineHelp() {
		MyDrawActivity a = start();
		about(a, R.id.help_info);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The help link comes from the help_online string resource, not from the offer file.
		assertEquals(a.getString(R.string.help_online), view.getDataString());
	}

	@Test
	public void feedbackRejectedByTheServerFails() throws Exception {
		FeedbackActivity f = feedback(start());
		set(f, R.id.feedback_phone, "13800000000");
		set(f, R.id.feedback_content, "打不开");
		WebStub.stop();
		// A busy server answers with its error page, not the marker.
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		busy.createContext("/", ex -> {
			ex.sendResponseHeaders(503, 0);
			ex.getResponseBody().write("<html>503</html>".getBytes());
			ex.close();
		});
		busy.start();
		try {
			f.findViewById(R.id.feedback_OK).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());
			assertEquals(f.getString(R.string.str_feedback_fail), ShadowToast.getTextOfLatestToast());
			assertFalse(f.isFinishing());
		} finally {
			// Runs even when an assert fails, so the port is free for the next test's setUp.
			busy.stop(0);
		}
	}

	@Test
	public void storedIdThatIsNoNumberRegistersAgain() throws Exception {
		SharedPreferences shared = GMdrawContext.getShared();
		// An id that is not a number counts as no id: the app registers again and replaces it with
		// a numeric one.
		shared.edit().putString("id", "abc").commit();
		start();
		waitFor(() -> shared.getString("id", "").matches("[0-9]+"));
	}
}
