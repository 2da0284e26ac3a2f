/*
 * Makes node n3 master of the dts and pigeon paths through Curator LeaderLatch on the monitor's
 * ZooKeeper, then checks /eye/dtsNode for two host-file layouts. In the shared service list, n1
 * runs only another app, n2 runs dts, and n3 runs pigeon and dts. Only account 1 is enabled, and
 * the node list must put the master first.
 */
package kd.bos.eye.api.dts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.apache.curator.retry.RetryOneTime;
import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;
import kd.bos.eye.api.dts.master.ElectorMaster;

class DtsNodeHandelTest {

    private static final String SERVICES = "services:[{instanceId:'n1',ip:'127.0.0.1',monitorPort:1,appIds:['other']},"
        + "{instanceId:'n2',ip:'127.0.0.1',monitorPort:2,appIds:['dts']},"
        + "{instanceId:'n3',ip:'127.0.0.1',monitorPort:3,appIds:['pigeon','dts']}],"
        + "accounts:[{accountId:'1',dtsEnable:true},{accountId:'2',dtsEnable:false}]";

    @Test
    void listsTheNodesWithTheElectedMastersFirst() throws Exception {
        try (CuratorFramework zk = CuratorFrameworkFactory.newClient(MonitorTestSupport.zookeeperConnectString(),
            new RetryOneTime(100))) {
            zk.start();
            // Both latches use n3 as participant id, and isMaster must mark the instance with that
            // id. await blocks until each latch leads or 10 s pass.
            try (LeaderLatch dts = new LeaderLatch(zk, ElectorMaster.MASTER_PATH + "dts", "n3");
                LeaderLatch pigeon = new LeaderLatch(zk, ElectorMaster.MASTER_PATH + "pigeon", "n3")) {
                dts.start();
                pigeon.start();
                assertTrue(dts.await(10, TimeUnit.SECONDS) && pigeon.await(10, TimeUnit.SECONDS));
                // business-run DTS: nodes running an app id that has a master
                JSONObject data = dtsNode("{dts:{enable:true,bizRunEnable:true,appIds:['pigeon','sleepy']}," + SERVICES + "}");
                assertTrue(data.getBooleanValue("isEnable"));
                assertEquals(1, data.getJSONArray("dtsAccountVOS").size());
                assertEquals("1", data.getJSONArray("dtsAccountVOS").getJSONObject(0).getString("accountId"));
                JSONArray apps = data.getJSONArray("dtsAppVOS");
                assertEquals(2, apps.size());
                assertNode(apps.getJSONObject(0), "n3", 1);
                String runAppids = apps.getJSONObject(0).getString("dtsRunAppids");
                // The run app ids come as a comma list in no fixed order, so a TreeSet sorts them
                // before the compare.
                assertEquals("[dts, pigeon]", new TreeSet<>(Arrays.asList(runAppids.split(","))).toString());
                assertNode(apps.getJSONObject(1), "n2", 0);
                // split apps, single DTS: nodes running the DTS app id
                data = dtsNode("{instance:{appSplit:true},dts:{enable:true,appIds:['pigeon']}," + SERVICES + "}");
                apps = data.getJSONArray("dtsAppVOS");
                assertEquals(2, apps.size());
                assertNode(apps.getJSONObject(0), "n3", 1);
                assertEquals("dts", apps.getJSONObject(0).getString("dtsRunAppids"));
                assertNode(apps.getJSONObject(1), "n2", 0);
            }
        }
    }

    private static JSONObject dtsNode(String env) {
        MonitorTestSupport.writeEnv(JSON.parseObject(env));
        JSONObject reply = MonitorTestSupport.get("/eye/dtsNode");
        assertEquals(0, reply.getIntValue("code"), reply.toJSONString());
        return reply.getJSONObject("data");
    }

    private static void assertNode(JSONObject app, String instanceId, int isMaster) {
        assertEquals(instanceId, app.getString("instanceId"));
        assertEquals(isMaster, app.getIntValue("isMaster"));
    }
}
