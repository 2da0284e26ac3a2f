/*
 * Extends the empty base status row with one RocketMQ message queue of a topic: its queue id and
 * queue text, the minimum and maximum offsets, and a last-update timestamp string.
 */
package kd.bos.eye.api.mq.rocketmq.vo;

import kd.bos.eye.api.mq.support.vo.MqStatusDataVO;

/**
 * One RocketMQ message queue of a topic with its offsets.
 */
public class RocketmqStatusDataVO extends MqStatusDataVO {

    private int queueId;

    private String queue;

    /**
     * Offsets are longs stored as given; nothing here checks that the minimum does not exceed the
     * maximum.
     */
    private long minOffset;

    private long maxOffset;

    private String lastUpdateTimeStamp;

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public long getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(long minOffset) {
        this.minOffset = minOffset;
    }

    public long getMaxOffset() {
        return maxOffset;
    }

    public void setMaxOffset(long maxOffset) {
        this.maxOffset = maxOffset;
    }

    public String getLastUpdateTimeStamp() {
        return lastUpdateTimeStamp;
    }

    public void setLastUpdateTimeStamp(String lastUpdateTimeStamp) {
        this.lastUpdateTimeStamp = lastUpdateTimeStamp;
    }
}
