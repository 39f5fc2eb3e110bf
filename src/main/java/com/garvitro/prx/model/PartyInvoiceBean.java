/*
 * Holds one invoice of a party with its amounts and dates, and serves both as a party_invoice row
 * and as an item of a sectioned list. dbBinding lets BasicBean add its values first, then writes
 * every invoice field, formatting the two dates through CommonUtils.format. The header flag is not
 * written, so it only shapes how the list shows the item.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * An open invoice of a party with its due amount, stored in party_invoice. Also a list row through
 * SectionItem; header rows carry only the party name and area.
 */
public class PartyInvoiceBean extends BasicBean implements SectionItem {
    /**
     * remoteId is an int, so an unset value is written to remote_id as 0, not null; partyId
     * behaves the same way.
     */
    private int remoteId;
    private int partyId;
    private String partyName;
    private String partyType;
    private String area;
    private String invoiceNo;
    private Date invoiceDate;
    private Date dueDate;
    /**
     * amount, dueAmount and recieved are stored as given; nothing here derives one from the
     * others.
     */
    private double amount;
    private double dueAmount;
    private double recieved;
    private String remark;
    private String status;
    private String message;
    /**
     * header is never written by dbBinding, so the stored row does not record whether it was a
     * header.
     */
    private boolean header;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(double dueAmount) {
        this.dueAmount = dueAmount;
    }

    public double getRecieved() {
        return recieved;
    }

    public void setRecieved(double recieved) {
        this.recieved = recieved;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Required by SectionItem; returns the flag set by setHeader, which is false by default.
     */
    @Override
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("party_invoice");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("party_id", getPartyId());
        // Both dates pass through CommonUtils.format, as in the other beans, rather than being
        // stored as Date objects.
        contentHolder.getValues().put("invoice_date", CommonUtils.format(getInvoiceDate()));
        contentHolder.getValues().put("invoice_no", getInvoiceNo());
        contentHolder.getValues().put("due_date", CommonUtils.format(getDueDate()));
        contentHolder.getValues().put("due_amount", getDueAmount());
        contentHolder.getValues().put("remark", getRemark());
        // Party name, type and area are stored on the invoice row itself, in addition to partyId.
        contentHolder.getValues().put("party_name", getPartyName());
        contentHolder.getValues().put("party_type", getPartyType());
        contentHolder.getValues().put("area", getArea());
        contentHolder.getValues().put("amount", getAmount());
        contentHolder.getValues().put("status", getStatus());
        // The field spelled recieved maps to the column received_amount.
        contentHolder.getValues().put("received_amount", getRecieved());
        contentHolder.getValues().put("message", getMessage());
    }
}
