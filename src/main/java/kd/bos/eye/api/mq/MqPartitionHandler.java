package kd.bos.eye.api.mq;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import kd.bos.extension.ExtensionFactory;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * Serves "/goldeye/mqparitionmanage?name=T": the partitions (queues) of topic T with their
 * offsets, from the status of the MqMgr of the configured MQ type. Only kafka and rocketmq have
 * partitions; any other type, a missing name or a failure answers code -1.
 */
public class MqPartitionHandler extends AbstractHttpHandler {

    private static final Log LOGGER = LogFactory.getLog(MqPartitionHandler.class);
    /**
     * Looked up on each request by the type string, e.g. "kafka".
     */
    private static final ExtensionFactory<MqMgr> MQ_MGR_FACTORY = ExtensionFactory.getExtensionFacotry(MqMgr.class);

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        // Set first, so every path except the success branch answers -1, including an exception.
        response.setCode(-1);
        try {
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            String name = params.get("name");
            String mqType = QueueManager.getMQType("NotExistRegion##@@!!");
            // The type is checked before the name, so an unsupported type is reported even when no
            // name is given.
            if (!"kafka".equals(mqType) && !"rocketmq".equals(mqType)) {
                response.setMsg("MQ partition manage not support:" + mqType);
            } else if (StringUtils.isEmpty(name)) {
                response.setMsg("name is required");
            } else {
                // Only kafka and rocketmq reach here, so their MqMgr must override status.
                response.setData(MQ_MGR_FACTORY.getExtension(mqType).status(name));
                response.setCode(0);
            }
        } catch (Exception e) {
            LOGGER.error("MqPartitionHandler:", e);
            response.setMsg("MQ partition manage Exception:" + e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }
}
