package cn.kuaipan.android.sdk.net;

/** Stand-in for the cloud SDK's error: a path that is missing, a name that is taken, a failed transfer. */
public class KPException extends Exception {
	public KPException(String msg) { super(msg); }
}
