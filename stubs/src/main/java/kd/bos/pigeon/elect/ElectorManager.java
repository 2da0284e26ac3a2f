package kd.bos.pigeon.elect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's pigeon elector: the master is the host file's "pigeon"."master" and
 * the slaves its "pigeon"."slaves", each {instanceId, ip, monitorPort, accounts: [accountId]}.
 */
public class ElectorManager {

    /** The master node, or null when there is none. */
    public static ElectorNode getMasterNode() {
        JSONObject master = StubEnv.section("pigeon").getJSONObject("master");
        return master == null ? null : toNode(master);
    }

    public static Set<ElectorNode> getCopySlaveNodeSet() {
        Set<ElectorNode> slaves = new LinkedHashSet<>();
        JSONArray nodes = StubEnv.section("pigeon").getJSONArray("slaves");
        for (Object node : nodes == null ? new JSONArray() : nodes) {
            slaves.add(toNode((JSONObject) node));
        }
        return slaves;
    }

    private static ElectorNode toNode(JSONObject json) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setInstanceId(json.getString("instanceId"));
        serviceInfo.setIp(json.getString("ip"));
        serviceInfo.setMonitorPort(json.getIntValue("monitorPort"));
        Map<String, List<Account>> tenantId2accountListMap = new LinkedHashMap<>();
        JSONArray accountIds = json.getJSONArray("accounts");
        for (Object accountId : accountIds == null ? new JSONArray() : accountIds) {
            Account account = AccountUtils.getAccountById(String.valueOf(accountId));
            tenantId2accountListMap.computeIfAbsent(account.getTenantId(), key -> new ArrayList<>()).add(account);
        }
        return new ElectorNode(serviceInfo, tenantId2accountListMap);
    }
}
