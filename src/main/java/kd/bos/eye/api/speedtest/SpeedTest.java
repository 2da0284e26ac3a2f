/*
 * Contract for a single speed-test item, with default wall-clock timing and status classification.
 * test() times doTest, and getTestResult stores the elapsed milliseconds, a description and status
 * 1, 2 or 3 in a TestResultInfo, or -1 if doTest throws. Implementations override test(), the
 * limits or getStatusDes when they measure differently.
 */
package kd.bos.eye.api.speedtest;

import kd.bos.eye.enterprise.LangRes;

/** 
 * 测速接口，便于实现不同的测速方法
 * 
 *
 */
public interface SpeedTest {
	/**
	 * Performs one test run and signals failure by throwing.
	 */
	void doTest();
	/**
	 * 测试项名，比如mc,redis
	 * 
	 * @return
	 */
	String getName();

	/**
	 * Extra per-step detail appended to the description; it is empty unless overridden.
	 */
	default String getLastDetailTestInfo() {
		return "";
	}

	/**
	 * 要测试的地址
	 * 
	 * @return
	 */
	String getUrl();
	/**
	 * 描述 如何测试，用了什么办法
	 * 
	 * @return
	 */
	String getDes();

	/**
	 * Elapsed wall-clock time of doTest in milliseconds.
	 */
	default long test() {
		long start = System.currentTimeMillis();
		doTest();
		return System.currentTimeMillis() - start;
	}

	/**
	 * 默认状态区分 <=10,(10,100]，>100 ms
	 * 
	 * @param info
	 */
	default void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// Example: 10 ms gives status 1, 11 ms gives 2 and 101 ms gives 3. A negative elapsed
			// time leaves the status unset.
			if (timestamp >= 0 && timestamp <= 10) {
				info.setStatus(1);
			} else if (timestamp > 10 && timestamp <= 100) {
				info.setStatus(2);
			} else if (timestamp > 100) {
				info.setStatus(3);
			}
			info.setTimestap(timestamp);
		} catch (Exception e) {
			// -1 marks a failed run, and the exception message replaces the detail text.
			info.setTimestap(-1L);
			info.setDes(getDes() + ",exception:" + e.getMessage());
		}
	}

	default String getStatusDes() {
		return LangRes.get("SpeedTestStatusDes_0", "Normal: {0}, Slow: {1}, Very Slow: {2}", "<=10ms", ">10ms&<=100ms",
				">100ms");
	}
}
