package com.garvitro.prx.model;

public class PartyLocationBean extends BasicBean {
}
