/*
 * Carries one code_value row. dbBinding names the table and puts all five fields, with codeId
 * written under the column code_value_id. type, value and both params are stored as given, and no
 * meaning is applied to them here.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * Row of the code_value table: a server code (codeId) of some type with its value and two
 * free parameters.
 */
public class CodeValue extends BasicBean {
    private int codeId;
    private String type;
    private String value;
    /**
     * Free text with no checks; it is stored in param1 as is, and param2 is handled the same way.
     */
    private String param1;
    private String param2;

    public int getCodeId() {
        return codeId;
    }

    public void setCodeId(int codeId) {
        this.codeId = codeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("code_value");
        holder.getValues().put("code_value_id", getCodeId());
        holder.getValues().put("type", getType());
        holder.getValues().put("value", getValue());
        holder.getValues().put("param1", getParam1());
        holder.getValues().put("param2", getParam2());
    }
}
