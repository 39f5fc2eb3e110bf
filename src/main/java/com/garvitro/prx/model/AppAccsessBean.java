package com.garvitro.prx.model;

public class AppAccsessBean extends BasicBean {
}
