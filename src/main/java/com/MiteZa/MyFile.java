/*
 * Shows one folder at a time as icon-and-name rows and returns the tapped file's path to the
 * calling activity. showDir rebuilds the adapter rows and mFiles together through addItem, so list
 * position i and mFiles.get(i) name the same File. onListItemClick relies on that match to either
 * open a folder with showDir or finish with the file. onCreate must read mIsPng before the first
 * showDir, because the extension filter depends on it.
 */
package com.MiteZa;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.CymeLin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File picker, starting in SYSTEM_PATH. The first row ".." goes up a folder and a folder row goes
 * into it. With ISPNG true it offers drawings and answers RESULT_OK, otherwise images and
 * RESULT_CANCELED, the picked path in "filename". Leaving with back returns no data.
 */
public class MyFile extends ListActivity {
	private boolean mIsPng;
	private List<File> mFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemain);
		mIsPng = getIntent().getBooleanExtra("ISPNG", true);
		showDir(new File(MyDrawActivity.SYSTEM_PATH));
	}

	private void showDir(File dir) {
		// Matching is a case-sensitive suffix test, so "a.dxf" is listed and "a.DXF" is not.
		String[] fext = mIsPng ? new String[] { ".dxf", ".mdf", ".dwg" }
				: new String[] { ".png", ".jpg" };
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		mFiles.clear();
		// A root folder has no parent, so it gets no ".." row and its first entry sits at position
		// 0.
		if (dir.getParentFile() != null)
			addItem(items, dir.getParentFile(), "..");
		// listFiles gives null for a path it cannot read; the list then holds only "..".
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				// Folders are listed whatever the extensions, so the user can keep moving through
				// the tree.
				boolean show = f.isDirectory();
				for (String ext : fext)
					show |= f.getName().endsWith(ext);
				if (show)
					addItem(items, f, f.getName());
			}
		}
		((TextView) findViewById(R.id.path_edit)).setText(dir.getPath());
		setListAdapter(new SimpleAdapter(this, items, R.layout.list_items,
				new String[] { "icon", "name" }, new int[] { R.id.f_icon,
						R.id.f_text }));
	}

	private void addItem(List<Map<String, Object>> items, File f, String name) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("icon", f.isDirectory() ? R.drawable.folder : R.drawable.file);
		item.put("name", name);
		items.add(item);
		mFiles.add(f);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mFiles.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else {
			setResult(mIsPng ? RESULT_OK : RESULT_CANCELED,
					new Intent().putExtra("filename", f.getPath()));
			finish();
		}
	}
}
