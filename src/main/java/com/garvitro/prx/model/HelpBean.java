package com.garvitro.prx.model;

/**
 * A help link from the server.
 */
public class HelpBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
