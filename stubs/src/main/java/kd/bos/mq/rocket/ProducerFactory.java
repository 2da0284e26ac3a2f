package kd.bos.mq.rocket;

import kd.bos.rocketmq.RocketInfo;

import org.apache.rocketmq.acl.common.AclClientRPCHook;
import org.apache.rocketmq.acl.common.SessionCredentials;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.MQProducer;
import org.apache.rocketmq.remoting.RPCHook;

/**
 * Stand-in for the platform's RocketMQ producer factory: ACL hooks and started producers on the
 * name server of a RocketInfo.
 */
public class ProducerFactory {

    /** The ACL hook of a user, null when no user is set. */
    public static RPCHook getAclRPCHook(String user, String password) {
        if (user == null || user.isEmpty()) {
            return null;
        }
        return new AclClientRPCHook(new SessionCredentials(user, password));
    }

    /** A started producer of the group; the queue it is meant for does not change it. */
    public static MQProducer getProducer(String group, String queue, RocketInfo rocketInfo) throws MQClientException {
        DefaultMQProducer producer = new DefaultMQProducer(group,
                getAclRPCHook(rocketInfo.getUsername(), rocketInfo.getPassword()));
        producer.setNamesrvAddr(rocketInfo.getNamesrvAddr());
        producer.start();
        return producer;
    }
}
