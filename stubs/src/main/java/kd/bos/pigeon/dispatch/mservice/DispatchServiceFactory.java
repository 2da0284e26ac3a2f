package kd.bos.pigeon.dispatch.mservice;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's dispatch service factory: the task queue size and the active thread
 * count of a business type are the host file's "pigeon"."dispatch".{bizType} values (0 when
 * missing).
 */
public class DispatchServiceFactory {

    public static int getTaskQueueSize(String bizType) {
        return dispatch(bizType).getIntValue("taskQueueSize");
    }

    public static int getActiveThreadCount(String bizType) {
        return dispatch(bizType).getIntValue("activeThreadCount");
    }

    private static JSONObject dispatch(String bizType) {
        JSONObject dispatch = StubEnv.section("pigeon").getJSONObject("dispatch");
        JSONObject one = dispatch == null ? null : dispatch.getJSONObject(bizType);
        return one == null ? new JSONObject() : one;
    }
}
