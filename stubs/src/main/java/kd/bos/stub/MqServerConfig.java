package kd.bos.stub;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Stand-in support, not a platform class: the MQ server settings held as Properties text in a
 * system property such as mq.server (type, host, port, user, password, vhost, webport,
 * clustername), read on each call. An unset property gives empty settings.
 */
public final class MqServerConfig {

    private MqServerConfig() {
    }

    public static Properties load(String key) {
        Properties prop = new Properties();
        String text = System.getProperty(key);
        if (text != null) {
            try {
                prop.load(new StringReader(text));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return prop;
    }
}
