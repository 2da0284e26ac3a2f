package kd.bos.eye.api.mq.manage;

/**
 * One MQ consumer of this node: queue key, whether started and its last start time.
 */
public class MqConsumerManagerInfo {

    private String mqName;

    /**
     * False until set, so a fresh info reads as not started.
     */
    private boolean started;

    /**
     * Kept as text, and null until a start time is set.
     */
    private String lastStartTime;

    public String getMqName() {
        return mqName;
    }

    public void setMqName(String mqName) {
        this.mqName = mqName;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public String getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(String lastStartTime) {
        this.lastStartTime = lastStartTime;
    }
}
