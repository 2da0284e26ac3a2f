/*
 * Measures Redis latency for one pool URL. With no method given, doTest runs set, get and del on
 * one key, and the wall-clock time of all three is the result. With a method, the key is prepared
 * first and only that single command is timed, then the key is deleted. getTestResult maps the
 * milliseconds to status 1 up to 5, 2 up to 20 and 3 above.
 */
package kd.bos.eye.api.speedtest;

import kd.bos.eye.enterprise.LangRes;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

/**
 * redis测速
 * 
 *
 */
public class RedisSpeedTest implements SpeedTest {
	private static final Log logger = LogFactory.getLog(RedisSpeedTest.class);
	private String url;
	private String testMethod;
	/**
	 * The key includes the instance id so that tests from different instances do not share a key.
	 */
	private static final String MAGIC = "speedtest-k-"+ Instance.getInstanceId();
	public RedisSpeedTest(String url, String testMethod) {
		this.url = url;
		this.testMethod = testMethod;
	}
	/**
	 * Leaves testMethod null, which selects the combined set/get/del round in test() and getDes().
	 */
	public RedisSpeedTest(String url) {
		this.url = url;
	}

	@Override
	public long test() {
		if(testMethod == null) {
			long start = System.currentTimeMillis();
			doTest();
			return System.currentTimeMillis() - start;
		}
		try(JedisClient client = RedisFactory.getJedisClient(url)){
			String key = MAGIC+"-"+testMethod;
			// Writes the key before the timer starts, so "get" and "del" act on an existing key
			// and the setup time is not counted.
			client.set(key, MAGIC);
			long start = System.currentTimeMillis();
			if("set".equals(testMethod)) {
				client.set(key, MAGIC);
			} else if("get".equals(testMethod)) {
				client.get(key);
			} else {
				// Any method name other than "set" or "get" runs del.
				client.del(key);
			}
			long testTime = System.currentTimeMillis() - start;
			// Removes the key after timing; try-with-resources then closes the client even if a
			// command throws.
			client.del(key);
			return testTime;
		}
	}

	@Override
	public void doTest(){
		try(JedisClient client = RedisFactory.getJedisClient(url)){
			client.set(MAGIC, MAGIC);
			client.get(MAGIC);
			client.del(MAGIC);
		}
	}

	@Override
	public String getName() {
		return "Redis";
	}

	@Override
	public String getUrl() {
		int i = url.lastIndexOf('/');
		if (i != -1) {
			return url.substring(0, i);
		}
		return url;
	}

	@Override
	public String getDes() {
		return testMethod == null ? "set/get/del" : testMethod;
	}

	@Override
	public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// Example: 3 ms gives status 1, 12 ms gives 2 and 25 ms gives 3.
			if (timestamp >= 0 && timestamp <= 5) {
				info.setStatus(1);
			} else if (timestamp > 5 && timestamp <= 20) {
				info.setStatus(2);
			} else if (timestamp > 20) {
				info.setStatus(3);
			}
			info.setTimestap(timestamp);
		} catch (Exception e) {
			logger.error(e);
			info.setTimestap(-1L);
			info.setDes(getDes() + ",exception:" + e.getMessage());
		}
	}

	@Override
	public String getStatusDes() {
		return LangRes.get("SpeedTestStatusDes_0", "Normal: {0}, Slow: {1}, Very Slow: {2}", "<=5ms", ">5ms&<=20ms",
				">20ms");
	}
}
