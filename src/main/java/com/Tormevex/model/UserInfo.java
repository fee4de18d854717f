/*
 * Reports the device to a server as a GET URL made of a resource prefix plus machine id, phone
 * model, resolution, version name and app flag. uploadInfo runs this on a new thread. With no
 * valid stored id it sends the full query and saves the id parsed from the reply under "id".
 * Otherwise it sends the id-based query and ignores the reply. hasID fills the static midStr that
 * getInfo_id reads, so it runs first. Errors are printed and dropped.
 */
package com.Tormevex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;
import com.TalleRio.Lib.MdrawLib;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserInfo {
	private Context m_main;
	private SharedPreferences idShared;
	private String machine = "";
	private String whPix = "";
	public String mPhoneModel = "";
	public static String ver = "";
	private String flag = "A";
	public static String midStr = "";

	public Location mLocation;
	
	public UserInfo(Context main) {
		this.m_main = main;
		// hasID returns false when this is null, so such an instance always takes the full-query
		// path.
		this.idShared = GMdrawContext.getShared();
		// Sent as verflag in both URLs.
		this.flag = m_main.getString(R.string.str_app_flag);
	}

	// 获取当前的机器码
	private void getMachine() {
		String pinstr = Settings.Secure.getString(m_main.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The machine id is derived by the native library from ANDROID_ID.
		this.machine = MdrawLib.mdrawGetMachineID(pinstr);

		this.mPhoneModel = Build.MODEL;
		// Spaces are replaced so the model string fits in a URL query value.
		this.mPhoneModel = this.mPhoneModel.replace(' ', '_');
	}

	// 获取m_main当前的显示分辨率
	private void getPhoneSize() {
		StringBuffer sb = new StringBuffer();
		DisplayMetrics dm = new DisplayMetrics();
		int w = 0, h = 0;

		((MyDrawActivity) m_main).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The cast above needs m_main to be a MyDrawActivity, or it throws ClassCastException.
		w = dm.widthPixels;
		h = dm.heightPixels;

		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		// 转换成百分之一英寸的整数
		int in = (int) (screenInches * 100);
		sb.append(in);
		// For example, "1080*1920", width first.
		whPix = w + "*" + h;
	}

	/**
	 * 获取包信息
	 * 
	 */
	private void getPackageInfo() {
		PackageManager pk = m_main.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pk.getPackageInfo(m_main.getPackageName(), 0);
			// ver is static, so every instance sees the last version read.
			ver = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @return 用户信息字串
	 */
	public String getInfo() {
		// Each call reads the device, display and package values again before building the query.
		getMachine();
		getPhoneSize();
		getPackageInfo();
		StringBuffer sb = new StringBuffer();
		sb.append(m_main.getResources().getString(R.string.userinfo_url));
		sb.append("machineid=" + machine);
		sb.append("&type=" + mPhoneModel);
		sb.append("&resolution=" + whPix);
		sb.append("&ver=" + ver);
		sb.append("&verflag=" + flag);
		return sb.toString();
	}

	public String getInfo_id() {
		getMachine();
		getPackageInfo();
		getPhoneSize();
		StringBuffer sb = new StringBuffer();
		sb.append(m_main.getResources().getString(R.string.userinfo_url_id));
		sb.append("type=" + mPhoneModel);
		sb.append("&userid=" + midStr);
		sb.append("&resolution=" + whPix);
		sb.append("&ver=" + ver);
		sb.append("&verflag=" + flag);
		return sb.toString();
	}

	// 上传用户信息
	public void uploadInfo() {
		new Thread() {
			@Override
			public void run() {
				// Also loads the stored id into midStr, which the else branch sends through
				// getInfo_id.
				boolean flag = hasID();
				try {
					if (!flag) {
						String urlString = getInfo();
						HttpGet request = new HttpGet(urlString);
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(request);
						if (!flag) {
							// 从返回内容中取出 "id=" 与 '$' 之间的用户ID
							String result = EntityUtils.toString(response
									.getEntity());
							// For "...id=42$..." the id is "42". A missing "id=" stores nothing; a
							// missing '$' makes substring throw, the catch below swallows it, and
							// nothing is stored.
							int pos = result.indexOf("id=", 0);
							int pos1 = result.indexOf('$', pos + 1);
							if (pos != -1) {
								midStr = result.substring(pos + 3, pos1);
								idShared.edit().putString("id", midStr).commit();
							}
						}
					} else {
						// A known id only reports again, and the response body is not read.
						String urlString = getInfo_id();
						HttpGet request = new HttpGet(urlString);
						HttpClient client = new DefaultHttpClient();
						client.execute(request);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * True only when the stored "id" parses to a positive integer. Any other value registers again.
	 */
	private boolean hasID() {
		if (idShared != null) {
			// midStr is set even when the method returns false, such as for a stored "0".
			midStr = idShared.getString("id", "");
			if (!midStr.equals("")) {
				int id = 0;
				try {
					id = Integer.valueOf(midStr);
				} catch (NumberFormatException e) {
				}
				if (id > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
