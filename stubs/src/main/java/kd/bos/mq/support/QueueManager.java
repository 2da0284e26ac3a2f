package kd.bos.mq.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.stub.MqServerConfig;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's queue manager. The MQ type is the "type" of the Properties text in
 * the system property mq.server, read on each call. The consumers of this node come from the host
 * file part "consumers" ([{"key", "started", "startAt" (epoch ms)}]) and are kept in memory, so a
 * reset sticks until that part of the file changes.
 */
public class QueueManager {

    private static String loadedFrom;

    private static Map<String, Object> consumers = new LinkedHashMap<>();

    public static String getMQType(String region) {
        return MqServerConfig.load("mq.server").getProperty("type");
    }

    public static synchronized Map<String, Object> getConsumers() {
        JSONArray list = StubEnv.list("consumers");
        String text = list.toJSONString();
        if (!text.equals(loadedFrom)) {
            Map<String, Object> loaded = new LinkedHashMap<>();
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                Long startAt = item.getLong("startAt");
                loaded.put(item.getString("key"), new Consumer(item.getBooleanValue("started"),
                        startAt == null ? null : new Date(startAt)));
            }
            consumers = loaded;
            loadedFrom = text;
        }
        return new LinkedHashMap<>(consumers);
    }

    /** Restarts the consumer of one queue key; an unknown key changes nothing. */
    public static synchronized void resetConsumer(String key) {
        Object consumer = getConsumers().get(key);
        if (consumer != null) {
            ((Consumer) consumer).restart();
        }
    }
}
