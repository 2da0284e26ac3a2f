package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.jms.Connection;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import kd.bos.eye.api.mq.support.constants.MqEyeConstants;
import kd.bos.mq.jms.JMSSessionFactory;
import kd.bos.mq.support.Consumer;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.StringUtils;

/**
 * The "queues" action: the queues of this node's consumers whose name contains "name", sorted by
 * name and paged by "page" (from 1) and "page_size" (all by default), each with the message counts
 * seen by a JMS queue browser.
 */
public class QueueListProcessor implements ActionProcessor {

    @Override
    public JSONObject buildResult(Map<String, String> params) throws Exception {
        Map<String, Object> consumers = QueueManager.getConsumers();
        String name = params.get("name");
        List<String> queues = new ArrayList<>();
        // Sorted by name. The match is case sensitive, and an empty or missing name keeps every
        // queue.
        for (String queue : new TreeSet<>(consumers.keySet())) {
            if (StringUtils.isEmpty(name) || queue.contains(name)) {
                queues.add(queue);
            }
        }
        int filteredCount = queues.size();
        // The default is one page holding every match; it is at least 1 so page_count does not
        // divide by zero when nothing matches.
        int pageSize = StringUtils.isEmpty(params.get("page_size")) ? Math.max(filteredCount, 1)
                : Integer.parseInt(params.get("page_size"));
        // A non-numeric page or page_size throws NumberFormatException.
        int page = StringUtils.isEmpty(params.get("page")) ? 1 : Integer.parseInt(params.get("page"));
        // Example: with 23 matches, page_size 10 and page 3, from is 20 and to is 23, giving three
        // items; page 5 gives from 23 and an empty page.
        int from = Math.min((page - 1) * pageSize, filteredCount);
        int to = Math.min(from + pageSize, filteredCount);

        List<JSONObject> items = new ArrayList<>();
        // Opened even when the page is empty.
        Connection connection = JMSSessionFactory.getJMSInfo("mq.server").getConnectionFactory().createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            for (String queue : queues.subList(from, to)) {
                items.add(queueRow(session, queue, params.get(MqEyeConstants.FIELDS_VHOST), consumers.get(queue)));
            }
        } finally {
            connection.close();
        }

        JSONObject result = new JSONObject();
        result.put("items", items);
        result.put("page", page);
        result.put("page_size", pageSize);
        // Rounds up: 23 matches with page_size 10 give 3.
        result.put("page_count", filteredCount / pageSize + (filteredCount % pageSize == 0 ? 0 : 1));
        // Counts this page only, not all matches.
        result.put("item_count", items.size());
        result.put("filtered_count", filteredCount);
        // All of this node's consumers, before the name filter.
        result.put("total_count", consumers.size());
        return result;
    }

    /**
     * One queue with the fields of JMSMgrHandler's queue columns. Every message a browser sees is
     * counted as ready; JMS does not show the messages handed to consumers and not yet
     * acknowledged, so that count is 0. The state is that of this node's consumer of the queue.
     */
    static JSONObject queueRow(Session session, String queue, String vhost, Object consumer) throws Exception {
        int total = 0;
        // Each message is walked once, so the time grows with the queue depth.
        QueueBrowser browser = session.createBrowser(session.createQueue(queue));
        try {
            Enumeration<?> messages = browser.getEnumeration();
            while (messages.hasMoreElements()) {
                messages.nextElement();
                total++;
            }
        } finally {
            browser.close();
        }
        // Null or any other type counts as stopped.
        boolean running = consumer instanceof Consumer && ((Consumer) consumer).isStarted();
        JSONObject row = new JSONObject();
        row.put(MqEyeConstants.FIELDS_NAME, queue);
        row.put(MqEyeConstants.FIELDS_VHOST, vhost);
        row.put(MqEyeConstants.FIELDS_TOTAL, total);
        row.put(MqEyeConstants.FIELDS_READY, total);
        row.put(MqEyeConstants.FIELDS_UNACKNOWLEDGED, 0);
        row.put(MqEyeConstants.FIELDS_STATE, running ? "running" : "stopped");
        return row;
    }
}
