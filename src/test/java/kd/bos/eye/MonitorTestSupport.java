package kd.bos.eye;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;

import kd.bos.eye.httpserver.EyeInstaller;

/**
 * Starts the monitor once per test JVM as EyeInstaller.main does, with a ZooKeeper test server at
 * configUrl, the monitor DB and Redis of .ci/run, and a host file the tests rewrite.
 */
public final class MonitorTestSupport {

    /**
     * Each setting takes the environment variable of that name when it is set and non-empty, and
     * otherwise the loopback default.
     */
    public static final String DB_URL = env("EYE_TEST_DB_URL", "jdbc:mariadb://127.0.0.1:3306/eye");
    public static final String DB_USER = env("EYE_TEST_DB_USER", "eye");
    public static final String DB_PASSWORD = env("EYE_TEST_DB_PASSWORD", "eye");
    public static final String REDIS_URL = env("EYE_TEST_REDIS_URL", "redis://127.0.0.1:6379/0");

    private static Path envFile;
    private static TestingServer zookeeper;
    /**
     * Zero until start has picked a port; start returns early whenever it is nonzero.
     */
    private static int port;

    private MonitorTestSupport() {
    }

    /** Starts ZooKeeper and the monitor on the first call; later calls only return the port. */
    public static synchronized int start() {
        if (port != 0) {
            return port;
        }
        try {
            zookeeper = new TestingServer(new InstanceSpec(null, freePort(), -1, -1, true, -1, -1, -1,
                    Collections.singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
            envFile = Files.createTempFile("eye-env", ".json");
            // An empty JSON object goes in first, so the file holds valid JSON before any test
            // writes its own.
            writeEnv(new JSONObject());
            port = freePort();
            // All properties are set before main runs: main reads monitor.port and
            // EyeInstaller.start reads monitor.host at that moment.
            System.setProperty("stub.env", envFile.toString());
            System.setProperty("configUrl", zookeeper.getConnectString());
            System.setProperty("monitor.db.url", DB_URL);
            System.setProperty("monitor.db.user", DB_USER);
            System.setProperty("monitor.db.password", DB_PASSWORD);
            System.setProperty("redis.serversForCache", REDIS_URL + ",xcache://127.0.0.1:6379/0");
            System.setProperty("monitor.port", String.valueOf(port));
            System.setProperty("monitor.host", "127.0.0.1");
            // main registers the handlers and returns once the JDK server listens on its own
            // threads, so the test thread goes on.
            EyeInstaller.main(new String[0]);
            return port;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the monitor", e);
        }
    }

    public static String zookeeperConnectString() {
        start();
        return zookeeper.getConnectString();
    }

    /** Replaces the host file that the stand-ins read. */
    public static void writeEnv(JSONObject env) {
        try {
            Files.write(envFile, env.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject get(String pathAndQuery) {
        return JSON.parseObject(call("GET", pathAndQuery, null));
    }

    public static JSONObject post(String path, String body) {
        return JSON.parseObject(call("POST", path, body));
    }

    /** Calls the monitor and answers the reply body; a status other than 200 fails. */
    public static String call(String method, String pathAndQuery, String body) {
        int monitorPort = start();
        try {
            // Each call opens a fresh connection; the 5 s connect and 60 s read timeouts bound a
            // request to a hung monitor.
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + monitorPort + pathAndQuery).openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(5000);
            con.setReadTimeout(60000);
            if (body != null) {
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request. Any other status is reported with the method and
            // path instead of reading a body.
            if (con.getResponseCode() != 200) {
                throw new IllegalStateException(method + " " + pathAndQuery + " answered " + con.getResponseCode());
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(method + " " + pathAndQuery + " failed", e);
        }
    }

    public static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port, released again when the socket closes. Tests also
        // use the number as a port nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }
}
