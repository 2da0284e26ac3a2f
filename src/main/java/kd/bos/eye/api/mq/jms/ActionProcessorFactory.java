package kd.bos.eye.api.mq.jms;

/**
 * Chooses the ActionProcessor of a JMS monitor action: "queues" lists this node's queues,
 * "queueDetail" shows one queue with its consumers; any other action has none.
 */
public class ActionProcessorFactory {

    /**
     * A new processor per call. Null for any other action, including a null one, so callers must
     * check.
     */
    public static ActionProcessor getActionProcessor(String action) {
        if ("queues".equals(action)) {
            return new QueueListProcessor();
        }
        if ("queueDetail".equals(action)) {
            return new QueueDetailProcessor();
        }
        return null;
    }
}
