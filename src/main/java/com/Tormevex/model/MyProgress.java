/*
 * Wraps one ProgressDialog at a time: showProgress builds and shows a new cancelable dialog titled
 * with the please_wait string, and the other methods act on the latest one.
 */
package com.Tormevex.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.CymeLin.R;

public class MyProgress {
	private ProgressDialog m_progress = null;
	private Context m_main = null;

	public MyProgress(Context main) {
		this.m_main = main;
	}
	
	/*显示进度条*/
	public void showProgress(String msg, int style) {
		this.m_progress = new ProgressDialog(m_main);
		this.m_progress.setProgressStyle(style);
		this.m_progress.setTitle(m_main.getString(R.string.please_wait));
		this.m_progress.setMessage(msg);
		this.m_progress.setCancelable(true);
		this.m_progress.setIndeterminate(false);
		this.m_progress.show();
	}

	/*关闭进度条*/
	public void dismiss() {
		// Before the first showProgress call, m_progress is null, so dismiss, setMax and
		// setProgress do nothing.
		if (this.m_progress != null)
			this.m_progress.dismiss();
	}
	
	/*设置进度条的大小*/
	public void setMax(int max) {
		if (this.m_progress != null)
			this.m_progress.setMax(max);
	}

	/*设置当前进度*/
	public void setProgress(int p) {
		if (this.m_progress != null)
			this.m_progress.setProgress(p);
	}

}
