package cn.kuaipan.android.sdk.net;

/**
 * Stand-in for the cloud SDK's callback: KPManager calls it from its worker thread with the
 * result, with the bytes done of a transfer, or with the error.
 */
public class KPCallbackAdapter {
	public void onSuccess(Object obj) {}
	public void onFail(int errno, KPException ke, String err) {}
	public boolean onProgress(long bytes, long total) { return true; }
}
