package kd.bos.eye.api.clustercheck;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.appinfo.EyeNodeInfo;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.service.EyeServerService;
import kd.bos.eye.util.ApiResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * Serves "/healthcheck/v2": each eye node of the cluster with whether its monitor port answers a
 * TCP connect ("up" or "down"). The code is 0 when every node is up and -1 when any is down, with
 * the down instance ids in the message.
 */
public class ClusterCheckHandler extends AbstractHttpHandler {
    private static final Log LOGGER = LogFactory.getLog(ClusterCheckHandler.class);

    /**
     * Applies per node, and nodes are probed one after another, so five unreachable nodes can hold
     * the reply for about 10 s.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 2000;

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        try {
            List<Map<String, Object>> nodes = new ArrayList<>();
            List<String> downIds = new ArrayList<>();
            for (EyeNodeInfo node : EyeServerService.getAllEyeNodes()) {
                boolean up = isPortOpen(node.getHostIp(), node.getMonitorPort());
                if (!up) {
                    // A null instance id still counts and shows as "null" in the message.
                    downIds.add(node.getInstanceId());
                }
                // Insertion order keeps the JSON fields in this order.
                Map<String, Object> item = new LinkedHashMap<>(8);
                item.put("instanceId", node.getInstanceId());
                item.put("hostIp", node.getHostIp());
                item.put("monitorPort", node.getMonitorPort());
                item.put("appIds", node.getAppIds());
                item.put("status", up ? "up" : "down");
                nodes.add(item);
            }
            response.setData(nodes);
            if (downIds.isEmpty()) {
                response.setCode(0);
            } else {
                response.setCode(-1);
                response.setMsg("nodes down: " + String.join(",", downIds));
            }
        } catch (Exception e) {
            // A failure while listing nodes drops all node data; only code -1 and the message
            // remain.
            LOGGER.error("ClusterCheckHandler exception:", e);
            response.setCode(-1);
            response.setMsg("health check exception: " + e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * True when a TCP connect to the address succeeds within the timeout; a missing host or port
     * counts as closed.
     */
    private static boolean isPortOpen(String host, int port) {
        // Checked first because InetSocketAddress rejects a port outside 0 to 65535 with
        // IllegalArgumentException, which the catch below does not take.
        if (host == null || host.isEmpty() || port <= 0 || port > 65535) {
            return false;
        }
        try (Socket socket = new Socket()) {
            // Only the connect is tried and no data is sent. The name lookup happens when the
            // address is built, outside the timeout; a host that cannot be resolved fails here as
            // an IOException and counts as closed.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
