/*
 * Holds the message counts of one pigeon queue by status (ready, received, running, success,
 * retry, discard and failed) together with the business type that reported them. The queue name is
 * fixed at construction, and each count is a plain int that only changes through its setter.
 */
package kd.bos.eye.api.mq.pigeon.vo;

/**
 * The message counts of one pigeon queue by status, with the business type that reported them.
 */
public class PigeonQueueCountVO {

    private String queueName;

    private String bizType;

    /**
     * Each status count is an int, so it is bounded by the int range.
     */
    private int ready;

    private int received;

    private int running;

    private int success;

    private int retry;

    private int discard;

    private int failed;

    /**
     * Only the queue name is set here; bizType stays null and every count stays zero until its
     * setter runs.
     */
    public PigeonQueueCountVO(String queueName) {
        this.queueName = queueName;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public int getReady() {
        return ready;
    }

    public void setReady(int ready) {
        this.ready = ready;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public int getRunning() {
        return running;
    }

    public void setRunning(int running) {
        this.running = running;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public int getDiscard() {
        return discard;
    }

    public void setDiscard(int discard) {
        this.discard = discard;
    }

    public int getFailed() {
        return failed;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }
}
