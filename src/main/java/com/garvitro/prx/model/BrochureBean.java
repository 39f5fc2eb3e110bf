/*
 * Holds one brochure record plus its list of file entries. dbBinding targets the "brochure" table
 * and puts only the remote id, title and description into the holder's values, so tag, sequence
 * and the file list are not written by this class. find walks the file list to return the entry
 * with a matching file id.
 */
package com.garvitro.prx.model;

import android.content.ContentValues;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrochureBean extends BasicBean implements Serializable {

    private Integer remoteId;
    private String title;
    private String description;
    private String tag;
    private Integer sequence;

    public List<BrochureFileBean> getBrochureFile() {
        return brochureFile;
    }

    public void setBrochureFile(List<BrochureFileBean> brochureFile) {
        this.brochureFile = brochureFile;
    }

    /**
     * Starts as an empty list so find and getBrochureFile work before any setter call;
     * setBrochureFile replaces the reference rather than copying entries.
     */
    private List<BrochureFileBean> brochureFile = new ArrayList<BrochureFileBean>();

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        holder.setTable("brochure");
        ContentValues values = holder.getValues();
        values.put("remote_id", getRemoteId());
        values.put("title", getTitle());
        values.put("description ", getDescription());
    }

    /**
     * Linear scan returning the first entry whose file id equals fileId, or null when none matches
     * or the list is empty.
     */
    public BrochureFileBean find(Long fileId) {
        for (BrochureFileBean brochureFileBean : brochureFile) {
            if (brochureFileBean.getFileId().equals(fileId)) {
                return brochureFileBean;
            }
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }
}
