package kd.bos.mq.kafka;

import java.util.Properties;

import kd.bos.kafka.KafkaInfo;

import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Stand-in for the platform's Kafka client settings: the kafka-clients consumer properties of a
 * server, with String keys and byte[] values.
 */
public class KafkaConfig {

    public static Properties getConsumerConfig(KafkaInfo kafkaInfo) {
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkaInfo.getBootstrapServers());
        props.put("key.deserializer", StringDeserializer.class.getName());
        props.put("value.deserializer", ByteArrayDeserializer.class.getName());
        return props;
    }
}
