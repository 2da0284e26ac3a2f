package kd.bos.government.metadata;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.government.metadata.db.DBRequest;

/**
 * Stand-in for the platform's metadata storage factory: statements run over JDBC on the monitor
 * DB named by the system properties monitor.db.url, .user and .password, read on each call.
 * Failures keep the driver's message.
 */
public class MetadataFactory {

    public static Statement getStatement() {
        return new Statement();
    }

    /** Runs each request on a new connection to the monitor DB. */
    public static class Statement {

        public List<Result> executeQuery(DBRequest request) {
            return run(request.getQueryRequest(), st -> {
                List<Result> rows = new ArrayList<>();
                try (ResultSet rs = st.executeQuery()) {
                    ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        Result row = new Result();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            row.put(meta.getColumnLabel(i), rs.getObject(i));
                        }
                        rows.add(row);
                    }
                }
                return rows;
            });
        }

        public int executeUpdate(DBRequest request) {
            return run(request.getUpdateRequest(), PreparedStatement::executeUpdate);
        }

        public int executeInsert(DBRequest request) {
            return run(request.getInsertRequest(), PreparedStatement::executeUpdate);
        }

        public int executeDelete(DBRequest request) {
            return run(request.getDeleteRequest(), PreparedStatement::executeUpdate);
        }

        private <T> T run(DBRequest.SqlRequest request, Work<T> work) {
            String url = System.getProperty("monitor.db.url");
            if (url == null || url.isEmpty()) {
                throw new IllegalStateException("monitor db not configured: monitor.db.url");
            }
            try (Connection con = DriverManager.getConnection(url, System.getProperty("monitor.db.user"),
                    System.getProperty("monitor.db.password"));
                 PreparedStatement st = con.prepareStatement(request.getSql())) {
                List<?> params = request.getParams();
                for (int i = 0; params != null && i < params.size(); i++) {
                    st.setObject(i + 1, params.get(i));
                }
                return work.apply(st);
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    private interface Work<T> {
        T apply(PreparedStatement st) throws SQLException;
    }
}
