package com.garvitro.prx.db.invoker;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garvitro.prx.db.mapper.ContactMapper;
import com.garvitro.prx.db.mapper.DbMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.PartyCheckInMapper;
import com.garvitro.prx.db.mapper.StringMapper;
import com.garvitro.prx.db.mapper.UserMapper;
import com.garvitro.prx.db.mapper.WorkTypeProductMapper;
import com.garvitro.prx.fragement.SearchAdapter;
import com.garvitro.prx.model.BasicBean;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;
import com.garvitro.prx.model.ChattingBean;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrExpenses;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.FormField;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyPaymentBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.User;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeProduct;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps one SQLiteDatabase taken from DBService. Beans with a positive id are updated by _id and
 * all others are inserted. Child rows are usually deleted and then reinserted rather than merged.
 */
public class DbInvoker {
    public static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
    public static final String DEFAULT_TIME_FORMAT = "HHmm";
    private final Context context;
    private SQLiteDatabase database;
    private DBService dbHelper;

    public DbInvoker(Context context) {
        this.context = context;
        this.dbHelper = new DBService(context);
    }

    /**
     * This has a side effect: each call replaces database with a fresh writable handle, so
     * checking also opens.
     */
    public boolean isOpen() throws SQLException {
        database = this.dbHelper.getWritableDatabase();
        return database != null && database.isOpen();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }


    /**
     * This does not open anything itself. database must already be set by open() or by a select,
     * create, update or delete, or this throws a NullPointerException.
     */
    public void executeSQL(String sql) {
        database.execSQL(sql);
    }


    public void executeSQL(String sql, String[] params) {
        database.execSQL(sql, params);
    }

    /**
     * ensure() dereferences database, so open() must have run at least once before this.
     */
    public Cursor executeSelect(String sql, String[] selectionArgs) {
        ensure();
        if (!isOpen()) open();
        return database.rawQuery(sql, selectionArgs);
    }


    /**
     * No selection args are bound, so the filter condition and order-by text must be complete SQL
     * with no "?" placeholders. The ORDER BY clause is always appended.
     */
    public Cursor executeSelect(SearchAdapter.SqlParam sqlParam) {
        ensure();
        String sql = sqlParam.getSql();
        String[] selectionArgs = new String[0];
        if (!TextUtils.isEmpty(sqlParam.getFilterCondition())) {
            sql += " " + sqlParam.getFilterCondition();
        }
        sql += " Order by " + sqlParam.getOrderBy();
        return executeSelect(sql, selectionArgs);
    }

