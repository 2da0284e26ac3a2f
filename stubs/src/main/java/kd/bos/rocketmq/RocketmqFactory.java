package kd.bos.rocketmq;

import java.util.Properties;

import kd.bos.stub.MqServerConfig;

/**
 * Stand-in for the platform's RocketMQ factory: the settings named by a system property key (e.g.
 * mq.server), the name server being its host:port.
 */
public class RocketmqFactory {

    public static RocketInfo getRocketInfo(String key) {
        Properties prop = MqServerConfig.load(key);
        RocketInfo info = new RocketInfo();
        info.setNamesrvAddr(prop.getProperty("host") + ":" + prop.getProperty("port"));
        info.setUsername(prop.getProperty("user"));
        info.setPassword(prop.getProperty("password"));
        info.setClustername(prop.getProperty("clustername"));
        info.setVhost(prop.getProperty("vhost", ""));
        return info;
    }
}
