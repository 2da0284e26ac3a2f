/*
 * Carries one Kafka topic name as a row of the queue list, adding the topic column to the
 * otherwise empty base row.
 */
package kd.bos.eye.api.mq.kafka.vo;

import kd.bos.eye.api.mq.support.vo.MqListDataVO;

/**
 * One Kafka topic of the queue list.
 */
public class KafkaListDataVO extends MqListDataVO {

    private String topic;

    public KafkaListDataVO(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
