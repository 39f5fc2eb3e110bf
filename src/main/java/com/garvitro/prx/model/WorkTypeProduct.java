/*
 * Describes one product section of a work type and binds it to the work_type_products table. The
 * ids are boxed Longs, so any unset id is written as null. The three flags are stored as 1 or 0.
 * dbBinding writes only the scalar columns after the parent binding; the category list is not put
 * into this holder, so saving it needs a separate write.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A product section of a work type (sale quantity, sample or detailing), row of the
 * work_type_products table; its categories go to work_type_p_category.
 */
public class WorkTypeProduct extends BasicBean {
    private Long remoteId;
    private Long workTypeId;
    private Long partyTypeId;
    private String title;
    private boolean saleQty;
    private boolean sample;
    private boolean detailView;
    private Long formId;
    /**
     * Starts empty, but setCategory replaces the list outright, so passing null makes getCategory
     * return null.
     */
    private List<String> category = new ArrayList<>();

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public Long getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(Long workTypeId) {
        this.workTypeId = workTypeId;
    }

    public Long getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Long partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSaleQty() {
        return saleQty;
    }

    public void setSaleQty(boolean saleQty) {
        this.saleQty = saleQty;
    }

    public boolean isSample() {
        return sample;
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public boolean isDetailView() {
        return detailView;
    }

    public void setDetailView(boolean detailView) {
        this.detailView = detailView;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public List<String> getCategory() {
        return category;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("work_type_products");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("work_type_id", getWorkTypeId());
        holder.getValues().put("party_type_id", getPartyTypeId());
        holder.getValues().put("title", getTitle());
        // Each flag is stored as the integer 1 for true and 0 for false, so the columns hold
        // numbers and not booleans.
        holder.getValues().put("sale_qty", isSaleQty() ? 1 : 0);
        holder.getValues().put("sample", isSample() ? 1 : 0);
        holder.getValues().put("detail_view", isDetailView() ? 1 : 0);
        // formId is written even when null, because the value is put into the holder without any
        // check.
        holder.getValues().put("form_id", getFormId());
    }
}
