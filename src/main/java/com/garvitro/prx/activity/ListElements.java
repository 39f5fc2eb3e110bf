package com.garvitro.prx.activity;

/**
 * One row of the settings menu: its displayed title.
 */
public class ListElements {

    private String title;

    public ListElements(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
