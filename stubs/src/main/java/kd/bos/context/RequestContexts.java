package kd.bos.context;

/**
 * Stand-in support, not a platform class: lets the thread life cycle stand-in drop the current
 * request context when a thread's unit of work ends.
 */
public final class RequestContexts {

    private RequestContexts() {
    }

    public static void clear() {
        RequestContext.clear();
    }
}
