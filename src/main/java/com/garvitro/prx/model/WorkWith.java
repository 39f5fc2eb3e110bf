/*
 * Holds one work-with entry: its remote id, its value text, and the id and name of a subarea.
 * dbBinding adds these four columns to the work_with table after the parent's binding.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A person one can work with, and the subarea they cover; row of the work_with table.
 */
public class WorkWith extends BasicBean {
    private Integer remoteId;
    private String value;
    private Integer subareaId;
    private String subarea;

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getSubareaId() {
        return subareaId;
    }

    public void setSubareaId(Integer subareaId) {
        this.subareaId = subareaId;
    }

    public String getSubarea() {
        return subarea;
    }

    public void setSubarea(String subarea) {
        this.subarea = subarea;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("work_with");
        // All four values are boxed or strings and are put in without checks, so an unset field is
        // written as null.
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("value", getValue());
        holder.getValues().put("subarea_id", getSubareaId());
        holder.getValues().put("subarea", getSubarea());
    }
}
