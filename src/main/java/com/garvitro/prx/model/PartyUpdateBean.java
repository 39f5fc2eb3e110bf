package com.garvitro.prx.model;

public class PartyUpdateBean extends BasicBean {
}
