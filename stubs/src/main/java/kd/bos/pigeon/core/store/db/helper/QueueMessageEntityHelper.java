package kd.bos.pigeon.core.store.db.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.pigeon.core.store.db.IStoreDbConfig;
import kd.bos.pigeon.core.store.db.statistics.QueueMessageStatistics;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's message table helper. The stored messages are the host file's
 * "pigeon"."messages" list ({bizType, vhost, queueName, status}); countStatus groups those of the
 * store's business type and the vhost by queue and status and counts them.
 */
public class QueueMessageEntityHelper {

    /** The counts per queue and status; a null or empty queue name means every queue. */
    public static List<QueueMessageStatistics> countStatus(String vhost, IStoreDbConfig storeDbConfig, String queueName) {
        Map<String, Map<String, Integer>> queue2statusCount = new LinkedHashMap<>();
        JSONArray messages = StubEnv.section("pigeon").getJSONArray("messages");
        for (Object message : messages == null ? new JSONArray() : messages) {
            JSONObject json = (JSONObject) message;
            String queue = json.getString("queueName");
            if (storeDbConfig.bizType().equals(json.getString("bizType")) && Objects.equals(vhost, json.getString("vhost"))
                    && (queueName == null || queueName.isEmpty() || queueName.equals(queue))) {
                queue2statusCount.computeIfAbsent(queue, key -> new LinkedHashMap<>()).merge(json.getString("status"), 1, Integer::sum);
            }
        }
        List<QueueMessageStatistics> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> queueEntry : queue2statusCount.entrySet()) {
            for (Map.Entry<String, Integer> statusEntry : queueEntry.getValue().entrySet()) {
                result.add(new QueueMessageStatistics(queueEntry.getKey(), statusEntry.getKey(), statusEntry.getValue()));
            }
        }
        return result;
    }
}
