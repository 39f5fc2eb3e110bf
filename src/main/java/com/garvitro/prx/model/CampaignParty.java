/*
 * Links a party to a campaign and a user for storage: dbBinding runs the base binding, then puts
 * the three ids into campaign_party.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A party chosen by a user for a campaign, stored in campaign_party.
 */
public class CampaignParty extends BasicBean {
    /**
     * All three ids are boxed, so unset ones are stored as null; campaign and user ids are Long
     * while the party id is an Integer.
     */
    private Long campaignId;
    private Long userId;
    private Integer partyId;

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

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("campaign_party");
        contentHolder.getValues().put("campaign_id", getCampaignId());
        contentHolder.getValues().put("user_id", getUserId());
        contentHolder.getValues().put("party_id", getPartyId());
    }
}
