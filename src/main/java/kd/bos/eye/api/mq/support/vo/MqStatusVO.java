/*
 * Bundles the status view of one topic: the columns to show and the rows. The rows are typed as
 * the base MqStatusDataVO, so a Kafka or RocketMQ status row fits.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

/**
 * The status rows of one topic with their columns.
 */
public class MqStatusVO {

    private String topic;

    private List<MqFieldVO> statusFields;

    /**
     * Null until set; only the topic comes from the constructor.
     */
    private List<MqStatusDataVO> items;

    public MqStatusVO(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<MqFieldVO> getStatusFields() {
        return statusFields;
    }

    public void setStatusFields(List<MqFieldVO> statusFields) {
        this.statusFields = statusFields;
    }

    public List<MqStatusDataVO> getItems() {
        return items;
    }

    public void setItems(List<MqStatusDataVO> items) {
        this.items = items;
    }
}
