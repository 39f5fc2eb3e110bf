package com.garvitro.prx.db.invoker;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.db.mapper.DCRMapper;
import com.garvitro.prx.db.mapper.DcrContactMapper;
import com.garvitro.prx.db.mapper.DcrProductMapper;
import com.garvitro.prx.db.mapper.FieldMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.LocationTrackingMapper;
import com.garvitro.prx.db.mapper.PartyTypeMapper;
import com.garvitro.prx.db.mapper.StringMapper;
import com.garvitro.prx.db.mapper.TourPlanByDateMapper;
import com.garvitro.prx.db.mapper.TourPlanMapper;
import com.garvitro.prx.db.mapper.WorkTypeMapper;
import com.garvitro.prx.db.mapper.WorkTypeShortMapper;
import com.garvitro.prx.model.Broadcast;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkWith;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's local tables for work types, party types, form fields, DCRs, location tracking
 * and tour plans. Each raw List cast takes its element type from the mapper passed with the query.
 */
public class DbInvoker {

    public void insertUpdateWorkWith(WorkWith workWith) {
        insertUpdateBean(workWith);
    }


    public void insertUpdateBroadcast(Broadcast broadcast) {
        insertUpdateBean(broadcast);
    }


    /**
     * DISTINCT collapses the per-party-type copies of each work type. The list is ordered by
     * sequence.
     */
    public List<WorkType> getWorkType() {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt order by sequence", new String[]{}, new WorkTypeShortMapper());
    }

    /**
     * Returns one party type id for each work_type row with this remote id, so a work type used by
     * three party types yields three ids.
     */
    public List<Integer> getPartyTypeByWorkTypeId(int workTypeId) {
        String query = "Select wt.party_type_id From work_type wt where remote_id=" + workTypeId;
        String[] args = {};
        return (List) executeSelect(query, args, new IntMapper());
    }
    public List<DCR> getAllDCR() {
        // Only rows with sync=1 are read. Each DCR then costs one contact query, and each contact
        // one product query. For example, 10 DCRs with 5 contacts each run 1 + 10 + 50 = 61
        // queries.
        List<DCR> dcrs = (List) executeSelect("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  Where sync=1", new String[]{}, new DCRMapper());
        for (DCR dcr : dcrs) {
            // The left join on dcr_work_with matches on both DCR and contact. A contact with
            // several work-with rows comes back once per row, each with one workwith id. A contact
            // with none gets null there.
            List<DcrContact> dcrContacts = (List) executeSelect("select dc._id,dc.dcr_id,dc.contact_id,dc.pob,dc.gift_given,dc.campaign,dc.remark,dc.visit_time,dc.lat,dc.lang,dc.call_time,dc.party_name,dc.gift_id,dc.campaign_id,dc.call_type,dc.party_status,dc.active,dc.sync,dc.work_type,dc.work_with,dc.work_type_id,dc.work_with_id,dc.out_lat,dc.out_lng,dc.visit_data,dc.party_type_id,dc.remote_id,dc.approval_status,dc.approval_remark,dc.report_date_time,dw.work_with_id as workwith from dcr_contact dc left outer join dcr_work_with dw ON(dw.dcr_id=dc.dcr_id and dw.party_id=dc.contact_id) where 1=1 " + " And dc.dcr_id=?", new String[]{dcr.getId() + ""}, new DcrContactMapper());
            for (DcrContact dcrContact : dcrContacts) {
                dcrContact.setProducts((List) executeSelect("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id ,dp.qty  ,dp.daily_presc_qty  ,dp.explained  , dp.available,dp.order_qty,dp.remark_product,dp.sample_qty,p.product_type,p.packing,dp.record_type,dp.product_data  from dcr_product dp inner join product p ON(dp.product_id=p.remote_id) where dp.dcr_id=?", new String[]{dcr.getId() + ""}, new DcrProductMapper()));
            }
            dcr.getContacts().addAll(dcrContacts);
        }
        return dcrs;
    }

    /**
     * No ORDER BY, so row order is not fixed. The query matches getPartyTypesIdValues.
     */
    public List<IdValue> getAccessPartyTypesIdValues() {
        return (List) executeSelect("select remote_id, label " +

                "from party_type  ", new String[]{}, new IdValueMapper());

    }

    public List<IdValue> getPartyTypesIdValues() {

        return (List) executeSelect("select remote_id, label " +

                "from party_type ", new String[]{}, new IdValueMapper());

    }

    public List<PartyTypeBean> getPartyTypes() {

        return (List) executeSelect("select _id, remote_id, label, code, color_code, orders, gift, campaign, sample, capture_availabililty,sales, supplier,visit_timing,capture_sales_qty ,daily_report,icon,activity,status,price_type,form_id,related_type_id,related_type,supplier_require from party_type  order by seq", new String[]{}, new PartyTypeMapper());

    }

