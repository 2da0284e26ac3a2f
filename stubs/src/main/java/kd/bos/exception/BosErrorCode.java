package kd.bos.exception;

/**
 * Stand-in for the platform's error code list: the codes the monitor uses.
 */
public class BosErrorCode {

    public static final ErrorCode kafkaException = new ErrorCode("kafkaException", "kafka exception: {0}");

    public static final ErrorCode rocketmqException = new ErrorCode("rocketmqException", "rocketmq exception: {0}");

    public static final ErrorCode rabbitmqConfiguration = new ErrorCode("rabbitmqConfiguration", "rabbitmq configuration error: {0}");
}
