package kd.bos.pigeon.core.store.db.statistics;

/**
 * Stand-in for the platform's message count of one queue in one status.
 */
public class QueueMessageStatistics {

    private final String queueName;

    private final String status;

    private final int countSize;

    public QueueMessageStatistics(String queueName, String status, int countSize) {
        this.queueName = queueName;
        this.status = status;
        this.countSize = countSize;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getStatus() {
        return status;
    }

    public int getCountSize() {
        return countSize;
    }
}
