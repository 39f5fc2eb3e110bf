package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A DCR setting sent by the server, keyed by type (10 activation date, 11 fill-day limit, 12
 * joining date, 17 unlock day), stored in dcr_app_param.
 */
public class DcrAppParam extends BasicBean {
    private int type;
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("dcr_app_param");
        holder.getValues().put("value", getValue());
        holder.getValues().put("type", getType());
    }
}
