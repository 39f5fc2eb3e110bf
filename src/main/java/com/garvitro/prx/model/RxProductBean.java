package com.garvitro.prx.model;

/**
 * A product a doctor prescribes, with the quantity, as listed in the Rx report.
 */
public class RxProductBean {
    private String name;
    private String partyname;
    private int quantity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
