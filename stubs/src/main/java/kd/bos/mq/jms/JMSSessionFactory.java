package kd.bos.mq.jms;

import java.util.Properties;

import kd.bos.stub.MqServerConfig;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Stand-in for the platform's JMS session factory: the JMS settings named by a system property key
 * (e.g. mq.server), with an ActiveMQ connection factory for tcp://host:port and its user.
 */
public class JMSSessionFactory {

    public static JMSInfo getJMSInfo(String key) {
        Properties prop = MqServerConfig.load(key);
        JMSInfo info = new JMSInfo();
        info.setType(prop.getProperty("type"));
        info.setConnectionFactory(new ActiveMQConnectionFactory(prop.getProperty("user"), prop.getProperty("password"),
                "tcp://" + prop.getProperty("host") + ":" + prop.getProperty("port")));
        return info;
    }
}
