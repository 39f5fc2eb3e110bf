/*
 * Carries one row of a stock position report: a party's id, name and area, a product, and three
 * quantities. It implements SectionItem, so a sectioned list can ask isHeader() of every row and
 * draw flagged rows as section headings in the same list as ordinary rows. All fields are plain
 * values that whoever builds the list fills in; none is derived or checked here.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;

/**
 * Closing stock of one product at one party against last month's sale, as reported by the server.
 * Also a list row through SectionItem. Not stored.
 */
public class StockPostionBean implements SectionItem {
    private long partyId;
    private String party;
    private String area;
    private String product;
    /**
     * expected, saleQty and closingBal are primitive ints, so any the report leaves out read as 0.
     * No one of them is computed from the others in this class.
     */
    private int expected;
    private int saleQty;
    private int closingBal;
    private boolean header;

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getExpected() {
        return expected;
    }

    public void setExpected(int expected) {
        this.expected = expected;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(int saleQty) {
        this.saleQty = saleQty;
    }

    public int getClosingBal() {
        return closingBal;
    }

    public void setClosingBal(int closingBal) {
        this.closingBal = closingBal;
    }

    @Override
    public boolean isHeader() {
        // Answers SectionItem by returning the flag set through setHeader. The flag defaults to
        // false, so a row is an ordinary item unless it is marked.
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
