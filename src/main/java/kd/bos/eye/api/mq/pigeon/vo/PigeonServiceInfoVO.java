/*
 * Holds the address of one pigeon node (its IP, monitor port and instance id) as plain fields;
 * PigeonElectorNodeVO embeds it as its service info.
 */
package kd.bos.eye.api.mq.pigeon.vo;

/**
 * The address of one pigeon node: ip, monitor port and instance id.
 */
public class PigeonServiceInfoVO {

    private String ip;

    /**
     * An int that stays zero until set.
     */
    private int monitorPort;

    private String instanceId;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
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
}
