package kd.bos.pigeon.dispatch.support;

/**
 * Stand-in for the platform's dispatch environment of one business type; implementations are
 * found by java.util.ServiceLoader.
 */
public interface DispatchExecutionEnvironmentService {

    String bizType();
}
