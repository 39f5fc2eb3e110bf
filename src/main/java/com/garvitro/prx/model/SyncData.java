package com.garvitro.prx.model;

public class SyncData extends BasicBean {
}
