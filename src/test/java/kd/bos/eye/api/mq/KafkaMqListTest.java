/*
 * Starts one Kafka broker in ZooKeeper mode under its own chroot of the shared test ZooKeeper,
 * creates three topics, fills eyekf_orders and leaves group eyekf_group with a partial commit.
 * Before each test it points mq.server at the broker with vhost eyekf. The tests expect the vhost
 * to act as a topic-name prefix that keeps other_orders out of the queue list. They also expect
 * status and partition management to give the same per-partition log sizes. Consumer lag must be
 * the broker offset minus the committed offset, and a partition with no commit counts its whole
 * log as lag.
 */
package kd.bos.eye.api.mq;

import static kd.bos.eye.MonitorTestSupport.get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kafka.server.KafkaServer;
import kd.bos.eye.MonitorTestSupport;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.utils.Time;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import scala.Option;

/**
 * /eye/mqList and /goldeye/mqparitionmanage with type kafka against an in-process broker
 * (ZooKeeper mode). Topic eyekf_orders has 3 messages in partition 0 and 2 in partition 1; group
 * eyekf_group consumes it and has committed offset 1 of partition 0 only.
 */
class KafkaMqListTest {

    private static final String TOPIC = "eyekf_orders";

    /**
     * Temp directory for the broker's log segments, removed in stopBroker after shutdown.
     */
    private static Path logDir;
    private static KafkaServer broker;
    private static KafkaConsumer<String, String> consumer;
    private static int port;

    @BeforeAll
    static void startBroker() throws Exception {
        port = MonitorTestSupport.freePort();
        logDir = Files.createTempDirectory("eye-kafka");
        Properties config = new Properties();
        // With a single broker, the offsets topic needs replication factor 1 (the default is 3),
        // or group commits cannot be stored. A rebalance delay of 0 lets the consumer join without
        // waiting. The /eyekafka chroot keeps this broker's znodes apart from other users of the
        // ZooKeeper.
        config.putAll(Map.of("broker.id", "0", "listeners", "PLAINTEXT://127.0.0.1:" + port, "log.dirs", logDir.toString(),
                "zookeeper.connect", MonitorTestSupport.zookeeperConnectString() + "/eyekafka",
                "offsets.topic.replication.factor", "1", "offsets.topic.num.partitions", "1", "group.initial.rebalance.delay.ms", "0"));
        broker = new KafkaServer(new kafka.server.KafkaConfig(config), Time.SYSTEM, Option.empty(), false);
        broker.startup();

        // A mutable map, because the same client settings get the group settings added below for
        // the consumer.
        Map<String, Object> client = new HashMap<>(Map.of("bootstrap.servers", "127.0.0.1:" + port));
        try (Admin admin = Admin.create(client)) {
            admin.createTopics(List.of(new NewTopic(TOPIC, 2, (short) 1), new NewTopic("eyekf_audit", 1, (short) 1),
                    new NewTopic("other_orders", 1, (short) 1))).all().get(30, TimeUnit.SECONDS);
        }
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(client, new StringSerializer(), new StringSerializer())) {
            for (int i = 0; i < 5; i++) {
                // i < 3 sends m0..m2 to partition 0 and m3, m4 to partition 1. The get() on each
                // send waits for it, so all five are stored before the group is set up.
                producer.send(new ProducerRecord<>(TOPIC, i < 3 ? 0 : 1, null, "m" + i)).get();
            }
        }
        client.put("group.id", "eyekf_group");
        // Auto commit is off, so the one explicit commit below is the group's only committed
        // offset.
        client.put("enable.auto.commit", "false");
        consumer = new KafkaConsumer<>(client, new StringDeserializer(), new StringDeserializer());
        consumer.subscribe(List.of(TOPIC));
        long deadline = System.currentTimeMillis() + 30000;
        // Polls until the group has assigned both partitions, or until 30 s pass, so the consumer
        // is a member before it commits.
        while (consumer.assignment().size() < 2 && System.currentTimeMillis() < deadline) {
            consumer.poll(Duration.ofMillis(200));
        }
        // Commits offset 1 on partition 0 only. Lag is then 3 - 1 = 2 on partition 0 and 2 - 0 = 2
        // on partition 1, which has no commit.
        consumer.commitSync(Map.of(new TopicPartition(TOPIC, 0), new OffsetAndMetadata(1)));
    }

    @AfterAll
    static void stopBroker() throws Exception {
        consumer.close();
        broker.shutdown();
        broker.awaitShutdown();
        MqTestSupport.deleteTree(logDir);
    }

    @BeforeEach
    void useKafka() {
        MqTestSupport.useServer("kafka", port, "eyekf", "");
    }

    @Test
    void metasAndQueuesOfTheVhostFilteredByName() {
        assertEquals("kafka", get("/eye/mqList?action=metas").getJSONObject("data").getString("mqType"));
        // other_orders lacks the eyekf prefix and is left out. Two topics at one per page give
        // page_count 2.
        JSONObject data = get("/eye/mqList?action=queues&page_size=1").getJSONObject("data");
        assertEquals(Set.of(TOPIC, "eyekf_audit"), MqTestSupport.topics(data.getJSONArray("items")));
        assertEquals(2, data.getIntValue("page_count"));
        // name=orders matches both eyekf_orders and other_orders, but only the topic inside the
        // vhost is expected.
        data = get("/eye/mqList?action=queues&page_size=10&name=orders").getJSONObject("data");
        assertEquals(Set.of(TOPIC), MqTestSupport.topics(data.getJSONArray("items")));
    }

    @Test
    void statusAndPartitionManageGiveLogSizePerPartition() {
        JSONArray items = get("/eye/mqList?action=status&name=" + TOPIC).getJSONObject("data").getJSONArray("items");
        assertEquals(List.of(3L, 2L), List.of(items.getJSONObject(0).getLong("logSize"), items.getJSONObject(1).getLong("logSize")));
        // Both endpoints must answer the identical per-partition array.
        assertEquals(items, get("/goldeye/mqparitionmanage?name=" + TOPIC).getJSONObject("data").getJSONArray("items"));
    }

    @Test
    void consumersShowLagAndWholeLogWithoutCommit() {
        JSONArray items = get("/eye/mqList?action=consumers&name=" + TOPIC).getJSONObject("data").getJSONArray("items");
        JSONObject first = items.getJSONObject(0);
        JSONObject second = items.getJSONObject(1);
        assertEquals("eyekf_group", first.getString("subscriptionGroup"));
        assertEquals(List.of(3L, 1L, 2L), List.of(first.getLong("brokerOffset"), first.getLong("consumerOffset"), first.getLong("diffTotal")));
        assertEquals(List.of(2L, 0L, 2L), List.of(second.getLong("brokerOffset"), second.getLong("consumerOffset"), second.getLong("diffTotal")));
        // eyekf_audit has no consumer group, so its items must be empty; the whole reply is the
        // failure message.
        JSONObject none = get("/eye/mqList?action=consumers&name=eyekf_audit");
        assertEquals(0, none.getJSONObject("data").getJSONArray("items").size(), none.toJSONString());
    }
}
