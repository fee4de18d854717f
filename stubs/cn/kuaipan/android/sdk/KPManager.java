package cn.kuaipan.android.sdk;

import java.io.File;

import cn.kuaipan.android.sdk.net.KPCallbackAdapter;

/** Stand-in for the cloud SDK's entry point (skeleton; completed by the cloud issue). */
public class KPManager {
	private static final KPManager API = new KPManager();

	public static KPManager getOpenAPI() { return API; }
	public void accountInfo(KPCallbackAdapter cb) {}
	public void metadata(String path, boolean withChildren, KPCallbackAdapter cb) {}
	public void download(String remote, File local, boolean overwrite, KPCallbackAdapter cb) {}
	public void upload(String remote, File local, KPCallbackAdapter cb) {}
	public void delete(String path, KPCallbackAdapter cb) {}
	public void move(String from, String to, KPCallbackAdapter cb) {}
	public void createFolder(String path, KPCallbackAdapter cb) {}
}
