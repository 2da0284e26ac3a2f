package kd.bos.eye.api.mq.support.vo;

/**
 * One row of a queue's consumers: the group with the broker and consumer offsets and their
 * difference; each MQ type adds its own columns.
 */
public class MqConsumerDataVO {

    private String subscriptionGroup;

    private long brokerOffset;

    private long consumerOffset;

    /**
     * Stored as given, not computed, so whoever fills the row keeps it equal to brokerOffset minus
     * consumerOffset; for example, 120 - 100 = 20.
     */
    private long diffTotal;

    public String getSubscriptionGroup() {
        return subscriptionGroup;
    }

    public void setSubscriptionGroup(String subscriptionGroup) {
        this.subscriptionGroup = subscriptionGroup;
    }

    public long getBrokerOffset() {
        return brokerOffset;
    }

    public void setBrokerOffset(long brokerOffset) {
        this.brokerOffset = brokerOffset;
    }

    public long getConsumerOffset() {
        return consumerOffset;
    }

    public void setConsumerOffset(long consumerOffset) {
        this.consumerOffset = consumerOffset;
    }

    public long getDiffTotal() {
        return diffTotal;
    }

    public void setDiffTotal(long diffTotal) {
        this.diffTotal = diffTotal;
    }
}
