package kd.bos.pigeon.elect;

/**
 * Stand-in for the platform's pigeon elector role.
 */
public enum ElectorRole {
    MASTER("master"),
    SLAVE("slave");

    private final String desc;

    ElectorRole(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
