package com.garvitro.prx.model;

public class ErrorBean extends BasicBean {
}
