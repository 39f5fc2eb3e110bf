package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One past order of a party as reported by the server: date (display text), amount, user and the
 * ordered products. Not stored.
 */
public class OrderHistoryBean {
    private String orderDate;
    private int amount;
    private String user;
    private final List<OrderHistoryProductBean> productList = new ArrayList<>();

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * The live list; products are added to it directly.
     */
    public List<OrderHistoryProductBean> getProductList() {
        return productList;
    }
}
