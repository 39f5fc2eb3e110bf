package com.garvitro.prx.model;

public class WorkWith extends BasicBean {
}
