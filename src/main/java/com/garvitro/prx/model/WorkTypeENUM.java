package com.garvitro.prx.model;

public enum WorkTypeENUM {
}
