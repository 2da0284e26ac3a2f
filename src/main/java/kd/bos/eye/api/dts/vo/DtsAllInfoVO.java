/*
 * Mutable bean that gathers the DTS page data into one object. Each field is set on its own, and
 * lists are stored as given, without copying.
 */
package kd.bos.eye.api.dts.vo;

import java.util.List;

/**
 * The DTS node page: enable flags, running app id, enabled accounts and nodes.
 */
public class DtsAllInfoVO {

    private boolean isEnable;

    private String dtsRunAppid;

    private boolean bizRunEnable;

    /**
     * Null until set; holds the accounts listed as DTS enabled.
     */
    private List<DtsAccountVO> dtsAccountVOS;

    /**
     * Null until set; holds the node rows that the page shows.
     */
    private List<DtsAppVO> dtsAppVOS;

    /**
     * The accessors are named getIsEnable and setIsEnable, unlike isBizRunEnable for the other
     * flag.
     */
    public boolean getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public String getDtsRunAppid() {
        return dtsRunAppid;
    }

    public void setDtsRunAppid(String dtsRunAppid) {
        this.dtsRunAppid = dtsRunAppid;
    }

    public boolean isBizRunEnable() {
        return bizRunEnable;
    }

    public void setBizRunEnable(boolean bizRunEnable) {
        this.bizRunEnable = bizRunEnable;
    }

    public List<DtsAccountVO> getDtsAccountVOS() {
        return dtsAccountVOS;
    }

    public void setDtsAccountVOS(List<DtsAccountVO> dtsAccountVOS) {
        this.dtsAccountVOS = dtsAccountVOS;
    }

    public List<DtsAppVO> getDtsAppVOS() {
        return dtsAppVOS;
    }

    public void setDtsAppVOS(List<DtsAppVO> dtsAppVOS) {
        this.dtsAppVOS = dtsAppVOS;
    }
}
