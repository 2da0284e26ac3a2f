/*
 * Holds the status row of one Kafka topic partition, with its topic name, partition number and log
 * size, on top of the empty base status row.
 */
package kd.bos.eye.api.mq.kafka.vo;

import kd.bos.eye.api.mq.support.vo.MqStatusDataVO;

/**
 * One partition of a Kafka topic with its log size.
 */
public class KafkaStatusDataVO extends MqStatusDataVO {

    private String topic;

    private int partition;

    /**
     * Kept as a long so a large log size does not overflow an int.
     */
    private long logSize;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public long getLogSize() {
        return logSize;
    }

    public void setLogSize(long logSize) {
        this.logSize = logSize;
    }
}
