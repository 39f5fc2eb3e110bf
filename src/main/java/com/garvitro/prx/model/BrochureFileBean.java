/*
 * Describes one brochure file for the brochure_file table: dbBinding adds all eight fields after
 * the base binding, so the bean carries both the server path and the local copy path of the same
 * file. Every field is boxed, so any unset value, such as localPath or attempt before a download,
 * is written as null.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * One file of a brochure, stored in brochure_file. imagePath is the server path, localPath the
 * downloaded copy (null until downloaded); attempt counts failed downloads. order is kept in the
 * order_name column.
 */
public class BrochureFileBean extends BasicBean {
    private Integer brochureId;
    private Long fileId;
    private String imagePath;
    /**
     * The bean does not check that this path exists on disk.
     */
    private String localPath;
    private String fileName;
    private String fileType;
    /**
     * Held as text, so sorting on it as a string puts 10 before 9.
     */
    private String order;
    /**
     * Null until first set; code that counts failures must handle null before adding one.
     */
    private Integer attempt;

    public Integer getBrochureId() {
        return brochureId;
    }

    public void setBrochureId(Integer brochureId) {
        this.brochureId = brochureId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public Integer getAttempt() {
        return attempt;
    }

    public void setAttempt(Integer attempt) {
        this.attempt = attempt;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("brochure_file");
        contentHolder.getValues().put("brochure_id", getBrochureId());
        contentHolder.getValues().put("image_path", getImagePath());
        contentHolder.getValues().put("local_path", getLocalPath());
        contentHolder.getValues().put("file_name", getFileName());
        contentHolder.getValues().put("file_type", getFileType());
        contentHolder.getValues().put("order_name", getOrder());
        contentHolder.getValues().put("file_id", getFileId());
        contentHolder.getValues().put("attempt", getAttempt());
    }
}
