package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpHandler;

import kd.bos.dts.monitor.DtsSyncMonitor;

/**
 * dts同步异常：/eye/excInfo
 * <p>
 * One row per DTS-enabled account (accountId, accountName, tenantId) with its sync exceptions.
 */
public class DtsExcInfoHanle extends SyncDetailHandel {

    // singleton
    private static final DtsExcInfoHanle instance = new DtsExcInfoHanle();

    /**
     * Same per-account walk as the parent, with each account's data under the key
     * "syncExceptions".
     */
    public DtsExcInfoHanle() {
        super("syncExceptions", DtsSyncMonitor::getSyncExceptions);
    }

    @Override
    public String[] getPaths() {
        return new String[] { "/eye/excInfo/", "/eye/excInfo" };
    }

    /**
     * Overridden so this class's own instance serves; the parent's instance would answer sync
     * details.
     */
    @Override
    public HttpHandler getHandler() {
        return instance;
    }
}
