/*
 * Drives a cloud-folder browser. Each request goes to MyKpApi, whose answers come back as messages
 * to m_handler on the main thread. A listing replaces m_file, m_title and the adapter together.
 * The upload and success messages ask for the current folder again, so a create, rename, delete or
 * upload ends with m_path listed afresh. Tapping a folder descends by setting m_path, back climbs
 * one level or leaves at the root, and tapping a file offers download, rename or delete.
 */
package com.Tormevex.kp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.kuaipan.client.model.KuaipanFile;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;
import com.MiteZa.MyFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses the cloud folder through MyKpApi. Started with kp_file_operation "2" it first uploads
 * kp_file_upload. m_path, the folder shown, always ends with '/'.
 */
public class KpMain extends ListActivity {

	private MyKpApi m_api;
	private String m_path = "/";
	private List<KuaipanFile> m_file = new ArrayList<KuaipanFile>();
	private List<String> m_title = new ArrayList<String>();

	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyKpApi.HANDLER_GETFILE:
				// Both lists are rebuilt in the same order, so list position i names
				// m_file.get(i), which onListItemClick uses.
				m_file.clear();
				m_title.clear();
				for (KuaipanFile f : ((KuaipanFile) msg.obj).children) {
					m_file.add(f);
					m_title.add(f.name);
				}
				setListAdapter(new KpMain_Adapter(KpMain.this, m_title, m_file));
				break;
			case MyKpApi.HANDLER_UPLOAD:
			case MyKpApi.HANDLER_SUCCESS:
				m_api.getKPFile(m_path);
				break;
			case MyKpApi.HANDLER_USERINFO:
				Toast.makeText(KpMain.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case MyKpApi.HANDLER_DOWN:
				Toast.makeText(KpMain.this, getString(R.string.str_save_ok),
						Toast.LENGTH_SHORT).show();
				break;
			case MyKpApi.HANDLER_ERROR:
				Toast.makeText(KpMain.this, getString(R.string.str_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ks_kpmain);
		m_api = new MyKpApi(this, m_handler);
		// MyProgress keeps only its newest dialog, so the upload runs alone and its end lists
		// the folder.
		if ("2".equals(getIntent().getStringExtra("kp_file_operation")))
			upload(getIntent().getStringExtra("kp_file_upload"));
		else
			m_api.getKPFile(m_path);
	}

	private void upload(String local) {
		// The remote name is the current folder plus the local file's name: m_path "/docs/" and
		// local "/sdcard/x/a.dxf" give "/docs/a.dxf".
		m_api.uploadFile_to_kp(m_path + new File(local).getName(), local);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final KuaipanFile f = m_file.get(position);
		if (f.type.equals("folder")) {
			// Appending the slash keeps m_path ending with '/', which upload, askName and
			// onBackPressed rely on when they join or trim paths.
			m_path = f.path + "/";
			m_api.getKPFile(m_path);
			return;
		}
		String[] items = { getString(R.string.STR_POP_DOWN),
				getString(R.string.STR_POP_RENAME), getString(R.string.STR_POP_DELETE) };
		new AlertDialog.Builder(this).setTitle(f.name)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the row picked in items. 0 downloads into the down folder under
						// SYSTEM_PATH with the same name, 1 renames and 2 deletes.
						if (which == 0)
							m_api.downFile_from_kp(f.path,
									MyDrawActivity.SYSTEM_PATH + "/down/" + f.name);
						else if (which == 1)
							askName(getString(R.string.STR_POP_RENAME), f.name, f.path);
						else
							m_api.deleteFile_from_kp(f.path);
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		if (m_path.equals("/")) {
			super.onBackPressed();
			return;
		}
		// Searching from length-2 skips the trailing slash: "/a/b/" finds '/' at index 2 and
		// becomes "/a/", and "/a/" becomes "/".
		m_path = m_path.substring(0, m_path.lastIndexOf('/', m_path.length() - 2) + 1);
		m_api.getKPFile(m_path);
	}

	/** Asks for a name in the current folder: renames path to it, or without a path makes a folder. */
	private void askName(String title, String name, final String path) {
		View view = getLayoutInflater().inflate(R.layout.change_kp_filename, null);
		final EditText edit = (EditText) view.findViewById(R.id.change_kp_dst_edit);
		edit.setText(name);
		new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton(getString(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The trimmed name is joined to m_path, so the new or renamed
								// entry lands in the folder now shown.
								String to = m_path + edit.getText().toString().trim();
								if (path == null)
									m_api.createFile_to_kp(to);
								else
									m_api.reNameFile_from_kp(path, to);
							}
						})
				.setNegativeButton(getString(R.string.str_cancel), null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 are the cases onOptionsItemSelected switches on.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.STR_MENU_CREATE);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.STR_MENU_UPLOAD);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.STR_MENU_USER);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			askName(getString(R.string.STR_MENU_CREATE), "", null);
			break;
		case 2:
			// The picker is opened as File > Open opens it, and answers with "filename".
			Intent intent = new Intent();
			intent.setClass(this, MyFile.class);
			intent.putExtra("ISPNG", true);
			startActivityForResult(intent, 555);
			break;
		case 3:
			m_api.getUserInfo();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker in drawing mode answers a pick with RESULT_OK. Leaving it with back returns
		// no data, and this check skips that case.
		if (requestCode == 555 && resultCode == RESULT_OK)
			upload(data.getStringExtra("filename"));
	}
}
