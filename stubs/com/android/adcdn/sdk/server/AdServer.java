package com.android.adcdn.sdk.server;

import com.android.adcdn.sdk.http.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the ad server, on loopback and a free port. It serves each app's placement config
 * from a JSON file of apps (app id to {placement id: [entries]}), read at each request, and keeps
 * and prints each splash record or exception report posted to it.
 */
public class AdServer {

    private final HttpServer server;
    private final Map<String, List<String>> received = new HashMap<>();

    public AdServer(final File appsFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sdk/getApp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                keep("/sdk/getApp", query);
                String appId = query != null && query.startsWith("app_id=") ? query.substring(7) : "";
                try {
                    JSONObject apps = new JSONObject(new String(Files.readAllBytes(appsFile.toPath()), "UTF-8"));
                    JSONObject answer = new JSONObject();
                    if (apps.has(appId)) {
                        answer.put("code", Constant.HTTP_CODE_SUCCESS).put("data", apps.getJSONObject(appId));
                    } else {
                        answer.put("code", "4004").put("msg", "unknown app_id");
                    }
                    answer(exchange, answer.toString());
                } catch (Exception e) {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            }
        });
        HttpHandler keepBody = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                System.out.println("ad server got " + path + ": " + body);
                keep(path, body);
                answer(exchange, "{\"code\":\"" + Constant.HTTP_CODE_SUCCESS + "\"}");
            }
        };
        server.createContext("/advert/adSplash", keepBody);
        server.createContext("/sdk/sdkException", keepBody);
        server.start();
    }

    /**
     * Points the SDK's addresses at this server.
     */
    public void pointSdkHere() {
        Constant.BASEHTTPURL_SDK = "http://127.0.0.1:" + server.getAddress().getPort();
        Constant.SplashInfo = Constant.BASEHTTPURL_SDK + "/advert/adSplash";
        Constant.UPException = Constant.BASEHTTPURL_SDK + "/sdk/sdkException";
    }

    /**
     * What the requests to path carried: the query of each config fetch, the body of each post.
     */
    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void keep(String path, String text) {
        if (!received.containsKey(path)) {
            received.put(path, new ArrayList<String>());
        }
        received.get(path).add(text);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
