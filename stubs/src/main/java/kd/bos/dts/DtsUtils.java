package kd.bos.dts;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's DTS utility: the switches of the host file's "dts" part
 * ("enable", "bizRunEnable").
 */
public class DtsUtils {

    public static boolean dtsEnable() {
        return StubEnv.section("dts").getBooleanValue("enable");
    }

    public static boolean dtsBizRunEnable() {
        return StubEnv.section("dts").getBooleanValue("bizRunEnable");
    }
}
