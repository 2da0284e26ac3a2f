package kd.bos.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the platform's network address utility: the local address as the JDK resolves it.
 */
public class NetAddressUtils {

    public static String getLocalIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
