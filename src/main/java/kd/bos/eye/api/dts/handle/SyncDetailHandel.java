/*
 * Builds a JSON list with one row for each account of the current environment that has DTS
 * enabled. Each row holds the account's identity and one value from a supplier, stored under a
 * configurable key. The no-argument constructor reports sync details. A subclass passes its own
 * key and supplier, as the exception listing does with syncExceptions. handle0 wraps the rows as
 * data with code 0, or answers code -1 with errorMsg.
 */
package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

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
 * dts同步明细：/eye/syncDetail
 * <p>
 * One row per DTS-enabled account (accountId, accountName, tenantId) with its sync details; a
 * subclass lists another part of the account's DTS state the same way.
 */
public class SyncDetailHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static final Log LOGGER = LogFactory.getLog(SyncDetailHandel.class);

    // singleton
    private static final SyncDetailHandel instance = new SyncDetailHandel();

    /**
     * The JSON key under which each row carries the supplier's value.
     */
    private final String dataKey;

    /**
     * Takes no argument and is called while an account's request context is set, so any account
     * data it returns must come from that context.
     */
    private final Supplier<Object> accountData;

    public SyncDetailHandel() {
        this("syncDetails", DtsSyncMonitor::getSyncDetails);
    }

    protected SyncDetailHandel(String dataKey, Supplier<Object> accountData) {
        this.dataKey = dataKey;
        this.accountData = accountData;
    }

    @Override
    public String[] getPaths() {
        return new String[] { "/eye/syncDetail/", "/eye/syncDetail" };
    }

    @Override
    public HttpHandler getHandler() {
        // Returns the static instance of this class rather than this object. A subclass overrides
        // this to hand out its own instance.
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(2);
        try {
            response.put("data", getAccountRows());
            response.put("code", 0);
        } catch (Exception e) {
            // On failure the reply has code and errorMsg but no data key.
            LOGGER.error("query dts " + dataKey + " error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * Walks the accounts as DtsNodeHandel does, each in its own thread life cycle and request
     * context, and keeps those with DTS enabled.
     */
    private List<Map<String, Object>> getAccountRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Account account : AccountUtils.getAllAccountsOfCurrentEnv()) {
            // Start and end bracket each account, and end sits in the finally block so it runs
            // even when the DTS check or the supplier throws.
            ThreadLifeCycleManager.start();
            RequestContext context = RequestContext.create();
            context.setAccountId(account.getAccountId());
            context.setTenantId(account.getTenantId());
            try {
                // Relies on the account and tenant just set on the context, so those two lines
                // must come before this check.
                if (DtsAccountPower.isAccountDtsEnable()) {
                    // Insertion order keeps the JSON keys as accountId, accountName, tenantId,
                    // then the data key. Four entries fit the capacity.
                    Map<String, Object> row = new LinkedHashMap<>(4);
                    row.put("accountId", account.getAccountId());
                    row.put("accountName", account.getAccountName());
                    row.put("tenantId", account.getTenantId());
                    // A throw here stops the loop. handle0 then answers code -1 with no rows at
                    // all.
                    row.put(dataKey, accountData.get());
                    rows.add(row);
                }
            } finally {
                ThreadLifeCycleManager.end();
            }
        }
        return rows;
    }
}
