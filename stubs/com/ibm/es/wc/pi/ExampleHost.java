package com.ibm.es.wc.pi;

import mata.plugin.wca.CrawlerPlugin;

// Stand-in for the host crawler: does the host's part for each URL given on the command line.
public class ExampleHost {

	public static void main(String[] urls) {
		CrawlerPlugin plugin = new CrawlerPlugin();
		plugin.init();
		for (String url : urls) {
			PrefetchPluginArg1 arg = () -> url;
			plugin.processDocument(new PrefetchPluginArg[] { arg });
		}
		plugin.release();
	}
}
