package com.dalvobex.pengajiananwarzahid;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the sample folder at http://127.0.0.1:8765/, the address the app's resources point at, for the start
 * class and the tests. The content type follows the file's extension.
 */
public final class SampleServer {

    public static final int PORT = 8765;

    private final HttpServer server;
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    private SampleServer(HttpServer server) {
        this.server = server;
    }

    public static SampleServer start(File folder) throws IOException {
        SampleServer sample = new SampleServer(HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0));
        sample.serve("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        sample.server.start();
        return sample;
    }

    /** Answers the paths under the given one with the handler instead of the folder. */
    public void serve(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            requests.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            handler.handle(exchange);
        });
    }

    /** How many requests asked for the path so far. */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public static SampleServer start() throws IOException {
        return start(new File("sample"));
    }

    static String contentType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".xml")) return "application/rss+xml";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }

    public void stop() {
        server.stop(0);
    }
}
