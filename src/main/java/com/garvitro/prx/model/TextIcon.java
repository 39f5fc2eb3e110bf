package com.garvitro.prx.model;

public class TextIcon extends BasicBean {
}
