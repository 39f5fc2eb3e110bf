package com.garvitro.prx.model;

public class GradeBean extends BasicBean {
}
