/*
 * Pairs a user id with a party id and binds both to the user_party table after the parent's
 * binding. Both ids are boxed Integers, so an id that was never set goes into the holder as null
 * rather than 0.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * Maps a user to a party, row of the user_party table.
 */
public class UserPartyBean extends BasicBean {
    private Integer userId;
    private Integer partyId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("user_party");
        holder.getValues().put("user_id", getUserId());
        holder.getValues().put("party_id", getPartyId());
    }
}
