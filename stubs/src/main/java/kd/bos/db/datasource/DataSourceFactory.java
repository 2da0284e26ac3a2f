package kd.bos.db.datasource;

import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mariadb.jdbc.MariaDbPoolDataSource;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's data source factory: the DB of an account is the host file account
 * entry's dbUrl, dbUser and dbPassword; the pool over it is the MariaDB driver's pool, one per
 * address and login.
 */
public class DataSourceFactory {

    private static final Map<String, MariaDbPoolDataSource> POOLS = new ConcurrentHashMap<>();

    public static DataSourceInfo getDataSource(String tenantId, String routeKey, String accountId, boolean readOnly) {
        for (Object item : StubEnv.list("accounts")) {
            JSONObject account = (JSONObject) item;
            if (accountId.equals(account.getString("accountId"))) {
                String url = account.getString("dbUrl");
                String user = account.getString("dbUser");
                String password = account.getString("dbPassword");
                MariaDbPoolDataSource pool = POOLS.computeIfAbsent(url + "|" + user + "|" + password, k -> {
                    try {
                        // The login first and the address last: each setter after the address
                        // starts a pool of its own, setUrl starts the one pool with this login.
                        MariaDbPoolDataSource created = new MariaDbPoolDataSource();
                        created.setUser(user);
                        created.setPassword(password);
                        created.setUrl(url);
                        return created;
                    } catch (SQLException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                });
                return new DataSourceInfo(url, user, password, pool);
            }
        }
        throw new IllegalArgumentException("no account " + accountId + " of tenant " + tenantId);
    }
}
