/*
 * Bundles the consumer view of one topic: the columns to show and the rows. Each row is typed as
 * the base MqConsumerDataVO, so a row subclass from any MQ type fits.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

/**
 * The consumer rows of one topic with their columns.
 */
public class MqConsumerVO {

    private String topic;

    private List<MqFieldVO> consumersFields;

    /**
     * Null until set; only the topic comes from the constructor.
     */
    private List<MqConsumerDataVO> items;

    public MqConsumerVO(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<MqFieldVO> getConsumersFields() {
        return consumersFields;
    }

    public void setConsumersFields(List<MqFieldVO> consumersFields) {
        this.consumersFields = consumersFields;
    }

    public List<MqConsumerDataVO> getItems() {
        return items;
    }

    public void setItems(List<MqConsumerDataVO> items) {
        this.items = items;
    }
}