    /**
     * Keyed by remote id. If two party types share a remote id, the one with the higher seq is
     * kept, because rows arrive in seq order and a later put replaces an earlier one. A null list
     * gives an empty map.
     */
    public Map<Integer, PartyTypeBean> getPartyTypesMap() {
        Map<Integer, PartyTypeBean> integerPartyTypeBeanMap = new HashMap<>();
        List<PartyTypeBean> partyTypeBeans = (List) executeSelect("select _id, remote_id, label, code, color_code, orders, gift, campaign, sample, capture_availabililty,sales, supplier,visit_timing,capture_sales_qty ,daily_report,icon,activity,status,price_type,form_id,related_type_id,related_type,supplier_require from party_type  order by seq", new String[]{}, new PartyTypeMapper());

        if (partyTypeBeans != null) {
            for (PartyTypeBean partyTypeBean : partyTypeBeans) {
                integerPartyTypeBeanMap.put(partyTypeBean.getRemoteId(), partyTypeBean);
            }
        }
        return integerPartyTypeBeanMap;
    }

    /**
     * Reads the type 'F' rows, the same ones getFieldWork reads, keyed by remote id. DISTINCT
     * keeps one row per value, so a remote id with two different values keeps whichever row comes
     * last. With no ORDER BY, that row is not fixed.
     */
    public Map<Integer, IdValue> getWorkTypesMap() {
        Map<Integer, IdValue> idValueMap = new HashMap<>();
        List<IdValue> idValues = (List) executeSelect("Select distinct remote_id, value,type  From work_type wt where type='F'", new String[]{}, new IdValueMapper());

        if (idValues != null) {
            for (IdValue idValue : idValues) {
                idValueMap.put(idValue.getId(), idValue);
            }
        }
        return idValueMap;
    }

    public PartyTypeBean getPartyTypesById(Integer id) {

        // The id is bound as text, so a null id is sent as the string "null".
        return executeSelectOne("select _id, remote_id, label, code, color_code, orders, gift, campaign, sample, capture_availabililty,sales, supplier,visit_timing,capture_sales_qty ,daily_report,icon,activity,status,price_type,form_id,related_type_id,related_type,supplier_require from party_type  where remote_id=? order by seq", new String[]{id + ""}, new PartyTypeMapper());

    }

    public List<String> getFiledsValues(Integer fieldId) {
        return (List) executeSelect("Select value from  cfg_field_value where field_id=?", new String[]{fieldId + ""}, new StringMapper());
    }

    /**
     * The inner join leaves out fields not placed on this form. Order follows the form's own seq.
     */
    public List<Field> getFiledsByFormId(Long formId) {

        StringBuilder builder = new StringBuilder();
        builder.append("select f._id,f.remote_id ,f.label,f.type,ff.mandatory,ff.mapping from cfg_fields f inner join form_fields ff ON(f.remote_id=ff.field_id)   ");
        builder.append(" Where ff.form_id =? ");
        return (List) executeSelect(builder.toString() + "  order by ff.seq", new String[]{formId + ""}, new FieldMapper());
    }


    /**
     * A field linked to several forms appears once per link. seq is compared across all forms, so
     * rows of different forms interleave.
     */
    public List<Field> getAllFileds() {
        StringBuilder builder = new StringBuilder();
        builder.append("select f._id,f.remote_id ,f.label,f.type,ff.mandatory,ff.mapping from cfg_fields f inner join form_fields ff ON(f.remote_id=ff.field_id)   ");
        return (List) executeSelect(builder.toString() + "  order by ff.seq", new String[]{}, new FieldMapper());
    }

    public List<WorkType> getWorkTypeIdValue() {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt", new String[]{}, new WorkTypeShortMapper());
    }


    public List<IdValue> getWorkTypeByIdValue() {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt", new String[]{}, new IdValueMapper());
    }

    public List<IdValue> getWorkTypeByIdValue(String type) {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt where type=? order by value", new String[]{type + ""}, new IdValueMapper());
    }

    /**
     * Without an ORDER BY, the row kept by limit 1 is not fixed by the query.
     */
    public WorkType getWorkFirstTypeByType(String type) {
        return executeSelectOne("Select distinct remote_id, value,type  From work_type wt where wt.type=? limit 1", new String[]{type + ""}, new WorkTypeShortMapper());
    }

    public List<WorkType> getWorkTypeByType(String type) {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt where wt.type=? order by value", new String[]{type + ""}, new WorkTypeShortMapper());
    }

