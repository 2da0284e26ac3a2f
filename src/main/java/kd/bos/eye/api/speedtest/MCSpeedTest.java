/*
 * Times one call to the MC data service API, passing the cluster name and a random key. The call
 * counts as successful if it returns normally or throws a KDException whose error code is "626".
 * The default test() from SpeedTest measures wall-clock time, and getTestResult maps it to status
 * 1 up to 250 ms, 2 up to 500 ms and 3 above.
 */
package kd.bos.eye.api.speedtest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dc.utils.MCApiUtil;
import kd.bos.exception.KDException;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * mc服务测速
 *
 */
public class MCSpeedTest implements SpeedTest {
	private static final Log logger = LogFactory.getLog(MCSpeedTest.class);
	private String url;
	public static final String MC_API_GET_MC_DATA = "/kapi/app/mc/DataSaveGetService";
	public MCSpeedTest(String url) {
		this.url = url;
	}

	@Override
	public void doTest() {
		// A fresh UUID key on each run means no earlier run's stored value can affect the lookup.
		Map<String, Object> map = new HashMap<>(3);
		map.put("DCID", Instance.getClusterName());
		map.put("key", UUID.randomUUID().toString());
		try {
			MCApiUtil.getMCAPIInfo(MC_API_GET_MC_DATA, true, null, map);
		} catch (Exception e) {
			// 仅错误码为626的KDException视为调用成功
			if(!(e instanceof KDException)) {
				throw new RuntimeException(e.getMessage(), e);
			}
			// Only the code string is compared, so a KDException with any other code fails the
			// test and is reported as -1.
			if(!"626".equals(((KDException)e).getErrorCode().getCode())) {
				throw new RuntimeException(e.getMessage(), e);
			}

		}
	}

	@Override
	public String getName() {
		return "MC";
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getDes() {
		return "test getMCAPIInfo";
	}

	@Override
	public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			// getLastDetailTestInfo is the interface default here, so the description ends with a
			// trailing space.
			info.setDes(getDes()+" "+getLastDetailTestInfo());
			if (timestamp >= 0 && timestamp <= 250) {
				info.setStatus(1);
			}else if(timestamp > 250&&timestamp<=500){
				info.setStatus(2);
			}else if(timestamp > 500){
				info.setStatus(3);
			}
			info.setTimestap(timestamp);
		} catch (Exception e) {
			logger.error(e);
			info.setTimestap(-1L);
			info.setDes(getDes()+",exception:"+e.getMessage());
		}		
	}
	
	@Override
	public String getStatusDes() {
		return LangRes.get("SpeedTestStatusDes_0", "Normal: {0}, Slow: {1}, Very Slow: {2}", "<=250ms",">250ms&<=500ms",">500ms");
	}
}
