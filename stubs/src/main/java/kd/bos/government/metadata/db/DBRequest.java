package kd.bos.government.metadata.db;

import java.util.List;

/**
 * Stand-in for the platform's metadata DB request: one SQL text with its parameters per kind.
 */
public class DBRequest {

    private QueryRequest queryRequest;

    private UpdateRequest updateRequest;

    private InsertRequest insertRequest;

    private DeleteRequest deleteRequest;

    public QueryRequest getQueryRequest() {
        return queryRequest;
    }

    public void setQueryRequest(QueryRequest queryRequest) {
        this.queryRequest = queryRequest;
    }

    public UpdateRequest getUpdateRequest() {
        return updateRequest;
    }

    public void setUpdateRequest(UpdateRequest updateRequest) {
        this.updateRequest = updateRequest;
    }

    public InsertRequest getInsertRequest() {
        return insertRequest;
    }

    public void setInsertRequest(InsertRequest insertRequest) {
        this.insertRequest = insertRequest;
    }

    public DeleteRequest getDeleteRequest() {
        return deleteRequest;
    }

    public void setDeleteRequest(DeleteRequest deleteRequest) {
        this.deleteRequest = deleteRequest;
    }

    /** SQL text with "?" placeholders and their values in order. */
    public abstract static class SqlRequest {

        private final String sql;

        private final List<?> params;

        protected SqlRequest(String sql, List<?> params) {
            this.sql = sql;
            this.params = params;
        }

        public String getSql() {
            return sql;
        }

        public List<?> getParams() {
            return params;
        }
    }

    public static class QueryRequest extends SqlRequest {
        public QueryRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }

    public static class UpdateRequest extends SqlRequest {
        public UpdateRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }

    public static class InsertRequest extends SqlRequest {
        public InsertRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }

    public static class DeleteRequest extends SqlRequest {
        public DeleteRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }
}
