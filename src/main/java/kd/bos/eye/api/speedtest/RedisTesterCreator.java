/*
 * Builds one Redis speed test per pool URL and command (set, get, del) by reading the pool map
 * inside RedisFactory. Non-XCache URLs become RedisSpeedTest items first, then XCache URLs become
 * XCacheSpeedTest items. Any failure returns whatever has been collected so far, which may be
 * empty.
 */
package kd.bos.eye.api.speedtest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.redis.RedisProtocols;

/**
 * redis数据中心测速项创建
 */
public class RedisTesterCreator implements TesterCreator {

	/**
	 * Each pool key produces one tester per entry, so three entries give three testers per URL.
	 */
	private static String[] methods = {"set", "get", "del"};

	@Override
	public List<SpeedTest> getTesters() {
		List<SpeedTest> testls = new ArrayList<>();
		try {
			Class<?> redisfactorycl = Class.forName("kd.bos.redis.RedisFactory");
			// Reads the private static field poolMap by reflection. A static field ignores the
			// object passed to field.get, so passing the Class object still works.
			Field field = redisfactorycl.getDeclaredField("poolMap");
			field.setAccessible(true);

			Map<String, Object> poolmap = (Map<String, Object>) field.get(redisfactorycl);
			// Two passes keep all Redis testers ahead of all XCache testers in the returned list,
			// with entries in the map's iteration order.
			poolmap.forEach((k,v)->{
				for(String m : methods) {
					if(!RedisProtocols.isXCache(k)){
						testls.add(new RedisSpeedTest(k, m));
					}
				}
			});
			poolmap.forEach((k,v)->{
				for(String m : methods) {
					if(RedisProtocols.isXCache(k)){
						testls.add(new XCacheSpeedTest(k, m));
					}
				}
			});
			return testls;
		} catch (Exception e) {
			// If the field is missing or the cast or read fails, the exception is swallowed and
			// the partial, possibly empty, list is returned.
			return testls;
		}
	}
}
