package com.garvitro.prx.model;

import java.io.Serializable;

/**
 * A text key and its display value; header entries head a section of a list.
 */
public class StringValue implements Serializable {
    private String id;
    private String value;
    private boolean header;

    public StringValue(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
