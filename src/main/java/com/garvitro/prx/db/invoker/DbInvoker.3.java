package com.garvitro.prx.db.invoker;
import com.garvitro.prx.db.mapper.AreaMasterMapper;
import com.garvitro.prx.db.mapper.AreaPartyMapper;
import com.garvitro.prx.db.mapper.BroadcastMapper;
import com.garvitro.prx.db.mapper.ContactGeoFenceMapper;
import com.garvitro.prx.db.mapper.ContactsAreaMapper;
import com.garvitro.prx.db.mapper.DcrAppParamMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.MissingDcrMapper;
import com.garvitro.prx.db.mapper.NewsMapper;
import com.garvitro.prx.db.mapper.StockMapper;
import com.garvitro.prx.db.mapper.StringValueMapper;
import com.garvitro.prx.db.mapper.TourPlanByDateMapper;
import com.garvitro.prx.db.mapper.TourPlanMapMapper;
import com.garvitro.prx.model.AlertBean;
import com.garvitro.prx.model.AppAccsessBean;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Broadcast;
import com.garvitro.prx.model.BrochureTracking;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.ContactsArea;
import com.garvitro.prx.model.DcrAppParam;
import com.garvitro.prx.model.GradeBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.MessageBean;
import com.garvitro.prx.model.MissingDcr;
import com.garvitro.prx.model.News;
import com.garvitro.prx.model.StockBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DbInvoker {

    public List<ContactData> getPartyForGeoFancing(java.util.Date date, long userId) {
        return (List<ContactData>) executeSelect("Select remote_id,lat,lng,first_name,mobile,address1,area,city,specialization from contacts Where  remote_id IN(Select party_id from tour_plan where plan_date=? and user_id=?)", new String[]{CommonUtils.format(date), userId + ""}, new ContactGeoFenceMapper());
    }

    public List<ContactData> getPendingTask(java.util.Date date, long userId) {
        // Pending means planned for this user on the date, or visited on the date by anyone, and
        // not yet listed in a dcr of that date. The four arguments follow the placeholders: date,
        // user, date, date.
        return (List<ContactData>) executeSelect("Select c.remote_id,c.lat,c.lng,c.first_name,c.mobile,c.address1,c.area,city,specialization  from contacts c Where  remote_id IN(Select party_id from tour_plan where plan_date=? and user_id=?  UNION ALL select party_id from party_visit where visit_date=?) And remote_id NOT IN( Select dc.contact_id from dcr_contact dc inner join dcr d ON(dc.dcr_id=d._id) and d.dcr_date=?) ", new String[]{CommonUtils.format(date), userId + "", CommonUtils.format(date), CommonUtils.format(date)}, new ContactGeoFenceMapper());
    }

    public List<ContactData> getPendingReport(java.util.Date date, long userId) {
        // Pending reports are parties visited on the date that have no dcr contact on that date.
        return (List<ContactData>) executeSelect("Select remote_id,lat,lng,first_name,mobile,address1,area,city,specialization from contacts Where  remote_id IN(select party_id from party_visit where visit_date=?) And remote_id NOT IN( Select dc.contact_id from dcr_contact dc inner join dcr d ON(dc.dcr_id=d._id) and d.dcr_date=?) ", new String[]{CommonUtils.format(date), CommonUtils.format(date)}, new ContactGeoFenceMapper());
    }

    public boolean isCheckedIn(java.util.Date date, int partyId) {
        // A dcr contact on the date is enough; party_visit is queried only when none is found.
        int count = executeSelectOne("Select count(1) from dcr dcr  inner join dcr_contact dc ON(dcr._id=dc.dcr_id) where dcr.dcr_date=? and dc.contact_id=?", new String[]{CommonUtils.format(date), partyId + ""}, new IntMapper());
        if (count > 0) {
            return true;
        }
       count= executeSelectOne("Select count(1) from party_visit where visit_date=? and party_id = ?", new String[]{CommonUtils.format(date), partyId + ""}, new IntMapper());
        return count > 0;
    }

    // Marks the plans of the given day whose party already has a report for that day as visited.
    private List<TourPlan> updateVisit(java.util.Date forDate, List<TourPlan> tourPlans) {
        List<Integer> partyInVisit = getTodayDcr(forDate);
        // The label ends the outer loop once the first plan dated forDate is handled, so any later
        // plan with the same date is returned unmarked.
        outer:
        for (TourPlan tp : tourPlans) {
            // Only the day that CommonUtils.compare reports equal to forDate is checked, so plans
            // for other days keep the visited state they were mapped with.
            if (CommonUtils.compare(forDate, tp.getPlannedDate()) == 0) {
                for (TourPlan.PlanDetail pd : tp.getPlans()) {
                    // Plans with no party, such as work-area-only entries, are never marked; the
                    // party must appear among the ids getTodayDcr returned for forDate.
                    if (pd.getPartyId() != null && partyInVisit.contains(pd.getPartyId())) {
                        pd.setVisited(true);
                        // The count rises once per matching detail, on top of whatever count the
                        // mapper already set.
                        tp.setVisitedCount(tp.getVisitedCount() + 1);
                    }
                }
                break outer;
            }
        }
        return tourPlans;
    }

    public List<TourPlan> getTourPlanByUser(long userId) {
        String query = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date>=?  ORDER BY p.plan_date,p.title,p.start_time,p.work_area";
        // The lower bound is today's formatted date, so earlier plans are left out.
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime())};
        List<TourPlan> tp = (List<TourPlan>) executeSelect(query, args, new TourPlanByDateMapper());
        // The query returns today and later, and only today's plan can pick up visit marks.
        return updateVisit(Calendar.getInstance().getTime(), tp);
    }

    public List<TourPlan> getTourPlans(long userId, Date fromDate, Date toDate) {
        // Both date bounds are inclusive.
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date>=? and p.plan_date <=?  ORDER BY p.plan_date,p.title,p.start_time,p.work_area", new String[]{CommonUtils.format(fromDate), CommonUtils.format(toDate)}, new TourPlanByDateMapper());
    }

    public List<TourPlan> getTourPlanByDay(long userId, Date date) {
        String query = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date=?  ORDER BY p.plan_date,p.title,p.start_time,p.work_area";
        String[] args = new String[]{CommonUtils.format(date)};
        // Visits are marked against today, not against date, so plans for any other day come back
        // without visit marks.
        return updateVisit(Calendar.getInstance().getTime(), (List<TourPlan>) executeSelect(query, args, new TourPlanByDateMapper()));
    }

    public List<TourPlan> getMissedPlan(long userId, String fromDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, 1);
        // Missed means an active plan before today, on or after fromDate, with a party whose
        // last_visit_date is not on or after fromDate.
        String query = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date<? and p.plan_date >=? and p.party_id is not null and p.party_id NOT IN(Select remote_id from contacts where last_visit_date>=?)  ORDER BY p.plan_date,p.start_time ";
        // fromDate serves both as the start of the plan range and as the last-visit cutoff.
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime()), fromDate, fromDate};
        return updateVisit(Calendar.getInstance().getTime(), (List<TourPlan>) executeSelect(query, args, new TourPlanByDateMapper()));
    }

    private static java.util.Date firstDayOfWeek(java.util.Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        // Calendar.SUNDAY is 1. The result keeps date1's time of day and stays in the same
        // Calendar week, whose first day depends on the default locale.
        c.set(Calendar.DAY_OF_WEEK, 1);
        return c.getTime();
    }

    public List<TourPlan> getTourPlanByDate(String planDate) {
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p   where active=1 and plan_date=" + planDate, new String[0], new TourPlanByDateMapper());
    }

    public List<TourPlan> getTourPlanForOrder() {
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p   where active=1", new String[0], new TourPlanByDateMapper());
    }

    public List<TourPlan> getTourPlanByToday(long userId, String planDate) {
        Calendar c = Calendar.getInstance();
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where active=1 and user_id=" + userId + " and plan_date=?  ORDER BY plan_date,start_time ", new String[]{planDate}, new TourPlanByDateMapper());
    }

    public List<TourPlan.PlanDetail> getTourPlanForMap(long userId, String planDate) {
        Calendar c = Calendar.getInstance();
        // The inner join drops plans whose party has no contact row, including plans with only a
        // work area.
        return (List<TourPlan.PlanDetail>) executeSelect("select p.title ,c.lat,c.lng,c.address1 from tour_plan p inner join contacts c ON(p.party_id=c.remote_id) where p.active=1 and p.user_id=" + userId + " and p.plan_date=?  ", new String[]{planDate}, new TourPlanMapMapper());
    }

    public List<DcrAppParam> getDcrAppParam(int type) {
        return (List<DcrAppParam>) executeSelect("select  _id , value, type from dcr_app_param where type=?", new String[]{type + ""}, new DcrAppParamMapper());
    }

    public List<IdValue> getWorkWithIdValue() {
        return (List<IdValue>) executeSelect("Select distinct remote_id, value From work_with  order by _id", new String[0], new IdValueMapper());
    }

    public List<IdValue> getAllUserIdValue() {
        // Reportees, users and work_with rows are merged. DISTINCT works on the id and value pair,
        // so one id with different values appears more than once. User names are joined with no
        // space.
        return (List<IdValue>) executeSelect("Select distinct id,value from (Select code_value_id as id, value from code_value where type='reportee' UNION ALL Select  remote_id as id, first_name || last_name as value  from users union all Select remote_id as id,value as value from work_with) t order by id", new String[0], new IdValueMapper());
    }

    public List<IdValue> getWorkWithIdValue(long userId) {
        return (List<IdValue>) executeSelect("Select distinct remote_id, value From work_with  where remote_id !=" + userId + " order by _id", new String[0], new IdValueMapper());
    }

    public IdValue getWorkWithById(long remoteId) {
        return executeSelectOne("Select distinct remote_id, value From work_with where 1=1  and remote_id=" + remoteId, new String[0], new IdValueMapper());
    }

    public IdValue getWorkWithByArea(Integer areaId) {
        // When several entries share the subarea, only one is returned.
        return executeSelectOne("Select distinct remote_id, value From work_with  where subarea_id=" + areaId + " limit 1", new String[0], new IdValueMapper());
    }

    public IdValue areaById(int id) {
        return executeSelectOne("Select remote_id, value From area_master where remote_id=? ", new String[]{"" + id}, new IdValueMapper());
    }

    public void insertUpdateContactsArea(ContactsArea contactsArea) {
        insertUpdateBean(contactsArea);
    }

    public List<ContactsArea> getContactsArea() {
        return (List<ContactsArea>) executeSelect("select _id, area_id, contact_id, area_type from contacts_area", new String[0], new ContactsAreaMapper());

    }

    public void insertUpdateAreaMaster(AreaMaster areaMaster) {
        insertUpdateBean(areaMaster);
    }

    public void insertUpdateMissingDcr(MissingDcr missingDcr) {
        insertUpdateBean(missingDcr);
    }
    public void insertUpdateNews(News news) {
        insertUpdateBean(news);
    }

    public void insertUpdateAlert(AlertBean alertBean) {
        insertUpdateBean(alertBean);
    }
    public void insertUpdateBrochureTracking(BrochureTracking tracking){
        insertUpdateBean(tracking);
    }

    public void insertUpdateAppAccess(AppAccsessBean appAccsessBean) {
        insertUpdateBean(appAccsessBean);
    }



    public void insertUpdateGrades(GradeBean grades) {
        insertUpdateBean(grades);
    }


    public void insertUpdateCodevalue(CodeValue codeValue) {
        insertUpdateBean(codeValue);
    }

    // Reuses the id of an existing active plan for the same user, day and party (or work area).
    public void insertUpdateTourPlan(TourPlanBean tourPlanBean) {
        // A party match wins: when partyId is positive, the work area is never checked. If no
        // active plan matches, the bean's id is left as it was.
        if (tourPlanBean.getPartyId() > 0) {
            Integer id = getPlanExists((int) tourPlanBean.getUserId(), (int) tourPlanBean.getPartyId(), tourPlanBean.getPlannedDate());
            if (id != null && id > 0) {
                tourPlanBean.setId(id);
            }
        } else if (tourPlanBean.getWorkAreaId() != null && tourPlanBean.getWorkAreaId() > 0) {
            Integer id = getPlanAreaExists((int) tourPlanBean.getUserId(), tourPlanBean.getWorkAreaId(), tourPlanBean.getPlannedDate());
            if (id != null && id > 0) {
                tourPlanBean.setId(id);
            }
        }
        insertUpdateBean(tourPlanBean);
    }

    public void insertUpdateMessage(MessageBean messageBean) {
        insertUpdateBean(messageBean);
    }

    public Integer getPlanExists(Integer userId, Integer partyId, java.util.Date plannedDate) {
        return executeSelectOne("Select _id  from tour_plan where active=1 and  user_id=? and plan_date=? and party_id=?", new String[]{"" + userId, CommonUtils.format(plannedDate), "" + partyId}, new IntMapper());
    }

    public Integer getPlanAreaExists(Integer userId, Integer areaId, java.util.Date plannedDate) {
        return executeSelectOne("Select _id from tour_plan where active=1 and  user_id=? and plan_date=? and work_area_id=?", new String[]{"" + userId, CommonUtils.format(plannedDate), "" + areaId}, new IntMapper());
    }

    public boolean checkContactExists(String area, String firstName, int partyType, Integer remoteId) {
        // Name and area are matched without regard to case, within one party type. A null
        // firstName or area throws on toUpperCase.
        String query = "Select count(1) from contacts where party_type_id = ? and upper(first_name)=? and upper(area)=? ";
        // The given id is compared with the local _id column, so that row is excluded from the
        // duplicate count.
        if (remoteId != null && remoteId > 0) {
            query = query + "and _id <>  " + remoteId;
        }
        int count = executeSelectOne(query, new String[]{"" + partyType, firstName.toUpperCase(), area.toUpperCase()}, new IntMapper());
        return count > 0;
    }
    public boolean checkAreaExistsById(String firstName, int remoteId) {
        // The name counts as taken if another area_master row has it, or if a contact's area has
        // it under a different area_id.
        String query = "Select count(1) from area_master where upper(value)=? and remote_id!=?";
        int count = executeSelectOne(query, new String[]{"" + firstName.toUpperCase(), "" + remoteId}, new IntMapper());
        if(count > 0){
            return true;
        }
        query = "Select count(1) from contacts where upper(area)=? and area_id!=?";
        count = executeSelectOne(query, new String[]{"" + firstName.toUpperCase(), "" + remoteId}, new IntMapper());
        return count > 0;
    }


    public List<Integer> getPlanParties(Integer userId, java.util.Date startDate) {
        // Unlike getPlanExists, inactive plans count here, and rows with a null party_id are
        // returned as well.
        return (List<Integer>) executeSelect("Select party_id from tour_plan where user_id=? and plan_date=? ", new String[]{"" + userId, CommonUtils.format(startDate)}, new IntMapper());
    }

    public void insertUpdateAppParam(DcrAppParam bean) {
        insertUpdateBean(bean);
    }

    public Integer getAreaMasterCount() {
        // Only Locality rows are counted.
        return executeSelectOne("select count(*) from area_master where type='Locality'", new String[0], new IntMapper());
    }

    public List<AreaMaster> getAreaList() {
        // The first branch counts contacts per area and party type. The second adds localities
        // that no contact uses, with a count of 0 and no party type.
        return (List<AreaMaster>) executeSelect("select c.area_id,c.area,c.city, count(1) as partyCount,pt.label as partytype  from contacts c inner join party_type pt ON(c.party_type_id=pt.remote_id) group by c.area,pt.label " +
                "union all " +
                "select a.remote_id,a.value,a.city,0 as partyCount,null as partytype from area_master a where remote_id not in (select cs.area_id from contacts cs) and type='Locality' ", new String[0], new AreaPartyMapper());
    }

    public List<IdValue> getArea(int cityId) {
        // Negative ids become 0, and 0 turns off the city filter through the "?=0" test. The same
        // value fills all four placeholders.
        cityId = cityId < 0 ? 0 : cityId;
        // COLLATE NOCASE makes the Locality test case-insensitive. UNION ALL can return the same
        // area from both area_master and contacts.
        String query = "SELECT DISTINCT remote_id,value from area_master where (meeting_location=0 is null OR meeting_location=0) And (city_id=? or ?=0) And type='Locality' " +
                "COLLATE NOCASE   UNION ALL select DISTINCT c.area_id, c.area from contacts c where  (city_id=? or ?=0) ";
        return (List<IdValue>) executeSelect(query, new String[]{"" + cityId, "" + cityId, "" + cityId, "" + cityId}, new IdValueMapper());
    }


    public List<IdValue> getMeetingArea() {
        // Each value reads as "area , city".
        String query = "select DISTINCT a.remote_id, a.value||' , '|| a.city from area_master a where meeting_location=1 ";
        return (List<IdValue>) executeSelect(query, new String[0], new IdValueMapper());
    }

    public List<StringValue> getMfgCategory() {
        // This builds a sectioned list: the "Manufactures" header, the maker names, the
        // "Categories" header, then the category descriptions. The list returned here must accept
        // additions.
        List<StringValue> stringValues = (List<StringValue>) executeSelect("Select distinct 'mfg', name from product order by name", new String[0], new StringValueMapper());
        StringValue stringValue = new StringValue("Mfg", "Manufactures");
        stringValue.setHeader(true);
        // Inserting at index 0 puts the header above the names already loaded.
        stringValues.add(0, stringValue);

        stringValue = new StringValue("Mfg", "Categories");
        stringValue.setHeader(true);
        stringValues.add(stringValue);

        stringValues.addAll(executeSelect("Select distinct 'category', description from product order by description", new String[0], new StringValueMapper()));
        return stringValues;

    }

    public AreaMaster getAreaById(long remoteId) {
        String query = "select DISTINCT _id, remote_id, type, value, lat, lng,country_id,country,state_id,state,city_id,city,meeting_location from area_master where remote_id=" + remoteId;
        return executeSelectOne(query, new String[0], new AreaMasterMapper());
    }

    public AreaMaster getAreaByLocalId(long remoteId) {
        String query = "select DISTINCT _id, remote_id, type, value, lat, lng,country_id,country,state_id,state,city_id,city,meeting_location from area_master where _id=" + remoteId;
        return executeSelectOne(query, new String[0], new AreaMasterMapper());
    }
    public AreaMaster getAreaByName(String name) {
        String query = "select DISTINCT _id, remote_id, type, value, lat, lng,country_id,country,state_id,state,city_id,city,meeting_location from area_master where value=?";
        return executeSelectOne(query, new String[]{name}, new AreaMasterMapper());
    }

    public List<CodeValue> getStayAt() {
        return getCodeValue("outstation");
    }

    public List<Broadcast> getBroadcast() {
        return (List<Broadcast>) executeSelect("Select _id,remote_id,post_date,message,city_id,city,start_date,end_date,read From broadcast Where 1=1", new String[0], new BroadcastMapper());
    }

    public List<Broadcast> getUnReadBroadcast() {
        // Unread means read=0.
        return (List<Broadcast>) executeSelect("Select _id,remote_id,post_date,message,city_id,city,start_date,end_date,read From broadcast Where 1=1 And read=0", new String[0], new BroadcastMapper());
    }

    public Broadcast getBroadcastByRemoteId(int remoteId) {
        return executeSelectOne("Select _id,remote_id,post_date,message,city_id,city,start_date,end_date,read From broadcast Where 1=1 And remote_id=?", new String[]{remoteId + ""}, new BroadcastMapper());
    }

    public StockBean getStockByProduct(int productId, Integer supplierId) {
        return executeSelectOne("select s._id,s.product_id,s.batch,s.qty,s.ex_date,s.supplier_id from stock s   Where product_id=? And supplier_id= " + supplierId, new String[]{productId + ""}, new StockMapper());
    }


    public List<IdValue> getSuppliers(int cityId) {
        // The argument is looked up as a contact's remote_id, and that contact's city_id drives
        // both supplier queries.
        Integer suppCityId = executeSelectOne("Select city_id from contacts where remote_id=? ", new String[]{cityId + ""}, new IntMapper());
        // These are suppliers in that city plus suppliers tied to it through contacts_location.
        // UNION ALL can list a supplier twice.
        return (List<IdValue>) executeSelect("select c.remote_id,c.first_name from contacts c    inner join party_type pt ON(c.party_type_id=pt.remote_id) Where  pt.supplier=1 And c.city_id=?  UNION ALL  Select c.remote_id,c.first_name from contacts c  inner join party_type pt ON(c.party_type_id=pt.remote_id)  where pt.supplier=1 And c.remote_id IN(Select contact_id from contacts_location where location_id=?) ", new String[]{"" + suppCityId, "" + suppCityId}, new IdValueMapper());
    }

    public List<IdValue> getAllSuppliers(Long partyTypeId) {
        String query = "select c.remote_id,c.first_name from contacts c    inner join party_type pt ON(c.party_type_id=pt.remote_id) Where  pt.supplier=1 ";

        // A null or non-positive type returns suppliers of every type.
        if (partyTypeId != null && partyTypeId > 0) {
            query = query + " And pt.remote_id=" + partyTypeId;
        }
        return (List<IdValue>) executeSelect(query, new String[0], new IdValueMapper());

    }

    public List<StockBean> getStockData(List<Integer> idvalues) {
        return (List<StockBean>) executeSelect("select s._id,s.product_id,s.batch,s.qty,s.ex_date,s.supplier_id from stock s   Where 1=1 and " + CommonUtils.appendForSql(idvalues), new String[0], new StockMapper());
    }

    public List<News> getAllnews() {
        return (List<News>) executeSelect("select _id  ,remote_id ,applicable_for ,message  ,post_date  from news", new String[0], new NewsMapper());
    }

    public List<MissingDcr> getMissingDcr(int type) {
        // A date drops out once any dcr exists for it, whatever that dcr's type.
        return (List<MissingDcr>) executeSelect("  select _id ,missing_date, type from missing_dcr where missing_date NOT IN(Select dcr_date from dcr) and type=?", new String[]{type + ""}, new MissingDcrMapper());
    }

    public MissingDcr getLatestMissingDcr(int type) {
        // Rows are sorted by missing_date in ascending order, so this returns the earliest date of
        // this type that still has no dcr.
        return executeSelectOne("  select _id ,missing_date, type from missing_dcr where missing_date NOT IN(Select dcr_date from dcr) and type=? order by missing_date limit 1 ", new String[]{type + ""}, new MissingDcrMapper());
    }

}
