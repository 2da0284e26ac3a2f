package kd.bos.rocketmq;

/**
 * Stand-in for the platform's RocketMQ connection settings: name server address, ACL user and
 * password, cluster name and vhost (the topic name prefix of this platform).
 */
public class RocketInfo {

    private String namesrvAddr;

    private String username;

    private String password;

    private String clustername;

    private String vhost;

    public String getNamesrvAddr() {
        return namesrvAddr;
    }

    public void setNamesrvAddr(String namesrvAddr) {
        this.namesrvAddr = namesrvAddr;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClustername() {
        return clustername;
    }

    public void setClustername(String clustername) {
        this.clustername = clustername;
    }

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
    }
}
