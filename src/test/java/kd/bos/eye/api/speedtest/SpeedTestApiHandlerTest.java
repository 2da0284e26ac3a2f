/*
 * Calls /eye/speedtest with one reachable account and one whose DB URL points at a closed port,
 * then checks the order of result names and each result's fields. Only results 2 and 3, the second
 * account's DB checks, may fail; all the rest must succeed, so one failing account must not spill
 * into the other testers.
 */
package kd.bos.eye.api.speedtest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * /eye/speedtest against the real MariaDB and Redis, with one account whose DB port is closed.
 */
class SpeedTestApiHandlerTest {

    /**
     * Builds an account entry with the keys the stub data source and account lookups read; the
     * values are pasted into JSON text, so they must hold no quotes or backslashes.
     */
    private static JSONObject account(String id, String url) {
        return JSON.parseObject("{\"accountId\":\"" + id + "\",\"tenantId\":\"t1\",\"dbUrl\":\"" + url
                + "\",\"dbUser\":\"" + MonitorTestSupport.DB_USER + "\",\"dbPassword\":\"" + MonitorTestSupport.DB_PASSWORD + "\"}");
    }

    @Test
    void oneResultPerTesterAndFailuresStayApart() throws Exception {
        MonitorTestSupport.start();
        // MCApiUtil throws when this property is unset or empty, so it must be set before the
        // endpoint is called.
        System.setProperty("mc.server.url", "http://127.0.0.1/mc");
        JSONObject env = JSON.parseObject("{\"instance\":{\"id\":\"node-1\",\"clusterName\":\"cluster1\"}}");
        JSONArray accounts = new JSONArray();
        accounts.add(account("1001", MonitorTestSupport.DB_URL));
        // A port meant to have no listener; connectTimeout=2000 caps each failed connect at two
        // seconds.
        accounts.add(account("1002", "jdbc:mariadb://127.0.0.1:" + MonitorTestSupport.freePort() + "/eye?connectTimeout=2000"));
        env.put("accounts", accounts);
        MonitorTestSupport.writeEnv(env);

        List<JSONObject> results = MonitorTestSupport.get("/eye/speedtest").getJSONArray("data").toJavaList(JSONObject.class);
        List<String> names = results.stream().map(r -> r.getString("name")).collect(Collectors.toList());
        assertEquals(JSON.parseArray("[\"DbConnection\",\"DbConnection\",\"DbConnection\",\"DbConnection\",\"MC\","
                + "\"Redis\",\"Redis\",\"Redis\",\"XCache\",\"XCache\",\"XCache\"]").toJavaList(String.class), names);
        for (int i = 0; i < results.size(); i++) {
            JSONObject r = results.get(i);
            boolean closedPort = i == 2 || i == 3;
            // min(timestap, 0) is 0 for any non-negative value and is -1 only when timestap is
            // exactly -1: 35 gives 0, -1 gives -1, and -5 gives -5, which fails.
            assertEquals(closedPort ? -1 : 0, Math.min(r.getLongValue("timestap"), 0), r.toString());
            assertEquals(closedPort, r.getString("des").contains(",exception:"), r.toString());
            assertTrue(closedPort ? r.getIntValue("status") == 0 : r.getIntValue("status") >= 1, r.toString());
            assertTrue(r.getString("statusDes").startsWith("Normal: <="), r.toString());
        }
        assertTrue(results.get(1).getString("des").contains("closeConnection: "), results.get(1).toString());
        assertEquals("set", results.get(5).getString("des").trim());
        assertEquals("del", results.get(10).getString("des").trim());
        assertEquals("xcache://127.0.0.1:6379", results.get(10).getString("url"));
    }
}
