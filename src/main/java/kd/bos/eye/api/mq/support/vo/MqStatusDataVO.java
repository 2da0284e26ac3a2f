package kd.bos.eye.api.mq.support.vo;

/**
 * One row of a queue status; each MQ type adds its own columns.
 */
public class MqStatusDataVO {
}
