package cn.kuaipan.android.sdk.net;

/** Stand-in for the cloud SDK's callback (skeleton; completed by the cloud issue). */
public class KPCallbackAdapter {
	public void onSuccess(Object obj) {}
	public void onFail(int errno, KPException ke, String err) {}
	public boolean onProgress(long bytes, long total) { return true; }
}
