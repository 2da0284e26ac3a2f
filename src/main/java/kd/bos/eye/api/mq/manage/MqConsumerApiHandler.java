/*
 * Serves a monitoring endpoint that lists the MQ consumers known to QueueManager as JSON, and can
 * reset one consumer first. handle0 reads the query parameters. If restartmqkey is present, it
 * resets that consumer and writes an operation-log entry. It then builds the list through
 * getMqConsumers, sorts it in place through sortData, and writes a body of code 0, the data and
 * "success". Both registered paths are served by the one shared instance that getHandler returns.
 */
package kd.bos.eye.api.mq.manage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.mq.support.Consumer;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;

public class MqConsumerApiHandler extends AbstractHttpHandler implements EyeExtendedHandlerHolder {
    /**
     * Created once when the class loads; getHandler hands out this same object for every
     * registered path.
     */
    private static final MqConsumerApiHandler instance = new MqConsumerApiHandler();
    private static final OpLogger OPLOGGER = OpLogManager.getLogger();

    @Override
    public String[] getPaths() {
        return new String[]{"/goldeye/mqconsumermanage/", "/goldeye/mqconsumermanage"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    public void handle0(final HttpExchange exchange) throws IOException {
        final Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");

        // filter restart consumer
        String restartmqkey = params.get("restartmqkey");
        // The reset runs before the list is built, so the returned state is read after
        // resetConsumer has returned.
        if (restartmqkey != null) {
            QueueManager.resetConsumer(restartmqkey);
            // The local IP fills placeholder {0} of the log message and the reset key fills {1},
            // so the log shows which node's consumer was reset.
            String ip = NetAddressUtils.getLocalIpAddress();
            OPLOGGER.opLog(exchange, OpType.EXECUTE, LangRes.get("MqConsumerApiHandler_1", "MQ Consumer Monitoring"),
                    LangRes.get("MqConsumerApiHandler_2", "Reset MQ Consumer Queue of Node [{0}]: {1}", ip, restartmqkey));
        }
        // filter mqNamekey
        String mqNamekeyFilter = params.get("mqNamekey");
        // A missing mqNamekey parameter arrives as null, which disables filtering and returns
        // every Consumer entry.
        List<MqConsumerManagerInfo> data = getMqConsumers(mqNamekeyFilter);

        // order field
        sortData(data, params);

        // By this point data has already been filtered and sorted. With no recognised orderField
        // it keeps the iteration order of the consumer map.
        Map<String, Object> response = new HashMap<String, Object>();
        response.put("code", 0);
        response.put("data", data);
        response.put("msg", "success");
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

    private List<MqConsumerManagerInfo> getMqConsumers(String mqNamekeyFilter) {
        List<MqConsumerManagerInfo> infos = new ArrayList<MqConsumerManagerInfo>(8);
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe, so
        // concurrent requests never share one.
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        QueueManager.getConsumers().forEach((mqkey, v) -> {
            // Map values that are not Consumer instances are skipped entirely and never appear in
            // the output.
            if (v instanceof Consumer) {
                Consumer consumer = (Consumer) v;
                MqConsumerManagerInfo info = new MqConsumerManagerInfo();
                info.setMqName(mqkey);
                info.setStarted(consumer.isStarted());
                Date startDate = consumer.getStartAt();
                // A consumer with no start date keeps a null lastStartTime, which the
                // lastStartTime sort places specially.
                if (startDate != null) {
                    info.setLastStartTime(dff.format(startDate));
                }
                // The match is a case-insensitive substring test; for example, the filter "Order"
                // matches the key "kd.order.queue". The info object is built before this test, so
                // entries that fail the filter are simply discarded.
                if (null == mqNamekeyFilter || mqkey.toLowerCase().contains(mqNamekeyFilter.toLowerCase())) {
                    infos.add(info);
                }
            }
        });
        return infos;
    }

    private void sortData(List<MqConsumerManagerInfo> data, Map<String, String> params) {
        String orderField = params.get("orderField");
        String orderType = params.get("orderType");
        // Any orderType other than exactly "descending", including null, sorts ascending.
        boolean isDesc = "descending".equals(orderType);

        // orderField must match one of the three names exactly; any other value leaves the list
        // unsorted.
        if ("mqName".equals(orderField)) {
            data.sort((o1, o2) -> {
                if (o1 == null || o2 == null || o1.getMqName() == null || o2.getMqName() == null) {
                    return -1;
                }
                return isDesc ? o2.getMqName().compareTo(o1.getMqName()) : o1.getMqName().compareTo(o2.getMqName());
            });
        } else if ("lastStartTime".equals(orderField)) {
            data.sort((o1, o2) -> {
                // Entries with no start time go last in descending order and first in ascending
                // order, and are equal among themselves. The timestamps are compared as text, which
                // works because of the fixed-width format.
                if (isDesc) {

                    if (o1 == null || o1.getLastStartTime() == null) {
                        return o2 == null || o2.getLastStartTime() == null ? 0 : 1;
                    }
                    if (o2 == null || o2.getLastStartTime() == null) {
                        return -1;
                    }
                    return o2.getLastStartTime().compareTo(o1.getLastStartTime());
                } else {
                    if (o1 == null || o1.getLastStartTime() == null) {
                        return o2 == null || o2.getLastStartTime() == null ? 0 : -1;
                    }
                    if (o2 == null || o2.getLastStartTime() == null) {
                        return 1;
                    }
                    return o1.getLastStartTime().compareTo(o2.getLastStartTime());
                }
            });
        } else if ("started".equals(orderField)) {
            data.sort((o1, o2) -> {
                if (o1 == null || o2 == null) {
                    return -1;
                }
                // Boolean.compare orders false before true, so ascending order lists stopped
                // consumers first and descending order lists running ones first.
                return isDesc ? Boolean.compare(o2.isStarted(), o1.isStarted()) : Boolean.compare(o1.isStarted(), o2.isStarted());
            });
        }
    }

}
