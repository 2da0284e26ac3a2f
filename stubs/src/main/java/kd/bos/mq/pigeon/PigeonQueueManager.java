package kd.bos.mq.pigeon;

import com.alibaba.fastjson.JSONArray;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's pigeon queue manager: the queues that have no route are the host
 * file's "pigeon"."noRouteQueues" list.
 */
public class PigeonQueueManager {

    public static Set<String> getNoRouteQueueNameSet() {
        Set<String> names = new LinkedHashSet<>();
        JSONArray queues = StubEnv.section("pigeon").getJSONArray("noRouteQueues");
        if (queues != null) {
            for (Object name : queues) {
                names.add(String.valueOf(name));
            }
        }
        return names;
    }
}
