package kd.bos.service.lookup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.service.DispatchService;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's service lookup. The app id is used as the service app id as it is
 * (no app split). The looked-up DispatchService answers AppCheckService.getAppId with the instance
 * that runs the app: the first of the host file's "services" whose appIds hold it (null if none).
 */
public class ServiceLookup {

    private static final String APP_CHECK_SERVICE = "kd.bos.ha.http.service.healthcheck.appcheck.AppCheckService";

    public static String getServiceAppId(String appId) {
        return appId;
    }

    public static <T> T lookup(Class<T> type, String appId) {
        DispatchService service = (className, serviceName, methodName, args) -> {
            // Only AppCheckService.getAppId is answered; other calls throw, unlike the platform,
            // which dispatches them.
            if (!APP_CHECK_SERVICE.equals(className) || !"getAppId".equals(methodName)) {
                throw new UnsupportedOperationException(className + "." + methodName);
            }
            for (Object item : StubEnv.list("services")) {
                JSONObject json = (JSONObject) item;
                JSONArray appIds = json.getJSONArray("appIds");
                if (appIds != null && appIds.contains(appId)) {
                    return json.getString("instanceId");
                }
            }
            return null;
        };
        return type.cast(service);
    }
}
