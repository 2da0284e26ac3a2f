/*
 * Drives the cage switch handler with JSON POSTs of requestType, key and value. Each result is
 * checked three ways: the reply's msg, the row in t_monitor_cage_switch read over JDBC, and the
 * data of a ZooKeeper node under /monitor/cage. Keys share a prefix made from nanoTime so rows
 * from different runs do not clash, and the AfterAll step deletes them. The metrics test inserts
 * its own row, then compares the GET reply with the node written after a TenantMonitorHandler is
 * constructed.
 */
package kd.bos.eye.api.cage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cage switch and metrics handlers on the monitor DB, with their ZooKeeper nodes read back.
 */
class CageHandlersTest {

    private static final String SWITCH = "/eye/cage/switch";

    /**
     * nanoTime makes the prefix differ between runs, so rows left by an aborted run cannot cause
     * appDuplicate.
     */
    private static final String APP = "h5app" + System.nanoTime();

    private static CuratorFramework zk;

    @BeforeAll
    static void start() {
        // Getting the connect string also starts the monitor, so this client and the monitor use
        // the same ZooKeeper server.
        zk = CuratorFrameworkFactory.newClient(MonitorTestSupport.zookeeperConnectString(), new RetryOneTime(500));
        zk.start();
    }

    @AfterAll
    static void clean() throws Exception {
        // The like pattern removes every key built on the prefix, including -beta, which no test
        // deletes.
        sql("delete from t_monitor_cage_switch where fkey like ?", APP + "%");
        sql("delete from t_monitor_cage_metrics where fkey = ?", APP);
        zk.close();
    }

    private static JSONObject post(String type, String key, String value) {
        JSONObject body = new JSONObject();
        body.put("requestType", type);
        body.put("key", key);
        body.put("value", value);
        return MonitorTestSupport.post(SWITCH, body.toJSONString());
    }

    /**
     * Runs one statement on a fresh connection. Answers the first column of the first row for a
     * query, and null for an update or an empty result.
     */
    private static String sql(String sql, Object... params) throws Exception {
        try (Connection con = DriverManager.getConnection(MonitorTestSupport.DB_URL, MonitorTestSupport.DB_USER,
                MonitorTestSupport.DB_PASSWORD); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            if (!st.execute()) {
                return null;
            }
            try (ResultSet rs = st.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static String node(String name) throws Exception {
        return new String(zk.getData().forPath("/monitor/cage/" + name), StandardCharsets.UTF_8);
    }

    @Test
    void querySwitchAnswersTheRowAndFailsWithoutIt() throws Exception {
        String value = sql("select fvalue from t_monitor_cage_switch where fkey = 'cageSwitch'");
        JSONObject reply = post("querySwitch", null, null);
        assertEquals("success", reply.getString("msg"));
        assertEquals(value, reply.getJSONObject("data").getString("cageSwitch"));

        // Renaming the key hides the row without losing its value. The finally block renames it
        // back, so later tests and runs find it again.
        sql("update t_monitor_cage_switch set fkey = 'cageSwitch-saved' where fkey = 'cageSwitch'");
        try {
            assertEquals("failure", post("querySwitch", null, null).getString("msg"));
        } finally {
            sql("update t_monitor_cage_switch set fkey = 'cageSwitch' where fkey = 'cageSwitch-saved'");
        }
    }

    @Test
    void addQueryEditDeleteAndZooKeeperNode() throws Exception {
        assertEquals("success", post("add", APP + "-alpha", null).getString("msg"));
        assertEquals("success", post("add", APP + "-beta", null).getString("msg"));
        // A repeated add answers appDuplicate. A new key is stored as OFF and appears in the
        // switch node as a key and status pair.
        assertEquals("appDuplicate", post("add", APP + "-alpha", null).getString("msg"));
        assertEquals("OFF", sql("select fvalue from t_monitor_cage_switch where fkey = ?", APP + "-alpha"));
        assertTrue(node("switch").contains("{\"key\":\"" + APP + "-alpha\",\"status\":\"OFF\"}"), node("switch"));

        JSONArray all = post("query", null, null).getJSONObject("data").getJSONArray("cageConfigInfo");
        // query without a key lists the app keys but not the cageSwitch row. With a key it
        // filters, so "-al" matches alpha and not beta.
        assertTrue(all.contains(APP + "-alpha") && all.contains(APP + "-beta") && !all.contains("cageSwitch"));
        JSONArray some = post("query", APP + "-al", null).getJSONObject("data").getJSONArray("cageConfigInfo");
        assertEquals(JSON.parseArray("[\"" + APP + "-alpha\"]"), some);

        assertEquals("success", post("edit", APP + "-alpha", "ON").getString("msg"));
        assertTrue(node("switch").contains("{\"key\":\"" + APP + "-alpha\",\"status\":\"ON\"}"), node("switch"));

        assertEquals("success", post("del", APP + "-alpha", null).getString("msg"));
        assertNull(sql("select fkey from t_monitor_cage_switch where fkey = ?", APP + "-alpha"));
        assertFalse(node("switch").contains(APP + "-alpha"));
    }

    @Test
    void notConfiguredDBAnswersOnlyTheCheck() throws Exception {
        // clearProperty answers the old URL, which finally restores so later tests still reach the
        // database. The reply is checked only after the restore.
        String url = System.clearProperty("monitor.db.url");
        JSONObject reply;
        try {
            reply = post("add", APP + "-nodb", null);
        } finally {
            System.setProperty("monitor.db.url", url);
        }
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("monitor db not configured", reply.getString("msg"));
        assertNull(reply.get("data"));
    }

    @Test
    void metricsRowsAnsweredAndSyncedAtStart() throws Exception {
        sql("insert into t_monitor_cage_metrics values(?, ?)", APP, "42");
        JSONArray rows = MonitorTestSupport.get("/eye/cage/metrics").getJSONArray("data");
        assertTrue(rows.contains(JSON.parseObject("{\"key\":\"" + APP + "\",\"value\":\"42\"}")), rows.toString());

        // Right after construction, the metrics node must equal the rows the GET answered, so
        // building the handler writes the table to ZooKeeper.
        new TenantMonitorHandler();
        assertEquals(rows, JSON.parseArray(node("metrics")));
    }
}
