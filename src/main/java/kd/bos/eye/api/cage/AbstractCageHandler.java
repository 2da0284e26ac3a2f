package kd.bos.eye.api.cage;

import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.retry.ExponentialBackoffRetry;

import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * Base of the cage (application isolation) handlers: checks that the monitor DB is configured and
 * keeps a copy of the handler's configuration in the ZooKeeper node /monitor/cage/{nodeName} at
 * the system property configUrl.
 */
public abstract class AbstractCageHandler extends AbstractHttpHandler {

    private static final Log log = LogFactory.getLog(AbstractCageHandler.class);

    /**
     * A handler's node is this root plus its nodeName, e.g. "/monitor/cage/metrics".
     */
    private static final String ZK_ROOT = "/monitor/cage/";

    /**
     * One client shared by every cage handler, made on first use and never closed.
     */
    private static CuratorFramework zkClient;

    /**
     * Reply data kept across the requests of one handler.
     */
    protected Map<String, Object> returnMap = new HashMap<>();

    /**
     * Must be set before synCfgInfoToZK or the listener runs, or the path ends in "null".
     */
    private String nodeName;

    protected void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * The configuration written to ZooKeeper.
     */
    abstract JSONArray getConfigData();

    /**
     * With the monitor DB (system property monitor.db.url) not configured, writes the failure
     * reply itself and answers false.
     */
    protected boolean checkStorageDBCfg(HttpExchange exchange, ApiResponse<Object> response) throws IOException {
        if (StringUtils.isNotEmpty(System.getProperty("monitor.db.url"))) {
            return true;
        }
        response.setCode(-1);
        response.setMsg("monitor db not configured");
        writeJson(JSONUtils.toString(response), exchange);
        return false;
    }

    /**
     * Writes getConfigData() as JSON to this handler's ZooKeeper node, creating it when missing.
     */
    protected void synCfgInfoToZK() throws Exception {
        // Read before ZooKeeper is touched, so a failing query leaves the node unchanged.
        byte[] data = getConfigData().toJSONString().getBytes(StandardCharsets.UTF_8);
        String path = ZK_ROOT + nodeName;
        CuratorFramework client = getZkClient();
        // Check, then create or set: either way the node ends up with the whole current data, not
        // a merge.
        if (client.checkExists().forPath(path) == null) {
            client.create().creatingParentsIfNeeded().forPath(path, data);
        } else {
            client.setData().forPath(path, data);
        }
    }

    /**
     * Syncs the configuration again after every ZooKeeper reconnect.
     */
    protected void createZKListener() {
        // Only RECONNECTED triggers a sync; the first CONNECTED does not. Each call adds one more
        // listener, so call this once per handler.
        getZkClient().getConnectionStateListenable().addListener((client, state) -> {
            if (state == ConnectionState.RECONNECTED) {
                try {
                    synCfgInfoToZK();
                } catch (Exception e) {
                    log.error("sync " + nodeName + " to zookeeper failed", e);
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls build only one client. A missing configUrl throws on
     * every call and leaves no client.
     */
    private static synchronized CuratorFramework getZkClient() {
        if (zkClient == null) {
            String configUrl = System.getProperty("configUrl");
            if (StringUtils.isEmpty(configUrl)) {
                throw new IllegalStateException("zookeeper not configured: configUrl");
            }
            // Session timeout 30 s, connection timeout 5 s; retries start at 500 ms and back off,
            // at most 2 times.
            zkClient = CuratorFrameworkFactory.newClient(configUrl, 30000, 5000, new ExponentialBackoffRetry(500, 2));
            zkClient.start();
        }
        return zkClient;
    }
}
