package com.garvitro.prx.model;

public class User extends BasicBean {
}
