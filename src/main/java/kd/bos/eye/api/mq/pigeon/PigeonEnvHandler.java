/*
 * Answers pigeon environment requests, choosing an endpoint from the path text after "/env/". The
 * endpoints report whether the configured MQ type allows this monitor, return all accounts of the
 * current environment grouped by tenant, or return the MessageStatus values. Each branch fills the
 * shared data map and sets code 0. The initial -1 stays for an unknown endpoint or a caught
 * exception, and the JSON response is written in every case.
 */
package kd.bos.eye.api.mq.pigeon;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.eye.api.mq.pigeon.vo.PigeonSimpleAccountVO;
import kd.bos.eye.api.mq.pigeon.vo.PigeonSimpleAccountVOWrapper;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.failover.FailoverConfig;
import kd.bos.mq.support.QueueManager;
import kd.bos.pigeon.core.support.MessageStatus;
import kd.bos.util.JSONUtils;

public class PigeonEnvHandler extends AbstractPigeonHandler {
    private static final Log LOGGER = LogFactory.getLog(PigeonEnvHandler.class);

    private static final String PLACEHOLDER = "/env/";

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        response.setCode(-1);
        Map<String, Object> map = new HashMap<>(4);
        response.setData(map);

        try {
            EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            URI uri = exchange.getRequestURI();
            String reqPath = uri.getPath();
            int pos = reqPath.indexOf(PLACEHOLDER);
            // The endpoint is the path text after the first "/env/" and must equal a case label
            // exactly, for example "accountInfo".
            String endPoint = reqPath.substring(pos + PLACEHOLDER.length());

            switch (endPoint) {
                case "enable":
                    String region = "NotExistRegion##@@!!";
                    String mqType = "";
                    // The MQ type is read from the failover config when failover is enabled, and
                    // from QueueManager otherwise; both are given the same fixed region string.
                    if (FailoverConfig.MQ_FAILOVER_ENABLE) {
                        mqType = FailoverConfig.getMQType(region);
                    } else {
                        mqType = QueueManager.getMQType(region);
                    }

                    // A null type or "pigeon" reports enable true. Any other type reports false
                    // with a message naming that type. Code is 0 in both cases, so callers must
                    // check the enable field, not the code.
                    if (mqType == null || mqType.equals("pigeon")) {
                        map.put("enable", true);
                    } else {
                        response.setMsg("MQ monitor not support:" + mqType);
                        map.put("enable", false);
                    }
                    response.setCode(0);
                    break;
                case "accountInfo":
                    List<Account> allAccountsOfCurrentEnv = AccountUtils.getAllAccountsOfCurrentEnv();
                    // Accounts are grouped by tenant id, with a list created on the first account
                    // seen for each tenant. For example, accounts A1 and A2 of tenant T1 and B1 of
                    // T2 give two wrappers.
                    Map<String, List<PigeonSimpleAccountVO>> tenantId2accountListMap = new HashMap<>(4);
                    for (Account tempAccount : allAccountsOfCurrentEnv) {
                        List<PigeonSimpleAccountVO> simpleAccountVOList = tenantId2accountListMap.computeIfAbsent(tempAccount.getTenantId(), key -> new ArrayList<>());
                        PigeonSimpleAccountVO simpleAccountVO = new PigeonSimpleAccountVO();
                        simpleAccountVO.setTenantId(tempAccount.getTenantId());
                        simpleAccountVO.setAccountId(tempAccount.getAccountId());
                        simpleAccountVO.setAccountName(tempAccount.getAccountName());
                        simpleAccountVO.setAccountNumber(tempAccount.getAccountNumber());
                        simpleAccountVOList.add(simpleAccountVO);
                    }
                    // Wrappers follow HashMap iteration order, so the order of tenants is not
                    // guaranteed between calls.
                    List<PigeonSimpleAccountVOWrapper> simpleAccountWrapperList = new ArrayList<>(tenantId2accountListMap.size());
                    for (Map.Entry<String, List<PigeonSimpleAccountVO>> entry : tenantId2accountListMap.entrySet()) {
                        simpleAccountWrapperList.add(new PigeonSimpleAccountVOWrapper(entry.getKey(), entry.getValue()));
                    }
                    map.put("accountInfo", simpleAccountWrapperList);
                    response.setCode(0);
                    break;
                case "statusList":
                    MessageStatus[] values = MessageStatus.values();
                    // The enum constants are put into the map as an array and left to JSONUtils to
                    // serialise.
                    map.put("statusList", values);
                    response.setCode(0);
                    break;
            }
        } catch (Exception e) {
            response.setCode(-1);
            response.setMsg("PigeonEnvHandler exception, message: " + e.getMessage());
            LOGGER.error("PigeonEnvHandler exception, message: " + e);
        }
        // Serialisation is outside the try, so both success and error responses are written to the
        // exchange.
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

}
