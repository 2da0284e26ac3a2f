/*
 * Reports the DTS cluster layout as JSON: the global DTS switches, the accounts with DTS enabled,
 * and the monitored nodes that can run DTS, with the nodes that hold mastership marked. handle0
 * fills the switches and account list first, then calls getDtsAppList. That method combines
 * getMasters, which maps each elected master instance to its appids, with the node list from
 * EyeServerService. It filters nodes by the app-split and biz-run settings, marks masters and
 * sorts them first.
 */
package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.service.DtsMQueueDefManager;
import kd.bos.dts.service.DtsService;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.appinfo.EyeNodeInfo;
import kd.bos.eye.api.dts.master.ElectorMaster;
import kd.bos.eye.api.dts.vo.DtsAccountVO;
import kd.bos.eye.api.dts.vo.DtsAllInfoVO;
import kd.bos.eye.api.dts.vo.DtsAppVO;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.service.EyeServerService;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;

public class DtsNodeHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {
    private static final OpLogger OPLOGGER = OpLogManager.getLogger();

    private final Charset charset = Charset.forName("UTF-8");
    private static final Log LOGGER = LogFactory.getLog(DtsNodeHandel.class);
    // singleton
    private static final DtsNodeHandel instance = new DtsNodeHandel();

    @Override
    public String[] getPaths() {
        return new String[] {"/eye/dtsNode/", "/eye/dtsNode"};
    }

