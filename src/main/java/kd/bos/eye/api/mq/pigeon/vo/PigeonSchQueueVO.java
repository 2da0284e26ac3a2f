/*
 * Groups the scheduled tasks of one pigeon business type: the outer class holds the type and a
 * list of items. Each nested item extends PigeonSimpleAccountVO, so it carries the tenant and
 * account it runs for next to the task name, interval and next run time.
 */
package kd.bos.eye.api.mq.pigeon.vo;

import java.util.List;

/**
 * The scheduled tasks of one pigeon business type.
 */
public class PigeonSchQueueVO {

    private String bizType;

    /**
     * Null until set; the constructor fills only the business type.
     */
    private List<PigeonSchItemVO> itemVOList;

    public PigeonSchQueueVO(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public List<PigeonSchItemVO> getItemVOList() {
        return itemVOList;
    }

    public void setItemVOList(List<PigeonSchItemVO> itemVOList) {
        this.itemVOList = itemVOList;
    }

    /**
     * One scheduled task: the account it runs for, its name, interval and next run time.
     */
    public static class PigeonSchItemVO extends PigeonSimpleAccountVO {

        private String taskName;

        /**
         * Kept as a long; nothing here converts or checks it.
         */
        private long taskInterval;

        /**
         * Kept as text, so its format is whatever the caller sets.
         */
        private String taskNextRunTime;

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public long getTaskInterval() {
            return taskInterval;
        }

        public void setTaskInterval(long taskInterval) {
            this.taskInterval = taskInterval;
        }

        public String getTaskNextRunTime() {
            return taskNextRunTime;
        }

        public void setTaskNextRunTime(String taskNextRunTime) {
            this.taskNextRunTime = taskNextRunTime;
        }
    }
}
