/*
 * Models one day of a tour plan: a date, a visited count, and a list of PlanDetail entries added
 * one at a time through addPlanDetail. getPartyCount counts the entries that have a positive party
 * id, fresh on each call. visitedCount, by contrast, is only whatever a caller stored. PlanDetail
 * implements SectionItem, so list code can mix header rows and ordinary entries in one list.
 * Header rows carry partyCount and visitedCount of their own, which are set from outside like the
 * day's visitedCount. No table binding is done in this file.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A day's tour plan: the planned date and the plan entries (parties, areas or other work) for it.
 */
public class TourPlan {
    /**
     * The day's date. The entries each keep their own plannedDate, and nothing here checks that
     * the two match.
     */
    private Date plannedDate;
    /**
     * Not derived from the entries' visited flags; it holds whatever setVisitedCount was given.
     */
    private int visitedCount;
    /**
     * Starts empty, so getPlans and addPlanDetail never meet a null list. getPlans hands out the
     * live list, so entries added or removed through it are seen by getPartyCount.
     */
    private List<PlanDetail> plans = new ArrayList<PlanDetail>();

    public Date getPlannedDate() {
        return plannedDate;
    }

    public void setPlannedDate(Date plannedDate) {
        this.plannedDate = plannedDate;
    }

    public List<PlanDetail> getPlans() {
        return plans;
    }

    public void addPlanDetail(PlanDetail detail) {
        plans.add(detail);
    }

    /**
     * Number of entries planned for a party (party id above zero).
     */
    public int getPartyCount() {
        // Worked example: for entries with party ids 12, null and 0, the null one is skipped and 0
        // fails the > 0 test, so the count is 1.
        int count = 0;
        for (PlanDetail detail : plans) {
            // The null check must come first; comparing a null Integer with > 0 would unbox it and
            // throw.
            if (detail.getPartyId() != null && detail.getPartyId() > 0) {
                count++;
            }
        }
        return count;
    }

    public int getVisitedCount() {
        return visitedCount;
    }

    public void setVisitedCount(int visitedCount) {
        this.visitedCount = visitedCount;
    }

    /**
     * One entry of a day's plan, a row of tour_plan. In lists a header entry stands for the whole
     * day (date and counts) or for an area group.
     */
    public static class PlanDetail implements SectionItem {
        /**
         * A primitive row id, 0 until set.
         */
        private int id;
        private Date plannedDate;
        private String title;
        private String time;
        private Long userId;
        /**
         * Boxed so an entry not for a party can leave it null. Only values above zero count toward
         * TourPlan.getPartyCount.
         */
        private Integer partyId;
        private String partyType;
        private Integer partyTypeId;
        private String workType;
        private String workArea;
        private Integer areaId;
        private String city;
        private String workWith;
        private String remark;
        private int status;
        /**
         * Coordinates are kept as text and are not parsed or checked here.
         */
        private String lat;
        private String lng;
        private String address;
        /**
         * createdBy is the creator's numeric id; createdByUser is a separate text field, and
         * nothing keeps the two in step.
         */
        private long createdBy;
        private String createdByUser;
        /**
         * visited, route and missFlag are independent booleans; no rule ties one to another in
         * this class.
         */
        private boolean visited;
        private boolean route;
        private boolean missFlag;
        /**
         * Set on its own; it is not cleared or filled when missFlag changes.
         */
        private Date missDate;
        /**
         * Marks a row that list code draws as a day or area heading instead of a plain entry.
         */
        private boolean header;
        /**
         * partyCount and visitedCount are stored, not computed. They matter for header rows and
         * must be kept current by whoever builds the list, unlike TourPlan.getPartyCount, which
         * counts on each call.
         */
        private int partyCount;
        private int visitedCount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Date getPlannedDate() {
            return plannedDate;
        }

        public void setPlannedDate(Date plannedDate) {
            this.plannedDate = plannedDate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The text the entry is planned for (its title, e.g. the party name).
         */
        public String getPlan() {
            // Reads the same field as getTitle, so setTitle changes what both return.
            return title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Integer getPartyId() {
            return partyId;
        }

        public void setPartyId(Integer partyId) {
            this.partyId = partyId;
        }

        public String getPartyType() {
            return partyType;
        }

        public void setPartyType(String partyType) {
            this.partyType = partyType;
        }

        public Integer getPartyTypeId() {
            return partyTypeId;
        }

        public void setPartyTypeId(Integer partyTypeId) {
            this.partyTypeId = partyTypeId;
        }

        public String getWorkType() {
            return workType;
        }

        public void setWorkType(String workType) {
            this.workType = workType;
        }

        public String getWorkArea() {
            return workArea;
        }

        public void setWorkArea(String workArea) {
            this.workArea = workArea;
        }

        public Integer getAreaId() {
            return areaId;
        }

        public void setAreaId(Integer areaId) {
            this.areaId = areaId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getWorkWith() {
            return workWith;
        }

        public void setWorkWith(String workWith) {
            this.workWith = workWith;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public long getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(long createdBy) {
            this.createdBy = createdBy;
        }

        public String getCreatedByUser() {
            return createdByUser;
        }

        public void setCreatedByUser(String createdByUser) {
            this.createdByUser = createdByUser;
        }

        public boolean isVisited() {
            return visited;
        }

        public void setVisited(boolean visited) {
            this.visited = visited;
        }

        public boolean isRoute() {
            return route;
        }

        public void setRoute(boolean route) {
            this.route = route;
        }

        public boolean isMissFlag() {
            return missFlag;
        }

        public void setMissFlag(boolean missFlag) {
            this.missFlag = missFlag;
        }

        public Date getMissDate() {
            return missDate;
        }

        public void setMissDate(Date missDate) {
            this.missDate = missDate;
        }

        public boolean isHeader() {
            // Answers SectionItem with the flag from setHeader, which defaults to false.
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public int getPartyCount() {
            return partyCount;
        }

        public void setPartyCount(int partyCount) {
            this.partyCount = partyCount;
        }

        public int getVisitedCount() {
            return visitedCount;
        }

        public void setVisitedCount(int visitedCount) {
            this.visitedCount = visitedCount;
        }
    }
}
