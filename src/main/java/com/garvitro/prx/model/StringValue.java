package com.garvitro.prx.model;

public class StringValue extends BasicBean {
}
