package com.garvitro.prx.model;

/**
 * Order total for one product category: the summed amount and the number of parties ordering.
 */
public class CategoryOrder {
    private String category;
    private double amount;
    private Integer count;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
