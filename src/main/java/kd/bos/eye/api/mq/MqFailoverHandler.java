/*
 * Serves requests whose path contains "/failover/", treating everything after that marker as the
 * endpoint name. Only "moveProcess" is handled: it puts the failover queue manager's map of queue
 * real names to move status under "process" in the data and sets code 0. Any other endpoint, or an
 * exception, leaves code -1, and the response is then serialised to JSON and written back.
 */
package kd.bos.eye.api.mq;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.failover.FailoverQueueManager;
import kd.bos.util.JSONUtils;

public class MqFailoverHandler extends AbstractHttpHandler {

	private static final Log LOGGER = LogFactory.getLog(MqFailoverHandler.class);
	private static final String resourceIdPrefix = "MqFailoverHandler_";
	private static final String PLACEHOLDER = "/failover/";

	@Override
	protected void handle0(HttpExchange exchange) throws IOException {
		ApiResponse<Object> response = new ApiResponse<>();
		// Starting at -1 means an unmatched endpoint reports failure without needing its own
		// branch.
		response.setCode(-1);

		Map<String, Object> map = new HashMap<>(4);
		response.setData(map);

		try {

			EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
			URI uri = exchange.getRequestURI();
			String reqPath = uri.getPath();
			// For "/eye/failover/moveProcess", pos is 4 and the substring starts at 14, giving
			// "moveProcess". A trailing slash would fall to the default branch. If the marker is
			// absent, pos is -1 and a short path makes substring throw, which the catch turns into
			// code -1.
			int pos = reqPath.indexOf(PLACEHOLDER);
			String endPoint = reqPath.substring(pos + PLACEHOLDER.length());

			switch (endPoint) {
				case "moveProcess":
					Map<String, String> queueRealName2moveStatusMap = FailoverQueueManager.copyMoveSuccessMap();
					map.put("process", queueRealName2moveStatusMap);
					response.setCode(0);
					break;

				default:
					break;
			}

		} catch (Exception e) {
			response.setCode(-1);
			response.setMsg("MqFailoverHandler exception, message: " + e.getMessage());
			LOGGER.error("MqFailoverHandler exception, message: " + e);
		}

		String json = JSONUtils.toString(response);
		writeJson(json, exchange);
	}
}
