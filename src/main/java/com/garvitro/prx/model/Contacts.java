package com.garvitro.prx.model;

public class Contacts extends BasicBean {
}
