package kd.bos.eye.api.mq;

import static kd.bos.eye.MonitorTestSupport.freePort;
import static kd.bos.eye.MonitorTestSupport.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageQueue;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.DefaultMessageStore;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /eye/mqList with type rocketmq against an in-process name server and broker 4.9. Topic
 * eyerk_orders has 3 messages in queue 0 and 1 in queue 1, all consumed by group eyerk_group.
 */
class RocketmqMqListTest {

    private static final String TOPIC = "eyerk_orders";

    private static Path storeDir;
    private static NamesrvController namesrv;
    private static BrokerController broker;
    private static DefaultMQPushConsumer consumer;
    private static int namesrvPort;

    @BeforeAll
    static void startServers() throws Exception {
        // As the broker start script does; without it the broker registers its topics in the old format.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        // Client logs go to the test log rather than files under the home directory.
        System.setProperty("rocketmq.client.logUseSlf4j", "true");
        // Holds the name server's kv config and the broker's message store; deleted after
        // shutdown.
        storeDir = Files.createTempDirectory("eye-rocketmq");
        namesrvPort = freePort();
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        // Keeps the kv config file inside the temp directory.
        namesrvConfig.setKvConfigPath(storeDir.resolve("kvConfig.json").toString());
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(namesrvPort);
        namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        // initialize creates the remoting server, whose bootstrap bindLoopback then swaps; start
        // must come after, since it performs the bind.
        namesrv.initialize();
        bindLoopback(namesrv.getRemotingServer(), namesrvPort);
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerName("eye-broker");
        brokerConfig.setBrokerClusterName("EyeCluster");
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr("127.0.0.1:" + namesrvPort);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(freePort());
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(storeDir.toString());
        storeConfig.setStorePathCommitLog(storeDir.resolve("commitlog").toString());
        // A 16 MB commit-log file instead of the default 1 GB mapped file keeps the temp store
        // small.
        storeConfig.setMappedFileSizeCommitLog(16 * 1024 * 1024);
        // A free port for the HA listener, which is rebound to loopback below.
        storeConfig.setHaListenPort(freePort());
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        broker.initialize();
        bindLoopback(broker.getRemotingServer(), brokerNetty.getListenPort());
        bindLoopback(field(broker, "fastRemotingServer", null), freePort());
        // The HA accept service keeps its listen address in socketAddressListen, and replacing it
        // before start makes it listen on loopback.
        Object ha = field(((DefaultMessageStore) broker.getMessageStore()).getHaService(), "acceptSocketService", null);
        field(ha, "socketAddressListen", new InetSocketAddress("127.0.0.1", storeConfig.getHaListenPort()));
        broker.start();
        // Two read queues and two write queues; perm 6 is read (4) plus write (2).
        broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(TOPIC, 2, 2, 6));
        broker.getTopicConfigManager().updateTopicConfig(new TopicConfig("other_orders", 1, 1, 6));
        // Forces registration of the topic routes with the name server now, so producers and the
        // monitor find them without waiting for the periodic register.
        broker.registerBrokerAll(true, false, true);

