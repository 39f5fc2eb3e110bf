package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * The fare rate per distance unit for one distance slab (above min, up to max), stored in
 * travel_rate.
 */
public class TravelRate extends BasicBean {
    private int min;
    private int max;
    private double rate;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("travel_rate");
        holder.getValues().put("min_distance", getMin());
        holder.getValues().put("max_distance", getMax());
        holder.getValues().put("rate", getRate());
    }
}
