package kd.bos.pigeon.elect;

import java.util.List;
import java.util.Map;

import kd.bos.dc.api.model.Account;
import kd.bos.mservice.monitor.ServiceInfo;

/**
 * Stand-in for the platform's pigeon cluster node: its service and the accounts it serves,
 * grouped by tenant.
 */
public class ElectorNode {

    private final ServiceInfo serviceInfo;

    private final Map<String, List<Account>> tenantId2accountListMap;

    public ElectorNode(ServiceInfo serviceInfo, Map<String, List<Account>> tenantId2accountListMap) {
        this.serviceInfo = serviceInfo;
        this.tenantId2accountListMap = tenantId2accountListMap;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public Map<String, List<Account>> getTenantId2accountListMap() {
        return tenantId2accountListMap;
    }
}
