package com.garvitro.prx.model;

public class Address extends BasicBean {
}
