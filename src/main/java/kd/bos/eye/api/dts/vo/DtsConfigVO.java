/*
 * Mutable bean for the result of one DTS destination check, filled through setters. status starts
 * at 0, which reads as not reachable until it is set.
 */
package kd.bos.eye.api.dts.vo;

/**
 * One DTS destination with its type, address, status (1 reachable, 0 not) and error text.
 */
public class DtsConfigVO {

    private String destype;

    private String address;

    private int status;

    /**
     * Null until set; it holds the error text for the destination.
     */
    private String errormsg;

    public String getDestype() {
        return destype;
    }

    public void setDestype(String destype) {
        this.destype = destype;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}
