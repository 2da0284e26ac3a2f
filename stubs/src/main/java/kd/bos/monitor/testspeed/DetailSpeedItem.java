package kd.bos.monitor.testspeed;

/**
 * Stand-in for the platform's speed test step: a step name and the milliseconds it took.
 */
public class DetailSpeedItem {

    private final String name;

    private final long spend;

    public DetailSpeedItem(String name, long spend) {
        this.name = name;
        this.spend = spend;
    }

    @Override
    public String toString() {
        return name + ": " + spend + "ms";
    }
}
