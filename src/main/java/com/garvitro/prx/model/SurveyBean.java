/*
 * Holds a survey's header fields and, in memory only, its list of questions. dbBinding writes just
 * the header to the survey table: remote id, title, the two dates formatted as text, and desc.
 * qList and total are never bound, so questions have to be saved separately, and total has to be
 * set again each time a survey is read.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A survey with its questions, stored in survey (questions in survey_question). total is the
 * number of parties still pending, read with the survey and not stored.
 */
public class SurveyBean extends BasicBean {
    /**
     * A primitive int, so a survey not filled from the server carries 0.
     */
    private int remoteId;
    private String title;
    private Date startDate;
    private Date endDate;
    private String desc;
    private int total;
    /**
     * Starts as an empty list, so getqList returns null only if setqList was given null. The
     * setter keeps the list passed in, so the caller and the bean share it.
     */
    private List<QuestionBean> qList = new ArrayList<>();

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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<QuestionBean> getqList() {
        return qList;
    }

    public void setqList(List<QuestionBean> qList) {
        this.qList = qList;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("survey");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("title", getTitle());
        // The dates become the text that CommonUtils.format produces; how a null date is handled
        // is decided there.
        contentHolder.getValues().put("start_date", CommonUtils.format(getStartDate()));
        contentHolder.getValues().put("end_date", CommonUtils.format(getEndDate()));
        contentHolder.getValues().put("desc", getDesc());
    }
}
