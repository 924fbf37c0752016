/*
 * Runs one crawl of the test forum in a child JVM during @BeforeClass, with an embedded Solr on a
 * free port. Most tests then assert on the files, the index and the request log that this crawl
 * left. The request log is snapshotted into crawlRequests right after the crawl, because the
 * remaining tests start their own runs in fresh app folders against the same forum and Solr. Those
 * runs add requests to the log and documents to the core.
 */
package mata.main.crawl;

import static mata.main.crawl.ForumSite.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import mata.cax.indexer.SolrRunner;

import org.apache.commons.io.FileUtils;
import org.apache.solr.embedded.JettySolrRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the program, MainCrawler.main, in its own JVM on the test forum, with Solr up.
 */
public class MainCrawlerTest {

	static JettySolrRunner solr;
	static String core;
	static File crawl;
	static String crawlRequests;

	@BeforeClass
	public static void crawlTheForum() throws Exception {
		ForumSite.start();
		FileUtils.deleteDirectory(new File("target/work/solr"));
		// Port 0 lets Jetty choose a free port, and getBaseUrl reports it once the server has
		// started.
		solr = SolrRunner.start(new File("target/work/solr"), 0);
		core = solr.getBaseUrl() + "/forum";
		// a folder whose path holds a space, with a CrawlControl.jar
		crawl = app("the crawl");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, CrawlControl.class.getName());
		// The manifest's Main-Class lets "java -jar" run the CrawlControl class, which writes
		// crawlcontrol.txt in its working folder.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(beside(crawl, "CrawlControl.jar")), manifest)) {
			// The entry path must match the package name, or the class would not load from the
			// jar.
			jar.putNextEntry(new JarEntry("mata/main/crawl/CrawlControl.class"));
			Files.copy(Paths.get("target/test-classes/mata/main/crawl/CrawlControl.class"), jar);
		}
		// a custom element of the config: the poster's rank
		FileUtils.writeStringToFile(beside(crawl, "forumconfig.xml"), read(crawl, "forumconfig.xml").replace("</forum>",
				"<rank><xpath>//div[@class='post']//span[@class='rank']</xpath></rank></forum>"), StandardCharsets.UTF_8);
		// The seed is the forum index, and posts go to the embedded Solr core.
		configure(crawl, "url", root + "/forum/", "solr", core);
		assertEquals(0, finish(run(crawl, "mata.main.crawl.MainCrawler")));
		// A snapshot taken now, so later tests' requests cannot affect the assertions on this
		// crawl.
		crawlRequests = requests.toString();
	}

	@AfterClass
	public static void stopSolr() throws Exception {
		solr.stop();
	}

	static int finish(Process process) throws Exception {
		// A timed waitFor returns false while the process still runs. The assertion fails there,
		// before exitValue could throw IllegalThreadStateException.
		assertTrue("the crawl did not end", process.waitFor(3, TimeUnit.MINUTES));
		return process.exitValue();
	}

	static String select() throws Exception {
		// Asks for every document, up to 100. The response is read as JSON text.
		try (InputStream in = new URL(core + "/select?q=*:*&rows=100").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void crawlWritesOneFilePerPost() throws Exception {
		// The domain, with its port, names both the output folder and the file prefix.
		String post = postFile(crawl, domain, domain, 201);
		// The expected values are: "John" stored as "john", "12 Januari 2024, 12:00" as
		// 2024-01-12T12:00:00Z, and the body escaped once in the XML.
		for (String field : new String[] { "<field name=\"user\">john</field>", "<field name=\"url\">" + root + "/thread/2</field>",
				"<field name=\"source\">" + domain + "</field>", "<field name=\"id\">" + root + "/thread/2#201</field>",
				"<field name=\"header\">Solr</field>", "<field name=\"gender\">male</field>",
				"<field name=\"datecrawler\">" + today() + "T", "<field name=\"date\">2024-01-12T12:00:00Z</field>",
				"<field name=\"body\">Solr &amp; Lucene &lt;3</field>", "<field name=\"rank\">member</field>" }) {
			assertTrue(field + " in " + post, post.contains(field));
		}
		for (int id : new int[] { 101, 102, 103, 104, 202 }) {
			// "#id<" matches the end of the id field's text, so an id such as 10 cannot match 101.
			assertTrue("post " + id, postFile(crawl, domain, domain, id).contains("#" + id + "<"));
		}
		assertTrue(read(crawl, "urlcrawled.txt").contains(root + "/thread/1?page=2"));
		assertTrue(read(crawl, "log.txt").contains("CRAWLER STARTED"));
		assertTrue(read(crawl, "start.cfg").contains("startcrawl=start"));
		// the link rules drop files, and no login is posted without credentials
		assertFalse(crawlRequests.contains("/files/"));
		assertFalse(crawlRequests.contains("POST "));
	}

	@Test
	public void eachPosterGetsAGender() throws Exception {
		assertTrue(postFile(crawl, domain, domain, 101).contains("<field name=\"gender\">male</field>"));
		assertTrue(postFile(crawl, domain, domain, 102).contains("<field name=\"gender\">female</field>"));
	}

	@Test
	public void eachPostIsIndexed() throws Exception {
		String found = select();
		// Ids join the page URL, query string included, with "#" and the post id. For example,
		// post 103 has id root + "/thread/1?page=2#103".
		for (String id : new String[] { "/thread/1#101", "/thread/1#102", "/thread/1?page=2#103", "/thread/1?page=2#104",
				"/thread/2#201", "/thread/2#202" }) {
			assertTrue(id, found.contains("\"id\":\"" + root + id + "\""));
		}
		// Solr returns the body unescaped, as the text of the forum post.
		assertTrue(found.contains("\"body\":\"Solr & Lucene <3\""));
	}

	@Test
	public void crawlControlStartsWhenTheCrawlEnds() throws Exception {
		// Expected: java -jar with the quoted path, needed because "the crawl" holds a space, then
		// exit, with CRLF endings and a final line separator.
		assertEquals("java -jar \"" + crawl + "\\CrawlControl.jar\"\r\nexit\r\n" + System.lineSeparator(),
				read(crawl, "CrawlControl.bat"));
		assertTrue(read(crawl, "log.txt").contains("CRAWLER RE-STARTING"));
		File started = new File(crawl.getParentFile(), "crawlcontrol.txt");
		// The jar starts on its own, so this polls for the marker up to 100 times at 100 ms, about
		// 10 seconds.
		for (int i = 0; i < 100 && !started.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue("CrawlControl did not start", started.exists());
	}

	// Solr down: the posts wait in pending.txt; Solr up: the next run pushes them and empties the list.
	// The config is the file named after the seed's domain, not forumconfig.xml, and the keyword keeps
	// one post of two.
	@Test
	public void pendingPostsArePushedWhenSolrIsBack() throws Exception {
		File app = app("pending");
		// The config is renamed to the seed's domain without the port.
		FileUtils.moveFile(beside(app, "forumconfig.xml"), beside(app, "example.com"));
		// Nothing is expected to listen on port 1, so pushes fail. depthlink 0 keeps the crawl to
		// the seed page. "thanks" matches post 401 ("Thanks for the tip") but not post 402.
		configure(app, "url", root + "/thread/3", "depthlink", "0", "keyword", "thanks", "solr", "http://localhost:1/solr/forum");
		assertEquals(0, finish(run(app, "mata.main.crawl.MainCrawler")));
		assertTrue(read(app, "log.txt").contains("FAILED TO PUSH TO SOLR"));
		String pending = read(app, "pending.txt");
		assertTrue(pending, pending.contains(domain + "_401.txt"));
		assertFalse(pending.contains(domain + "_402.txt"));
		// The real core was never sent post 401.
		assertFalse(select().contains("#401"));

		// The second run uses the real core, so the pending list is pushed again.
		configure(app, "url", root + "/forum/", "depthlink", "0", "solr", core);
		assertEquals(0, finish(run(app, "mata.main.crawl.MainCrawler")));
		// read gives "" when pending.txt is absent, and trim also accepts a file holding only a
		// line break.
		assertEquals("", read(app, "pending.txt").trim());
		assertTrue(select().contains("\"id\":\"" + root + "/thread/3#401\""));
	}

	@Test
	public void stopInStartCfgEndsTheCrawl() throws Exception {
		File app = app("stop");
		// The endless /slow chain with depth 1000 keeps the crawl running until stop is written.
		configure(app, "url", root + "/slow/1", "depthlink", "1000", "solr", core);
		Process crawler = run(app, "mata.main.crawl.MainCrawler");
		try {
			// Waits until /slow/2 has been requested, so the crawler is mid-crawl when stop
			// arrives. It fails early if the crawler has exited.
			while (!requests.toString().contains("/slow/2")) {
				assertTrue(crawler.isAlive());
				Thread.sleep(200);
			}
			FileUtils.writeStringToFile(beside(app, "start.cfg"), "startcrawl=stop", StandardCharsets.UTF_8);
			assertTrue(crawler.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// Runs in finally, so a crawler that ignores stop does not outlive the test.
			crawler.destroyForcibly();
		}
		assertTrue(read(app, "log.txt").contains("TYRING TO SHUTDOWN"));
		assertTrue(read(app, "log.txt").contains("CRAWLER STOPED"));
		Properties start = new Properties();
		start.load(new StringReader(read(app, "start.cfg")));
		// After the stop, start.cfg holds the pid key with an empty value.
		assertEquals("", start.getProperty("pid"));
	}

	@Test
	public void credentialsPostTheLoginForm() throws Exception {
		File app = app("login");
		// usernameAttribute and passwordAttribute name the form fields that carry basicUsername
		// and basicPassword.
		configure(app, "url", root + "/thread/2", "depthlink", "0", "basicUsername", "alice", "basicPassword", "s3cret",
				"usernameAttribute", "user", "passwordAttribute", "pass", "solr", core);
		assertEquals(0, finish(run(app, "mata.main.crawl.MainCrawler")));
		assertTrue(requests.toString(), requests.contains("POST /thread/2 user=alice&pass=s3cret"));
	}
}
