package com.garvitro.prx.model;

/**
 * A team member's call report summary for one day in the DCR summary report: the DcrSummary
 * counts plus the user it belongs to.
 */
public class DcrSummaryReportBean extends DcrSummary {
    private int userId;
    private String name;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
