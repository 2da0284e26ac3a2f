/*
 * Describes how the MQ monitor page presents one MQ type: the type name, two API flags, the queue
 * columns and operations as key-name pairs, and the column keys that can be sorted.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

/**
 * What the MQ monitor page shows for one MQ type: queue columns, operations and sortable columns.
 */
public class MqEyeMeta {

    private String mqType;

    /**
     * A plain flag that stays false until set; this class attaches no behaviour to it.
     */
    private boolean apiNewVersion;

    private boolean apiPage;

    private List<MqFieldVO> queueFields;

    private List<MqFieldVO> operations;

    /**
     * Plain strings rather than MqFieldVO, so these hold only keys, with no shown names.
     */
    private List<String> orderFields;

    public String getMqType() {
        return mqType;
    }

    public void setMqType(String mqType) {
        this.mqType = mqType;
    }

    public boolean isApiNewVersion() {
        return apiNewVersion;
    }

    public void setApiNewVersion(boolean apiNewVersion) {
        this.apiNewVersion = apiNewVersion;
    }

    public boolean isApiPage() {
        return apiPage;
    }

    public void setApiPage(boolean apiPage) {
        this.apiPage = apiPage;
    }

    public List<MqFieldVO> getQueueFields() {
        return queueFields;
    }

    public void setQueueFields(List<MqFieldVO> queueFields) {
        this.queueFields = queueFields;
    }

    public List<MqFieldVO> getOperations() {
        return operations;
    }

    public void setOperations(List<MqFieldVO> operations) {
        this.operations = operations;
    }

    public List<String> getOrderFields() {
        return orderFields;
    }

    public void setOrderFields(List<String> orderFields) {
        this.orderFields = orderFields;
    }
}
