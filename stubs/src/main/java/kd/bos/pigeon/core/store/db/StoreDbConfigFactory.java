package kd.bos.pigeon.core.store.db;

import java.util.ServiceLoader;

/**
 * Stand-in for the platform's store configuration factory: the IStoreDbConfig found by
 * ServiceLoader for a business type, or null.
 */
public class StoreDbConfigFactory {

    public static IStoreDbConfig getDbConfigByBizType(String bizType) {
        for (IStoreDbConfig config : ServiceLoader.load(IStoreDbConfig.class)) {
            if (config.bizType().equals(bizType)) {
                return config;
            }
        }
        return null;
    }
}
