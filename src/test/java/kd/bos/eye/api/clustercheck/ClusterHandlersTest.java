/*
 * Writes service lists into the host file and checks how /healthcheck/v2 and /queryAppNames answer
 * for them. The monitor's own port serves as a live target, and a fresh port from freePort as a
 * dead one.
 */
package kd.bos.eye.api.clustercheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;

/**
 * /healthcheck/v2 and /queryAppNames over the host file's services.
 */
class ClusterHandlersTest {

    /**
     * Builds one service entry in the host file's shape, always at 127.0.0.1.
     */
    private static JSONObject service(String id, int port, String... appIds) {
        return new JSONObject().fluentPut("instanceId", id).fluentPut("ip", "127.0.0.1")
                .fluentPut("monitorPort", port).fluentPut("appIds", appIds);
    }

    private static void writeServices(JSONObject... services) {
        MonitorTestSupport.writeEnv(new JSONObject().fluentPut("services", new JSONArray(Arrays.asList(services))));
    }

    @Test
    void closedPortShowsDownAndCodeMinusOne() throws Exception {
        int port = MonitorTestSupport.start();
        int closed = MonitorTestSupport.freePort();
        writeServices(service("node-1", port, "dts"), service("node-2", closed, "pigeon"));
        JSONObject reply = MonitorTestSupport.get("/healthcheck/v2");
        // One down node turns the overall code to -1, while data still lists every node with its
        // own status.
        assertEquals(-1, reply.getIntValue("code"));
        JSONObject status = new JSONObject();
        for (Object item : reply.getJSONArray("data")) {
            status.put(((JSONObject) item).getString("instanceId"), ((JSONObject) item).getString("status"));
        }
        assertEquals(new JSONObject().fluentPut("node-1", "up").fluentPut("node-2", "down"), status);
    }

    @Test
    void allUpGivesCodeZero() {
        int port = MonitorTestSupport.start();
        // Both entries point at the monitor itself, so both probes succeed.
        writeServices(service("node-1", port, "dts"), service("node-2", port, "pigeon"));
        JSONObject reply = MonitorTestSupport.get("/healthcheck/v2");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals(2, reply.getJSONArray("data").size());
    }

    @Test
    void appNamesAreDistinct() {
        MonitorTestSupport.start();
        // These ports are never probed. pigeon runs on both nodes but appears once, and the array
        // compare requires the names in sorted order.
        writeServices(service("node-1", 1, "dts", "pigeon"), service("node-2", 2, "pigeon", "bos"));
        JSONObject reply = MonitorTestSupport.get("/queryAppNames");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals(JSONArray.parseArray("[\"bos\",\"dts\",\"pigeon\"]"), reply.getJSONArray("data"));
    }
}
