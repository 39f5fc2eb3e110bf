package com.garvitro.prx.model;

public class PartyCheckInBean extends BasicBean {
}
