package com.garvitro.prx.model;

public class PartyMappingBean extends BasicBean {
}
