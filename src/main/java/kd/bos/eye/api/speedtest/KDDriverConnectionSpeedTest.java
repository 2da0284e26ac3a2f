/*
 * Times a direct, non-pooled JDBC connection made through KDDriverUtil with the user and password
 * properties. It then prepares and runs "select 1" and closes, timing each step separately. The
 * Oracle check in the constructor raises the status limits, and getStatusDes reports the same
 * ranges. test() returns the summed step times, and getTestResult maps them to status 1, 2 or 3,
 * or records -1 on failure.
 */
package kd.bos.eye.api.speedtest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.eye.enterprise.LangRes;
import kd.bos.ksql.shell.KDDriverUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.testspeed.DetailSpeedItem;

/**
 * 数据库直连（非连接池）测速
 *
 *
 */
public class KDDriverConnectionSpeedTest implements SpeedTest{
	private static final Log logger = LogFactory.getLog(KDDriverConnectionSpeedTest.class);
	private String url;
	private String user;
	private String lastDetailTestInfo = "";
	Properties p = new Properties();
	/**
	 * Default limits are 50 and 100 ms. The constructor raises them to 100 and 150 ms when the URL
	 * names Oracle.
	 */
	private int slow =50;
	private int supperSlow = 100;
	private boolean isOracle = false;
	private long testTime;

	public KDDriverConnectionSpeedTest(String url, String user) {
		this.url = url;
		this.user=user;
		// Parses the URL the same way getUrl does; the text after ":jdbc:" must start with
		// "oracle" for the Oracle limits to apply.
		String name = url.substring(url.indexOf(":jdbc:") + 6);
		if (name.startsWith("oracle")) {
			slow =100;
			supperSlow = 150;
			isOracle = true;
		}
	}

	@Override
	public void doTest(){
		try {
			// The user set here and the password from setPassword are both passed to
			// KDDriverUtil.connect. Call setPassword before doTest.
			p.setProperty("user",user);
			List<DetailSpeedItem> ls = new ArrayList<>(2);
			StringBuilder builder = new StringBuilder(LangRes.get("DBSpeedTest_0", "Test Statement: select 1"));
			builder.append("\n");
			long totalTime = 0;
			long spend = 0;
			long l = System.currentTimeMillis();
			// Opening the physical connection is timed as the "getConnection" step, so it includes
			// the full login cost.
			try (Connection con = KDDriverUtil.connect(url, p)){
				spend = System.currentTimeMillis() - l;
				totalTime += spend;
				ls.add(new DetailSpeedItem("getConnection", spend));
				l = System.currentTimeMillis();
				try (PreparedStatement st = con.prepareStatement("select 1");) {
					spend = System.currentTimeMillis() - l;
					totalTime += spend;
					ls.add(new DetailSpeedItem("prepareStatement", spend));
					l = System.currentTimeMillis();
					try(ResultSet rs=st.executeQuery();){
						if( rs.next() ) {
							rs.getString(1);
						}
						spend = System.currentTimeMillis() - l;
						totalTime += spend;
						ls.add(new DetailSpeedItem("executeQuery", spend));
						// Reset before the resources close, so the remainder measures only the
						// close.
						l = System.currentTimeMillis();
					}
				}
			}
			// 关闭资源的耗时
			spend = System.currentTimeMillis() - l;
			totalTime += spend;
			testTime = totalTime;
			ls.add(new DetailSpeedItem("closeConnection", spend));
			ls.forEach(i->builder.append(i.toString()).append("\n"));
			lastDetailTestInfo = builder.toString();
		} catch (Exception e) {
			// Rethrown unchecked so that getTestResult records the failure as -1.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	@Override
	public String getName() {
		return "DbConnection";
	}

	@Override
	public String getUrl() {
		String name = url.substring(url.indexOf(":jdbc:") + 6);
		if (name.startsWith("oracle")) {
			// Oracle keys carry "$user" so that different users on one address stay distinct; the
			// query string is removed in both branches.
			return  name.split("\\?")[0]+ "$"+user;
		}
		return name.split("\\?")[0];
	}

	@Override
	public String getDes() {
		return LangRes.get("DBSpeedTest_2", "Test Type: Non-Connection Pool")+ "\n";
	}

	@Override
	public String getLastDetailTestInfo() {
		return lastDetailTestInfo;
	}
	
	public void setPassword(String password) {
		this.p.setProperty("password",password);
	}
	@Override
	public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes()+" "+getLastDetailTestInfo());
			// Example with the default limits: 40 ms gives status 1, 80 ms gives 2 and 120 ms
			// gives 3. For Oracle, 120 ms gives 2.
			if (timestamp >= 0 && timestamp <= slow) {
				info.setStatus(1);
			}else if(timestamp > slow&&timestamp<=supperSlow){
				info.setStatus(2);
			}else if(timestamp > supperSlow){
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
		// The text ranges are written out by hand and must be kept in step with the slow and
		// supperSlow values set in the constructor.
		return isOracle?LangRes.get("SpeedTestStatusDes_0", "Normal: {0}, Slow: {1}, Very Slow: {2}", "<=100ms",">100ms&<=150ms",">150ms"):LangRes.get("SpeedTestStatusDes_0", "Normal: {0}, Slow: {1}, Very Slow: {2}", "<=50ms",">50ms&<=100ms",">100ms");
	}

	@Override
	public long test() {
		// Returns the summed step times, not the wall-clock time of doTest.
		doTest();
		return testTime;
	}

}
