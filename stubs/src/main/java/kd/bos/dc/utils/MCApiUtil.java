package kd.bos.dc.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's MC (management center) API utility, as an in-process MC data
 * service: the entries are the host file's "mc"."data" object. The service needs the system
 * property mc.server.url; a key it does not hold is KDException 626. The flag and the options are
 * not used here.
 */
public class MCApiUtil {

    public static Object getMCAPIInfo(String api, boolean post, Object options, Map<String, Object> params) {
        String server = System.getProperty("mc.server.url");
        if (server == null || server.isEmpty()) {
            throw new KDException(new ErrorCode("mc.notConfigured", "mc server not configured: {0}"), api);
        }
        Object key = params.get("key");
        JSONObject data = StubEnv.section("mc").getJSONObject("data");
        Object value = data == null ? null : data.get(String.valueOf(key));
        if (value == null) {
            throw new KDException(new ErrorCode("626", "mc data not found: {0}"), key);
        }
        return value;
    }
}
