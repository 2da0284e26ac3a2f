/*
 * Mutable bean for one node row of the DTS page, combining the node's identity with its DTS role.
 * It stores arrays as given and checks nothing.
 */
package kd.bos.eye.api.dts.vo;

/**
 * One eye node as the DTS page shows it, marked when it is an elected DTS master.
 */
public class DtsAppVO {

    private String[] appIds;

    private String hostIp;

    private int port;

    private String instanceId;

    /**
     * An int, not a boolean. Which value marks a master is left to the code that fills this bean.
     */
    private int isMaster;

    /**
     * A single string for the app ids that run DTS, unlike the appIds array.
     */
    private String dtsRunAppids;

    private String startTime;

    /**
     * Returns the stored array itself, so changes a caller makes show up in this object.
     */
    public String[] getAppIds() {
        return appIds;
    }

    public void setAppIds(String[] appIds) {
        this.appIds = appIds;
    }

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public int getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    public String getDtsRunAppids() {
        return dtsRunAppids;
    }

    public void setDtsRunAppids(String dtsRunAppids) {
        this.dtsRunAppids = dtsRunAppids;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
