package kd.bos.mq.support;

import java.util.Date;

/**
 * Stand-in for the platform's MQ consumer of one queue on this node: whether it runs and when it
 * last started. QueueManager builds these from the host file and restarts them.
 */
public class Consumer {

    private boolean started;

    private Date startAt;

    Consumer(boolean started, Date startAt) {
        this.started = started;
        this.startAt = startAt;
    }

    public boolean isStarted() {
        return started;
    }

    public Date getStartAt() {
        return startAt;
    }

    /** Stops and starts the consumer again, so it runs and its start time is now. */
    void restart() {
        started = true;
        startAt = new Date();
    }
}
