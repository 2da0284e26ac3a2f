package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import kd.bos.eye.api.mq.support.constants.MqEyeConstants;
import kd.bos.mq.jms.JMSSessionFactory;
import kd.bos.mq.support.QueueManager;

import org.apache.activemq.advisory.AdvisorySupport;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ConsumerInfo;

/**
 * The "queueDetail" action: the queue named by "queue" as one row of the queue list, with
 * "consumer_details", the consumers the broker has on it. ActiveMQ reports them on the queue's
 * consumer advisory topic, which replays every current consumer to a new subscriber.
 */
public class QueueDetailProcessor implements ActionProcessor {

    /** How long to wait for one more advisory before taking the consumer list as complete. */
    private static final long ADVISORY_WAIT_MS = 500;

    @Override
    public JSONObject buildResult(Map<String, String> params) throws Exception {
        String queue = params.get(MqEyeConstants.FIELDS_QUEUE);
        if (queue == null || queue.isEmpty()) {
            throw new IllegalArgumentException("queue is required");
        }
        // One connection per request, closed in finally, which also closes its session and
        // consumers.
        Connection connection = JMSSessionFactory.getJMSInfo("mq.server").getConnectionFactory().createConnection();
        try {
            // Without start, the consumer below receives nothing.
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The consumer may be absent on this node; the row then shows "stopped".
            JSONObject result = QueueListProcessor.queueRow(session, queue, params.get(MqEyeConstants.FIELDS_VHOST),
                    QueueManager.getConsumers().get(queue));
            List<JSONObject> details = new ArrayList<>();
            MessageConsumer advisories = session.createConsumer(AdvisorySupport.getConsumerAdvisoryTopic(new ActiveMQQueue(queue)));
            Message message;
            // Ends after one 500 ms wait with no advisory, so every reply takes at least 500 ms.
            while ((message = advisories.receive(ADVISORY_WAIT_MS)) != null) {
                Object data = ((ActiveMQMessage) message).getDataStructure();
                // Browsers, like the one queueRow opens, are left out. Only ConsumerInfo counts,
                // so a consumer that leaves during the wait stays listed.
                if (data instanceof ConsumerInfo && !((ConsumerInfo) data).isBrowser()) {
                    details.add(consumerDetail((ConsumerInfo) data));
                }
            }
            result.put("consumer_details", details);
            return result;
        } finally {
            connection.close();
        }
    }

    /** One consumer with the fields of MqMgrHandler's consumer columns. */
    private JSONObject consumerDetail(ConsumerInfo info) {
        JSONObject arguments = new JSONObject();
        arguments.put("selector", info.getSelector());
        arguments.put("exclusive", info.isExclusive());
        JSONObject detail = new JSONObject();
        // A consumer id's parent is its session id, shown as the channel; the connection id fills
        // the channel info.
        detail.put(MqEyeConstants.FIELDS_CHANNEL, info.getConsumerId().getParentId().toString());
        detail.put(MqEyeConstants.FIELDS_CHANNELINFO, info.getConsumerId().getConnectionId());
        detail.put(MqEyeConstants.FIELDS_CONSUMERTAG, info.getConsumerId().toString());
        detail.put(MqEyeConstants.FIELDS_PREFETCHCOUNT, info.getPrefetchSize());
        detail.put(MqEyeConstants.FIELDS_ARGUMENTS, arguments);
        return detail;
    }
}
