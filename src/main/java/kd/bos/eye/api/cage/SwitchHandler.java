/*
 * Serves an HTTP endpoint that reads and edits the application-isolation ("cage") switch settings
 * kept in the t_monitor_cage_switch table. handle0 first checks the storage database, then parses
 * the POSTed JSON into a CageSwitchInfo and dispatches on its requestType to update, add, delete
 * or query rows. Each write calls synCfgInfoToZK, but only when the statement reports at least one
 * affected row. getConfigData returns every row as key/status pairs for the inherited logic. The
 * class is a lazily created singleton, and its constructor registers the ZK listener and runs one
 * initial sync. Results collect in the inherited returnMap and are written back as a JSON
 * ApiResponse.
 */
package kd.bos.eye.api.cage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.cage.commons.CageException;
import kd.bos.cage.controller.CageThreadLifeCycleListener;
import kd.bos.cage.funswitch.CageSwitch;
import kd.bos.eye.api.cage.vo.CageSwitchInfo;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.government.metadata.MetadataFactory;
import kd.bos.government.metadata.Result;
import kd.bos.government.metadata.db.DBRequest;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * 应用隔离开关配置
 */
public class SwitchHandler extends AbstractCageHandler {

    private static final Log log = LogFactory.getLog(SwitchHandler.class);

    /**
     * This substring is looked for in exception messages to tell a duplicate-key insert apart from
     * other failures, both in addExcludeApp and in handle0.
     */
    private static final String DUPLICATE_APP_EXCEPTION_KEY_WORD = "Duplicate";

    /**
     * The search key is wrapped in this sign on both sides for the LIKE query, e.g. "hr" becomes
     * "%hr%".
     */
    private static final String PERCENT_SIGN = "%";

