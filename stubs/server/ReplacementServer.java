/*
 * Replacement server, not part of the app: one small HTTP server on 127.0.0.1 standing in for the
 * app's outside hosts - the ticket platform (BasicString.baseUrl and newUrl), the pay platform
 * (BasicString.zfUrl) and the weather site (reached through the JVM's http proxy settings). It keeps
 * its state in memory, seeded from seed.json beside it, and computes every answer from the request
 * and that state. Each group of endpoints lives in a class of its own (HomeApi, ShiftApi, ...).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ReplacementServer {

    /** One endpoint: answers a request with a JSON object or array, or plain text; null: not found. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** A request as the app sends it: the query, and a form or JSON body. */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final String body;
        private Map<String, String> form;

        Request(String path, String rawQuery, String body) {
            this.path = path;
            this.query = pairs(rawQuery);
            this.body = body;
        }

        /** A value of the query, the form body or the JSON body, in that order; "" when absent. */
        public String get(String name) throws Exception {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (body.trim().startsWith("{")) {
                return new JSONObject(body).optString(name, "");
            }
            if (form == null) {
                form = pairs(body);
            }
            return form.containsKey(name) ? form.get(name) : "";
        }

        // The app sends "k=v&k2=v2" (sometimes "&&"), mostly not URL-encoded; decoding leaves such
        // text as it is.
        private static Map<String, String> pairs(String text) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            if (text == null) {
                return map;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
            return map;
        }

        private static String decode(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }
    }

    public final JSONObject seed;
    public final HomeApi home;
    public final AccountApi accounts;
    public final ShiftApi shift;
    public final StationApi stations;
    public final RiderApi riders;
    public final OrderApi orders;
    public final RecordApi records;
    public final PayApi pay;

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();

    public ReplacementServer() throws Exception {
        InputStream in = ReplacementServer.class.getResourceAsStream("seed.json");
        seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        home = new HomeApi(this);
        accounts = new AccountApi(this);
        shift = new ShiftApi(this);
        stations = new StationApi(this);
        riders = new RiderApi(this);
        orders = new OrderApi(this);
        records = new RecordApi(this);
        pay = new PayApi(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Answers path (without its leading "/") with route; "folder/*" answers every path below folder/. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public ReplacementServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The root that BasicString's three URLs point at. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String text;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            orders.expire();
            Route route = routes.get(path);
            if (route == null) {
                route = routes.get(path.replaceFirst("/.*", "/*"));
            }
            Object answer = route == null ? null
                    : route.answer(new Request(path, exchange.getRequestURI().getRawQuery(), body));
            if (answer == null) {
                code = 404;
                text = "not found: " + path;
            } else {
                text = String.valueOf(answer);
            }
        } catch (Exception e) {
            code = 500;
            text = String.valueOf(e);
            e.printStackTrace();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The ticket platform's refusal: status 0 with a message. */
    static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
