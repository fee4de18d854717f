package cn.kuaipan.android.sdk.net;

/** Stand-in for the cloud SDK's error (skeleton; completed by the cloud issue). */
public class KPException extends Exception {
	public KPException(String msg) { super(msg); }
}
