package kd.bos.kafka;

import java.util.Properties;

import kd.bos.stub.MqServerConfig;

/**
 * Stand-in for the platform's Kafka factory: the settings named by a system property key (e.g.
 * mq.server), bootstrap servers being its host:port.
 */
public class KafkamqFactory {

    public static KafkaInfo getKafkaInfo(String key) {
        Properties prop = MqServerConfig.load(key);
        KafkaInfo info = new KafkaInfo();
        info.setBootstrapServers(prop.getProperty("host") + ":" + prop.getProperty("port"));
        return info;
    }
}
