/*
 * Starts a memory-only ActiveMQ broker on a free loopback port once for the class, queues three
 * messages on eyeamq.orders and opens a consumer on eyeamq.audit. Before each test it points
 * mq.server at that port and writes the env with this node's three consumer keys. The tests then
 * read the metas, a paged and name-filtered queue list, and the consumer detail of eyeamq.audit,
 * which must match the live consumer.
 */
package kd.bos.eye.api.mq;

import static kd.bos.eye.MonitorTestSupport.get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import kd.bos.eye.MonitorTestSupport;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQMessageConsumer;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /eye/mqList with type activemq (JMSMgrHandler) against an in-process ActiveMQ broker. This node
 * consumes eyeamq.orders (3 messages waiting), eyeamq.audit (a live consumer, prefetch 7) and
 * other.queue.
 */
class ActiveMqListTest {

    private static BrokerService broker;
    private static Connection connection;
    /**
     * Kept open for the whole class so the broker reports a live consumer on eyeamq.audit; its id
     * is the expected consumer_tag.
     */
    private static ActiveMQMessageConsumer auditConsumer;
    private static int port;

    @BeforeAll
    static void startBroker() throws Exception {
        MonitorTestSupport.start();
        port = MonitorTestSupport.freePort();
        broker = new BrokerService();
        // Memory-only broker with JMX off, so it writes no message store to disk.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:" + port);
        broker.start();
        // Blocks until the connector accepts connections, so the client connection below does not
        // race the startup.
        broker.waitUntilStarted();
        connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
        connection.start();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer producer = session.createProducer(session.createQueue("eyeamq.orders"));
        for (int i = 0; i < 3; i++) {
            producer.send(session.createTextMessage("m" + i));
        }
        // The prefetchSize option in the queue name gives this consumer a prefetch of 7, and
        // eyeamq.orders gets no consumer, so its three messages stay queued.
        auditConsumer = (ActiveMQMessageConsumer) session.createConsumer(session.createQueue("eyeamq.audit?consumer.prefetchSize=7"));
    }

    @AfterAll
    static void stopBroker() throws Exception {
        connection.close();
        broker.stop();
        broker.waitUntilStopped();
    }

    @BeforeEach
    void useActivemq() {
        MqTestSupport.useServer("activemq", port, "amqvhost", "");
        // other.queue does not match the name filter eyeamq, so it counts only toward total_count.
        MonitorTestSupport.writeEnv(JSON.parseObject("{'consumers':[{'key':'eyeamq.orders','started':true},"
                + "{'key':'eyeamq.audit','started':false},{'key':'other.queue','started':true}]}"));
    }

    @Test
    void metasAndQueuesOfThisNodeWithCounts() {
        assertEquals(6, get("/eye/mqList?action=metas").getJSONObject("data").getJSONArray("queueFields").size());
        // name=eyeamq keeps 2 of the 3 keys, so filtered_count is 2 and, at one item per page,
        // page_count is 2; page 2 is expected to hold eyeamq.orders.
        JSONObject data = get("/eye/mqList?action=queues&name=eyeamq&page=2&page_size=1").getJSONObject("data");
        assertEquals(List.of(2, 2, 3), List.of(data.getInteger("filtered_count"), data.getInteger("page_count"), data.getInteger("total_count")));
        JSONObject item = data.getJSONArray("items").getJSONObject(0);
        // total 3 is the three unconsumed messages, and state running follows started true in the
        // env.
        assertEquals(List.of("eyeamq.orders", "amqvhost", 3, "running"),
                List.of(item.getString("name"), item.getString("vhost"), item.getInteger("total"), item.getString("state")));
    }

    @Test
    void consumersGiveQueueDetailWithConsumerFields() {
        JSONObject data = get("/eye/mqList?action=consumers&name=eyeamq.audit").getJSONObject("data");
        assertEquals(5, data.getJSONArray("consumersFields").size());
        assertEquals(1, data.getJSONArray("consumer_details").size());
        JSONObject detail = data.getJSONArray("consumer_details").getJSONObject(0);
        // consumer_tag must equal the broker's id of the live consumer, and prefetch_count the 7
        // set in its queue name.
        assertEquals(List.of(auditConsumer.getConsumerId().toString(), 7), List.of(detail.getString("consumer_tag"), detail.getInteger("prefetch_count")));
    }
}
