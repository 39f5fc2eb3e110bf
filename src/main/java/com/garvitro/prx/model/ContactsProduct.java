package com.garvitro.prx.model;

public class ContactsProduct extends BasicBean {
}
