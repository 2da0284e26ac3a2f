/*
 * Tests the pigeon endpoints against env snapshots that each test writes. Every snapshot holds
 * three accounts of two tenants, two service instances and a pigeon section that varies per test.
 * The mq.server property and the static FailoverConfig.MQ_FAILOVER_ENABLE flag are global, so each
 * test saves them, starts with failover off and restores both afterwards. The tests cover the
 * enable check, account and status lists, and queue counts. They also cover the candidate and
 * master/slave nodes, scheduled tasks, dispatch totals, no-route queues, and -1 for unknown paths.
 */
package kd.bos.eye.api.mq.pigeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;
import kd.bos.mq.failover.FailoverConfig;

/**
 * The pigeon env, queue and cluster endpoints, each on a host file the test writes.
 */
class PigeonHandlersTest {

    private static final String BASE = "/goldeye/mq/pigeon/";

    /**
     * Saved value of mq.server, null when it was unset.
     */
    private String mqServer;

    private boolean failover;

    @BeforeAll
    static void startMonitor() {
        MonitorTestSupport.start();
    }

    @BeforeEach
    void keepSettings() {
        mqServer = System.getProperty("mq.server");
        failover = FailoverConfig.MQ_FAILOVER_ENABLE;
        // Failover starts off, so enable and masterSlave depend only on mq.server and the env
        // unless a test turns it on.
        FailoverConfig.MQ_FAILOVER_ENABLE = false;
    }

    @AfterEach
    void restoreSettings() {
        // clearProperty on null, because System.setProperty rejects a null value.
        if (mqServer == null) {
            System.clearProperty("mq.server");
        } else {
            System.setProperty("mq.server", mqServer);
        }
        FailoverConfig.MQ_FAILOVER_ENABLE = failover;
    }

    /** Writes three accounts of two tenants, two services (node-2 runs pigeon) and the pigeon part. */
    private static void writeEnv(String pigeon) {
        // failover.mqType pigeon is what makes enable true under failover while mq.server names
        // kafka.
        JSONObject env = JSON.parseObject("{'accounts':[{'accountId':'a1','tenantId':'t1','accountName':'A1'},"
                + "{'accountId':'a2','tenantId':'t1','accountName':'A2'},{'accountId':'b1','tenantId':'t2','accountName':'B1'}],"
                + "'services':[{'instanceId':'node-1','ip':'127.0.0.1','monitorPort':8090,'appIds':['dts']},"
                + "{'instanceId':'node-2','ip':'127.0.0.2','monitorPort':8091,'appIds':['pigeon']}],"
                + "'failover':{'mqType':'pigeon'}}");
        env.put("pigeon", JSON.parseObject(pigeon));
        MonitorTestSupport.writeEnv(env);
    }

    private static JSONObject data(String path, int code) {
        JSONObject reply = MonitorTestSupport.get(BASE + path);
        // The full reply is the failure message; data is returned even for code -1.
        assertEquals(code, reply.getIntValue("code"), reply.toJSONString());
        return reply.getJSONObject("data");
    }

    @Test
    void enableFollowsMqTypeOrFailoverType() {
        writeEnv("{}");
        // With mq.server unset, enable is still expected to be true.
        System.clearProperty("mq.server");
        assertTrue(data("env/enable", 0).getBooleanValue("enable"));
        System.setProperty("mq.server", "type=pigeon");
        assertTrue(data("env/enable", 0).getBooleanValue("enable"));
        System.setProperty("mq.server", "type=kafka");
        // For kafka, the code stays 0 while enable is false and msg names the type.
        JSONObject reply = MonitorTestSupport.get(BASE + "env/enable");
        assertEquals(0, reply.getIntValue("code"));
        assertFalse(reply.getJSONObject("data").getBooleanValue("enable"));
        assertEquals("MQ monitor not support:kafka", reply.getString("msg"));
        // With failover on and failover type pigeon, enable turns true although the type is kafka.
        FailoverConfig.MQ_FAILOVER_ENABLE = true;
        assertTrue(data("env/enable", 0).getBooleanValue("enable"));
    }

    @Test
    void accountInfoAndStatusList() {
        writeEnv("{}");
        JSONArray tenants = data("env/accountInfo", 0).getJSONArray("accountInfo");
        assertEquals(2, tenants.size());
        for (int i = 0; i < tenants.size(); i++) {
            JSONObject tenant = tenants.getJSONObject(i);
            // Tenant t1 holds a1 and a2, and t2 holds only b1.
            assertEquals("t1".equals(tenant.getString("tenantId")) ? 2 : 1, tenant.getJSONArray("accountList").size());
        }
        JSONArray statuses = data("env/statusList", 0).getJSONArray("statusList");
        assertEquals(7, statuses.size());
        assertEquals("READY", statuses.getString(0));
    }

