/*
 * Serves fixed forum pages from an HttpServer bound to the loopback address and logs every
 * request. It also builds a fresh copy of the program for each test, with helpers to configure it,
 * launch it in another JVM and read back the files it writes. start runs once per JVM and must
 * come before root or domain is read. Files are named through beside, which joins with a
 * backslash, so the names read back match the ones the program builds.
 */
package mata.main.crawl;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * A small forum served on this machine as forum.example.com (through the hosts file handed to the
 * JVM), and the folders that the program runs from in the tests.
 */
public class ForumSite {

	/**
	 * Each entry is "METHOD path body". The list is synchronized because server threads add to it
	 * while tests read it.
	 */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public static String root;
	// crawler4j names the domain with the port
	public static String domain;
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		// a port beginning with 80, which the plug-in keeps: it drops only ":80", ":8080" and ":443"
		for (int port = 8081; server == null; port++) {
			try {
				// A taken port throws BindException, which is swallowed so the loop tries the next
				// one. Any other IOException leaves start.
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (BindException e) {
			}
		}
		domain = "example.com:" + server.getAddress().getPort();
		root = "http://forum." + domain;
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().toString();
			// The body is read and logged, so a posted login form shows up as, say, "POST
			// /thread/2 user=alice&pass=s3cret".
			requests.add(exchange.getRequestMethod() + " " + path + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] page = page(path).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			// Only /gone answers 404. Every other path gets 200, and a path not in the switch gets
			// an empty page.
			exchange.sendResponseHeaders(path.equals("/gone") ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
	}

	private static String page(String path) {
		if (path.startsWith("/slow/")) {
			// /slow/n links only to /slow/n+1, an endless chain: /slow/1 leads to /slow/2, then
			// /slow/3, and so on.
			return "<html><body><a href=\"/slow/" + (Integer.parseInt(path.substring(6)) + 1) + "\">next</a></body></html>";
		}
		switch (path) {
		case "/forum/":
			return thread("Forum", "<a href=\"/thread/1\">Welcome</a> <a href=\"/thread/2\">Solr</a> "
					+ "<a href=\"/files/rules.pdf\">rules</a> <a href=\"/files/logo.png\">logo</a>");
		case "/thread/1":
			return thread("Welcome", post(101, "Michael", "3 Mei 2015, 08:30", "Hello all")
					+ post(102, "Siti", "4 Agustus 2019, 21:05", "Indexing with Solr is fast")
					+ "<a href=\"/thread/1?page=2\">2</a>");
		case "/thread/1?page=2":
			return thread("Welcome", post(103, "Budi", "17 Des 2021, 10:15", "Page two")
					+ post(104, "Jennifer", "1 Okt 2023, 07:00", "Me too"));
		case "/thread/2":
			return thread("Solr", post(201, "John", "12 Januari 2024, 12:00", "Solr & Lucene <3")
					+ post(202, "Dewi", "28 Februari 2025, 23:59", "Thanks"));
		case "/thread/3":
			return thread("Tips", post(401, "Rina", "2 Mar 2025, 18:00", "Thanks for the tip")
					+ post(402, "Agus", "3 Mar 2025, 19:00", "Welcome"));
		case "/thread/4":
			// The regex strips the message div from post 502, so that post has a user and a date
			// but no body.
			return thread("No body", post(501, "Rina", "2 Mar 2025, 18:00", "The only body")
					+ post(502, "Agus", "3 Mar 2025, 19:00", "").replaceAll("<div class=\"message\">.*?</div>", ""));
		case "/js/thread":
			// The HTML holds no posts. Posts 301 and 302 exist only after the script runs add.
			return thread("Scripted", "<div id=\"posts\"></div><script>"
					+ "function add(id, user, date, text) { var post = document.createElement('div');"
					+ " post.className = 'post'; post.id = 'post-' + id;"
					+ " [['user', user], ['date', date], ['rank', 'member']].forEach(function(f) {"
					+ "  var span = document.createElement('span'); span.className = f[0]; span.textContent = f[1]; post.appendChild(span); });"
					+ " var message = document.createElement('div'); message.className = 'message'; message.textContent = text;"
					+ " post.appendChild(message); document.getElementById('posts').appendChild(post); }"
					+ "add(301, 'Mary', '5 Juni 2024, 09:00', 'Scripted one'); add(302, 'Joko', '6 Juli 2024, 10:00', 'Scripted two');"
					+ "</script>");
		default:
			return "<html><body></body></html>";
		}
	}

	private static String thread(String title, String content) {
		return "<html><head><title>" + title + "</title></head><body><h1 class=\"thread-title\">" + title + "</h1>"
				+ content + "</body></html>";
	}

	private static String post(int id, String user, String date, String text) {
		// Only & and < are escaped in the message, so "Solr & Lucene <3" reads back as that exact
		// text once parsed.
		return "<div class=\"post\" id=\"post-" + id + "\"><span class=\"user\">" + user + "</span><span class=\"date\">"
				+ date + "</span><span class=\"rank\">member</span><div class=\"message\">"
				+ text.replace("&", "&amp;").replace("<", "&lt;") + "</div></div>";
	}

	/** A fresh folder holding a copy of the program, laid out as "<folder>\name" files beside it. */
	public static File app(String name) throws IOException {
		// An absolute path, so paths handed to the child JVM do not depend on its working folder.
		File app = new File("target/work/" + name + "/app").getAbsoluteFile();
		// Deleting the parent clears outputs such as pending.txt and log.txt left from an earlier
		// run of the same name.
		FileUtils.deleteDirectory(app.getParentFile());
		FileUtils.copyDirectory(new File("target/classes"), app);
		FileUtils.copyFile(new File("run/model.dat"), beside(app, "model.dat"));
		FileUtils.copyFile(new File("run/forumconfig.xml"), beside(app, "forumconfig.xml"));
		return app;
	}

	public static File beside(File app, String name) {
		// On Linux the backslash is an ordinary character, so this names a file "app\name" beside
		// the app folder, inside app's parent.
		return new File(app.getPath() + "\\" + name);
	}

	public static String read(File app, String name) throws IOException {
		File file = beside(app, name);
		// A missing file reads as "", so later contains checks fail as assertions instead of
		// throwing.
		return file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : "";
	}

	// The shipped configrun.cfg with the given key, value pairs set.
	public static void configure(File app, String... settings) throws IOException {
		Properties prop = new Properties();
		try (Reader in = new FileReader("run/configrun.cfg")) {
			prop.load(in);
		}
		// settings are read as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < settings.length; i += 2) {
			prop.setProperty(settings[i], settings[i + 1]);
		}
		try (Writer out = new FileWriter(beside(app, "configrun.cfg"))) {
			// store writes Properties syntax, escaping characters such as ':' in URLs, and
			// Properties.load reads them back unchanged.
			prop.store(out, null);
		}
	}

	// Runs mainClass from the copy in app, in its own JVM with the hosts file and this PATH, in app's folder.
	public static Process run(File app, String mainClass, String... args) throws IOException {
		// The child JVM gets the same hosts file, so forum.example.com resolves to this server.
		// The app copy comes first on the classpath.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
				"-cp", app + File.pathSeparator + System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		// The working folder is app's parent, which is where the "app\name" files land. Output and
		// errors both go to console.txt there.
		return new ProcessBuilder(command).directory(app.getParentFile()).redirectErrorStream(true)
				.redirectOutput(new File(app.getParentFile(), "console.txt")).start();
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// The post file that the program writes for the given output folder, domain and post id.
	public static String postFile(File app, String folder, String domain, int id) throws IOException {
		// For example, folder and domain example.com:8081 with id 201 read
		// "app\outputcrawler\Forum\example.com:8081\<today>\example.com:8081_201.txt".
		return read(app, "outputcrawler\\Forum\\" + folder + "\\" + today() + "\\" + domain + "_" + id + ".txt");
	}
}
