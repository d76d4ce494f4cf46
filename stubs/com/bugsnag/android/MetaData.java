// Stand-in for the crash-reporting library's MetaData (com.bugsnag.android): named tabs of
// key/value pairs, kept in memory.
package com.bugsnag.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Map<String, Object>> tabs = new LinkedHashMap<>();

    public synchronized void addToTab(String tabName, String key, Object value) {
        Map<String, Object> tab = tabs.get(tabName);
        if (tab == null) {
            tab = new LinkedHashMap<>();
            tabs.put(tabName, tab);
        }
        tab.put(key, value);
    }

    /** The entries of a tab; empty when the tab was never written. */
    public synchronized Map<String, Object> getTab(String tabName) {
        Map<String, Object> tab = tabs.get(tabName);
        // A copy here, and a missing tab is not created, unlike the library's getTab.
        return tab == null ? Collections.<String, Object>emptyMap() : new LinkedHashMap<>(tab);
    }
}
