package com.garvitro.prx.model;

public class SalesBean {
    public static class SaleProduct {
    }
}
