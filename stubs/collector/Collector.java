/*
 * Keeps POST bodies only; a GET gets 405, whereas Snowplow's collector also accepts GET events.
 */
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Snowplow collector, on 127.0.0.1: keeps the body of every event POSTed to it,
 * in the order received.
 */
public final class Collector {
    private final HttpServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    public Collector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, -1);
            exchange.close();
        });
    }

    public void start() {
        server.start();
    }

    public List<String> getEvents() {
        return events;
    }
}
