/*
 * Checks /goldeye/dtsConfig against a host file that gives DTS destination addresses by type and
 * region, and three accounts with their destinations.
 */
package kd.bos.eye.api.dts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;

class DtsConfigHandelTest {

    @Test
    void checksEachDestinationOfTheDtsAccountsOnce() throws Exception {
        int open = MonitorTestSupport.start();
        int closed = MonitorTestSupport.freePort();
        // Account 1 lists es, kafka and mongo, account 2 repeats es, and account 3 is disabled.
        // The test expects three rows: es once despite two accounts, nothing for redis, and mongo,
        // which has no address.
        MonitorTestSupport.writeEnv(JSON.parseObject("{dts:{addresses:{es:{r1:'127.0.0.1:" + open
            + "'},kafka:{r1:'127.0.0.1:" + closed + "'}}},accounts:["
            + "{accountId:'1',dtsEnable:true,destinations:[{destinationtype:'es',region:'r1'},"
            + "{destinationtype:'kafka',region:'r1'},{destinationtype:'mongo',region:'r1'}]},"
            + "{accountId:'2',dtsEnable:true,destinations:[{destinationtype:'es',region:'r1'}]},"
            + "{accountId:'3',dtsEnable:false,destinations:[{destinationtype:'redis',region:'r1'}]}]}"));
        JSONObject reply = MonitorTestSupport.get("/goldeye/dtsConfig");
        assertEquals(0, reply.getIntValue("code"));
        JSONArray data = reply.getJSONArray("data");
        assertEquals(3, data.size());
        Map<String, JSONObject> byType = new HashMap<>();
        data.forEach(o -> byType.put(((JSONObject) o).getString("destype"), (JSONObject) o));
        // Status 1 means reachable: es points at the monitor's port. kafka points at a port with
        // no listener, and its error names that address; mongo's error names the type.
        assertEquals(1, byType.get("es").getIntValue("status"));
        assertEquals("127.0.0.1:" + open, byType.get("es").getString("address"));
        assertEquals(0, byType.get("kafka").getIntValue("status"));
        assertTrue(byType.get("kafka").getString("errormsg").contains("127.0.0.1:" + closed));
        assertEquals(0, byType.get("mongo").getIntValue("status"));
        assertTrue(byType.get("mongo").getString("errormsg").contains("mongo"));
    }
}
