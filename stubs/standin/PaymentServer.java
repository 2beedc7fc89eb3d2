// Plain stand-in for the payment server (a billing service that can't be had here), on 127.0.0.1.
// It answers the goods queries of SkuModel from the catalogue it is given, and an error answer
// (HTTP 404) for an id it does not hold. Each request is kept for the caller to read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {
    private final HttpServer server;
    private final Map<String, JSONObject> catalogue;
    private final List<JSONObject> requests = new ArrayList<>();

    /** catalogue: goods JSON by goods_open_id. Port 0 lets the system pick one. */
    public PaymentServer(int port, Map<String, JSONObject> catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/payment/goods/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request seen: {"path", "query": {name: value}, "headers": {lower-case name: value}}. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject query = new JSONObject();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                requests.add(new JSONObject().put("path", path).put("query", query).put("headers", headers));
            }
            boolean list = path.endsWith("/list");
            JSONArray goods = new JSONArray();
            for (String id : query.optString(list ? "goods_open_ids" : "goods_open_id").split(",")) {
                if (!catalogue.containsKey(id)) {
                    answer(exchange, 404, new JSONObject().put("success", false).put("data",
                            new JSONObject().put("code", 404).put("error_description", "goods not found: " + id)));
                    return;
                }
                goods.put(catalogue.get(id));
            }
            answer(exchange, 200, new JSONObject().put("success", true)
                    .put("data", list ? new JSONObject().put("list", goods) : goods.get(0)));
        } catch (JSONException e) {
            answer(exchange, 500, new JSONObject());
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