    /**
     * The cursor is closed in finally, even when the mapper throws. The mapper must therefore copy
     * every row out before returning.
     */
    public <T> Collection<T> executeSelect(String selectDbParam, String[] selectionArgs, DbMapper<T> mapper) {
        Cursor c = null;
        try {
            if (!isOpen()) open();
            c = database.rawQuery(selectDbParam, selectionArgs);
            return mapper.map(c);
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Returns null when there are no rows; otherwise returns the first element in the collection's
     * iteration order.
     */
    public <T> T executeSelectOne(String selectDbParam, String[] selectionArgs, DbMapper<T> mapper) {
        Collection<T> t = executeSelect(selectDbParam, selectionArgs, mapper);
        if (!t.isEmpty()) {
            return t.iterator().next();
        }
        return null;
    }

    /**
     * If the handle was closed, this builds a new DBService before reopening.
     */
    private void ensure() {
        if (!database.isOpen()) {
            this.dbHelper = new DBService(context);
            open();
        }
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Common operation for insert in table, throws a RuntimeException if
     * the insert fails
     *
     * @param contentHolder params for insert
     * @return row id of insert
     */
    public long executeCreate(final ContentHolder contentHolder) {
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing. A return of 0
        // is also treated as failure here.
        if (!isOpen()) open();
        long rowId = database.insert(contentHolder.getTable(), null, contentHolder.getValues());
        if (rowId <= 0) {
            throw new RuntimeException("Insert fail for " + contentHolder.getTable() + " with value " + contentHolder.getValues());
        }
        return rowId;
    }

    /**
     * Executes a update with holder
     *
     * @param contentHolder holder with where clause
     * @return number of rows affected
     */
    public int executeUpdate(final ContentHolder contentHolder) {
        if (!isOpen()) open();
        return database.update(contentHolder.getTable(), contentHolder.getValues(),
                contentHolder.getWhereClause(), contentHolder.getWhereArgs());
    }

    /**
     * Executes delete with given table name and whereClause
     *
     * @param contentHolder holder to be delete with and where clause
     */
    public void executeDelete(final ContentHolder contentHolder) {
        if (!isOpen()) open();
        database.delete(contentHolder.getTable(), contentHolder.getWhereClause(), contentHolder.getWhereArgs());
    }

    /**
     * dbBinding fills the table and values. An update with no matching _id changes nothing and
     * inserts nothing. A new row id is cast to int, so ids above Integer.MAX_VALUE would be
     * truncated.
     */
    private void insertUpdateBean(BasicBean bean) {
        ContentHolder contentHolder = new ContentHolder();
        bean.dbBinding(contentHolder);
        if (bean.getId() != null && bean.getId() > 0) {
            String[] args = new String[]{"" + bean.getId()};
            contentHolder.setWhereClause("_id=?");
            contentHolder.setWhereArgs(args);
            executeUpdate(contentHolder);
        } else {
            bean.setId((int) executeCreate(contentHolder));
        }
    }

    /**
     * The users table is cleared and the id is nulled, so this always inserts and the table holds
     * at most one row.
     */
    public void insertUpdateUser(User bean) {
        executeSQL("Delete from users");
        bean.setId(null);
        insertUpdateBean(bean);
    }

    public void insertUpdateChatting(ChattingBean bean) {
        insertUpdateBean(bean);
    }

    public void insertUpdatePartypayment(PartyPaymentBean bean) {
        insertUpdateBean(bean);
    }

    public void insertUpdateContactData(Contacts bean) {
        insertUpdateBean(bean);
    }

    /**
     * The dcr is saved first because its id keys every child row. Contacts and products are
     * deleted and reinserted with null ids, so they always become new rows. setSync(true) is set
     * whatever isSync is; isSync only controls the sync call.
     */
    public void insertUpdateDcr(DCR dcr, boolean isSync) {
        dcr.setSync(true);
        dcr.addWorkWithFromParty();
        insertUpdateBean(dcr);
        executeSQL("delete from dcr_contact where dcr_id = ?", new String[]{"" + dcr.getId()});
        executeSQL("delete from dcr_product  where dcr_id =  " + dcr.getId());
        // This clears work-with rows for every dcr on the same date, not only this one. It has to
        // run before insertWorkWith below, or the rows just inserted would be removed.
        executeSQL("delete from dcr_work_with where dcr_id IN(Select _id from dcr where dcr_date= ?)",
                new String[]{(CommonUtils.format(dcr.getDcrDate()))});
        insertWorkWith(dcr.getId(), dcr.getWorkWith());

        Set<Integer> productSet = new HashSet<Integer>();
        CommonUtils.isToday(dcr.getDcrDate());
        for (DcrContact contact : dcr.getContacts()) {
            // Duplicate contact ids in the list are skipped, and the first occurrence wins.
            if (!productSet.add(contact.getContactId())) {
                continue;
            }
            contact.setDcrId(dcr.getId());
            contact.setRemoteId(dcr.getRemoteId());
            contact.setId(null);
            insertUpdateBean(contact);
            Set<Integer> productSet1 = new HashSet<Integer>();
            for (DcrProduct product : contact.getProducts()) {
                // Products are de-duplicated per contact by product id.
                if (!productSet1.add(product.getProductId())) {
                    continue;
                }
                product.setRecordId(contact.getContactId());
                product.setDcrId(dcr.getId());
                product.setId(null);
                insertUpdateBean(product);
            }
            insertWorkWith(dcr.getId(), contact.getContactId(), contact.getWorkWithList());
            // The query runs after the contact row is inserted, so the max date includes this dcr.
            String date = executeSelectOne("Select MAX(dcr.dcr_date) from dcr inner join dcr_contact  dc ON(dcr._id=dc.dcr_id) Where dc.contact_id="+contact.getContactId(),new String[0],new StringMapper());
            if(date!=null){
                executeSQL("update contacts set last_visit_date='"+date+"' Where remote_id="+contact.getContactId());
            }
        }

        if (isSync) {
            sync("dcr", dcr.getId());
        }

        deleteMissingDcr(dcr.getDcrDate());
    }

    /**
     * This replaces only this contact's rows within the dcr; other contacts already saved under
     * the dcr stay. Gifts for the party on the dcr date are also replaced.
     */
    public void insertUpdateDcr(DCR dcr, DcrContact dcrContact, boolean isSync) {
        dcr.setSync(true);
        insertUpdateBean(dcr);

        // Contact ids above this threshold that carry a local party id are replaced by that
        // contact's remote id. The replacement must happen before the deletes and inserts below,
        // which all key on the contact id. If no remote id is found, the id is kept.
        if (dcrContact.getLocalPartyId() != null && dcrContact.getContactId() > 2147473647) {
            Integer partyId = getContactRemoteId(dcrContact.getLocalPartyId());
            if (partyId != null) {
                dcrContact.setContactId(partyId);
            }
        }

        if (dcrContact.getWorkWithId() != null && dcrContact.getWorkWithId() > 0) {
            IdValue idValue = new IdValue(dcrContact.getWorkWithId(), dcrContact.getWorkWith());
            insertWorkWith(dcr.getId(), Collections.singletonList(idValue));
        }
        // These deletes use the contact id after any remapping above.
        executeSQL("delete from dcr_contact where dcr_id = ? And contact_id=?",
                new String[]{"" + dcr.getId(), "" + dcrContact.getContactId()});
        executeSQL("delete from dcr_product  Where dcr_id=" + dcr.getId() + " And record_id=" + dcrContact.getContactId());

        executeSQL("delete from contact_gift where party_id = ? and gift_date=?",
                new String[]{"" + dcrContact.getContactId(), CommonUtils.format(dcr.getDcrDate())});
        dcrContact.setDcrId(dcr.getId());
        dcrContact.setRemoteId(dcr.getRemoteId());
        dcrContact.setActive(true);
        dcrContact.setSync(true);
        dcrContact.setId(null);
        insertUpdateBean(dcrContact);
        insertWorkWith(dcr.getId(), dcrContact.getContactId(), dcrContact.getWorkWithList());
        // Sync rows go first because their subquery reads brand ids. Deleting brand before this
        // would leave the subquery empty and keep stale brand entries in sync.
        executeSQL("delete from sync where type='brand' and object_id IN(Select _id from brand where party_id=?) ", new String[]{"" + dcrContact.getContactId()});
        executeSQL("delete from brand where party_id=? ", new String[]{"" + dcrContact.getContactId()});
        Set<Integer> productSet = new HashSet<Integer>();
        for (DcrProduct product : dcrContact.getProducts()) {
            if (!productSet.add(product.getProductId())) {
                continue;
            }
            product.setRecordId(dcrContact.getContactId());
            product.setDcrId(dcr.getId());
            product.setId(null);
            insertUpdateBean(product);
            if (product.getListBrand() != null) {
                for (BrandBean brand : product.getListBrand()) {
                    brand.setProductId(product.getProductId());
                    brand.setPartyId(dcrContact.getContactId());
                    insertUpdateBrand(brand);
                    // Each reinserted brand is queued for sync under its new id.
                    sync("brand", brand.getId());
                }
            }
        }

        if (dcrContact.getGifts() != null) {
            for (GiftBean gift : dcrContact.getGifts()) {
                gift.setReportDate(dcr.getDcrDate());
                gift.setPartyId(dcrContact.getContactId());
                gift.setPartyId(dcrContact.getContactId());
                insertUpdateBean(gift);
            }
        }

        String date = executeSelectOne("Select MAX(dcr.dcr_date) from dcr inner join dcr_contact  dc ON(dcr._id=dc.dcr_id) Where dc.contact_id="+dcrContact.getContactId(),new String[0],new StringMapper());
        if(date!=null){
            executeSQL("update contacts set last_visit_date='"+date+"' Where remote_id="+dcrContact.getContactId());
        }

        if (isSync) {
            sync("dcr", dcr.getId());
        }

        deleteMissingDcr(dcr.getDcrDate());
    }


    /**
     * The brochure is saved first so its id can be set on each file.
     */
    public void insertUpdateBrochure(BrochureBean brochure) {
        insertUpdateBean(brochure);
        if (brochure.getBrochureFile() != null && brochure.getBrochureFile().size() > 0) {
            for (BrochureFileBean fileBean : brochure.getBrochureFile()) {
                fileBean.setBrochureId(brochure.getId());
                insertUpdateBrochureFile(fileBean);
            }
        }

    }

    public void insertUpdateBrochureFile(BrochureFileBean file) {
        insertUpdateBean(file);
    }

    public void deleteBrochureFile(Integer id) {
        executeSQL("Delete from brochure_file where _id=" + id);
    }

    public void insertUpdateDcrContact(DcrContact contact) {
        insertUpdateBean(contact);
    }

    public void insertUpdateDcrProduct(DcrProduct product) {
        insertUpdateBean(product);
    }

    public void insertUpdateExpenseDetail(DcrExpenses expense) {
        insertUpdateBean(expense);
    }

    /**
     * All dcr_expense rows for the report date are replaced by this expense's details. A null
     * detail list only clears them.
     */
    public void insertUpdateExpense(ExpensesBean expense) {
        insertUpdateBean(expense);
        executeSQL("Delete from dcr_expense Where report_date=? ", new String[]{CommonUtils.format(expense.getReportDate())});
        if (expense.getExpenses() != null) {
            for (DcrExpenses expense1 : expense.getExpenses()) {
                expense1.setReportDate(expense.getReportDate());
                insertUpdateExpenseDetail(expense1);
            }
        }
    }

    /**
     * For each entry, only the dcr-level row (party_id null) with the same work_with_id is removed
     * first, so repeated calls do not duplicate it. A null list does nothing.
     */
    public void insertWorkWith(int dcrId, List<IdValue> lpst) {
        if (lpst != null) {
            for (IdValue idValue : lpst) {
                executeSQL("Delete from dcr_work_with Where party_id is null and dcr_id = ? and work_with_id = ? ",
                        new String[]{"" + dcrId, "" + idValue.getId()});
                ContentHolder contentHolder = new ContentHolder();
                contentHolder.setTable("dcr_work_with");
                contentHolder.getValues().put("dcr_id", dcrId);
                contentHolder.getValues().put("work_with_id", idValue.getId());
                contentHolder.getValues().put("work_with", idValue.getValue());
                executeCreate(contentHolder);
            }
        }
    }

    public void insertWorkWith(int dcrId, int partyId, List<IdValue> lpst) {
        // This runs even when lpst is null, so passing null clears the party's work-with rows for
        // the dcr.
        executeSQL("Delete from dcr_work_with Where party_id=? and dcr_id = ?  ", new String[]{"" + partyId, "" + dcrId});
        if (lpst != null) {
            for (IdValue idValue : lpst) {
                ContentHolder contentHolder = new ContentHolder();
                contentHolder.setTable("dcr_work_with");
                contentHolder.getValues().put("dcr_id", dcrId);
                contentHolder.getValues().put("work_with_id", idValue.getId());
                contentHolder.getValues().put("party_id", partyId);
                contentHolder.getValues().put("work_with", idValue.getValue());
                executeCreate(contentHolder);
            }
        }
    }

    /**
     * Rows whose value is null are excluded.
     */
    public List<IdValue> getCodeValue(int type) {
        return (List<IdValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=?",
                new String[]{"" + type}, new IdValueMapper());
    }


    /**
     * This reads the single row kept by insertUpdateUser.
     */
    public User getUser() {
        return executeSelectOne("select _id, remote_id, first_name, last_name, dob, manager_id, designation, emp_code, hq,hqStr,manager,start_time,end_time,mobile,email_id from users",
                new String[0], new UserMapper());
    }

    public User getLoginUser() {
        return executeSelectOne("select _id, remote_id, first_name, last_name, dob, manager_id, designation, emp_code, hq,hqStr,manager,start_time,end_time,mobile,email_id from users",
                new String[0], new UserMapper());
    }

    public ContactData findContactById(int contactId) {
        return executeSelectOne("select  _id, remote_id, type, mcl_no, user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id," +
                "city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website" +
                ",lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order" +
                " from contacts Where _id = ?", new String[]{"" + contactId}, new ContactMapper());
    }

    public ContactData getContactByRemoteId(int contactId) {
        return executeSelectOne("select  _id, remote_id, type, mcl_no, user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id," +
                "city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website" +
                ",lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order" +
                " from contacts Where remote_id = ? ", new String[]{"" + contactId}, new ContactMapper());
    }


    /**
     * Returns the latest check-in on the date, by in_time desc, for a party that has no visit with
     * an out time. For example, if party 5 checked out at 10:00 and checked in again at 14:00
     * without checking out, party 5 is still skipped. The userId is bound to "pv.party_id != ?".
     */
    public PartyCheckInBean getPendingCheckOutToday(Date date, String orderBy, int userId) {
        String[] strArr = new String[]{"" + userId, CommonUtils.format(date)};
        Set<Integer> set = new HashSet<>();

        List<PartyCheckInBean> checkInList = (List<PartyCheckInBean>) executeSelect("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active," +
                        "pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id)" +
                        " where 1=1 and " +
                        "pv.party_id != ? and pv.visit_date=? order by pv.in_time desc",
                strArr, new PartyCheckInMapper());

        for (PartyCheckInBean checkIn : checkInList) {
            if (!CommonUtils.isEmpty(checkIn.getOutTime())) {
                set.add(checkIn.getPartyId());
            }
        }


        for (PartyCheckInBean checkIn : checkInList) {
            if (set.contains(checkIn.getPartyId())) {
                continue;
            } else {
                return checkIn;
            }
        }
        return null;
    }

    public Integer getContactRemoteId(int contactId) {
        return executeSelectOne("select remote_id from contacts  Where _id = ? ", new String[]{"" + contactId}, new IntMapper());
    }

    /**
     * count is appended as the LIMIT and there is no ORDER BY, so which rows come back is not
     * fixed. In SQLite a negative limit means no upper bound.
     */
    public List<ContactData> getAllParties(int count) {
        String[] strArr = new String[]{};
        return (List<ContactData>) executeSelect("select  _id, remote_id, type, mcl_no, user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id," +
                "city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, " +
                "anniversary, dob, email, website,lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, " +
                "rating, party_status,related_party_id," +
                "related_party,warehouse,discount_policy,block_order" +
                " from contacts limit " + count, strArr, new ContactMapper());
    }

    public void insertUpdateLocationTracking(LocationTracking bean) {
        if(bean.getId()==null || bean.getId()<=0){
            // A point with the same date and time reuses the highest existing _id and is updated
            // rather than inserted. If none is found, id stays null and a new row is inserted.
            Integer id=executeSelectOne("Select MAX(_id) from location_tracking where date=? and time=?", new String[]{CommonUtils.format(bean.getDate()),bean.getTime()}, new IntMapper());
            bean.setId(id);
        }
        insertUpdateBean(bean);
    }


    /**
     * Children are keyed by remote id and party type id. getNextAction(), getProductList() and
     * each product's getCategory() must be non-null, because they are iterated directly.
     */
    public void insertUpdateWorkType(WorkType workType) {
        insertUpdateBean(workType);
        executeSQL("delete from work_type_fields where work_type_id=" + workType.getRemoteId() + " and party_type_id=" + workType.getPartyTypeId());
        executeSQL("delete from work_type_products where work_type_id=" + workType.getRemoteId() + " and party_type_id=" + workType.getPartyTypeId());
        executeSQL("delete from work_type_action where work_type_id=" + workType.getRemoteId() + " and party_type_id=" + workType.getPartyTypeId());
        for (IdValue idValue : workType.getNextAction()) {
            executeSQL("insert into work_type_action (work_type_id,next_action_id,next_action,party_type_id) " +
                    "values(" + workType.getRemoteId() + "," + idValue.getId() + ",?," + workType.getPartyTypeId() + ")",
                    new String[]{idValue.getValue()});
        }

        for (WorkTypeProduct product : workType.getProductList()) {
            // A product's fields and categories are cleared by its remote id before it is saved;
            // categories are then reinserted.
            executeSQL("delete from work_type_p_fields where wt_product_id=" + product.getRemoteId());
            executeSQL("delete from work_type_p_category where wt_product_id=" + product.getRemoteId());
            insertUpdateBean(product);
            for (String category : product.getCategory()) {
                executeSQL("insert into work_type_p_category (wt_product_id,category_id) " +
                        "values(" + product.getRemoteId() + ",?)", new String[]{category});
            }
        }
    }

    public List<WorkTypeProduct> getWorkTypeProducts(Long workTypeId, Long partyTypeId, Long id) {

        String sql = "Select p.work_type_id, p.party_type_id,p.remote_id, p.title,  p.sale_qty,p.sample, p.detail_view,p.form_id," +
                "c.category_id    from work_type_products p  " +
                "left outer join work_type_p_category c ON(p.remote_id=c.wt_product_id)  Where 1=1";

        // The query text is rebuilt with the work type filter. A null or non-positive argument
        // means no filter on that column.
        if (workTypeId != null && workTypeId > 0) {
            sql = "Select p.work_type_id, p.party_type_id,p.remote_id, p.title,  p.sale_qty,p.sample, p.detail_view,p.form_id," +
                    "c.category_id    from work_type_products p  " +
                    "left outer join work_type_p_category c ON(p.remote_id=c.wt_product_id)  Where 1=1 " +
                    "And p.work_type_id=" + workTypeId;
        }

        if (partyTypeId != null && partyTypeId > 0) {
            sql += "  and p.party_type_id=" + partyTypeId;
        }
        if (id != null && id > 0) {
            sql += "  and p.remote_id=" + id;
        }
        // The left join yields one row per product and category pair. A product with no category
        // gives one row with a null category_id.
        return (List<WorkTypeProduct>) executeSelect(sql, new String[]{}, new WorkTypeProductMapper());
    }

    public void insertUpdatePartyType(PartyTypeBean bean) {
        insertUpdateBean(bean);
        executeSQL("delete from party_type_fields where party_type_id=" + bean.getRemoteId());

    }

    /**
     * Keeps one remark per date. An empty remark deletes the existing row and returns null. If no
     * row exists, even an empty remark is inserted. Otherwise this returns the row id.
     */
    public Integer saveDayRemark(String remark, Date date) {
        Integer remarkId = executeSelectOne("Select _id from day_remark where remark_date=?", new String[]{CommonUtils.format(date)}, new IntMapper());
        if (remarkId != null && remarkId > 0 && CommonUtils.isEmpty(remark)) {
            executeSQL("delete from day_remark where _id=" + remarkId);
            return null;
        }
        ContentHolder contentHolder = new ContentHolder();
        contentHolder.setTable("day_remark");
        contentHolder.getValues().put("remark", remark);
        contentHolder.getValues().put("remark_date", CommonUtils.format(date));
        if (remarkId != null && remarkId > 0) {
            String[] args = new String[]{"" + remarkId};
            contentHolder.setWhereClause("_id=?");
            contentHolder.setWhereArgs(args);
            executeUpdate(contentHolder);
        } else {
            remarkId = (int) executeCreate(contentHolder);
        }
        return remarkId;
    }

    public void insertUpdateField(Field field) {
       insertUpdateBean(field);
        // Only the value of each IdValue is stored; its id is not written.
        executeSQL("delete from cfg_field_value where field_id="+field.getFieldId());
        if(field.getFieldValues()!=null) {
            for (IdValue idValue : field.getFieldValues()) {
                executeSQL("insert into cfg_field_value (field_id,value) values(?,?)", new String[]{"" + field.getFieldId(), idValue.getValue()});
            }
        }
    }

    public void insertUpdateFormField(FormField field) {
        insertUpdateBean(field);
    }
}
