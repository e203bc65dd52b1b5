// Shared HTTP plumbing of the test stand-in servers (GameServer, SqbaServer): a com.sun.net.httpserver
// server on 127.0.0.1 with a port chosen at start, form/query decoding, md5 and JSON replies.
package com.torromex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class StandInServer {
    private HttpServer server;

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:40123 */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on the given port (0: a free one), e.g. where a client already points. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                byte[] body = readAll(exchange.getRequestBody());
                synchronized (StandInServer.this) {
                    handle(exchange, exchange.getRequestURI().getPath(), body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    abstract void handle(HttpExchange exchange, String path, byte[] body) throws Exception;

    static Map<String, String> decodeForm(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** {"error_code":0,"response":response} */
    static void reply(HttpExchange exchange, JSONObject response) throws Exception {
        JSONObject json = new JSONObject().put("error_code", 0).put("response", response);
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange exchange, int code, String message) throws Exception {
        JSONObject json = new JSONObject().put("error_code", code).put("error_message", message);
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
