package mata.forum.crawl;

import static mata.main.crawl.ForumSite.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import mata.main.crawl.MainCrawler;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * The parser as BasicCrawler joins it, on pages of the test forum.
 */
public class ForumCrawlerParserTest {

	File app;

	@Before
	public void setUp() throws Exception {
		start();
		app = app("parser");
		MainCrawler.currentFolder = app.getPath();
		MainCrawler.existFile = new ArrayList<File>();
		MainCrawler.jsEnable = "";
		MainCrawler.limitDate = "";
	}

	void parse(String path, String cfgFile) {
		new ForumCrawlerParser(root + path, cfgFile).processContent(root + path, "example.com", beside(app, "out").getPath());
	}

	File post(int id) {
		return beside(app, "out\\" + today() + "\\example.com_" + id + ".txt");
	}

	@Test
	public void progressiveDateSkipsOlderPosts() {
		MainCrawler.limitDate = "2020-01-01";
		parse("/thread/1", beside(app, "forumconfig.xml").getPath());
		parse("/thread/1?page=2", beside(app, "forumconfig.xml").getPath());
		assertFalse(post(101).exists());
		assertFalse(post(102).exists());
		assertTrue(post(103).exists());
		assertTrue(post(104).exists());
	}

	// one body for two posts: the first is written, the page is not given up
	@Test
	public void postsPastTheLastBodyAreNotWritten() {
		parse("/thread/4", beside(app, "forumconfig.xml").getPath());
		assertTrue(post(501).exists());
		assertFalse(post(502).exists());
	}

	@Test
	public void aPostIsWrittenOnceARun() {
		parse("/thread/2", beside(app, "forumconfig.xml").getPath());
		assertTrue(post(201).delete());
		parse("/thread/2", beside(app, "forumconfig.xml").getPath());
		assertFalse(post(201).exists());
	}

	@Test
	public void javascriptRendersScriptedPosts() {
		MainCrawler.jsEnable = "false";
		parse("/js/thread", beside(app, "forumconfig.xml").getPath());
		assertFalse(post(301).exists());
		MainCrawler.jsEnable = "true";
		parse("/js/thread", beside(app, "forumconfig.xml").getPath());
		assertTrue(post(301).exists());
		assertTrue(post(302).exists());
	}

	// A config folder: the file whose name holds the host is listed inside it, and opened as
	// "<folder>\name", which on Linux is the file beside the folder.
	@Test
	public void configFolderPicksTheFileNamingTheHost() throws Exception {
		File sites = new File(app.getParentFile(), "sites");
		FileUtils.touch(new File(sites, "forum.example.com.xml"));
		FileUtils.copyFile(beside(app, "forumconfig.xml"), beside(sites, "forum.example.com.xml"));
		parse("/thread/2", sites.getPath());
		assertTrue(post(201).exists());
	}
}
