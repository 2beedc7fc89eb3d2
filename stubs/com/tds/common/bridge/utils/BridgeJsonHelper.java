// Stand-in for the common library: JSON text of a bridge answer.
package com.tds.common.bridge.utils;

import org.json.JSONObject;

public class BridgeJsonHelper {
    public static String object2JsonString(Object object) {
        return String.valueOf(JSONObject.wrap(object));
    }
}
