package mata.main.crawl;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Stands in for CrawlControl.jar in the tests: notes in its working folder that it was started. */
public class CrawlControl {

	public static void main(String[] args) throws Exception {
		Files.write(Paths.get("crawlcontrol.txt"), "started".getBytes());
	}
}
