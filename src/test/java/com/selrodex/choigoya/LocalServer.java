/*
 * Gives tests a real HTTP endpoint on a free loopback port. It records the body and count of each
 * request for the test thread to read. url builds addresses on the chosen port, and stop shuts the
 * server down at once.
 */
package com.selrodex.choigoya;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An HTTP server on this machine that answers every request with one reply and keeps the last body. */
class LocalServer {
    final HttpServer http;
    volatile String lastBody;
    volatile int requests;

    LocalServer(String reply) throws IOException {
        // Port 0 lets the system pick a free port.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // ISO-8859-1 maps each byte to one char, so binary image bytes survive for comparison.
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests++;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    void stop() {
        http.stop(0);
    }
}
