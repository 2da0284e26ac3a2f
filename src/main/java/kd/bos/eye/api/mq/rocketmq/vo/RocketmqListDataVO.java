/*
 * Carries one RocketMQ topic name as a row of the queue list, adding the topic column to the
 * otherwise empty base row.
 */
package kd.bos.eye.api.mq.rocketmq.vo;

import kd.bos.eye.api.mq.support.vo.MqListDataVO;

/**
 * One RocketMQ topic of the queue list.
 */
public class RocketmqListDataVO extends MqListDataVO {

    private String topic;

    public RocketmqListDataVO(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
