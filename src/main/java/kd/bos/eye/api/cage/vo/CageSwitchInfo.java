package kd.bos.eye.api.cage.vo;

/**
 * A cage switch request: its type (edit, add, del, query), key and value.
 */
public class CageSwitchInfo {

    /**
     * Plain holder: no field is checked or defaulted here, so any of the three may be null.
     */
    private String requestType;

    private String key;

    private String value;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
