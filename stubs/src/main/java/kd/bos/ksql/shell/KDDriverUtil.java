package kd.bos.ksql.shell;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the platform's SQL driver utility: a new physical connection through JDBC.
 */
public class KDDriverUtil {

    public static Connection connect(String url, Properties info) throws SQLException {
        return DriverManager.getConnection(url, info);
    }
}
