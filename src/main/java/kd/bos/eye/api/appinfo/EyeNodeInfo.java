/*
 * Mutable holder for one eye node of the cluster, filled through setters and read by the cluster
 * handlers. It checks nothing, so any field may still be null or zero when a handler reads it.
 */
package kd.bos.eye.api.appinfo;

/**
 * One eye node of the cluster: address, monitor port, instance id, app ids and start time.
 */
public class EyeNodeInfo {

    private String hostIp;

    /**
     * Zero until set; the cluster check counts a port outside 1 to 65535 as closed without trying
     * to connect.
     */
    private int monitorPort;

    private String instanceId;

    /**
     * May be null; the app name listing skips such nodes. The getter returns this array itself,
     * not a copy.
     */
    private String[] appIds;

    private String startTime;

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public int getMonitorPort() {
        return monitorPort;
    }

    public void setMonitorPort(int monitorPort) {
        this.monitorPort = monitorPort;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String[] getAppIds() {
        return appIds;
    }

    public void setAppIds(String[] appIds) {
        this.appIds = appIds;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
