// Stand-in for the common library: a signed-in session of the app's client.
package com.tds.common.account;

import java.util.LinkedHashMap;
import java.util.Map;

public class LCAccount implements TdsAccount<LCAccount> {
    private final String clientId;
    private final String clientToken;
    private final String sessionToken;

    public LCAccount(String clientId, String clientToken, String sessionToken) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.sessionToken = sessionToken;
    }

    @Override
    public Map<String, String> authHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-LC-Id", clientId);
        headers.put("X-LC-Key", clientToken);
        headers.put("X-LC-Session", sessionToken);
        return headers;
    }
}
