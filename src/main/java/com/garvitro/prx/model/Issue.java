/*
 * Holds one party issue: its party, type, department, text, resolution, status and the two dates.
 * The setters fill the bean, then dbBinding calls BasicBean's binding and puts the fields into the
 * issue table. The dates go through CommonUtils.format, and the remark is stored as issue_text.
 * Some fields are kept only in memory.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * An issue a party raised (status 0) and its resolution (status 1), stored in the issue table.
 * The issue text is kept as remark.
 */
public class Issue extends BasicBean {
    /**
     * The ids are Longs, so each can be null. The ones that are bound go into the holder
     * unchanged.
     */
    private Long remoteId;
    private Long partyId;
    /**
     * dbBinding writes no column for userId or typeId.
     */
    private Long userId;
    private Long typeId;
    /**
     * The type's text is what gets stored, as issue_type.
     */
    private String type;
    private Long departmentId;
    private String departmentName;
    /**
     * The issue text itself is held here and stored in the issue_text column.
     */
    private String remark;
    private String resolution;
    /**
     * A primitive int that starts at 0, so a new bean reads as a raised issue (status 0) until it
     * is set to 1.
     */
    private int status;
    private Date issueDate;
    /**
     * Normally still unset while an issue is open. It is formatted anyway in dbBinding, so what a
     * null turns into depends on CommonUtils.format.
     */
    private Date resolutionDate;

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public Long getPartyId() {
        return partyId;
    }

    public void setPartyId(Long partyId) {
        this.partyId = partyId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getResolutionDate() {
        return resolutionDate;
    }

    public void setResolutionDate(Date resolutionDate) {
        this.resolutionDate = resolutionDate;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("issue");
        holder.getValues().put("remote_id", getRemoteId());
        // The department goes in as both the id and the display name.
        holder.getValues().put("department_id", getDepartmentId());
        holder.getValues().put("department", getDepartmentName());
        holder.getValues().put("issue_type", getType());
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("issue_text", getRemark());
        holder.getValues().put("resolution", getResolution());
        // The status is stored as the raw int, 0 or 1 as the class comment describes.
        holder.getValues().put("status", getStatus());
        // Both dates go through the same formatter, so issue_date and resolution_date share one
        // text form.
        holder.getValues().put("issue_date", CommonUtils.format(getIssueDate()));
        holder.getValues().put("resolution_date", CommonUtils.format(getResolutionDate()));
    }
}
