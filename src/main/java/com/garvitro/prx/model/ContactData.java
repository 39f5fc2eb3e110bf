package com.garvitro.prx.model;

public class ContactData extends BasicBean {
}
