package com.garvitro.prx.model;

public class RegisteredUser extends BasicBean {
}
