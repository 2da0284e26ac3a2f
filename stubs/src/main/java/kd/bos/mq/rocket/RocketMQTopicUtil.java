package kd.bos.mq.rocket;

import java.util.HashMap;
import java.util.Map;

import kd.bos.rocketmq.RocketInfo;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.tools.admin.DefaultMQAdminExt;

/**
 * Stand-in for the platform's RocketMQ topic tool: one started admin client per name server, made
 * on first use and kept.
 */
public class RocketMQTopicUtil {

    private static final Map<String, DefaultMQAdminExt> ADMINS = new HashMap<>();

    public static synchronized DefaultMQAdminExt getAdminExt(RocketInfo rocketInfo, RPCHook rpcHook) throws MQClientException {
        String server = rocketInfo.getNamesrvAddr();
        DefaultMQAdminExt admin = ADMINS.get(server);
        if (admin == null) {
            admin = new DefaultMQAdminExt(rpcHook);
            admin.setNamesrvAddr(server);
            admin.start();
            ADMINS.put(server, admin);
        }
        return admin;
    }
}
