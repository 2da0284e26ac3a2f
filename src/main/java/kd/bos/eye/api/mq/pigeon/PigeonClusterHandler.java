/*
 * Answers pigeon cluster monitoring requests, choosing an endpoint from the path text after
 * "/cluster/". The endpoints are: the candidate node, the master/slave elector nodes with their
 * accounts, the scheduled tasks per biz type, the summed dispatch queue and active-thread counts,
 * and the queues without a route. Every branch writes into one shared data map and sets code 0 on
 * success. The response starts at code -1, so an unknown endpoint or any caught exception leaves
 * -1; the JSON is written in both cases. The candidate's instance id comes from a remote call to
 * the pigeon app and is then matched against the local service list.
 */
package kd.bos.eye.api.mq.pigeon;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.eye.api.mq.pigeon.vo.PigeonElectorNodeVO;
import kd.bos.eye.api.mq.pigeon.vo.PigeonSchQueueVO;
import kd.bos.eye.api.mq.pigeon.vo.PigeonServiceInfoVO;
import kd.bos.eye.api.mq.pigeon.vo.PigeonSimpleAccountVO;
import kd.bos.eye.api.mq.pigeon.vo.PigeonSimpleAccountVOWrapper;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.govern.StorageType;
import kd.bos.government.storage.Storage;
import kd.bos.government.storage.StorageFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.mq.failover.FailoverConfig;
import kd.bos.mq.pigeon.PigeonQueueManager;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.pigeon.core.sch.PigeonSch;
import kd.bos.pigeon.core.sch.PigeonSchService;
import kd.bos.pigeon.core.store.db.IStoreDbConfig;
import kd.bos.pigeon.dispatch.mservice.DispatchServiceFactory;
import kd.bos.pigeon.elect.ElectorManager;
import kd.bos.pigeon.elect.ElectorNode;
import kd.bos.pigeon.elect.ElectorRole;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;

public class PigeonClusterHandler extends AbstractPigeonHandler {
    private static final Log LOGGER = LogFactory.getLog(PigeonClusterHandler.class);
    private static final String resourceIdPrefix = "PigeonClusterHandler_";
    private static final StorageType storageType;
    private static final Storage storage;

    static {
        // The storage type comes from the system property apm.gov.invoke.report.storage.type,
        // defaulting to the Elasticsearch type. It and the storage object are resolved once, when
        // the class loads.
        storageType = StorageType.getStorageType(System.getProperty("apm.gov.invoke.report.storage.type", StorageType.ELASTICSEARCH.value()));
        storage = StorageFactory.getStorage(storageType);
    }

    private static final String PLACEHOLDER = "/cluster/";

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        // Starting at -1 means a path that matches no case still returns -1, with an empty data
        // map.
        response.setCode(-1);
        Map<String, Object> map = new HashMap<>(4);
        response.setData(map);

