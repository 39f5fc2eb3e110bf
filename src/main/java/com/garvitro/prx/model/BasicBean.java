package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.io.Serializable;

/**
 * Base of the beans that DbInvoker stores: the local row id (_id) and the active and sync flags.
 * Each bean names its table and columns in dbBinding.
 */
public class BasicBean implements Serializable {
    private Integer id;
    private boolean active = true;
    private boolean sync;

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

    public void dbBinding(ContentHolder holder) {
    }
}
