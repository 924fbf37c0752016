package com.ibm.es.wc.pi;

// Stand-in for the prefetch plug-in API of the content-analytics crawler that loads CrawlerPlugin:
// only the members that the plug-in uses.
public interface PrefetchPlugin {

	boolean init();

	boolean release();

	boolean processDocument(PrefetchPluginArg[] args);
}
