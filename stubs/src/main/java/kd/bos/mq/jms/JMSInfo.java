package kd.bos.mq.jms;

import javax.jms.ConnectionFactory;

/**
 * Stand-in for the platform's JMS server settings: the MQ type and a connection factory for it.
 */
public class JMSInfo {

    private String type;

    private ConnectionFactory connectionFactory;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }
}
