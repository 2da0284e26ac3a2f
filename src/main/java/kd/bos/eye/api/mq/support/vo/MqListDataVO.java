package kd.bos.eye.api.mq.support.vo;

/**
 * One row of a queue list; each MQ type adds its own columns.
 */
public class MqListDataVO {
}
