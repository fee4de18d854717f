/*
 * Collects contact details and a message from a form and sends them as one HTTP GET on a worker
 * thread. onCreate inflates the layout, binds the fields and buttons, then wires the clicks.
 * onClick validates input into the mStr fields, and upload_info reads those fields off the main
 * thread and reports the outcome to mHandler, which closes the progress indicator and shows a
 * toast on the main thread.
 */
package com.MiteZa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Tormevex.model.MyProgress;
import com.Tormevex.model.UserInfo;
import com.CymeLin.R;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FeedbackActivity extends Activity implements OnClickListener {

	private EditText mphoneEdit;
	private EditText mEmailEdit;
	private EditText mQQEdit;
	private EditText mContentEdit;

	private Button mOK;
	private Button mCancel;

	private MyProgress mProgress = null;

	private String mStrPhone;
	private String mStrEmail;
	private String mStrQQ;
	private String mStrContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_info);
		// setContentView must come first because the lookups search the inflated layout. setClick
		// must follow because it uses the buttons found there.
		getCtrlID();
		setClick();
		mProgress = new MyProgress(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_OK:
			mStrPhone = mphoneEdit.getText().toString();
			mStrEmail = mEmailEdit.getText().toString();
			mStrQQ = mQQEdit.getText().toString();
			mStrContent = mContentEdit.getText().toString();

			// At least one of phone, email or QQ must be filled and the content must be non-empty,
			// so an email plus a message is accepted. Only exact empty strings are rejected, so
			// spaces alone pass.
			if (mStrPhone.equals("") && mStrEmail.equals("")
					&& mStrQQ.equals(""))// 联系方式不能全为空
			{
				Toast.makeText(this, getString(R.string.str_input_contact),
						Toast.LENGTH_LONG).show();
				return;
			}

			if (mStrContent.equals("")) {
				Toast.makeText(this, getString(R.string.str_input_content),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 开始提交
				upload_info();

			}
			break;
		case R.id.feedback_Cancel:
			this.finish();
			break;
		}

	}

	void upload_info() {
		mProgress.showProgress(getString(R.string.str_feedbacking), 0);
		// The mStr fields are written before start(), so the new thread sees their values.
		new Thread() {
			@Override
			public void run() {

				try {
					StringBuffer buf = new StringBuffer();
					// Parameters follow the resource string with no separator, so that string must
					// end where the first query parameter can begin.
					buf.append(getResources().getString(R.string.feedback_url));

					String proName = "1";

					buf.append("userid=" + UserInfo.midStr);
					// Each user field is URL-encoded as UTF-8 so spaces or & inside it cannot
					// split the query. userid and opname are appended as they are.
					buf.append("&tel=" + URLEncoder.encode(mStrPhone, "UTF-8"));
					buf.append("&email=" + URLEncoder.encode(mStrEmail, "UTF-8"));
					buf.append("&qq=" + URLEncoder.encode(mStrQQ, "UTF-8"));
					buf.append("&note=" + URLEncoder.encode(mStrContent, "UTF-8"));
					buf.append("&opname=" + proName);

					HttpGet httpGet = new HttpGet(buf.toString());
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpGet);
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					// Success needs the marker anywhere in the body. Any other reply is a failure.
					if (result.indexOf("###OK") != -1) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}

				} catch (ClientProtocolException e) {
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Created as a field on the main thread, so messages from the worker run on that thread, where
	 * views and toasts may be touched. 0 means the reply held the marker and 1 means any failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				FeedbackActivity.this.finish();
				Toast.makeText(FeedbackActivity.this,
						getString(R.string.str_feedback_ok), Toast.LENGTH_SHORT)
						.show();
				mProgress.dismiss();
				break;
			// Failure keeps the form open with its input intact, so the user can press OK again.
			case 1:
				mProgress.dismiss();
				Toast.makeText(FeedbackActivity.this,
						getString(R.string.str_feedback_fail),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void setClick() {
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	private void getCtrlID() {
		mQQEdit = (EditText) findViewById(R.id.feedback_qq);
		mphoneEdit = (EditText) findViewById(R.id.feedback_phone);
		mEmailEdit = (EditText) findViewById(R.id.feedback_email);
		mContentEdit = (EditText) findViewById(R.id.feedback_content);

		mOK = (Button) findViewById(R.id.feedback_OK);
		mCancel = (Button) findViewById(R.id.feedback_Cancel);
	}

}
