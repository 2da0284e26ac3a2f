package kd.bos.redis;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the platform's Redis factory: one Jedis pool per URL. The pools of the system
 * property redis.serversForCache (comma-separated) open when the class loads. An XCache URL
 * ("xcache://host:port") is a Redis server too.
 */
public class RedisFactory {

    private static final Map<String, Object> poolMap = new ConcurrentHashMap<>();

    static {
        for (String url : System.getProperty("redis.serversForCache", "").split(",")) {
            if (!url.trim().isEmpty()) {
                pool(url.trim());
            }
        }
    }

    public static JedisClient getJedisClient(String url) {
        return new JedisClient(pool(url).getResource());
    }

    private static JedisPool pool(String url) {
        return (JedisPool) poolMap.computeIfAbsent(url, k -> {
            String redisUrl = RedisProtocols.isXCache(k) ? "redis://" + k.substring(RedisProtocols.XCACHE_PREFIX.length()) : k;
            return new JedisPool(URI.create(redisUrl));
        });
    }
}
