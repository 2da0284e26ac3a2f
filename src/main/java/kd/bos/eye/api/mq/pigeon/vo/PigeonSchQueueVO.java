package kd.bos.eye.api.mq.pigeon.vo;

import java.util.List;

/**
 * The scheduled tasks of one pigeon business type.
 */
public class PigeonSchQueueVO {

    private String bizType;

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
    public static class PigeonSchItemVO {

        private String tenantId;

        private String accountId;

        private String accountName;

        private String accountNumber;

        private String taskName;

        private long taskInterval;

        private String taskNextRunTime;

        public String getTenantId() {
            return tenantId;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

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
