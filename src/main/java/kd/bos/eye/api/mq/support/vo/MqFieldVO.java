package kd.bos.eye.api.mq.support.vo;

/**
 * One column or operation of the MQ monitor page: its key and shown name.
 */
public class MqFieldVO {

    private String key;

    private String name;

    /**
     * Key and name are set together here, though the setters can still change them later.
     */
    public MqFieldVO(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
