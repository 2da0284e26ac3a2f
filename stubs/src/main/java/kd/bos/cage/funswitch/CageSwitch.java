package kd.bos.cage.funswitch;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's cage function switches, read from the host file's "instance" part.
 */
public class CageSwitch {

    public static boolean cgroupRuntimeEnvIsOn() {
        return StubEnv.section("instance").getBooleanValue("cgroupRuntimeOn");
    }
}
