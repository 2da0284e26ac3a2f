package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dts.monitor.DtsSyncMonitor;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;

/**
 * dts同步异常：/eye/excInfo
 * <p>
 * One row per DTS-enabled account (accountId, accountName, tenantId) with its sync exceptions.
 */
public class DtsExcInfoHanle extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static final Log LOGGER = LogFactory.getLog(DtsExcInfoHanle.class);

    // singleton
    private static final DtsExcInfoHanle instance = new DtsExcInfoHanle();

    @Override
    public String[] getPaths() {
        return new String[] { "/eye/excInfo/", "/eye/excInfo" };
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(2);
        try {
            response.put("data", getSyncExceptions());
            response.put("code", 0);
        } catch (Exception e) {
            LOGGER.error("query dts sync exception error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * Walks the accounts as DtsNodeHandel does, each in its own thread life cycle and request
     * context, and keeps those with DTS enabled.
     */
    private List<Map<String, Object>> getSyncExceptions() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Account account : AccountUtils.getAllAccountsOfCurrentEnv()) {
            ThreadLifeCycleManager.start();
            RequestContext context = RequestContext.create();
            context.setAccountId(account.getAccountId());
            context.setTenantId(account.getTenantId());
            try {
                if (DtsAccountPower.isAccountDtsEnable()) {
                    Map<String, Object> row = new LinkedHashMap<>(4);
                    row.put("accountId", account.getAccountId());
                    row.put("accountName", account.getAccountName());
                    row.put("tenantId", account.getTenantId());
                    row.put("syncExceptions", DtsSyncMonitor.getSyncExceptions());
                    rows.add(row);
                }
            } finally {
                ThreadLifeCycleManager.end();
            }
        }
        return rows;
    }
}
