/*
 * Carries the short form of one account (tenant id, account id, name and number), all as strings.
 * PigeonSchItemVO extends it so each scheduled task carries its account, and
 * PigeonSimpleAccountVOWrapper lists it per tenant.
 */
package kd.bos.eye.api.mq.pigeon.vo;

/**
 * The short form of an account: tenant, id, name and number.
 */
public class PigeonSimpleAccountVO {

    private String tenantId;

    private String accountId;

    private String accountName;

    private String accountNumber;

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
}
