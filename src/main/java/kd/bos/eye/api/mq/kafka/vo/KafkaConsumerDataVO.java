package kd.bos.eye.api.mq.kafka.vo;

import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;

/**
 * One partition of a Kafka consumer group with its offsets and lag.
 */
public class KafkaConsumerDataVO extends MqConsumerDataVO {

    /**
     * Partition whose offsets this row holds.
     */
    private int partition;

    /**
     * Counted for the whole group, not for this partition.
     */
    private int groupActiveThreads;

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public int getGroupActiveThreads() {
        return groupActiveThreads;
    }

    public void setGroupActiveThreads(int groupActiveThreads) {
        this.groupActiveThreads = groupActiveThreads;
    }
}
