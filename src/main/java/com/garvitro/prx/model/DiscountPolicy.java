/*
 * Holds one discount policy and maps it to a cfg_discount_policy row. The setters fill the fields,
 * then dbBinding calls BasicBean's binding, sets the table and copies every field into its own
 * column. The percent range, the policy type and the optional state, city and party-type limits
 * are stored unchanged.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A named discount policy (cfg_discount_policy): the allowed discount lies between range1 and
 * range2 percent. State, city and party type limit where it applies; null means any.
 */
public class DiscountPolicy extends BasicBean {
    /**
     * A Long, so it can be null; a null is bound as is.
     */
    private Long remoteId;
    private String policyname;
    /**
     * A primitive int. It reads 0 until set and is stored without any mapping.
     */
    private int discountType;
    /**
     * range1 is a Double and may be null, which is bound as null. range2 is a primitive, so a
     * policy that never got it reads 0.0.
     */
    private Double range1;
    private double range2;
    private String state;
    private String city;
    private Long partyTypeId;

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public String getPolicyname() {
        return policyname;
    }

    public void setPolicyname(String policyname) {
        this.policyname = policyname;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public Double getRange1() {
        return range1;
    }

    public void setRange1(Double range1) {
        this.range1 = range1;
    }

    public double getRange2() {
        return range2;
    }

    public void setRange2(double range2) {
        this.range2 = range2;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Long partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        // The table name is set right after the base binding, before any column value is put.
        contentHolder.setTable("cfg_discount_policy");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("policy_name", getPolicyname());
        contentHolder.getValues().put("discount_type", getDiscountType());
        contentHolder.getValues().put("range1", getRange1());
        contentHolder.getValues().put("range2", getRange2());
        // State, city and party type are stored as given, so a null here lands in the column as
        // null.
        contentHolder.getValues().put("state", getState());
        contentHolder.getValues().put("city", getCity());
        // A Long, so a null party type id stays null in party_type_id.
        contentHolder.getValues().put("party_type_id", getPartyTypeId());
    }
}