        try {
            EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            URI uri = exchange.getRequestURI();
            String reqPath = uri.getPath();
            int pos = reqPath.indexOf(PLACEHOLDER);
            // The endpoint is everything after the first "/cluster/". For example,
            // ".../cluster/proxy/execution/count" gives "proxy/execution/count". The switch needs
            // an exact match, so a trailing slash matches no case.
            String endPoint = reqPath.substring(pos + PLACEHOLDER.length());

            switch (endPoint) {
                case "node/candidate":
                    // The instance id comes from the remote pigeon app, then the local service
                    // list is scanned for the service with that id.
                    String instanceId = getPigeonCandidateInstanceId();
                    List<ServiceInfo> serviceInfoList = ServiceInfoFactory.get().getServiceList();
                    for (ServiceInfo tempServiceInfo : serviceInfoList) {
                        // If no service matches, "candidate" is never put into the map, yet the
                        // response still reports code 0.
                        if (!tempServiceInfo.getInstanceId().equals(instanceId)) {
                            continue;
                        }
                        PigeonServiceInfoVO pigeonServiceInfoVO = new PigeonServiceInfoVO();
                        pigeonServiceInfoVO.setIp(tempServiceInfo.getIp());
                        pigeonServiceInfoVO.setMonitorPort(tempServiceInfo.getMonitorPort());
                        pigeonServiceInfoVO.setInstanceId(tempServiceInfo.getInstanceId());
                        map.put("candidate", pigeonServiceInfoVO);
                        // Only the first matching service is reported.
                        break;
                    }
                    response.setCode(0);
                    break;
                case "proxy/node/masterSlave":
                    List<PigeonElectorNodeVO> masterSlaveElectorNodeVOList = new ArrayList<>(10);
                    //组装master
                    ElectorNode masterNode = ElectorManager.getMasterNode();
                    // With failover enabled, a missing master (for example, while the application
                    // is stopping) returns an empty masterSlaveList with code 0 instead of
                    // converting a null node.
                    if (FailoverConfig.MQ_FAILOVER_ENABLE && masterNode == null) {
                        // 应用停止等场景，集群没有节点
                        map.put("masterSlaveList", masterSlaveElectorNodeVOList);
                        response.setCode(0);
                        break;
                    }
                    PigeonElectorNodeVO masterElectorNodeVO = convertMonitorElectorNodeVO(masterNode);
                    // The master is always the first element of the list; slaves follow in the
                    // iteration order of the returned set.
                    masterElectorNodeVO.setType(ElectorRole.MASTER.getDesc());
                    masterSlaveElectorNodeVOList.add(masterElectorNodeVO);
                    //组装slave
                    Set<ElectorNode> slaveNodeSet = ElectorManager.getCopySlaveNodeSet();
                    if (CollectionUtils.isNotEmpty(slaveNodeSet)) {
                        for (ElectorNode tempElectorNode : slaveNodeSet) {
                            PigeonElectorNodeVO tempElectorNodeVO = convertMonitorElectorNodeVO(tempElectorNode);
                            tempElectorNodeVO.setType(ElectorRole.SLAVE.getDesc());
                            masterSlaveElectorNodeVOList.add(tempElectorNodeVO);
                        }
                    }
                    map.put("masterSlaveList", masterSlaveElectorNodeVOList);
                    response.setCode(0);
                    break;
                case "proxy/schedule/schTask":
                    Collection<PigeonSchService> allBiztypePigeonSchService = PigeonSchService.getAllPigeonSchService();
                    // One queue object per biz type is added to the list before its items are
                    // filled, which works because the list holds the reference that is filled in
                    // afterwards.
                    List<PigeonSchQueueVO> queueVOList = new ArrayList<>(allBiztypePigeonSchService.size());
                    for (PigeonSchService tempPigeonSchService : allBiztypePigeonSchService) {
                        String bizType = tempPigeonSchService.getBizType();
                        PigeonSchQueueVO queueVO = new PigeonSchQueueVO(bizType);
                        queueVOList.add(queueVO);
                        PigeonSch pigeonSch = tempPigeonSchService.getPigeonSch();
                        //获取该容器的调度任务信息
                        PigeonSch.Item[] itemArray = pigeonSch.getQueue();
                        List<PigeonSchQueueVO.PigeonSchItemVO> itemVOList = new ArrayList<>(itemArray.length);
                        queueVO.setItemVOList(itemVOList);
                        for (PigeonSch.Item tempItem : itemArray) {
                            PigeonSchQueueVO.PigeonSchItemVO tempItemVO = new PigeonSchQueueVO.PigeonSchItemVO();
                            // Each scheduled item's tenant and account fields are found by
                            // resolving the account id stored in that item's request context.
                            Account tempAccount = AccountUtils.getAccountById(tempItem.getRequestContext().getAccountId());
                            tempItemVO.setTenantId(tempAccount.getTenantId());
                            tempItemVO.setAccountId(tempAccount.getAccountId());
                            tempItemVO.setAccountName(tempAccount.getAccountName());
                            tempItemVO.setAccountNumber(tempAccount.getAccountNumber());
                            tempItemVO.setTaskName(tempItem.getTask().getName());
                            tempItemVO.setTaskInterval(tempItem.getTask().getInterval());
                            // The scheduled time is read as epoch milliseconds through Date(long)
                            // and formatted down to whole seconds.
                            tempItemVO.setTaskNextRunTime(DateUtils.formatDate(new Date(tempItem.getScheduledTime()), "yyyy-MM-dd HH:mm:ss"));
                            itemVOList.add(tempItemVO);
                        }
                    }
                    map.put("taskList", queueVOList);
                    response.setCode(0);
                    break;
                case "proxy/execution/count":
                    int totalTaskQueueCount = 0;
                    int totalActiveThreadCount = 0;
                    // Totals are summed over the biz type of every IStoreDbConfig provider. For
                    // example, queue sizes 3 and 4 with thread counts 1 and 2 give 7 and 3.
                    ServiceLoader<IStoreDbConfig> dbConfigServiceLoader = ServiceLoader.load(IStoreDbConfig.class);
                    for (IStoreDbConfig tempStoreDbConfig : dbConfigServiceLoader) {
                        String bizType = tempStoreDbConfig.bizType();
                        int taskQueueSize = DispatchServiceFactory.getTaskQueueSize(bizType);
                        totalTaskQueueCount += taskQueueSize;
                        int activeThreadCount = DispatchServiceFactory.getActiveThreadCount(bizType);
                        totalActiveThreadCount += activeThreadCount;
                    }
                    map.put("totalTaskQueueCount", totalTaskQueueCount);
                    map.put("totalActiveThreadCount", totalActiveThreadCount);
                    response.setCode(0);
                    break;
                case "queue/status":
                    Set<String> noRouteQueueNameSet = PigeonQueueManager.getNoRouteQueueNameSet();
                    // The set is stored as it is, so it is serialised as a JSON array of queue
                    // names.
                    map.put("noRouteQueueList", noRouteQueueNameSet);
                    response.setCode(0);
                    break;
            }
        } catch (Exception e) {
            response.setCode(-1);
            response.setMsg("PigeonClusterHandler exception, message: " + e.getMessage());
            // String concatenation logs the exception's toString, meaning its class and message,
            // while the response carries only getMessage.
            LOGGER.error("PigeonClusterHandler exception, message: " + e);
        }
        // Serialisation sits outside the try, so a response is written both after success and
        // after a caught exception.
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

