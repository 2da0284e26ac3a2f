/*
 * Serves "/eye/mqList" through one shared instance, choosing an MqMgr extension by the configured
 * MQ type and dispatching on the "action" query parameter. The vhost read from the "mq.server"
 * system property is forced into the parameters and added to most results. A successful request
 * gets code 0 and may be op-logged. Any failure yields code -1, with a message that separates an
 * unsupported MQ type from other exceptions.
 */
package kd.bos.eye.api.mq;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.extension.ExtensionFactory;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.mq.support.vo.MqConsumerVO;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.eye.api.mq.support.vo.MqListVO;
import kd.bos.eye.api.mq.support.vo.MqStatusVO;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class MqMgrHandler extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

	private static Log logger = LogFactory.getLog(MqMgrHandler.class);
	/**
	 * Extensions are looked up by MQ type string, such as "rocketmq" or "kafka".
	 */
	private static ExtensionFactory<MqMgr> mqMgrExtensionFactory = ExtensionFactory.getExtensionFacotry(MqMgr.class);
	private static final OpLogger OPLOGGER = OpLogManager.getLogger();

	private static final String V_HOST = "vhost";
	private static final String MQ_TYPE_KEY = "type";

	/**
	 * getHandler hands out this single instance for every request, so per-request data stays in
	 * locals.
	 */
	private static final MqMgrHandler instance = new MqMgrHandler();

	public String[] getPaths() {
		return new String[] { "/eye/mqList" };
	}

	public HttpHandler getHandler() {
		return instance;
	}

	@Override
	protected void handle0(HttpExchange exchange) throws IOException {
		ApiResponse<Object> response = new ApiResponse<>();
		String mqType = "";
		Properties prop = new Properties();
		Map<String, String> params;
		try {
			// The property is parsed as Properties text. If it is missing, the reader fails before
			// mqType is assigned, so the catch block tests the empty type.
			String property = System.getProperty("mq.server");
			StringReader reader = new StringReader(property);
			prop.load(reader);
			String vhost = prop.getProperty(V_HOST);

			mqType = QueueManager.getMQType("NotExistRegion##@@!!");
			MqMgr mqMgr = mqMgrExtensionFactory.getExtension(mqType);

			// Returning here writes the error itself and skips the op log.
			if (mqMgr == null) {
				response.setMsg("MQ monitor not support:" + mqType);
				response.setCode(-1);
				String json = JSONUtils.toString(response);
				writeJson(json, exchange);
				return;
			}

			params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
			// The configured vhost overwrites any vhost the client sent in the query.
			params.put(V_HOST, vhost);
			String action = params.get("action");

			// A request without "action" makes this switch throw, which is reported through the
			// catch block.
			switch (action) {
				case "metas":
					MqEyeMeta mqMeta = mqMgr.getMqMeta();
					response.setData(mqMeta);
					break;

				case "status":
					MqStatusVO mqStatusVO = mqMgr.status(params.get("name"));
					response.setData(mqStatusVO);
					break;
				case "consumers":
					// Only RocketMQ and Kafka have a dedicated consumers call. Other types reuse
					// the generic process path as a queue-detail lookup.
					if (mqType != null && (mqType.equals("rocketmq") || mqType.equals("kafka"))) {
						MqConsumerVO mqConsumerVO = mqMgr.consumers(params.get("name"));
						response.setData(mqConsumerVO);
						break;
					}
					// Rewriting params also changes what opLogger sees, so a consumers request on
					// these types is logged as a queue-detail query.
					params.put("action", "queueDetail");
					params.put("queue", params.get("name"));
					JSONObject data = mqMgr.process(params);
					data.put("vhost", vhost);
					// The consumer column labels borrow the RabbitMQ handler's resource keys 8 to
					// 12.
					String resourceIdPrefix = "RabbitmqMgrHandler_";
					List<MqFieldVO> consumersFields = new ArrayList<>();
					consumersFields
							.add(new MqFieldVO("channel", LangRes.get(resourceIdPrefix + "8", "Channel")));
					consumersFields.add(
							new MqFieldVO("channel_info", LangRes.get(resourceIdPrefix + "9", "Channel Details")));
					consumersFields.add(
							new MqFieldVO("consumer_tag", LangRes.get(resourceIdPrefix + "10", "Consumer Tags")));
					consumersFields.add(
							new MqFieldVO("prefetch_count", LangRes.get(resourceIdPrefix + "11", "Concurrency")));
					consumersFields.add(new MqFieldVO("arguments", LangRes.get(resourceIdPrefix + "12", "Arguments")));
					data.put("consumersFields", consumersFields);
					response.setData(data);
					break;

				case "queues":
					// Other MQ types fall through to default, where the generic process call
					// handles "queues".
					if (mqType != null && (mqType.equals("rocketmq") || mqType.equals("kafka"))) {
						MqListVO mqListVO = mqMgr.queueList(params);
						mqListVO.setVhost(vhost);
						response.setData(mqListVO);
						break;
					}
					// other MQ types are handled like the default action
				default:
					JSONObject data2 = mqMgr.process(params);
					data2.put(V_HOST, vhost);
					response.setData(data2);
					break;
			}

			// Code 0 is set before logging. If opLogger throws, the catch resets the code to -1
			// and the data already set is still returned.
			response.setCode(0);
			opLogger(exchange, params);
		}catch (Exception e) {
			logger.error("MqMgrHandler:", e);
			// Distinguishes a type with no extension from a failure inside an existing extension.
			if (!mqMgrExtensionFactory.existsExtension(mqType)){
				response.setMsg("MQ monitor not support:" + mqType);
			} else {
				response.setMsg("MQ monitor Exception:" + e.getMessage());
			}
			response.setCode(-1);
		}

		String json = JSONUtils.toString(response);
		writeJson(json, exchange);
	}

	/**
	 * Records an operation entry only for "queues" with a non-empty name, and for "queueDetail".
	 * Other actions leave no log.
	 */
	private void opLogger(HttpExchange exchange, Map<String, String> params){
		String action = params.get("action");
		String queue = params.get("queue");
		if (action.equals("queues")) {
			String name = params.get("name");
			if (StringUtils.isNotEmpty(name)) {
				OPLOGGER.opLog(exchange, OpType.EXECUTE, LangRes.get("MqMgrHandler_0", "MQ Monitoring"),
						LangRes.get("MqMgrHandler_1", "Query Queue with Name {0}", name));
			}
		}

		if (action.equals("queueDetail")) {
			OPLOGGER.opLog(exchange, OpType.EXECUTE, LangRes.get("MqMgrHandler_0", "MQ Monitoring"),
					LangRes.get("MqMgrHandler_3", "Queried Data in Queue: {0}", queue));
		}
	}
}
