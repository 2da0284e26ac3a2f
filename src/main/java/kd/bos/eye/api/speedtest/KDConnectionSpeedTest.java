/*
 * Times one round trip through the pooled data source: get a connection, prepare and run "select
 * 1", then close. Each step is timed separately into a DetailSpeedItem, and the sum becomes the
 * result of test(). The setters for tenant, account and route key must be called before doTest,
 * because the data source is looked up from those three values. getTestResult runs the test, turns
 * the total milliseconds into status 1, 2 or 3, and records -1 with the exception message on
 * failure.
 */
package kd.bos.eye.api.speedtest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.db.datasource.DataSourceFactory;
import kd.bos.db.datasource.DataSourceInfo;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.testspeed.DetailSpeedItem;

/**
 * 数据库缺省连接测速
 *
 *
 */
public class KDConnectionSpeedTest implements SpeedTest {
	private static final Log logger = LogFactory.getLog(KDConnectionSpeedTest.class);
	private String url;
	private String user;
	/**
	 * Holds the per-step report from the last successful doTest. It stays empty until a run
	 * completes, and a failed run leaves the previous report in place.
	 */
	private String lastDetailTestInfo = "";
	/**
	 * Receives the user in doTest and the password in setPassword. The pooled connection below is
	 * obtained without these properties.
	 */
	Properties p = new Properties();
	private String tenantId;
	private String accountId;
	private String routeKey;
	/**
	 * Limits in milliseconds: total <= 10 is status 1, 11..100 is status 2, above 100 is status 3.
	 */
	private int slow = 10;
	private int supperSlow = 100;
	/**
	 * Sum of the step times from the last run, returned by test().
	 */
	private long testTime;

	public KDConnectionSpeedTest(String url, String user) {
		this.url = url;
		this.user = user;
	}

	@Override
	public void doTest() {
		try {
			p.setProperty("user", user);
			List<DetailSpeedItem> ls = new ArrayList<>(2);
			StringBuilder builder = new StringBuilder(LangRes.get("DBSpeedTest_0", "Test Statement: select 1"));
			builder.append("\n");
			long totalTime = 0;
			long spend = 0;
			long l = System.currentTimeMillis();
			// Uses tenantId, routeKey and accountId as set through the setters; if a setter has
			// not been called, its value is null here.
			DataSourceInfo dataSourceInfo = DataSourceFactory.getDataSource(tenantId, routeKey, accountId, false);
			// The timer l is reset after each step, so each DetailSpeedItem covers only its own
			// step. Example: a connection in 3 ms, prepare in 1 ms, query in 2 ms and close in 1
			// ms give a total of 7.
			try (Connection con = dataSourceInfo.getDataSource().getConnection();) {
				spend = System.currentTimeMillis() - l;
				totalTime += spend;
				ls.add(new DetailSpeedItem("getConnection", spend));
				l = System.currentTimeMillis();
				try (PreparedStatement st = con.prepareStatement("select 1");) {
					spend = System.currentTimeMillis() - l;
					totalTime += spend;
					ls.add(new DetailSpeedItem("prepareStatement", spend));
					l = System.currentTimeMillis();
					try (ResultSet rs = st.executeQuery();) {
						if (rs.next()) {
							rs.getString(1);
						}
						spend = System.currentTimeMillis() - l;
						totalTime += spend;
						ls.add(new DetailSpeedItem("executeQuery", spend));
						// Reset just before the nested try blocks close, so the time measured
						// after them is the cost of closing the result set, statement and
						// connection.
						l = System.currentTimeMillis();
					}
				}
			}
			// 关闭资源的耗时
			spend = System.currentTimeMillis() - l;
			totalTime += spend;
			testTime = totalTime;
			ls.add(new DetailSpeedItem("closeConnection", spend));
			ls.forEach(i -> builder.append(i.toString()).append("\n"));
			lastDetailTestInfo = builder.toString();
		} catch (Exception e) {
			// Wraps any failure, including from the data source lookup, so getTestResult can catch
			// it and report -1.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public String getName() {
		return "DbConnection";
	}

	@Override
	public String getUrl() {
		// Drops everything up to and including ":jdbc:". If that marker is missing, indexOf gives
		// -1 and the substring starts at index 5.
		String name = url.substring(url.indexOf(":jdbc:") + 6);
		// Oracle URLs get "$user" appended, so two users on one Oracle address give different
		// keys. Any query string after "?" is dropped first. Example:
		// "x:jdbc:oracle:thin:@h:1521/s?a=1" with user u gives "oracle:thin:@h:1521/s$u".
		if (name.startsWith("oracle")) {
			return name.split("\\?")[0] + "$" + user;
		}
		return name.split("\\?")[0];
	}

	@Override
	public String getDes() {
		return LangRes.get("DBSpeedTest_1", "Test Type: Connection Pool") + "\n";
	}

	@Override
	public String getLastDetailTestInfo() {
		return lastDetailTestInfo;
	}

	public void setPassword(String password) {
		this.p.setProperty("password", password);
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	@Override
	public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// Classifies against slow and supperSlow. A negative total matches no branch and
			// leaves the status unset.
			if (timestamp >= 0 && timestamp <= slow) {
				info.setStatus(1);
			} else if (timestamp > slow && timestamp <= supperSlow) {
				info.setStatus(2);
			} else if (timestamp > supperSlow) {
				info.setStatus(3);
			}
			info.setTimestap(timestamp);
		} catch (Exception e) {
			logger.error(e);
			// A timestamp of -1 marks a failed run. The description then carries the exception
			// message instead of the step report.
			info.setTimestap(-1L);
			info.setDes(getDes() + ",exception:" + e.getMessage());
		}
	}

	@Override
	public long test() {
		// Returns the summed step times from doTest rather than the wall-clock time of the whole
		// call, so the data source lookup is not counted.
		doTest();
		return testTime;
	}
}
