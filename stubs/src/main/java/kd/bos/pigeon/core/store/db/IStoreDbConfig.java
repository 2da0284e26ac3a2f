package kd.bos.pigeon.core.store.db;

/**
 * Stand-in for the platform's message store configuration of one business type; implementations
 * are found by java.util.ServiceLoader.
 */
public interface IStoreDbConfig {

    String bizType();
}
