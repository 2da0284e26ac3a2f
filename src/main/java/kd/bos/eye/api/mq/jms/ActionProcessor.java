package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * One action of the JMS MQ monitor: builds the JSON reply of that action from the request
 * parameters.
 */
public interface ActionProcessor {

    /**
     * May throw; QueueDetailProcessor throws IllegalArgumentException when the queue parameter is
     * missing.
     */
    JSONObject buildResult(Map<String, String> params) throws Exception;
}
