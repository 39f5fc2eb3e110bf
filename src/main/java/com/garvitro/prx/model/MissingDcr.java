/*
 * Holds one date with no DCR and its type, and maps them to a missing_dcr row. dbBinding adds the
 * date, formatted through CommonUtils.format, and the type to BasicBean's binding. compareTo lets
 * a list of these be sorted by date.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A date for which no DCR was filled, stored in missing_dcr. Sorted by date, oldest first.
 */
public class MissingDcr extends BasicBean implements Comparable<MissingDcr> {
    private Date date;
    /**
     * An int stored as is; it is 0 when never set.
     */
    private int type;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("missing_dcr");
        // The Date is stored as text made by CommonUtils.format.
        holder.getValues().put("missing_date", CommonUtils.format(getDate()));
        holder.getValues().put("type", getType());
    }

    @Override
    public int compareTo(MissingDcr another) {
        // Orders by date, ascending; for example, the 3rd of a month sorts before the 10th. If
        // either bean has a null date, Date.compareTo throws NullPointerException.
        return getDate().compareTo(another.getDate());
    }
}