    /**
     * Copies the node's instance id, IP and monitor port, then builds one account wrapper per
     * tenant entry of the node's tenant-to-accounts map. Each wrapper holds that tenant's accounts
     * reduced to id, name, number and tenant id.
     */
    private PigeonElectorNodeVO convertMonitorElectorNodeVO(ElectorNode electorNode) {
        PigeonElectorNodeVO electorNodeVO = new PigeonElectorNodeVO();
        PigeonServiceInfoVO serviceInfoVO = new PigeonServiceInfoVO();
        serviceInfoVO.setInstanceId(electorNode.getServiceInfo().getInstanceId());
        serviceInfoVO.setIp(electorNode.getServiceInfo().getIp());
        serviceInfoVO.setMonitorPort(electorNode.getServiceInfo().getMonitorPort());
        electorNodeVO.setServiceInfo(serviceInfoVO);

        List<PigeonSimpleAccountVOWrapper> simpleAccountWrapperList = new ArrayList<>(electorNode.getTenantId2accountListMap().size());
        for (Map.Entry<String, List<Account>> entry : electorNode.getTenantId2accountListMap().entrySet()) {
            String tenantId = entry.getKey();
            List<Account> accountList = entry.getValue();
            List<PigeonSimpleAccountVO> simpleAccountList = new ArrayList<>(accountList.size());
            for (Account tempAccount : accountList) {
                PigeonSimpleAccountVO simpleAccountVO = new PigeonSimpleAccountVO();
                simpleAccountVO.setAccountId(tempAccount.getAccountId());
                simpleAccountVO.setAccountName(tempAccount.getAccountName());
                simpleAccountVO.setAccountNumber(tempAccount.getAccountNumber());
                simpleAccountVO.setTenantId(tempAccount.getTenantId());
                simpleAccountList.add(simpleAccountVO);
            }
            simpleAccountWrapperList.add(new PigeonSimpleAccountVOWrapper(tenantId, simpleAccountList));
        }
        electorNodeVO.setAccountInfo(simpleAccountWrapperList);
        return electorNodeVO;
    }

    /**
     * A trace id is created only when the current request context has none. Then the pigeon app id
     * is resolved through ServiceLookup and the app-check service on that app is invoked.
     */
    private String getPigeonCandidateInstanceId() {
        String pigeonAppId = "pigeon";
        RequestContext rc = RequestContext.getOrCreate();
        if (rc.getTraceId() == null) {
            rc.setTraceId(TraceIdUtil.createTraceIdString());
        }

        pigeonAppId = ServiceLookup.getServiceAppId(pigeonAppId);
        DispatchService service = ServiceLookup.lookup(DispatchService.class, pigeonAppId);
        // The remote result is cast to String and taken as the instance id of the pigeon node that
        // answered.
        String instanceId = (String) service.invoke("kd.bos.ha.http.service.healthcheck.appcheck.AppCheckService", "AppCheckService", "getAppId");
        return instanceId;
    }

}
