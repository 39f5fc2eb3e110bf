/*
 * Holds one configurable form field: its id, label, type, owning form, mandatory flag, mapping and
 * offered values. dbBinding adds to BasicBean's binding a cfg_fields row made of the remote id,
 * label and type. The other fields travel only in memory.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.List;

/**
 * A configurable form field with its label, type and the values it offers; row of the cfg_fields
 * table.
 */
public class Field extends BasicBean {
    /**
     * fieldId is written as remote_id. It is an Integer, so null stays null.
     */
    private Integer fieldId;
    private String label;
    private String type;
    private Integer formId;
    /**
     * Defaults to false, so a field counts as optional until it is set.
     */
    private boolean mandatory;
    private String mapping;
    /**
     * Has no initializer, so getFieldValues returns null until setFieldValues is called.
     */
    private List<IdValue> fieldValues;

    public Integer getFieldId() {
        return fieldId;
    }

    public void setFieldId(Integer fieldId) {
        this.fieldId = fieldId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getFormId() {
        return formId;
    }

    public void setFormId(Integer formId) {
        this.formId = formId;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getMapping() {
        return mapping;
    }

    public void setMapping(String mapping) {
        this.mapping = mapping;
    }

    public List<IdValue> getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(List<IdValue> fieldValues) {
        this.fieldValues = fieldValues;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        // Only remote_id, label and type are put here. formId, mandatory, mapping and fieldValues
        // get no column from this method.
        holder.setTable("cfg_fields");
        holder.getValues().put("remote_id", getFieldId());
        holder.getValues().put("label", getLabel());
        holder.getValues().put("type", getType());
    }
}