        DefaultMQProducer producer = new DefaultMQProducer("eyerk_producer");
        producer.setNamesrvAddr("127.0.0.1:" + namesrvPort);
        producer.start();
        for (int i = 0; i < 4; i++) {
            // An explicit MessageQueue routes m0..m2 to queue 0 and m3 to queue 1, which gives max
            // offsets 3 and 1.
            producer.send(new Message(TOPIC, ("m" + i).getBytes()), new MessageQueue(TOPIC, "eye-broker", i < 3 ? 0 : 1));
        }
        producer.shutdown();
        CountDownLatch received = new CountDownLatch(4);
        consumer = new DefaultMQPushConsumer("eyerk_group");
        consumer.setNamesrvAddr("127.0.0.1:" + namesrvPort);
        // A new group otherwise starts at the end, and so would miss the four messages sent before
        // it started.
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        // Offsets are reported every 500 ms, which sets the pace of the polling loop in the
        // consumers test.
        consumer.setPersistConsumerOffsetInterval(500);
        consumer.subscribe(TOPIC, "*");
        // The cast picks the concurrent listener for the lambda. Returning CONSUME_SUCCESS lets
        // the offsets advance.
        consumer.registerMessageListener((MessageListenerConcurrently) (messages, context) -> {
            messages.forEach(m -> received.countDown());
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();
        // Setup fails unless all four messages arrive within 60 s.
        assertTrue(received.await(60, TimeUnit.SECONDS));
    }

    @AfterAll
    static void stopServers() throws Exception {
        // Shuts down in reverse order of start, then deletes the store.
        consumer.shutdown();
        broker.shutdown();
        namesrv.shutdown();
        MqTestSupport.deleteTree(storeDir);
    }

    @BeforeEach
    void useRocketmq() {
        // The extra line adds the cluster name to the mq.server properties.
        MqTestSupport.useServer("rocketmq", namesrvPort, "eyerk", "clustername=EyeCluster");
    }

    @Test
    void metasAndQueuesOfTheVhostWithRetryTopics() {
        assertEquals("rocketmq", get("/eye/mqList?action=metas").getJSONObject("data").getString("mqType"));
        JSONArray items = get("/eye/mqList?action=queues&page_size=10").getJSONObject("data").getJSONArray("items");
        // The broker makes the %RETRY% topic for the consumer group, and it counts as part of the
        // eyerk vhost.
        assertEquals(Set.of(TOPIC, "%RETRY%eyerk_group"), MqTestSupport.topics(items));
        items = get("/eye/mqList?action=queues&page_size=10&name=orders").getJSONObject("data").getJSONArray("items");
        assertEquals(Set.of(TOPIC), MqTestSupport.topics(items));
    }

    @Test
    void statusAndPartitionManageGiveOffsetsSortedByQueue() {
        JSONArray items = get("/eye/mqList?action=status&name=" + TOPIC).getJSONObject("data").getJSONArray("items");
        // Queue 0 must come first with max offset 3, then queue 1 with 1.
        assertEquals(List.of(0, 3L, 1, 1L), List.of(items.getJSONObject(0).getInteger("queueId"), items.getJSONObject(0).getLong("maxOffset"),
                items.getJSONObject(1).getInteger("queueId"), items.getJSONObject(1).getLong("maxOffset")));
        assertEquals(items, get("/goldeye/mqparitionmanage?name=" + TOPIC).getJSONObject("data").getJSONArray("items"));
        // the retry topic's name holds '%', sent encoded
        String retry = "%25RETRY%25eyerk_group";
        // %25 decodes to '%', so the request reaches the retry topic, which has one queue.
        items = get("/eye/mqList?action=status&name=" + retry).getJSONObject("data").getJSONArray("items");
        assertEquals(1, items.size());
        assertEquals(items, get("/goldeye/mqparitionmanage?name=" + retry).getJSONObject("data").getJSONArray("items"));
    }

    @Test
    void consumersGiveOffsetsPerQueueWithClient() throws Exception {
        JSONArray items;
        // Repeats until both queues are listed with a total diffTotal of 0, or 20 s pass, since
        // offsets reach the broker only when persisted.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            // The consumer reports its offsets to the broker every 500 ms.
            Thread.sleep(500);
            items = get("/eye/mqList?action=consumers&name=" + TOPIC).getJSONObject("data").getJSONArray("items");
        } while ((items.size() < 2 || items.getJSONObject(0).getLongValue("diffTotal") + items.getJSONObject(1).getLongValue("diffTotal") > 0)
                && System.currentTimeMillis() < deadline);
        JSONObject first = items.getJSONObject(0);
        // consumerClient must equal the client id of the live consumer.
        assertEquals(List.of("eyerk_group", "eye-broker", consumer.buildMQClientId()),
                List.of(first.getString("subscriptionGroup"), first.getString("broker"), first.getString("consumerClient")));
        // Queue 0 is fully consumed: broker offset 3, consumer offset 3, lag 0.
        assertEquals(List.of(0, 3L, 3L, 0L), List.of(first.getInteger("queueId"), first.getLong("brokerOffset"),
                first.getLong("consumerOffset"), first.getLong("diffTotal")));
        assertEquals(List.of(1, 1L), List.of(items.getJSONObject(1).getInteger("queueId"), items.getJSONObject(1).getLong("consumerOffset")));
    }

    /** RocketMQ 4.9 binds every address and has no setting for it; this binds a server to 127.0.0.1. */
    private static void bindLoopback(Object remotingServer, int port) throws Exception {
        field(remotingServer, "serverBootstrap", new ServerBootstrap() {
            @Override
            public ChannelFuture bind() {
                return bind(new InetSocketAddress("127.0.0.1", port));
            }
        });
    }

    /** Reads a private field, or sets it when value is not null. */
    private static Object field(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // and not in a superclass.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // A null value means read only, so this helper cannot set a field to null.
        if (value != null) {
            field.set(target, value);
        }
        return field.get(target);
    }
}