    private String nodeName;

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    public static SwitchHandler getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SwitchHandler instance = new SwitchHandler();
    }

    /**
     * Construction sets the node name on the superclass before creating the ZK listener and
     * syncing; any exception is only logged, so the instance still exists even if setup stopped
     * partway.
     */
    private SwitchHandler() {
        try {
            nodeName = "switch";
            super.setNodeName(nodeName);
            // The thread life-cycle listener is added only when the cgroup runtime environment
            // switch is on.
            if (CageSwitch.cgroupRuntimeEnvIsOn()) {
                ThreadLifeCycleManager.addListener(new CageThreadLifeCycleListener());
            }
            createZKListener();
            synCfgInfoToZK();
        } catch (Exception e) {
            log.error(e);
        }
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {

        ApiResponse<Object> response = new ApiResponse<>();
        // When the storage database check fails, the method returns without writing its own JSON
        // reply.
        if (!super.checkStorageDBCfg(exchange, response)) {
            return;
        }
        try {
            CageSwitchInfo paramInfo = ExchangeVueUtils.parseJsonFromPost(exchange, CageSwitchInfo.class);
            String requestType = paramInfo.getRequestType();
            // A missing requestType makes the String switch throw a NullPointerException, which
            // the catch below reports as "failure" with code 0.
            switch (requestType) {
                //更新隔离功能开关状态
                case "edit":
                    updateSwitchStatus(paramInfo);
                    break;
                //删除应用隔离配置
                case "del":
                    deleteExcludeApp(paramInfo);
                    break;
                //添加应用隔离配置
                case "add":
                    addExcludeApp(paramInfo);
                    break;
                //查询功能开关状态，判断是否开启应用隔离
                case "querySwitch":
                    // If no cageSwitch row exists, querySwitchStatus throws, so the client
                    // receives "failure" instead of a value.
                    returnMap.put("cageSwitch", querySwitchStatus());
                    break;
                //查询所有的应用隔离配置
                default:
                    // Any requestType other than the four named ones falls here and is treated as
                    // a query.
                    returnMap.put("cageConfigInfo", query(paramInfo));
                    response.setData(returnMap);
                    break;
            }
            response.setData(returnMap);
            response.setMsg("success");
        } catch (Exception e) {
            response.setCode(0);
            // addExcludeApp throws a CageException built with the duplicate keyword, and this
            // check maps it to "appDuplicate"; every other error becomes "failure".
            if (e.getMessage() != null && e.getMessage().contains(DUPLICATE_APP_EXCEPTION_KEY_WORD)) {
                response.setMsg("appDuplicate");
            } else {
                response.setMsg("failure");
            }
            log.error("SwitchHandler exception", e);
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * 查询t_monitor_cage_switch表中所有记录的fkey和fvalue,并封装成jsonArray返回
     *
     * @return JSONArray
     */
    @Override
    JSONArray getConfigData() {
        // Every row is returned, including the cageSwitch row itself, each as {"key": fkey,
        // "status": fvalue}.
        JSONArray jsonArray = new JSONArray();
        DBRequest dbRequest = new DBRequest();
        String querySql = "select fkey, fvalue from t_monitor_cage_switch";

        // The list stays empty because this statement has no placeholders.
        List<Object> queryList = new ArrayList<>(1);
        dbRequest.setQueryRequest(new DBRequest.QueryRequest(querySql, queryList));
        List<Result> rows = MetadataFactory.getStatement().executeQuery(dbRequest);
        for (Result row : rows) {
            JSONObject jsonObject = new JSONObject();

            String key = row.getString("fkey");
            String status = row.getString("fvalue");
            jsonObject.put("key", key);
            jsonObject.put("status", status);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * 查询功能开关状态
     *
     * @return cageSwitch记录的fvalue
     */
    private String querySwitchStatus() {
        DBRequest dbRequest = new DBRequest();

        List<String> paramList = new ArrayList<>(1);
        paramList.add("cageSwitch");
        // Rows are ordered by newest update time, so if several cageSwitch rows exist, the most
        // recently updated value wins.
        dbRequest.setQueryRequest(new DBRequest.QueryRequest(" select fvalue from t_monitor_cage_switch where fkey=? order by fupdatetime desc",
                paramList));
        List<Result> queryList = MetadataFactory.getStatement().executeQuery(dbRequest);

        if (!queryList.isEmpty()) {
            return queryList.get(0).getString("fvalue");
        } else {
            log.error("not find fkey='cageSwitch' record from t_monitor_cage_switch table!");
            throw new CageException("failure");
        }
    }


    /**
     * 根据参数查询应用配置(不含cageSwitch记录)，当key为空时，查询所有应用配置,并封装成List<String> 返回
     *
     * @return List<String>
     */
    private List<String> query(CageSwitchInfo paramInfo) {
        DBRequest dbRequest = new DBRequest();
        List<Object> queryList = new ArrayList<>(10);
        // The first parameter always excludes the global cageSwitch row, so only per-application
        // keys are listed.
        queryList.add("cageSwitch");
        if (StringUtils.isEmpty(paramInfo.getKey())) {
            dbRequest.setQueryRequest(new DBRequest.QueryRequest("select fkey from t_monitor_cage_switch where fkey !=? order by fupdatetime desc",
                    queryList));

        } else {
            // With key "fi", the second parameter is "%fi%", matching any fkey that contains "fi",
            // newest first.
            queryList.add(new StringBuffer(PERCENT_SIGN).append(paramInfo.getKey()).append(PERCENT_SIGN).toString());
            dbRequest.setQueryRequest(new DBRequest.QueryRequest("select fkey from t_monitor_cage_switch" +
                    " where  fkey !=? and fkey like ?  order by fupdatetime desc",
                    queryList));
        }
        List<Result> list = MetadataFactory.getStatement().executeQuery(dbRequest);
        List<String> appSwitchList = new ArrayList<>();
        list.forEach(row -> appSwitchList.add(row.getString("fkey")));
        return appSwitchList;
    }


    /**
     * 根据key更新t_monitor_cage_switch表中的开关状态
     */
    private void updateSwitchStatus(CageSwitchInfo cageSwitchInfo) {
        try {
            DBRequest dbRequest = new DBRequest();

            List<Object> updateList = new ArrayList<>(1);
            // The parameter order must match the placeholders in the SQL: value, update time, key.
            Collections.addAll(updateList, cageSwitchInfo.getValue(), LocalDateTime.now(), cageSwitchInfo.getKey());

            dbRequest.setUpdateRequest(new DBRequest.UpdateRequest(
                    "update t_monitor_cage_switch set fvalue= ?,fupdatetime = ? where fkey = ?", updateList));
            // An unknown key updates zero rows; then no sync happens and no error is raised, so
            // the caller still sees "success".
            if (0 < MetadataFactory.getStatement().executeUpdate(dbRequest)) {
                synCfgInfoToZK();
            }
        } catch (Exception e) {
            // Any failure, including one from the sync, is rewrapped with the message "failure".
            throw new CageException("failure", e);
        }
    }

    /**
     * 根据应用名添加到t_monitor_cage_switch表
     */
    private void addExcludeApp(CageSwitchInfo cageSwitchInfo) {
        DBRequest dbRequest = new DBRequest();
        String appName = cageSwitchInfo.getKey();


        List<Object> insertList = new ArrayList<>(5);
        // The insert names no columns, so these values must follow the table's column order:
        // generated id, application name, status "OFF", empty string, current time.
        Collections.addAll(insertList, ID.genLongId(), appName, "OFF", "", LocalDateTime.now());

        try {
            dbRequest.setInsertRequest(new DBRequest.InsertRequest("insert into t_monitor_cage_switch values(?,?,?,?,?)",
                    insertList));
            // On a successful insert, a success marker is placed in returnMap before the config is
            // synced.
            if (0 < MetadataFactory.getStatement().executeInsert(dbRequest)) {
                returnMap.put("cageConfigInfo", "success");
                synCfgInfoToZK();
            }
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
            // The driver's localized message is checked for the duplicate keyword, so adding an
            // application name that already exists is rethrown with that keyword.
            if (msg != null && msg.contains(DUPLICATE_APP_EXCEPTION_KEY_WORD)) {
                throw new CageException(DUPLICATE_APP_EXCEPTION_KEY_WORD, e);
            } else {
                throw new CageException("failure", e);
            }
        }
    }


    /**
     * 根据应用名删除记录
     */
    private void deleteExcludeApp(CageSwitchInfo cageSwitchInfo) {
        DBRequest dbRequest = new DBRequest();
        String appName = cageSwitchInfo.getKey();

        List<Object> delList = new ArrayList<>(1);
        // Deletion matches fkey exactly; unlike query, no wildcard is added.
        Collections.addAll(delList, appName);

        dbRequest.setDeleteRequest(new DBRequest.DeleteRequest("delete from  t_monitor_cage_switch where fkey = ?", delList));
        try {
            // The sync runs only if a row was actually removed; deleting an absent name does
            // nothing and is not reported as an error.
            if (0 < MetadataFactory.getStatement().executeDelete(dbRequest)) {
                synCfgInfoToZK();
            }
        } catch (Exception e) {
            // The original message is kept, so a message containing the duplicate keyword would
            // also be reported as "appDuplicate" by handle0.
            throw new CageException(e.getMessage(), e);
        }
    }
}
