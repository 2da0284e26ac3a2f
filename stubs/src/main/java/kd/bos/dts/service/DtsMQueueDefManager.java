package kd.bos.dts.service;

import com.alibaba.fastjson.JSONArray;

import java.util.HashSet;
import java.util.Set;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's DTS queue definition manager: the business app ids bound to DTS,
 * the host file's "dts"."appIds".
 */
public class DtsMQueueDefManager {

    /** A new set on every call; the caller may change it. */
    public static Set<String> getDtsAppids() {
        JSONArray appids = StubEnv.section("dts").getJSONArray("appIds");
        return appids == null ? new HashSet<>() : new HashSet<>(appids.toJavaList(String.class));
    }
}
