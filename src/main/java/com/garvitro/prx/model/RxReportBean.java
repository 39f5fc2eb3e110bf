package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One user's prescriptions (Rx) for one visit date: the doctors seen and the products each one
 * prescribes. Header beans head a date section.
 */
public class RxReportBean implements SectionItem {
    private Date date;
    private String userName;
    private String remark;
    private boolean header;
    private Set<String> dname = new LinkedHashSet<String>();
    private List<RxProductBean> ppb = new ArrayList<RxProductBean>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    /**
     * Names of the doctors in this report, each once, in the order first seen.
     */
    public Set<String> getDname() {
        return dname;
    }

    public List<RxProductBean> getPpb() {
        return ppb;
    }
}