    public List<WorkType> getFieldWork(int partyTypeId) {
        // A work type with no matching work_type_action row still appears, with empty next-action
        // columns. Several matching actions produce several rows for one work type.
        return (List) executeSelect("Select remote_id,wt.party_type_id,value,type,colour_code, wta.next_action_id, wta.next_action, plan, product, work_with,product_detailing,show_product,party_type,is_default,next_plan_mand, wt.form_id, wt.next_action as actionlabel,wt.remark_mand, wt.product_mand,wt.next_action_day,wt.category,wt.contact_ref,wt.remark_label,wt.image_mand  From work_type wt  left outer join work_type_action wta ON(wt.remote_id=wta.work_type_id and wt.party_type_id=wta.party_type_id)  where wt.type='F' And wt.party_type_id=" + partyTypeId + " order by sequence", new String[]{}, new WorkTypeMapper());
    }

    public WorkType getFirstFieldWork(Integer partyTypeId) {
        // A null party type id is concatenated as "party_type_id=null", which matches no row.
        return executeSelectOne("Select remote_id,wt.party_type_id,value,type,colour_code, wta.next_action_id, wta.next_action, plan, product, work_with,product_detailing,show_product,party_type,is_default,next_plan_mand, wt.form_id, wt.next_action as actionlabel,wt.remark_mand, wt.product_mand,wt.next_action_day,wt.category,wt.contact_ref,wt.remark_label,wt.image_mand  From work_type wt  left outer join work_type_action wta ON(wt.remote_id=wta.work_type_id and wt.party_type_id=wta.party_type_id)  where wt.type='F' And wt.party_type_id=" + partyTypeId + " limit 1", new String[]{}, new WorkTypeMapper());
    }

    /**
     * True when at least one work type of the given type has work_with=1.
     */
    public boolean getWorkWithCountByType(String type) {
        // count(*) always yields exactly one row, so the query itself never comes back empty.
        Integer integer = executeSelectOne("select count(*) from work_type  where work_with=1 and type=?", new String[]{type + ""}, new IntMapper());
        return integer >= 1;
    }


    public List<WorkType> getOtherWorkType(String type) {
        // "type != ?" also leaves out rows whose type is NULL, because a comparison with NULL is
        // never true.
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt where wt.type!=?", new String[]{type + ""}, new WorkTypeShortMapper());
    }


    /**
     * work_type holds one row per work type and party type, so DISTINCT folds the copies of one
     * remote id into one row, provided value and type agree across them.
     */
    public WorkType getWorkTypeIdValueById(Integer remoteId) {
        return executeSelectOne("Select distinct remote_id, value,type  From work_type wt Where wt.remote_id=" + remoteId, new String[]{}, new WorkTypeShortMapper());
    }

    /**
     * Both keys are needed to pick a single row. This variant also carries the next action for
     * that work type and party type.
     */
    public WorkType getWorkTypeIdValueById(Integer remoteId, Integer partyTypeId) {

        String s = "Select remote_id,wt.party_type_id,value,type,colour_code, wta.next_action_id, wta.next_action, plan, product, work_with,product_detailing,show_product,party_type,is_default,next_plan_mand, wt.form_id, wt.next_action as actionlabel,wt.remark_mand, wt.product_mand,wt.next_action_day,wt.category,wt.contact_ref,wt.remark_label,wt.image_mand  From work_type wt  left outer join work_type_action wta ON(wt.remote_id=wta.work_type_id and wt.party_type_id=wta.party_type_id)  Where wt.remote_id=" + remoteId + " and wt.party_type_id=" + partyTypeId;
        return executeSelectOne(s, new String[]{}, new WorkTypeMapper());
    }


    public List<LocationTracking> getLocationTrackingValue() {
        return (List) executeSelect("select _id,date,time,lat,lng,mcc,mnc,lac,cellId,battery,gps_status,network_status,gps_permission  from location_tracking", new String[]{}, new LocationTrackingMapper());
    }

    /**
     * A null id is concatenated as "_id=null", which matches no row.
     */
    public LocationTracking getLocationTrackingValueById(Integer id) {
        return executeSelectOne("select _id,date,time,lat,lng,mcc,mnc,lac,cellId,battery,gps_status,network_status,gps_permission  from location_tracking where _id=" + id, new String[]{}, new LocationTrackingMapper());
    }


    public List<TourPlanBean> getMclTourPlanByUser() {
        List<TourPlanBean> tourPlans = (List) executeSelect("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" +
                " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  ORDER BY p.plan_date", new String[]{}, new TourPlanMapper());

        return tourPlans;
    }


