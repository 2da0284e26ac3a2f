/*
 * Checks the monitor's routes from outside. One test calls each expected path on the shared in-JVM
 * monitor and requires a JSON object back. The other runs EyeInstaller.main in a child JVM with
 * monitor.api.close set, and expects 404 on a path the first test finds served.
 */
package kd.bos.eye;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The start: every path of EyeExtendedHandlerRegister answers JSON, and monitor.api.close serves none.
 */
class EyeExtendedHandlerRegisterTest {

    /**
     * Most paths are listed both with and without a trailing slash, and each form must answer 200
     * with JSON.
     */
    private static final String[] PATHS = {"/goldeye/mqconsumermanage/", "/goldeye/mqconsumermanage", "/eye/mqList",
            "/goldeye/mq/failover/moveProcess", "/goldeye/mq/pigeon/env/enable", "/goldeye/mq/pigeon/env",
            "/goldeye/mq/pigeon/queue/count", "/goldeye/mq/pigeon/queue", "/goldeye/mq/pigeon/cluster/queue/status",
            "/goldeye/mq/pigeon/cluster", "/eye/speedtest", "/eye/speedtest/", "/healthcheck/v2", "/queryAppNames",
            "/goldeye/mqparitionmanage/", "/goldeye/mqparitionmanage", "/goldeye/dtsConfig/", "/goldeye/dtsConfig",
            "/eye/dtsNode/", "/eye/dtsNode", "/eye/dtsMq/", "/eye/dtsMq", "/eye/syncDetail/", "/eye/syncDetail",
            "/eye/excInfo/", "/eye/excInfo", "/eye/cage/metrics/", "/eye/cage/metrics", "/eye/cage/switch/",
            "/eye/cage/switch"};

    @Test
    void everyRegisteredPathAnswersJson() {
        for (String path : PATHS) {
            // call throws on any status but 200, so an unserved path fails here before the JSON
            // check.
            String body = MonitorTestSupport.call("GET", path, null);
            assertNotNull(JSON.parseObject(body), path + " answered no JSON: " + body);
        }
    }

    @Test
    void apiCloseRegistersNoPath() throws Exception {
        int port = MonitorTestSupport.freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child JVM has its own system properties, so monitor.api.close cannot affect the
        // monitor that other tests share in this JVM.
        Process monitor = new ProcessBuilder(java, "-Dmonitor.api.close=true", "-Dmonitor.host=127.0.0.1",
                "-Dmonitor.port=" + port, "-cp",
                System.getProperty("java.class.path"), "kd.bos.eye.httpserver.EyeInstaller").inheritIO().start();
        try {
            int status = -1;
            // Tries up to 100 times, 200 ms apart, until the server accepts a connection. Any HTTP
            // status, 404 included, ends the loop; a status still at -1 fails the assert.
            for (int i = 0; i < 100 && status < 0; i++) {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/eye/mqList").openConnection();
                    con.setConnectTimeout(1000);
                    status = con.getResponseCode();
                } catch (java.io.IOException notYetUp) {
                    // Stops at once if the child JVM died, instead of waiting out all the tries.
                    assertTrue(monitor.isAlive(), "the monitor stopped");
                    Thread.sleep(200);
                }
            }
            assertEquals(404, status);
        } finally {
            monitor.destroy();
            monitor.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
