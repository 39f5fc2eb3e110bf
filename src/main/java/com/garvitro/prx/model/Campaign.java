package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A promotion campaign for one party type (campaign_master): the user picks between minPartyCount
 * and maxPartyCount parties to visit within days. status: 0 open, 1 parties submitted, 2 approved.
 */
public class Campaign extends BasicBean {
    private Integer remoteId;
    private String name;
    private String description;
    private Integer partyTypeId;
    private Integer minPartyCount;
    private Integer maxPartyCount;
    private Integer days;
    private Integer status;

    /**
     * Search filters keep campaign ids as Integer, so the id is read back as one.
     */
    public Integer getRemoteId() {
        return remoteId;
    }

    /**
     * The server and the table hold the id as a long; it is kept narrowed to int.
     */
    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId == null ? null : remoteId.intValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public Integer getMinPartyCount() {
        return minPartyCount;
    }

    public void setMinPartyCount(Integer minPartyCount) {
        this.minPartyCount = minPartyCount;
    }

    public Integer getMaxPartyCount() {
        return maxPartyCount;
    }

    public void setMaxPartyCount(Integer maxPartyCount) {
        this.maxPartyCount = maxPartyCount;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("campaign_master");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("name", getName());
        contentHolder.getValues().put("description", getDescription());
        contentHolder.getValues().put("party_type_id", getPartyTypeId());
        contentHolder.getValues().put("min_party_count", getMinPartyCount());
        contentHolder.getValues().put("max_party_count", getMaxPartyCount());
        contentHolder.getValues().put("visit_duration", getDays());
        contentHolder.getValues().put("status", getStatus());
    }
}
