package org.misatra.systems.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN, not the real servers: serves on one port both the middleware stand-in (/api/hik/...)
 * and the device platform stand-in (Hik Artemis under /artemis/..., ZKTeco BioTime under
 * /api-token-auth/ and /personnel/...), the latter answering from a JSON data file that is read
 * again on every request. Start: java -jar stubs-1.0.0.jar DATA_FILE [PORT], port 9016 by default.
 */
public class StandInServer {
    private final HttpServer server;
    private final Path dataFile;
    private final MiddlewareStandIn middleware;
    private final List<String> deviceRequests = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(Path dataFile, int port) throws IOException {
        // Answers at once rather than after the client's delayed acknowledgement of each reply.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        this.dataFile = dataFile;
        this.middleware = new MiddlewareStandIn(this::readData);
        HikStandIn hik = new HikStandIn(this::readData);
        ZKTecoStandIn zkTeco = new ZKTecoStandIn(this::readData);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/hik/", exchange -> answer(exchange, middleware::handle, false));
        server.createContext("/artemis/", exchange -> answer(exchange, hik::handle, true));
        server.createContext("/api-token-auth/", exchange -> answer(exchange, zkTeco::handle, true));
        server.createContext("/personnel/", exchange -> answer(exchange, zkTeco::handle, true));
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("Usage: java -jar stubs-1.0.0.jar DATA_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9016;
        StandInServer standIn = new StandInServer(Paths.get(args[0]), port);
        standIn.start();
        System.out.println("Stand-ins for the middleware and the device platform on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public MiddlewareStandIn getMiddleware() {
        return middleware;
    }

    /**
     * The device requests served so far, each as "PATH STATUS".
     */
    public List<String> getDeviceRequests() {
        synchronized (deviceRequests) {
            return new ArrayList<>(deviceRequests);
        }
    }

    JSONObject readData() {
        try {
            return new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Can't read the data file " + dataFile + ": " + e.getMessage());
        }
    }

    /** What a stand-in answers: an HTTP status and a body. */
    static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A request as the stand-ins read it. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                }
            }
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        JSONObject json() {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }
    }

    interface Handler {
        Answer handle(Request request) throws Exception;
    }

    private void answer(HttpExchange exchange, Handler handler, boolean device) throws IOException {
        Answer answer;
        try {
            Request request = new Request(exchange);
            answer = handler.handle(request);
        } catch (Exception e) {
            answer = new Answer(500, new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
        }
        if (device) {
            deviceRequests.add(exchange.getRequestURI().getPath() + " " + answer.status);
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The items of one page, pages counted from 1; empty past the last page.
     */
    static JSONArray page(JSONArray items, int pageNo, int pageSize) {
        JSONArray slice = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < items.length() && i < pageNo * pageSize; i++) {
            slice.put(items.get(i));
        }
        return slice;
    }
}
