package kd.bos.eye.api.mq.pigeon;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * Serves the queue endpoints under "/queue/": "count" gives, per queue, the message counts by
 * status over every business type; the optional "queueName" parameter keeps that queue only.
 */
public class PigeonQueueHandler extends AbstractPigeonHandler {
    private static final Log LOGGER = LogFactory.getLog(PigeonQueueHandler.class);

    private static final String PLACEHOLDER = "/queue/";

    /**
     * A JSON body is always written, even on failure; only the "count" endpoint sets code 0.
     */
    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        // As in the sibling handlers, an unmatched endpoint leaves code -1 with empty data.
        ApiResponse<Object> response = new ApiResponse<>();
        response.setCode(-1);
        Map<String, Object> map = new HashMap<>(4);
        response.setData(map);

        try {
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            URI uri = exchange.getRequestURI();
            String reqPath = uri.getPath();
            // The endpoint is whatever follows the first "/queue/" in the path; for example,
            // "/x/queue/count" gives "count".
            int pos = reqPath.indexOf(PLACEHOLDER);
            String endPoint = reqPath.substring(pos + PLACEHOLDER.length());

            switch (endPoint) {
                case "count":
                    // A missing or empty queueName counts every queue.
                    map.put("queueCountList", new ArrayList<>(countStatus(params.get("queueName")).values()));
                    response.setCode(0);
                    break;
            }
        } catch (Exception e) {
            response.setCode(-1);
            response.setMsg("PigeonQueueHandler exception, message: " + e.getMessage());
            LOGGER.error("PigeonQueueHandler exception, message: " + e);
        }
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

}
