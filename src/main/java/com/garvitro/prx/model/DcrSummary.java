/*
 * Holds one day's activity summary as a list of visits and derives counts and groupings from that
 * list. Visits enter through the two addVisit overloads. The first finds an existing visit by
 * party id or work type and returns it. The second merges by work type and party type by raising a
 * count. getCounter, getDisplayCounter and getCallCount read the same list without changing it.
 * The static getVisitMap and getVisitByPartyMap regroup any visit list into fresh DcrVisit copies,
 * so merging counts there leaves the input visits untouched.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DcrSummary extends BasicBean implements SectionItem {
    private Date dcrDate;
    private String workWith;
    private String workArea;
    /**
     * Flag with a plain getter and setter; nothing in this class reads it.
     */
    private boolean syncRequire;
    private int remoteId;
    private int docCount;
    private int cheCount;
    private int stoCount;
    private String message;
    private String workType;
    private String type;
    /**
     * Returned by isHeader for SectionItem and set only through setHeader.
     */
    private boolean header;

    /**
     * Starts empty, so hasVisit, the counters and getCallCount work on a new summary without a
     * null check.
     */
    private List<DcrVisit> visits = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSyncRequire() {
        return syncRequire;
    }

    public void setSyncRequire(boolean syncRequire) {
        this.syncRequire = syncRequire;
    }

    public Date getDcrDate() {
        return dcrDate;
    }

    public void setDcrDate(Date dcrDate) {
        this.dcrDate = dcrDate;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getDocCount() {
        return docCount;
    }

    public void setDocCount(int docCount) {
        this.docCount = docCount;
    }

    public int getCheCount() {
        return cheCount;
    }

    public void setCheCount(int cheCount) {
        this.cheCount = cheCount;
    }

    public int getStoCount() {
        return stoCount;
    }

    public void setStoCount(int stoCount) {
        this.stoCount = stoCount;
    }

    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean b) {
        this.header = b;
    }

    public String getWorkWith() {
        return workWith;
    }

    public void setWorkWith(String workWith) {
        this.workWith = workWith;
    }

    public boolean hasVisit() {
        return visits.size() > 0;
    }

    /**
     * Returns the matching visit unchanged, so a repeat call does not overwrite its area or party
     * type. A positive partyId matches on party id only. A partyId of zero or less matches on work
     * type, ignoring case. Example: two calls with partyId 12 return the same object, and
     * getCallCount counts it once.
     */
    public DcrVisit addVisit(String workType, String partyType, String area, int partyId) {
        for (DcrVisit visit : this.visits) {
            if (partyId > 0 && visit.getPartyId() == partyId) {
                return visit;
            } else if (partyId <= 0 && visit.getWorkType() != null && visit.getWorkType().equalsIgnoreCase(workType)) {
                return visit;
            }
        }
        // Each new visit counts 1; a matched one is not incremented, and getCallCount counts these
        // visits by partyId instead.
        DcrVisit dcrVisit = new DcrVisit(1, partyType, workType);
        // The constructor already set work type and party type; area and partyId exist only
        // through setters.
        dcrVisit.setWorkType(workType);
        dcrVisit.setArea(area);
        dcrVisit.setPartyId(partyId);
        dcrVisit.setPartyType(partyType);
        this.visits.add(dcrVisit);
        return dcrVisit;
    }

    /**
     * Unlike the four-argument overload, this raises the count of a visit whose work type and
     * party type both match, ignoring case, and returns nothing. Example: ("Field", "Doctor")
     * twice gives one visit with count 2. A stored visit with a null work type or party type never
     * matches, and partyId stays 0, so getCallCount never counts visits made here.
     */
    public void addVisit(String workType, String partyType) {
        for (DcrVisit visit : this.visits) {
            if ((visit.getWorkType() != null && visit.getPartyType() != null) && visit.getWorkType().equalsIgnoreCase(workType) && visit.getPartyType().equalsIgnoreCase(partyType)) {
                visit.setCount(visit.getCount() + 1);
                return;
            }
        }
        this.visits.add(new DcrVisit(1, partyType, workType));
    }

    /**
     * Counts one per visit and ignores DcrVisit.count. type picks the key: "area", "wt" (work
     * type) or "pt" (party type), compared ignoring case. Any other type yields an empty map.
     * Visits whose chosen field CommonUtils.isEmpty reports as empty are skipped.
     */
    public Map<String, Integer> getCounter(String type) {
        Map<String, Integer> counter = new HashMap<>();
        for (DcrSummary.DcrVisit visit : visits) {
            if ("area".equalsIgnoreCase(type) && !CommonUtils.isEmpty(visit.getArea())) {
                CommonUtils.addCounter(counter, visit.getArea(), 1);
            }
            if ("wt".equalsIgnoreCase(type) && !CommonUtils.isEmpty(visit.getWorkType())) {
                CommonUtils.addCounter(counter, visit.getWorkType(), 1);
            }
            if ("pt".equalsIgnoreCase(type) && !CommonUtils.isEmpty(visit.getPartyType())) {
                CommonUtils.addCounter(counter, visit.getPartyType(), 1);
            }
        }
        return counter;
    }

    /**
     * Joins the entries as key-value pairs separated by ", " and skips values that are not above
     * 0. Example: {Delhi=2, Noida=1} gives "Delhi-2, Noida-1", in HashMap iteration order, so the
     * order is not fixed. An empty counter gives "".
     */
    public String getDisplayCounter(String type) {
        StringBuilder builder = new StringBuilder();
        Map<String, Integer> counter = getCounter(type);
        if (!counter.isEmpty()) {
            for (Map.Entry<String, Integer> integerEntry : counter.entrySet()) {
                if (integerEntry.getValue() > 0) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append((integerEntry.getKey() + "-" + integerEntry.getValue()));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Counts visits with a positive partyId, which only the four-argument addVisit sets.
     */
    public int getCallCount() {
        int count = 0;
        for (DcrVisit visit: this.visits) {
            if (visit.getPartyId() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live list, so changes by callers show up in every count above.
     */
    public List<DcrVisit> getVisits() {
        return visits;
    }

    public Map<String, List<DcrVisit>> getVisitMap() {
        return getVisitMap(this.visits);
    }

    /**
     * Groups visits by the first character of the party type. Within a group, party types equal
     * ignoring case merge by summing counts. Example: Doctor 2, doctor 3 and Dealer 1 give "D"
     * mapped to [Doctor 5, Dealer 1]. Each map entry is a new DcrVisit, so the input counts never
     * change.
     */
    public static Map<String, List<DcrVisit>> getVisitMap(List<DcrVisit> visits) {
        Map<String, List<DcrVisit>> visitMap = new HashMap<>();
        for (DcrVisit visit : visits) {
            List<DcrVisit> visitList = visitMap.get(visit.getPartyTypeShort());
            if (visitList != null) {
                boolean isAdded = false;
                for (DcrVisit dcrVisit : visitList) {
                    if (dcrVisit.getPartyType().equalsIgnoreCase(visit.getPartyType())) {
                        dcrVisit.setCount(dcrVisit.getCount() + visit.getCount());
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    visitList.add(new DcrVisit(visit.getCount(), visit.getPartyType(), visit.getWorkType()));
                }
            } else {
                visitList = new ArrayList<>();
                visitList.add(new DcrVisit(visit.getCount(), visit.getPartyType(), visit.getWorkType()));
            }
            // Putting the list back is harmless for an existing key and needed for a new one.
            visitMap.put(visit.getPartyTypeShort(), visitList);
        }
        return visitMap;
    }

    /**
     * Keys are exact party types, so the inner loop always matches the first entry. Each visit of
     * a type adds its own count. Example: Doctor visits with counts 2 and 5 give Doctor 7.
     */
    public static Map<String, List<DcrVisit>> getVisitByPartyMap(List<DcrVisit> visits) {
        Map<String, List<DcrVisit>> visitMap = new HashMap<>();
        for (DcrVisit visit : visits) {
            List<DcrVisit> visitList = visitMap.get(visit.getPartyType());
            if (visitList != null) {
                boolean isAdded = false;
                for (DcrVisit dcrVisit : visitList) {
                    if (dcrVisit.getPartyType().equalsIgnoreCase(visit.getPartyType())) {
                        dcrVisit.setCount(dcrVisit.getCount() + visit.getCount());
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    visitList.add(new DcrVisit(1, visit.getPartyType(), visit.getWorkType()));
                }
            } else {
                visitList = new ArrayList<>();
                visitList.add(new DcrVisit(visit.getCount(), visit.getPartyType(), visit.getWorkType()));
                visitMap.put(visit.getPartyType(), visitList);
            }
        }
        return visitMap;
    }

    public void setVisits(List<DcrVisit> visits) {
        this.visits = visits;
    }

    /**
     * One row of activity: count is the number of merged visits, and area and partyId are set only
     * by the four-argument addVisit.
     */
    public static class DcrVisit {
        int count;
        String partyType;
        String workType;
        private String area;
        private int partyId;

        public DcrVisit(int count, String partyType, String workType) {
            this.count = count;
            this.partyType = partyType;
            this.workType = workType;
        }

        public String getPartyType() {
            return partyType;
        }

        /**
         * StringUtils.substring returns null for a null party type and the first character
         * otherwise, e.g. "Doctor" gives "D"; getVisitMap uses it as the group key.
         */
        public String getPartyTypeShort() {
            return StringUtils.substring(partyType, 0, 1);
        }

        public void setPartyType(String partyType) {
            this.partyType = partyType;
        }

        public String getWorkType() {
            return workType;
        }

        public void setWorkType(String workType) {
            this.workType = workType;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public int getPartyId() {
            return partyId;
        }

        public void setPartyId(int partyId) {
            this.partyId = partyId;
        }
    }
}
