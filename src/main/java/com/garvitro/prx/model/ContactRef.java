/*
 * Holds a reference to a contact (name, mobile, date, work type) tied to another record through
 * relatedId, and maps it to a database row. dbBinding first lets BasicBean fill the holder's
 * values, then sets the table and adds the columns below; remoteId is held but never put into the
 * values.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

public class ContactRef extends BasicBean {
    @Override
    public void dbBinding(ContentHolder holder) {
        // Runs before the puts below, so for any column written by both, this class's value is the
        // one kept.
        super.dbBinding(holder);
        holder.setTable("contact_ref ");
        holder.getValues().put("_id", getId());
        holder.getValues().put("related_id", getRelatedId());
        // The date goes through CommonUtils.format so it is stored as text, since ContentValues
        // has no Date overload.
        holder.getValues().put("ref_date", CommonUtils.format(getRefDate()));
        holder.getValues().put("mobile", getMobile());
        holder.getValues().put("name", getName());
        holder.getValues().put("work_type_id", getWorkTypeId());
    }

    private Integer relatedId;
    private String name;
    private String mobile;
    private Date refDate;
    private Long remoteId;
    private Long workTypeId;

    public Integer getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Integer relatedId) {
        this.relatedId = relatedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Date getRefDate() {
        return refDate;
    }

    public void setRefDate(Date refDate) {
        this.refDate = refDate;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public Long getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(Long workTypeId) {
        this.workTypeId = workTypeId;
    }
}
