/*
 * Holds one payment entry against a party: amount, the drCr marker, payment type, payment, invoice
 * and cheque dates, receipt and invoice references, and bank details. Callers fill it through
 * setters, and dbBinding turns it into column values for the party_payment table on top of what
 * BasicBean adds. Every field of this class is written there, with the three dates passed through
 * CommonUtils.format.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * Silences unused-member warnings across the class, which consists mostly of plain accessors.
 */
@SuppressWarnings("unused")
public class PartyPaymentBean extends BasicBean {
    private int remoteId;
    /**
     * userId and invoiceId are primitive longs, so an unset value is written as 0 rather than left
     * null.
     */
    private long userId;
    private int partyId;
    private String partyType;
    private Date paymentDate;
    private String paymentTime;
    private double amount;
    private String drCr;
    private String paymentType;
    private String reciptNo;
    private String remark;
    private String invoiceNo;
    private Date invoiceDate;
    /**
     * Boxed, unlike the other numeric fields, so an unset value stays null and is put into the
     * holder as null.
     */
    private Integer received;
    /**
     * Kept as a string and stored unchanged, as is paymentTime; neither is parsed or checked here.
     */
    private String timestamp;
    private Date chequeDate;

    private String payeeBank;
    private String payeeBranch;
    private String bank;
    private String bankBranch;
    private long invoiceId;
    private String reference;

    public Date getChequeDate() {
        return chequeDate;
    }

    public void setChequeDate(Date chequeDate) {
        this.chequeDate = chequeDate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Integer getReceived() {
        return received;
    }

    public void setReceived(Integer received) {
        this.received = received;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReciptNo() {
        return reciptNo;
    }

    public void setReciptNo(String reciptNo) {
        this.reciptNo = reciptNo;
    }


    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDrCr() {
        return drCr;
    }

    public void setDrCr(String drCr) {
        this.drCr = drCr;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Lets BasicBean put its values first, then sets the party_payment table and adds one entry
     * per field. Keys are the column names, which differ from some field names, e.g. reciptNo goes
     * to receipt_no and drCr to dr_cr.
     */
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("party_payment");
        contentHolder.getValues().put("party_id", getPartyId());
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("party_type", getPartyType());
        // Each date column, here and for invoice_date and cheque_date, gets the CommonUtils.format
        // text of its Date rather than the Date itself.
        contentHolder.getValues().put("payment_date", CommonUtils.format(getPaymentDate()));
        contentHolder.getValues().put("payment_time", getPaymentTime());
        // The amount is written as a double, with no rounding applied in this class.
        contentHolder.getValues().put("amount", getAmount());
        contentHolder.getValues().put("dr_cr", getDrCr());
        contentHolder.getValues().put("payment_type", getPaymentType());
        contentHolder.getValues().put("user_id", getUserId());
        contentHolder.getValues().put("receipt_no", getReciptNo());
        contentHolder.getValues().put("remark", getRemark());
        contentHolder.getValues().put("invoice_no", getInvoiceNo());
        contentHolder.getValues().put("invoice_date", CommonUtils.format(getInvoiceDate()));
        contentHolder.getValues().put("received", getReceived());
        contentHolder.getValues().put("timestamp", getTimestamp());
        contentHolder.getValues().put("invoice_id", getInvoiceId());
        contentHolder.getValues().put("payee_bank", getPayeeBank());
        contentHolder.getValues().put("payee_branch", getPayeeBranch());
        contentHolder.getValues().put("bank", getBank());
        contentHolder.getValues().put("bank_branch", getBankBranch());
        contentHolder.getValues().put("reference", getReference());
        contentHolder.getValues().put("cheque_date", CommonUtils.format(getChequeDate()));

    }

    public String getPayeeBank() {
        return payeeBank;
    }

    public void setPayeeBank(String payeeBank) {
        this.payeeBank = payeeBank;
    }

    public String getPayeeBranch() {
        return payeeBranch;
    }

    public void setPayeeBranch(String payeeBranch) {
        this.payeeBranch = payeeBranch;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    /**
     * Defaults to 0 until set, and that 0 is what dbBinding writes for invoice_id.
     */
    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    /**
     * Free-text reference, stored as is under the reference column.
     */
    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
