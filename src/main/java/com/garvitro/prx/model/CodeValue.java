package com.garvitro.prx.model;

public class CodeValue extends BasicBean {
}
