package mata.cax.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import mata.common.util.FileManager;
import mata.main.crawl.MainCrawler;

/**
 * Pushes written post files to the Solr core named by the solr key of configrun.cfg; files that
 * fail wait in pending.txt.
 */
public class Post {

	public void run(String file) throws Exception {
		try {
			Properties prop = new Properties();
			try (FileInputStream in = new FileInputStream(MainCrawler.currentFolder + "\\configrun.cfg")) {
				prop.load(in);
			}
			HttpURLConnection con = (HttpURLConnection) new URL(prop.getProperty("solr") + "/update?commit=true")
					.openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				Files.copy(Paths.get(file), out);
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("Solr answered " + con.getResponseCode() + " for " + file);
			}
		} catch (Exception e) {
			new FileManager().fileWriter(pendingFile(), file, true);
			throw e;
		}
	}

	// Empties the pending list and pushes each listed file again; failures go back on the list.
	public void runPendingFile() throws Exception {
		if (!new File(pendingFile()).exists()) {
			return;
		}
		List<String> files = Files.readAllLines(Paths.get(pendingFile()));
		new FileManager().deleteFile(pendingFile());
		for (String file : files) {
			try {
				run(file);
			} catch (Exception e) {
				System.out.println("still pending : " + file);
			}
		}
	}

	private String pendingFile() {
		return MainCrawler.currentFolder + "\\pending.txt";
	}
}
