package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's web server: a small HTTP server on 127.0.0.1 that answers the app's
 * update check, registration and feedback, and serves the online help page.
 * <ul>
 * <li>/android_update_utf8.html: the page check_updateInfo parses, "###" version "</p>", "###"
 * download address "</p>", then "@@@" note "</p>" for each note. Read anew on each request from
 * the update file (first line the version, second the download address, each further line a
 * note): the file the property webstub.update names, else update.txt beside this class on the
 * class path.</li>
 * <li>/userinfo?machineid=..: gives each machine id its own id (1, 2, ..), kept in ids.properties
 * in the data folder, and answers "id=" the id "$".</li>
 * <li>/userinfo_id?..&userid=..: appends the report's parameters to reports.txt.</li>
 * <li>/feedback?..&note=..: appends the decoded message to feedback.txt and answers "###OK"; without
 * a note it stores nothing and answers without the marker.</li>
 * <li>/help.html: the help page, help.txt beside this class.</li>
 * </ul>
 * The port is the property webstub.port (default 18080), the data folder webstub.dir (default
 * target/webstub).
 */
public class WebStub {
	private static HttpServer server;
	private static String updateFile;
	private static File dataDir;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("web stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server with the settings in the system properties. */
	public static void start() throws IOException {
		start(Integer.getInteger("webstub.port", 18080), System.getProperty("webstub.update"),
				System.getProperty("webstub.dir", "target/webstub"));
	}

	/** update: the update file, or null for update.txt on the class path; dir: the data folder. */
	public static void start(int port, String update, String dir) throws IOException {
		updateFile = update;
		dataDir = new File(dir);
		dataDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android_update_utf8.html", WebStub::update);
		server.createContext("/userinfo", WebStub::userinfo);
		server.createContext("/userinfo_id", WebStub::userinfoId);
		server.createContext("/feedback", WebStub::feedback);
		server.createContext("/help.html", WebStub::help);
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	static void update(HttpExchange ex) throws IOException {
		URL url = updateFile == null ? WebStub.class.getResource("update.txt")
				: new File(updateFile).toURI().toURL();
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),
				StandardCharsets.UTF_8));
		StringBuilder page = new StringBuilder("<html><body>\n");
		String line;
		for (int i = 0; (line = in.readLine()) != null; i++) {
			page.append(i < 2 ? "<p>###" : "<p>@@@").append(line.trim()).append("</p>\n");
		}
		in.close();
		answer(ex, page.append("</body></html>\n").toString());
	}

	static void userinfo(HttpExchange ex) throws IOException {
		String machine = query(ex).get("machineid");
		File file = new File(dataDir, "ids.properties");
		Properties ids = new Properties();
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			ids.load(in);
			in.close();
		}
		String id = ids.getProperty(machine);
		if (id == null) {
			id = String.valueOf(ids.size() + 1);
			ids.setProperty(machine, id);
			FileOutputStream out = new FileOutputStream(file);
			ids.store(out, "machine id = id");
			out.close();
		}
		answer(ex, "id=" + id + "$");
	}

	static void userinfoId(HttpExchange ex) throws IOException {
		append("reports.txt", query(ex).toString() + "\n");
		answer(ex, "OK");
	}

	static void feedback(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String note = q.get("note");
		if (note == null || note.equals("")) {
			answer(ex, "no note");
			return;
		}
		StringBuilder msg = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet())
			msg.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		append("feedback.txt", msg.append('\n').toString());
		answer(ex, "###OK");
	}

	static void help(HttpExchange ex) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				WebStub.class.getResourceAsStream("help.txt"), StandardCharsets.UTF_8));
		StringBuilder page = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null)
			page.append(line).append('\n');
		in.close();
		answer(ex, page.toString());
	}

	/** The query's parameters, decoded as UTF-8, in their order. */
	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static void append(String name, String text) throws IOException {
		Writer out = new FileWriter(new File(dataDir, name), StandardCharsets.UTF_8, true);
		out.write(text);
		out.close();
	}

	static void answer(HttpExchange ex, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
