package kd.bos.kafka;

/**
 * Stand-in for the platform's Kafka connection settings: the bootstrap servers (host:port).
 */
public class KafkaInfo {

    private String bootstrapServers;

    public String getBootstrapServers() {
        return bootstrapServers;
    }

    public void setBootstrapServers(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }
}
