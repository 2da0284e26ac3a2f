/*
 * Serves DTS queue statistics from a RabbitMQ broker's management REST API. handle0 reads the
 * mq.server system property as properties text and rejects any type other than rabbitmq. It then
 * builds an API path from the request query and the configured vhost with getApi, fetches it with
 * getMqInfo, and reshapes the reply with buildJson. buildJson makes one further single-queue call
 * per listed queue, through setQueuesConsumer, to describe its consumer, so a page of N queues
 * costs N+1 management calls. Any failure yields code -1 with msg.
 */
package kd.bos.eye.api.dts.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.rabbit.ConfigPicker;
import kd.bos.eye.api.mq.rabbit.RabbitRestTool;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * DTS MQ监控
 * <p>
 * 分页查询dts队列：/eye/dtsMq?page=1&page_size=100；查看单个队列：/eye/dtsMq?queue_name=queue名称
 */
public class DtsMqHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static final Log LOGGER = LogFactory.getLog(DtsMqHandel.class);

    private static ExtensionFactory<MqMgr> mqMgrExtensionFactory = ExtensionFactory.getExtensionFacotry(MqMgr.class);

    private static final String V_HOST = "vhost";

    private static final String PAGE_SIZE = "page_size";

    // singleton
    private static final DtsMqHandel instance = new DtsMqHandel();

    @Override
    public String[] getPaths() {
        return new String[] { "/eye/dtsMq/", "/eye/dtsMq" };
    }

    @Override
    public HttpHandler getHandler() {
        // Returns the shared instance; handle0 keeps all request state in locals.
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(3);
        try {
            // If mq.server is unset, the StringReader constructor throws a NullPointerException,
            // which the catch below turns into code -1.
            String property = System.getProperty("mq.server");
            Properties prop = new Properties();
            StringReader reader = new StringReader(property);
            prop.load(reader);
            String mqType = prop.getProperty("type");
            // The type comparison ignores case. A missing type is null and also takes this branch.
            // The early write is followed by return, so the reply is not written a second time at
            // the end.
            if (!"rabbitmq".equalsIgnoreCase(mqType)) {
                response.put("code", -1);
                response.put("msg", LangRes.get("DtsMQTips", "Not support {0}", mqType));
                String str = JSONUtils.toString(response);
                writeJson(str, exchange);
                return;
            }

            String vhost = prop.getProperty(V_HOST);
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            // The configured vhost is put after parsing the query, so it replaces any vhost the
            // caller supplied.
            params.put(V_HOST, vhost);
            // The order is fixed: build the path, call the API, reshape the reply, then add vhost
            // at the top level of the reshaped data.
            JSONObject json = JSON.parseObject(buildJson(getMqInfo(getApi(params))));
            json.put(V_HOST, vhost);
            response.put("data", json);
            response.put("code", 0);
        } catch (Exception e) {
            LOGGER.error("query dts mq info error: ", e);
            response.put("code", -1);
            response.put("msg", e.getMessage());
        }
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

    /**
     * Builds the RabbitMQ management API path: with queue_name it returns a single-queue path,
     * otherwise a paged list filtered by name=dts, page 1 of 100 queues unless the query says
     * otherwise. The vhost is encoded as a path part, so the default vhost "/" becomes %2F.
     */
    private String getApi(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/api/queues/");
        stringBuilder.append(encodeUrlPart(params.get("vhost")));
        // e.g. /eye/dtsMq?queue_name=queueName
        if (!Objects.isNull(params.get("queue_name"))) {
            stringBuilder.append("/");
            stringBuilder.append(encodeUrlPart(params.get("queue_name")));
            return stringBuilder.toString();
        }
        // For example, query page=2 with vhost "/" yields
        // /api/queues/%2F?page=2&page_size=100&name=dts.
        stringBuilder.append("?page=");
        // e.g. /eye/dtsMq?page=1&page_size=20
        stringBuilder.append(encodeUrlPart(params.getOrDefault("page", "1")));
        stringBuilder.append("&page_size=");
        stringBuilder.append(encodeUrlPart(params.getOrDefault("page_size", "100")));
        // Asks the management API to list only queues whose names match dts.
        stringBuilder.append("&name=dts");
        return stringBuilder.toString();
    }

    /**
     * URLEncoder does form encoding and turns spaces into "+". Replacing "+" with %20 suits path
     * and query parts, while a literal "+" was already encoded as %2B. For example, "a b/c"
     * becomes "a%20b%2Fc". Null passes through unchanged. Every JVM supports UTF-8, so the catch
     * is not expected to run.
     */
    private static String encodeUrlPart(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The connection details come from ConfigPicker on every call. A non-numeric web port throws
     * NumberFormatException before the try, so it reaches handle0 unwrapped. REST call failures
     * are wrapped in a KDException with the rabbitmqConfiguration code.
     */
    private JSONObject getMqInfo(String apiUrl) {
        ConfigPicker configPicker = new ConfigPicker();
        String host = configPicker.getHost(); // ip
        String user = configPicker.getUser(); // mq管理用户名
        String pwd = configPicker.getPassword(); // mq管理密码
        int webPort = Integer.parseInt(configPicker.getWebPort());
        String result = null;
        try {
            result = RabbitRestTool.getRestfulResult(host, webPort, apiUrl, user, pwd);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.rabbitmqConfiguration, new Object[] { e.getMessage() });
        }
        return JSONObject.parseObject(result);
    }

    /**
     * 获取指定队列的信息
     */
    private JSONObject getQueueConsume(String vhost, String queName) {

        // Uses the same encoding as getApi's single-queue path, so the vhost and queue name from a
        // list item are escaped again for this request.
        String apiUrl = "/api/queues/" + encodeUrlPart(vhost) + "/" + encodeUrlPart(queName);
        return getMqInfo(apiUrl);
    }

    /**
     * Reads a paged list reply by its items array; a single-queue reply (queue_name) has no items
     * and is the queue itself, so it is read as a one-item list.
     */
    private String buildJson(JSONObject result) {
        // The paging counts are copied as strings. A single-queue reply has none of these fields,
        // so they come out null.
        String item_count = result.getString("item_count");
        String total_count = result.getString("total_count");
        String page_count = result.getString("page_count");
        String page_size = result.getString("page_size");
        String filtered_count = result.getString("filtered_count");
        JSONArray itemsArray = result.containsKey("items") ? result.getJSONArray("items")
            : new JSONArray().fluentAdd(result);
        JSONObject nobject = new JSONObject();
        nobject.put("item_count", item_count);
        nobject.put("total_count", total_count);
        nobject.put("page_count", page_count);
        nobject.put("page_size", page_size);
        nobject.put("filtered_count", filtered_count);
        JSONArray nArray = new JSONArray();
        for (int i = 0; i < itemsArray.size(); i++) {
            // Each item is cast to JSONObject, which matches the management API's list of queue
            // objects.
            JSONObject queueitem = (JSONObject)itemsArray.get(i);
            String total = queueitem.getString("messages");
            String messages_ready = queueitem.getString("messages_ready");
            String messages_unacknowledged = queueitem.getString("messages_unacknowledged");
            String vhost = queueitem.getString("vhost");
            String name = queueitem.getString("name");
            String state = queueitem.getString("state");
            JSONObject nitem = new JSONObject();
            nitem.put("name", name);
            nitem.put("total", total);
            nitem.put("ready", messages_ready);
            nitem.put("unacknowledged", messages_unacknowledged);
            nitem.put("vhost", vhost);
            nitem.put("state", state);
            // One extra REST call per queue. If any call fails, the KDException escapes the loop
            // and the whole page becomes an error reply.
            setQueuesConsumer(nitem, vhost, name);
            nArray.add(nitem);
        }
        nobject.put("items", nArray);
        return nobject.toJSONString();
    }

    /**
     * 消费状态：有消费者为 ip:port@consumerTag，否则为 no
     */
    private void setQueuesConsumer(JSONObject nitem, String vhost, String name) {
        JSONObject result = getQueueConsume(vhost, name);
        if (result.getJSONArray("consumer_details").isEmpty()) {
            nitem.put("consumer", "no");
            return;
        } else {
            JSONArray itemsArray = result.getJSONArray("consumer_details");
            JSONObject detail = (JSONObject)itemsArray.get(0);
            String tag = detail.getString("consumer_tag");
            JSONObject channel = detail.getJSONObject("channel_details");
            String ip = channel.getString("peer_host");
            String port = channel.getString("peer_port");
            nitem.put("consumer", ip + ":" + port + "@" + tag);
        }
    }
}
