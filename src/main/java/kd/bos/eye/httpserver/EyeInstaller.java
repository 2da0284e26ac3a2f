package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import kd.bos.eye.EyeExtendedHandlerRegister;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Keeps the registered paths with their handler factories and serves them on one HTTP server.
 */
public class EyeInstaller {

    private static final Log LOGGER = LogFactory.getLog(EyeInstaller.class);

    /**
     * A LinkedHashMap keeps registration order for the contexts and the log line. Registering a
     * path again replaces its factory.
     */
    private static final Map<String, Supplier<? extends HttpHandler>> handlers = new LinkedHashMap<>();

    private static HttpServer server;

    /**
     * Only paths registered before start are served, because contexts are created only in start.
     */
    public static synchronized void registyHandler(String path, Supplier<? extends HttpHandler> factory) {
        handlers.put(path, factory);
    }

    /**
     * Listens on the address in -Dmonitor.host (all addresses when unset) and creates one context
     * per registered path with one handler instance each. A trailing "*" only marks a prefix, which
     * is how the JDK server matches every context already.
     */
    public static synchronized HttpServer start(int port) throws IOException {
        String host = System.getProperty("monitor.host");
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port), 0);
        for (Map.Entry<String, Supplier<? extends HttpHandler>> entry : handlers.entrySet()) {
            String path = entry.getKey();
            if (path.endsWith("*")) {
                path = path.substring(0, path.length() - 1);
            }
            // The factory is called once here, so one handler instance serves every request of its
            // path, from up to 8 threads at once.
            server.createContext(path, entry.getValue().get());
        }
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        LOGGER.info("monitor listens on port " + server.getAddress().getPort() + ", paths: " + handlers.keySet());
        return server;
    }

    public static void main(String[] args) throws IOException {
        EyeExtendedHandlerRegister.register();
        start(Integer.getInteger("monitor.port", 8090));
    }
}