    @Test
    void queueCountGroupsByQueueAndStatus() {
        // Only the mq rows of vhost v1 count for q1, giving ready 2 and success 1; the ready row
        // in v2 must be left out. q2 has one failed message.
        writeEnv("{'vhost':'v1','messages':[{'bizType':'mq','vhost':'v1','queueName':'q1','status':'ready'},"
                + "{'bizType':'mq','vhost':'v1','queueName':'q1','status':'ready'},"
                + "{'bizType':'mq','vhost':'v1','queueName':'q1','status':'success'},"
                + "{'bizType':'mq','vhost':'v2','queueName':'q1','status':'ready'},"
                + "{'bizType':'job','vhost':'v1','queueName':'q2','status':'failed'}]}");
        JSONArray all = data("queue/count", 0).getJSONArray("queueCountList");
        assertEquals(2, all.size());
        for (int i = 0; i < all.size(); i++) {
            JSONObject row = all.getJSONObject(i);
            boolean q1 = "q1".equals(row.getString("queueName"));
            assertEquals(q1 ? "mq" : "job", row.getString("bizType"));
            assertEquals(q1 ? 2 : 0, row.getIntValue("ready"));
            assertEquals(q1 ? 1 : 0, row.getIntValue("success"));
            assertEquals(q1 ? 0 : 1, row.getIntValue("failed"));
        }
        // queueName narrows the list to that one queue.
        JSONArray one = data("queue/count?queueName=q2", 0).getJSONArray("queueCountList");
        assertEquals(1, one.size());
        assertEquals("q2", one.getJSONObject(0).getString("queueName"));
    }

    @Test
    void candidateIsTheInstanceRunningPigeon() {
        writeEnv("{}");
        JSONObject candidate = data("cluster/node/candidate", 0).getJSONObject("candidate");
        // node-2 is chosen because its appIds holds pigeon.
        assertEquals("node-2", candidate.getString("instanceId"));
        assertEquals(8091, candidate.getIntValue("monitorPort"));
    }

    @Test
    void masterSlaveListsMasterThenSlaves() {
        writeEnv("{'master':{'instanceId':'node-1','ip':'127.0.0.1','monitorPort':8090,'accounts':['a1','b1']},"
                + "'slaves':[{'instanceId':'node-2','ip':'127.0.0.2','monitorPort':8091,'accounts':['a2']}]}");
        JSONArray nodes = data("cluster/proxy/node/masterSlave", 0).getJSONArray("masterSlaveList");
        assertEquals(2, nodes.size());
        assertEquals("master", nodes.getJSONObject(0).getString("type"));
        assertEquals("node-1", nodes.getJSONObject(0).getJSONObject("serviceInfo").getString("instanceId"));
        // The master's a1 and b1 belong to two tenants, so accountInfo has two groups.
        assertEquals(2, nodes.getJSONObject(0).getJSONArray("accountInfo").size());
        assertEquals("slave", nodes.getJSONObject(1).getString("type"));
        // The slave's a2 sits under its tenant group, then in accountList.
        assertEquals("a2", nodes.getJSONObject(1).getJSONArray("accountInfo").getJSONObject(0)
                .getJSONArray("accountList").getJSONObject(0).getString("accountId"));
    }

    @Test
    void masterSlaveWithoutMaster() {
        writeEnv("{}");
        // Without a master and with failover off the answer is -1. With failover on it is 0 with
        // an empty list.
        data("cluster/proxy/node/masterSlave", -1);
        FailoverConfig.MQ_FAILOVER_ENABLE = true;
        assertTrue(data("cluster/proxy/node/masterSlave", 0).getJSONArray("masterSlaveList").isEmpty());
    }

    @Test
    void schTaskListsItemsWithAccountAndNextRunTime() {
        long next = 1767225600000L;
        writeEnv("{'schedules':[{'bizType':'mq','items':[{'accountId':'a1','taskName':'resend',"
                + "'interval':30000,'scheduledTime':" + next + "}]}]}");
        JSONObject queue = data("cluster/proxy/schedule/schTask", 0).getJSONArray("taskList").getJSONObject(0);
        assertEquals("mq", queue.getString("bizType"));
        JSONObject item = queue.getJSONArray("itemVOList").getJSONObject(0);
        assertEquals("A1", item.getString("accountName"));
        assertEquals("resend", item.getString("taskName"));
        assertEquals(30000L, item.getLongValue("taskInterval"));
        // The next run time is expected formatted in the default time zone with this pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(next)), item.getString("taskNextRunTime"));
    }

    @Test
    void executionCountSumsEveryBizType() {
        writeEnv("{'dispatch':{'mq':{'taskQueueSize':3,'activeThreadCount':1},'job':{'taskQueueSize':5,'activeThreadCount':2}}}");
        JSONObject counts = data("cluster/proxy/execution/count", 0);
        // Queue sizes 3 + 5 = 8 and active threads 1 + 2 = 3, summed over mq and job.
        assertEquals(8, counts.getIntValue("totalTaskQueueCount"));
        assertEquals(3, counts.getIntValue("totalActiveThreadCount"));
    }

    @Test
    void queueStatusListsNoRouteQueues() {
        writeEnv("{'noRouteQueues':['q3','q4']}");
        // The no-route queues come back as given, in order.
        assertEquals(JSON.parseArray("['q3','q4']"), data("cluster/queue/status", 0).getJSONArray("noRouteQueueList"));
    }

    @Test
    void unknownEndpointAnswersMinusOne() {
        writeEnv("{}");
        // An unknown path under each of the cluster, queue and env groups must answer -1.
        data("cluster/nothing", -1);
        data("queue/nothing", -1);
        data("env/nothing", -1);
    }
}
