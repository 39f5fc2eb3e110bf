package com.garvitro.prx.model;

public class WorkTypeProduct extends BasicBean {
}
