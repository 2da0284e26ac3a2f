/*
 * Describes one pigeon elector node for display: its type string, its address held in a
 * PigeonServiceInfoVO, and its accounts grouped per tenant as PigeonSimpleAccountVOWrapper
 * entries.
 */
package kd.bos.eye.api.mq.pigeon.vo;

import java.util.List;

/**
 * One pigeon elector node: its role, address and the accounts it serves by tenant.
 */
public class PigeonElectorNodeVO {

    private String type;

    private PigeonServiceInfoVO serviceInfo;

    /**
     * One wrapper per tenant, each holding that tenant's account list; null until set.
     */
    private List<PigeonSimpleAccountVOWrapper> accountInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PigeonServiceInfoVO getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(PigeonServiceInfoVO serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public List<PigeonSimpleAccountVOWrapper> getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(List<PigeonSimpleAccountVOWrapper> accountInfo) {
        this.accountInfo = accountInfo;
    }
}
