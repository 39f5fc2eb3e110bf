/*
 * Holds one training module's remote id, title and description and writes them into a
 * ContentHolder for the tranning_module table. dbBinding first lets the parent binding fill the
 * holder, then sets the table name and adds the three columns of this class. Note that the desc
 * field goes to a column literally named "desc".
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A training module, stored in tranning_module.
 */
public class TranningModuleBean extends BasicBean {
    private int remoteId;
    private String title;
    private String desc;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("tranning_module");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("title", getTitle());
        contentHolder.getValues().put("desc", getDesc());
    }
}