    public List<ContactData> getTourPlanParty(int workAreaId, Date date, String contactType) {
        String query;
        // Zero or a negative area id drops the work-area filter and lists every planned party for
        // that date. The filtered branch returns early.
        if (workAreaId > 0) {
            // The label column joins first name and work area with " , ", so first name A in area
            // B reads "A , B". The area is part of each row, so DISTINCT keeps two rows for a
            // contact planned in two work areas on the same day.
            query = "Select  distinct c._id,c.remote_id,c.type, c.first_name || ' ,'|| ' '|| p.work_area ,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id,c.rating,c.party_status  from contacts c " + " inner join tour_plan p ON(c.remote_id=p.party_id)  where p.plan_date=? " + " and p.work_area_id=" + workAreaId;
            return (List) executeSelect(query, new String[]{CommonUtils.format(date)}, new ContactListMapper());

        } else {
            query = "Select  distinct c._id,c.remote_id,c.type, c.first_name || ' ,'|| ' '|| p.work_area ,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id,c.rating,c.party_status  from contacts c " + " inner join tour_plan p ON(c.remote_id=p.party_id)  where p.plan_date=? ";
        }

        return (List) executeSelect(query, new String[]{CommonUtils.format(date)}, new ContactListMapper());

    }

    public TourPlanBean getTourPlanByRemoteId(int partyId) {
        // This filters on party_id, with no date filter and no order. When a party has several
        // plans, the row returned is not fixed by the query.
        return executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.party_id=" + partyId, new String[]{}, new TourPlanMapper());
    }

    /**
     * Same rule as isPlanExists: only plans dated after the formatted current time. There is no
     * ORDER BY, so with several later plans the row chosen is not fixed by the query.
     */
    public TourPlanBean getTourPlanByParty(int partyId) {
        return executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.party_id=" + partyId + " and p.plan_date > ?", new String[]{CommonUtils.format(Calendar.getInstance().getTime())}, new TourPlanMapper());
    }

    public List<TourPlanBean> getPlans(Date date, int userId) {
        return (List) executeSelect("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.user_id=? " + " and p.plan_date = ?", new String[]{userId + "", CommonUtils.format(date)}, new TourPlanMapper());
    }

    public TourPlanBean getPartyTourPlan(int partyId, Date date) {

        TourPlanBean tourPlanBean = executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.party_id=? and p.plan_date = ?", new String[]{partyId + "", CommonUtils.format(date)}, new TourPlanMapper());

        return tourPlanBean;
    }

    public boolean isPlanExists(int partyId) {
        // A plan counts only when plan_date is greater than the current time as formatted by
        // CommonUtils.format. Whether a plan for today counts depends on that format.
        Integer integer = executeSelectOne("select  count(*) " + " from tour_plan  " +

                " where party_id=? and plan_date >? ", new String[]{partyId + "", CommonUtils.format(Calendar.getInstance().getTime())}, new IntMapper());
        return integer > 0;
    }

    public TourPlanBean getTourPlanById(Integer id) {
        return executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p._id=" + id, new String[]{}, new TourPlanMapper());
    }

    public List<TourPlanBean> getMclTourPlanByDate() {
        // Plans dated from the formatted current time onward, soonest first.
        List<TourPlanBean> tourPlanBeans = (List) executeSelect("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  Where p.plan_date>=? ORDER BY p.plan_date ASC", new String[]{CommonUtils.format(Calendar.getInstance().getTime())}, new TourPlanMapper());
        return tourPlanBeans;
    }

    public List<TourPlanBean> getTourPlanByDate(Long userId, Date date) {

        List<TourPlanBean> tourPlans = (List) executeSelect("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  Where p.user_id=? And p.plan_date=? ORDER BY p.plan_date ASC", new String[]{userId + "", CommonUtils.format(date)}, new TourPlanMapper());
        return tourPlans;
    }

    public TourPlanBean getNexPlanByDate(Long userId, Integer partyId, Date date) {

        // The earliest plan strictly after the given date for this user and party: rows are sorted
        // ascending and limit 1 keeps the first.
        TourPlanBean tourPlanBean = executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  Where p.user_id=? And p.party_id=? And p.plan_date>? ORDER BY p.plan_date ASC limit 1", new String[]{userId + "", partyId + "", CommonUtils.format(date)}, new TourPlanMapper());

        return tourPlanBean;
    }

    public List<TourPlan> getTourPlan() {
        // Only active plans dated from the formatted current time onward. The list then passes
        // through updateVisit with the current time before it is returned.
        String sql = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p " + "  Where active =1 and plan_date>=?";
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime())};
        List<TourPlan> tourplans = (List) executeSelect(sql, args, new TourPlanByDateMapper());
        return updateVisit(Calendar.getInstance().getTime(), tourplans);
    }

    public List<TourPlan> getTourPlanByPartyId(Integer partyId) {
        // Same filter as getTourPlan, narrowed to one party.
        String sql = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p " + "  Where active =1 and plan_date>=? and party_id=?";
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime()), partyId + ""};
        List<TourPlan> tourplans = (List) executeSelect(sql, args, new TourPlanByDateMapper());
        return updateVisit(Calendar.getInstance().getTime(), tourplans);
    }
}
