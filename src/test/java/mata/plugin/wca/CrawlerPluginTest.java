package mata.plugin.wca;

import static mata.main.crawl.ForumSite.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The plug-in as its host runs it: the host example, in its own JVM.
 */
public class CrawlerPluginTest {

	@Test
	public void hostExampleParsesEachUrl() throws Exception {
		start();
		File app = app("plugin");
		// a page that is not found comes first
		Process host = run(app, "com.ibm.es.wc.pi.ExampleHost", root + "/gone", root + "/thread/2", root + "/thread/3", root + "/forum/");
		assertTrue(host.waitFor(2, TimeUnit.MINUTES));
		for (int id : new int[] { 201, 202, 401, 402 }) {
			assertTrue("post " + id, postFile(app, "forum.example.com", "forum.example.com", id).contains("#" + id + "<"));
		}
		String posts = "app\\outputcrawler\\Forum\\forum.example.com\\" + today() + "\\forum.example.com_";
		assertEquals(4, app.getParentFile().list((folder, name) -> name.startsWith(posts)).length);
		assertTrue(read(app, "urlcrawled.txt").contains(root + "/thread/2"));
		assertTrue(read(app, "urlcrawled.txt").contains(root + "/thread/3"));
	}
}
