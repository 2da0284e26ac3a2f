package kd.bos.stub.pigeon;

import kd.bos.pigeon.core.store.db.IStoreDbConfig;
import kd.bos.pigeon.dispatch.support.DispatchExecutionEnvironmentService;

/**
 * Stand-in support, not a platform class: the pigeon business type "mq" as the platform's modules
 * would register it, both its message store and its dispatch environment (found by ServiceLoader).
 */
public class MqBizType implements IStoreDbConfig, DispatchExecutionEnvironmentService {

    @Override
    public String bizType() {
        return "mq";
    }
}
