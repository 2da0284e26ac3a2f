package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform's id generator: increasing long ids made from the current time in
 * milliseconds (shifted left 12 bits) and a counter, unique within the JVM.
 */
public class ID {

    private static final AtomicLong LAST = new AtomicLong();

    public static long genLongId() {
        return LAST.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis() << 12));
    }
}
