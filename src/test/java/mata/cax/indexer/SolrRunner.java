package mata.cax.indexer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

/**
 * Starts the real Solr of solr-test-framework on a copy of the Solr home that ships in solr/.
 */
public class SolrRunner {

	public static JettySolrRunner start(File home, int port) throws Exception {
		FileUtils.copyDirectory(new File("solr"), home);
		JettySolrRunner solr = new JettySolrRunner(home.getAbsolutePath(), JettyConfig.builder().setPort(port).build());
		solr.start();
		return solr;
	}

	// args: the port and the folder that holds the index, e.g. 8983 target/solr
	public static void main(String[] args) throws Exception {
		System.out.println("Solr core: " + start(new File(args[1]), Integer.parseInt(args[0])).getBaseUrl() + "/forum");
	}
}
