package com.ibm.es.wc.pi;

// Stand-in for the host's first plug-in argument: the URL of the fetched document.
public interface PrefetchPluginArg1 extends PrefetchPluginArg {

	String getURL();
}
