package kd.bos.eye.api.mq.kafka.vo;

import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;

/**
 * One partition of a Kafka consumer group with its offsets and lag.
 */
public class KafkaConsumerDataVO extends MqConsumerDataVO {

    private String subscriptionGroup;

    private int partition;

    private long brokerOffset;

    private long consumerOffset;

    private long diffTotal;

    private int groupActiveThreads;

    public String getSubscriptionGroup() {
        return subscriptionGroup;
    }

    public void setSubscriptionGroup(String subscriptionGroup) {
        this.subscriptionGroup = subscriptionGroup;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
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

    public int getGroupActiveThreads() {
        return groupActiveThreads;
    }

    public void setGroupActiveThreads(int groupActiveThreads) {
        this.groupActiveThreads = groupActiveThreads;
    }
}
