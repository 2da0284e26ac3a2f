package kd.bos.dts.monitor;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.stub.StubAccounts;

/**
 * Stand-in for the platform's DTS sync monitor: the sync details and sync exceptions of the
 * current account, its host-file entry's "syncDetails" and "syncExceptions" (lists of objects).
 */
public class DtsSyncMonitor {

    public static List<Map<String, Object>> getSyncDetails() {
        return rows("syncDetails");
    }

    public static List<Map<String, Object>> getSyncExceptions() {
        return rows("syncExceptions");
    }

    private static List<Map<String, Object>> rows(String key) {
        List<Map<String, Object>> rows = new ArrayList<>();
        JSONArray items = StubAccounts.current().getJSONArray(key);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                rows.add(items.getJSONObject(i));
            }
        }
        return rows;
    }
}
