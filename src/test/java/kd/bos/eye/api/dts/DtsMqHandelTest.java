/*
 * Creates three queues in a RabbitMQ vhost and consumes one, then checks /eye/dtsMq, which reads
 * the mq.server property. The handler must list only dts_ queues with their consumers, look up one
 * queue by name, and answer code -1 for a kafka config.
 */
package kd.bos.eye.api.dts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.eye.MonitorTestSupport;

/**
 * Needs RabbitMQ on 127.0.0.1 (AMQP 5672, management API 15672, guest/guest, vhost dtsvhost).
 */
class DtsMqHandelTest {

    @Test
    void listsTheDtsQueuesAndOneQueue() throws Exception {
        MonitorTestSupport.start();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        factory.setVirtualHost("dtsvhost");
        factory.setConnectionTimeout(5000);
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            // exclusive queues go when the connection closes
            for (String queue : new String[] { "dts_eye+busy", "dts_eye idle", "eye_other" }) {
                // The names cover a '+' that needs escaping in a query, a space, and one without
                // the dts_ prefix that must not be listed.
                channel.queueDeclare(queue, false, true, false, null);
            }
            channel.basicConsume("dts_eye+busy", true, "eyetag", new DefaultConsumer(channel));
            // The test changes this property after the monitor has started and gets different
            // replies, so it is read per request. webport is the management API port.
            System.setProperty("mq.server",
                "type=rabbitmq\nhost=127.0.0.1\nwebport=15672\nuser=guest\npassword=guest\nvhost=dtsvhost");
            // the management API shows a new consumer after its next stats round
            Map<String, JSONObject> rows = new HashMap<>();
            JSONObject data = null;
            long end = System.currentTimeMillis() + 20000;
            do {
                // The first pass runs at once and later ones wait 500 ms. The loop ends after 20 s
                // or when the busy queue shows its consumer tag.
                Thread.sleep(data == null ? 0 : 500);
                data = dtsMq("?page=1&page_size=100");
                data.getJSONArray("items").forEach(o -> rows.put(((JSONObject) o).getString("name"), (JSONObject) o));
            } while (System.currentTimeMillis() < end && !String.valueOf(rows.get("dts_eye+busy")).contains("@eyetag"));
            assertEquals("dtsvhost", data.getString("vhost"));
            assertNotNull(data.getString("total_count"));
            // A consumer shows as client host:port@tag, and a queue without one shows "no".
            assertTrue(rows.get("dts_eye+busy").getString("consumer").matches("127\\.0\\.0\\.1:\\d+@eyetag"));
            assertEquals("no", rows.get("dts_eye idle").getString("consumer"));
            assertFalse(rows.containsKey("eye_other"));

            // %2B carries the '+' of the name; a bare '+' would decode to a space and name no
            // queue.
            JSONArray one = dtsMq("?queue_name=dts_eye%2Bbusy").getJSONArray("items");
            assertEquals(1, one.size());
            assertEquals("dts_eye+busy", one.getJSONObject(0).getString("name"));
            assertTrue(one.getJSONObject(0).getString("consumer").endsWith("@eyetag"));
        }
        System.setProperty("mq.server", "type=kafka\nhost=127.0.0.1");
        JSONObject reply = MonitorTestSupport.get("/eye/dtsMq?page=1&page_size=10");
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("Not support kafka", reply.getString("msg"));
        // Clearing the property keeps later tests off the kafka config, but only runs when every
        // assert above passed.
        System.clearProperty("mq.server");
    }

    private static JSONObject dtsMq(String query) {
        JSONObject reply = MonitorTestSupport.get("/eye/dtsMq" + query);
        assertEquals(0, reply.getIntValue("code"), reply.toJSONString());
        return reply.getJSONObject("data");
    }
}
