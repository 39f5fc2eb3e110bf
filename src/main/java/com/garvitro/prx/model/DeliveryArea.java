package com.garvitro.prx.model;

/**
 * A party with pending deliveries, with its area and the number of deliveries, as listed by the
 * server.
 */
public class DeliveryArea {
    private String area;
    private Long areaId;
    private String party;
    private Integer partyId;
    private int count;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
