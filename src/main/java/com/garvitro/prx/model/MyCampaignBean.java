package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A doctor enrolled by the user in a campaign (service) for a date range, as reported by the
 * server. Also a list row through SectionItem; header rows carry only a title. Not stored.
 */
public class MyCampaignBean extends BasicBean implements SectionItem {
    private String docname;
    private String speciality;
    private String campaign;
    private Date date;
    private Date startDate;
    private Date endDate;
    private String title;
    private boolean header;

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The record date as yyyyMMdd text (CommonUtils.format), "" when unset. The caller passes its
     * dialog tag, which does not change the result.
     */
    public String getData(String tag) {
        return CommonUtils.format(date);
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
