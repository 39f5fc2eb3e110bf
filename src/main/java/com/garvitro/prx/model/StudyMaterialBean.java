/*
 * Describes one piece of study material tied to a test through testId and writes it to the
 * study_material table. dbBinding runs the base binding first, then names the table and copies all
 * five fields under their column keys. testId is a primitive, so an unset test is bound as 0. The
 * text fields are bound exactly as set, null included.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * Study material of a training test (HTML text or a link), stored in study_material. localPath is the downloaded copy.
 */
public class StudyMaterialBean extends BasicBean {
    private int testId;
    private String htmlContent;
    private String url;
    private String localPath;
    /**
     * type is free text; no set of allowed values is enforced here.
     */
    private String type;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("study_material");
        contentHolder.getValues().put("test_id", getTestId());
        contentHolder.getValues().put("html_content", getHtmlContent());
        contentHolder.getValues().put("url", getUrl());
        // localPath is bound along with the rest, so a stored row keeps where the downloaded copy
        // lies.
        contentHolder.getValues().put("local_path", getLocalPath());
        contentHolder.getValues().put("type", getType());
    }
}
