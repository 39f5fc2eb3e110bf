/*
 * Describes one field placed on a form: the form it belongs to, the field, whether it is
 * mandatory, its sequence and a mapping. dbBinding writes it as a form_fields row, with mandatory
 * stored as 1 or 0. forSqlTitle and forSql produce the pieces of an INSERT ... SELECT statement
 * for the same table.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

public class FormField extends BasicBean {

    private Integer formId;
    private Integer fieldId;
    private boolean mandatory;
    private Integer seq;
    private String mapping;

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public Integer getFormId() {
        return formId;
    }

    public void setFormId(Integer formId) {
        this.formId = formId;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("form_fields ");
        holder.getValues().put("_id", getId());
        holder.getValues().put("field_id", getFieldId());
        holder.getValues().put("form_id", getFormId());
        // The boolean is stored as 1 or 0.
        holder.getValues().put("mandatory", (isMandatory() ? 1 : 0));
        holder.getValues().put("mapping", getMapping());
        holder.getValues().put("seq", seq);
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Integer getFieldId() {
        return fieldId;
    }

    public void setFieldId(Integer fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * The values must follow the column order in forSqlTitle: form_id, field_id, mandatory, seq.
     * mapping is not part of this statement.
     */
    public String forSql() {
        return " Select " + CommonUtils.appendForSql(getFormId(), getFieldId(), isMandatory(), getSeq());
    }

    public String getMapping() {
        return mapping;
    }

    public void setMapping(String mapping) {
        this.mapping = mapping;
    }

    /**
     * Statement head that callers pair with one or more forSql selects; its column list fixes the
     * order forSql must emit.
     */
    public static String forSqlTitle() {
        return " Insert into form_fields(form_id,field_id,mandatory,seq) ";
    }


}
