/*
 * Answers a speed-test request by walking a fixed list of TesterCreator sources in order: the
 * account databases, then MC, then Redis. It builds each tester and writes one TestResultInfo per
 * tester into a JSON response. handle0 copies the name, url and status text from the tester, then
 * hands the record to getTestResult. getDBTesters builds two testers per account, a pooled and a
 * direct connection test, and skips any account whose data source lookup throws.
 */
package kd.bos.eye.api.speedtest;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.db.datasource.DataSourceFactory;
import kd.bos.db.datasource.DataSourceInfo;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * 测速接口: runs every tester (the pooled and the direct DB connection of each account, MC, and
 * each Redis and XCache pool) one after another and answers one result per tester. A failing
 * tester reports time -1 with its exception text; the others still run.
 */
public class SpeedTestApiHandler extends AbstractHttpHandler {

    private static final Log log = LogFactory.getLog(SpeedTestApiHandler.class);

    /**
     * The route key used both to look up each account's data source and on the pooled tester.
     */
    private static final String ROUTE_KEY = "sys";

    /**
     * The creator list is fixed at construction, but the database and MC creators build their
     * testers anew on each request. They therefore pick up the current accounts and the current
     * mc.server.url property each time.
     */
    private final List<TesterCreator> creators = Arrays.asList(this::getDBTesters,
            () -> Collections.singletonList(new MCSpeedTest(System.getProperty("mc.server.url"))),
            new RedisTesterCreator());

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        List<TestResultInfo> results = new ArrayList<>();
        for (TesterCreator creator : creators) {
            // Testers run one at a time in list order, so a request takes as long as all of them
            // together.
            for (SpeedTest tester : creator.getTesters()) {
                TestResultInfo info = new TestResultInfo();
                info.setName(tester.getName());
                info.setUrl(tester.getUrl());
                info.setStatusDes(tester.getStatusDes());
                // Called after the descriptive fields are set; the tester writes its result into
                // this same record.
                tester.getTestResult(info);
                results.add(info);
            }
        }
        ApiResponse<List<TestResultInfo>> response = new ApiResponse<>();
        response.setData(results);
        // The message is always "success"; the outcome of each tester lives in its own record.
        response.setMsg("success");
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * The pooled and the direct connection test of each account's database.
     */
    private List<SpeedTest> getDBTesters() {
        List<SpeedTest> testers = new ArrayList<>();
        for (Account account : AccountUtils.getAllAccountsOfCurrentEnv()) {
            try {
                DataSourceInfo dataSource = DataSourceFactory.getDataSource(account.getTenantId(), ROUTE_KEY,
                        account.getAccountId(), false);
                KDConnectionSpeedTest pooled = new KDConnectionSpeedTest(dataSource.getUrl(), dataSource.getUser());
                pooled.setPassword(dataSource.getPassword());
                pooled.setTenantId(account.getTenantId());
                pooled.setAccountId(account.getAccountId());
                pooled.setRouteKey(ROUTE_KEY);
                testers.add(pooled);
                KDDriverConnectionSpeedTest direct = new KDDriverConnectionSpeedTest(dataSource.getUrl(), dataSource.getUser());
                direct.setPassword(dataSource.getPassword());
                testers.add(direct);
            } catch (Exception e) {
                log.error("no data source of account " + account.getAccountId(), e);
            }
        }
        return testers;
    }
}
