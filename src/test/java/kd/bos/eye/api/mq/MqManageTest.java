/*
 * Drives the consumer-management, failover and mqList endpoints from env snapshots each test
 * writes, with no broker running. It covers case-insensitive filtering and the orderings of this
 * node's consumers. It also covers restarting one consumer, with its operation-log line captured
 * through java.util.logging, and reading the failover move map. Requests that must answer code -1
 * are an unsupported type, a missing action and partition management under activemq.
 */
package kd.bos.eye.api.mq;

import static kd.bos.eye.MonitorTestSupport.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import kd.bos.eye.MonitorTestSupport;

import org.junit.jupiter.api.Test;

/**
 * The MQ monitor jobs that need no broker: this node's consumers, the failover move map, and the
 * requests that answer code -1.
 */
class MqManageTest {

    /**
     * Fetched by name, so a filter set on it sees every record logged through the op-log logger.
     */
    private static final Logger OPLOG = Logger.getLogger("kd.bos.eye.api.oplog.OpLogger");

    @Test
    void consumersFilteredIgnoringCaseAndSorted() {
        env("{'consumers':[{'key':'eye.Orders','started':true,'startAt':1700000000000},"
                + "{'key':'eye.audit','started':false,'startAt':1600000000000},{'key':'other.q','started':true}]}");
        // EYE matches both eye keys ignoring case. Sorting by mqName puts eye.Orders first because
        // 'O' comes before 'a' in plain string order.
        assertEquals(List.of("eye.Orders", "eye.audit"), names("mqNamekey=EYE&orderField=mqName"));
        // 1700000000000 sorts above 1600000000000 in descending order, and other.q, which has no
        // startAt, comes last.
        assertEquals(List.of("eye.Orders", "eye.audit", "other.q"), names("orderField=lastStartTime&orderType=descending"));
        // started false sorts before true, and the two started consumers keep their env order.
        assertEquals(List.of("eye.audit", "eye.Orders", "other.q"), names("orderField=started&orderType=ascending"));
    }

    @Test
    void restartResetsOneConsumerAndLogsIt() {
        env("{'consumers':[{'key':'eye.audit','started':false,'startAt':1600000000000}]}");
        List<String> lines = new ArrayList<>();
        // The filter returns the result of lines.add, which is true, so records are still
        // published while being captured.
        OPLOG.setFilter(record -> lines.add(record.getMessage()));
        try {
            get("/goldeye/mqconsumermanage?restartmqkey=eye.audit");
        } finally {
            // Removed in finally so later tests do not keep capturing into this list.
            OPLOG.setFilter(null);
        }
        JSONObject audit = get("/goldeye/mqconsumermanage").getJSONArray("data").getJSONObject(0);
        assertTrue(audit.getBooleanValue("started"));
        // The string must sort after "2021", so restart must have replaced the old startAt with a
        // later time.
        assertTrue(audit.getString("lastStartTime").compareTo("2021") > 0);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).contains("eye.audit"));
    }

    @Test
    void failoverMoveProcessAndOtherEndpoint() {
        env("{'failover':{'moves':{'eye_orders':'success','eye_audit':'moving'}}}");
        JSONObject reply = get("/goldeye/mq/failover/moveProcess");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("moving", reply.getJSONObject("data").getJSONObject("process").getString("eye_audit"));
        // Unknown paths under failover answer -1.
        assertEquals(-1, get("/goldeye/mq/failover/other").getIntValue("code"));
    }

    @Test
    void typeWithoutMqMgr() {
        // The expected message shows rabbitmq has no MQ monitor.
        MqTestSupport.useServer("rabbitmq", 5672, "eye", "");
        JSONObject reply = get("/eye/mqList?action=metas");
        assertEquals(List.of(-1, "MQ monitor not support:rabbitmq"), List.of(reply.getIntValue("code"), reply.getString("msg")));
    }

    @Test
    void requestWithoutActionAndPartitionsOfAnotherType() {
        MqTestSupport.useServer("activemq", 61616, "eye", "");
        assertEquals(-1, get("/eye/mqList").getIntValue("code"));
        assertEquals(-1, get("/goldeye/mqparitionmanage?name=eye_orders").getIntValue("code"));
    }

    private static void env(String json) {
        // Starts the monitor before each env write, so every test works on its own.
        MonitorTestSupport.start();
        MonitorTestSupport.writeEnv(JSON.parseObject(json));
    }

    private static List<String> names(String query) {
        List<String> names = new ArrayList<>();
        get("/goldeye/mqconsumermanage?" + query).getJSONArray("data").forEach(item -> names.add(((JSONObject) item).getString("mqName")));
        return names;
    }
}
