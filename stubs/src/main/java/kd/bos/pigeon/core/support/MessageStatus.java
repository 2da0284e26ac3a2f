package kd.bos.pigeon.core.support;

/**
 * Stand-in for the platform's pigeon message status; the description is the text stored with a
 * message.
 */
public enum MessageStatus {
    READY("ready"),
    RECEIVED("received"),
    RUNNING("running"),
    SUCCESS("success"),
    RETRY("retry"),
    DISCARD("discard"),
    FAILED("failed");

    private final String desc;

    MessageStatus(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
