/*
 * Maps each cloud call onto plain file operations under one local folder: any failure reaches
 * onFail with code -1, with an exception other than KPException wrapped by its toString, and
 * upload and download report progress after each block of up to 8192 bytes copied.
 */
package cn.kuaipan.android.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.kuaipan.android.sdk.net.KPCallbackAdapter;
import cn.kuaipan.android.sdk.net.KPException;
import cn.kuaipan.client.model.KuaipanFile;

/**
 * Stand-in for the cloud storage SDK's entry point. It is always signed in to one local account
 * whose cloud is the folder named by the system property "kp.cloud.dir" (default: kp-cloud under
 * java.io.tmpdir); remote paths such as "/a/b.mdf" are taken under that folder. Each call does its
 * work on its own thread and answers through the callback from there.
 */
public class KPManager {
	private static final KPManager API = new KPManager();

	public static KPManager getOpenAPI() { return API; }

	public void accountInfo(KPCallbackAdapter cb) {
		run(cb, () -> {
			File root = file("/");
			return System.getProperty("user.name") + ": " + used(root) + " / "
					+ root.getTotalSpace() + " B";
		});
	}

	public void metadata(String path, boolean withChildren, KPCallbackAdapter cb) {
		run(cb, () -> {
			KuaipanFile kf = entry(path, existing(path));
			if (withChildren && kf.type.equals("folder")) {
				File[] list = existing(path).listFiles();
				Arrays.sort(list);
				kf.children = new ArrayList<KuaipanFile>();
				for (File f : list)
					kf.children.add(entry((path.endsWith("/") ? path : path + "/") + f.getName(), f));
			}
			return kf;
		});
	}

	public void download(String remote, File local, boolean overwrite, KPCallbackAdapter cb) {
		run(cb, () -> {
			File src = existing(remote);
			if (!overwrite && local.exists())
				throw new KPException("name taken: " + local);
			copy(src, local, cb);
			return entry(remote, src);
		});
	}

	public void upload(String remote, File local, KPCallbackAdapter cb) {
		run(cb, () -> {
			if (!local.isFile())
				throw new KPException("no such file: " + local);
			File dst = file(remote);
			existing(dst.getParentFile());
			copy(local, dst, cb);
			return entry(remote, dst);
		});
	}

	public void delete(String path, KPCallbackAdapter cb) {
		run(cb, () -> {
			remove(existing(path));
			return null;
		});
	}

	public void move(String from, String to, KPCallbackAdapter cb) {
		run(cb, () -> {
			File src = existing(from), dst = free(to);
			if (!src.renameTo(dst))
				throw new KPException("cannot move " + from + " to " + to);
			return entry(to, dst);
		});
	}

	public void createFolder(String path, KPCallbackAdapter cb) {
		run(cb, () -> {
			File dir = free(path);
			if (!dir.mkdir())
				throw new KPException("cannot create " + path);
			return entry(path, dir);
		});
	}

	private static void run(KPCallbackAdapter cb, Callable<Object> job) {
		new Thread(() -> {
			Object result;
			try {
				result = job.call();
			} catch (Exception e) {
				KPException ke = e instanceof KPException ? (KPException) e : new KPException(e.toString());
				cb.onFail(-1, ke, ke.getMessage());
				return;
			}
			cb.onSuccess(result);
		}).start();
	}

	private static File file(String path) {
		File root = new File(System.getProperty("kp.cloud.dir",
				new File(System.getProperty("java.io.tmpdir"), "kp-cloud").getPath()));
		root.mkdirs();
		return new File(root, path);
	}

	private static File existing(String path) throws KPException {
		return existing(file(path));
	}

	private static File existing(File f) throws KPException {
		if (!f.exists())
			throw new KPException("no such path: " + f);
		return f;
	}

	/** A new name whose folder exists. */
	private static File free(String path) throws KPException {
		File f = file(path);
		if (f.exists())
			throw new KPException("name taken: " + path);
		existing(f.getParentFile());
		return f;
	}

	private static KuaipanFile entry(String path, File f) {
		KuaipanFile kf = new KuaipanFile();
		kf.name = f.getName();
		kf.path = path;
		kf.type = f.isDirectory() ? "folder" : "file";
		return kf;
	}

	private static void copy(File src, File dst, KPCallbackAdapter cb) throws Exception {
		long total = src.length(), done = 0;
		byte[] buf = new byte[8192];
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				cb.onProgress(done, total);
			}
		}
	}

	private static long used(File f) {
		if (f.isFile())
			return f.length();
		long n = 0;
		for (File c : f.listFiles())
			n += used(c);
		return n;
	}

	private static void remove(File f) {
		if (f.isDirectory())
			for (File c : f.listFiles())
				remove(c);
		f.delete();
	}
}
