package kd.bos.stub.pigeon;

import kd.bos.pigeon.core.store.db.IStoreDbConfig;
import kd.bos.pigeon.dispatch.support.DispatchExecutionEnvironmentService;

/**
 * Stand-in support, not a platform class: the pigeon business type "job" as the platform's modules
 * would register it, both its message store and its dispatch environment (found by ServiceLoader).
 */
public class JobBizType implements IStoreDbConfig, DispatchExecutionEnvironmentService {

    @Override
    public String bizType() {
        return "job";
    }
}
