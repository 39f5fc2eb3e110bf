package com.garvitro.prx.model;

public class UserPartyBean extends BasicBean {
}
