package com.garvitro.prx.model;

public class HelpBean extends BasicBean {
}
