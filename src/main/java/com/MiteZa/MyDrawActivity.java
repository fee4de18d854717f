/*
 * Hosts an interactive drawing editor whose drawing state lives behind static MdrawLib calls and
 * is shown in one MdrawView placed in the layout's body. Two button strips drive it: the category
 * strip (mTrack2) rebuilds the tool strip (mTrack) for the chosen category, and every tool button
 * routes through myItemClick, which selects an engine tool, updates snapping and counts the tool's
 * use. Files are opened on a worker thread and saved through a name dialog that writes a drawing,
 * a PNG, or both. Deferred work such as opening the first file, writing thumbnails, checking for
 * updates and building the keyboard runs through mhandler. Recent files and tool-use counts are
 * kept in the "SAVEINFO" preferences, loaded once at startup and written back only when g_isChange
 * is set.
 */
package com.MiteZa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Tormevex.CameraVideo.CameraActivity;
import com.Tormevex.RecentlyRec.KeyValue;
import com.Tormevex.RecentlyRec.RecentlyDialog;
import com.Tormevex.RecentlyRec.RecentlyFile;
import com.Tormevex.RecentlyRec.RecentlyToolRec;
import com.Tormevex.Ruller.RullerManager;
import com.Tormevex.VKey.VisualKeyb;
import com.Tormevex.bluetooth.BTData;
import com.Tormevex.bluetooth.DeviceListActivity;
import com.Tormevex.bluetooth.MyBlueTooth;
import com.Tormevex.kp.KpMain;
import com.Tormevex.model.GMdrawContext;
import com.Tormevex.model.GlobalMsg;
import com.Tormevex.model.MyProgress;
import com.Tormevex.model.UserInfo;
import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyDrawActivity extends Activity implements
		ColorPickerDialog.OnColorChangedListener {
	/**
	 * Shared with other classes through static access and GMdrawContext; it is replaced by a new
	 * view each time initLayout runs.
	 */
	public static MdrawView myview = null;
	public static RullerManager m_rullerManger = null;
	public static String SDCARD_FILE_PATH;
	public static String SYSTEM_PATH;
	public static VisualKeyb m_keyb;
	public static int m_TrackBtnSizeIndex = 0;
	public static int m_Orientation = 0;
	public static boolean g_isChange = false;
	/**
	 * Snap tolerance setting; setToolSnap only touches the engine's tolerance default when this is
	 * 0, so the starting value of 20 leaves that default alone.
	 */
	public static int g_snap_tol = 20;
	/**
	 * When 0, setToolSnap switches the snap modes 1012, 1013, 1014 and 1022 on or off together
	 * with the active tool; any other value leaves them as they are.
	 */
	public static int g_snap_key = 0;
	/**
	 * When 0, setToolSnap switches snap mode 1010 along with the active tool; any other value
	 * leaves it untouched.
	 */
	public static int g_snap_close = 0;
	public static final String[] str_ltype = { "Continuous", "Hidden", "Center",
			"Dotted" };
	/**
	 * Full path of the last file chosen in the save dialog; it is reset to empty each time the
	 * dialog opens, and save returns it so the neutral button can upload the file just written.
	 */
	public static String LAST_SAVE_FILE = "";
	/**
	 * Message codes for mhandler; they only need to be distinct from one another inside this
	 * handler.
	 */
	final int OPEN_NEW_FILE = 3;
	final int UPDATE_BMP = 4;
	final int UPDATE_INFO = 5;
	final int OPEN_RECENTFILE = 6;
	final int CREATE_KEYB = 7;
	static final int softIcoId = R.drawable.mdraw_icon;
	/**
	 * Tool id of the recent-files button; 106 sits outside the file ids 101–103 and below the 300+
	 * range that myItemClick records as tool use.
	 */
	final int RECENTLYFILE = 106;
	public boolean m_isRullerShow = true;
	public static Button color_button = null;
	private LinearLayout bodyView = null;
	public TextView m_btmsg;
	public ViewGroup mTrack = null;
	public ViewGroup mTrack2 = null;
	/**
	 * Next insert index in mTrack and mTrack2. addItem and addActionItem2 capture the current
	 * value as the button's position, so the index a click reports always matches the child index
	 * that setCurrentToolSelected later highlights.
	 */
	private int mChildPos = 0, mChildPos2 = 0;
	public static ToolDlg m_dlg;
	public LayoutInflater inflater;
	public MyBlueTooth m_bluetooth;
	public RecentlyDialog mRecentlyDlg;
	public MyProgress mProgress;
	public SystemSetting m_SystemSet;
	/**
	 * Child indexes in mTrack2 of the undo, redo, keyboard and rotate buttons, set after
	 * initLayout adds the ten category buttons in a fixed order.
	 */
	public int m_undoPos, m_redoPos, m_KeyPos, m_RotatePos;
	/**
	 * Index of the highlighted category in mTrack2; -1 until initLayout selects the display
	 * category (1). A click on the same category does not rebuild the tool strip.
	 */
	private int m_current_number = -1;
	private ProgressDialog m_process_dlg = null;
	public RecentlyToolRec m_record;
	/**
	 * Maps a recordable tool id to its icon: 300+i gives CreateToolBMP[i] and 401+i gives
	 * EditBMP[i]. add_display_tool shows a recent tool only if its id is a key here.
	 */
	private HashMap<Integer, Integer> m_recMap;
	public String m_cur_fname = "";
	public ColorPickerPopWindow mColorWindow;
	public String strfile_path = null;
	/**
	 * Placeholder bitmaps shown in the drawing for inserted video, audio and photo objects.
	 */
	Bitmap VideoBmp, AudioBmp, ImageBmp;
	public boolean m_IsLoadImage = true;
	public boolean m_IsSnapOpen = false;
	public PopupWindow mHelp_popup = null;
	public int choiceindex = 0;
	public int mLayerColor = 0;
	/**
	 * Icons of the create category in strip order; entry i becomes tool id 300+i. With 15 entries
	 * the ids run from 300 to 314, and the highlight indexes chosen in addActionItem2 depend on
	 * this order.
	 */
	private int[] CreateToolBMP = { R.drawable.edit, R.drawable.line32,
			R.drawable.lines32, R.drawable.point, R.drawable.rectangle32,
			R.drawable.polygon, R.drawable.arc_cse, R.drawable.arc_sme,
			R.drawable.arc_sem, R.drawable.circle, R.drawable.circle2pt,
			R.drawable.circle3pt, R.drawable.ellipse, R.drawable.text1,
			R.drawable.bspline };

	/**
	 * Icons of the edit category in strip order; entry i becomes tool id 401+i, so the 15 entries
	 * give ids 401 to 415. The recording check in myItemClick uses this array's length as its
	 * upper bound.
	 */
	private int[] EditBMP = { R.drawable.select01_t, R.drawable.check_prop,
			R.drawable.delete2, R.drawable.rotation_t, R.drawable.scale,
			R.drawable.move, R.drawable.copy1, R.drawable.paste,
			R.drawable.trim, R.drawable.extend1, R.drawable.array1,
			R.drawable.cirarray, R.drawable.offset1, R.drawable.breakline,
			R.drawable.mirror };

	/**
	 * Timestamps taken at the start and end of onCreate.
	 */
	long startTime = 0, endTime = 0;

	/**
	 * Does nothing before the first view exists, so callers may use it before initLayout has run.
	 */
	public static void redrawAll() {
		if (myview != null) {
			MdrawView.redrawAll();
		}
	}

	/**
	 * Reads the saved orientation from the shared preferences (portrait when absent or when the
	 * preferences are null), locks the screen to it and loads the matching layout. A stored value
	 * that is neither portrait nor landscape sets no content view. The inflater must be ready
	 * before initLayout and the strip builders run.
	 */
	private void initContentView() {
		SharedPreferences setting = GMdrawContext.getShared();
		if (setting != null) {
			m_Orientation = setting.getInt("Orientation", Configuration.ORIENTATION_PORTRAIT);
		} else
			m_Orientation = Configuration.ORIENTATION_PORTRAIT;

		if (m_Orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.smain);
		} else if (m_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.hmain);
		}

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Loads the layout matching the new orientation and rebuilds every view reference, both strips
	 * and a fresh MdrawView through initLayout, because the old views belong to the replaced
	 * content.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.smain);

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.hmain);
		}
		initLayout();
	}

	/**
	 * Puts ImageBmp into the shared image list first, so inserted images get indexes after it. It
	 * copies the angle and the arrow and base points from any loaded Bluetooth measure into the
	 * view, then selects tool -100.
	 */
	public void initData() {
		MdrawView.userImageList.add(ImageBmp);

		if (GMdrawContext.getDraw() != null) {
			BTData.Measure measure = GMdrawContext.getDraw().m_data.getMeasure();
			if (measure != null) {
				myview.m_angle = GMdrawContext.getDraw().getAngle();
				myview.m_arrow_x = measure.arrowbase.x;
				myview.m_arrow_y = measure.arrowbase.y;
				myview.m_base_x = measure.base.x;
				myview.m_base_y = measure.base.y;
			}
		}

		MdrawLib.mdrawSettool(-100, "", 1.0);
	}

	/**
	 * Binds the layout views, creates a new drawing view and fills both strips. It must run after
	 * initContentView (inflater) and initRecord (m_recMap, used by add_display_tool), and before
	 * initVisaultKey and initClass, which take mTrack and mTrack2.
	 */
	public void initLayout() {

		Log.d("TTT", "initLayout");
		// Both strips start empty in a freshly loaded layout, so the insert indexes start over at
		// 0.
		mChildPos = 0;
		mChildPos2 = 0;
		myview = new MdrawView(this);
		bodyView = (LinearLayout) findViewById(R.id.body);
		m_btmsg = (TextView) findViewById(R.id.g_msg);
		mTrack = (ViewGroup) findViewById(R.id.tracks);
		mTrack2 = (ViewGroup) findViewById(R.id.tracks2);

		// The ruler manager exists from onCreate on, so this also re-binds the rulers after an
		// orientation change.
		if (m_rullerManger != null) {
			m_rullerManger.initRuller(
					(LinearLayout) findViewById(R.id.topRuller),
					(LinearLayout) findViewById(R.id.leftRuller), m_isRullerShow);
		}

		if (bodyView != null) {
			bodyView.addView(myview);
		}

		// The add order fixes each button's index: file 0, display 1, create 2, edit 3, undo 4,
		// redo 5, dimension 6, keyboard 7, rotate 8, Bluetooth 9. The switch in addActionItem2 and
		// the positions below rely on it.
		if (mTrack2 != null) {
			addActionItem2(getString(R.string.str_file), R.drawable.file0, -1);
			addActionItem2(getString(R.string.str_display),
					R.drawable.display0, -1);
			addActionItem2(getString(R.string.str_create), R.drawable.create0,
					-1);
			addActionItem2(getString(R.string.str_edit), R.drawable.modify0, -1);
			addActionItem2(getString(R.string.str_undo), R.drawable.undo0, -1);
			addActionItem2(getString(R.string.str_redo), R.drawable.redo0, -1);
			addActionItem2(getString(R.string.str_dim), R.drawable.dim0, -1);
			addActionItem2(getString(R.string.str_keyb), R.drawable.keyshow0, -1);
			addActionItem2(getString(R.string.str_phoneRotate),
					R.drawable.layout0, -1);
			addActionItem2(getString(R.string.str_blue),
					R.drawable.bluetooth0, -1);

			m_undoPos = 4;
			m_redoPos = 5;
			m_KeyPos = 7;
			m_RotatePos = 8;

			// The display category starts selected, matching the display tools put into mTrack
			// below.
			m_current_number = 1;
			View cur_layout = mTrack2.getChildAt(m_current_number);
			if (cur_layout != null)
				cur_layout.setSelected(true);

		}

		// Starts with the display tools plus recent tools and selects the pan/zoom tool at index
		// 0.
		if (mTrack != null) {
			add_display_tool(-100);
			MdrawLib.mdrawSettool(-100, "", 1.0);
			View cur_layout = mTrack.getChildAt(0);
			if (cur_layout != null)
				cur_layout.setSelected(true);
		}

		// true also resizes the category strip; later category changes pass false and resize only
		// the tool strip.
		ChangeBtnSize(true);

		// initData reads myview, so it must follow the view's creation above.
		initData();
		GMdrawContext.setView(myview);
		GMdrawContext.setBtmText(m_btmsg);
	}

	/**
	 * Sets up preferences, bitmaps, paths, records, layout, the engine, keyboard, Bluetooth and
	 * helper objects in a fixed order, then picks the first file action. With no "UserFilePath"
	 * extra, a blank drawing plus the recent-files dialog follow after 50 ms; otherwise the given
	 * path opens after 500 ms. The keyboard is built after one second.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GMdrawContext.InitSharedPreferences(this);

		// On API levels above 10, disk and network use on the main thread is logged, and leaked
		// SQLite objects end the process.
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}

		VideoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.video);
		AudioBmp = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
		ImageBmp = BitmapFactory.decodeResource(getResources(), R.drawable.image);
		
		// Both path fields start from the same string resource.
		SDCARD_FILE_PATH = SYSTEM_PATH = getResources().getString(
				R.string.SYSTEM_DIR);

		m_rullerManger = new RullerManager(this);

		initContentView();
		initRecord();
		initLayout();
		InitDir();
		initVisaultKey();
		initBluetooth();
		initClass();

		// Uploads user information through UserInfo before the first file is chosen.
		new UserInfo(this).uploadInfo();
		String filePath = null;
		Intent intent = getIntent();
		if (intent != null)
			filePath = intent.getStringExtra("UserFilePath");
		if (filePath == null) {
			mhandler.sendEmptyMessageDelayed(OPEN_RECENTFILE, 50);
		} else {
			filePath = filePath.substring(7);
			Toast.makeText(this, filePath, Toast.LENGTH_LONG).show();
			strfile_path = filePath;
			mhandler.postDelayed(runfile, 500);
		}

		mhandler.sendEmptyMessageDelayed(CREATE_KEYB, 1000);
		endTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SnapSet.InitSnap(this);
	}

	/**
	 * Persists recent files and tool counts whenever the system saves state, since exiting through
	 * System.exit skips other callbacks.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveRecord();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Removes every key from "SAVEINFO" so that entries beyond the new counts do not survive.
	 */
	private void clearRecord() {
		SharedPreferences setting = getSharedPreferences("SAVEINFO",
				Context.MODE_PRIVATE);
		if (setting != null)
			setting.edit().clear().commit();
	}

	/**
	 * Writes only when g_isChange is set, then clears the flag. Layout: "record_count" with
	 * "record0".."recordN-1" for recent file paths, and "toolrec_count" with "tool_id"+i and
	 * "tool_use"+i for each tool record; initRecord reads the same keys.
	 */
	private void saveRecord() {
		if (g_isChange) {
			clearRecord();
			SharedPreferences setting = getSharedPreferences("SAVEINFO",
					Context.MODE_PRIVATE);
			if (setting != null) {
				List<String> files = RecentlyFile.getRecentlyFiles();
				int count = files.size();
				setting.edit().putInt("record_count", count).commit();
				for (int i = 0; i < count; i++)
					setting.edit().putString("record" + i, files.get(i))
							.commit();

				List<KeyValue> kv = m_record.getList();
				count = kv.size();
				setting.edit().putInt("toolrec_count", count).commit();
				// Walks the tool records from last to first; each index still gets its own keys,
				// so the order only affects when each key is written.
				for (int i = count - 1; i >= 0; i--) {
					setting.edit().putInt("tool_id" + i, kv.get(i).toolId)
							.commit();
					setting.edit().putInt("tool_use" + i, kv.get(i).useCount)
							.commit();
				}
			}
			g_isChange = false;
		}
	}

	/**
	 * Clears every highlight in the tool strip, then highlights pos; -1 leaves nothing
	 * highlighted.
	 */
	public void setCurrentToolSelected(int pos) {
		int count = mTrack.getChildCount();
		for (int i = 0; i < count; i++) {
			mTrack.getChildAt(i).setSelected(false);
		}

		if (pos != -1) {
			View cur_layout = mTrack.getChildAt(pos);
			if (cur_layout != null)
				cur_layout.setSelected(true);
		}
	}

	/**
	 * Posted with a 500 ms delay in onCreate so the file opens through the handler after the
	 * layout pass.
	 */
	private Runnable runfile = new Runnable() {
		public void run() {
			mhandler.sendEmptyMessage(OPEN_NEW_FILE);
		}
	};

	/**
	 * Opens template/template.dxf from the system directory as the new drawing when it exists, or
	 * else a blank drawing of the view's size. It then zooms to the whole drawing and resets the
	 * Bluetooth state.
	 */
	public void new_file() {
		int wid = myview.getWidth();
		int hei = myview.getHeight();
		if (new File(SYSTEM_PATH + "/template/template.dxf").exists()) {
			MdrawLib.mdrawOpenfile(wid, hei, SYSTEM_PATH
					+ "/template/template.dxf", false);
			MdrawView.redrawAll();
		} else {
			MdrawLib.mdrawNewfile(wid, hei);
		}

		MdrawLib.mdrawZoomall();
		m_bluetooth.reset();
		MdrawView.redrawAll();
		GMdrawContext.showMsg("");
	}

	/**
	 * Asks whether to save a changed drawing. flag true is the exit path: Save writes the records
	 * and the file, finishes, goes to the home screen and ends the process, while Don't save does
	 * the same without writing the file. flag false is the new-file path: save first or not, then
	 * start a blank drawing. Cancel does nothing.
	 */
	public void modifyFile(final boolean flag) {
		Dialog msgdlg = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.str_file_has_change))
				.setPositiveButton(getString(R.string.str_save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (flag) {
									saveRecord();
									save_file();
									setIsStartOver();
									finish();

									Intent startMain = new Intent(
											Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
									// The home intent is started before System.exit so the user
									// lands on the launcher.
									System.exit(0);
								} else {
									save_file();
									new_file();
								}
							}
						})
				.setNeutralButton(getString(R.string.str_not_save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (flag) {
									saveRecord();
									setIsStartOver();
									finish();
									System.exit(0);
								} else {
									new_file();
								}
							}
						})
				.setNegativeButton(getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		msgdlg.show();
	}

	/**
	 * Dispatches a tool button. pos is its child index in mTrack, used for the highlight. Ids
	 * 101–106 handle files, 200–203 view control, 300–321 drawing and dimensions, 401–415 editing,
	 * and 600–602 Bluetooth. Most cases pass a negative engine tool id to mdrawSettool. Unknown
	 * ids fall through to the shared steps after the switch.
	 */
	public void myItemClick(int pos, String label, int toolid) {
		// Drops any points collected by the previous tool, so a new choice never continues a
		// half-built object.
		MdrawLib.mdrawKillToolPoints();
		switch (toolid) {
		// A changed drawing first goes through the save prompt; an unchanged one is replaced
		// straight away.
		case 101:
			if (MdrawLib.mdrawRun("IS_MODIFY") == 1)
				modifyFile(false);
			else
				new_file();
			break;
		case 102:
			openNewFile(true);
			break;
		case 103:
			SaveFileDlg("newfile.mdf", getString(R.string.str_savefile), false);
			break;
		case RECENTLYFILE:
			mRecentlyDlg.showRecentlyDlg();
			break;
		case 200:
			MdrawLib.mdrawSettool(-100, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 201:
			MdrawLib.mdrawZoomall();
			myview.postInvalidate();
			redrawAll();
			break;
		case 202:
			MdrawLib.mdrawScaleview(1.2);
			myview.postInvalidate();
			break;
		case 203:
			MdrawLib.mdrawScaleview(0.8);
			myview.postInvalidate();
			break;

		case 300:
			MdrawLib.mdrawSettool(-218, "", 1.0);
			setCurrentToolSelected(pos);
			myview.postInvalidate();
			break;
		case 301:
			MdrawLib.mdrawSettool(-202, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 302:
			MdrawLib.mdrawSettool(-203, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 303:
			MdrawLib.mdrawSettool(-201, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 304:
			MdrawLib.mdrawSettool(-233, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 305:
			setCurrentToolSelected(pos);
			m_dlg.polygonDlg();
			break;
		case 306:
			MdrawLib.mdrawSettool(-204, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 307:
			MdrawLib.mdrawSettool(-205, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 308:
			MdrawLib.mdrawSettool(-206, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 309:
			MdrawLib.mdrawSettool(-208, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 310:
			MdrawLib.mdrawSettool(-210, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 311:
			MdrawLib.mdrawSettool(-209, "", 1.0);
			setCurrentToolSelected(pos);
			break;
		case 312:
			MdrawLib.mdrawSettool(-213, "", 1.0);
			setCurrentToolSelected(pos);
			break;

		case 313:
			setCurrentToolSelected(pos);
			m_dlg.textDlg();
			break;
		case 314:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-214, "", 1.0);
			break;
		case 317:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-240, "", 1.0);
			break;
		case 318:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-241, "", 1.0);
			break;
		case 319:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-244, "", 1.0);
			break;
		case 320:
			m_dlg.dimstyle_setting_dlg();
			break;
		case 321:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-243, "", 1.0);
			break;
		case 401:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-300, "", 1.0);
			Toast.makeText(this, getString(R.string.str_select_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 402:
			MdrawLib.mdrawClearTools();
			DisplaySnapProp.showProp();
			setCurrentToolSelected(-1);
			break;
		case 403:
			// The toast appears only when the engine reports selected objects; DELETE runs either
			// way.
			if (MdrawLib.mdrawGetObjectCount(-2, 0) > 0) {
				Toast.makeText(this, getString(R.string.str_delete_ok),
						Toast.LENGTH_SHORT).show();
			}
			MdrawLib.mdrawRun("DELETE");
			myview.postInvalidate();
			redrawAll();
			break;
		case 404:
			MdrawLib.mdrawSettool(-302, "", 1.0);
			MdrawView.redrawAll();
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_rotate_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 405:
			MdrawLib.mdrawSettool(-303, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_scale_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 406:
			MdrawLib.mdrawSettool(-304, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_pan_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 407:
			MdrawLib.mdrawSettool(-314, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_copy_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 408:
			MdrawLib.mdrawSettool(-315, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_parse_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 409:
			MdrawLib.mdrawSettool(-308, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_trim_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 410:
			MdrawLib.mdrawSettool(-309, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_expent_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 411:
			MdrawLib.mdrawSettool(-306, "", 1.0);
			setCurrentToolSelected(pos);
			m_dlg.rectarray_tool_dlg();
			break;
		case 412:
			MdrawLib.mdrawSettool(-305, "", 1.0);
			setCurrentToolSelected(pos);
			m_dlg.cirarray_tool_dlg();
			break;

		case 413:
			MdrawLib.mdrawSettool(-317, "", 1.0);
			setCurrentToolSelected(pos);
			m_dlg.offset_tool_dlg();
			break;
		case 414:
			MdrawLib.mdrawSettool(-311, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_break_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 415:
			MdrawLib.mdrawSettool(-307, "", 1.0);
			setCurrentToolSelected(pos);
			Toast.makeText(this, getString(R.string.str_mirror_tool),
					Toast.LENGTH_SHORT).show();
			break;
		case 600:
			setCurrentToolSelected(pos);
			m_bluetooth.startSeach();
			break;
		case 601:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-502, "", -1.0);
			break;
		case 602:
			setCurrentToolSelected(pos);
			MdrawLib.mdrawSettool(-503, "", -1.0);
			break;
		default:
			break;
		}

		// Every tool change re-applies the snap settings, returns focus to the visual keyboard and
		// calls GlobalMsg.downMsg.
		setToolSnap();
		m_keyb.setKbFocus();
		GlobalMsg.downMsg();

		// Records ids from 300 to 400 + 15 = 415. That covers the create tools (300–314), the
		// dimension ids (317–321) and the edit tools (401–415); display and file ids are not
		// counted. Dimension ids are counted but never shown as recent, because m_recMap has no
		// icon for them.
		if (toolid >= 300 && toolid <= EditBMP.length + 400 && m_record != null)
			m_record.addRecord(toolid);
	}

	/**
	 * Turns engine snapping on for the tools listed below (dimension, select, trim, extend and
	 * break ids) and off for all others. Each group is changed only while its static setting is 0,
	 * so a non-zero setting keeps the engine's current value.
	 */
	public void setToolSnap() {
		int tid = MdrawLib.mdrawGetToolID();
		if (tid == -243 || tid == -300 ||
				tid == -241 || tid == -244 || tid == -240 || tid == -308
				|| tid == -309 || tid == -311) {
			if (g_snap_close == 0)
				MdrawLib.mdrawSetSnap(1010, 1);
			if (g_snap_key == 0) {
				MdrawLib.mdrawSetSnap(1012, 1);
				MdrawLib.mdrawSetSnap(1013, 1);
				MdrawLib.mdrawSetSnap(1014, 1);
				MdrawLib.mdrawSetSnap(1022, 1);
			}
			if (g_snap_tol == 0)
				MdrawLib.mdrawSetDefaultLong(24, 10);
		} else {
			if (g_snap_close == 0)
				MdrawLib.mdrawSetSnap(1010, 0);
			if (g_snap_key == 0) {
				MdrawLib.mdrawSetSnap(1012, 0);
				MdrawLib.mdrawSetSnap(1013, 0);
				MdrawLib.mdrawSetSnap(1014, 0);
				MdrawLib.mdrawSetSnap(1022, 0);
			}
			if (g_snap_tol == 0)
				MdrawLib.mdrawSetDefaultLong(24, 0);
		}
	}

	/**
	 * Opens the file browser with request code 555; the chosen name comes back in
	 * onActivityResult. flag goes to the browser as "ISPNG".
	 */
	public void openNewFile(boolean flag) {
		Intent intent = new Intent();
		intent.setClass(this, MyFile.class);
		intent.putExtra("ISPNG", flag);
		startActivityForResult(intent, 555);
		m_bluetooth.reset();
	}

	/**
	 * Accepts only names ending in dxf or mdf, compared case-sensitively: "a.DXF" gets the
	 * unsupported toast. A path without a dot has index -1, so the whole path is taken as the
	 * extension and is rejected. On success it sets the title, shows a non-cancelable spinner and
	 * loads the file on a worker thread.
	 */
	public void openNewFile(String filePath) {
		int index = filePath.lastIndexOf('.');
		String ext = filePath.substring(index + 1);
		if (ext.equals("dxf") || ext.equals("mdf")) {
			if (filePath.length() > 0) {
				m_cur_fname = filePath;
				setTitle(getString(R.string.str_curFile) + m_cur_fname + " ");
				m_process_dlg = new ProgressDialog(MyDrawActivity.this);
				m_process_dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_process_dlg
						.setTitle(getResources().getString(R.string.app_title));
				m_process_dlg.setMessage(getString(R.string.str_file_openning));
				m_process_dlg.setIcon(R.drawable.mdraw_icon);
				m_process_dlg.setCancelable(false);
				m_process_dlg.setIndeterminate(false);
				m_process_dlg.show();

				// Adds the file to the recent list, persists it, sets engine default 18 to 1.0 and
				// opens the file at the view's size, all off the main thread. Any exception ends
				// the thread silently, which leaves the spinner on screen.
				Thread th = new Thread() {
					public void run() {
						try {
							// The 100 ms pause comes before any loading work.
							Thread.sleep(100);
							RecentlyFile.addRecentlyFile(m_cur_fname);
							saveRecord();
							MdrawLib.mdrawSetDefaultReal(18, 1.0);
							int wid = myview.getWidth();
							int hei = myview.getHeight();
							MdrawLib.mdrawOpenfile(wid, hei, m_cur_fname, false);
							m_process_dlg.cancel();
							MdrawView.redrawAll();
							// The thumbnail is written through the handler so that savePNG, which
							// reads the view's drawing cache, runs on the handler's thread.
							mhandler.sendEmptyMessage(UPDATE_BMP);
							mRecentlyDlg.UpdateGallery();
						} catch (Exception e) {
						}
					}
				};
				th.setDaemon(false);
				th.start();
			}
		} else if (ext.equals("dwg")) {
			Toast.makeText(this, getString(R.string.str_not_support_ver),
					Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.str_not_supprt_file),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs deferred work on the thread that created it (the activity's main thread). OPEN_NEW_FILE
	 * opens strfile_path, UPDATE_BMP writes a missing thumbnail, UPDATE_INFO checks for updates,
	 * OPEN_RECENTFILE starts a blank drawing and shows recent files when any exist, and
	 * CREATE_KEYB builds the visual keyboard.
	 */
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_NEW_FILE:
				if (strfile_path != null)
					openNewFile(strfile_path);
				break;
			case UPDATE_BMP:
				StringBuffer buf = new StringBuffer();
				// The thumbnail name keeps the file's extension: /sd/plan.dxf gives IMAGEPATH +
				// "plan.dxf.png". This matches the name save writes, so an existing thumbnail is
				// not redrawn.
				String name = m_cur_fname.substring(m_cur_fname
						.lastIndexOf('/') + 1);
				buf.append(RecentlyDialog.IMAGEPATH);
				buf.append(name);
				buf.append(".png");
				File file = new File(buf.toString());
				if (!file.exists())
					savePNG(name, RecentlyDialog.IMAGEPATH, false);
				break;
			case UPDATE_INFO:
				check_updateInfo();
				break;
			case OPEN_RECENTFILE:
				new_file();
				if (RecentlyFile.getRecentlyCount() != 0) {
					mRecentlyDlg.showRecentlyDlg();
				}
				break;
			case CREATE_KEYB:
				m_keyb.createKeyb();
				break;
			}
		}
	};

	/**
	 * Menu actions: images go through the file browser (555), video through the system recorder
	 * (2011002), photos through CameraActivity (2011001) and audio through the sound recorder
	 * (2011003). The other items open settings dialogs, toggle the color window or show the help
	 * popup.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case R.id.insert_image:
			openNewFile(false);
			break;
		case R.id.insert_video:
			startActivityForResult(new Intent(
					MediaStore.ACTION_VIDEO_CAPTURE), 2011002);
			break;
		case R.id.insert_camera:
			Intent cainten = new Intent();
			cainten.setClass(this, CameraActivity.class);
			startActivityForResult(cainten, 2011001);
			break;
		case R.id.insert_micphone:
			startActivityForResult(new Intent(
					MediaStore.Audio.Media.RECORD_SOUND_ACTION), 2011003);
			break;
		case R.id.insert_compass:
			Intent zbzintent = new Intent();
			zbzintent.setClass(this, ZhibiezhenActivity.class);
			startActivity(zbzintent);
			break;
		case R.id.menu_snap_set:
			SnapSet set = new SnapSet(this);
			set.showSnapSetDlg();
			break;
		case R.id.menu_system_set:
			m_SystemSet.showSetDlg();
			break;
		case R.id.menu_layers:
			m_dlg.myLayerSetting();
			break;
		case R.id.menu_color:
			if (mColorWindow.isShow())
				mColorWindow.hide();
			else
				mColorWindow.show();
			break;
		case R.id.menu_about:
			showHelpDlg();
		}
		return true;
	}

	/**
	 * Quick save to the current name. With no name yet it saves to newfile.dxf in the system
	 * directory and keeps that as the current name. A .dwg name returns before saving, with no
	 * toast.
	 */
	void save_file() {
		if (m_cur_fname.equals("")) {
			m_cur_fname = SYSTEM_PATH + "/newfile.dxf";
		} else {
			int i = m_cur_fname.lastIndexOf('.');
			String fext = m_cur_fname.substring(i + 1);
			if (fext.equals("dwg"))
				return;
		}
		MdrawLib.mdrawSavefile(m_cur_fname);
		Toast.makeText(this, getString(R.string.str_save_ok),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The back key opens an exit confirmation and is always reported as handled. A changed drawing
	 * goes through modifyFile(true); otherwise the records are saved and the process ends.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog dlg = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.str_exit_title))
					.setMessage(getString(R.string.str_exit_msg))
					.setPositiveButton(getString(R.string.str_exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									if (MdrawLib.mdrawRun("IS_MODIFY") == 1) {
										modifyFile(true);
									} else {
										saveRecord();
										setIsStartOver();
										finish();
										System.exit(0);
									}
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).create();
			dlg.show();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Stores m_IsLoadImage under "isLoadImage" just before each exit.
	 */
	public void setIsStartOver() {
		GMdrawContext.getShared().edit()
				.putBoolean("isLoadImage", m_IsLoadImage).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Results arrive only with a non-null data intent. 555 with OK opens a drawing and with
	 * CANCELED inserts the named file as an image. 2011001 turns camera bytes into a PNG. 2011002
	 * and 2011003 resolve a media Uri to a path. 1 connects to the chosen Bluetooth device.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (555 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					String str = data.getStringExtra("filename");
					if (!str.equals(""))
						openNewFile(str);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					String str = data.getStringExtra("filename");
					if (!str.equals(""))
						addImageToMDraw("zp", ImageBmp, "ZP:" + str);
				}

			} else if (2011001 == requestCode) {
				// The camera activity returns the picture as encoded bytes in the "data" extra; an
				// undecodable array yields a null bitmap and nothing is inserted.
				byte[] bytes = data.getByteArrayExtra("data");
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				if (bitmap != null) {
					// The name comes from getNowTime, so two photos taken within the same second
					// write the same file.
					String imgfname = SYSTEM_PATH + "/photo/" + getNowTime() + ".png";
					File file = new File(imgfname);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
						if (bitmap
								.compress(Bitmap.CompressFormat.PNG, 70, out)) {// 输出到文件流
							out.flush();
							out.close();
						}
						// The drawing stores only the placeholder icon and the "ZP:" path; the PNG
						// stays in the photo directory.
						addImageToMDraw("zp", ImageBmp, "ZP:" + imgfname);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.str_create_tmpfile),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			} else if (requestCode == 2011002) {
				Uri tmp = data.getData();
				if (tmp != null) {
					// Inserted media paths carry a two-letter type prefix ("ZP", "SP", "LY") and
					// one separator in the object string.
					String file = "SP:" + getFilePathFromUrl(tmp, "_data");
					addImageToMDraw("sp", VideoBmp, file);
				}
			} else if (requestCode == 2011003) {
				// No null check on the Uri here, unlike the video branch.
				Uri tmp = data.getData();
				String filePath = "LY:" + getFilePathFromUrl(tmp, "_data");
				addImageToMDraw("ly", AudioBmp, filePath);
			} else if (requestCode == 1) {
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				m_bluetooth.connect(address);
			}
		}
	}

	/**
	 * Adds bmp to the shared image list and inserts an image object whose index is the list size
	 * after the add. ImageBmp is added first in initData, so the first inserted media gets 2. The
	 * object is placed at (0, 0) with size 20 × 20, and property -302 holds the typed path, for
	 * example "LY:/x.amr".
	 */
	public void addImageToMDraw(String type, Bitmap bmp, String filePath) {
		MdrawView.userImageList.add(bmp);
		MdrawLib.mdrawSetObjectString(MdrawLib.mdrawInsertImage(type,
				MdrawView.userImageList.size(), 0.0, 0.0, 20.0, 20.0), -302,
				filePath);
		MdrawView.redrawAll();
	}

	/**
	 * Joins date fields as decimal text. Calendar months start at 0, and the other fields each get
	 * 10 added. March 5 at 3:07:09 gives "2" + "15" + "13" + "17" + "19" = "215131719". HOUR is
	 * the 12-hour field, so 3 a.m. and 3 p.m. give the same text.
	 */
	public String getNowTime() {
		StringBuffer buf = new StringBuffer();
		Calendar ca = Calendar.getInstance();
		buf.append(ca.get(Calendar.MONTH));
		buf.append(ca.get(Calendar.DAY_OF_MONTH) + 10);
		buf.append(ca.get(Calendar.HOUR) + 10);
		buf.append(ca.get(Calendar.MINUTE) + 10);
		buf.append(ca.get(Calendar.SECOND) + 10);

		return buf.toString();
	}

	/**
	 * Queries one column of the Uri and returns its value from the first row. It expects at least
	 * one row.
	 */
	public String getFilePathFromUrl(Uri uri, String pro) {
		String[] proj = { pro };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int colIndex = cursor.getColumnIndexOrThrow(pro);
		cursor.moveToFirst();
		return cursor.getString(colIndex);
	}

	/**
	 * Shows a name field plus a choice of mdf, dxf or png. The starting extension is the last
	 * choice stored under "sindex". Save writes the file locally and stores the choice; the online
	 * button saves and then uploads without storing the choice.
	 */
	private void SaveFileDlg(final String fname, final String title,
			final boolean isUpload) {
		LAST_SAVE_FILE = "";
		final String[] fext = { "mdf", "dxf", "png" };
		choiceindex = GMdrawContext.getShared().getInt("sindex", 0);

		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogview = factory.inflate(R.layout.savedlg, null);
		final EditText content = (EditText) dialogview
				.findViewById(R.id.textcontentvalue);
		// fname must contain a dot; the part before the last dot is kept and the chosen extension
		// is appended.
		int dotIndex = fname.lastIndexOf('.');
		content.setText(fname.substring(0, dotIndex) + "." + fext[choiceindex]);

		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(title)
				.setIcon((isUpload == false) ? R.drawable.save1
						: R.drawable.upload111)
				.setView(dialogview)
				.setSingleChoiceItems(fext, choiceindex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								choiceindex = which;
								String fileText = content.getText().toString();
								int strsize = fileText.length();
								// Swaps a three-letter extension in place: "newfile.mdf" has '.'
								// at length − 4 = 7, so it becomes "newfile." + "png". Other
								// names, including short ones like "ab", get "." plus the
								// extension appended ("ab.dxf").
								if (strsize > 4) {
									if (fileText.charAt(strsize - 4) == '.') {
										fileText = fileText.substring(0,
												strsize - 3);
										content.setText(fileText
												+ fext[which]);
									} else {
										content.setText(fileText + "."
												+ fext[which]);
									}
								} else {
									content.setText(fileText + "." + fext[which]);
								}
							}
						})
				.setPositiveButton(getString(R.string.str_save_locat),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								GMdrawContext.getShared().edit()
										.putInt("sindex", choiceindex).commit();
								save(dialogview, isUpload);
							}
						})
				.setNeutralButton(getString(R.string.str_save_locat_onlie),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// save returns the path it wrote, or the last one if the name was
								// blank, and that path is handed to the upload screen.
								String filePath = save(dialogview, isUpload);
								upload_to_kp(filePath);
							}
						})
				.setNegativeButton(getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dlg.show();
	}

	/**
	 * Writes a PNG of the screen to savePath + fileName + ".png", so savePath must end in a
	 * separator. flag true captures the whole window at display size; false captures only the
	 * drawing view, invalidating it and sleeping 100 ms on the calling thread first. The directory
	 * and file are created when missing.
	 */
	public void savePNG(String fileName, String savePath, boolean flag) {
		int width, height;
		View cutView;
		if (flag) {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			cutView = getWindow().getDecorView();
		} else {
			width = myview.getWidth();
			height = myview.getHeight();
			cutView = myview;
			try {
				myview.invalidate();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Bitmap Bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cutView.setDrawingCacheEnabled(true);
		// The saved image is a copy of the captured view's drawing cache.
		Bmp = Bitmap.createBitmap(cutView.getDrawingCache());
		try {
			// Any failure from here on is only printed, so a failed thumbnail never stops a save.
			String filepath = savePath + fileName + ".png";
			File path = new File(savePath);
			if (!path.exists())
				path.mkdirs();
			File file = new File(filepath);
			if (!file.exists())
				file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			if (null != fos) {
				Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves according to the typed name. A name ending in .png saves a screenshot of the whole
	 * window next to the drawings. Any other name saves the drawing, makes it the current file,
	 * writes its thumbnail and adds it to the recent list. isUpload also writes the thumbnail and
	 * recent entry for a png save.
	 */
	public String save(View dialogview, boolean isUpload) {
		EditText content = (EditText) dialogview
				.findViewById(R.id.textcontentvalue);
		String fileText = content.getText().toString();
		fileText = fileText.trim();
		// An empty name saves nothing.
		if (fileText.length() == 0)
			return LAST_SAVE_FILE;
		// The typed name is used as is: a name without an extension is still saved as a drawing.
		LAST_SAVE_FILE = SDCARD_FILE_PATH + "/" + fileText;
		int strsize = fileText.length();
		// The ending ".png" is compared without regard to case. Anything else goes through
		// mdrawSavefile.
		if (fileText.regionMatches(true, strsize - 4, ".png", 0, 4)) {// 保存为图片
			savePNG(fileText.substring(0, strsize - 4), SDCARD_FILE_PATH + "/", true);
		} else {// 保存为图纸文件
			// Later saves (save_file) write to the whole path, as after opening a file.
			m_cur_fname = LAST_SAVE_FILE;
			setTitle(fileText);
			MdrawLib.mdrawSavefile(LAST_SAVE_FILE);
			savePNG(fileText, RecentlyDialog.IMAGEPATH, false);
			updateRecord(LAST_SAVE_FILE);
		}

		if (isUpload) {
			savePNG(fileText, RecentlyDialog.IMAGEPATH, false);
			updateRecord(LAST_SAVE_FILE);
		}

		Toast.makeText(this, getString(R.string.str_save_ok),
				Toast.LENGTH_SHORT).show();
		return LAST_SAVE_FILE;
	}

	/**
	 * Adds the path to the recent files and refreshes the recent dialog's gallery; it does not
	 * persist the list.
	 */
	public void updateRecord(String path) {
		RecentlyFile.addRecentlyFile(path);
		mRecentlyDlg.UpdateGallery();
	}

	/**
	 * Hands the file to KpMain with operation "2" and the path under "kp_file_upload".
	 */
	public void upload_to_kp(String fname) {
		Intent intent = new Intent();
		intent.putExtra("kp_file_operation", "2");
		intent.putExtra("kp_file_upload", fname);
		intent.setClass(this, KpMain.class);
		startActivity(intent);
	}

	/**
	 * Appends a button to the tool strip and captures its index for click handling. The captured
	 * pos is only correct while mTrack is filled in order from an empty strip with mChildPos
	 * reset, as the category switch does.
	 */
	public void addItem(View container, final String title,
			final String helpstr, final int toolid) {
		final int pos = mChildPos;
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myItemClick(pos, helpstr, toolid);
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		// Inserting at mChildPos equals appending, because the index always equals the current
		// child count.
		mTrack.addView(container, mChildPos);
		mChildPos++;
	}

	/**
	 * Same as addActionItem but uses the recent-tool item layout, so recent tools look different
	 * from the fixed display buttons.
	 */
	public void addRectentActionItem(String title, final String helpstr,
			int imgid, final int toolid) {
		Drawable icon = getResources().getDrawable(imgid);

		View container = inflater.inflate(R.layout.recent_action_item, null);
		ImageView img = (ImageView) container
				.findViewById(R.id.rectent_iv_icon);
		if (icon != null)
			img.setImageDrawable(icon);
		else
			img.setVisibility(View.GONE);
		addItem(container, title, helpstr, toolid);
	}

	public void addActionItem(String title, final String helpstr, int imgid,
			final int toolid) {
		Drawable icon = getResources().getDrawable(imgid);

		View container = inflater.inflate(R.layout.action_item, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		if (icon != null)
			img.setImageDrawable(icon);
		else
			img.setVisibility(View.GONE);
		addItem(container, title, helpstr, toolid);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Appends a category button to mTrack2. Its click either acts directly (keyboard, rotate,
	 * undo, redo) or, for a different category, clears and refills the tool strip and highlights
	 * the item that matches the tool active before the switch.
	 */
	public void addActionItem2(String title, int imgid, int toolid) {
		Drawable icon = getResources().getDrawable(imgid);

		View container = inflater.inflate(R.layout.action_item28, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		if (icon != null)
			img.setImageDrawable(icon);
		else
			img.setVisibility(View.GONE);

		// The index captured here is compared with m_KeyPos, m_RotatePos, m_undoPos and m_redoPos,
		// so the buttons must be added in the order used in initLayout.
		final int pos2 = mChildPos2;
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the visual keyboard and lays it out for the current orientation before
				// showing it.
				if (pos2 == m_KeyPos) {
					if (!m_keyb.isShow()) {
						m_keyb.update(m_Orientation);
						m_keyb.show();
						m_keyb.setKbFocus();
					} else
						m_keyb.close();
				} else if (pos2 == m_RotatePos) {
					// Flips the stored orientation, re-lays out the keyboard and the open color
					// window, and saves the choice under "Orientation" so initContentView uses it
					// on the next start.
					if (m_Orientation == Configuration.ORIENTATION_LANDSCAPE)
						m_Orientation = Configuration.ORIENTATION_PORTRAIT;
					else if (m_Orientation == Configuration.ORIENTATION_PORTRAIT)
						m_Orientation = Configuration.ORIENTATION_LANDSCAPE;
					m_keyb.update(m_Orientation);
					if (m_keyb != null && m_keyb.isShow()) {
						m_keyb.close();
						m_keyb.show();
					}
					if (mColorWindow.isShow())
						mColorWindow.show();
					GMdrawContext.getShared().edit()
							.putInt("Orientation", m_Orientation).commit();
					// setOrientation swaps the requested orientation; the new layout is then
					// loaded through onConfigurationChanged.
					setOrientation();
				} else if (pos2 == m_undoPos) {
					MdrawLib.mdrawRun("UNDO");
					// After undo in tools -203 and -214, points may remain in the tool's point
					// list; then the partial redraw mode 3 is used instead of a full redraw.
					if (MdrawLib.mdrawGetToolID() == -203
							|| MdrawLib.mdrawGetToolID() == -214) {
						int pts = MdrawLib.mdrawGetToolPtlistSize();
						if (pts > 0) {
							MdrawView.redrawAll(3);
						} else
							MdrawView.redrawAll();
					} else
						MdrawView.redrawAll();
					myview.postInvalidate();
				} else if (pos2 == m_redoPos) {
					MdrawLib.mdrawRun("REDO");
					MdrawView.redrawAll();
					myview.postInvalidate();
				} else if (m_current_number != pos2) {
					// The tool id is read before the strip is cleared, so the new category can
					// highlight the item matching the tool in use.
					int toolid = MdrawLib.mdrawGetToolID();
					mTrack.removeAllViews();
					mChildPos = 0;

					View cur_layout = mTrack2.getChildAt(m_current_number);
					if (cur_layout != null)
						cur_layout.setSelected(false);

					m_current_number = pos2;
					cur_layout = mTrack2.getChildAt(m_current_number);
					if (cur_layout != null)
						cur_layout.setSelected(true);

					// Categories 4, 5, 7 and 8 are handled earlier, so only 0, 1, 2, 3, 6 and 9
					// reach this switch. A category with no case leaves the tool strip empty.
					switch (pos2) {
					case 0:
						addActionItem("记录", "历史记录", R.drawable.recently,
								RECENTLYFILE);
						addActionItem("新建", "新建文件", R.drawable.file32, 101);
						addActionItem("打开", "打开文件", R.drawable.open32_t, 102);
						addActionItem("保存", "保存文件", R.drawable.save, 103);
						ChangeBtnSize(false);
						break;
					case 1:
						MdrawLib.mdrawSettool(-100, "", 1.0);
						add_display_tool(toolid);
						ChangeBtnSize(false);
						break;
					case 2:
						// Create tools get ids 300+i, matching the keys that initRecord puts in
						// m_recMap.
						for (int i = 0; i < CreateToolBMP.length; i++) {
							addActionItem("", "", CreateToolBMP[i], i + 300);
						}
						ChangeBtnSize(false);
						// Each engine tool id maps to its button index in CreateToolBMP; ids -209
						// and -212 both highlight index 11. Any other id falls back to tool -202
						// with index 1 highlighted, and makes the keyboard touchable when it is
						// showing.
						switch (toolid) {
						case -214:
							setCurrentToolSelected(14);
							break;
						case -201:
							setCurrentToolSelected(3);
							break;
						case -202:
							setCurrentToolSelected(1);
							break;
						case -203:
							setCurrentToolSelected(2);
							break;
						case -204:
							setCurrentToolSelected(6);
							break;
						case -205:
							setCurrentToolSelected(7);
							break;
						case -206:
							setCurrentToolSelected(8);
							break;
						case -208:
							setCurrentToolSelected(9);
							break;
						case -209:
							setCurrentToolSelected(11);
							break;
						case -210:
							setCurrentToolSelected(10);
							break;
						case -212:
							setCurrentToolSelected(11);
							break;
						case -213:
							setCurrentToolSelected(12);
							break;
						case -230:
							setCurrentToolSelected(13);
							break;
						case -233:
							setCurrentToolSelected(4);
							break;
						case -218:
							setCurrentToolSelected(0);
							break;
						case -234:
							setCurrentToolSelected(4);
							break;

						default:
							setCurrentToolSelected(1);
							if (GMdrawContext.getKeyb() != null
									&& GMdrawContext.getKeyb().isShow())
								m_keyb.setTouchable(true);
							MdrawLib.mdrawSettool(-202, "", 1.0);
							break;
						}
						break;
					case 3:
						// Edit tools start at 401, so index 0 (selection) is id 401.
						for (int i = 0; i < EditBMP.length; i++) {
							addActionItem("", "", EditBMP[i], i + 401);
						}
						ChangeBtnSize(false);
						// Entering the edit category always switches the engine to tool -300 and
						// its snap settings; the switch below only moves the highlight to match
						// the previous tool.
						MdrawLib.mdrawSettool(-300, "", 1.0);
						setToolSnap();
						setCurrentToolSelected(0);
						switch (toolid) {
						case -300:
							setCurrentToolSelected(0);
							break;
						case -302:
							setCurrentToolSelected(3);
							break;
						case -303:
							setCurrentToolSelected(4);
							break;
						case -304:
							setCurrentToolSelected(5);
							break;
						case -314:
							setCurrentToolSelected(6);
							break;
						case -315:
							setCurrentToolSelected(7);
							break;
						case -308:
							setCurrentToolSelected(8);
							break;
						case -309:
							setCurrentToolSelected(9);
							break;
						case -306:
							setCurrentToolSelected(10);
							break;
						case -305:
							setCurrentToolSelected(11);
							break;
						case -317:
							setCurrentToolSelected(12);
							break;
						case -311:
							setCurrentToolSelected(13);
							break;
						case -307:
							setCurrentToolSelected(14);
							break;
						}
						break;

					case 6:
						addActionItem("长度尺寸", "标注长度尺寸", R.drawable.dim1_t, 317);
						addActionItem("对齐尺寸", "标注角度", R.drawable.dim3, 318);
						addActionItem("半径尺寸", "半径尺寸", R.drawable.dim_rad, 319);
						addActionItem("角度尺寸", "角度尺寸", R.drawable.dim4, 321);
						addActionItem("标注设置", "标注设置", R.drawable.dimsetting,
								320);
						ChangeBtnSize(false);
						// Highlight indexes follow the add order above: 317 is 0, 318 is 1, 319 is
						// 2, 321 is 3. Any other previous tool switches to -240 and re-applies
						// snapping.
						switch (toolid) {
						case -243:
							setCurrentToolSelected(3);
							break;
						case -241:
							setCurrentToolSelected(1);
							break;
						case -244:
							setCurrentToolSelected(2);
							break;
						default:
							setCurrentToolSelected(0);
							MdrawLib.mdrawSettool(-240, "", 1.0);
							setToolSnap();
							break;
						}
						break;
					case 9:
						addActionItem("开启蓝牙", "开启蓝牙", R.drawable.blue_tooth,
								600);
						addActionItem("定位点", "定位点", R.drawable.bluetooth_lines,
								601);
						addActionItem("新建", "新建文件", R.drawable.bluetooth_point,
								602);
						ChangeBtnSize(false);
						break;
					}
				}
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		mTrack2.addView(container, mChildPos2);
		mChildPos2++;
	}

	/**
	 * Adds the four fixed view buttons (pan, fit, zoom in, zoom out) with the first selected, then
	 * up to six recent tools. Recent tools are taken in the order of getSortList, and ids with no
	 * icon in m_recMap are skipped without using up a slot. The toolid argument is not read.
	 */
	public void add_display_tool(int toolid) {
		addActionItem("显示", "平移缩放", R.drawable.tr_pan_t, 200);
		addActionItem("全部", "全部显示", R.drawable.zoom_fit, 201);
		addActionItem("放大", "放大显示", R.drawable.zoom_out, 202);
		addActionItem("缩小", "缩小显示", R.drawable.zoom_in, 203);
		setCurrentToolSelected(0);

		if (m_record != null) {
			List<KeyValue> kv = m_record.getSortList();
			int count = kv.size();
			int index = 0;
			int id;
			for (int i = 0; i < count; i++) {
				id = kv.get(i).toolId;
				// The check runs before each entry, so at most six recent buttons are added.
				if (index == 6)
					break;
				if (m_recMap.containsKey(id)) {
					index++;
					addRectentActionItem("", "", m_recMap.get(id), id);
				}
			}
		}
	}

	/**
	 * Creates the working folders only when the system directory itself is missing; an existing
	 * directory with missing subfolders is left as it is. It then makes sure the template exists
	 * and prepares the engine with an initial 1280 × 800 drawing and its default settings.
	 */
	public void InitDir() {
		File destDir = new File(SYSTEM_PATH);
		if (!destDir.exists()) {
			File destDir1 = new File(SYSTEM_PATH + "/vedio/");
			destDir1.mkdirs();
			File destDir2 = new File(SYSTEM_PATH + "/photo/");
			destDir2.mkdirs();
			File destDir3 = new File(SYSTEM_PATH + "/down/");
			destDir3.mkdirs();
			File destDir4 = new File(SYSTEM_PATH + "/cache/");
			destDir4.mkdirs();
			File destDir5 = new File(SYSTEM_PATH + "/vedio/");
			destDir5.mkdirs();
			File destDir6 = new File(SYSTEM_PATH + "/audio/");
			destDir6.mkdirs();
			File destDir7 = new File(SYSTEM_PATH + "/setting/");
			destDir7.mkdirs();
			File destDir8 = new File(SYSTEM_PATH + "/fonts/");
			destDir8.mkdirs();
			File destDir9 = new File(SYSTEM_PATH + "/recently/");
			destDir9.mkdirs();
			File destDir10 = new File(SYSTEM_PATH + "/template/");
			destDir10.mkdirs();
		}
		// Copies the template from the "wzmb.dxf" asset whenever it is missing, even if the system
		// directory already existed.
		if (!(new File(SYSTEM_PATH + "/template/template.dxf").exists()))
			install_file("wzmb.dxf", SYSTEM_PATH + "/template/template.dxf");
		// mdrawInit must come before the other engine calls below.
		MdrawLib.mdrawInit(SYSTEM_PATH);
		MdrawLib.mdrawNewfile(1280, 800);
		MdrawLib.mdrawSetDefaultReal(25, 300.0);
		MdrawLib.mdrawSetDefaultReal(11, 200.0);

		MdrawLib.mdrawSetDefaultLong(2, -16711936);
		MdrawLib.mdrawSetPropReal(-999, "DIM2LINE_LEN", 1000.0);
		MdrawLib.mdrawSetPropLong(-999, "IS_COMMAND_CONTINUE", 1);
		MdrawLib.mdrawSetDefaultLong(2, -16711936);
		MdrawLib.mdrawSetDefaultLong(3, -16776961);
		MdrawLib.mdrawDrawRubber();
		MdrawLib.mdrawDraw();

	}

	/**
	 * Swaps between locked portrait and locked landscape; any other requested orientation is left
	 * as it is.
	 */
	private void setOrientation() {
		int orientation = getRequestedOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Needs inflater, m_btmsg and mTrack, so it runs after initLayout.
	 */
	public void initVisaultKey() {
		View popview = inflater.inflate(R.layout.keyb, null);
		m_keyb = new VisualKeyb(this, m_btmsg, popview, mTrack);
	}

	public void initBluetooth() {
		m_bluetooth = new MyBlueTooth(this);
		m_bluetooth.init_bluetooth();
	}

	/**
	 * ColorPickerPopWindow and SystemSetting are anchored to the strips, so this runs after
	 * initLayout.
	 */
	public void initClass() {
		mProgress = new MyProgress(this);
		m_dlg = new ToolDlg(this);
		mColorWindow = new ColorPickerPopWindow(this, mTrack2);
		m_SystemSet = new SystemSetting(this, mTrack);
	}

	/**
	 * Restores recent files and tool counts from "SAVEINFO", builds the tool-id-to-icon map and
	 * loads keyboard, button-size and scale settings. It runs before initLayout because
	 * add_display_tool reads m_recMap and m_record.
	 */
	public void initRecord() {
		mRecentlyDlg = new RecentlyDialog(this);
		m_record = new RecentlyToolRec();
		m_recMap = new HashMap<Integer, Integer>();
		SharedPreferences setting = getSharedPreferences("SAVEINFO",
				Context.MODE_PRIVATE);
		if (setting != null) {
			int count = setting.getInt("record_count", 0);
			KeyValue kv;
			int id;
			// Recent files are read from the highest index down and added one by one through
			// addRecentlyFile.
			for (int i = count - 1; i >= 0; i--)
				RecentlyFile.addRecentlyFile(setting.getString("record" + i, ""));

			count = setting.getInt("toolrec_count", 0);
			for (int i = 0; i < count; i++) {
				id = setting.getInt("tool_id" + i, 0);
				int useCount = setting.getInt("tool_use" + i, 0);
				// Entries with a zero count, including keys missing from storage, are skipped.
				if (useCount == 0)
					continue;
				kv = new KeyValue(id, useCount);
				m_record.addRecord(kv);
			}
		}
		for (int i = 0; i < CreateToolBMP.length; i++) {
			m_recMap.put(i + 300, CreateToolBMP[i]);
		}
		for (int i = 0; i < EditBMP.length; i++) {
			m_recMap.put(i + 401, EditBMP[i]);
		}
		SharedPreferences keySetAlpha = GMdrawContext.getShared();

		// Alpha and size are stored as strings; a non-numeric value throws NumberFormatException
		// here.
		GMdrawContext.g_KeybAlpha = Integer.valueOf((keySetAlpha.getString(
				"KEYBALPHA", "220")));
		GMdrawContext.g_KeybSize = Integer.valueOf((keySetAlpha.getString(
				"KEYBSIZE", "0")));
		m_TrackBtnSizeIndex = keySetAlpha.getInt("BTNSIZEINDEX", 0);
		GMdrawContext.g_eye_scale = keySetAlpha.getInt("EYESCALE", 1);
		mRecentlyDlg.UpdateGallery();
	}

	/**
	 * Plays the file named in a typed media path. The first three characters are dropped, so
	 * "LY:/x.amr" plays /x.amr. The player is released when playback completes; set-up errors are
	 * only printed.
	 */
	public void playMp3(String path) {
		try {
			MediaPlayer mMp3Player = new MediaPlayer();
			mMp3Player
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mMp3Player.release();
						}
					});

			mMp3Player.setDataSource(path.substring(3));
			mMp3Player.prepare();
			mMp3Player.seekTo(0);

			mMp3Player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies a confirmed color to the layer color and to the pending color button. The button
	 * reference is then cleared, so later changes do not affect it unless a caller sets it again.
	 */
	@Override
	public void colorChanged(int color, boolean isok) {
		if (isok) {
			mLayerColor = color;
			if (color_button != null) {
				color_button.setBackgroundColor(color);
				color_button = null;
			}
		}
	}

	/**
	 * Copies an asset to the given path, reading available() bytes in one read. An IOException is
	 * rethrown unchecked, which fails onCreate when called from InitDir.
	 */
	void install_file(String assetsname, String sdcardfname) {
		InputStream input;
		try {
			input = getAssets().open(assetsname);
			int size = input.available();

			byte[] buffer = new byte[size];
			input.read(buffer);
			File mobanfile = new File(sdcardfname);
			mobanfile.createNewFile();
			OutputStream output = new FileOutputStream(mobanfile);
			output.write(buffer);
			output.flush();
			input.close();
			output.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shows the about popup centred over the message line, with the version and, when UserInfo has
	 * one, the device id. The three buttons share helpClick.
	 */
	void showHelpDlg() {
		View helpView = inflater.inflate(R.layout.info, null);
		mHelp_popup = new PopupWindow(helpView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView id_verView = (TextView) helpView.findViewById(R.id.info_id_ver);

		String msg;
		if (UserInfo.midStr.equals(""))
			msg = "  ver:" + UserInfo.ver;
		else
			msg = "pdi:" + UserInfo.midStr + "  ver:" + UserInfo.ver;
		id_verView.setText(msg);
		mHelp_popup.setTouchable(true);
		mHelp_popup.setFocusable(true);
		mHelp_popup.setOutsideTouchable(true);
		mHelp_popup.setBackgroundDrawable(new BitmapDrawable());
		mHelp_popup.showAtLocation(m_btmsg, Gravity.CENTER, 0, 0);

		helpView.findViewById(R.id.help_info).setOnClickListener(helpClick);
		helpView.findViewById(R.id.help_update).setOnClickListener(helpClick);
		helpView.findViewById(R.id.help_feedback).setOnClickListener(helpClick);
	}

	void feedback_online() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * Closes the popup first, then opens the online help in a viewer, opens feedback, or starts an
	 * update check. For the update check it shows a progress box, waits 500 ms on a new thread and
	 * posts UPDATE_INFO.
	 */
	View.OnClickListener helpClick = new View.OnClickListener() {
		public void onClick(View v) {
			mHelp_popup.dismiss();
			switch (v.getId()) {

			case R.id.help_info:
				final String url = getResources().getString(
						R.string.help_online);
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.setAction("android.intent.action.VIEW");
				startActivity(intent);
				break;
			case R.id.help_feedback:
				feedback_online();
				break;
			case R.id.help_update:
				mProgress.showProgress(getString(R.string.str_check_updata), 0);
				new Thread() {
					public void run() {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mhandler.sendEmptyMessage(UPDATE_INFO);
					}
				}.start();
				break;
			}
		}
	};

	/**
	 * Fetches the update page and parses plain markers. The newest version is the text between the
	 * first "###" and the next "</p>". When that is higher than the installed version, the
	 * download link is read between the next "###" and "</p>", and each "@@@" to "</p>" piece
	 * becomes a release note line. Any failure, network or parse, closes the progress box and
	 * shows the web-failure toast.
	 */
	void check_updateInfo() {
		try {
			HttpGet httpGet = new HttpGet(getResources().getString(
					R.string.android_update_utf8));
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();
			StringBuilder builder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = bufferedReader.readLine();

			while (line != null) {
				builder.append(line);
				line = bufferedReader.readLine();
			}
			String requestStr = builder.toString();

			int ifirst = requestStr.indexOf("###");
			int pindex = requestStr.indexOf("</p>", ifirst);
			String ver = requestStr.substring(ifirst + 3, pindex);

			String cur_ver = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			boolean flag;
			// Versions are compared as decimal numbers, so "1.10" counts as 1.1 and is lower than
			// "1.9".
			double dver = Double.valueOf(ver);
			double dcur_ver = Double.valueOf(cur_ver);

			if (dver > dcur_ver)
				flag = true;
			else
				flag = false;

			if (flag) {
				mProgress.dismiss();
				ifirst = requestStr.indexOf("###", pindex);
				pindex = requestStr.indexOf("</p>", ifirst);
				final String update_url = requestStr.substring(ifirst + 3,
						pindex);
				int aindex = 0;
				int alastIndex = 0;
				StringBuffer conBuf = new StringBuffer();
				// Each pass starts the search three characters past the last marker; the loop ends
				// once indexOf returns -1.
				while (aindex != -1) {
					aindex = requestStr.indexOf("@@@", alastIndex);
					if (aindex != -1) {
						int alast = requestStr.indexOf("</p>", aindex);
						conBuf.append(requestStr.substring(aindex + 3, alast));
						alastIndex = aindex + 3;
						alast = requestStr.indexOf("@@@", alastIndex);
						if (alast != -1)
							conBuf.append("\n");
					}
				}

				// The dialog text is the new version, the prompt, then the release notes one per
				// line.
				String conStr = getString(R.string.str_new_ver) + ver
						+ getString(R.string.str_is_load) + "\n"
						+ conBuf.toString();
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.str_warn))
						.setMessage(conStr)
						.setPositiveButton(getString(R.string.str_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setData(Uri.parse(update_url));
										intent.setAction("android.intent.action.VIEW");
										startActivity(intent);
									}
								})
						.setNegativeButton(getString(R.string.str_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				mProgress.dismiss();
				Toast.makeText(this, getString(R.string.str_ver_is_new),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e1) {
			mProgress.dismiss();
			Toast.makeText(this, getString(R.string.str_web_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sizes the tool buttons and, when flag is true, the category buttons. Index 0, 1 and 2 give
	 * 50/65, 60/75 and 70/85 pixels; any other index leaves both sizes at 0.
	 */
	public void ChangeBtnSize(boolean flag) {
		int width0 = 0, height0 = 0;
		int width1 = 0, height1 = 0;
		switch (m_TrackBtnSizeIndex) {
		case 0:
			width0 = height0 = 50;
			width1 = height1 = 65;
			break;
		case 1:
			width0 = height0 = 60;
			width1 = height1 = 75;
			break;
		case 2:
			width0 = height0 = 70;
			width1 = height1 = 85;
			break;
		}
		ChangeViewSize(mTrack, width0, height0);
		if (flag)
			ChangeViewSize(mTrack2, width1, height1);
	}

	/**
	 * Gives every child of the group the same fixed width and height; each child must already have
	 * layout params, which it has once it is added to the group.
	 */
	public void ChangeViewSize(ViewGroup view, int width, int height) {
		int count = view.getChildCount();
		View tmpView;
		ViewGroup.LayoutParams lp;
		for (int i = 0; i < count; i++) {
			tmpView = view.getChildAt(i);
			lp = tmpView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			tmpView.setLayoutParams(lp);
		}
	}
}
