/*
 * Holds one user's visit summary, with counts of planned, visited and missed calls, in and out
 * coordinates and times, work type and order summaries, and the list of party visits behind it.
 * The planned and visited area sets and the counters map are created once and handed out by their
 * getters, so callers fill them in place; getAllAreas, isPlanArea and isVisitedArea then read
 * those same sets. isHeader with setHeader lets a sectioned list show the bean as a heading row.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserVisitBean extends BasicBean implements SectionItem {
    /**
     * The three counts start at 0 and are only set from outside; nothing here checks that visited
     * plus missed matches plan.
     */
    private int plan;
    private int visited;
    private int missed;
    private String grade;
    private String speciality;
    private int userId;
    private String userName;
    private String lat;
    private String lang;
    private String inLat;
    private String inLang;
    private String outLat;
    private String outLang;
    private String workType;
    private String workTypeSummary;
    private String ptSummary;
    private String order;
    private Integer orderCount;
    private String time;
    private String intime;
    private String outTime;
    private boolean showDetail;
    private Date date;
    private boolean header;
    /**
     * Final and never replaced: getPlanAreas returns this same set, so adding to the returned set
     * is how areas are recorded, and duplicates collapse because it is a HashSet.
     */
    private final Set<String> planAreas = new HashSet<String>();
    private final Set<String> visitedAreas = new HashSet<String>();
    private Integer brand;
    private String nextPlanning;

    /**
     * Final map handed out by getCounters; callers add and read entries directly, and a missing
     * key yields null from get, not 0.
     */
    private final Map<String, Integer> counters = new HashMap<String, Integer>();
    /**
     * Starts as an empty list, but setLstParty may swap in any list, including null.
     */
    private List<PartyVisitBean> lstParty = new ArrayList<PartyVisitBean>();


    public List<PartyVisitBean> getLstParty() {
        return lstParty;
    }

    public void setLstParty(List<PartyVisitBean> lstParty) {
        this.lstParty = lstParty;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getInLat() {
        return inLat;
    }

    public void setInLat(String inLat) {
        this.inLat = inLat;
    }

    public String getInLang() {
        return inLang;
    }

    public void setInLang(String inLang) {
        this.inLang = inLang;
    }

    public String getOutLat() {
        return outLat;
    }

    public void setOutLat(String outLat) {
        this.outLat = outLat;
    }

    public String getOutLang() {
        return outLang;
    }

    public void setOutLang(String outLang) {
        this.outLang = outLang;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getWorkTypeSummary() {
        return workTypeSummary;
    }

    public void setWorkTypeSummary(String workTypeSummary) {
        this.workTypeSummary = workTypeSummary;
    }

    public String getPtSummary() {
        return ptSummary;
    }

    public void setPtSummary(String ptSummary) {
        this.ptSummary = ptSummary;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public Integer getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(Integer orderCount) {
        this.orderCount = orderCount;
    }

    public Integer getBrand() {
        return brand;
    }

    public void setBrand(Integer brand) {
        this.brand = brand;
    }

    public String getNextPlanning() {
        return nextPlanning;
    }

    public void setNextPlanning(String nextPlanning) {
        this.nextPlanning = nextPlanning;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    public Set<String> getPlanAreas() {
        return planAreas;
    }

    public Set<String> getVisitedAreas() {
        return visitedAreas;
    }

    public Map<String, Integer> getCounters() {
        return counters;
    }

    /**
     * Builds plan areas first, then appends each visited area not already present; for plans {A,
     * B} and visits {B, C} the result holds A, B, C with B once. Order within each group follows
     * HashSet iteration and is not fixed.
     */
    public List<String> getAllAreas() {
        List<String> list = new ArrayList<String>(getPlanAreas());
        for (String s : getVisitedAreas()) {
            // List.contains scans the list built so far, so each check is linear and the whole
            // merge grows with the product of the two set sizes.
            if (!list.contains(s))
                list.add(s);
        }
        return list;
    }

    /**
     * Checks only the visited set, so an area that was planned but not visited gives false here
     * and true from isPlanArea.
     */
    public boolean isVisitedArea(String item) {
        return getVisitedAreas().contains(item);
    }

    public boolean isPlanArea(String item) {
        return getPlanAreas().contains(item);
    }

    public int getPlan() {
        return plan;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    public int getVisited() {
        return visited;
    }

    public void setVisited(int visited) {
        this.visited = visited;
    }

    public int getMissed() {
        return missed;
    }

    public void setMissed(int missed) {
        this.missed = missed;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }
}
