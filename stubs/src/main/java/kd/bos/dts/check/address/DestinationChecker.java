package kd.bos.dts.check.address;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the platform's DTS destination checker: a destination is available when a TCP
 * connection to its host:port opens within the timeout.
 */
public class DestinationChecker {

    private static final int TIMEOUT_MILLIS = 3000;

    private final String host;

    private final int port;

    private String lastCheckInfo;

    public DestinationChecker(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getAddrString() {
        return host + ":" + port;
    }

    public boolean isAvailable() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
            lastCheckInfo = null;
            return true;
        } catch (IOException e) {
            lastCheckInfo = "connect " + getAddrString() + " failed: " + e.getMessage();
            return false;
        }
    }

    public String getLastCheckInfo() {
        return lastCheckInfo;
    }
}
