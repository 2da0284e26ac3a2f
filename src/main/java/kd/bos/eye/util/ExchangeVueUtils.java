/*
 * Collects the whole request body in memory and hands its UTF-8 text to fastjson, so a POST
 * handler gets a typed object from one call.
 */
package kd.bos.eye.util;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the JSON body of a POST request into an object.
 */
public class ExchangeVueUtils {

    public static <T> T parseJsonFromPost(HttpExchange exchange, Class<T> clazz) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is read to its end in 4096-byte chunks. Try-with-resources closes the request
        // stream even when a read throws.
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        }
        return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8), clazz);
    }
}
