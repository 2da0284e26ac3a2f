package kd.bos.trace.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the platform's trace id utility: a new random 64-bit id in hex.
 */
public class TraceIdUtil {

    public static String createTraceIdString() {
        return Long.toHexString(ThreadLocalRandom.current().nextLong());
    }
}
