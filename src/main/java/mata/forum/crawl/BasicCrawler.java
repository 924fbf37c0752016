/*
 * Extends crawler4j's WebCrawler to decide which links to follow and to save forum pages.
 * shouldVisit combines two optional regexes from MainCrawler, linktofollow and linktoforbid, with
 * a fixed file-extension filter. visit turns each URL into a file name under the Forum output
 * folder and runs ForumCrawlerParser only when that file does not already exist.
 */
package mata.forum.crawl;

import edu.uci.ics.crawler4j.crawler.Page;
import edu.uci.ics.crawler4j.crawler.WebCrawler;
import edu.uci.ics.crawler4j.url.WebURL;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mata.common.util.FileManager;
import mata.main.crawl.MainCrawler;

public class BasicCrawler extends WebCrawler {
	/**
	 * Matches the whole lowercased URL ending in a media, style, script or archive extension, and
	 * such URLs are always rejected.
	 */
	private final static Pattern FILTERS = Pattern
			.compile(".*(\\.(css|js|bmp|gif|jpe?g"
					+ "|png|tiff?|mid|mp2|mp3|mp4"
					+ "|wav|avi|mov|mpeg|ram|m4v|pdf"
					+ "|rm|smil|wmv|swf|wma|zip|rar|gz))$");

	@Override
	public boolean shouldVisit(Page referringPage, WebURL url) {

		String href = url.getURL().toLowerCase();
		if (href.contains("thread") || href.contains("post")) {
		}
		// With both patterns empty, only the extension filter decides.
		if (MainCrawler.linktofollow.length() < 1
				&& MainCrawler.linktoforbid.length() < 1
				&& !FILTERS.matcher(href).matches()) {
			System.out.println("crawling >" + href);
			return true;
		} else {
			// Only a forbid pattern is set, and a match anywhere in the URL (find) rejects it.
			if (MainCrawler.linktofollow.length() < 1) {
				Pattern pforbid = Pattern.compile(MainCrawler.linktoforbid);
				 Matcher mforbid = pforbid.matcher(href);
				 if(mforbid.find()) {
					 return false;
				 }
				if (!FILTERS.matcher(href).matches()) {
					System.out.println("crawling >" + href);
					return true;
				} else {
					return false;
				}
			} else if (MainCrawler.linktoforbid.length() < 1
					|| !Pattern.compile(MainCrawler.linktoforbid).matcher(href).find()) {
				Pattern pfollow = Pattern.compile(MainCrawler.linktofollow);
				 Matcher mfollow = pfollow.matcher(href);
				 if(mfollow.find()) {
					 if (!FILTERS.matcher(href).matches()) {
							System.out.println("crawling >" + href);
							return true;
					 } else {
							return false;
					 }
				 }
			} else {
				return false;
			}
		}
		// Reached when the follow pattern is not found in the URL.
		return false;
	}

	@Override
	public void visit(Page page) {
		String url = page.getWebURL().getURL();
		String domain = page.getWebURL().getDomain();
		if (url != null) {
			String writeId = url.replaceAll("\\?", "-");
			writeId = writeId.replaceAll("/", "-");
			writeId = writeId.replaceAll(":", "-");
			FileManager fm = new FileManager();
			String outputFolder = MainCrawler.out + "\\Forum\\" + domain;
			fm.createDir(outputFolder);
			// The crawled.txt line is appended for every visited URL, even when parsing is skipped
			// below.
			fm.fileWriter(MainCrawler.out + "\\Forum\\crawled.txt", url + " crawled!", true);
			String outputFinal = outputFolder + "\\" + domain + "_" + writeId
					+ ".txt";
			if (!(new File(outputFinal)).exists()) {
				ForumCrawlerParser fcp = new ForumCrawlerParser(url, MainCrawler.forumconfigloc);
				fcp.processContent(url, domain, outputFolder);
			}

		}
		page.getFetchResponseHeaders();
	}
}
