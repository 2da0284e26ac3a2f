/*
 * Plain holder of one account's id, name and tenant id, with getters and setters and no checks.
 * Every field stays null until it is set, and the class holds no logic of its own.
 */
package kd.bos.eye.api.dts.vo;

/**
 * An account with DTS enabled.
 */
public class DtsAccountVO {

    private String accountId;

    private String accountName;

    private String tenantId;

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

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
