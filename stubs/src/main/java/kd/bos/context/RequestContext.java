package kd.bos.context;

/**
 * Stand-in for the platform's request context: the account, tenant and trace id of the work the
 * current thread does, kept in a thread-local.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String accountId;

    private String tenantId;

    private String traceId;

    /** A new context, made the current thread's. */
    public static RequestContext create() {
        RequestContext context = new RequestContext();
        CURRENT.set(context);
        return context;
    }

    /** The current thread's context, or null. */
    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        RequestContext context = CURRENT.get();
        return context == null ? create() : context;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
