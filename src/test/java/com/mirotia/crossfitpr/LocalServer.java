/*
 * Runs an HTTP server on the loopback address at a port the system picks. The server answers each
 * request from a map of paths to bodies that tests fill with serve. Tests call url to build
 * addresses with the real port, then close the server, for example in try-with-resources.
 */
package com.mirotia.crossfitpr;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** An HTTP server on this machine's loopback that answers each path with the text it was given. */
public final class LocalServer implements AutoCloseable {

    private final HttpServer mServer;
    private final Map<String, byte[]> mBodies = new HashMap<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port; backlog 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // The full request URI, including any query, is looked up first, then the path alone,
            // so a body registered for a bare path also answers queried requests.
            String uri = exchange.getRequestURI().toString();
            byte[] body = mBodies.get(uri);
            if (body == null) {
                body = mBodies.get(exchange.getRequestURI().getPath());
            }
            // An unknown path gets 404 with length -1, which tells the exchange no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
    }

    public LocalServer serve(String path, String body) {
        // Text bodies are sent as UTF-8 bytes.
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer serve(String path, byte[] body) {
        // Registering the same path again replaces the earlier body; returning this lets calls be
        // chained.
        mBodies.put(path, body);
        return this;
    }

    /**
     * The port is read from the bound address, so the path argument must begin with a slash.
     */
    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        mServer.stop(0);
    }
}
