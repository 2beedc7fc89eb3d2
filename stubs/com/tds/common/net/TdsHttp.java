// Stand-in for the common library: an HTTP client that runs its interceptors in
// order, then sends the request with HttpURLConnection.
package com.tds.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TdsHttp {
    public static Client.Builder newClientBuilder() {
        return new Client.Builder();
    }

    public interface Interceptor {
        Response intercept(Chain chain) throws IOException;

        interface Chain {
            Request request();

            Response proceed(Request request) throws IOException;
        }
    }

    public static class Request {
        private final String url;
        private final String method;
        public final Map<String, String> headers;
        public final String body;

        private Request(Builder builder) {
            url = builder.url;
            method = builder.method;
            headers = builder.headers;
            body = builder.body;
        }

        public String url() {
            return url;
        }

        public String method() {
            return method;
        }

        /** This request with the given headers added. */
        public Request withHeaders(Map<String, String> added) {
            return new Builder().url(url).addHeaders(headers).addHeaders(added).method(method, body).build();
        }

        public static class Builder {
            private String url;
            private String method = "GET";
            private final Map<String, String> headers = new LinkedHashMap<>();
            private String body;

            public Builder url(String url) {
                this.url = url;
                return this;
            }

            public Builder addHeaders(Map<String, String> headers) {
                this.headers.putAll(headers);
                return this;
            }

            public Builder method(String method, String body) {
                this.method = method;
                this.body = body;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }

    public static class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public static class Client {
        private final List<Interceptor> interceptors;

        private Client(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
        }

        public Response execute(Request request) throws IOException {
            return proceed(0, request);
        }

        private Response proceed(int index, Request request) throws IOException {
            if (index == interceptors.size()) {
                return send(request);
            }
            return interceptors.get(index).intercept(new Interceptor.Chain() {
                @Override
                public Request request() {
                    return request;
                }

                @Override
                public Response proceed(Request next) throws IOException {
                    return Client.this.proceed(index + 1, next);
                }
            });
        }

        private static Response send(Request request) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            try {
                connection.setRequestMethod(request.method());
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(body);
                    }
                }
                return new Response(code, body.toString(StandardCharsets.UTF_8.name()));
            } finally {
                connection.disconnect();
            }
        }

        public static class Builder {
            private final List<Interceptor> interceptors = new ArrayList<>();

            /** Only false is served: this stand-in always keeps the platform's certificate checks. */
            public Builder trustAllCerts(boolean trustAll) {
                if (trustAll) {
                    throw new UnsupportedOperationException("certificate checks stay on");
                }
                return this;
            }

            public Builder addInterceptor(Interceptor interceptor) {
                interceptors.add(interceptor);
                return this;
            }

            public Client build() {
                return new Client(new ArrayList<>(interceptors));
            }
        }
    }
}
