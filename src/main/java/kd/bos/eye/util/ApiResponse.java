package kd.bos.eye.util;

/**
 * The JSON reply of the monitor handlers: a code (0 ok, -1 failure), a message and the data.
 */
public class ApiResponse<T> {

    /**
     * The code stays 0 unless it is set, so a reply built without setCode reads as ok.
     */
    private int code;

    private String msg;

    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
