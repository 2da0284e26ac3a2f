/*
 * Gathers the app ids of every eye node that EyeServerService reports and answers them as one JSON
 * list. A failure while reading the nodes is logged and answered as code -1 with the exception
 * message. The reply is written in both cases.
 */
package kd.bos.eye.api.clustercheck;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.eye.api.appinfo.EyeNodeInfo;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.service.EyeServerService;
import kd.bos.eye.util.ApiResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * Serves "/queryAppNames": the distinct app ids of all eye nodes of the cluster, sorted.
 */
public class ClusterInfoHandler extends AbstractHttpHandler {
    private static final Log LOGGER = LogFactory.getLog(ClusterInfoHandler.class);

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        try {
            // The TreeSet drops duplicates and sorts the ids as strings. For example, nodes with
            // [b, a] and [a, c] give [a, b, c].
            Set<String> appIds = new TreeSet<>();
            for (EyeNodeInfo node : EyeServerService.getAllEyeNodes()) {
                // Nodes without app ids are skipped. A null element inside an array would make the
                // TreeSet throw and lead to the failure reply.
                if (node.getAppIds() != null) {
                    Collections.addAll(appIds, node.getAppIds());
                }
            }
            response.setData(new ArrayList<>(appIds));
            response.setCode(0);
        } catch (Exception e) {
            LOGGER.error("ClusterInfoHandler exception:", e);
            response.setCode(-1);
            response.setMsg("query app names exception: " + e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }
}
