package com.garvitro.prx.db.invoker;
import com.garvitro.prx.db.mapper.AppAccsessMapper;
import com.garvitro.prx.db.mapper.BirthdayAnniversaryMapper;
import com.garvitro.prx.db.mapper.ContactGiftMapper;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.db.mapper.ContactMapMapper;
import com.garvitro.prx.db.mapper.DCRMapper;
import com.garvitro.prx.db.mapper.DcrContactMapper;
import com.garvitro.prx.db.mapper.DcrProductMapper;
import com.garvitro.prx.db.mapper.DcrSummaryMapper;
import com.garvitro.prx.db.mapper.ExpenseMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.ProductMapper;
import com.garvitro.prx.db.mapper.RemoteLocalIdMapper;
import com.garvitro.prx.model.AppAccsessBean;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.DcrSummary;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DbInvoker {

    public List<DcrSummary> getDcrSummary() {
        // The left joins give one row per active contact of a DCR. A DCR with no active contacts
        // still returns one row, with null contact columns. The sync column counts the pending
        // sync rows for that DCR.
        String sql = "select d._id,d.remote_id as remote_id,d.dcr_date as dcr_date ,d.work_type as work_type , d.area as area,work_with_tag as work_with,  d.message" +
                ",(select count(1) from sync  where type='dcr' and object_id=d._id ) as sync,   dc.contact_id,dc.work_type, pt.code from dcr d " +
                "left outer join dcr_contact dc ON(dc.dcr_id=d._id and dc.active=1) " +
                "left outer join party_type pt ON(dc.party_type_id=pt.remote_id) " +
                "Where d.active=1 " +
                "order by d.dcr_date desc";

        return (List) executeSelect(sql, new String[]{}, new DcrSummaryMapper());
    }

    public List<DcrSummary> getDcrSummaryForToday() {
        // Today is formatted with CommonUtils.format, so it matches only if dcr_date is stored in
        // the same format.
        return (List) executeSelect("select d._id,d.remote_id as remote_id,d.dcr_date as dcr_date ,d.work_type as work_type , d.area as area,work_with_tag as work_with,  d.message" +
                        ",(select count(1) from sync  where type='dcr' and object_id=d._id ) as sync,   dc.contact_id,dc.work_type, pt.code " +
                        "from dcr d left outer join dcr_contact dc ON(dc.dcr_id=d._id and dc.active=1) " +
                        "left outer join party_type pt ON(dc.party_type_id=pt.remote_id) Where d.active=1 and d.dcr_date=?",
                new String[]{CommonUtils.format(Calendar.getInstance().getTime())}, new DcrSummaryMapper());
    }


    public List<Contacts> getBirthdayAnniversary() {

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_YEAR, 7);

        // substr(...,5) drops the first four characters of the stored date, and the rest is
        // compared as text against the formatMonthDay bounds for today through today plus 7 days.
        // UNION ALL returns a contact twice if both the birthday and the anniversary fall in the
        // window. Each row fills only one of dob and anniversary and leaves the other null.
        return (List) executeSelect("SELECT _id, first_name , dob as dob ,null as anniversary, remote_id FROM contacts where ((substr(dob,5)>=? and substr(dob,5)<=?)) " +
                        "UNION ALL SELECT _id, first_name ,null as dob, anniversary as anniversary, remote_id FROM contacts where ((substr(anniversary,5)>=? and substr(anniversary,5)<=?))"
                , new String[]{CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime()),
                        CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime())}, new BirthdayAnniversaryMapper());

    }


    public List<Contacts> getBirthdayAnniversary(Date date) {

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.setTime(date);
        to.setTime(date);

        // from and to hold the same day, so this matches only contacts whose month-day part equals
        // the given date's.
        return (List) executeSelect("SELECT _id, first_name , dob as dob ,null as anniversary, remote_id FROM contacts where ((substr(dob,5)>=? and substr(dob,5)<=?)) " +
                        "UNION ALL SELECT _id, first_name ,null as dob, anniversary as anniversary, remote_id FROM contacts where ((substr(anniversary,5)>=? and substr(anniversary,5)<=?))"
                , new String[]{CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime()),
                        CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime())}, new BirthdayAnniversaryMapper());
    }

    public void updateBroadcastReadStatus() {
        executeSQL("Update broadcast set read=1");
    }

    public void updateAlertReadStatus() {
        executeSQL("Update alert set read=1");
    }

    public void updatePushReadStatus(Long userId) {
        executeSQL("Update push_notification set read=1 where user_id=" + userId);
    }

    public void updateReadStatus(String uKey, Date statusDate) {
        // Deleting before inserting keeps at most one read_status row per u_key.
        executeSQL("Delete from read_status where u_key=?", new String[]{uKey});
        executeSQL("insert into read_status(u_key,status_date)values(?,?)", new String[]{uKey, CommonUtils.format(statusDate)});
    }


    public Integer getBirthdayAnniversaryCount() {

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -1);
        to.add(Calendar.DAY_OF_YEAR, 7);

        // The window here runs from yesterday to today plus 7 days, one day wider than the list
        // query. The OR counts a contact once even when both dates match, so this count can differ
        // from the size of the getBirthdayAnniversary() list.
        return executeSelectOne("select count(*) from contacts  where ((substr(dob,5)>=? and substr(dob,5)<=?) or (substr(anniversary,5)>=? and substr(anniversary,5)<=?)) " +
                        "order by dob,anniversary", new String[]{CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime()),
                        CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime())},
                new IntMapper());

    }

    public Integer getMclMtpByDateCount() {

        // plan_date is compared with an unquoted 8-digit yyyyMMdd value, so it matches as a
        // number, not as a string.
        return executeSelectOne("select  count(*) from tour_plan where plan_date=" + CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "yyyyMMdd")
                , new String[]{}, new IntMapper());

    }

    public Integer getDcrSummaryCount(int isSent) {

        // isSent is passed as a string and compared against missing_dcr.type.
        return executeSelectOne("select count(*) from missing_dcr where type=? ", new String[]{"" + isSent}, new IntMapper());

    }

    public Integer getOrderCount() {

        return executeSelectOne("select count(*) from txn_party_order", new String[]{}, new IntMapper());

    }

    public Integer getBroadcastCount() {
        return executeSelectOne("select count(*) from broadcast", new String[]{}, new IntMapper());
    }


    private void loadDcr(DCR dcr) {
        if (dcr != null) {
            WorkType workType = getWorkTypeIdValueById(dcr.getWorkTypeId());
            if (workType != null) {
                dcr.setWorkTypeEnum(workType.getType());
                dcr.setWorkType(workType.getValue());
            } else {
                dcr.setWorkTypeEnum(WorkTypeENUM.F);
            }

            List<DcrContact> contacts = getDCRContacts(dcr.getId());
            List<DcrProduct> products = getDCRProducts(dcr.getId());

            dcr.setWorkWith(getDcrWorkWith(dcr.getId()));

            for (DcrContact contact : contacts) {
                dcr.getContacts().add(contact);
                // Gifts are looked up by contact and the DCR's date, not by DCR id, so every DCR
                // on that date shares the same gifts for a contact.
                contact.setGifts(getGiftByContact(contact.getContactId(), dcr.getDcrDate()));
                // Only a positive work-with id is added. Null or 0 means the visit had no
                // work-with.
                if (contact.getWorkWithId() != null && contact.getWorkWithId() > 0) {
                    dcr.addWorkWith(contact.getWorkWithId(), contact.getWorkWith());
                }
                for (DcrProduct p : products) {
                    // A product is attached to every contact whose id equals its record id.
                    // Products that match no contact are not attached anywhere on the DCR.
                    if (p.getRecordId() == contact.getContactId()) {
                        contact.addProduct(p);
                    }
                }
            }
        }
    }


    public DCR findDcrById(int id) {
        // The subselect fetches the stay-at name from area_master by remote id. loadDcr then fills
        // in the contacts, products, gifts and work-with.
        DCR dcr = executeSelectOne("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d." +
                "stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude " +
                ",d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  where _id=?", new String[]{"" + id}, new DCRMapper());

        loadDcr(dcr);
        return dcr;
    }

    public List<Integer> findDcrIdByParty(int contactId, Date date) {
        return (List) executeSelect("Select dcr_id from dcr_contact where contact_id=? and dcr_id IN(Select _id from dcr where dcr_date = ?)",
                new String[]{"" + contactId, CommonUtils.format(date)}, new IntMapper());
    }

    public void deleteDcrContact(int contactId, List<Integer> dcrIds) {
        // This is a soft delete. active=0 hides the row from the active-only queries, and sync=1
        // marks it for the next sync.
        executeSQL("update dcr_contact set active=0,sync=1 where contact_id=? and dcr_id IN(" + CommonUtils.appendForSql(dcrIds) + ")",
                new String[]{"" + contactId});
    }

    //Expense
    public ExpensesBean findExpensesById(int id) {
        ExpensesBean expensesBean = executeSelectOne("SELECT d._id ,d.remote_id,d.report_date ,d.stay_id ,d.stay  , remark ,d.distance, d.travel_mode,d.expense_type from user_expenses d   where _id=?", new String[]{"" + id}, new ExpenseMapper());
        // Expenses are loaded by the bean's report date, so the list holds every expense for that
        // day, not only those tied to this id.
        if (expensesBean != null)
            expensesBean.setExpenses(getAllExpense(expensesBean.getReportDate()));
        return expensesBean;
    }

    public ExpensesBean findExpensesByDate(Date date) {
        ExpensesBean expensesBean = executeSelectOne("SELECT d._id ,d.remote_id,d.report_date ,d.stay_id ,d.stay  , remark ,d.distance, d.travel_mode,d.expense_type " +
                "from user_expenses d   where report_date=?", new String[]{"" + CommonUtils.format(date)}, new ExpenseMapper());
        if (expensesBean != null)
            expensesBean.setExpenses(getAllExpense(date));
        return expensesBean;
    }

    public boolean isSyncPending(int type, String objId) {
        // True when at least one sync row exists for this type and object.
        return executeSelectOne("Select count(1)  from sync Where type=? and object_id=?", new String[]{"" + type, objId}, new IntMapper()) > 0;
    }

    public boolean isSyncPending(String type) {
        return executeSelectOne("Select count(1)  from sync Where type=?", new String[]{type}, new IntMapper()) > 0;
    }


    //DCR

    public Integer findDcrIdByRemoteId(int remoteId) {

        String[] pp = {};
        String statement = "SELECT d._id from dcr d where remote_id=" + remoteId;
        // A missing row gives 0 rather than null, so callers can compare against 0 without a null
        // check.
        if (executeSelectOne(statement, pp, new IntMapper()) == null) {
            return 0;
        }
        return executeSelectOne(statement, pp, new IntMapper());

    }


    public List<DcrContact> getDCRContacts(int id) {
        String str = "";
        String[] pp = {"" + id};
        str = " And dc.dcr_id=?";
        // There is no active filter here, so inactive contacts come back as well. The left join
        // yields one row per matching dcr_work_with entry, so a contact with several work-withs
        // repeats.
        return (List) executeSelect("select dc._id,dc.dcr_id,dc.contact_id,dc.pob,dc.gift_given,dc.campaign,dc.remark,dc.visit_time" +
                ",dc.lat,dc.lang,dc.call_time,dc.party_name,dc.gift_id,dc.campaign_id,dc.call_type,dc.party_status,dc.active" +
                ",dc.sync,dc.work_type,dc.work_with,dc.work_type_id,dc.work_with_id,dc.out_lat,dc.out_lng,dc.visit_data,dc.party_type_id" +
                ",dc.remote_id,dc.approval_status,dc.approval_remark,dc.report_date_time,dw.work_with_id as workwith from dcr_contact dc left outer join dcr_work_with dw " +
                "ON(dw.dcr_id=dc.dcr_id and dw.party_id=dc.contact_id) where 1=1 " + str, pp, new DcrContactMapper());
    }

    public DcrContact getDCRContacts(Date dcrDate, int contactId) {
        DcrContact dcrContact = executeSelectOne("select dc._id,dc.dcr_id,dc.contact_id,dc.pob,dc.gift_given,dc.campaign,dc.remark,dc.visit_time" +
                ",dc.lat,dc.lang,dc.call_time,dc.party_name,dc.gift_id,dc.campaign_id,dc.call_type,dc.party_status,dc.active" +
                ",dc.sync,dc.work_type,dc.work_with,dc.work_type_id,dc.work_with_id,dc.out_lat,dc.out_lng,dc.visit_data,dc.party_type_id" +
                ",dc.remote_id,dc.approval_status,dc.approval_remark,dc.report_date_time,dw.work_with_id as workwith from dcr_contact dc left outer join dcr_work_with dw " +
                "ON(dw.dcr_id=dc.dcr_id and dw.party_id=dc.contact_id) where 1=1 " +
                " And dc.dcr_id IN(Select _id from dcr where dcr_date=?) And dc.contact_id=?", new String[]{"" + CommonUtils.format(dcrDate), "" + contactId}, new DcrContactMapper());
        // Products and gifts are filled in only when a matching contact row exists. Otherwise null
        // is returned as is.
        if (dcrContact != null) {
            dcrContact.setProducts(getDCRProductsByContact(dcrContact.getContactId(), dcrContact.getDcrId()));
            dcrContact.setGifts(getGiftByContact(dcrContact.getContactId(), dcrDate));
        }
        return dcrContact;
    }


    public List<DcrProduct> getDCRProducts(int id) {
        String str = "";
        String[] pp = {"" + id};
        str = " where dp.dcr_id=?";
        // The inner join leaves out dcr_product rows whose product_id has no product with that
        // remote_id.
        return (List) executeSelect("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id " +
                ",dp.qty  ,dp.daily_presc_qty  ,dp.explained  , dp.available,dp.order_qty,dp.remark_product" +
                ",dp.sample_qty,p.product_type,p.packing,dp.record_type,dp.product_data  from dcr_product dp inner join product p ON(dp.product_id=p.remote_id)" + str, pp, new DcrProductMapper());
    }

    public List<IdValue> getDcrWorkWith(Date date) {
        String str = "";
        String[] pp = {CommonUtils.format(date)};
        str = " Where dcr_id IN(Select _id from  dcr where dcr_date=?)";

        // distinct merges work-with entries across all DCRs on the date, so each pair appears
        // once.
        return (List) executeSelect("select  distinct work_with_id,work_with from dcr_work_with " + str, pp,
                new IdValueMapper());
    }

    public List<IdValue> getDcrWorkWith(Integer dcrId) {
        String str = "";
        String[] pp = {"" + dcrId};
        str = " Where dcr_id=? ";

        return (List) executeSelect("select  distinct work_with_id,work_with from dcr_work_with " + str, pp,
                new IdValueMapper());
    }


    public List<DcrProduct> getDCRProductsByContact(int contactId, int dcrId) {
        String str = "";
        String[] pp = null;
        str = " where 1=1 and dp.record_id= " + contactId + " and dp.dcr_id=" + dcrId;
        return (List) executeSelect("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id " +
                ",dp.qty  , dp.daily_presc_qty  ,dp.explained  ,dp.available,dp.order_qty,dp.remark_product" +
                ", dp.sample_qty,p.product_type,p.packing,dp.record_type, dp.product_data from dcr_product dp" +
                " inner  join product p ON(dp.product_id=p.remote_id)" + str, pp, new DcrProductMapper());
    }

    public List<GiftBean> getGiftByContact(int contactId, Date giftDate) {
        String str = "";
        String[] pp = {"" + contactId, CommonUtils.format(giftDate)};
        str = "  where party_id=? and gift_date=?";
        return (List) executeSelect("select  _id, gift_id, party_id, qty ,gift_date ,gift_name  " +
                " from contact_gift " + str, pp, new ContactGiftMapper());
    }

    public DcrProduct getDCRProductsByProductId(int productId, int dcrId, int recordId) {
        String str = "";
        String[] pp = null;
        str = " where 1=1 and dp.product_id= " + productId + " and dp.dcr_id= " + dcrId + " and dp.record_id=" + recordId;
        return executeSelectOne("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id " +
                ",dp.qty  , dp.daily_presc_qty  ,dp.explained  ,dp.available,dp.order_qty,dp.remark_product" +
                ", dp.sample_qty,p.product_type,p.packing,dp.record_type, dp.product_data" +
                " from dcr_product dp inner  join product p ON(dp.product_id=p.remote_id)" + str, pp, new DcrProductMapper());
    }


    public Integer getProductRemoteId(int remoteId) {
        // This returns the passed id back when such a product exists, so it works as an existence
        // check.
        return executeSelectOne("Select remote_id from product where remote_id=?", new String[]{"" + remoteId}, new IntMapper());
    }

    public Integer getPartyRemoteId(int type, int contactId) {
        return executeSelectOne("Select remote_id from contacts where type= ? and _id=?", new String[]{"" + type, "" + contactId}, new IntMapper());
    }

    public Integer getPartyLocalId(int type, int remoteId) {
        return executeSelectOne("Select _id from contacts where type= ? and remote_id=?", new String[]{"" + type, "" + remoteId}, new IntMapper());
    }

    public Map<Integer, Integer> getPartyRemoteLocalId() {
        // The whole contacts table is read into one map keyed by remote_id, with the local _id as
        // the value.
        return executeSelectOne("Select  remote_id,_id from contacts ",
                new String[]{}, new RemoteLocalIdMapper());
    }


    public Integer getAppAccessId(int remoteId) {
        return executeSelectOne("select _id,role_id,name,description,access from app_access ", new String[]{"" + remoteId}, new IntMapper());
    }

    public Product getProductByRemoteId(long productId) {
        // The left join keeps products that have no product_price row, with null price columns. A
        // product with several price rows yields several rows.
        return executeSelectOne("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id," +
                "p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample," +
                "p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp " +
                "   from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 and remote_id=? order by name", new String[]{"" + productId}, new ProductMapper());
    }

    public AppAccsessBean getAppAccessByName(String moduleName) {
        String str = "";
        String[] pp = {"" + moduleName};
        str = " where name= ?";
        return executeSelectOne("select _id,role_id,name,description,access from app_access " + str, pp, new AppAccsessMapper());
    }


    public Integer getOrderLocalId(int remoteId) {
        return executeSelectOne("Select _id from txn_party_order where remote_id=?", new String[]{"" + remoteId}, new IntMapper());
    }

    public Integer getOrderRemoteId(int localId) {
        return executeSelectOne("Select remote_id from txn_party_order where _id=?", new String[]{"" + localId}, new IntMapper());
    }

    public Integer getOrderRemoteIdByPartyId(int contactId, Date date) {
        return executeSelectOne("Select remote_id from txn_party_order where  order_date=? and party_id=?", new String[]{CommonUtils.format(date), "" + contactId}, new IntMapper());
    }

    public Integer getProductLocalId(int remoteId) {
        return executeSelectOne("Select _id from product where remote_id=?", new String[]{"" + remoteId}, new IntMapper());
    }


    public void deleteDcrProductById(int id) {
        executeSQL("DELETE from dcr_product where _id=?", new String[]{"" + id});

    }

    public void deleteLocationTracking(int id) {
        executeSQL("DELETE FROM location_tracking where _id = ?", new String[]{"" + id});
    }

    public void deleteContact(int contactId) {
        executeSQL("DELETE FROM contacts where _id = ?", new String[]{"" + contactId});
    }

    public void deleteAllDcrs() {
        // Only rows with a positive remote_id are removed. Rows with remote_id 0, negative or null
        // stay in the table.
        executeSQL("DELETE FROM dcr where remote_id>0", new String[]{});
    }

    public void deleteMissingDcr(Date maxDate) {

        // Only rows for exactly this date are removed. Earlier dates are kept.
        executeSQL("delete from missing_dcr where missing_date=?", new String[]{"" + CommonUtils.format(maxDate)});

    }

    public Map<String, Integer> getContactMap() {
        // With SQLite's || the name is null when either first_name or last_name is null.
        return executeSelectOne("Select remote_id,type, (first_name ||' '|| last_name)as name,_id as id  from contacts ",
                new String[]{}, new ContactMapMapper());


    }

    public List<IdValue> getContactbyType(String name) {

        return (List) executeSelect("select _id,(first_name ||' '|| last_name) as value from contacts Where type=?", new String[]{name}, new IdValueMapper());
    }

    public List<IdValue> getWorkWithArea(Integer remoteId) {
        String sql = "Select distinct subarea_id, subarea From work_with  Where remote_id=?  order by subarea";

        return (List) executeSelect(sql, new String[]{"" + remoteId}, new IdValueMapper());
    }

    public List<ContactData> getAllContacts(int areaId) {
        String q = "";
        String[] pp = {};

        // The literal 0 fills that column position with a constant for every row.
        q = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date" +
                ",c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  From contacts c  where 1=1 and area_id = " + areaId;

        return (List) executeSelect(q, pp, new ContactListMapper());
    }

    public List<ContactData> getAllContactsByRemoteId(long areaId) {
        String q = "";
        String[] pp = {};

        // This filters on the contact's remote_id, not on area_id.
        q = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date" +
                ",c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  From contacts c  where 1=1 and remote_id = " + areaId;

        return (List) executeSelect(q, pp, new ContactListMapper());
    }

    public ContactData getContactByname(String Name) {

        String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date" +
                ",c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  From contacts c  where 1=1 and c.first_name =? ";

        return executeSelectOne(sql, new String[]{"" + Name}, new ContactListMapper());
    }
    public List<IdValue> getDCproduct() {
        return (List) executeSelect("select _id,name from  product", new String[]{}, new IdValueMapper());
    }




}
