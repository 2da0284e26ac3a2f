package kd.bos.eye.api.mq.rabbit;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The RabbitMQ settings of the system property mq.server (Properties text): host, user, password,
 * webport (the management API port) and vhost. The property is read when the picker is made.
 */
public class ConfigPicker {

    private final Properties prop = new Properties();

    /**
     * Without mq.server, every getter answers null.
     */
    public ConfigPicker() {
        String property = System.getProperty("mq.server");
        if (property != null) {
            try {
                prop.load(new StringReader(property));
            } catch (IOException e) {
                // Reading a StringReader does not fail, so this wrap keeps the constructor free of
                // a checked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    public String getHost() {
        return prop.getProperty("host");
    }

    public String getUser() {
        return prop.getProperty("user");
    }

    public String getPassword() {
        return prop.getProperty("password");
    }

    /**
     * Text, not a number, so callers parse it before use.
     */
    public String getWebPort() {
        return prop.getProperty("webport");
    }

    public String getVhost() {
        return prop.getProperty("vhost");
    }
}
