package com.garvitro.prx.model;

public class AreaMaster extends BasicBean {
}
