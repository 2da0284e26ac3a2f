package kd.bos.mq.pigeon;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's pigeon MQ factory: the vhost is the host file's "pigeon"."vhost".
 */
public class PigeonmqFactory {

    public static String getVhost() {
        return StubEnv.section("pigeon").getString("vhost");
    }
}
