// Stand-in for the common library: swaps a URL's base for another. A run or test
// maps the BuildConfig hosts to a stand-in server on 127.0.0.1 with setHostReplace.
package com.tds.common.net.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostReplaceUtil {
    private static final HostReplaceUtil INSTANCE = new HostReplaceUtil();
    private final Map<String, String> replacements = new ConcurrentHashMap<>();

    public static HostReplaceUtil getInstance() {
        return INSTANCE;
    }

    public void setHostReplace(String originHost, String replacedHost) {
        replacements.put(originHost, replacedHost);
    }

    public String getReplacedHost(String url) {
        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            if (url.startsWith(replacement.getKey())) {
                return replacement.getValue() + url.substring(replacement.getKey().length());
            }
        }
        return url;
    }
}
