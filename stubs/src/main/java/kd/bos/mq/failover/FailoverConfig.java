package kd.bos.mq.failover;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's MQ failover settings, from the host file part "failover"
 * ({"enable": bool, "mqType": "..."}). The switch is read once when the class loads, as the
 * platform does; it is a plain field so tests may set it.
 */
public class FailoverConfig {

    public static boolean MQ_FAILOVER_ENABLE = StubEnv.section("failover").getBooleanValue("enable");

    /** The MQ type that queues fail over to; the same for every region. */
    public static String getMQType(String region) {
        return StubEnv.section("failover").getString("mqType");
    }
}
