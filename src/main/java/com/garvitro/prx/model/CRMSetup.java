/*
 * Carries one CRM setup as plain data for the CRM screen to read: two flags and the related-party
 * fields decide which sections apply, and two lists give the choices offered. Both lists are
 * created empty and have only getters, so callers fill them through the returned live lists.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A CRM setup from the server: the activity types and proposals offered, and which sections
 * (products, past activity, related party) the CRM screen shows.
 */
public class CRMSetup {
    private Long setupId;
    private String name;
    private String desc;
    private List<String> types = new ArrayList<String>();
    private List<String> activity = new ArrayList<String>();
    /**
     * Primitive flags default to false, so an unset flag reads false.
     */
    private boolean pastActivity;
    private boolean products;
    /**
     * Related party is kept as a name plus a boxed type id, either of which may be null when not
     * set.
     */
    private String relatedParty;
    private Long relatedPartyTypeId;

    public Long getSetupId() {
        return setupId;
    }

    public void setSetupId(Long setupId) {
        this.setupId = setupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<String> getActivity() {
        return activity;
    }

    public boolean isPastActivity() {
        return pastActivity;
    }

    public void setPastActivity(boolean pastActivity) {
        this.pastActivity = pastActivity;
    }

    public boolean isProducts() {
        return products;
    }

    public void setProducts(boolean products) {
        this.products = products;
    }

    public String getRelatedParty() {
        return relatedParty;
    }

    public void setRelatedParty(String relatedParty) {
        this.relatedParty = relatedParty;
    }

    public Long getRelatedPartyTypeId() {
        return relatedPartyTypeId;
    }

    public void setRelatedPartyTypeId(Long relatedPartyTypeId) {
        this.relatedPartyTypeId = relatedPartyTypeId;
    }
}
