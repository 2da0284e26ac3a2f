package kd.bos.mq.failover;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's failover queue manager: the queues moved so far, from the host file
 * part "failover"."moves" ({queue real name: move status}).
 */
public class FailoverQueueManager {

    public static Map<String, String> copyMoveSuccessMap() {
        Map<String, String> copy = new LinkedHashMap<>();
        JSONObject moves = StubEnv.section("failover").getJSONObject("moves");
        if (moves != null) {
            for (String queue : moves.keySet()) {
                copy.put(queue, moves.getString(queue));
            }
        }
        return copy;
    }
}
