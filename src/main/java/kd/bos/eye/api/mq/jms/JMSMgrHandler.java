/*
 * Implements MqMgr for JMS brokers. process delegates to the ActionProcessor the factory returns
 * for the request's action and wraps any failure in a RuntimeException. getMqMeta describes the
 * queue table columns, a single "consumers" operation and the sortable fields, taking the MQ type
 * from the JMS info for "mq.server".
 */
package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.mq.jms.JMSSessionFactory;

public class JMSMgrHandler implements MqMgr {

	/**
	 * Labels reuse the RabbitMQ handler's resource keys, so the two show the same captions.
	 */
	private String resourceIdPrefix = "RabbitmqMgrHandler_";

	@Override
	public JSONObject process(Map<String, String> params) {
		ActionProcessor actionProcessor = ActionProcessorFactory.getActionProcessor(params.get("action"));
		// An action the factory has no processor for is rejected here. MqMgrHandler turns the
		// exception into a code -1 response.
		if (actionProcessor == null) {
			throw new RuntimeException("not support the operator");
		}
		try {
			return actionProcessor.buildResult(params);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public MqEyeMeta getMqMeta() {
		MqEyeMeta mqEyeMeta = new MqEyeMeta();
		mqEyeMeta.setMqType(JMSSessionFactory.getJMSInfo("mq.server").getType());
		List<MqFieldVO> queueFields = new ArrayList<>();
		queueFields.add(new MqFieldVO("name", LangRes.get(resourceIdPrefix + "2", "Queue")));
		queueFields.add(new MqFieldVO("vhost", LangRes.get(resourceIdPrefix + "3", "Virtual Host")));

		queueFields.add(new MqFieldVO("total", LangRes.get(resourceIdPrefix + "4", "Message Total")));

		queueFields.add(new MqFieldVO("ready", LangRes.get(resourceIdPrefix + "5", "Waiting to be Consumed")));
		queueFields.add(new MqFieldVO("unacknowledged", LangRes.get(resourceIdPrefix + "6", "Consuming")));

		queueFields.add(new MqFieldVO("state", LangRes.get(resourceIdPrefix + "7", "Status")));

		mqEyeMeta.setQueueFields(queueFields);
		mqEyeMeta.setOperations(Collections.singletonList(new MqFieldVO("consumers", LangRes.get(resourceIdPrefix + "1", "Consumer"))));
		// Only the three message counters are offered for sorting. Name, vhost and state are not.
		mqEyeMeta.setOrderFields(Arrays.asList("total", "ready", "unacknowledged"));
		return mqEyeMeta;
	}
}
