package com.garvitro.prx.model;

public class IdValue extends BasicBean {
}
