/*
 * Maps a party-to-area link onto contacts_area, binding the area id, the contact id and the area
 * type after BasicBean's own part.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * Links a party to an area, row of the contacts_area table.
 */
public class ContactsArea extends BasicBean {
    private Integer areaId;
    private Integer contactId;
    /**
     * Stored as given in area_type; no values are checked here.
     */
    private String areaType;

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("contacts_area");
        holder.getValues().put("area_id", getAreaId());
        holder.getValues().put("contact_id", getContactId());
        holder.getValues().put("area_type", getAreaType());
    }
}
