/*
 * Collects the outcome of one speed test as plain fields: name, url, a description, a status code,
 * a time value and status text. SpeedTestApiHandler sets the name, url and status text before
 * passing the record to the tester.
 */
package kd.bos.eye.api.speedtest;

/**
 * The result of one speed test: name, url, description, status, time taken and status text.
 */
public class TestResultInfo {

    private String name;

    private String url;

    private String des;

    private int status;

    /**
     * Time taken, kept as a long; zero until set.
     */
    private long timestap;

    private String statusDes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestap() {
        return timestap;
    }

    public void setTimestap(long timestap) {
        this.timestap = timestap;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public void setStatusDes(String statusDes) {
        this.statusDes = statusDes;
    }
}
