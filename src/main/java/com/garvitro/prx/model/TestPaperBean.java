/*
 * Holds one test paper's header and writes it to test_paper through dbBinding, after the base
 * binding. remoteId and interactive are primitive ints, so unset values go in as 0. title and desc
 * are bound as given, possibly null.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A training test paper, stored in test_paper. interactive is an int flag from the server.
 */
public class TestPaperBean extends BasicBean {
    private int remoteId;
    private String title;
    private String desc;
    /**
     * Kept and bound as the int that was set; this class gives its values no meaning.
     */
    private int interactive;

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

    public int getInteractive() {
        return interactive;
    }

    public void setInteractive(int interactive) {
        this.interactive = interactive;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("test_paper");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("title", getTitle());
        contentHolder.getValues().put("desc", getDesc());
        contentHolder.getValues().put("interactive", getInteractive());
    }
}