    @Override
    public HttpHandler getHandler() {
        // Returns the shared instance; request data stays in locals.
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(3);
        DtsAllInfoVO allInfoVO = new DtsAllInfoVO();
        // These settings and getEnableAccounts run before the try, so an exception from them
        // propagates out of handle0 instead of producing code -1.
        allInfoVO.setIsEnable(DtsUtils.dtsEnable());
        allInfoVO.setDtsRunAppid(DtsService.DTS_RUNNING_APPID);
        allInfoVO.setBizRunEnable(DtsUtils.dtsBizRunEnable());
        allInfoVO.setDtsAccountVOS(getEnableAccounts());
        // Code 0 is set up front and overwritten with -1 on failure. In that case data is left out
        // even though allInfoVO was partly filled.
        response.put("code", 0);
        try {
            allInfoVO.setDtsAppVOS(getDtsAppList(allInfoVO.getDtsRunAppid()));
            response.put("data", allInfoVO);
        } catch (Exception e) {
            LOGGER.error("query dts node error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
        }
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

    private List<DtsAppVO> getDtsAppList(String appId) {
        ArrayList<DtsAppVO> dtsAppVOList = new ArrayList<>(4);
        Map<String, Set<String>> masterAppidsMap = getMasters();
        Set<String> masterIds = new HashSet<>(3);
        Set<String> appIds = new HashSet<>(3);
        // Splits the master map into instance ids and the union of their appids. The running appid
        // appears there as the label "dts", so the biz-run filter below matches nodes on that
        // label.
        for (Map.Entry<String, Set<String>> entry : masterAppidsMap.entrySet()) {
            masterIds.add(entry.getKey());
            appIds.addAll(entry.getValue());
        }
        List<EyeNodeInfo> serverNodes = getSortedNodeInfos();
        // With apps split across nodes and biz-run off, only nodes whose appIds include the DTS
        // running appid are kept.
        if (Instance.isAppSplit() && !DtsUtils.dtsBizRunEnable()) {
            serverNodes = serverNodes.stream().filter(o -> ArrayUtils.contains(o.getAppIds(), appId))
                .collect(Collectors.toList());
        }
        // With biz-run on, a node is kept only if it hosts an appid that has an elected master.
        // When no appid has a master, appIds is empty and every node is dropped.
        if (DtsUtils.dtsBizRunEnable()) {
            serverNodes = serverNodes.stream().filter(o -> containsOneof(o.getAppIds(), appIds))
                .collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(serverNodes)) {
            return dtsAppVOList;
        }
        for (EyeNodeInfo nodeInfo : serverNodes) {
            DtsAppVO dtsAppVO = new DtsAppVO();
            dtsAppVO.setAppIds(nodeInfo.getAppIds());
            dtsAppVO.setHostIp(nodeInfo.getHostIp());
            dtsAppVO.setPort(nodeInfo.getMonitorPort());
            dtsAppVO.setInstanceId(nodeInfo.getInstanceId());
            if (masterIds.contains(nodeInfo.getInstanceId())) {
                dtsAppVO.setIsMaster(1);
                Set<String> appids = masterAppidsMap.get(nodeInfo.getInstanceId());
                // The appids come from a HashSet, so their order in the joined string is
                // unspecified; {"dts","a"} may give "dts,a" or "a,dts".
                dtsAppVO.setDtsRunAppids(joinArray(appids.toArray(new String[appids.size()]), ","));
            } else {
                dtsAppVO.setIsMaster(0);
            }
            dtsAppVO.setStartTime(nodeInfo.getStartTime());
            dtsAppVOList.add(dtsAppVO);
        }
        // Collections.sort is stable, so masters (1) come before other nodes (0), and each group
        // keeps the order getAllEyeNodes returned.
        Collections.sort(dtsAppVOList, Comparator.comparing(DtsAppVO::getIsMaster).reversed());
        return dtsAppVOList;
    }

    /**
     * Builds a map from master instance id to the appids it is master for. A single-node setup
     * asks only about the running appid, and biz-run adds every configured DTS appid to it.
     */
    private Map<String, Set<String>> getMasters() {
        // appid与dts实例的绑定配置
        Set<String> dtsAppids = new HashSet<>(2);
        if (DtsUtils.dtsBizRunEnable()) {
            dtsAppids = DtsMQueueDefManager.getDtsAppids();
            dtsAppids.add(DtsService.DTS_RUNNING_APPID);
        } else {
            // 单点dts
            dtsAppids.add(DtsService.DTS_RUNNING_APPID);
        }

        Map<String, Set<String>> masterAppidsMap = new HashMap<>(3);
        for (String appid : dtsAppids) {
            String instanceId = ElectorMaster.getMasterByAppId(appid);
            // Appids with no elected master are skipped, so they name no instance.
            if (instanceId == null) {
                continue;
            }
            Set<String> appids = masterAppidsMap.get(instanceId);
            if (appids == null) {
                appids = new HashSet<>(2);
                masterAppidsMap.put(instanceId, appids);
            }
            // The running appid is recorded under the label "dts" instead of its own id; the match
            // ignores case.
            if (appid.equalsIgnoreCase(DtsService.DTS_RUNNING_APPID)) {
                appids.add("dts");
                continue;
            }
            appids.add(appid);
        }
        return masterAppidsMap;
    }

    /**
     * For example, ["a","b"] with "," gives "a,b"; an empty array gives "".
     */
    private static String joinArray(String[] array, String delim) {
        StringBuilder sb = new StringBuilder();
        int n = array.length;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(delim);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Returns true as soon as any element of the set is found in the array. An empty set gives
     * false.
     */
    private static boolean containsOneof(Object[] array, Set<String> objectToFindArray) {
        for (Object objectToFind : objectToFindArray) {
            if (ArrayUtils.indexOf(array, objectToFind) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the node list from EyeServerService as given, in whatever order that call produces.
     */
    private List<EyeNodeInfo> getSortedNodeInfos() {
        return EyeServerService.getAllEyeNodes();
    }

    /**
     * Each account runs inside its own thread lifecycle and request context, closed in finally.
     * Only accounts for which isAccountDtsEnable holds are listed. An exception for one account
     * stops the loop for all accounts.
     */
    private List<DtsAccountVO> getEnableAccounts() {
        List<DtsAccountVO> dtsAccountDTOS = new ArrayList<>();
        List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        accounts.forEach(account -> {
            ThreadLifeCycleManager.start();
            RequestContext context = RequestContext.create();
            context.setAccountId(account.getAccountId());
            context.setTenantId(account.getTenantId());
            try {
                if (DtsAccountPower.isAccountDtsEnable()) {
                    DtsAccountVO dtsAccountDTO = new DtsAccountVO();
                    dtsAccountDTO.setAccountId(account.getAccountId());
                    dtsAccountDTO.setAccountName(account.getAccountName());
                    dtsAccountDTO.setTenantId(account.getTenantId());
                    dtsAccountDTOS.add(dtsAccountDTO);
                }
            } finally {
                ThreadLifeCycleManager.end();
            }
        });
        return dtsAccountDTOS;
    }

}
