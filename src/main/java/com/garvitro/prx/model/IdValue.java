package com.garvitro.prx.model;

import java.io.Serializable;

/**
 * An id and its display value, as listed in pickers and as queued for sync. Sorts by value,
 * ignoring case, with null values first.
 */
public class IdValue implements Serializable, Comparable<IdValue> {
    private Integer id;
    private String value;

    public IdValue(Integer id, String value) {
        this.id = id;
        this.value = value;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int compareTo(IdValue other) {
        if (value == null || other.value == null) {
            return value == null ? (other.value == null ? 0 : -1) : 1;
        }
        return value.compareToIgnoreCase(other.value);
    }
}
