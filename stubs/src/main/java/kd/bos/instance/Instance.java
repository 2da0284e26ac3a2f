package kd.bos.instance;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's instance facts, read from the host file's "instance" part.
 */
public class Instance {

    public static String getInstanceId() {
        return StubEnv.section("instance").getString("id");
    }

    public static String getClusterName() {
        return StubEnv.section("instance").getString("clusterName");
    }

    public static boolean isAppSplit() {
        JSONObject instance = StubEnv.section("instance");
        return instance.getBooleanValue("appSplit");
    }
}
