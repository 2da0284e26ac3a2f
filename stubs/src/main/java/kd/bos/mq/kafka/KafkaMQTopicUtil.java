package kd.bos.mq.kafka;

import java.util.Properties;

import kd.bos.kafka.KafkamqFactory;

import org.apache.kafka.clients.admin.AdminClient;

/**
 * Stand-in for the platform's Kafka topic tool. Its admin client, made when the class loads for
 * the server of mq.server, is the private field that KafkaMgrHandler reads by reflection.
 */
public class KafkaMQTopicUtil {

    private static AdminClient ADMIN_CLIENT = createAdminClient();

    private static AdminClient createAdminClient() {
        if (System.getProperty("mq.server") == null) {
            return null;
        }
        Properties props = new Properties();
        props.put("bootstrap.servers", KafkamqFactory.getKafkaInfo("mq.server").getBootstrapServers());
        return AdminClient.create(props);
    }
}
