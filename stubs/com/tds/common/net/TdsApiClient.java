// Stand-in for the common library: a client for one API base URL.
package com.tds.common.net;

import com.tds.common.net.util.HttpUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TdsApiClient {
    private final String baseUrl;
    private final TdsHttp.Client client;

    private TdsApiClient(Builder builder) {
        baseUrl = builder.baseUrl;
        client = builder.client;
    }

    /** GETs path with params in its query; an HTTP error or a body that is not JSON throws. */
    public JSONObject getSync(String path, Map<String, String> params) throws IOException {
        TdsHttp.Request request = new TdsHttp.Request.Builder()
                .url(HttpUtil.buildUrl(baseUrl + path, params))
                .build();
        TdsHttp.Response response = client.execute(request);
        if (response.code >= 400) {
            throw new IOException("HTTP " + response.code + ": " + response.body);
        }
        try {
            return new JSONObject(response.body);
        } catch (JSONException e) {
            throw new IOException("not JSON: " + response.body, e);
        }
    }

    public static class Builder {
        private String baseUrl;
        private TdsHttp.Client client;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder tdsClient(TdsHttp.Client client) {
            this.client = client;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(this);
        }
    }
}
