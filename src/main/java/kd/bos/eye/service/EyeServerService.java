package kd.bos.eye.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.eye.api.appinfo.EyeNodeInfo;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;

/**
 * Reads the eye nodes of the cluster from the platform's service registry.
 */
public class EyeServerService {

    /**
     * Every registered service of the cluster as an eye node, ordered by host ip and then monitor
     * port.
     */
    public static List<EyeNodeInfo> getAllEyeNodes() {
        List<ServiceInfo> services = ServiceInfoFactory.get().getServiceList();
        List<EyeNodeInfo> nodes = new ArrayList<>(services.size());
        for (ServiceInfo service : services) {
            EyeNodeInfo node = new EyeNodeInfo();
            node.setHostIp(service.getIp());
            node.setMonitorPort(service.getMonitorPort());
            node.setInstanceId(service.getInstanceId());
            node.setAppIds(service.getAppIds());
            node.setStartTime(service.getStartTime());
            nodes.add(node);
        }
        nodes.sort(Comparator.comparing(EyeNodeInfo::getHostIp, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparingInt(EyeNodeInfo::getMonitorPort));
        return nodes;
    }
}
