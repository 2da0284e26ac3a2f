package kd.bos.dts.service;

/**
 * Stand-in for the platform's DTS service: only the app id that DTS runs under, from the system
 * property dts.appid (default "dts").
 */
public class DtsService {

    public static final String DTS_RUNNING_APPID = System.getProperty("dts.appid", "dts");
}
