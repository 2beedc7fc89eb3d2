// Stand-in for the common library: the SDK facts that go into the X-UA header.
package com.tds.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class XUAParams {
    public final Map<String, String> params = new LinkedHashMap<>();

    public static XUAParams getCommonXUAParams(String sdk, int versionCode, String versionName) {
        XUAParams xua = new XUAParams();
        xua.params.put("SDK", sdk);
        xua.params.put("SDK_VERSION_CODE", String.valueOf(versionCode));
        xua.params.put("SDK_VERSION_NAME", versionName);
        xua.params.put("PLATFORM", "Android");
        return xua;
    }
}
