/*
 * Serves four routes from in-memory maps. addUserProfile stores the posted JSON by e-mail and
 * echoes it, answering 401 for an e-mail already present. signIn echoes the stored profile when
 * the password matches and answers 401 otherwise. uploadFile keeps data by name and answers 400
 * without a name. pdfComments/<key> adds a posted comment= field and returns the key's comments as
 * an HTML list. An empty body reads as an empty map.
 */
package com.privanor.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (the server behind herokuBaseString), on this machine's loopback.
 * It keeps what it is sent while it runs: profiles by e-mail, uploaded files by name, and each
 * paper's comments.
 */
public class PapersBackend {
    public static final Map<String, Map<String, Object>> profiles = new ConcurrentHashMap<>();
    public static final Map<String, String> uploads = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> comments = new ConcurrentHashMap<>();
    private static final ObjectMapper json = new ObjectMapper();
    private static HttpServer server;

    /** Serves at the port of the given base address (herokuBaseString); once per process. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(baseUrl).getPort()), 0);
        server.createContext("/addUserProfile", exchange -> {
            Map<String, Object> profile = readJson(exchange);
            String email = String.valueOf(profile.get("email"));
            if (profiles.putIfAbsent(email, profile) != null) {
                reply(exchange, 401, "{\"error\":\"already registered\"}");
            } else {
                reply(exchange, 200, json.writeValueAsString(profile));
            }
        });
        server.createContext("/signIn", exchange -> {
            Map<String, Object> credentials = readJson(exchange);
            Map<String, Object> profile = profiles.get(String.valueOf(credentials.get("email")));
            if (profile != null && Objects.equals(profile.get("password"), credentials.get("password"))) {
                reply(exchange, 200, json.writeValueAsString(profile));
            } else {
                reply(exchange, 401, "{\"error\":\"invalid credentials\"}");
            }
        });
        server.createContext("/uploadFile", exchange -> {
            Map<String, Object> file = readJson(exchange);
            if (file.get("name") == null) {
                reply(exchange, 400, "{\"error\":\"no file\"}");
                return;
            }
            uploads.put(String.valueOf(file.get("name")), String.valueOf(file.get("data")));
            reply(exchange, 200, "{}");
        });
        server.createContext("/pdfComments/", exchange -> {
            String key = exchange.getRequestURI().getPath().substring("/pdfComments/".length());
            List<String> kept = comments.computeIfAbsent(key, k -> new ArrayList<>());
            if (exchange.getRequestMethod().equals("POST")) {
                String form = new String(readBody(exchange), StandardCharsets.UTF_8);
                if (form.startsWith("comment=")) {
                    kept.add(URLDecoder.decode(form.substring("comment=".length()), "UTF-8"));
                }
            }
            StringBuilder page = new StringBuilder("<html><body><h3>Comments</h3><ul>");
            for (String comment : kept) {
                page.append("<li>").append(escape(comment)).append("</li>");
            }
            page.append("</ul><form method=\"post\"><input name=\"comment\" placeholder=\"Enter Your Comment Here..\">")
                    .append("<button type=\"submit\">Send</button></form></body></html>");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            reply(exchange, 200, page.toString());
        });
        server.start();
    }

    /** Stops serving, as a backend that can't be reached. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static Map<String, Object> readJson(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange);
        return body.length == 0 ? new HashMap<>() : json.readValue(body, Map.class);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
