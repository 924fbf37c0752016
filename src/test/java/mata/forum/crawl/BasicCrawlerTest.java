package mata.forum.crawl;

import static org.junit.Assert.*;

import mata.main.crawl.MainCrawler;

import org.junit.Test;

import edu.uci.ics.crawler4j.url.WebURL;

public class BasicCrawlerTest {

	boolean visits(String follow, String forbid, String path) {
		MainCrawler.linktofollow = follow;
		MainCrawler.linktoforbid = forbid;
		WebURL url = new WebURL();
		url.setURL("http://forum.example.com" + path);
		return new BasicCrawler().shouldVisit(null, url);
	}

	@Test
	public void linkRules() {
		// neither pattern: all but files
		assertTrue(visits("", "", "/Thread/1"));
		assertFalse(visits("", "", "/files/rules.PDF"));
		// forbid only: all but matches and files
		assertFalse(visits("", "member", "/Member/7"));
		assertTrue(visits("", "member", "/thread/1"));
		assertFalse(visits("", "member", "/thread/logo.png"));
		// follow only: matches that are not files
		assertTrue(visits("thread", "", "/Thread/1"));
		assertFalse(visits("thread", "", "/member/7"));
		assertFalse(visits("thread", "", "/thread/logo.png"));
		// both patterns: matches of the one that the other doesn't match
		assertTrue(visits("thread", "member", "/thread/1"));
		assertFalse(visits("thread", "member", "/thread/member-rules"));
		assertFalse(visits("thread", "member", "/member/7"));
	}
}
