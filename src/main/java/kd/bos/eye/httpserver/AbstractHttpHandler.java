package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of every monitor handler: handle calls handle0 and always closes the exchange afterwards.
 */
public abstract class AbstractHttpHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The finally block closes the exchange even when handle0 throws, so a failed request
        // still ends its connection.
        try {
            handle0(exchange);
        } finally {
            exchange.close();
        }
    }

    protected abstract void handle0(HttpExchange exchange) throws IOException;

    /**
     * Sends the text as a 200 JSON reply in UTF-8.
     */
    protected void writeJson(String json, HttpExchange exchange) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The length must be the byte count, not the char count. For example, "é" is one char but
        // two UTF-8 bytes.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
