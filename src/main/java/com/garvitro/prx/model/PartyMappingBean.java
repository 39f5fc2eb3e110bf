/*
 * Links a party id to a related party id together with a remoteId, and binds the three as columns
 * of party_mapping after BasicBean adds its own values. All three are Integer, so any left unset
 * are passed to the holder as null.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * Relates a party to another party, row of the party_mapping table.
 */
public class PartyMappingBean extends BasicBean {
    private Integer remoteId;
    private Integer partyId;
    private Integer relatedId;

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public Integer getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Integer relatedId) {
        this.relatedId = relatedId;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("party_mapping");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("related_id", getRelatedId());
    }
}
