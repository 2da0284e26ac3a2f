/*
 * Serves the cage metrics configuration over HTTP and mirrors it into ZooKeeper. The constructor
 * sets the node name, registers the reconnect listener and then syncs once. Each request first
 * checks the monitor DB setting, then reads the table again through getConfigData and answers the
 * rows or a failure reply.
 */
package kd.bos.eye.api.cage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.eye.util.ApiResponse;
import kd.bos.government.metadata.MetadataFactory;
import kd.bos.government.metadata.Result;
import kd.bos.government.metadata.db.DBRequest;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * 租户监控指标配置: answers the rows of t_monitor_cage_metrics as key and value, and writes them to
 * the ZooKeeper node "metrics" when the handler starts.
 */
public class TenantMonitorHandler extends AbstractCageHandler {

    private static final Log log = LogFactory.getLog(TenantMonitorHandler.class);

    /**
     * A failed ZooKeeper sync is only logged; the handler still serves.
     */
    public TenantMonitorHandler() {
        try {
            // Set first because the listener and the sync both build the ZooKeeper path from the
            // node name.
            setNodeName("metrics");
            createZKListener();
            synCfgInfoToZK();
        } catch (Exception e) {
            log.error(e);
        }
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        // When the check fails it has already written the failure reply, so returning here avoids
        // a second write.
        if (!checkStorageDBCfg(exchange, response)) {
            return;
        }
        try {
            response.setData(getConfigData());
            response.setMsg("success");
        } catch (Exception e) {
            log.error("TenantMonitorHandler exception", e);
            response.setCode(-1);
            response.setMsg("failure");
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    @Override
    JSONArray getConfigData() {
        // The query has no placeholders, so the parameter list stays empty.
        List<Object> params = new ArrayList<>(0);
        DBRequest dbRequest = new DBRequest();
        dbRequest.setQueryRequest(new DBRequest.QueryRequest("select fkey, fvalue from t_monitor_cage_metrics", params));
        JSONArray rows = new JSONArray();
        // An empty table gives an empty array, which is still written to ZooKeeper and sent as the
        // reply data.
        for (Result row : MetadataFactory.getStatement().executeQuery(dbRequest)) {
            JSONObject item = new JSONObject();
            item.put("key", row.getString("fkey"));
            item.put("value", row.getString("fvalue"));
            rows.add(item);
        }
        return rows;
    }
}
