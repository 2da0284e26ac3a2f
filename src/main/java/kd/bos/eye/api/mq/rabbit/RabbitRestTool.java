/*
 * Makes a single authenticated GET to the RabbitMQ management HTTP API and returns the response
 * body as UTF-8 text. getRestfulResult opens the connection, sets timeouts and basic auth, and
 * picks the normal or error stream by status; read then drains that stream into a string.
 */
package kd.bos.eye.api.mq.rabbit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Calls the RabbitMQ management API.
 */
public class RabbitRestTool {

    /**
     * Five seconds to connect and thirty to read, so a stalled server fails the call instead of
     * blocking the caller indefinitely.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private static final int READ_TIMEOUT_MILLIS = 30000;

    /**
     * GETs http://host:port + api with basic auth and answers the body text; a status other than
     * 2xx throws with the status and body.
     */
    public static String getRestfulResult(String host, int port, String api, String user, String pwd)
        throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://" + host + ":" + port + api).openConnection();
        try {
            con.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            con.setReadTimeout(READ_TIMEOUT_MILLIS);
            String auth = user + ":" + pwd;
            con.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
            int status = con.getResponseCode();
            // Status 200 to 299 reads the normal stream. Anything else, for example 401 for bad
            // credentials, reads the error stream and then throws with that body.
            boolean ok = status >= 200 && status < 300;
            String body = read(ok ? con.getInputStream() : con.getErrorStream());
            if (!ok) {
                throw new IOException("GET " + api + " answered " + status + ": " + body);
            }
            return body;
        } finally {
            // Runs on both the return and the throw, so the connection is released either way.
            con.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the server sends no body, so read answers an empty
        // string instead of failing.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
