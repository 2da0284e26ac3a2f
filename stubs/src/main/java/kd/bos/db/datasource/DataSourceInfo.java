package kd.bos.db.datasource;

import javax.sql.DataSource;

/**
 * Stand-in for the platform's data source description: an account's DB address and login with
 * the pool over it.
 */
public class DataSourceInfo {

    private final String url;

    private final String user;

    private final String password;

    private final DataSource dataSource;

    DataSourceInfo(String url, String user, String password, DataSource dataSource) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.dataSource = dataSource;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
