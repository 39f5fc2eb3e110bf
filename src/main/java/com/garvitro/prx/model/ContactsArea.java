package com.garvitro.prx.model;

public class ContactsArea extends BasicBean {
}
