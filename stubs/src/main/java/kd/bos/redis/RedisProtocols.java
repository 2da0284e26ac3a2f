package kd.bos.redis;

/**
 * Stand-in for the platform's Redis URL protocols: an XCache pool's URL starts with "xcache://".
 */
public class RedisProtocols {

    static final String XCACHE_PREFIX = "xcache://";

    public static boolean isXCache(String url) {
        return url != null && url.startsWith(XCACHE_PREFIX);
    }
}
