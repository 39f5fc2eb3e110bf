package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the beans that DbInvoker stores: the local row id (_id), the active and sync flags, and
 * key/value data that screens attach to a bean (not stored). Each bean names its table and columns
 * in dbBinding.
 */
public class BasicBean implements Serializable {
    private Integer id;
    private boolean active = true;
    private boolean sync;
    private final Map<String, Object> data = new HashMap<String, Object>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void addData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void dbBinding(ContentHolder holder) {
    }
}
