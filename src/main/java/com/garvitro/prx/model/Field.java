package com.garvitro.prx.model;

public class Field extends BasicBean {
}
