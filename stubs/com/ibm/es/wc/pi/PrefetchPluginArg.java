package com.ibm.es.wc.pi;

// Stand-in for the host's plug-in argument type (a marker).
public interface PrefetchPluginArg {
}
