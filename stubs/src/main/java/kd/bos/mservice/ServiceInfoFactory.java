package kd.bos.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's service registry: the cluster's services are the host file's
 * "services" list (instanceId, ip, monitorPort, appIds, startTime).
 */
public class ServiceInfoFactory {

    private static final ServiceInfoFactory INSTANCE = new ServiceInfoFactory();

    public static ServiceInfoFactory get() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        List<ServiceInfo> services = new ArrayList<>();
        for (Object item : StubEnv.list("services")) {
            JSONObject json = (JSONObject) item;
            ServiceInfo info = new ServiceInfo();
            info.setInstanceId(json.getString("instanceId"));
            info.setIp(json.getString("ip"));
            info.setMonitorPort(json.getIntValue("monitorPort"));
            info.setAppIds(json.getJSONArray("appIds") == null ? new String[0]
                    : json.getJSONArray("appIds").toArray(new String[0]));
            info.setStartTime(json.getString("startTime"));
            services.add(info);
        }
        return services;
    }
}
