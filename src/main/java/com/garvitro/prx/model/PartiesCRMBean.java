/*
 * Holds one CRM activity for a party as the server lists it: two dates, a service value and
 * target, the user, a remark, the activity type and a service description. It does not extend
 * BasicBean and has no binding, so it lives only in memory.
 */
package com.garvitro.prx.model;

import java.util.Date;

/**
 * One CRM activity recorded for a party, as listed by the server.
 */
public class PartiesCRMBean {
    /**
     * createdDate and crmDate are separate Date fields set independently; nothing here orders or
     * compares them.
     */
    private Date createdDate;
    private Date crmDate;
    /**
     * servicevalue and target are ints and read 0 when never set, so an unset value cannot be told
     * apart from a real zero.
     */
    private int servicevalue;
    private int target;
    private String user;
    private String remark;
    private String activityType;
    private String serviceDesc;

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getCrmDate() {
        return crmDate;
    }

    public void setCrmDate(Date crmDate) {
        this.crmDate = crmDate;
    }

    public int getServicevalue() {
        return servicevalue;
    }

    public void setServicevalue(int servicevalue) {
        this.servicevalue = servicevalue;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }
}
