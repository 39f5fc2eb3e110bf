package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The parties a user chose for one campaign, gathered for upload. id is the campaign's remote id
 * (the key of the sync queue entry). Not stored.
 */
public class CampaignUser extends BasicBean {
    private Long campaignId;
    private Long userId;
    private Integer status;
    private final List<Long> parties = new ArrayList<>();

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * The live list of party remote ids.
     */
    public List<Long> getParties() {
        return parties;
    }
}
