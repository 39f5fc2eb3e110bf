/*
 * Carries one planned tour entry for a user and party, with date, times, work type, work area,
 * coordinates and creator, and writes itself into a ContentHolder for the "tour_plan" table.
 * dbBinding lets BasicBean bind first, then names the table and puts one column value per
 * persisted field, so a new persisted field needs both a field here and a put there. compareTo
 * orders entries by planned date, and isHeader with setHeader lets a sectioned list tell heading
 * rows from plan rows.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

public class TourPlanBean extends BasicBean implements Comparable<TourPlanBean>, SectionItem {

    /**
     * Nullable wrapper, unlike partyId and userId, so an unset id reaches the remote_id column as
     * null rather than 0.
     */
    private Integer remoteId;
    private Date plannedDate;
    private String startTime;
    private String endTime;
    private String user;
    private String pob;
    private String title;
    private long partyId;
    private String partyType;
    private int status;
    private String remark;
    private Integer workWithId;
    private String workWith;
    private Integer workTypeId;
    private String workType;
    private long userId;
    private Integer workAreaId;
    private String workArea;
    /**
     * Held as a primitive although its accessors use Long; dbBinding does not put it.
     */
    private long company_id;
    private boolean saved;
    private int seq;


    /**
     * Along with saved, seq, wType, workTypeEnum and visitCount, this field is kept in memory
     * only, since dbBinding puts no column for it.
     */
    private boolean modify;
    private String lat;
    private String lng;
    private Integer partyTypeId;
    private String wType;
    private WorkTypeENUM workTypeEnum;
    private IdValue visitCount;
    private long createdBy;
    private String createdByUser;


    /**
     * Starts false so every new bean is a plan row until setHeader(true) marks it as a section
     * heading.
     */
    private boolean header = false;

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public String getwType() {
        return wType;
    }

    public void setwType(String wType) {
        this.wType = wType;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public Date getPlannedDate() {
        return plannedDate;
    }

    public void setPlannedDate(Date plannedDate) {
        this.plannedDate = plannedDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPob() {
        return pob;
    }

    public void setPob(String pob) {
        this.pob = pob;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getWorkWithId() {
        return workWithId;
    }

    public void setWorkWithId(Integer workWithId) {
        this.workWithId = workWithId;
    }

    public String getWorkWith() {
        return workWith;
    }

    public void setWorkWith(String workWith) {
        this.workWith = workWith;
    }

    public Integer getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(Integer workTypeId) {
        this.workTypeId = workTypeId;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Integer getWorkAreaId() {
        return workAreaId;
    }

    public void setWorkAreaId(Integer workAreaId) {
        this.workAreaId = workAreaId;
    }

    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    /**
     * Boxes the primitive field, so this never returns null; an unset id comes back as 0.
     */
    public Long getCompany_id() {
        return company_id;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setCompany_id(Long company_id) {
        this.company_id = company_id;
    }

    public IdValue getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(IdValue visitCount) {
        this.visitCount = visitCount;
    }

    public WorkTypeENUM getWorkTypeEnum() {
        return workTypeEnum;
    }

    public void setWorkTypeEnum(WorkTypeENUM workTypeEnum) {
        this.workTypeEnum = workTypeEnum;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByUser() {
        return createdByUser;
    }

    public void setCreatedByUser(String createdByUser) {
        this.createdByUser = createdByUser;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        // Runs first so the base class binds its own values before this class sets the table and
        // adds its columns.
        super.dbBinding(holder);
        holder.setTable("tour_plan");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("pob", getPob());
        holder.getValues().put("remark", getRemark());
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("title", getTitle());
        // The Date goes through CommonUtils.format, so the column holds that method's text form,
        // not the Date object.
        holder.getValues().put("plan_date", CommonUtils.format(getPlannedDate()));
        holder.getValues().put("worktype_id", getWorkTypeId());
        holder.getValues().put("worktype", getWorkType());
        holder.getValues().put("user_id", getUserId());
        holder.getValues().put("work_area_id", getWorkAreaId());
        holder.getValues().put("work_area", getWorkArea());
        holder.getValues().put("work_with_id", getWorkWithId());
        holder.getValues().put("work_with", getWorkWith());
        holder.getValues().put("start_time", getStartTime());
        holder.getValues().put("end_time", getEndTime());
        holder.getValues().put("status", getStatus());
        holder.getValues().put("lat", getLat());
        holder.getValues().put("lng", getLng());
        holder.getValues().put("party_type", getPartyType());
        // Written as 1 on every bind, whatever state the bean is in.
        holder.getValues().put("active", 1);
        holder.getValues().put("party_type_id", getPartyTypeId());
        holder.getValues().put("user_name", getUser());
        holder.getValues().put("created_by", getCreatedBy());
        // emptyIfNull turns a missing creator name into an empty string, while user_name and the
        // other text columns are passed through as they are and may be null.
        holder.getValues().put("created_by_name", CommonUtils.emptyIfNull(getCreatedByUser()));
    }

    /**
     * Orders plans by planned date alone, so two plans on the same date compare as 0 whatever
     * their times or parties; both beans need a non-null planned date, since Date.compareTo throws
     * NullPointerException on null.
     */
    @Override
    public int compareTo(TourPlanBean another) {
        return getPlannedDate().compareTo(another.getPlannedDate());
    }


    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    /**
     * Implements SectionItem; the value is whatever setHeader last stored, false by default.
     */
    @Override
    public boolean isHeader() {
        return header;
    }
}
