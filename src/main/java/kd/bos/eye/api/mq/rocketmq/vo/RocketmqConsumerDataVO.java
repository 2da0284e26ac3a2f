/*
 * Extends the base consumer row with RocketMQ columns: the broker and queue id of one message
 * queue, the consumer client on it, and a last-timestamp string. These sit alongside the group,
 * offsets and difference inherited from MqConsumerDataVO.
 */
package kd.bos.eye.api.mq.rocketmq.vo;

import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;

/**
 * One message queue of a RocketMQ subscription group with its client, offsets and lag.
 */
public class RocketmqConsumerDataVO extends MqConsumerDataVO {

    private String broker;

    private int queueId;

    private String consumerClient;

    /**
     * Text rather than a number, so its format is set by whoever fills the row.
     */
    private String lastTimeStamp;

    public String getBroker() {
        return broker;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public String getConsumerClient() {
        return consumerClient;
    }

    public void setConsumerClient(String consumerClient) {
        this.consumerClient = consumerClient;
    }

    public String getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }
}
