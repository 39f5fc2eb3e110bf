/*
 * Describes one configurable work type: its kind, display value, colour, the product, work-with,
 * remark, next-action and image requirements it places on a visit, and the party types it applies
 * to. dbBinding writes the scalar settings into a ContentHolder for the "work_type" table after
 * BasicBean binds its own values, while the list fields (next actions, field ids, products,
 * fields) stay in memory only. isApplicable decides whether the type is offered for a party type
 * code by reading the partyType string.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.ArrayList;
import java.util.List;

public class WorkType extends BasicBean {
    /**
     * Must be set before dbBinding, which stores its enum name and would throw
     * NullPointerException on null.
     */
    private WorkTypeENUM type;
    private String value;
    private int remoteId;
    private String colourCode;
    /**
     * Nullable, so dbBinding puts null into the plan column when no value is set.
     */
    private Integer plan;
    private boolean product;
    private boolean workWith;
    private boolean productDetailng;
    private boolean showProduct;
    private String partyType;
    private boolean defaulted;
    /**
     * Starts as an empty list and is not written by dbBinding; only nextActionLabel goes to the
     * next_action column.
     */
    private List<IdValue> nextAction = new ArrayList<IdValue>();
    private List<Integer> fieldIds = new ArrayList<Integer>();
    private String nextActionLabel;
    private String remarkLabel;
    private boolean remark;
    private int nextActionDay;
    private boolean productMand;
    private String category;
    private int seq;
    private boolean nextPlanMand;
    private Integer partyTypeId;
    private List<WorkTypeProduct> productList = new ArrayList<WorkTypeProduct>();
    private boolean contactRef;

    /**
     * Unlike the other lists this one has no initialiser and starts null.
     */
    private List<Field> fields;
    private boolean imageMand;
    private Long formId;

    public boolean isImageMand() {
        return imageMand;
    }

    public void setImageMand(boolean imageMand) {
        this.imageMand = imageMand;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public boolean isProduct() {
        return product;
    }

    public void setProduct(boolean product) {
        this.product = product;
    }

    public boolean isWorkWith() {
        return workWith;
    }

    public void setWorkWith(boolean workWith) {
        this.workWith = workWith;
    }

    public String getColourCode() {
        return colourCode;
    }

    public void setColourCode(String colourCode) {
        this.colourCode = colourCode;
    }

    public Integer getPlan() {
        return plan;
    }

    public void setPlan(Integer plan) {
        this.plan = plan;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public WorkTypeENUM getType() {
        return type;
    }

    public void setType(WorkTypeENUM type) {
        this.type = type;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("work_type");
        holder.getValues().put("value", getValue());
        // Stores the enum constant's name, so the column holds text that WorkTypeENUM.valueOf can
        // map back, and renaming a constant changes what is stored.
        holder.getValues().put("type", getType().name());
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("colour_code", getColourCode());
        holder.getValues().put("plan", getPlan());
        // Most flags are stored as 1 or 0; remark_mand and contact_ref below are put as booleans
        // instead.
        holder.getValues().put("product", isProduct() ? 1 : 0);
        holder.getValues().put("work_with", isWorkWith() ? 1 : 0);
        holder.getValues().put("product_detailing", isProductDetailng() ? 1 : 0);
        holder.getValues().put("show_product", isShowProduct() ? 1 : 0);
        holder.getValues().put("party_type", getPartyType());
        holder.getValues().put("is_default", isDefaulted() ? 1 : 0);
        holder.getValues().put("next_plan_mand", isNextPlanMand() ? 1 : 0);
        holder.getValues().put("party_type_id", getPartyTypeId());
        // The column named next_action receives the label text, not the nextAction list.
        holder.getValues().put("next_action", getNextActionLabel());
        holder.getValues().put("remark_mand", isRemark());
        holder.getValues().put("next_action_day", getNextActionDay());
        holder.getValues().put("category", getCategory());
        holder.getValues().put("product_mand", isProductMand() ? 1 : 0);
        holder.getValues().put("sequence", getSeq());
        // formId is a nullable Long, so the column gets null when no form is linked.
        holder.getValues().put("form_id", getFormId());
        holder.getValues().put("contact_ref", isContactRef());
        holder.getValues().put("remark_label", getRemarkLabel());
        holder.getValues().put("image_mand", isImageMand() ? 1 : 0);
    }

    public boolean isProductDetailng() {
        return productDetailng;
    }

    public void setProductDetailng(boolean productDetailng) {
        this.productDetailng = productDetailng;
    }

    public boolean isShowProduct() {
        return showProduct;
    }

    public void setShowProduct(boolean showProduct) {
        this.showProduct = showProduct;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    // 1 = doctor ("D"), 2 = chemist ("C"), 3 = stockist ("S")
    public boolean isApplicable(int type) {
        // A work type with no party type string applies to every party type.
        if (partyType == null) {
            return true;
        } else {
            // Any type other than 1, 2 or 3 leaves the value empty, and every string contains the
            // empty string, so such a type matches whenever partyType is non-null.
            String value = "";
            if (type == 1) {
                value = "D";
            } else if (type == 2) {
                value = "C";
            } else if (type == 3) {
                value = "S";
            }
            // Only the stored string is upper-cased, so "dc" matches type 1 and type 2 but not
            // type 3; the codes may appear anywhere in the string.
            return this.partyType.toUpperCase().contains(value);
        }
    }

    public boolean isDefaulted() {
        return defaulted;
    }

    public void setDefaulted(boolean defaulted) {
        this.defaulted = defaulted;
    }

    public boolean isNextPlanMand() {
        return nextPlanMand;
    }

    public void setNextPlanMand(boolean nextPlanMand) {
        this.nextPlanMand = nextPlanMand;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public List<IdValue> getNextAction() {
        return nextAction;
    }

    public void setNextAction(List<IdValue> nextAction) {
        this.nextAction = nextAction;
    }

    public String getNextActionLabel() {
        return nextActionLabel;
    }

    public void setNextActionLabel(String nextActionLabel) {
        this.nextActionLabel = nextActionLabel;
    }

    public boolean isRemark() {
        return remark;
    }

    public void setRemark(boolean remark) {
        this.remark = remark;
    }

    public boolean isProductMand() {
        return productMand;
    }

    public void setProductMand(boolean productMand) {
        this.productMand = productMand;
    }

    public int getNextActionDay() {
        return nextActionDay;
    }

    public void setNextActionDay(int nextActionDay) {
        this.nextActionDay = nextActionDay;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<WorkTypeProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<WorkTypeProduct> productList) {
        this.productList = productList;
    }

    public boolean isContactRef() {
        return contactRef;
    }

    public void setContactRef(boolean contactRef) {
        this.contactRef = contactRef;
    }

    public String getRemarkLabel() {
        return remarkLabel;
    }

    public void setRemarkLabel(String remarkLabel) {
        this.remarkLabel = remarkLabel;
    }
}
