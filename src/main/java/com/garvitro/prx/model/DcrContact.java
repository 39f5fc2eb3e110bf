/*
 * A visit record that holds party, location, timing, work-type and approval fields. It also owns a
 * list of DcrProduct entries, a gift list and a list of id/name pairs for work-with. The product
 * helpers locate entries by matching product id in a linear scan of the products list, so entries
 * added through either addProduct overload stay unique by id. dbBinding copies the scalar fields
 * into a ContentHolder for the "dcr_contact " table, after the superclass has bound its own
 * values. Out time is derived from visitTime plus callTime minutes, and setting an out time
 * recomputes callTime.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DcrContact extends BasicBean implements SectionItem {

    /**
     * Values for approvalStatus. The field is a plain int, so nothing here rejects other values,
     * and a new instance starts at 0, which equals PENDING.
     */
    public static final int PENDING = 0;
    public static final int REJECT = 1;
    public static final int APPROVED = 2;
    /**
     * Each list field starts empty rather than null. Its setter can still replace it with null,
     * which is why getProductStr checks before iterating.
     */
    private List<GiftBean> gifts = new ArrayList<>();
    private int dcrId;
    /**
     * workTypeId, workWithId and partyTypeId are boxed, so a null reaches the holder values in
     * dbBinding as null.
     */
    private Integer workTypeId, workWithId, partyTypeId, localPartyId;
    private Integer remoteId;
    private TourPlanBean selectedTourplan;
    private WorkType selectedWorkType;
    private int areaId;
    private String lang, lat, outLat, outLang;
    private String visitTime, name, lastVisit, workArea, workType, workWith, mclNo, subarea, hq, grade,
            partyStatus;
    private String exp, gift, remark, campaign;
    /**
     * callTime is a duration in minutes: getOutTime adds it to visitTime, and setOutTime stores a
     * minute difference into it.
     */
    private int contactId, callTime, giftId, campaignId;
    private String reportDateTime;
    private Integer pob, callType;
    private int planType;
    private List<DcrProduct> products = new ArrayList<>();
    private boolean openProduct;
    private String visitData;
    private int type;
    private Issue issue;
    private Long nextWorkType;
    private Long planFor;
    private Date nextPlanDate, reportDate;
    private List<IdValue> workWithList = new ArrayList<>();
    private boolean header;
    private int approvalStatus;
    private String approvalRemark;
    private List<Product> selectedProducts = new ArrayList<>();

    /**
     * Every new record starts active and flagged for sync. dbBinding later writes active as 1 or 0
     * and passes sync through as a boolean.
     */
    public DcrContact() {
        setActive(true);
        setSync(true);
    }


    /**
     * @return the visitData
     */
    public String getVisitData() {
        return visitData;
    }

    /**
     * @param visitData the visitData to set
     */
    public void setVisitData(String visitData) {
        this.visitData = visitData;
    }


    /**
     * @return the outLang
     */
    public String getOutLang() {
        return outLang;
    }

    /**
     * @param outLang the outLang to set
     */
    public void setOutLang(String outLang) {
        this.outLang = outLang;
    }

    /**
     * @return the outLat
     */
    public String getOutLat() {
        return outLat;
    }

    /**
     * @param outLat the outLat to set
     */
    public void setOutLat(String outLat) {
        this.outLat = outLat;
    }

    /**
     * @return the workWithId
     */
    public Integer getWorkWithId() {
        return workWithId;
    }

    /**
     * @param workWithId the workWithId to set
     */
    public void setWorkWithId(Integer workWithId) {
        this.workWithId = workWithId;
    }

    /**
     * @return the workTypeId
     */
    public Integer getWorkTypeId() {
        return workTypeId;
    }

    /**
     * @param workTypeId the workTypeId to set
     */
    public void setWorkTypeId(Integer workTypeId) {
        this.workTypeId = workTypeId;
    }

    /**
     * @return the lang
     */
    public String getLang() {
        return lang;
    }

    /**
     * @param lang the lang to set
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * @return the lat
     */
    public String getLat() {
        return lat;
    }

    /**
     * @param lat the lat to set
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * @return the visitTime
     */
    public String getVisitTime() {
        return visitTime;
    }

    /**
     * @param visitTime the visitTime to set
     */
    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public int getDcrId() {
        return dcrId;
    }

    public void setDcrId(int dcrId) {
        this.dcrId = dcrId;
    }

    public List<Product> getSelectedProducts() {
        return selectedProducts;
    }

    public void setSelectedProducts(List<Product> selectedProducts) {
        this.selectedProducts = selectedProducts;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the lastVisit
     */
    public String getLastVisit() {
        return lastVisit;
    }

    /**
     * @param lastVisit the lastVisit to set
     */
    public void setLastVisit(String lastVisit) {
        this.lastVisit = lastVisit;
    }

    /**
     * @return the grade
     */
    public String getGrade() {
        return grade;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getMclNo() {
        return mclNo;
    }

    public void setMclNo(String mclNo) {
        this.mclNo = mclNo;
    }

    public Integer getPob() {
        return pob;
    }

    public void setPob(Integer pob) {
        this.pob = pob;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this record
     * directly.
     */
    public List<DcrProduct> getProducts() {
        return products;
    }

    /**
     * Filters on the product's type field, ignoring case, and skips entries whose type is null. A
     * null argument matches nothing, because equalsIgnoreCase(null) is false, so the result is an
     * empty list.
     */
    public List<DcrProduct> getProducts(String type) {
        List<DcrProduct> l = new ArrayList<>();
        for (DcrProduct product : getProducts()) {
            if (product.getType() != null && product.getType().equalsIgnoreCase(type)) {
                l.add(product);
            }
        }
        return l;
    }

    /**
     * Joins product names with ", ", keeping only the first entry seen for each product id, and
     * filters on recordType rather than type. The id is claimed before the type test. With entries
     * (id 5, "1", "A"), (id 7, "2", "B") and (id 5, "2", "C") and type "2", the result is "B",
     * because C's id was already taken by A. A null type lists every distinct id, and a null name
     * appears as "null".
     */
    public String getProductStr(String type) {
        StringBuilder builder = new StringBuilder();
        if (getProducts() != null) {
            Set<Integer> set = new HashSet<Integer>();
            for (DcrProduct p : getProducts()) {
                if (set.add(p.getProductId())) {
                    if (type != null) {
                        if (p.getRecordType() != null && p.getRecordType().equalsIgnoreCase(type)) {
                            if (builder.length() > 0) {
                                builder.append(", ");
                            }
                            builder.append("" + p.getName());
                        }
                    } else {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append("" + p.getName());
                    }
                }
            }
        }
        return builder.toString();
    }

    public void setProducts(List<DcrProduct> products) {
        this.products = products;
    }

    public String getSubarea() {
        return subarea;
    }

    public void setSubarea(String subarea) {
        this.subarea = subarea;
    }

    public String getHq() {
        return hq;
    }

    public void setHq(String hq) {
        this.hq = hq;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getCallTime() {
        return callTime;
    }

    public void setCallTime(int callTime) {
        this.callTime = callTime;
    }

    public String getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(String reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    /**
     * Writes the constant 0 for "type" rather than the type field. The products, gifts and
     * work-with list are not written here; DcrProduct has its own dbBinding for the "dcr_product"
     * table.
     */
    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("dcr_contact ");
        holder.getValues().put("type", 0);
        holder.getValues().put("dcr_id", getDcrId());
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("contact_id", getContactId());
        holder.getValues().put("pob", getPob());
        holder.getValues().put("gift_given", getGift());
        holder.getValues().put("campaign", getCampaign());
        holder.getValues().put("remark", getRemark());
        holder.getValues().put("visit_time", getVisitTime());
        holder.getValues().put("lang", getLang());
        holder.getValues().put("lat", getLat());
        holder.getValues().put("call_time", getCallTime());
        holder.getValues().put("gift_id", getGiftId());
        holder.getValues().put("campaign_id", getCampaignId());
        holder.getValues().put("call_type", getCallType());
        holder.getValues().put("party_status", getPartyStatus());
        // active goes in as 1 or 0, while sync is put as the boolean itself.
        holder.getValues().put("active", isActive() ? 1 : 0);
        holder.getValues().put("sync", isSync());
        holder.getValues().put("party_name", getName());
        holder.getValues().put("work_type_id", getWorkTypeId());
        holder.getValues().put("work_with_id", getWorkWithId());
        holder.getValues().put("work_type", getWorkType());
        holder.getValues().put("work_with", getWorkWith());
        holder.getValues().put("out_lng", getOutLang());
        holder.getValues().put("out_lat", getOutLat());
        holder.getValues().put("visit_data", getVisitData());
        holder.getValues().put("party_type_id", getPartyTypeId());
        holder.getValues().put("approval_status", getApprovalStatus());
        holder.getValues().put("approval_remark", getApprovalRemark());
        holder.getValues().put("report_date_time", getReportDateTime());
    }

    /**
     * A catalogue Product counts as selected when its remote id equals the productId of some entry
     * in this record.
     */
    public boolean isSelected(Product product) {
        DcrProduct p = find(product.getRemoteId());
        return p != null;
    }

    /**
     * Returns the first entry whose productId matches, or null when none matches or the list is
     * empty.
     */
    public DcrProduct find(int productId) {
        for (DcrProduct p : getProducts()) {
            if (p.getProductId() == productId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Collects every entry whose name equals the argument, ignoring case. An entry with a null
     * name makes the call throw NullPointerException.
     */
    public List<DcrProduct> findByname(String name) {
        List<DcrProduct> prods = new ArrayList<DcrProduct>();
        for (DcrProduct p : getProducts()) {
            if (p.getName().equalsIgnoreCase(name)) {
                prods.add(p);
            }
        }
        return prods;
    }

    /**
     * Returns the existing entry for this product unchanged if there is one. Otherwise it creates
     * an entry from the product's remote id and name, sets its recordId to this record's
     * contactId, and appends it. contactId should therefore be set before products are added.
     */
    public DcrProduct addProduct(Product product) {
        DcrProduct p = find(product.getRemoteId());
        if (p == null) {
            p = new DcrProduct();
            p.setProductId(product.getRemoteId());
            p.setName(product.getName());
            p.setRecordId(getContactId());
            products.add(p);
        }
        return p;
    }

    /**
     * Replaces any entry with the same productId and appends the new one at the end, so the list
     * order changes. When there is no match, find returns null and remove(null) only removes a
     * null element, if the list holds one.
     */
    public void addProduct(DcrProduct product) {
        products.remove(find(product.getProductId()));
        products.add(product);
    }

    /**
     * Removes only the first entry with this id. A missing id is a no-op.
     */
    public void remove(int productId) {
        DcrProduct dcrProduct = find(productId);
        if (dcrProduct != null) {
            products.remove(dcrProduct);
        }
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }


    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public String getWorkWith() {
        return workWith;
    }

    public void setWorkWith(String workWith) {
        this.workWith = workWith;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }


    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public boolean isOpenProduct() {
        return openProduct;
    }

    public void setOpenProduct(boolean openProduct) {
        this.openProduct = openProduct;
    }

    /**
     * Parses visitTime with the pattern "HHmm" and adds callTime minutes. For example, "0930" plus
     * 45 gives 10:15, rendered by CommonUtils.formatTime. It returns "" when visitTime is null or
     * callTime is zero or negative.
     */
    public String getOutTime() {
        if (visitTime != null && callTime > 0) {
            Date d = CommonUtils.toDate(visitTime, "HHmm");
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.MINUTE, callTime);
            return CommonUtils.formatTime(cal.getTime());
        }
        return "";
    }

    /**
     * Inverse of getOutTime: stores the minute difference between visitTime and s as callTime.
     * visitTime has to be set first, because the call is silently ignored when either value is
     * empty.
     */
    public void setOutTime(String s) {
        if (CommonUtils.isEmpty(visitTime) || CommonUtils.isEmpty(s)) {
            return;
        }
        int x = CommonUtils.getTimeDiffInMin(visitTime, s);
        setCallTime(x);
    }

    public Integer getCallType() {
        return callType;
    }

    public void setCallType(Integer callType) {
        this.callType = callType;
    }

    /**
     * @return the partyStatus
     */
    public String getPartyStatus() {
        return partyStatus;
    }

    /**
     * @param partyStatus the partyStatus to set
     */
    public void setPartyStatus(String partyStatus) {
        this.partyStatus = partyStatus;
    }

    public Date getNextPlanDate() {
        return nextPlanDate;
    }

    public void setNextPlanDate(Date nextPlanDate) {
        this.nextPlanDate = nextPlanDate;
    }

    public Long getNextWorkType() {
        return nextWorkType;
    }

    public void setNextWorkType(Long nextWorkType) {
        this.nextWorkType = nextWorkType;
    }

    public Long getPlanFor() {
        return planFor;
    }

    public void setPlanFor(Long planFor) {
        this.planFor = planFor;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getApprovalRemark() {
        return approvalRemark;
    }

    public void setApprovalRemark(String approvalRemark) {
        this.approvalRemark = approvalRemark;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    public Integer getLocalPartyId() {
        return localPartyId;
    }

    public void setLocalPartyId(Integer localPartyId) {
        this.localPartyId = localPartyId;
    }

    public WorkType getSelectedWorkType() {
        return selectedWorkType;
    }

    public void setSelectedWorkType(WorkType selectedWorkType) {
        this.selectedWorkType = selectedWorkType;
    }

    public TourPlanBean getSelectedTourplan() {
        return selectedTourplan;
    }

    public void setSelectedTourplan(TourPlanBean selectedTourplan) {
        this.selectedTourplan = selectedTourplan;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    /**
     * Upserts by id: if a pair with this id exists, only its name is replaced and no duplicate is
     * added. A null id throws NullPointerException at id.equals.
     */
    public void addWorkWith(Integer id, String name) {
        for (IdValue pair : workWithList) {
            if (id.equals(pair.getId())) {
                pair.setValue(name);
                return;
            }
        }
        workWithList.add(new IdValue(id.intValue(), name));
    }

    /**
     * Uses the iterator's own remove so the list can shrink during iteration. Only the first pair
     * with the id is removed.
     */
    public void removeWorkWith(Integer id) {
        for (Iterator<IdValue> iterator = workWithList.iterator(); iterator.hasNext(); ) {
            if (id.equals(iterator.next().getId())) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Returns the live list that addWorkWith and removeWorkWith modify.
     */
    public List<IdValue> getWorkWithList() {
        return workWithList;
    }
}
