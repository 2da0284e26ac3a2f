/*
 * Pairs one tenant id with the accounts listed under it, so PigeonElectorNodeVO can group its
 * accounts by tenant.
 */
package kd.bos.eye.api.mq.pigeon.vo;

import java.util.List;

/**
 * The accounts of one tenant.
 */
public class PigeonSimpleAccountVOWrapper {

    private String tenantId;

    private List<PigeonSimpleAccountVO> accountList;

    /**
     * Stores the given list reference without copying, so later changes to the caller's list show
     * through this wrapper.
     */
    public PigeonSimpleAccountVOWrapper(String tenantId, List<PigeonSimpleAccountVO> accountList) {
        this.tenantId = tenantId;
        this.accountList = accountList;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List<PigeonSimpleAccountVO> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<PigeonSimpleAccountVO> accountList) {
        this.accountList = accountList;
    }
}
