/*
 * Writes an env with two accounts, account 1 with dtsEnable true and account 2 with it false, then
 * reads the sync-detail and exception endpoints and expects each to list only account 1. The
 * shared check helper asserts code 0, the single Demo row and its single bd_material item, then
 * hands back the items so the test can check the count or error value.
 */
package kd.bos.eye.api.dts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;

class DtsSyncHandelTest {

    @Test
    void listsSyncDetailsAndExceptionsOfTheDtsAccounts() {
        MonitorTestSupport.start();
        // Account 2 is disabled and has its own bd_unit detail, so any leak of it into a reply
        // breaks the one-row and one-item checks in check.
        MonitorTestSupport.writeEnv(JSON.parseObject("{accounts:["
            + "{accountId:'1',accountName:'Demo',dtsEnable:true,syncDetails:[{entity:'bd_material',count:3}],"
            + "syncExceptions:[{entity:'bd_material',error:'timeout'}]},"
            + "{accountId:'2',dtsEnable:false,syncDetails:[{entity:'bd_unit',count:1}]}]}"));
        JSONArray details = check(MonitorTestSupport.get("/eye/syncDetail"), "syncDetails");
        assertEquals(3, details.getJSONObject(0).getIntValue("count"));
        JSONArray exceptions = check(MonitorTestSupport.get("/eye/excInfo"), "syncExceptions");
        assertEquals("timeout", exceptions.getJSONObject(0).getString("error"));
    }

    /** One row, account 1, with one item under key; answers the items. */
    private static JSONArray check(JSONObject reply, String key) {
        assertEquals(0, reply.getIntValue("code"));
        JSONArray data = reply.getJSONArray("data");
        assertEquals(1, data.size());
        assertEquals("Demo", data.getJSONObject(0).getString("accountName"));
        JSONArray items = data.getJSONObject(0).getJSONArray(key);
        assertEquals(1, items.size());
        assertEquals("bd_material", items.getJSONObject(0).getString("entity"));
        return items;
    }
}
