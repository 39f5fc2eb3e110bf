/*
 * Gives the app one access layer over the SQLite database that DBService opens. Reads go through
 * executeSelect or executeSelectOne, which fetch the writable database, run a raw query, let a
 * DbMapper turn rows into beans and close the cursor. Writes use executeCreate, executeUpdate,
 * executeDelete or executeSQL. insertUpdateBean is the shared save step: a positive id updates
 * that _id row, and anything else is inserted and given the new row id. Uploads are queued in the
 * sync table by sync, syncPlan and syncDCR, marked by markReadyToSync and cleared by cleanSync,
 * while temp_id placeholders are swapped for server ids by replaceTempIds.
 */
package com.garvitro.prx.db.invoker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.activity.SyncResult;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.SQLs;
import com.garvitro.prx.db.mapper.AlertMapper;
import com.garvitro.prx.db.mapper.AppAccsessMapper;
import com.garvitro.prx.db.mapper.AreaCityMapper;
import com.garvitro.prx.db.mapper.AreaMasterMapper;
import com.garvitro.prx.db.mapper.AreaPartyMapper;
import com.garvitro.prx.db.mapper.AreaStateMapper;
import com.garvitro.prx.db.mapper.AttendanceMapper;
import com.garvitro.prx.db.mapper.BirthdayAnniversaryMapper;
import com.garvitro.prx.db.mapper.BrandMapper;
import com.garvitro.prx.db.mapper.BroadcastMapper;
import com.garvitro.prx.db.mapper.BrochureMapper;
import com.garvitro.prx.db.mapper.BrochureTrackingMapper;
import com.garvitro.prx.db.mapper.CampaignMapper;
import com.garvitro.prx.db.mapper.CampaignPartyMapper;
import com.garvitro.prx.db.mapper.CategoryOrderMapper;
import com.garvitro.prx.db.mapper.ChattingMapper;
import com.garvitro.prx.db.mapper.ChemistMapper;
import com.garvitro.prx.db.mapper.CodeValueMapper;
import com.garvitro.prx.db.mapper.ContactGeoFenceMapper;
import com.garvitro.prx.db.mapper.ContactGiftMapper;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.db.mapper.ContactMapMapper;
import com.garvitro.prx.db.mapper.ContactMapper;
import com.garvitro.prx.db.mapper.ContactsAreaMapper;
import com.garvitro.prx.db.mapper.ContactsMapper;
import com.garvitro.prx.db.mapper.ContactsProductMapper;
import com.garvitro.prx.db.mapper.DCRMapper;
import com.garvitro.prx.db.mapper.DbMapper;
import com.garvitro.prx.db.mapper.DcrAppParamMapper;
import com.garvitro.prx.db.mapper.DcrContactMapper;
import com.garvitro.prx.db.mapper.DcrExpenseMapper;
import com.garvitro.prx.db.mapper.DcrFileMapper;
import com.garvitro.prx.db.mapper.DcrProductMapper;
import com.garvitro.prx.db.mapper.DcrSummaryMapper;
import com.garvitro.prx.db.mapper.DiscountMapper;
import com.garvitro.prx.db.mapper.ErrorMapper;
import com.garvitro.prx.db.mapper.ExpenseMapper;
import com.garvitro.prx.db.mapper.FieldMapper;
import com.garvitro.prx.db.mapper.GradeMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.IssueMapper;
import com.garvitro.prx.db.mapper.LocationTrackingMapper;
import com.garvitro.prx.db.mapper.MissingDcrMapper;
import com.garvitro.prx.db.mapper.NewsMapper;
import com.garvitro.prx.db.mapper.NotificationContactMapper;
import com.garvitro.prx.db.mapper.OrderFileMapper;
import com.garvitro.prx.db.mapper.PartyCheckInMapper;
import com.garvitro.prx.db.mapper.PartyInvoiceMapper;
import com.garvitro.prx.db.mapper.PartyLocationMapper;
import com.garvitro.prx.db.mapper.PartyMappingMapper;
import com.garvitro.prx.db.mapper.PartyOrderDetailMapper;
import com.garvitro.prx.db.mapper.PartyOrderMapper;
import com.garvitro.prx.db.mapper.PartyPaymentMapper;
import com.garvitro.prx.db.mapper.PartyTypeMapper;
import com.garvitro.prx.db.mapper.PartyVisitMapper;
import com.garvitro.prx.db.mapper.PlaceMapper;
import com.garvitro.prx.db.mapper.ProductAnalysisMapper;
import com.garvitro.prx.db.mapper.ProductMapper;
import com.garvitro.prx.db.mapper.PushMsgMapper;
import com.garvitro.prx.db.mapper.QuestionMapper;
import com.garvitro.prx.db.mapper.QuestionOptionMapper;
import com.garvitro.prx.db.mapper.QuotationDetailMapper;
import com.garvitro.prx.db.mapper.QuotationMapper;
import com.garvitro.prx.db.mapper.RegisteredUserMapper;
import com.garvitro.prx.db.mapper.RemoteLocalIdMapper;
import com.garvitro.prx.db.mapper.StockMapper;
import com.garvitro.prx.db.mapper.StringMapper;
import com.garvitro.prx.db.mapper.StringValueMapper;
import com.garvitro.prx.db.mapper.StudyMaterialMapper;
import com.garvitro.prx.db.mapper.SurveyMapper;
import com.garvitro.prx.db.mapper.SurveyPartyMapper;
import com.garvitro.prx.db.mapper.SurveyQuestionBeanMapper;
import com.garvitro.prx.db.mapper.SurveyResponseMapper;
import com.garvitro.prx.db.mapper.SurveyResultBeanMapper;
import com.garvitro.prx.db.mapper.SurveyResultMapper;
import com.garvitro.prx.db.mapper.SynclogMapper;
import com.garvitro.prx.db.mapper.TestPaperMapper;
import com.garvitro.prx.db.mapper.TestQuestionMapper;
import com.garvitro.prx.db.mapper.TestQuestionOptionMapper;
import com.garvitro.prx.db.mapper.TestResultMapper;
import com.garvitro.prx.db.mapper.TourPlanByDateMapper;
import com.garvitro.prx.db.mapper.TourPlanMapMapper;
import com.garvitro.prx.db.mapper.TourPlanMapper;
import com.garvitro.prx.db.mapper.TranningModuleMapper;
import com.garvitro.prx.db.mapper.TravelRateMapper;
import com.garvitro.prx.db.mapper.UserMapper;
import com.garvitro.prx.db.mapper.WorkTypeMapper;
import com.garvitro.prx.db.mapper.WorkTypeProductMapper;
import com.garvitro.prx.db.mapper.WorkTypeShortMapper;
import com.garvitro.prx.fragement.SearchAdapter;
import com.garvitro.prx.model.AlertBean;
import com.garvitro.prx.model.AppAccsessBean;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Attendance;
import com.garvitro.prx.model.BasicBean;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.Broadcast;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;
import com.garvitro.prx.model.BrochureTracking;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CampaignParty;
import com.garvitro.prx.model.CampaignUser;
import com.garvitro.prx.model.CategoryOrder;
import com.garvitro.prx.model.ChattingBean;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.ContactsArea;
import com.garvitro.prx.model.ContactsProduct;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DashboardCounter;
import com.garvitro.prx.model.DcrAppParam;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrExpenses;
import com.garvitro.prx.model.DcrFiles;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.DcrSummary;
import com.garvitro.prx.model.DiscountPolicy;
import com.garvitro.prx.model.ErrorBean;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.FormField;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.model.GradeBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.model.MessageBean;
import com.garvitro.prx.model.MissingDcr;
import com.garvitro.prx.model.News;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyInvoiceBean;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyMappingBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyPaymentBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.PartyVisitBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.model.ProductPrice;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.model.QuestionBean;
import com.garvitro.prx.model.QuestionOptionBean;
import com.garvitro.prx.model.QuotationData;
import com.garvitro.prx.model.QuotationDetail;
import com.garvitro.prx.model.RegisteredUser;
import com.garvitro.prx.model.StockBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.StudyMaterialBean;
import com.garvitro.prx.model.SurveyBean;
import com.garvitro.prx.model.SurveyParty;
import com.garvitro.prx.model.SurveyQuestionBean;
import com.garvitro.prx.model.SurveyResponse;
import com.garvitro.prx.model.SurveyResult;
import com.garvitro.prx.model.SurveyResultBean;
import com.garvitro.prx.model.SyncData;
import com.garvitro.prx.model.TestPaperBean;
import com.garvitro.prx.model.TestQuestionBean;
import com.garvitro.prx.model.TestQuestionOptionBean;
import com.garvitro.prx.model.TestResultBean;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.TranningModuleBean;
import com.garvitro.prx.model.TravelRate;
import com.garvitro.prx.model.User;
import com.garvitro.prx.model.UserPartyBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.model.WorkTypeProduct;
import com.garvitro.prx.model.WorkWith;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;

public class DbInvoker {
    /**
     * Four-digit year followed by two-digit month and day with no separators, so strings in this
     * pattern sort in the same order as the days they name.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
    /**
     * Twenty-four-hour hour and minute with no separator; a quarter past two in the afternoon is
     * written 1415.
     */
    public static final String DEFAULT_TIME_FORMAT = "HHmm";
    /**
     * Kept so ensure() can build a fresh DBService after the database it held was found closed.
     */
    private final Context context;
    /**
     * Set by isOpen() and open(). executeSQL and getData use it as it stands, so after
     * construction a read, open() or isOpen() has to run before them.
     */
    private SQLiteDatabase database;
    /**
     * Replaced by ensure() when the held database is closed, for example after close().
     */
    private DBService dbHelper;

    /**
     * Creates only the helper; no database is fetched here, so call open() or a read method before
     * executeSQL.
     */
    public DbInvoker(Context context) {
        this.context = context;
        this.dbHelper = new DBService(context);
    }

    /**
     * Not a pure check. Each call asks the helper for the writable database and stores it in the
     * field, and SQLiteOpenHelper opens or creates the file when needed. In the pattern if
     * (!isOpen()) open() used below, open() therefore runs only when the helper hands back a null
     * or closed instance.
     */
    public boolean isOpen() throws SQLException {
        database = this.dbHelper.getWritableDatabase();
        return database != null && database.isOpen();
    }

    /**
     * Same fetch as isOpen() without the test; getWritableDatabase returns the helper's already
     * open instance when there is one, so repeated calls reuse it.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }


    /**
     * Runs on the stored field without opening it, so an earlier open(), isOpen() or read must
     * have set database; used for DELETE, UPDATE and INSERT statements that return nothing.
     */
    public void executeSQL(String sql) {
        database.execSQL(sql);
    }


    /**
     * Each entry of params binds to the next ? in sql, in order. Android's execSQL is meant for
     * statements that return no rows, so queries go through executeSelect instead.
     */
    public void executeSQL(String sql, String[] params) {
        database.execSQL(sql, params);
    }

    /**
     * Returns an open cursor that the caller must close, as replaceTempIds, getPartyTarget and
     * getNextPlanning do. ensure() runs first and reads the database field, so the field has to be
     * set already; isOpen() then refreshes it from the helper.
     */
    public Cursor executeSelect(String sql, String[] selectionArgs) {
        ensure();
        if (!isOpen()) open();
        return database.rawQuery(sql, selectionArgs);
    }


    /**
     * Builds one statement from the three parts of the parameter: base SQL, optional filter text
     * and ordering. For example sql "select * from t", filter "where a=1" and order "name" give
     * "select * from t where a=1 Order by name". The caller closes the returned cursor.
     */
    public Cursor executeSelect(SearchAdapter.SqlParam sqlParam) {
        ensure();
        String sql = sqlParam.getSql();
        // No values are bound, so any value in the filter condition must already be written into
        // its text.
        String[] selectionArgs = new String[0];
        if (!TextUtils.isEmpty(sqlParam.getFilterCondition())) {
            sql += " " + sqlParam.getFilterCondition();
        }
        // The ordering is appended in every case, so getOrderBy must return a column or
        // expression.
        sql += " Order by " + sqlParam.getOrderBy();
        return executeSelect(sql, selectionArgs);
    }

    /**
     * Maps the whole result before returning, because the finally block closes the cursor even
     * when the mapper throws; a mapper that kept the cursor to read later would find it closed.
     * Unlike the cursor-returning form it skips ensure() and relies on isOpen() alone.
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
     * Returns the first mapped element, or null when the mapper produced none; further rows are
     * mapped and dropped. count(1) and count(*) queries always return exactly one row, which the
     * many count helpers below rely on when they compare or unbox the result.
     */
    public <T> T executeSelectOne(String selectDbParam, String[] selectionArgs, DbMapper<T> mapper) {
        Collection<T> t = executeSelect(selectDbParam, selectionArgs, mapper);
        if (!t.isEmpty()) {
            return t.iterator().next();
        }
        return null;
    }

    /**
     * Recovers from close(): when the held database is closed it builds a new DBService from the
     * saved context and reopens, so cursor reads never run against a closed handle.
     */
    private void ensure() {
        if (!database.isOpen()) {
            this.dbHelper = new DBService(context);
            open();
        }
    }

    /**
     * Closes the helper and thereby its database; the field keeps the closed instance, which
     * ensure() notices on the next cursor read and replaces.
     */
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
        if (!isOpen()) open();
        long rowId = database.insert(contentHolder.getTable(), null, contentHolder.getValues());
        // SQLiteDatabase.insert returns -1 when the insert fails; 0 is rejected as well, so a
        // caller only ever receives a positive row id or an exception.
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
        // The holder's where clause and arguments pick the rows; insertUpdateBean sets them to
        // _id=?. The result is the number of rows changed, 0 when nothing matched.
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
        // Deletes the rows the holder's where clause matches; the count SQLiteDatabase.delete
        // returns is discarded.
        if (!isOpen()) open();
        database.delete(contentHolder.getTable(), contentHolder.getWhereClause(), contentHolder.getWhereArgs());
    }

    /**
     * Shared save path for every model bean. dbBinding fills the holder with the table and column
     * values. A positive id turns the save into an update of that _id row; null, 0 or a negative
     * id gives an insert whose row id is written back to the bean. An update whose _id no longer
     * exists changes nothing and inserts nothing, so callers that want a new row every time, such
     * as the report and order savers, set the id to null first.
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
            // The row id from executeCreate is narrowed to int, the type the bean id uses.
            bean.setId((int) executeCreate(contentHolder));
        }
    }

    /**
     * Keeps the users table at one row: every row is deleted and the id cleared so the bean is
     * inserted fresh, which is why getUser can read the first row without a filter.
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
     * Saves a whole daily report with all its contacts. The report row is saved first so it has an
     * id; then its contact and product rows are deleted and rebuilt from the bean, so the stored
     * children mirror the bean. Each contact is stored once, the first occurrence winning, and
     * each product once per contact. Afterwards each reported contact's last_visit_date is
     * refreshed, the report is queued when isSync is true, and the missing_dcr entry for its date
     * is removed.
     */
    public void insertUpdateDcr(DCR dcr, boolean isSync) {
        // The row flag is set whatever isSync says; getAllDCR selects reports with sync=1.
        dcr.setSync(true);
        dcr.addWorkWithFromParty();
        insertUpdateBean(dcr);
        // Has to follow the save, because a new report only gets its id from insertUpdateBean.
        executeSQL("delete from dcr_contact where dcr_id = ?", new String[]{"" + dcr.getId()});
        executeSQL("delete from dcr_product  where dcr_id =  " + dcr.getId());
        // Clears the work-with rows of every report on the same date, not only this one, before
        // the report-level and per-contact lists are written again.
        executeSQL("delete from dcr_work_with where dcr_id IN(Select _id from dcr where dcr_date= ?)",
                new String[]{(CommonUtils.format(dcr.getDcrDate()))});
        // Report-level work-with people go in with a NULL party_id.
        insertWorkWith(dcr.getId(), dcr.getWorkWith());

        // Contact ids already written for this report; add returns false for a repeat, so a
        // contact listed twice is stored once.
        Set<Integer> productSet = new HashSet<Integer>();
        CommonUtils.isToday(dcr.getDcrDate());
        for (DcrContact contact : dcr.getContacts()) {
            if (!productSet.add(contact.getContactId())) {
                continue;
            }
            contact.setDcrId(dcr.getId());
            contact.setRemoteId(dcr.getRemoteId());
            // Clearing the id forces an insert, since the old dcr_contact rows were deleted above.
            contact.setId(null);
            insertUpdateBean(contact);
            Set<Integer> productSet1 = new HashSet<Integer>();
            // Product ids already written for this contact; a repeat under the same contact is
            // skipped, while the same product under another contact is kept.
            for (DcrProduct product : contact.getProducts()) {
                if (!productSet1.add(product.getProductId())) {
                    continue;
                }
                // Product rows link to their contact by holding the contact id in record_id, the
                // key loadDcr and getDCRProductsByContact match on.
                product.setRecordId(contact.getContactId());
                product.setDcrId(dcr.getId());
                product.setId(null);
                insertUpdateBean(product);
            }
            // Replaces this contact's own work-with list inside the report.
            insertWorkWith(dcr.getId(), contact.getContactId(), contact.getWorkWithList());
            // Latest report date over all reports that include this contact, not only this one, so
            // saving an older report never moves last_visit_date backwards; the update below runs
            // only when a date comes back.
            String date = executeSelectOne("Select MAX(dcr.dcr_date) from dcr inner join dcr_contact  dc ON(dcr._id=dc.dcr_id) Where dc.contact_id="+contact.getContactId(),new String[0],new StringMapper());
            if(date!=null){
                // contacts is matched on remote_id, so contact_id in dcr_contact holds the party's
                // server id.
                executeSQL("update contacts set last_visit_date='"+date+"' Where remote_id="+contact.getContactId());
            }
        }

        // Adds a sync row unless one with status 0 is already queued for this report; see sync().
        if (isSync) {
            sync("dcr", dcr.getId());
        }

        // A report now exists for this date, so the date is no longer listed as missing.
        deleteMissingDcr(dcr.getDcrDate());
    }

    /**
     * Saves one contact's part of a report without touching its other contacts. Old rows for this
     * contact are removed: its report entry, its products, its gifts for the report date, every
     * brand row of the party and the sync rows of those brands. They are then rebuilt from
     * dcrContact. As in the full variant, last_visit_date is refreshed, the report optionally
     * queued and the missing_dcr entry for the date deleted.
     */
    public void insertUpdateDcr(DCR dcr, DcrContact dcrContact, boolean isSync) {
        dcr.setSync(true);
        insertUpdateBean(dcr);

        // A contact id above 2147473647 that comes with a local party id is exchanged for the
        // remote_id stored on that local contacts row.
        if (dcrContact.getLocalPartyId() != null && dcrContact.getContactId() > 2147473647) {
            Integer partyId = getContactRemoteId(dcrContact.getLocalPartyId());
            // When the local row has no remote id, the contact keeps the id it came with.
            if (partyId != null) {
                dcrContact.setContactId(partyId);
            }
        }

        // A single work-with person on the contact is also stored at report level, where
        // insertWorkWith replaces any earlier report-level row for the same person.
        if (dcrContact.getWorkWithId() != null && dcrContact.getWorkWithId() > 0) {
            IdValue idValue = new IdValue(dcrContact.getWorkWithId(), dcrContact.getWorkWith());
            insertWorkWith(dcr.getId(), Collections.singletonList(idValue));
        }
        // Only this contact's entry and products are replaced; other contacts of the report
        // remain.
        executeSQL("delete from dcr_contact where dcr_id = ? And contact_id=?",
                new String[]{"" + dcr.getId(), "" + dcrContact.getContactId()});
        executeSQL("delete from dcr_product  Where dcr_id=" + dcr.getId() + " And record_id=" + dcrContact.getContactId());

        // Gifts are keyed by party and report date, so a second submission for the same day
        // replaces the first set.
        executeSQL("delete from contact_gift where party_id = ? and gift_date=?",
                new String[]{"" + dcrContact.getContactId(), CommonUtils.format(dcr.getDcrDate())});
        dcrContact.setDcrId(dcr.getId());
        // The entry takes the report's remote id and is stored as active and flagged sync=1.
        dcrContact.setRemoteId(dcr.getRemoteId());
        dcrContact.setActive(true);
        dcrContact.setSync(true);
        dcrContact.setId(null);
        insertUpdateBean(dcrContact);
        insertWorkWith(dcr.getId(), dcrContact.getContactId(), dcrContact.getWorkWithList());
        // Runs before the brand delete because its subquery finds the sync rows through the brand
        // rows about to go. Every brand of the party is cleared, including brands of products
        // missing from this submission.
        executeSQL("delete from sync where type='brand' and object_id IN(Select _id from brand where party_id=?) ", new String[]{"" + dcrContact.getContactId()});
        executeSQL("delete from brand where party_id=? ", new String[]{"" + dcrContact.getContactId()});
        // Product ids already written for this contact; a repeated product is skipped together
        // with its brands.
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
                    // Each brand is tied to the product and to the contact before it is saved.
                    brand.setProductId(product.getProductId());
                    brand.setPartyId(dcrContact.getContactId());
                    insertUpdateBrand(brand);
                    // Each brand is queued on its own, so it uploads apart from the report.
                    sync("brand", brand.getId());
                }
            }
        }

        // Gifts are optional; each is inserted with a cleared id, dated to the report and tied to
        // the contact.
        if (dcrContact.getGifts() != null) {
            for (GiftBean gift : dcrContact.getGifts()) {
                gift.setReportDate(dcr.getDcrDate());
                gift.setPartyId(dcrContact.getContactId());
                gift.setPartyId(dcrContact.getContactId());
                gift.setId(null);
                insertUpdateBean(gift);
            }
        }

        // Same recomputation as in the full variant: the latest report date including this contact
        // is copied to contacts.last_visit_date when one is found.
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
     * Saves the brochure first so its id exists, then stamps that id on each file before saving
     * it; a null or empty file list saves the brochure alone.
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

    /**
     * Removes one file row by its local _id.
     */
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
     * Saves the header, then rewrites the day's detail lines: every dcr_expense row of the report
     * date is deleted and the bean's lines are saved again with that date. A null line list leaves
     * the day without detail rows.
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
     * Stores report-level work-with entries with party_id NULL. Each entry first deletes an
     * existing report-level row for the same person, so a list naming the same id twice ends with
     * one row, and rows for other people stay. A null list does nothing.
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

    /**
     * Replaces the work-with list of one contact within a report. All its rows are deleted first,
     * so a null or empty list just clears them; unlike the report-level variant, a person listed
     * twice is inserted twice.
     */
    public void insertWorkWith(int dcrId, int partyId, List<IdValue> lpst) {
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
     * Id and value pairs of one numeric code type, skipping rows whose value is NULL; the type is
     * bound as text.
     */
    public List<IdValue> getCodeValue(int type) {
        return (List<IdValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=?",
                new String[]{"" + type}, new IdValueMapper());
    }


    /**
     * Reads the single row insertUpdateUser keeps; null before any user has been saved.
     */
    public User getUser() {
        return executeSelectOne("select _id, remote_id, first_name, last_name, dob, manager_id, designation, emp_code, hq,hqStr,manager,start_time,end_time,mobile,email_id from users",
                new String[0], new UserMapper());
    }

    /**
     * Same query and result as getUser.
     */
    public User getLoginUser() {
        return executeSelectOne("select _id, remote_id, first_name, last_name, dob, manager_id, designation, emp_code, hq,hqStr,manager,start_time,end_time,mobile,email_id from users",
                new String[0], new UserMapper());
    }

    /**
     * Full contact by local _id; getContactByRemoteId below takes the server id instead.
     */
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
     * Finds today's still-open visit. Visits of the date are read newest in_time first; parties
     * with any visit that has an out time are collected, and the first visit whose party is not in
     * that set is returned. Example: A in at 11:00 with no out, A in at 10:00 out at 10:30, B in
     * at 09:00 with no out gives B, because A already checked out once. Rows whose party_id equals
     * userId are left out; null when no party qualifies.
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

    /**
     * Server id of a local contact row, or null when the row is missing.
     */
    public Integer getContactRemoteId(int contactId) {
        return executeSelectOne("select remote_id from contacts  Where _id = ? ", new String[]{"" + contactId}, new IntMapper());
    }

    /**
     * First count contacts in table order; count is written straight into LIMIT.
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

    /**
     * A bean without an id takes the highest _id already stored for the same date and time, so a
     * second fix with an identical timestamp overwrites the first instead of adding a row. When
     * nothing matches, MAX yields NULL, the bean stays without a positive id and is inserted.
     */
    public void insertUpdateLocationTracking(LocationTracking bean) {
        if(bean.getId()==null || bean.getId()<=0){
            Integer id=executeSelectOne("Select MAX(_id) from location_tracking where date=? and time=?", new String[]{CommonUtils.format(bean.getDate()),bean.getTime()}, new IntMapper());
            bean.setId(id);
        }
        insertUpdateBean(bean);
    }


    /**
     * Saves a work type and rewrites its children for this remote id and party type. Fields,
     * products and next actions are deleted; next actions are inserted again from the bean. Each
     * product has its field and category rows deleted, is saved, and gets its categories
     * re-inserted. work_type_fields and work_type_p_fields are left empty here. getNextAction,
     * getProductList and each getCategory are iterated without a null check, so they must be
     * non-null.
     */
    public void insertUpdateWorkType(WorkType workType) {
        insertUpdateBean(workType);
        executeSQL("delete from work_type_fields where work_type_id=" + workType.getRemoteId() + " and party_type_id=" + workType.getPartyTypeId());
        executeSQL("delete from work_type_products where work_type_id=" + workType.getRemoteId() + " and party_type_id=" + workType.getPartyTypeId());
        executeSQL("delete from work_type_action where work_type_id=" + workType.getRemoteId() + " and party_type_id=" + workType.getPartyTypeId());
        // Ids are written into the statement; only the action label is bound.
        for (IdValue idValue : workType.getNextAction()) {
            executeSQL("insert into work_type_action (work_type_id,next_action_id,next_action,party_type_id) " +
                    "values(" + workType.getRemoteId() + "," + idValue.getId() + ",?," + workType.getPartyTypeId() + ")",
                    new String[]{idValue.getValue()});
        }

        for (WorkTypeProduct product : workType.getProductList()) {
            // Per-product children are keyed by the product's remote id and cleared before the
            // product row is saved.
            executeSQL("delete from work_type_p_fields where wt_product_id=" + product.getRemoteId());
            executeSQL("delete from work_type_p_category where wt_product_id=" + product.getRemoteId());
            insertUpdateBean(product);
            for (String category : product.getCategory()) {
                executeSQL("insert into work_type_p_category (wt_product_id,category_id) " +
                        "values(" + product.getRemoteId() + ",?)", new String[]{category});
            }
        }
    }

    /**
     * Builds the query from optional filters, each used only when positive: work type, party type
     * and product remote id. The left outer join yields one row per product and category pair, and
     * products without a category appear once with a NULL category_id. Example: work type 3, party
     * type 0 and id 7 give the base query plus "And p.work_type_id=3" and "and p.remote_id=7".
     */
    public List<WorkTypeProduct> getWorkTypeProducts(Long workTypeId, Long partyTypeId, Long id) {

        String sql = "Select p.work_type_id, p.party_type_id,p.remote_id, p.title,  p.sale_qty,p.sample, p.detail_view,p.form_id," +
                "c.category_id    from work_type_products p  " +
                "left outer join work_type_p_category c ON(p.remote_id=c.wt_product_id)  Where 1=1";

        // Replaces the base text rather than appending, so the work-type condition comes right
        // after Where 1=1.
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
        return (List<WorkTypeProduct>) executeSelect(sql, new String[]{}, new WorkTypeProductMapper());
    }

    /**
     * Saves the party type and clears its rows in party_type_fields, keyed by remote id; nothing
     * is re-inserted here.
     */
    public void insertUpdatePartyType(PartyTypeBean bean) {
        insertUpdateBean(bean);
        executeSQL("delete from party_type_fields where party_type_id=" + bean.getRemoteId());

    }

    /**
     * Keeps at most one remark per date and returns its _id. An existing remark with an empty new
     * text is deleted and null is returned; otherwise the row is updated, or inserted when no row
     * exists yet, even with empty text. Example: a remark exists for a day and "" is passed, so
     * the row goes and the result is null; pass "late" instead and the same id comes back after
     * the update.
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

    /**
     * Saves the field and replaces its option list in cfg_field_value, keyed by field id; a null
     * list leaves the field with no options.
     */
    public void insertUpdateField(Field field) {
       insertUpdateBean(field);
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

    public void insertUpdateWorkWith(WorkWith workWith) {
        insertUpdateBean(workWith);
    }


    public void insertUpdateBroadcast(Broadcast broadcast) {
        insertUpdateBean(broadcast);
    }


    /**
     * Distinct id, name and type triples in sequence order; a work type stored once per party type
     * collapses to one entry when those three columns agree.
     */
    public List<WorkType> getWorkType() {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt order by sequence", new String[]{}, new WorkTypeShortMapper());
    }

    /**
     * work_type holds one row per work type and party type, so this lists each party type id
     * linked to the given work type.
     */
    public List<Integer> getPartyTypeByWorkTypeId(int workTypeId) {
        String query = "Select wt.party_type_id From work_type wt where remote_id=" + workTypeId;
        String[] args = {};
        return (List) executeSelect(query, args, new IntMapper());
    }
    /**
     * Loads every report still flagged sync=1 with its contacts and their products, one query per
     * report and one per contact. The work-with join can return a contact once per linked person,
     * and the inner join with product drops product rows whose product_id has no product row.
     */
    public List<DCR> getAllDCR() {
        List<DCR> dcrs = (List) executeSelect("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  Where sync=1", new String[]{}, new DCRMapper());
        for (DCR dcr : dcrs) {
            List<DcrContact> dcrContacts = (List) executeSelect("select dc._id,dc.dcr_id,dc.contact_id,dc.pob,dc.gift_given,dc.campaign,dc.remark,dc.visit_time,dc.lat,dc.lang,dc.call_time,dc.party_name,dc.gift_id,dc.campaign_id,dc.call_type,dc.party_status,dc.active,dc.sync,dc.work_type,dc.work_with,dc.work_type_id,dc.work_with_id,dc.out_lat,dc.out_lng,dc.visit_data,dc.party_type_id,dc.remote_id,dc.approval_status,dc.approval_remark,dc.report_date_time,dw.work_with_id as workwith from dcr_contact dc left outer join dcr_work_with dw ON(dw.dcr_id=dc.dcr_id and dw.party_id=dc.contact_id) where 1=1 " + " And dc.dcr_id=?", new String[]{dcr.getId() + ""}, new DcrContactMapper());
            for (DcrContact dcrContact : dcrContacts) {
                dcrContact.setProducts((List) executeSelect("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id ,dp.qty  ,dp.daily_presc_qty  ,dp.explained  , dp.available,dp.order_qty,dp.remark_product,dp.sample_qty,p.product_type,p.packing,dp.record_type,dp.product_data  from dcr_product dp inner join product p ON(dp.product_id=p.remote_id) where dp.dcr_id=? and dp.record_id=?", new String[]{dcr.getId() + "", dcrContact.getContactId() + ""}, new DcrProductMapper()));
            }
            // Appends to whatever contact list the report bean already holds.
            dcr.getContacts().addAll(dcrContacts);
        }
        return dcrs;
    }

    /**
     * Same query as getPartyTypesIdValues: every party type as remote id and label.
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
     * Keyed by remote id; a remote id appearing twice keeps the row that comes later in seq order.
     * An empty table gives an empty map.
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
     * Field work types (type F) keyed by remote id; distinct runs over all three columns, so one
     * id stored under two names keeps the last one read.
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

    /**
     * First party type with the given remote id.
     */
    public PartyTypeBean getPartyTypesById(Integer id) {

        return executeSelectOne("select _id, remote_id, label, code, color_code, orders, gift, campaign, sample, capture_availabililty,sales, supplier,visit_timing,capture_sales_qty ,daily_report,icon,activity,status,price_type,form_id,related_type_id,related_type,supplier_require from party_type  where remote_id=? order by seq", new String[]{id + ""}, new PartyTypeMapper());

    }

    /**
     * Option texts stored for one configurable field.
     */
    public List<String> getFiledsValues(Integer fieldId) {
        return (List) executeSelect("Select value from  cfg_field_value where field_id=?", new String[]{fieldId + ""}, new StringMapper());
    }

    /**
     * Fields placed on one form in their form order, with the per-form mandatory flag and mapping.
     */
    public List<Field> getFiledsByFormId(Long formId) {

        StringBuilder builder = new StringBuilder();
        builder.append("select f._id,f.remote_id ,f.label,f.type,ff.mandatory,ff.mapping from cfg_fields f inner join form_fields ff ON(f.remote_id=ff.field_id)   ");
        builder.append(" Where ff.form_id =? ");
        return (List) executeSelect(builder.toString() + "  order by ff.seq", new String[]{formId + ""}, new FieldMapper());
    }


    /**
     * Same join without a form filter, so a field used on several forms appears once per form.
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
     * First work type of the type in table order; null when there is none.
     */
    public WorkType getWorkFirstTypeByType(String type) {
        return executeSelectOne("Select distinct remote_id, value,type  From work_type wt where wt.type=? limit 1", new String[]{type + ""}, new WorkTypeShortMapper());
    }

    public List<WorkType> getWorkTypeByType(String type) {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt where wt.type=? order by value", new String[]{type + ""}, new WorkTypeShortMapper());
    }

    /**
     * Field work types of one party type in sequence order; the left join with work_type_action
     * repeats a work type once per next action.
     */
    public List<WorkType> getFieldWork(int partyTypeId) {
        return (List) executeSelect("Select remote_id,wt.party_type_id,value,type,colour_code, wta.next_action_id, wta.next_action, plan, product, work_with,product_detailing,show_product,party_type,is_default,next_plan_mand, wt.form_id, wt.next_action as actionlabel,wt.remark_mand, wt.product_mand,wt.next_action_day,wt.category,wt.contact_ref,wt.remark_label,wt.image_mand  From work_type wt  left outer join work_type_action wta ON(wt.remote_id=wta.work_type_id and wt.party_type_id=wta.party_type_id)  where wt.type='F' And wt.party_type_id=" + partyTypeId + " order by sequence", new String[]{}, new WorkTypeMapper());
    }

    /**
     * Same query cut to one row, taken in table order rather than sequence order.
     */
    public WorkType getFirstFieldWork(Integer partyTypeId) {
        return executeSelectOne("Select remote_id,wt.party_type_id,value,type,colour_code, wta.next_action_id, wta.next_action, plan, product, work_with,product_detailing,show_product,party_type,is_default,next_plan_mand, wt.form_id, wt.next_action as actionlabel,wt.remark_mand, wt.product_mand,wt.next_action_day,wt.category,wt.contact_ref,wt.remark_label,wt.image_mand  From work_type wt  left outer join work_type_action wta ON(wt.remote_id=wta.work_type_id and wt.party_type_id=wta.party_type_id)  where wt.type='F' And wt.party_type_id=" + partyTypeId + " limit 1", new String[]{}, new WorkTypeMapper());
    }

    /**
     * True when at least one work type of the type has work_with=1.
     */
    public boolean hasWorkWithByType(String type) {
        Integer integer = executeSelectOne("select count(*) from work_type  where work_with=1 and type=?", new String[]{type + ""}, new IntMapper());
        return integer >= 1;
    }


    /**
     * Work types whose type differs from the argument.
     */
    public List<WorkType> getOtherWorkType(String type) {
        return (List) executeSelect("Select distinct remote_id, value,type  From work_type wt where wt.type!=?", new String[]{type + ""}, new WorkTypeShortMapper());
    }


    /**
     * Short form by remote id; with one row per party type, the first matching row decides the
     * result.
     */
    public WorkType getWorkTypeIdValueById(Integer remoteId) {
        return executeSelectOne("Select distinct remote_id, value,type  From work_type wt Where wt.remote_id=" + remoteId, new String[]{}, new WorkTypeShortMapper());
    }

    /**
     * Full work type for one remote id and party type, with the first joined next action.
     */
    public WorkType getWorkTypeIdValueById(Integer remoteId, Integer partyTypeId) {

        String s = "Select remote_id,wt.party_type_id,value,type,colour_code, wta.next_action_id, wta.next_action, plan, product, work_with,product_detailing,show_product,party_type,is_default,next_plan_mand, wt.form_id, wt.next_action as actionlabel,wt.remark_mand, wt.product_mand,wt.next_action_day,wt.category,wt.contact_ref,wt.remark_label,wt.image_mand  From work_type wt  left outer join work_type_action wta ON(wt.remote_id=wta.work_type_id and wt.party_type_id=wta.party_type_id)  Where wt.remote_id=" + remoteId + " and wt.party_type_id=" + partyTypeId;
        return executeSelectOne(s, new String[]{}, new WorkTypeMapper());
    }


    /**
     * Every stored location fix in table order.
     */
    public List<LocationTracking> getLocationTrackingValue() {
        return (List) executeSelect("select _id,date,time,lat,lng,mcc,mnc,lac,cellId,battery,gps_status,network_status,gps_permission  from location_tracking", new String[]{}, new LocationTrackingMapper());
    }

    public LocationTracking getLocationTrackingValueById(Integer id) {
        return executeSelectOne("select _id,date,time,lat,lng,mcc,mnc,lac,cellId,battery,gps_status,network_status,gps_permission  from location_tracking where _id=" + id, new String[]{}, new LocationTrackingMapper());
    }


    /**
     * Every tour_plan row with the type of its work type, ordered by plan date; there is no user
     * filter.
     */
    public List<TourPlanBean> getMclTourPlanByUser() {
        List<TourPlanBean> tourPlans = (List) executeSelect("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" +
                " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  ORDER BY p.plan_date", new String[]{}, new TourPlanMapper());

        return tourPlans;
    }


    /**
     * Parties planned for the date, each labelled "first_name , work_area". With a positive work
     * area only plans of that area count; otherwise every plan of the date.
     */
    public List<ContactData> getTourPlanParty(int workAreaId, Date date, String contactType) {
        String query;
        if (workAreaId > 0) {
            // This branch returns at once; the shared return below serves only the no-area case.
            query = "Select  distinct c._id,c.remote_id,c.type, c.first_name || ' ,'|| ' '|| p.work_area ,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id,c.rating,c.party_status  from contacts c " + " inner join tour_plan p ON(c.remote_id=p.party_id)  where p.plan_date=? " + " and p.work_area_id=" + workAreaId;
            return (List) executeSelect(query, new String[]{CommonUtils.format(date)}, new ContactListMapper());

        } else {
            query = "Select  distinct c._id,c.remote_id,c.type, c.first_name || ' ,'|| ' '|| p.work_area ,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id,c.rating,c.party_status  from contacts c " + " inner join tour_plan p ON(c.remote_id=p.party_id)  where p.plan_date=? ";
        }

        return (List) executeSelect(query, new String[]{CommonUtils.format(date)}, new ContactListMapper());

    }

    /**
     * First plan of the party whatever its date, in table order.
     */
    public TourPlanBean getTourPlanByRemoteId(int partyId) {
        return executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.party_id=" + partyId, new String[]{}, new TourPlanMapper());
    }

    /**
     * First plan of the party dated after today's formatted date.
     */
    public TourPlanBean getTourPlanByParty(int partyId) {
        return executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.party_id=" + partyId + " and p.plan_date > ?", new String[]{CommonUtils.format(Calendar.getInstance().getTime())}, new TourPlanMapper());
    }

    /**
     * Plans of one user on one date.
     */
    public List<TourPlanBean> getPlans(Date date, int userId) {
        return (List) executeSelect("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.user_id=? " + " and p.plan_date = ?", new String[]{userId + "", CommonUtils.format(date)}, new TourPlanMapper());
    }

    /**
     * Plan of one party on one date; the first row when there are several.
     */
    public TourPlanBean getPartyTourPlan(int partyId, Date date) {

        TourPlanBean tourPlanBean = executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  where p.party_id=? and p.plan_date = ?", new String[]{partyId + "", CommonUtils.format(date)}, new TourPlanMapper());

        return tourPlanBean;
    }

    /**
     * True when the party has a plan dated after today.
     */
    public boolean isPlanExists(int partyId) {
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

    /**
     * Plans from today on, earliest first, for every user.
     */
    public List<TourPlanBean> getMclTourPlanByDate() {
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

    /**
     * Earliest plan of the user for the party dated after the given date.
     */
    public TourPlanBean getNexPlanByDate(Long userId, Integer partyId, Date date) {

        TourPlanBean tourPlanBean = executeSelectOne("select  p._id ,  p.remote_id , " +
                " p.pob , p.remark , p.party_id , p.title , p.plan_date " +
                ",p.work_area_id ,p.work_area ,p.user_id " +
                " ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,p.active,wt.type as wType" + ",p.party_type_id,p.work_with_id,p.user_name" + " from tour_plan p left outer join work_type wt ON(wt.remote_id=p.worktype_id)  Where p.user_id=? And p.party_id=? And p.plan_date>? ORDER BY p.plan_date ASC limit 1", new String[]{userId + "", partyId + "", CommonUtils.format(date)}, new TourPlanMapper());

        return tourPlanBean;
    }

    /**
     * Active plans from today on, mapped by TourPlanByDateMapper and passed through updateVisit so
     * today's already-reported parties are marked.
     */
    public List<TourPlan> getTourPlan() {
        String sql = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p " + "  Where active =1 and plan_date>=?";
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime())};
        List<TourPlan> tourplans = (List) executeSelect(sql, args, new TourPlanByDateMapper());
        return updateVisit(Calendar.getInstance().getTime(), tourplans);
    }

    /**
     * As getTourPlan, limited to one party.
     */
    public List<TourPlan> getTourPlanByPartyId(Integer partyId) {
        String sql = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p " + "  Where active =1 and plan_date>=? and party_id=?";
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime()), partyId + ""};
        List<TourPlan> tourplans = (List) executeSelect(sql, args, new TourPlanByDateMapper());
        return updateVisit(Calendar.getInstance().getTime(), tourplans);
    }

    /**
     * Coordinates and address of the parties the user planned for the date.
     */
    public List<ContactData> getPartyForGeoFancing(java.util.Date date, long userId) {
        return (List<ContactData>) executeSelect("Select remote_id,lat,lng,first_name,mobile,address1,area,city,specialization from contacts Where  remote_id IN(Select party_id from tour_plan where plan_date=? and user_id=?)", new String[]{CommonUtils.format(date), userId + ""}, new ContactGeoFenceMapper());
    }

    /**
     * Parties planned for the user on the date or checked in that day, minus those already in a
     * report of the date. The check-in half of the UNION has no user filter.
     */
    public List<ContactData> getPendingTask(java.util.Date date, long userId) {
        return (List<ContactData>) executeSelect("Select c.remote_id,c.lat,c.lng,c.first_name,c.mobile,c.address1,c.area,city,specialization  from contacts c Where  remote_id IN(Select party_id from tour_plan where plan_date=? and user_id=?  UNION ALL select party_id from party_visit where visit_date=?) And remote_id NOT IN( Select dc.contact_id from dcr_contact dc inner join dcr d ON(dc.dcr_id=d._id) and d.dcr_date=?) ", new String[]{CommonUtils.format(date), userId + "", CommonUtils.format(date), CommonUtils.format(date)}, new ContactGeoFenceMapper());
    }

    /**
     * Parties checked in on the date that have no report entry for that date.
     */
    public List<ContactData> getPendingReport(java.util.Date date, long userId) {
        return (List<ContactData>) executeSelect("Select remote_id,lat,lng,first_name,mobile,address1,area,city,specialization from contacts Where  remote_id IN(select party_id from party_visit where visit_date=?) And remote_id NOT IN( Select dc.contact_id from dcr_contact dc inner join dcr d ON(dc.dcr_id=d._id) and d.dcr_date=?) ", new String[]{CommonUtils.format(date), CommonUtils.format(date)}, new ContactGeoFenceMapper());
    }

    /**
     * True when the party is in a report of the date, or failing that has a check-in that date;
     * the report check runs first.
     */
    public boolean isCheckedIn(java.util.Date date, int partyId) {
        int count = executeSelectOne("Select count(1) from dcr dcr  inner join dcr_contact dc ON(dcr._id=dc.dcr_id) where dcr.dcr_date=? and dc.contact_id=?", new String[]{CommonUtils.format(date), partyId + ""}, new IntMapper());
        if (count > 0) {
            return true;
        }
       count= executeSelectOne("Select count(1) from party_visit where visit_date=? and party_id = ?", new String[]{CommonUtils.format(date), partyId + ""}, new IntMapper());
        return count > 0;
    }

    // Marks the plans of the given day whose party already has a report for that day as visited.
    private List<TourPlan> updateVisit(java.util.Date forDate, List<TourPlan> tourPlans) {
        // Contact ids in reports of forDate, read once for all plans.
        List<Integer> partyInVisit = getTodayDcr(forDate);
        outer:
        for (TourPlan tp : tourPlans) {
            // Only the first plan dated on forDate is handled; the labelled break leaves the outer
            // loop right after it.
            if (CommonUtils.compare(forDate, tp.getPlannedDate()) == 0) {
                for (TourPlan.PlanDetail pd : tp.getPlans()) {
                    if (pd.getPartyId() != null && partyInVisit.contains(pd.getPartyId())) {
                        // visitedCount grows by one per matching plan line: lines for parties 5, 8
                        // and 9 with reports for 5 and 9 give 2.
                        pd.setVisited(true);
                        tp.setVisitedCount(tp.getVisitedCount() + 1);
                    }
                }
                break outer;
            }
        }
        return tourPlans;
    }

    /**
     * Active plans of the user from today on, ordered by date, title, start time and area, with
     * today's visits marked.
     */
    public List<TourPlan> getTourPlanByUser(long userId) {
        String query = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date>=?  ORDER BY p.plan_date,p.title,p.start_time,p.work_area";
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime())};
        List<TourPlan> tp = (List<TourPlan>) executeSelect(query, args, new TourPlanByDateMapper());
        return updateVisit(Calendar.getInstance().getTime(), tp);
    }

    /**
     * Active plans of the user between both dates inclusive, without visit marking.
     */
    public List<TourPlan> getTourPlans(long userId, Date fromDate, Date toDate) {
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date>=? and p.plan_date <=?  ORDER BY p.plan_date,p.title,p.start_time,p.work_area", new String[]{CommonUtils.format(fromDate), CommonUtils.format(toDate)}, new TourPlanByDateMapper());
    }

    /**
     * Any day's plans, but updateVisit is handed the current time, so visited marks appear only
     * when date is today.
     */
    public List<TourPlan> getTourPlanByDay(long userId, Date date) {
        String query = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date=?  ORDER BY p.plan_date,p.title,p.start_time,p.work_area";
        String[] args = new String[]{CommonUtils.format(date)};
        return updateVisit(Calendar.getInstance().getTime(), (List<TourPlan>) executeSelect(query, args, new TourPlanByDateMapper()));
    }

    /**
     * Active plans dated before today and on or after fromDate whose party is not among contacts
     * with last_visit_date on or after fromDate, oldest first. fromDate is bound twice: once for
     * the range, once for the visit test.
     */
    public List<TourPlan> getMissedPlan(long userId, String fromDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, 1);
        String query = "select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where p.active=1 and p.user_id=" + userId + " And p.plan_date<? and p.plan_date >=? and p.party_id is not null and p.party_id NOT IN(Select remote_id from contacts where last_visit_date>=?)  ORDER BY p.plan_date,p.start_time ";
        String[] args = new String[]{CommonUtils.format(Calendar.getInstance().getTime()), fromDate, fromDate};
        return updateVisit(Calendar.getInstance().getTime(), (List<TourPlan>) executeSelect(query, args, new TourPlanByDateMapper()));
    }

    /**
     * Moves the date to day 1 of its week, Calendar.SUNDAY; which week that is depends on the
     * locale's first day of week.
     */
    private static java.util.Date firstDayOfWeek(java.util.Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        c.set(Calendar.DAY_OF_WEEK, 1);
        return c.getTime();
    }

    /**
     * Active plans of every user on planDate.
     */
    public List<TourPlan> getTourPlanByDate(String planDate) {
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p   where active=1 and plan_date=" + planDate, new String[0], new TourPlanByDateMapper());
    }

    /**
     * Every active plan, all users and dates.
     */
    public List<TourPlan> getTourPlanForOrder() {
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p   where active=1", new String[0], new TourPlanByDateMapper());
    }

    /**
     * Active plans of the user on the given date string, by start time.
     */
    public List<TourPlan> getTourPlanByToday(long userId, String planDate) {
        Calendar c = Calendar.getInstance();
        return (List<TourPlan>) executeSelect("select p._id as id, p.plan_date ,p.work_area ,p.title ,p.start_time,p.user_id ,p.worktype, p.lat,p.lng, p.work_area_id,p.party_id,p.status,p.party_type,p.remark,p.party_type_id,p.created_by,p.created_by_name from tour_plan p  where active=1 and user_id=" + userId + " and plan_date=?  ORDER BY plan_date,start_time ", new String[]{planDate}, new TourPlanByDateMapper());
    }

    /**
     * Title and contact coordinates of the user's active plans on the date; the inner join drops
     * plans whose party has no contacts row.
     */
    public List<TourPlan.PlanDetail> getTourPlanForMap(long userId, String planDate) {
        Calendar c = Calendar.getInstance();
        return (List<TourPlan.PlanDetail>) executeSelect("select p.title ,c.lat,c.lng,c.address1 from tour_plan p inner join contacts c ON(p.party_id=c.remote_id) where p.active=1 and p.user_id=" + userId + " and p.plan_date=?  ", new String[]{planDate}, new TourPlanMapMapper());
    }

    /**
     * App parameters of one type.
     */
    public List<DcrAppParam> getDcrAppParam(int type) {
        return (List<DcrAppParam>) executeSelect("select  _id , value, type from dcr_app_param where type=?", new String[]{type + ""}, new DcrAppParamMapper());
    }

    public List<IdValue> getWorkWithIdValue() {
        return (List<IdValue>) executeSelect("Select distinct remote_id, value From work_with  order by _id", new String[0], new IdValueMapper());
    }

    public List<IdValue> getAllUserIdValue() {
        // Merges reportees, users and work-with people into one id and value list ordered by id. A
        // user's name is first_name || last_name with no space, so "A" and "B" give "AB", and a
        // NULL part makes the whole name NULL. distinct runs over both columns, so one id with
        // different names in two sources appears twice.
        return (List<IdValue>) executeSelect("Select distinct id,value from (Select code_value_id as id, value from code_value where type='reportee' UNION ALL Select  remote_id as id, first_name || last_name as value  from users union all Select remote_id as id,value as value from work_with) t order by id", new String[0], new IdValueMapper());
    }

    /**
     * Work-with people other than the given user.
     */
    public List<IdValue> getWorkWithIdValue(long userId) {
        return (List<IdValue>) executeSelect("Select distinct remote_id, value From work_with  where remote_id !=" + userId + " order by _id", new String[0], new IdValueMapper());
    }

    public IdValue getWorkWithById(long remoteId) {
        return executeSelectOne("Select distinct remote_id, value From work_with where 1=1  and remote_id=" + remoteId, new String[0], new IdValueMapper());
    }

    /**
     * First work-with person linked to the sub-area.
     */
    public IdValue getWorkWithByArea(Integer areaId) {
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
        // A positive party id decides; the work area is checked only when there is no party.
        // Without a match the bean keeps its own id, so a new plan is inserted.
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

    /**
     * _id of an active plan for user, date and party; null when there is none.
     */
    public Integer getPlanExists(Integer userId, Integer partyId, java.util.Date plannedDate) {
        return executeSelectOne("Select _id  from tour_plan where active=1 and  user_id=? and plan_date=? and party_id=?", new String[]{"" + userId, CommonUtils.format(plannedDate), "" + partyId}, new IntMapper());
    }

    public Integer getPlanAreaExists(Integer userId, Integer areaId, java.util.Date plannedDate) {
        return executeSelectOne("Select _id from tour_plan where active=1 and  user_id=? and plan_date=? and work_area_id=?", new String[]{"" + userId, CommonUtils.format(plannedDate), "" + areaId}, new IntMapper());
    }

    /**
     * Case-insensitive duplicate test on name and area within one party type. firstName and area
     * must be non-null because they are upper-cased before binding.
     */
    public boolean checkContactExists(String area, String firstName, int partyType, Integer remoteId) {
        String query = "Select count(1) from contacts where party_type_id = ? and upper(first_name)=? and upper(area)=? ";
        // A positive remoteId excludes that row, compared with the local _id column, so a contact
        // being edited does not match itself.
        if (remoteId != null && remoteId > 0) {
            query = query + "and _id <>  " + remoteId;
        }
        int count = executeSelectOne(query, new String[]{"" + partyType, firstName.toUpperCase(), area.toUpperCase()}, new IntMapper());
        return count > 0;
    }
    /**
     * An area name counts as taken when another area_master row, or a contact with a different
     * area_id, already uses it, ignoring case; the master check runs first.
     */
    public boolean checkAreaExistsById(String firstName, int remoteId) {
        String query = "Select count(1) from area_master where upper(value)=? and remote_id!=?";
        int count = executeSelectOne(query, new String[]{"" + firstName.toUpperCase(), "" + remoteId}, new IntMapper());
        if(count > 0){
            return true;
        }
        query = "Select count(1) from contacts where upper(area)=? and area_id!=?";
        count = executeSelectOne(query, new String[]{"" + firstName.toUpperCase(), "" + remoteId}, new IntMapper());
        return count > 0;
    }


    /**
     * Party ids planned for the user on the date; area-only plans add their NULL party_id.
     */
    public List<Integer> getPlanParties(Integer userId, java.util.Date startDate) {
        return (List<Integer>) executeSelect("Select party_id from tour_plan where user_id=? and plan_date=? ", new String[]{"" + userId, CommonUtils.format(startDate)}, new IntMapper());
    }

    public void insertUpdateAppParam(DcrAppParam bean) {
        insertUpdateBean(bean);
    }

    /**
     * Number of Locality rows in area_master.
     */
    public Integer getAreaMasterCount() {
        return executeSelectOne("select count(*) from area_master where type='Locality'", new String[0], new IntMapper());
    }

    /**
     * Areas with a party count per party type, plus Locality areas no contact uses, which get
     * count 0 and a NULL type. The GROUP BY is on area name and label, so area_id and city come
     * from one row of each group.
     */
    public List<AreaMaster> getAreaList() {
        return (List<AreaMaster>) executeSelect("select c.area_id,c.area,c.city, count(1) as partyCount,pt.label as partytype  from contacts c inner join party_type pt ON(c.party_type_id=pt.remote_id) group by c.area,pt.label " +
                "union all " +
                "select a.remote_id,a.value,a.city,0 as partyCount,null as partytype from area_master a where remote_id not in (select cs.area_id from contacts cs) and type='Locality' ", new String[0], new AreaPartyMapper());
    }

    /**
     * A negative city id becomes 0, and (city_id=? or ?=0) then drops the city filter: -3 lists
     * every area, 12 lists areas of city 12. Localities come from area_master and areas from
     * contacts, and UNION ALL can list one area twice.
     */
    public List<IdValue> getArea(int cityId) {
        cityId = cityId < 0 ? 0 : cityId;
        String query = "SELECT DISTINCT remote_id,value from area_master where (meeting_location=0 is null OR meeting_location=0) And (city_id=? or ?=0) And type='Locality' " +
                "COLLATE NOCASE   UNION ALL select DISTINCT c.area_id, c.area from contacts c where  (city_id=? or ?=0) ";
        return (List<IdValue>) executeSelect(query, new String[]{"" + cityId, "" + cityId, "" + cityId, "" + cityId}, new IdValueMapper());
    }


    /**
     * Meeting locations labelled "value , city".
     */
    public List<IdValue> getMeetingArea() {
        String query = "select DISTINCT a.remote_id, a.value||' , '|| a.city from area_master a where meeting_location=1 ";
        return (List<IdValue>) executeSelect(query, new String[0], new IdValueMapper());
    }

    /**
     * One list with two headed sections: a "Manufactures" header, distinct product names tagged
     * mfg, a "Categories" header, then distinct descriptions tagged category. Headers are flagged
     * with setHeader.
     */
    public List<StringValue> getMfgCategory() {
        List<StringValue> stringValues = (List<StringValue>) executeSelect("Select distinct 'mfg', name from product order by name", new String[0], new StringValueMapper());
        // Header goes to index 0, ahead of the product names already read.
        StringValue stringValue = new StringValue("Mfg", "Manufactures");
        stringValue.setHeader(true);
        stringValues.add(0, stringValue);

        stringValue = new StringValue("Mfg", "Categories");
        stringValue.setHeader(true);
        stringValues.add(stringValue);

        // Category rows follow the second header at the end of the list.
        stringValues.addAll(executeSelect("Select distinct 'category', description from product order by description", new String[0], new StringValueMapper()));
        return stringValues;

    }

    public AreaMaster getAreaById(long remoteId) {
        String query = "select DISTINCT _id, remote_id, type, value, lat, lng,country_id,country,state_id,state,city_id,city,meeting_location from area_master where remote_id=" + remoteId;
        return executeSelectOne(query, new String[0], new AreaMasterMapper());
    }

    /**
     * Despite the parameter name, matches the local _id.
     */
    public AreaMaster getAreaByLocalId(long remoteId) {
        String query = "select DISTINCT _id, remote_id, type, value, lat, lng,country_id,country,state_id,state,city_id,city,meeting_location from area_master where _id=" + remoteId;
        return executeSelectOne(query, new String[0], new AreaMasterMapper());
    }
    /**
     * Exact, case-sensitive match on the area name; first row.
     */
    public AreaMaster getAreaByName(String name) {
        String query = "select DISTINCT _id, remote_id, type, value, lat, lng,country_id,country,state_id,state,city_id,city,meeting_location from area_master where value=?";
        return executeSelectOne(query, new String[]{name}, new AreaMasterMapper());
    }

    /**
     * Code values of type outstation.
     */
    public List<CodeValue> getStayAt() {
        return getCodeValue("outstation");
    }

    public List<Broadcast> getBroadcast() {
        return (List<Broadcast>) executeSelect("Select _id,remote_id,post_date,message,city_id,city,start_date,end_date,read From broadcast Where 1=1", new String[0], new BroadcastMapper());
    }

    /**
     * Broadcasts with read=0; rows whose read is NULL are not included.
     */
    public List<Broadcast> getUnReadBroadcast() {
        return (List<Broadcast>) executeSelect("Select _id,remote_id,post_date,message,city_id,city,start_date,end_date,read From broadcast Where 1=1 And read=0", new String[0], new BroadcastMapper());
    }

    public Broadcast getBroadcastByRemoteId(int remoteId) {
        return executeSelectOne("Select _id,remote_id,post_date,message,city_id,city,start_date,end_date,read From broadcast Where 1=1 And remote_id=?", new String[]{remoteId + ""}, new BroadcastMapper());
    }

    /**
     * Stock row for a product at one supplier; supplierId is written into the text, and a null
     * gives supplier_id= null, which no row satisfies in SQL.
     */
    public StockBean getStockByProduct(int productId, Integer supplierId) {
        return executeSelectOne("select s._id,s.product_id,s.batch,s.qty,s.ex_date,s.supplier_id from stock s   Where product_id=? And supplier_id= " + supplierId, new String[]{productId + ""}, new StockMapper());
    }


    /**
     * The argument is looked up as a contact remote id to find its city_id. Suppliers are contacts
     * whose party type has supplier=1, either in that city or linked to it through
     * contacts_location, and UNION ALL can list one supplier twice. If the contact has no city,
     * the bound text is "null" and nothing matches.
     */
    public List<IdValue> getSuppliers(int cityId) {
        Integer suppCityId = executeSelectOne("Select city_id from contacts where remote_id=? ", new String[]{cityId + ""}, new IntMapper());
        return (List<IdValue>) executeSelect("select c.remote_id,c.first_name from contacts c    inner join party_type pt ON(c.party_type_id=pt.remote_id) Where  pt.supplier=1 And c.city_id=?  UNION ALL  Select c.remote_id,c.first_name from contacts c  inner join party_type pt ON(c.party_type_id=pt.remote_id)  where pt.supplier=1 And c.remote_id IN(Select contact_id from contacts_location where location_id=?) ", new String[]{"" + suppCityId, "" + suppCityId}, new IdValueMapper());
    }

    /**
     * Every supplier, limited to one party type when its id is positive.
     */
    public List<IdValue> getAllSuppliers(Long partyTypeId) {
        String query = "select c.remote_id,c.first_name from contacts c    inner join party_type pt ON(c.party_type_id=pt.remote_id) Where  pt.supplier=1 ";

        if (partyTypeId != null && partyTypeId > 0) {
            query = query + " And pt.remote_id=" + partyTypeId;
        }
        return (List<IdValue>) executeSelect(query, new String[0], new IdValueMapper());

    }

    /**
     * The selection after "and" is whatever CommonUtils.appendForSql builds from the ids.
     */
    public List<StockBean> getStockData(List<Integer> idvalues) {
        return (List<StockBean>) executeSelect("select s._id,s.product_id,s.batch,s.qty,s.ex_date,s.supplier_id from stock s   Where 1=1 and " + CommonUtils.appendForSql(idvalues), new String[0], new StockMapper());
    }

    public List<News> getAllnews() {
        return (List<News>) executeSelect("select _id  ,remote_id ,applicable_for ,message  ,post_date  from news", new String[0], new NewsMapper());
    }

    /**
     * Missing dates of the type for which no report exists yet.
     */
    public List<MissingDcr> getMissingDcr(int type) {
        return (List<MissingDcr>) executeSelect("  select _id ,missing_date, type from missing_dcr where missing_date NOT IN(Select dcr_date from dcr) and type=?", new String[]{type + ""}, new MissingDcrMapper());
    }

    /**
     * Earliest such date, since rows are ordered ascending.
     */
    public MissingDcr getLatestMissingDcr(int type) {
        return executeSelectOne("  select _id ,missing_date, type from missing_dcr where missing_date NOT IN(Select dcr_date from dcr) and type=? order by missing_date limit 1 ", new String[]{type + ""}, new MissingDcrMapper());
    }

    public void insertUpdateContactsProduct(final ContactsProduct contactsProduct) {
        insertUpdateBean(contactsProduct);
    }

    public List<ContactsProduct> getContactsProduct() {
        return (List) executeSelect("select _id, product_id, contact_id from contacts_product", new String[0], new ContactsProductMapper());
    }

    public void insertUpdateContacts(final ContactData contacts) {
        insertUpdateBean(contacts);
    }


    /**
     * Active reports of the date with their area names; a report whose area_id has no area_master
     * row is dropped by the inner join.
     */
    public List<IdValue> getTodayDCR(final java.util.Date date) {
        return (List<IdValue>) executeSelect("SELECT d._id ,a.value as value  from dcr d inner join area_master a ON(d.area_id=a.remote_id) where d.active=1 and d.dcr_date=? ", new String[]{CommonUtils.format(date)}, new IdValueMapper());
    }

    /**
     * Applies server ids that have arrived for placeholder ids. Each temp_id row with a server id
     * is rewritten into the tables that refer to it: area ids through replaceAreaTempId, party ids
     * through replacePartyTempId, other types are only collected. With deleteTemp the collected
     * rows are removed afterwards, once the cursor is closed.
     */
    public void replaceTempIds(boolean deleteTemp) {
        Cursor c = executeSelect("Select _id, id_type,remote_id  from temp_id Where remote_id is not null", new String[0]);

        List<Integer> ids = new ArrayList<Integer>();
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String type = c.getString(1);
            int remoteId = c.getInt(2);
            // A server id of 0 or below is skipped, and the row stays for a later pass.
            if (remoteId <= 0) {
                continue;
            }

            if ("area".equalsIgnoreCase(type)) {
                replaceAreaTempId(id, remoteId);
            } else if ("party".equalsIgnoreCase(type)) {
                replacePartyTempId(id, remoteId);
            }
            // Collected for every handled row, including types neither branch knows.
            ids.add(id);
        }
        c.close();
        // Deletion waits until the cursor is closed.
        if (deleteTemp) {
            for (Integer id : ids) {
                executeSQL("Delete from temp_id where _id=?", new String[]{id.toString()});
            }
        }
    }

    /**
     * Swaps the placeholder party id for the server id in contacts and in each table listed that
     * stores a party or supplier id, so reports, orders, plans, gifts, visits and mappings keep
     * pointing at the same party.
     */
    public void replacePartyTempId(int tempId, long id) {
        executeSQL("update contacts SET remote_id=" + id + " Where remote_id=" + tempId);
        executeSQL("update dcr_contact SET contact_id=" + id + " Where contact_id=" + tempId);
        executeSQL("update dcr_product SET record_id=" + id + " Where record_id=" + tempId);
        executeSQL("update txn_party_order SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update txn_party_order SET supplier_id=" + id + " Where supplier_id=" + tempId);
        executeSQL("update tour_plan SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update contact_gift SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update contact_gift SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update user_party SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update party_visit SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update party_location SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update product_analysis SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update brand SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update order_files SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update brochure_tracking SET partyId=" + id + " Where partyId=" + tempId);
        executeSQL("update party_product SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update party_mapping SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update dcr_work_with SET party_id=? Where party_id=?", new String[]{id + "", tempId + ""});
    }

    /**
     * Same swap for an area placeholder: the master row, contacts, reports, plan work areas and
     * orders.
     */
    public void replaceAreaTempId(int tempId, int id) {
        executeSQL("update area_master SET remote_id=" + id + " Where remote_id=" + tempId);
        executeSQL("update contacts SET area_id=" + id + " Where area_id=" + tempId);
        executeSQL("update dcr SET area_id=" + id + " Where area_id=" + tempId);
        executeSQL("update tour_plan SET work_area_id=" + id + " Where work_area_id=" + tempId);
        executeSQL("update txn_party_order SET area_id=" + id + " Where area_id=" + tempId);
    }

    /**
     * Replaces the user list of a party in user_party.
     */
    public void updatePartyMapping(Integer partyId, List<Integer> users) {
        executeSQL("delete from user_party where party_id=" + partyId);
        for (Integer user : users) {
            executeSQL("Insert into user_party(party_id ,user_id ) values(?,?)", new String[]{"" + partyId, "" + user});
        }
    }

    public void insertUpdateStock(StockBean stockBean) {
        insertUpdateBean(stockBean);
    }

    /**
     * Saves the order header, then deletes all its detail rows and inserts the bean's lines again
     * with cleared ids.
     */
    public void insertUpdateOrder(PartyOrder order) {
        insertUpdateBean(order);
        // The header id is known here even for a new order, because insertUpdateBean wrote it
        // back.
        deletePartyOrderDetails(order.getId());
        for (PartyOrderDetail orderDetail : order.getLstDetails()) {
            orderDetail.setId(null);
            orderDetail.setOrderId(order.getId());
            insertUpdateOrderDetail(orderDetail);
        }
    }

    public void insertUpdateOrderDetail(PartyOrderDetail detail) {
        insertUpdateBean(detail);

    }

    public void insertUpdateOrderFiles(OrderFiles files) {
        insertUpdateBean(files);
    }

    public void insertUpdateDCRFiles(DcrFiles dcrFile) {
        insertUpdateBean(dcrFile);

    }

    // CONTACTS
    public List<Contacts> getContacts() {
        return (List) executeSelect("select  _id, remote_id, type, mcl_no, user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id,city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website,lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order from contacts", new String[0], new ContactsMapper());
    }

    public List<Contacts> getContacts(final int id) {
        return (List) executeSelect("select  _id, remote_id, type, mcl_no, user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id,city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website,lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order from contacts where area_id=" + id + " order by first_name ", new String[0], new ContactsMapper());
    }


    /**
     * Short contact list for one area, or all contacts when id is 0 or less, sorted by name.
     */
    public List<ContactData> getPartyByArea(final int id) {
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";
        if (id > 0) {
            qry += " and area_id=" + id;
        }

        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }

    /**
     * Targets of a party keyed by product id, with name, type and packing from the product table.
     * A product listed twice keeps the later row, and targets without a product row are dropped by
     * the inner join.
     */
    public Map<Long, ClientTarget> getPartyTarget(final Long id) {
        String qry = "select  pa.product_id,pa.target_qty,p.name,p.product_type,p.packing from  client_target pa inner join product p ON(pa.product_id=p.remote_id) where party_id=?";
        Cursor cursor = executeSelect(qry, new String[]{id.toString()});
        Map<Long, ClientTarget> targets = new HashMap<>();
        while (cursor.moveToNext()) {
            ClientTarget target = new ClientTarget();
            target.setProductId(cursor.getLong(0));
            target.setSaleQty(cursor.getInt(1));
            String productName = cursor.getString(2);
            String productType = cursor.getString(3);
            String packing = cursor.getString(4);
            target.setProductName(productName);
            target.setType(productType);
            target.setPacking(packing);
            targets.put(cursor.getLong(0), target);
        }
        cursor.close();
        return targets;
    }


    /**
     * selectId is placed inside IN(...) as given, so "3,7" gives area_id IN (3,7); an empty value
     * means all areas. A non-empty party type list adds its own IN filter.
     */
    public List<ContactData> getPartyByAreas(String selectId, List<Integer> parties) {
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";
        if (!CommonUtils.isEmpty(selectId)) {
            qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1 and area_id IN (" + selectId + ")";
        }

        if (parties != null && !parties.isEmpty()) {
            qry += " and party_type_id IN(" + CommonUtils.toString(parties) + ")";
        }
        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }


    /**
     * An id of 0 or more filters on the type column; a negative id lists every contact.
     */
    public List<ContactData> getPartyByType(final int id) {
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";
        if (id >= 0) {
            qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1 and type IN (" + id + ")";
        }
        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }

    /**
     * Contacts whose party type has supplier=1.
     */
    public List<ContactData> getPartyBySupplier() {
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";

        qry += " and party_type_id IN (select remote_id from party_type where supplier=1)";
        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }

    /**
     * Saves the product and replaces its price rows, keyed by remote id; getPriceList must be
     * non-null.
     */
    public void insertUpdateProduct(Product product) {
        insertUpdateBean(product);
        executeSQL("delete from product_price where product_id=" + product.getRemoteId());
        for (ProductPrice productPrice : product.getPriceList()) {
            insertUpdateBean(productPrice);
        }
    }

    /**
     * Every product with its prices; the left join gives one row per price row, and one row with
     * NULL prices for a product without any.
     */
    public List<Product> getProduct() {
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1  order by name", new String[0], new ProductMapper());
    }

    /**
     * Saleable products whose name equals the argument, ignoring case.
     */
    public List<Product> getProductByName(String name) {
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name = ? COLLATE NOCASE  order by name", new String[]{name}, new ProductMapper());
    }

    /**
     * Saleable products of one name, compared after upper-casing with App.locale, optionally
     * narrowed to product types and packings. The type filter rebuilds the query and the packing
     * filter appends to it; param.types and param.packing must be non-null.
     */
    public List<Product> getProductByName(String name, OrderActivity.ProductSearchParam param) {
        String qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And upper(name) = ? ";

        if (!param.types.isEmpty()) {
            qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And upper(name) = ?  and product_type IN(" + CommonUtils.appendForSql(param.types) + ")";
        }

        if (!param.packing.isEmpty()) {
            qry += " and packing IN(" + CommonUtils.appendForSql(param.packing) + ")";
        }

        return (List) executeSelect(qry, new String[]{name.toUpperCase(App.locale)}, new ProductMapper());

    }

    /**
     * Saleable products whose name equals that of the given product, narrowed by type and packing
     * when param is given.
     */
    public List<Product> getProductByNameUsingId(final Integer productId, OrderActivity.ProductSearchParam param) {
        String qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?) ";
        // With a null param no narrowing is applied.
        if (param != null) {

            if (!param.types.isEmpty()) {
                qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?)  and product_type IN(" + CommonUtils.appendForSql(param.types) + ")";
            }

            if (!param.packing.isEmpty()) {
                qry += " and packing IN(" + CommonUtils.appendForSql(param.packing) + ")";
            }
        }
        return (List) executeSelect(qry, new String[]{"" + productId}, new ProductMapper());

    }

    /**
     * Same query as getProductByNameUsingId, taking the quotation screen's search parameters.
     */
    public List<Product> getProductByNameUsingIdQuotation(final Integer productId, QuotationProductActivity.ProductSearchParam param) {
        String qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?) ";
        if (param != null) {

            if (!param.types.isEmpty()) {
                qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?)  and product_type IN(" + CommonUtils.appendForSql(param.types) + ")";
            }

            if (!param.packing.isEmpty()) {
                qry += " and packing IN(" + CommonUtils.appendForSql(param.packing) + ")";
            }
        }
        return (List) executeSelect(qry, new String[]{"" + productId}, new ProductMapper());
    }

    /**
     * Like the upper-cased name search, but not restricted to saleable products.
     */
    public List<Product> getDcsProductByName(String name) {
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1  And upper(name) = ?  order by name", new String[]{name.toUpperCase(App.locale)}, new ProductMapper());
    }

    public List<Product> getChildProduct(int parent_id) {
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 and parent_id=?  order by name", new String[]{"" + parent_id}, new ProductMapper());
    }


    /**
     * Product by remote id with the first matching price row.
     */
    public Product getProductById(int id) {
        return executeSelectOne("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.party_type_id,pp.price from product p  left outer join product_price pp ON(p.remote_id=pp.product_id) where 1=1 and remote_id=" + id, new String[0], new ProductMapper());
    }

    /**
     * Product by local _id.
     */
    public Product getProductByLocalId(int id) {
        return executeSelectOne("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.party_type_id,pp.price from product p  left outer join product_price pp ON(p.remote_id=pp.product_id) where 1=1 and _id=" + id, new String[0], new ProductMapper());
    }

    /**
     * Active reports of the date, each completed by loadDcr with work type, contacts, products,
     * gifts and work-with people.
     */
    public List<DCR> getDcrByDate(java.util.Date date) {
        List<DCR> dcrs = (List<DCR>) executeSelect("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  Where d.active=1 and dcr_date=?", new String[]{CommonUtils.format(date)}, new DCRMapper());
        for (DCR dcr : dcrs) {
            loadDcr(dcr);
        }

        return dcrs;
    }

    /**
     * Every report row, without children.
     */
    public List<DCR> getDcr() {
        return (List<DCR>) executeSelect("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d ", new String[0], new DCRMapper());
    }


    /**
     * Newest report by _id whose dcr_date is greater than yesterday's yyyyMMdd value, completed by
     * loadDcr; null when there is none, which loadDcr accepts.
     */
    public DCR getLatestDcr() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, -1);
        String dateString = CommonUtils.formatDateForDisplay(c.getTime(), "yyyyMMdd ");
        DCR dcrs = executeSelectOne("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  where dcr_date >" + dateString + " order by _id desc limit 1", new String[0], new DCRMapper());
        loadDcr(dcrs);
        return dcrs;
    }

    /**
     * One row per report and active contact, newest date first; a report without contacts still
     * gives one row. The sync column counts the report's queued sync rows.
     */
    public List<DcrSummary> getDcrSummary() {
        String sql = "select d._id,d.remote_id as remote_id,d.dcr_date as dcr_date ,d.work_type as work_type , d.area as area,work_with_tag as work_with,  d.message" +
                ",(select count(1) from sync  where type='dcr' and object_id=d._id ) as sync,   dc.contact_id,dc.work_type, pt.code from dcr d " +
                "left outer join dcr_contact dc ON(dc.dcr_id=d._id and dc.active=1) " +
                "left outer join party_type pt ON(dc.party_type_id=pt.remote_id) " +
                "Where d.active=1 " +
                "order by d.dcr_date desc";

        return (List) executeSelect(sql, new String[]{}, new DcrSummaryMapper());
    }

    /**
     * Same summary limited to today's date.
     */
    public List<DcrSummary> getDcrSummaryForToday() {
        return (List) executeSelect("select d._id,d.remote_id as remote_id,d.dcr_date as dcr_date ,d.work_type as work_type , d.area as area,work_with_tag as work_with,  d.message" +
                        ",(select count(1) from sync  where type='dcr' and object_id=d._id ) as sync,   dc.contact_id,dc.work_type, pt.code " +
                        "from dcr d left outer join dcr_contact dc ON(dc.dcr_id=d._id and dc.active=1) " +
                        "left outer join party_type pt ON(dc.party_type_id=pt.remote_id) Where d.active=1 and d.dcr_date=?",
                new String[]{CommonUtils.format(Calendar.getInstance().getTime())}, new DcrSummaryMapper());
    }


    /**
     * Birthdays and anniversaries from today to seven days ahead. substr(x,5) drops the first four
     * characters of the stored date and the rest is compared as text with
     * CommonUtils.formatMonthDay values, so the stored remainder has to match that layout. A
     * contact with both dates in the window gives two rows.
     */
    public List<Contacts> getBirthdayAnniversary() {

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_YEAR, 7);

        return (List) executeSelect("SELECT _id, first_name , dob as dob ,null as anniversary, remote_id FROM contacts where ((substr(dob,5)>=? and substr(dob,5)<=?)) " +
                        "UNION ALL SELECT _id, first_name ,null as dob, anniversary as anniversary, remote_id FROM contacts where ((substr(anniversary,5)>=? and substr(anniversary,5)<=?))"
                , new String[]{CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime()),
                        CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime())}, new BirthdayAnniversaryMapper());

    }


    /**
     * Same query for one day: from and to both hold the given date.
     */
    public List<Contacts> getBirthdayAnniversary(Date date) {

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.setTime(date);
        to.setTime(date);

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

    /**
     * Keeps one row per key by deleting the old status before inserting the new date. getCounters
     * treats a contact as read when its remote id has a row dated today.
     */
    public void updateReadStatus(String uKey, Date statusDate) {
        executeSQL("Delete from read_status where u_key=?", new String[]{uKey});
        executeSQL("insert into read_status(u_key,status_date)values(?,?)", new String[]{uKey, CommonUtils.format(statusDate)});
    }


    /**
     * Contacts with a birthday or anniversary from yesterday to seven days ahead, each counted
     * once even when both dates fall inside.
     */
    public Integer getBirthdayAnniversaryCount() {

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -1);
        to.add(Calendar.DAY_OF_YEAR, 7);

        return executeSelectOne("select count(*) from contacts  where ((substr(dob,5)>=? and substr(dob,5)<=?) or (substr(anniversary,5)>=? and substr(anniversary,5)<=?)) " +
                        "order by dob,anniversary", new String[]{CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime()),
                        CommonUtils.formatMonthDay(from.getTime()), CommonUtils.formatMonthDay(to.getTime())},
                new IntMapper());

    }

    /**
     * Plans dated today for every user.
     */
    public Integer getMclMtpByDateCount() {

        return executeSelectOne("select  count(*) from tour_plan where plan_date=" + CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "yyyyMMdd")
                , new String[]{}, new IntMapper());

    }

    /**
     * Rows in missing_dcr with the given type value.
     */
    public Integer getDcrSummaryCount(int isSent) {

        return executeSelectOne("select count(*) from missing_dcr where type=? ", new String[]{"" + isSent}, new IntMapper());

    }

    public Integer getOrderCount() {

        return executeSelectOne("select count(*) from txn_party_order", new String[]{}, new IntMapper());

    }

    public Integer getBroadcastCount() {
        return executeSelectOne("select count(*) from broadcast", new String[]{}, new IntMapper());
    }


    /**
     * Fills a report from its child tables; null is ignored. An unknown work type id falls back to
     * WorkTypeENUM.F. Contacts and products are read once for the whole report, and each product
     * is attached to the contact whose contact id equals its record_id. Gifts are read per contact
     * for the report date, and a contact's own work-with person is added to the report-level list.
     */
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
            // Products of the whole report, read once and split across contacts below.
            List<DcrProduct> products = getDCRProducts(dcr.getId());

            dcr.setWorkWith(getDcrWorkWith(dcr.getId()));

            for (DcrContact contact : contacts) {
                dcr.getContacts().add(contact);
                // Gifts are stored per party and date, not per report.
                contact.setGifts(getGiftByContact(contact.getContactId(), dcr.getDcrDate()));
                if (contact.getWorkWithId() != null && contact.getWorkWithId() > 0) {
                    dcr.addWorkWith(contact.getWorkWithId(), contact.getWorkWith());
                }
                for (DcrProduct p : products) {
                    // record_id holds the contact id, as written by insertUpdateDcr.
                    if (p.getRecordId() == contact.getContactId()) {
                        contact.addProduct(p);
                    }
                }
            }
        }
    }


    public DCR findDcrById(int id) {
        DCR dcr = executeSelectOne("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d." +
                "stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude " +
                ",d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  where _id=?", new String[]{"" + id}, new DCRMapper());

        loadDcr(dcr);
        return dcr;
    }

    /**
     * Ids of the reports on the date that include the contact.
     */
    public List<Integer> findDcrIdByParty(int contactId, Date date) {
        return (List) executeSelect("Select dcr_id from dcr_contact where contact_id=? and dcr_id IN(Select _id from dcr where dcr_date = ?)",
                new String[]{"" + contactId, CommonUtils.format(date)}, new IntMapper());
    }

    /**
     * Soft delete: the entries stay in place but become inactive and are flagged sync=1.
     */
    public void deleteDcrContact(int contactId, List<Integer> dcrIds) {
        executeSQL("update dcr_contact set active=0,sync=1 where contact_id=? and dcr_id IN(" + CommonUtils.appendForSql(dcrIds) + ")",
                new String[]{"" + contactId});
    }

    //Expense
    public ExpensesBean findExpensesById(int id) {
        // Header by _id plus the detail lines found through its report date.
        ExpensesBean expensesBean = executeSelectOne("SELECT d._id ,d.remote_id,d.report_date ,d.stay_id ,d.stay  , remark ,d.distance, d.travel_mode,d.expense_type from user_expenses d   where _id=?", new String[]{"" + id}, new ExpenseMapper());
        if (expensesBean != null)
            expensesBean.setExpenses(getAllExpense(expensesBean.getReportDate()));
        return expensesBean;
    }

    /**
     * Header for a date plus that date's lines; null when no header exists.
     */
    public ExpensesBean findExpensesByDate(Date date) {
        ExpensesBean expensesBean = executeSelectOne("SELECT d._id ,d.remote_id,d.report_date ,d.stay_id ,d.stay  , remark ,d.distance, d.travel_mode,d.expense_type " +
                "from user_expenses d   where report_date=?", new String[]{"" + CommonUtils.format(date)}, new ExpenseMapper());
        if (expensesBean != null)
            expensesBean.setExpenses(getAllExpense(date));
        return expensesBean;
    }

    /**
     * True when a sync row exists for the type and object, whatever its status.
     */
    public boolean isSyncPending(int type, String objId) {
        return executeSelectOne("Select count(1)  from sync Where type=? and object_id=?", new String[]{"" + type, objId}, new IntMapper()) > 0;
    }

    /**
     * True when any sync row of the type exists.
     */
    public boolean isSyncPending(String type) {
        return executeSelectOne("Select count(1)  from sync Where type=?", new String[]{type}, new IntMapper()) > 0;
    }


    //DCR

    public Integer findDcrIdByRemoteId(int remoteId) {

        String[] pp = {};
        String statement = "SELECT d._id from dcr d where remote_id=" + remoteId;
        // Runs the same lookup twice and returns 0 instead of null when no report has that remote
        // id.
        if (executeSelectOne(statement, pp, new IntMapper()) == null) {
            return 0;
        }
        return executeSelectOne(statement, pp, new IntMapper());

    }


    /**
     * Contacts of one report, each joined to its per-contact work-with rows; a contact with
     * several such rows appears once per row.
     */
    public List<DcrContact> getDCRContacts(int id) {
        String str = "";
        String[] pp = {"" + id};
        str = " And dc.dcr_id=?";
        return (List) executeSelect("select dc._id,dc.dcr_id,dc.contact_id,dc.pob,dc.gift_given,dc.campaign,dc.remark,dc.visit_time" +
                ",dc.lat,dc.lang,dc.call_time,dc.party_name,dc.gift_id,dc.campaign_id,dc.call_type,dc.party_status,dc.active" +
                ",dc.sync,dc.work_type,dc.work_with,dc.work_type_id,dc.work_with_id,dc.out_lat,dc.out_lng,dc.visit_data,dc.party_type_id" +
                ",dc.remote_id,dc.approval_status,dc.approval_remark,dc.report_date_time,dw.work_with_id as workwith from dcr_contact dc left outer join dcr_work_with dw " +
                "ON(dw.dcr_id=dc.dcr_id and dw.party_id=dc.contact_id) where 1=1 " + str, pp, new DcrContactMapper());
    }

    /**
     * One contact's entry on any report of the date, with products and gifts attached; null when
     * the contact was not reported that day.
     */
    public DcrContact getDCRContacts(Date dcrDate, int contactId) {
        DcrContact dcrContact = executeSelectOne("select dc._id,dc.dcr_id,dc.contact_id,dc.pob,dc.gift_given,dc.campaign,dc.remark,dc.visit_time" +
                ",dc.lat,dc.lang,dc.call_time,dc.party_name,dc.gift_id,dc.campaign_id,dc.call_type,dc.party_status,dc.active" +
                ",dc.sync,dc.work_type,dc.work_with,dc.work_type_id,dc.work_with_id,dc.out_lat,dc.out_lng,dc.visit_data,dc.party_type_id" +
                ",dc.remote_id,dc.approval_status,dc.approval_remark,dc.report_date_time,dw.work_with_id as workwith from dcr_contact dc left outer join dcr_work_with dw " +
                "ON(dw.dcr_id=dc.dcr_id and dw.party_id=dc.contact_id) where 1=1 " +
                " And dc.dcr_id IN(Select _id from dcr where dcr_date=?) And dc.contact_id=?", new String[]{"" + CommonUtils.format(dcrDate), "" + contactId}, new DcrContactMapper());
        if (dcrContact != null) {
            dcrContact.setProducts(getDCRProductsByContact(dcrContact.getContactId(), dcrContact.getDcrId()));
            dcrContact.setGifts(getGiftByContact(dcrContact.getContactId(), dcrDate));
        }
        return dcrContact;
    }


    /**
     * Products of one report; rows whose product is missing from the product table are dropped by
     * the inner join.
     */
    public List<DcrProduct> getDCRProducts(int id) {
        String str = "";
        String[] pp = {"" + id};
        str = " where dp.dcr_id=?";
        return (List) executeSelect("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id " +
                ",dp.qty  ,dp.daily_presc_qty  ,dp.explained  , dp.available,dp.order_qty,dp.remark_product" +
                ",dp.sample_qty,p.product_type,p.packing,dp.record_type,dp.product_data  from dcr_product dp inner join product p ON(dp.product_id=p.remote_id)" + str, pp, new DcrProductMapper());
    }

    /**
     * Distinct work-with people over all reports of the date.
     */
    public List<IdValue> getDcrWorkWith(Date date) {
        String str = "";
        String[] pp = {CommonUtils.format(date)};
        str = " Where dcr_id IN(Select _id from  dcr where dcr_date=?)";

        return (List) executeSelect("select  distinct work_with_id,work_with from dcr_work_with " + str, pp,
                new IdValueMapper());
    }

    /**
     * Distinct work-with people of one report, report-level and per-contact rows alike.
     */
    public List<IdValue> getDcrWorkWith(Integer dcrId) {
        String str = "";
        String[] pp = {"" + dcrId};
        str = " Where dcr_id=? ";

        return (List) executeSelect("select  distinct work_with_id,work_with from dcr_work_with " + str, pp,
                new IdValueMapper());
    }


    /**
     * Products one contact received in one report; the ids are written into the text, so no
     * arguments are passed.
     */
    public List<DcrProduct> getDCRProductsByContact(int contactId, int dcrId) {
        String str = "";
        String[] pp = null;
        str = " where 1=1 and dp.record_id= " + contactId + " and dp.dcr_id=" + dcrId;
        return (List) executeSelect("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id " +
                ",dp.qty  , dp.daily_presc_qty  ,dp.explained  ,dp.available,dp.order_qty,dp.remark_product" +
                ", dp.sample_qty,p.product_type,p.packing,dp.record_type, dp.product_data from dcr_product dp" +
                " inner  join product p ON(dp.product_id=p.remote_id)" + str, pp, new DcrProductMapper());
    }

    /**
     * Gifts recorded for a party on a date.
     */
    public List<GiftBean> getGiftByContact(int contactId, Date giftDate) {
        String str = "";
        String[] pp = {"" + contactId, CommonUtils.format(giftDate)};
        str = "  where party_id=? and gift_date=?";
        return (List) executeSelect("select  _id, gift_id, party_id, qty ,gift_date ,gift_name  " +
                " from contact_gift " + str, pp, new ContactGiftMapper());
    }

    /**
     * The row for one product of one contact in one report.
     */
    public DcrProduct getDCRProductsByProductId(int productId, int dcrId, int recordId) {
        String str = "";
        String[] pp = null;
        str = " where 1=1 and dp.product_id= " + productId + " and dp.dcr_id= " + dcrId + " and dp.record_id=" + recordId;
        return executeSelectOne("select  dp._id, p.name, dp.dcr_id, dp.record_id ,dp.product_id " +
                ",dp.qty  , dp.daily_presc_qty  ,dp.explained  ,dp.available,dp.order_qty,dp.remark_product" +
                ", dp.sample_qty,p.product_type,p.packing,dp.record_type, dp.product_data" +
                " from dcr_product dp inner  join product p ON(dp.product_id=p.remote_id)" + str, pp, new DcrProductMapper());
    }


    /**
     * Returns the id itself when a product with that remote id exists, else null, which makes it
     * an existence test.
     */
    public Integer getProductRemoteId(int remoteId) {
        return executeSelectOne("Select remote_id from product where remote_id=?", new String[]{"" + remoteId}, new IntMapper());
    }

    /**
     * Remote id of a local contact, also checking its type.
     */
    public Integer getPartyRemoteId(int type, int contactId) {
        return executeSelectOne("Select remote_id from contacts where type= ? and _id=?", new String[]{"" + type, "" + contactId}, new IntMapper());
    }

    /**
     * Local id of a contact by remote id and type.
     */
    public Integer getPartyLocalId(int type, int remoteId) {
        return executeSelectOne("Select _id from contacts where type= ? and remote_id=?", new String[]{"" + type, "" + remoteId}, new IntMapper());
    }

    /**
     * Returns the first element RemoteLocalIdMapper builds from the remote_id and _id rows of all
     * contacts.
     */
    public Map<Integer, Integer> getPartyRemoteLocalId() {
        return executeSelectOne("Select  remote_id,_id from contacts ",
                new String[]{}, new RemoteLocalIdMapper());
    }


    public Integer getAppAccessId(int remoteId) {
        return executeSelectOne("select _id,role_id,name,description,access from app_access ", new String[]{"" + remoteId}, new IntMapper());
    }

    /**
     * Product by remote id with the first matching price row.
     */
    public Product getProductByRemoteId(long productId) {
        return executeSelectOne("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id," +
                "p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample," +
                "p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp " +
                "   from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 and remote_id=? order by name", new String[]{"" + productId}, new ProductMapper());
    }

    /**
     * Access row for one module name.
     */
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

    /**
     * Remote id of the party's order on the date; the first when there are several.
     */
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

    /**
     * Removes only reports known to the server, remote_id above 0; reports created locally stay.
     */
    public void deleteAllDcrs() {
        executeSQL("DELETE FROM dcr where remote_id>0", new String[]{});
    }

    /**
     * Clears the missing entry for one date; both report savers call it after saving.
     */
    public void deleteMissingDcr(Date maxDate) {

        executeSQL("delete from missing_dcr where missing_date=?", new String[]{"" + CommonUtils.format(maxDate)});

    }

    /**
     * Returns the first element ContactMapMapper builds from all contacts.
     */
    public Map<String, Integer> getContactMap() {
        return executeSelectOne("Select remote_id,type, (first_name ||' '|| last_name)as name,_id as id  from contacts ",
                new String[]{}, new ContactMapMapper());


    }

    /**
     * Contacts of a type as local _id and full name; a NULL last name makes the whole name NULL.
     */
    public List<IdValue> getContactbyType(String name) {

        return (List) executeSelect("select _id,(first_name ||' '|| last_name) as value from contacts Where type=?", new String[]{name}, new IdValueMapper());
    }

    /**
     * Distinct sub-areas linked to one work-with person, ordered by name.
     */
    public List<IdValue> getWorkWithArea(Integer remoteId) {
        String sql = "Select distinct subarea_id, subarea From work_with  Where remote_id=?  order by subarea";

        return (List) executeSelect(sql, new String[]{"" + remoteId}, new IdValueMapper());
    }

    /**
     * Contact list entries of one area.
     */
    public List<ContactData> getAllContacts(int areaId) {
        String q = "";
        String[] pp = {};

        q = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date" +
                ",c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  From contacts c  where 1=1 and area_id = " + areaId;

        return (List) executeSelect(q, pp, new ContactListMapper());
    }

    /**
     * Despite the parameter name, matches the contact's remote_id.
     */
    public List<ContactData> getAllContactsByRemoteId(long areaId) {
        String q = "";
        String[] pp = {};

        q = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date" +
                ",c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  From contacts c  where 1=1 and remote_id = " + areaId;

        return (List) executeSelect(q, pp, new ContactListMapper());
    }

    /**
     * First contact with exactly that name, case-sensitive.
     */
    public ContactData getContactByname(String Name) {

        String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date" +
                ",c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  From contacts c  where 1=1 and c.first_name =? ";

        return executeSelectOne(sql, new String[]{"" + Name}, new ContactListMapper());
    }
    /**
     * Products as local _id and name.
     */
    public List<IdValue> getDCproduct() {
        return (List) executeSelect("select _id,name from  product", new String[]{}, new IdValueMapper());
    }

	/**
	 * The single registered-user row kept by insertUpdateRegisteredUser.
	 */
	public RegisteredUser getRegisteredUser(){
		return executeSelectOne("Select _id,userName,token,regDate,activationDate,logo From registered_user",new String[0],new RegisteredUserMapper());
	}

	/**
	 * Keeps one row: every row is deleted, the id cleared and the bean inserted.
	 */
	public void insertUpdateRegisteredUser(RegisteredUser user){
		executeSQL("Delete from registered_user");
		user.setId(null);
		insertUpdateBean(user);
	}
	
	/**
	 * Clears master data. Area rows whose remote id is still a placeholder in temp_id are kept;
	 * contacts, products, work types, work-with people, app parameters, missing dates, news and
	 * mtp_mcl are emptied.
	 */
	public void deleteAllOld(){
		executeSQL("DELETE from area_master Where remote_id not in (Select _id from temp_id) ");
		executeSQL("DELETE from contacts");
		executeSQL("DELETE from product");
        executeSQL("DELETE from work_type");
        executeSQL("DELETE from work_with");
        executeSQL("DELETE from dcr_app_param");
        executeSQL("DELETE from missing_dcr");
        executeSQL("DELETE from news");
        executeSQL("DELETE from mtp_mcl");
	}
	
	
	
	/**
	 * True when any code value of the type exists.
	 */
	public boolean hasCodeValue(String type){
		return executeSelectOne(" Select count(1) from code_value where type=?", new String[]{""+type},new IntMapper())>0;
	}

	/**
	 * True when a campaign with that remote id is stored.
	 */
	public boolean hasCampaign(Long remoteId){
		return executeSelectOne(" Select count(1) from campaign_master where remote_id=?", new String[]{""+remoteId},new IntMapper())>0;
	}

	/**
	 * Names of campaigns with status 0 or 2 that require a positive minimum party count.
	 */
	public List<String> getPendingCampaign(){
		return (List<String>) executeSelect("Select name from campaign_master where status IN(0,2) and min_party_count>0", new String[]{}, new StringMapper());
	}

	/**
	 * Cities and areas of the parties the user planned for the date, one "city area" line each,
	 * joined by newlines: two rows give "C1 A1\nC1 A2". A NULL part prints as the text null, and
	 * an empty string comes back when nothing is planned.
	 */
	public String getNextPlanning(Long userId,Date start){
		Cursor cursor = executeSelect("Select distinct city,area from contacts where remote_id IN(Select party_id from tour_plan where plan_date=? and user_id=?)",
				new String[]{CommonUtils.format(start),""+userId});
		List<String> results = new ArrayList<String>();
		StringBuilder result = new StringBuilder();
		while (cursor.moveToNext()) {
			String city = cursor.getString(0);
			String area = cursor.getString(1);
			if(result.length()>0){
				result.append("\n");
			}
			result.append(city);
			result.append(" ");
			result.append(area);
		}
		cursor.close();
		return result.toString();
	}

	/**
	 * Campaigns relevant for the day: those with a party the user planned, or a party in an area
	 * the user planned, leaving out parties already in a report that day. Each entry is the
	 * campaign id with "campaign - party" as text, so a campaign can appear once per party.
	 */
	public List<IdValue> getCampaignToday(Long userId, Date start) {
		Cursor cursor = executeSelect("Select distinct c.remote_id, c.name, pt.first_name " +
						" from campaign_party pc inner join campaign_master c ON(pc.campaign_id=c.remote_id) " +
						"inner join contacts pt ON(pt.remote_id=pc.party_id)" +
						" where (pc.party_id IN(Select party_id  from tour_plan where user_id=? and plan_date = ?)" +
						" OR pt.area_id IN(Select work_area_id from tour_plan where user_id=? and plan_date=?)) " +
						" And pc.party_id NOT IN( "+
						" Select dc.contact_id from  dcr dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id) where dcr.dcr_date=? "+
						") ",
				new String[]{""+userId,CommonUtils.format(start),""+userId,CommonUtils.format(start),CommonUtils.format(start)});
		List<IdValue> result = new ArrayList<IdValue>();
		while (cursor.moveToNext()) {
			result.add(new IdValue(cursor.getInt(0),cursor.getString(1)+" - "+cursor.getString(2)));
		}
		cursor.close();
		return result;
	}

	/**
	 * Per campaign, how many of its parties have no plan for the user from start on, labelled from
	 * campaign name, party type label and count, for example "Launch is missing Retailer 3".
	 */
	public List<IdValue> getCampaignMissingPlanning(Long userId, Date start) {
		Cursor cursor = executeSelect("Select c.remote_id, c.name, pt.label, count( distinct pc.party_id) as count " +
						"from campaign_party pc inner join campaign_master c ON(pc.campaign_id=c.remote_id) " +
						"inner join party_type pt ON(pt.remote_id=c.party_type_id) where pc.party_id NOT IN(Select party_id "+
						" from tour_plan where user_id=? and plan_date >= ?)" +
						" group by pc.campaign_id",
				new String[]{""+userId,CommonUtils.format(start)});
		List<IdValue> result = new ArrayList<IdValue>();
		while (cursor.moveToNext()) {
			result.add(new IdValue(cursor.getInt(0),cursor.getString(1)+" is missing "+cursor.getString(2)+" "+cursor.getInt(3)));
		}
		cursor.close();
		return result;
	}

	/**
	 * First name found for the id among reportee code values, local users matched on _id and
	 * work-with people; null when none has it.
	 */
	public String getUserName(int userId){
		return executeSelectOne("Select   value from code_value where type='reportee' and code_value_id = ? UNION ALL   Select first_name || last_name  from users  where _id=? union all Select value from work_with Where remote_id=?",
				new String[]{""+userId,""+userId,""+userId},new StringMapper());
	}

	
	/**
	 * Case-insensitive LIKE with no wildcard added, so it acts as an exact match on an ACCESS
	 * value unless code itself holds % or _.
	 */
	public boolean hasAccess(String code){
		return executeSelectOne(" Select count(1) from code_value where type='ACCESS'  And upper(value) like ?", new String[]{""+code.toUpperCase()},new IntMapper())>0;
	}
	
	
	/**
	 * Same test with % appended: true when any ACCESS value starts with the prefix, ignoring case.
	 */
	public boolean hasAccessOfType(String prefix){
		return executeSelectOne(" Select count(1) from code_value where type='ACCESS'  And upper(value) like ?", new String[]{""+prefix.toUpperCase()+"%"},new IntMapper())>0;
	}
	
	
	/**
	 * Non-null code values of a type, sorted by value.
	 */
	public List<CodeValue> getCodeValue(String type){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? order by value ", new String[]{""+type},new CodeValueMapper());
	}

	/**
	 * Code values of a type whose ids are users mapped to the party in user_party.
	 */
	public List<CodeValue> getPartyMappedUser(String type, int party_id){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and code_value_id IN(Select user_id from user_party where party_id=?) order by value ", new String[]{""+type,""+party_id},new CodeValueMapper());
	}
	
	/**
	 * Code values of a type carrying exactly the given value.
	 */
	public List<CodeValue> getCodeValueByValue(String type,String value){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and value=? order by value ", new String[]{""+type,value},new CodeValueMapper());
	}
	
	
	/**
	 * Code values of the type except the given id.
	 */
	public List<CodeValue> getUsers(String type , Integer withoutUserId){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and code_value_id!=?", new String[]{""+type,""+withoutUserId},new CodeValueMapper());
	}
	
	
	/**
	 * One code value by type and id; the first match.
	 */
	public CodeValue getUserById(String type , long userId){
		return executeSelectOne(" Select _id, code_value_id, type, value,param1,param2 from code_value where type = ? and code_value_id="+userId, new String[]{type},new CodeValueMapper());
	}

	
	/**
	 * Every code value of the type except the given id.
	 */
	public List<CodeValue> getCodeValueById(String type , long userId){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where type = ? and code_value_id <> "+userId, new String[]{type},new CodeValueMapper());
	}
		
	/**
	 * A date counts as having attendance when an AT code value carries that date string, or else
	 * when an attendance row's timestamp begins with it in its first eight characters.
	 */
	public boolean isAttendanceExist(String date){
        List<CodeValue> codeValues = (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where type = 'AT' and value = ? ", new String[]{date},new CodeValueMapper());
        if(codeValues.size() == 0){
        	List<Attendance> attendances = (List<Attendance>) executeSelect("select _id,latitude,longitude,timestamp,type from attendance  where substr(timestamp,1,8)=?", new String[]{date},new AttendanceMapper());
        	if(attendances.size() <= 0){
        		return false;
        	} else {
        		return true;
        	}
        }
        if(codeValues.size() <= 0){
        	return false;
		}
        
       return true;
	}	
	
	/**
	 * Every code value with a non-null value.
	 */
	public List<CodeValue> getCodeValue(){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null", new String[]{},new CodeValueMapper());
	}

	
	/**
	 * Hard delete of a report with its contact and product rows; the children go first.
	 */
	public void deleteDcrById(int dcrId){
		executeSQL("DELETE FROM dcr_contact where dcr_id="+dcrId);
		executeSQL("DELETE FROM dcr_product where dcr_id="+dcrId);

		executeSQL("DELETE FROM dcr where  _id="+dcrId);
	}
	
	
	/**
	 * Soft delete: the report stays but becomes inactive and is flagged sync=1.
	 */
	public void makeDcrInactive(int dcrId){
		executeSQL("update dcr set active=0, sync=1 where _id="+dcrId);
	}
	
	
	/**
	 * True when sync rows other than location and attendance are queued with a timestamp date on
	 * or before yesterday; the calendar is moved back one day.
	 */
	public boolean hasPendingToSync(){
		Calendar sevenDaysAgo = Calendar.getInstance();
		sevenDaysAgo.add(Calendar.DAY_OF_YEAR, -1);
		return executeSelectOne("Select count(1) from sync Where type NOT IN('location','attendance') and substr(timestamp,1,8) <=?",new String[]{CommonUtils.format(sevenDaysAgo.getTime())},new IntMapper())>0;
	}

	/**
	 * True when anything at all is queued.
	 */
	public boolean hasDataToSync(){
		return executeSelectOne("Select count(1) from sync ",new String[]{},new IntMapper())>0;
	}
	
	/**
	 * Delete master and transaction table
	 */
	public void deleteAllLocalData(){
		// Empties every table listed in sqlite_master except Android's metadata table and SQLite's
		// sequence table; the tables themselves remain.
		Cursor cursor = executeSelect("SELECT name FROM sqlite_master WHERE type ='table' AND name NOT IN('android_metadata','sqlite_sequence') ",new String[0]);
		while (cursor.moveToNext()) {
			executeSQL("DELETE FROM "+ cursor.getString(0));
		}
		cursor.close();
	}

	/**
	 * Return object to be synced
	 */
	public List<IdValue> getObjectToSync(){
		// One list of pending uploads: queued sync rows grouped so each object and type appears
		// once, reports and report entries without a server id (both tagged dcr and carrying the
		// report id), and every stored location fix.
		return (List<IdValue>) executeSelect("select object_id,type,timestamp,status from sync group by object_id,type " +
				"union all select _id,'dcr', '',0 from dcr where remote_id is null OR remote_id=0 " +
				"union all select dcr_id,'dcr', '',0 from dcr_contact where remote_id is null OR remote_id=0  " +
				"union all select _id,'location', '',0 from location_tracking ",new String[]{},new IdValueMapper());
	}
	
	/**
	 * Queued rows of one type, ungrouped.
	 */
	public List<IdValue> getObjectToSync(String type){
		return (List<IdValue>) executeSelect("select object_id,type,timestamp,status from sync  Where type=?",new String[]{type},new IdValueMapper());
	}
	
	/**
	 * Remote id and last visit date of one contact.
	 */
	public IdValue getLastVisit(int id){
		return executeSelectOne("select remote_id,last_visit_date from contacts  where remote_id="+id,new String[]{},new IdValueMapper());
	}

	
	/**
	 * First half of the upload handshake: every queued row gets status 1. cleanSync later deletes
	 * only status 1 rows, so rows added afterwards with status 0, as syncPlan and syncDCR insert
	 * them, survive for the next round.
	 */
	public void markReadyToSync(){
		executeSQL("update sync set status=1");
	}
	
	
	
	/**
	 * Removes the uploaded entries whose object id and type match, ignoring case, and only rows
	 * already marked by markReadyToSync; an empty list does nothing.
	 */
	public void cleanSync(List<IdValue> list){
		if(list.isEmpty()){
			return;
		}
		for (IdValue sync : list) {
			executeSQL("delete from sync where status =1 And object_id = "+sync.getId()+" And upper(type) =?",new String[]{sync.getValue().toUpperCase()});
		}
	}
	
	public void updateSync(SyncData bean){
		insertUpdateBean(bean);
	}
	
	/**
	 * Records where a downloaded file is stored, keyed by file_id; isDownloaded and
	 * getBrochureByLocalId test this column.
	 */
	public void updateBrochureFileLocalPath(Long fileId, String localPath){
		executeSQL("Update brochure_file set local_path=? Where file_id="+fileId,new String[]{localPath});
	}
	
	
	/**
	 * Sets the stored file name, keyed by file_id.
	 */
	public void updateBrochureFileName(Long fileId, String localPath){
		executeSQL("Update brochure_file set file_name=? Where file_id="+fileId,new String[]{localPath});
	}  
	
	/**
	 * Marks one broadcast read, matched on local _id despite the parameter name.
	 */
	public void updateBroadcastRead(int remoteId){
		executeSQL("Update broadcast set read=1 Where _id="+remoteId);
	}  
	
    /**
     * Moves the user's plans from planDate to reschDate: all plans of that day, or only planId
     * when it is positive. Moved plans get status 0 and sync=1, and syncPlan queues them.
     */
    public void reschedulePlan(int userId, int planId, Date planDate, Date reschDate){
    	String query="update tour_plan SET plan_date=?,sync=1,status=0 Where user_id=? and plan_date=? ";
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{CommonUtils.format(reschDate),""+userId,CommonUtils.format(planDate)});
    	syncPlan();
    }  
    
    
    
    /**
     * Sets a plan's remark, resets its status to 0 and queues it.
     */
    public void updatePlanRemark(int tourplanId, String remark){
    	String query="update tour_plan SET remark=?,sync=1,status=0 Where _id=?  ";
		executeSQL(query,new String[]{remark,""+tourplanId});
		syncPlan();
	}
    
    /**
     * Sets status 2 on the user's plans of the day, or on planId alone when positive, then queues
     * them.
     */
    public void approvePlan(int userId, int planId, Date planDate){
    	String query="update tour_plan SET sync=1,status=2 Where user_id=? and plan_date=? ";
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(planDate)});
    	syncPlan();
    }  
    
    
    /**
     * Hands the day's plans, or planId alone, from one user to another and sets status 2.
     */
    public void changePlanUser(int oldUserId, int planId, Date planDate, int newUserId){
    	String query="update tour_plan SET sync=1,status=2,user_id="+newUserId+"  Where user_id=? and plan_date=? ";
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{""+oldUserId,CommonUtils.format(planDate)});
    	syncPlan();
    }
      
    
      
    /**
     * Sets status 2 on every plan of the user between the dates inclusive.
     */
    public void approvePlan(int userId, Date fromDate,Date todate){
    	String query="update tour_plan SET sync=1,status=2 Where user_id=? and plan_date>=? And plan_date <=? ";
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(fromDate),CommonUtils.format(todate)});
    	syncPlan();
    }  
    
    
    /**
     * From fromDate on, only plans with status 0 or 1 move to status 2.
     */
    public void approveAllPlan(int userId, Date fromDate){
    	String query="update tour_plan SET sync=1,status=2 Where  (status=0 or status=1) and user_id=? and plan_date>=?";
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(fromDate)});
    	syncPlan();
    }
    
    
    /**
     * From fromDate on, status 0 becomes 1; other statuses stay.
     */
    public void submitAllPlan(int userId, Date fromDate){
    	String query="update tour_plan SET sync=1,status=1 Where status=0 and user_id=? and plan_date>=? ";
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(fromDate)});
    	syncPlan();
    }
    
    
    /**
     * Deletes plans in two steps. Plans never sent to the server, with no remote id, are removed
     * outright; the ones left are kept inactive and flagged sync=1 so syncPlan queues the
     * deletion. Running the DELETE first means the UPDATE only reaches plans the server knows.
     */
    public void deletePlan(int userId, int planId, Date planDate){
    	String query="Delete from tour_plan Where user_id=? and plan_date=? and (remote_id is null or remote_id=0) ";
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(planDate)});
    	query="update tour_plan SET sync=1,active=0 Where user_id=? and plan_date=? ";
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(planDate)});
    	syncPlan();
    }
    
    
    /**
     * Queues a tourPlan row with status 0 for every plan flagged sync=1, including plans queued
     * earlier, because the flag is not cleared here; getObjectToSync groups the repeats.
     */
    private void syncPlan(){
    	executeSQL("insert into sync(object_id,type,status) " +
				"Select _id,'tourPlan',0 from tour_plan Where sync=1");
    }
    
    /**
     * Same queuing for reports flagged sync=1.
     */
    private void syncDCR(){
    	executeSQL("insert into sync(object_id,type,status) " +
				"Select _id,'dcr',0 from dcr Where sync=1");
    } 
    
    /**
     * Sets coordinates of the contact with that remote id.
     */
    public void updatePartyLocation(int remoteId, String lat, String lng){
    	executeSQL("Update contacts set lat=?, lng=?  Where remote_id=?", new String[]{lat,lng,remoteId+""});	
    }

	/**
	 * Sets coordinates and first address line of the contact with that remote id.
	 */
	public void updatePartyLocation(int remoteId, String lat, String lng, String address1){
		executeSQL("Update contacts set lat=?,lng=?, address1=?  Where remote_id=?", new String[]{lat,lng,address1,remoteId+""});
	}

    /**
     * Queues one object unless a status 0 row of the same type and id is already waiting. A null
     * or non-positive id is never queued; a null id also makes the check's object_id=null match
     * nothing. Example: sync("dcr", 12) twice before markReadyToSync adds one row; called again
     * after markReadyToSync it adds another.
     */
    public void sync(String type, Integer objectId){
    	boolean result=executeSelectOne("Select count(1) from sync where object_id="+objectId+" And status=0 And type=?",new String[]{type},new IntMapper())>0;
		if(result){
			return;
		}
		if(objectId!=null && objectId>0){
			updateSync(new SyncData(type,objectId));
		}
    }
    
    /**
     * Update Lat and lng for record from attendance table
     * @param pkId
     * @param latitude
     * @param longitude
     */
    public void updateAttendanceGPS(int pkId, String latitude, String longitude){
    	// The row is then queued for upload through sync().
    	executeSQL("update attendance set latitude=?,longitude=? Where _id="+pkId,new String[]{latitude,longitude});
    	sync("attendance",pkId);
    }
    
    
    /**
     * Saves first so a new row has its id, then queues it.
     */
    public void attendance(Attendance attendance){
  		//Inserting Row
  		insertUpdateBean(attendance);
  		sync("attendance",attendance.getId());
  	}


	public void updatePartyRating(Integer partyId, int rating) {
		executeSQL("update contacts set rating=? where remote_id =?",new String[]{""+rating,""+partyId});
	}

	public void updatePartyStatus(Integer partyId, String status) {
		executeSQL("update contacts set party_status=? where remote_id =?",new String[]{""+status,""+partyId});
	}

	/**
	 * Merges into the party's stored location row instead of overwriting it. Only supplied values
	 * are copied onto the stored bean: a positive rating, a non-zero latitude with its longitude,
	 * and non-empty grade, party status and visit days. Other fields of the new bean are dropped
	 * when a row exists. Example: stored rating 3, new rating 0 and latitude 18.5 keep rating 3
	 * and take the new coordinates. Without a stored row the new bean is saved as given.
	 */
	public void insertUpdatePartyLocation(PartyLocationBean bean){
		PartyLocationBean bean1 = getPartyUpdateByPartyId(bean.getPartyId());
		if (bean1 != null) {

			if(bean.getRating()!=null && bean.getRating() > 0) {
				bean1.setRating(bean.getRating());
			}

			if(CommonUtils.asDouble(bean.getLat(),Double.valueOf(0))!=0) {
				bean1.setLat(bean.getLat());
				bean1.setLongitude(bean.getLongitude());
			}

			if(!CommonUtils.isEmpty(bean.getGrade())){
				bean1.setGrade(bean.getGrade());
			}

			if(!CommonUtils.isEmpty(bean.getPartyStatus())){
				bean1.setPartyStatus(bean.getPartyStatus());
			}

			if(!CommonUtils.isEmpty(bean.getVisitDays())){
				bean1.setVisitDays(bean.getVisitDays());
			}

			// The stored bean carries its own _id, so saving it updates the existing row.
			bean = bean1;
		}
		insertUpdateBean(bean);
	}

	/**
	 * Stay-at places of reports on the date with their area names.
	 */
	public List<IdValue> getStayAt(Date date){
		return (List<IdValue>) executeSelect("SELECT d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id) from dcr d  Where stay_at_id >0 And dcr_date=?",
				new String[]{CommonUtils.format(date)}, new IdValueMapper());
	}

	/**
	 * Distinct detail lines of one report date.
	 */
	public List<DcrExpenses> getAllExpense(Date date){
		return (List<DcrExpenses>) executeSelect("select distinct expense_id,expense_type,value from dcr_expense Where report_date=? ",
				new String[]{CommonUtils.format(date)}, new DcrExpenseMapper());
	}
	
	/**
	 * Every expense header newest first, each with its day's lines.
	 */
	public List<ExpensesBean> getAllExpense(){
		List<ExpensesBean> beans = (List<ExpensesBean>) executeSelect("SELECT d._id ,d.remote_id,d.report_date ,d.stay_id ,d.stay  , " +
						"remark ,d.distance, d.travel_mode,d.expense_type from user_expenses d   order by report_date desc",
				new String[]{}, new ExpenseMapper());
		for (ExpensesBean bean : beans) {
			bean.setExpenses(getAllExpense(bean.getReportDate()));
		}
		return beans;
	}

	/**
	 * Users mapped to a party.
	 */
	public List<Integer> getUserPartyMapping(Long partyId) {
		return (List<Integer>) executeSelect("Select distinct user_id from user_party Where party_id=?",
				new String[]{""+partyId}, new IntMapper());
	}









	/* ************************************************************************
	 *
	 * 		TRANSACTION
	 *
	 * *************************************************************************
	 */



	
	public Attendance getAttendance(int pkId){
  		// Attendance row by _id.
  		return executeSelectOne("select _id,latitude,longitude,timestamp,type from attendance  where _id=?", new String[]{""+pkId},new AttendanceMapper());
  	}

	/**
	 * Attendance rows whose timestamp begins with the formatted date.
	 */
	public List<Attendance> getAttendance(Date date){
		return (List<Attendance>) executeSelect("select _id,latitude,longitude,timestamp,type from attendance  where substr(timestamp,1,8)=?", new String[]{""+ CommonUtils.format(date)},new AttendanceMapper());

	}

	/**
	 * Location row of a party; same query as getPartyUpdateByPartyId.
	 */
	public PartyLocationBean getLocation(int partyId){
		return executeSelectOne("Select _id,party_id,party_name,lat,longitude,type,address,grade_id,grade,area_id,area,user_ids,rating, status,visit_days From party_location Where 1=1 and party_id=?",
				new String[]{""+partyId},new PartyLocationMapper());
	}

	/**
	 * Location row with exactly that party name.
	 */
	public PartyLocationBean getLocationByName(String partyName){
		return executeSelectOne("Select _id,party_id,party_name,lat,longitude,type,address,grade_id,grade,area_id,area,user_ids,rating, status,visit_days From party_location Where 1=1 and party_name=?",
				new String[]{""+partyName},new PartyLocationMapper());
	}

	public PartyLocationBean getLocationById(int id){
		return executeSelectOne("Select _id,party_id,party_name,lat,longitude,type,address,grade_id,grade,area_id,area,user_ids,rating, status,visit_days From party_location Where 1=1 and _id=?",
				new String[]{""+id},new PartyLocationMapper());
	}

	public PartyLocationBean getPartyUpdateByPartyId(int partyId){
		return executeSelectOne("Select _id,party_id,party_name,lat,longitude,type,address,grade_id,grade,area_id,area,user_ids,rating, status,visit_days From party_location Where 1=1 and party_id=?",
				new String[]{""+partyId},new PartyLocationMapper());
	}

	/**
	 * Latest attendance of one day: rows from the start of that day onward are read newest _id
	 * first, and the first whose first eight timestamp characters equal the day in yyyyMMdd is
	 * returned, so rows of later days are passed over even when newer. A timestamp shorter than
	 * eight characters makes substring throw.
	 */
	public Attendance getLatestAttendance(Date dateFilter){
		String dateValue = CommonUtils.format(dateFilter) + "0000";
		List<Attendance> attendances = (List<Attendance>) executeSelect("select _id,latitude,longitude,timestamp,type from attendance  where timestamp >=? "+
				" order by _id desc", new String[]{""+ dateValue},new AttendanceMapper());
		for (Attendance attendance2 : attendances) {
			if(attendance2.getTimestamp().substring(0, 8).equals(CommonUtils.formatDateForDisplay(dateFilter, "yyyyMMdd"))){
				return attendance2;
			}
		}
		return null;
	}

	/**
	 * Return list of order placed by user
	 */
	public List<PartyOrder> getPartyOrder(){
		// Every order newest first, with the count of its queued sync rows.
		List<PartyOrder> orders= (List<PartyOrder>) executeSelect("select _id,remote_id,order_date,order_time, status,party_id," +
				"party_type,party_name,remark,order_amount, area_id as areaId, area as area, " +
				"(select count(1) from sync  where type='order' and object_id=o._id ) as sync , " +
				"order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, " +
				"shipping_info,invoice_no,tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse" +
				" from txn_party_order o  order by order_date desc,order_time desc ",new String[]{},new PartyOrderMapper());
		return  orders;
	}

	/**
	 * Distinct non-empty warehouse names of contacts, leaving out "-1".
	 */
	public List<String> getWareHouse(){
		return (List<String>) executeSelect("Select distinct warehouse from contacts  where warehouse is not null and length(warehouse)>0 And warehouse != '-1' ",
				new String[]{}, new StringMapper());
	}

    /**
     * Find all the Party Order by date, add to list and return it.
     *
     * @param date
     * @return List of PartyOrder
     */
    public List<PartyOrder> getPartyOrder(Date date) {
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  Where order_date=? order by order_date desc,order_time desc ";
        return (List<PartyOrder>) executeSelect(sql, new String[] { CommonUtils.format(date) }, new PartyOrderMapper());
    }

    /**
     * Per product category for the date: summed detail price and number of distinct ordering
     * parties; details whose product is missing are dropped.
     */
    public List<CategoryOrder> getOrderByCategory(Date date) {
      String sql = "Select p.category, sum(pod.price),count (distinct od.party_id) as ordercount  from txn_party_order_detail pod"
             		 + " inner join txn_party_order "
             		 + "od ON(pod.order_id=od._id)  inner join product p ON(pod.product_id=p.remote_id) "
             		 + "Where od.order_date=? group by p.category";
        return (List<CategoryOrder>) executeSelect(sql, new String[] { CommonUtils.format(date) }, new CategoryOrderMapper());
    }

    /**
     * Find all the Party Order by Party, add to list and return it.
     *
     * @param partyId
     * @return List of PartyOrder
     */
    public List<PartyOrder> getPartyOrderByParty(int partyId) {
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  Where party_id=" + partyId;
        return (List<PartyOrder>) executeSelect(sql, new String[0], new PartyOrderMapper());
    }

    /**
     * Find order by specific id, together with its details.
     *
     * @param orderId
     * @return PartyOrder
     */
    public PartyOrder getPartyOrderById(int orderId) {
        // Null when the header is missing; otherwise the detail list is cleared and refilled from
        // the detail table.
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  where _id=" + orderId;
        PartyOrder p = executeSelectOne(sql, new String[0], new PartyOrderMapper());
        if (p == null) {
            return null;
        }
        List<PartyOrderDetail> details = getDetail(orderId);
        p.getLstDetails().clear();
        p.getLstDetails().addAll(details);
        return p;
    }

    /**
     * Fetch all order details of specific order.
     *
     * @param orderId
     * @return List of PartyOrderDetail
     */
    public List<PartyOrderDetail> getDetail(int orderId) {
        // Lines of one order; a line whose product is missing keeps NULL name, type and packing.
        String sql = "select pod._id,pod.product_id,p.name,pod.qty,pod.order_id,pod.free_qty, pod.stock_qty, pod.ex_date,"
        		   + "pod.discount_rate,pod.price,pod.net_rate,p.product_type,p.packing  from txn_party_order_detail pod "
        		   + "left outer join product p ON(pod.product_id=p.remote_id) where order_id=" + orderId;
        return (List<PartyOrderDetail>) executeSelect(sql, new String[0], new PartyOrderDetailMapper());
    }

    /**
     * Find the open (New or Stock) order of a party on a date, with its details.
     *
     * @param date , partyId
     * @return PartyOrder
     */
    public PartyOrder getTodayOrder(Date date,int partyId) {
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  where status IN('New','Stock') and party_id = ?  And order_date=?";
        PartyOrder po = executeSelectOne(sql, new String[] { partyId+"",CommonUtils.format(date) }, new PartyOrderMapper());
        if (po == null) {
            return null;
        }
        // Lines are appended one by one to whatever list the mapper gave the order.
        List<PartyOrderDetail> ll = getDetail(po.getId());
        for (PartyOrderDetail partyOrderDetail : ll) {
            po.addLstDetails(partyOrderDetail);
        }
        return po;
    }

    /**
     * Find the order detail of a product
     *
     * @param productId
     * @return PartyOrderDetail
     */
    public PartyOrderDetail getOrderDetail(int productId) {
        String sql = "select pod._id,pod.product_id,p.name,pod.qty,pod.order_id,pod.free_qty, pod.stock_qty, pod.ex_date,"
				   + "pod.discount_rate,pod.price,pod.net_rate,p.product_type,p.packing  from txn_party_order_detail pod "
				   + "left outer join product p ON(pod.product_id=p.remote_id) where product_id=" + productId;
        // First line for the product across all orders.
        return executeSelectOne(sql, new String[0], new PartyOrderDetailMapper());
    }

    /**
     * Delete all details of an order.
     *
     * @param orderId
     */
    public void deletePartyOrderDetails(int orderId) {
        executeSQL("delete from txn_party_order_detail where order_id=" + orderId, new String[0]);
    }

    public void deletePartyLocation(long partyLocationId) {
        executeSQL("DELETE from party_location where _id=" + partyLocationId, new String[0]);
    }

    public void deleteAttendance(long id) {
        executeSQL("DELETE from attendance where _id=" + id, new String[0]);
    }

    public List<AlertBean> getAlertDetails() {
        String sql = "select _id,user_id,related_user_id,type,name,message,alert_date,lat,lng from alert ";
        return (List<AlertBean>) executeSelect(sql, new String[0], new AlertMapper());
    }

    public List<AppAccsessBean> getAppAccsess() {
        String sql = "select _id,role_id,name,description,access from app_access ";
        return (List<AppAccsessBean>) executeSelect(sql, new String[0], new AppAccsessMapper());
    }

    public List<GradeBean> getGrade() {
        String sql = "select _id,value,monthly_visit,mcl_prefix from grade ";
        return (List<GradeBean>) executeSelect(sql, new String[0], new GradeMapper());
    }

    public Integer getAlertCount() {
        String sql = "select count(*) from alert ";
        return executeSelectOne(sql, new String[0], new IntMapper());
    }

    /**
     * Contact ids in reports of the date; a contact in two reports appears twice. updateVisit uses
     * this list to mark visited plans.
     */
    public List<Integer> getTodayDcr(Date dcrDate) {
        String sql = "Select contact_id from dcr_contact dc inner join dcr on dc.dcr_id=dcr._id" + " where dcr.dcr_date=?";
        return (List<Integer>) executeSelect(sql, new String[] { CommonUtils.format(dcrDate) }, new IntMapper());
    }

    /**
     * Report id of the date that contains the contact; the first match.
     */
    public Integer getTodayDcrByContactId(Date dcrDate,Integer contactId) {
        String sql = "Select dc.dcr_id from dcr_contact dc inner join dcr on dc.dcr_id=dcr._id where dcr.dcr_date=? and dc.contact_id=? ";
        Integer dcrId = executeSelectOne(sql, new String[] { CommonUtils.format(dcrDate),contactId+"" }, new IntMapper());
        return dcrId;
    }

    /**
     * Planned party ids of the user on the date, each mapped to its plan remark; a later row for
     * the same party replaces an earlier one.
     */
    public Map<Integer,String> getTodayPlan(Date dcrDate,Long userId) {
        String sql = "Select party_id,remark from tour_plan dc  where party_id is not null and dc.plan_date=? And user_id=?";
        Cursor c = executeSelect(sql, new String[] { CommonUtils.format(dcrDate),userId+"" });
        Map<Integer,String> lst=new HashMap<>();
        while (c.moveToNext()) {
            lst.put(c.getInt(0),c.getString(1));
        }
        c.close();
        return lst;
    }

    /**
     * Parties checked in on the date, repeated per visit.
     */
    public List<Integer> getTodayCheckIn(Date checkInDate) {
        String sql = "select party_id from party_visit where visit_date=?";
        return (List<Integer>) executeSelect(sql, new String[] { CommonUtils.format(checkInDate) }, new IntMapper());
    }

    /**
     * Parties that both checked in and out on the date.
     */
    public List<Integer> getTodayCheckOut(Date checkInDate) {
        String sql = "select party_id from party_visit where visit_date=? and out_time is not null";
        return (List<Integer>) executeSelect(sql, new String[] { CommonUtils.format(checkInDate) }, new IntMapper());
    }

    /**
     * One plan per work area; the other columns come from one row of each group.
     */
    public List<TourPlanBean> getMtpArea() {
        String sql = "select  p._id ,  p.remote_id  , p.pob , p.remark , p.party_id , p.title , p.plan_date ,p.work_area_id ,p.work_area ,"
                   + "p.user_id ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,"
                   + "p.active,wt.type as wType,p.party_type_id,p.work_with_id,p.user_name from tour_plan p left outer join work_type wt "
                   + "ON(wt.remote_id=p.worktype_id)  GROUP BY work_area ORDER BY plan_date ASC";
        return (List<TourPlanBean>) executeSelect(sql, new String[0], new TourPlanMapper());
    }

    public List<BrochureBean> getBrochureByLocalId() {
        // Appends " and ...", so SQLs.sel_brochure must already end inside a WHERE clause and use
        // alias f for the file table; this lists brochures with files not yet downloaded.
        String sql = SQLs.sel_brochure + " and f.local_path IS NULL";
        return (List<BrochureBean>) executeSelect(sql, new String[0], new BrochureMapper());
    }

    /**
     * Fetch all the Brochures.
     *
     * @return List of BrochureBean
     */
    public List<BrochureBean> getBrochure() {
        String sql = SQLs.sel_brochure;
        return (List<BrochureBean>) executeSelect(sql, new String[0], new BrochureMapper());
    }

    public boolean hasBrochure() {
        String sql = "Select count(1) FROM brochure b";
        Integer count = executeSelectOne(sql, new String[0], new IntMapper());
        return count > 0;
    }

    public BrochureBean getBrochureById(int brochureId) {
        // Same suffix rule as above; the first row for the brochure's files.
        String sql = SQLs.sel_brochure + " and f.brochure_id=" + brochureId;
        return executeSelectOne(sql, new String[0], new BrochureMapper());
    }

    /**
     * True once a local path is recorded for the file.
     */
    public boolean isDownloaded(int fileId) {
        String sql = "Select count(1) from brochure_file where file_id=? and local_path is not null ";
        Integer count = executeSelectOne(sql, new String[] { fileId + "" }, new IntMapper());
        return count > 0;
    }

    /**
     * Runs a raw query. Index 0 holds the result cursor (or null when empty),
     * index 1 a one-column cursor with "Success" or the error message.
     */
    public ArrayList<Cursor> getData(String query) {
        // Uses the field directly, without ensure() or isOpen(), so the database must already be
        // open.
        SQLiteDatabase db = database;
        String[] columns = new String[] { "mesage" };
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);
        try {
            Cursor c = db.rawQuery(query, null);
            Cursor2.addRow(new Object[] { "Success" });
            alc.set(1, Cursor2);
            // A cursor with rows is moved to its first row and returned at index 0; an empty
            // result leaves index 0 null.
            if (null != c && c.getCount() > 0) {
                alc.set(0, c);
                c.moveToFirst();
                return alc;
            }
            return alc;
        } catch (SQLException sqlEx) {
            Log.d("printing exception", sqlEx.getMessage());
            Cursor2.addRow(new Object[] { "" + sqlEx.getMessage() });
            alc.set(1, Cursor2);
            return alc;
        } catch (Exception ex) {
            Log.d("printing exception", ex.getMessage());

            Cursor2.addRow(new Object[] { "" + ex.getMessage() });
            alc.set(1, Cursor2);
            return alc;
        }
    }

    /**
     * Queued rows of one type, one per object.
     */
    public List<IdValue> getFilesObjectToSync(String type) {
        String sql = "select object_id,type,timestamp,status from sync s   where s.type = ?  group by s.object_id";
        return (List<IdValue>) executeSelect(sql, new String[] { type }, new IdValueMapper());
    }

    public List<IdValue> getPaymentAttachmentObjectToSync() {
        // Queued PaymentFiles rows, one per object.
        String sql = "select object_id,type,timestamp,status from sync s where s.type='PaymentFiles'  group by s.object_id ";
        return (List<IdValue>) executeSelect(sql, new String[0], new IdValueMapper());
    }

    public OrderFiles getDocumentById(Integer orderId) {
        String sql = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id "
                   + "From order_files Where 1=1 and _id=" + orderId;
        return executeSelectOne(sql, new String[0], new OrderFileMapper());
    }

    /**
     * Removes queued rows of one object whatever their status, unlike cleanSync(List).
     */
    public void cleanSync(String type, long id) {
        executeSQL("delete from sync where type=? and object_id=? ", new String[] { type, id + "" });
    }

    public List<ContactData> getAllContacts() {
        String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,"
        		   + "c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  "
                   + "From contacts c  where 1=1";
        return (List<ContactData>) executeSelect(sql, new String[0], new ContactListMapper());
    }

    public void insertUpdatePartyMapping(PartyMappingBean obj) {
        insertUpdateBean(obj);
    }

    public void deleteProductAnlysis(Long parytId, Long productId) {
        executeSQL("Delete from product_analysis where party_id=? and product_id=?", new String[] { parytId + "", productId + "" });
    }

    /**
     * Saves the analysis, then replaces the party's brands for that product: old rows are deleted
     * and each brand is inserted with a cleared id and the party id.
     */
    public void insertUpdateProductAnlysis(ProductAnalysisBean obj) {
        insertUpdateBean(obj);
        deleteBrands(obj.getPartyId(), obj.getProductId());
        for(BrandBean bd:obj.getListBrand()) {
            bd.setId(null);
            bd.setPartyId(obj.getPartyId());
            insertUpdateBrand(bd);
        }
    }
    public void deleteClientTarget(Long parytId, Long productId) {
        executeSQL("Delete from client_target where party_id=? and product_id=?", new String[] { parytId + "", productId + "" });
    }

    public void insertUpdateClientTarget(ClientTarget obj) {
        insertUpdateBean(obj);
    }

    public void insertUpdateProdAnlysis(ProductAnalysisBean obj) {
        insertUpdateBean(obj);
    }
    public void deleteBrands(long partyId,long productId){

        executeSQL("delete from brand where party_id=? and product_id=?", new String[] { partyId+"",productId+"" });
    }
    public void insertUpdateBrand(BrandBean obj) {
        insertUpdateBean(obj);
    }

    /**
     * Products linked to a party under one related id; the join uses the product's local _id.
     */
    public List<Product> getPartyProducts(Integer partyId,Integer type) {
        String sql = "select p._id ,p.remote_id,p.name ,p.description,p.net_rate,margin_rate,p.allow_price,p.allow_sample,p.saleable"
                + ",p.mrp,p.pts,p.scheme,p.detailing,p.allow_free from  party_product pp " +
                " inner join product p on (pp.product_id = p._id)  where 1=1 and pp.party_id=? and pp.related_id=?";
        return (List<Product>)executeSelect(sql,new String[] {partyId+"",type+""},new ProductMapper());
    }

    /**
     * First product link of the party under that related id.
     */
    public ProductAnalysisBean getPartyProductById(Integer id,Integer type) {
        String sql = "select _id,party_id,related_id,product_id,qty,remark from party_product where 1=1 and party_id=? and related_id=?";
        return executeSelectOne(sql, new String[] { id+"",type+"" }, new ProductAnalysisMapper());
    }

    public ProductAnalysisBean getPartyProductById(Integer id) {
        String sql = "select _id,party_id,related_id,product_id,qty,remark from party_product where 1=1 and _id=?";
        return executeSelectOne(sql, new String[] { id+"" }, new ProductAnalysisMapper());
    }

    public BrandBean getProductCompetitorById(Integer id) {
        String sql = "select _id,party_id,related_id,product_id,qty,brand,company,price from product_competitor where 1=1 and _id=?";
        return executeSelectOne(sql, new String[] { id+"" }, new BrandMapper());
    }

    public BrochureTracking getBrochureTracking(Integer id) {
        String sql = "select _id,partyId,brochureId,display_date,startTime,endTime,lat,lng,remark from brochure_tracking where 1=1 and _id=?";
        return executeSelectOne(sql, new String[] { id+"" }, new BrochureTrackingMapper());
    }

    public PartyMappingBean getPartyMappingById(Integer id) {
        String sql = "select  _id,party_id,related_id from party_mapping where _id=?";
        return executeSelectOne(sql, new String[] { id+"" }, new PartyMappingMapper());
    }


    public DcrFiles getDCRFileById(Integer id) {
        String sql = "Select _id,report_date,image_path,image_type,remote_id,url,sync From dcr_files Where 1=1 and _id=" + id;
        return executeSelectOne(sql, new String[0], new DcrFileMapper());
    }

    /**
     * Files attached to either of two order ids.
     */
    public List<OrderFiles> getFileByOrderId(Integer id1,Integer id2) {
        String sql = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id "
                   + "From order_files Where 1=1 and (order_id=? OR order_id=?) ";
        return (List<OrderFiles>)executeSelect(sql,new String[] { id1.toString(),id2.toString() },new OrderFileMapper());
    }
    /**
     * Files of one type dated on the date.
     */
    public List<OrderFiles> getFileByDate(String type,Date date) {
        String sql = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id "
                + "From order_files Where 1=1 and file_type=?  and file_date=?";
        List<OrderFiles> ordFiles = (List<OrderFiles>)executeSelect(sql,new String[] { type,CommonUtils.format(date) },new OrderFileMapper());
        return ordFiles;
    }


    public List<PartyPaymentBean> getPartyPayment() {
        String sql = "select _id,party_id,party_type,payment_type,payment_date,payment_time,dr_cr,amount,remote_id,receipt_no,"
        		   + "invoice_no,invoice_date,timestamp,invoice_id,remark,payee_bank,payee_branch,bank,bank_branch, reference,cheque_date"
        		   + " from party_payment ";
        return (List<PartyPaymentBean>) executeSelect(sql, new String[0], new PartyPaymentMapper());
    }

    public List<PartyPaymentBean> getPartyPaymentByInvoiceId(long invoiceId) {
        String sql = "select _id,party_id,party_type,payment_type,payment_date,payment_time,dr_cr,amount,remote_id,receipt_no,"
        		   + "invoice_no,invoice_date,timestamp,invoice_id,remark,payee_bank,payee_branch,bank,bank_branch, reference,cheque_date "
        		   + "from party_payment  where invoice_id=?";
        return (List<PartyPaymentBean>) executeSelect(sql, new String[] {invoiceId+""}, new PartyPaymentMapper());
    }

    public PartyPaymentBean getPartyPaymentById(int id) {
        String sql = "select _id,party_id,party_type,payment_type,payment_date,payment_time,dr_cr,amount,remote_id,receipt_no,"
        		   + "invoice_no,invoice_date,timestamp,invoice_id,remark,payee_bank,payee_branch,bank,bank_branch, reference,cheque_date"
        		   + " from party_payment  WHERE _id="+id;
        Object obj = executeSelectOne(sql, new String[0], new PartyPaymentMapper());
        return (PartyPaymentBean) obj;
    }
    public ProductAnalysisBean getProductAnalysisById(long prodId) {
        String sql = "select a._id,a.party_id,a.product_id,a.sale_qty,a.remark,a.remote_id  from product_analysis a" +
                " inner join product p ON(a.product_id=p.remote_id) WHERE a._id="+prodId+"";
        Object obj = executeSelectOne(sql, new String[0], new ProductAnalysisMapper());
        return (ProductAnalysisBean) obj;
    }

    /**
     * Product analysis rows of a party, each given the brand list for the same party and product;
     * rows whose product is missing are dropped by the inner join.
     */
    public List<ProductAnalysisBean> getProductAnalysisByPartyId(long partyId) {
        String sql = "select a._id,a.party_id,a.product_id,a.sale_qty,a.remark,a.remote_id  from product_analysis a" +
                " inner join product p ON(a.product_id=p.remote_id) WHERE a.party_id="+partyId+"";
        List l = (List<ProductAnalysisBean>)executeSelect(sql, new String[0], new ProductAnalysisMapper());
        List<BrandBean> pb;
        for(ProductAnalysisBean pab:(List<ProductAnalysisBean>)l){
        	pb = getBrandList(pab.getPartyId(), pab.getProductId());
            pab.setListBrand(pb);
        }
        return l;
    }

    public ProductAnalysisBean getProductAnalysisByProductId(long pId,long partyId) {
        String sql = "select a._id,a.party_id,a.product_id,a.sale_qty,a.remark,a.remote_id  from product_analysis a" +
                " inner join product p ON(a.product_id=p.remote_id) WHERE product_id="+pId+" and party_id="+partyId+"";
        Object obj = executeSelectOne(sql, new String[0], new ProductAnalysisMapper());
        return (ProductAnalysisBean) obj;
    }

    public BrandBean getBrandById(long prodId) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE _id="+prodId+"";
        Object obj = executeSelectOne(sql, new String[0], new BrandMapper());
        return (BrandBean) obj;
    }
    public List<BrandBean> getBrandList(long partyId, long productId) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE party_id="+partyId+"" +
                " and product_id="+productId+"";
        List<BrandBean> obj = (List<BrandBean>)executeSelect(sql, new String[0], new BrandMapper());
        return  obj;
    }

    public List<BrandBean> getBrandByParty(long partyId) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE party_id="+partyId+"";
        List<BrandBean> obj = (List<BrandBean>)executeSelect(sql, new String[0], new BrandMapper());
        return  obj;
    }

    /**
     * Returns a list even though _id matches at most one row.
     */
    public List<BrandBean> findBrandById(int id) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE _id="+id+"";
        List<BrandBean> obj = (List<BrandBean>)executeSelect(sql, new String[0], new BrandMapper());
        return  obj;
    }

    /**
     * Logs an error once per line number and tag pair; a repeat is dropped.
     */
    public void insertError(ErrorBean bean) {
        int count = executeSelectOne("Select count(1) from error_log where line_number=" + bean.getLineNumber() + " And tag=?", new String[]{String.valueOf(bean.getTag())}, new IntMapper());
        if (count == 0) {
            insertUpdateBean(bean);
        }
    }

    /**
     * The five most recent errors by date and time.
     */
    public List<ErrorBean> getUnSyncError() {
        List<ErrorBean> errorBeanList = (List<ErrorBean>) executeSelect("select _id,error_text,tag,error_date,error_time,line_number from error_log " + " order by error_date desc ,error_time desc limit 5", new String[]{}, new ErrorMapper());
        return errorBeanList;
    }

    public List<SyncResult> getSyncLog() {
        List<SyncResult> errorBeanList = (List<SyncResult>) executeSelect("select _id,ts,inet,track,up_size,down_size,msg,status from sync_log ", new String[]{}, new SynclogMapper());
        return errorBeanList;
    }

    /**
     * Deletes only errors already marked by updateErrorLog, so errors logged after that mark stay.
     */
    public void deleteErrorLog() {
        executeSQL("delete from error_log where sync=1");
    }

    public void deleteSyncLog() {
        executeSQL("delete from sync_log");
    }

    /**
     * Marks every stored error as synced.
     */
    public void updateErrorLog() {
        executeSQL("update error_log set sync=1");
    }

    /**
     * Distinct contacts reported on the date in active reports and entries, counted only when
     * their party type has call_ratio=1; contacts lacking a contacts row or party type are not
     * counted.
     */
    public int getVisitCount(Date date) {

        Integer count = executeSelectOne("Select count(distinct dc.contact_id) from dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id) inner join contacts c ON(dc.contact_id=c.remote_id)" +
                "inner join party_type pt ON(pt.remote_id=c.party_type_id) Where pt.call_ratio=1 and dcr.active=1 And dc.active=1  And dcr.dcr_date=? ", new String[]{CommonUtils.format(date)}, new IntMapper());

        return count;
    }

    /**
     * Order count and summed amount for the date in one StringValue.
     */
    public StringValue getOrderValue(Date date) {
        StringValue sv = executeSelectOne("Select count(1),sum(order_amount) from txn_party_order Where order_date=? ", new String[]{CommonUtils.format(date)}, new StringValueMapper());
        return sv;
    }



    /**
     * Builds today's dashboard numbers, one query each. Calls are distinct non-field work types
     * used in today's active reports plus distinct contacts in today's active entries: one
     * non-field type and four contacts give 5. Pending plans are today's party plans neither
     * reported today nor with last_visit_date today. Unread messages, alerts and broadcasts treat
     * read=0 and NULL alike.
     */
    public DashboardCounter getCounters() {
        DashboardCounter counter = new DashboardCounter();
        Calendar cal = Calendar.getInstance();

        Integer callCount = executeSelectOne("Select count(distinct dcr.work_type_id) from dcr inner join work_type wt ON(dcr.work_type_id=wt.remote_id)" +
                        " Where dcr.active=1 And wt.type NOT IN('F')  And dcr.dcr_date=?",
                new String[]{CommonUtils.format(cal.getTime())}, new IntMapper());

        Integer doctorCallCount = executeSelectOne("Select count(distinct dc.contact_id) from dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id)" +
                        " Where dcr.active=1 And dc.active=1  And dcr.dcr_date=?",
                new String[]{CommonUtils.format(cal.getTime())}, new IntMapper());

        // Sum of both counts, as described above.
        callCount = callCount + doctorCallCount;
        counter.setCall(callCount);
        Integer planPending =
                executeSelectOne("Select count(1) from tour_plan tp " +
                                "Where tp.plan_date=? and tp.party_id is not null and tp.party_id NOT IN(Select dc.contact_id from dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id) Where dcr.dcr_date=? ) " +
                                " and tp.party_id NOT IN(Select remote_id from contacts where last_visit_date=?) ",
                        new String[]{CommonUtils.format(cal.getTime()), CommonUtils.format(cal.getTime()), CommonUtils.format(cal.getTime())}, new IntMapper());
        counter.setPlanPending(planPending);

        Integer contactCount = executeSelectOne("Select count(distinct remote_id) from contacts ", new String[]{}, new IntMapper());
        counter.setContacts(contactCount);

        /* count of celebration*/
        Integer cele = executeSelectOne("Select count(*) from contacts where (substr(anniversary,5)=?" +
                        "  OR substr(dob,5)=?) And remote_id NOT IN(Select u_key from read_status where status_date=?) " +
                        " ",
                new String[]{CommonUtils.formatMonthDay(cal.getTime()), CommonUtils.formatMonthDay(cal.getTime()), CommonUtils.format(cal.getTime())}, new IntMapper());
        // Today's birthdays and anniversaries whose contact has no read_status row dated today.
        counter.setBirthdayAnniversary(cele);

        /* upcoming celebration*/
        Calendar cal1 = Calendar.getInstance();
        // Upper end of the upcoming window; the lower end excludes today, so today's dates only
        // appear in the celebration count above.
        cal1.add(Calendar.DAY_OF_YEAR, 7);
        Integer celeUpComing = executeSelectOne("Select count(1) from contacts where (substr(anniversary,5)>? And substr(anniversary,5)<=?) OR (  substr(dob,5)>?" +
                        "  And substr(dob,5)<=?) ",
                new String[]{CommonUtils.formatMonthDay(cal.getTime()), CommonUtils.formatMonthDay(cal1.getTime()), CommonUtils.formatMonthDay(cal.getTime()), CommonUtils.formatMonthDay(cal1.getTime())}, new IntMapper());
        counter.setUpcomingbirthdayAnniversary(celeUpComing);


        Integer message = executeSelectOne("Select count(1) from push_notification where (read=0 or read is null)", new String[]{}, new IntMapper());
        counter.setMessage(message);

        Integer alert = executeSelectOne("Select count(1) from alert Where (read=0 or read is null)", new String[]{}, new IntMapper());
        counter.setAlert(alert);

        Integer order = executeSelectOne("Select count(1) from txn_party_order Where order_date=? ", new String[]{CommonUtils.format(cal.getTime())}, new IntMapper());
        counter.setOrder(order);

        Integer broadcast = executeSelectOne("Select count(1) From broadcast Where (read=0 or read is null)", new String[]{}, new IntMapper());
        counter.setBroadcast(broadcast);
        return counter;
    }


    public List<ChattingBean> getChattingHistory(int fromId, int toId) {
        String where = " WHERE (from_id=" + fromId + " and to_id=" + toId + ") or (from_id=" + toId + " and to_id=" + fromId + ")";
        // Both directions of the conversation, oldest first.
        List<ChattingBean> beanList = (List<ChattingBean>) executeSelect("select _id,from_id,from_name,to_id,msg ,msg_date,msg_timestamp,to_type,sync,read_status,remote_id from chat " + where + " order by msg_timestamp", new String[]{}, new ChattingMapper());
        return beanList;
    }

    public void insertUpdatePushMsg(PushMsgBean notifBean) {
        insertUpdateBean(notifBean);
    }

    public List<PushMsgBean> getPushMsgHistory() {
        List<PushMsgBean> beanList = (List<PushMsgBean>) executeSelect("select  _id, notif_date, title, message, type,notif_time,remote_id,user_id,report_date from push_notification where 1=1 " + " order by _id desc", new String[]{}, new PushMsgMapper());
        return beanList;
    }

    /**
     * Overwrites the check-in coordinates of one visit.
     */
    public void updatePartyCheckIn(Integer id, String lat, String lng) {
        String sql = "update party_visit set lat=? , lng=?  where _id=" + id;
        executeSQL(sql, new String[]{String.valueOf(lat), String.valueOf(lng)});
    }

    public void insertUpdatePartyCheckIn(PartyCheckInBean partyCheckIn) {
        insertUpdateBean(partyCheckIn);
    }

    /**
     * Records the check-out time and place of one visit; the numbers are bound as text.
     */
    public void updatePartyCheckOut(Integer id, String outTime, double lat, double lng) {
        String sql = "update party_visit set out_time=?,out_lat=?,out_lng=? where _id=" + id;
        executeSQL(sql, new String[]{String.valueOf(outTime), String.valueOf(lat), String.valueOf(lng)});
    }

    /**
     * Today's visit of the party as party id and active flag; the first row.
     */
    public IdValue getPartyCheckInById(Integer id) {
        IdValue idv = executeSelectOne("select party_id,active from party_visit where 1=1 and party_id=? and visit_date=?", new String[]{"" + id, CommonUtils.format(Calendar.getInstance().getTime())}, new IdValueMapper());
        return idv;
    }

    /**
     * Latest check-in of the party today, joined to contacts.
     */
    public PartyCheckInBean getPartyCheckInByParty(Integer id) {
        PartyCheckInBean chk = executeSelectOne("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv.party_id=? and pv.visit_date=? order by pv.in_time desc limit 1", new String[]{"" + id, CommonUtils.format(Calendar.getInstance().getTime())}, new PartyCheckInMapper());
        return chk;

    }

    /**
     * 0 when the party has no visit today, 2 when its latest visit has an out time, 1 when the
     * latest is still open; only the latest visit is read.
     */
    public int getCheckinOutStatus(Integer id) {
        List<PartyCheckInBean> chkList = (List<PartyCheckInBean>) executeSelect("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv.party_id=? and pv.visit_date=? order by pv.in_time desc limit 1", new String[]{"" + id, CommonUtils.format(Calendar.getInstance().getTime())}, new PartyCheckInMapper());
        if (chkList.isEmpty()) {
            return 0;
        }
        for (PartyCheckInBean chkInfo : chkList) {
            if (!CommonUtils.isEmpty(chkInfo.getOutTime())) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Check-ins of the date joined to contacts.
     */
    public List<PartyCheckInBean> getCheckInByDate(Date date) {
        List<PartyCheckInBean> chkList = (List<PartyCheckInBean>) executeSelect("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv.visit_date=? ", new String[]{CommonUtils.format(date)}, new PartyCheckInMapper());
        return chkList;
    }
    public PartyCheckInBean getCheckInById(Integer id) {
        PartyCheckInBean chk = executeSelectOne("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv._id=?", new String[]{"" + id}, new PartyCheckInMapper());
        return chk;
    }

    /**
     * Deletes a visit only once it has an out time; open visits stay.
     */
    public void deleteCheckInById(Integer id) {
        executeSQL("delete from party_visit where _id=? and out_time is not null ", new String[]{"" + id});
    }

    public void insertUpdateUserParty(UserPartyBean userParty) {
        insertUpdateBean(userParty);
    }

    public List<PartyInvoiceBean> getPartyInvoice() {
        List<PartyInvoiceBean> invoiceBeanList = (List<PartyInvoiceBean>) executeSelect("select i._id,i.remote_id,i.party_id,i.invoice_date,i.invoice_no,i.due_date,i.due_amount,i.remark,i.party_name,i.party_type,i.area,i.amount,i.status,i.received_amount,message from party_invoice i ", new String[]{}, new PartyInvoiceMapper());
        return invoiceBeanList;
    }

    public PartyInvoiceBean getPartyInvoiceById(int id) {
        String where = " WHERE _id=" + id;
        PartyInvoiceBean bean = executeSelectOne("select i._id,i.remote_id,i.party_id,i.invoice_date,i.invoice_no,i.due_date,i.due_amount,i.remark,i.party_name,i.party_type,i.area,i.amount,i.status,i.received_amount,message from party_invoice i " + where, new String[]{}, new PartyInvoiceMapper());
        return bean;
    }

    public PartyInvoiceBean getPartyInvoiceByRemoteId(int id) {
        String where = " WHERE remote_id=" + id;
        PartyInvoiceBean bean = executeSelectOne("select i._id,i.remote_id,i.party_id,i.invoice_date,i.invoice_no,i.due_date,i.due_amount,i.remark,i.party_name,i.party_type,i.area,i.amount,i.status,i.received_amount,message from party_invoice i " + where, new String[]{}, new PartyInvoiceMapper());
        return bean;
    }

    public List<PartyInvoiceBean> getPartyInvoiceByPartyId(int id) {
        String where = " WHERE party_id=" + id;
        List<PartyInvoiceBean> invoiceList = (List<PartyInvoiceBean>) executeSelect("select i._id,i.remote_id,i.party_id,i.invoice_date,i.invoice_no,i.due_date,i.due_amount,i.remark,i.party_name,i.party_type,i.area,i.amount,i.status,i.received_amount,message from party_invoice i " + where, new String[]{}, new PartyInvoiceMapper());
        return invoiceList;
    }

    /**
     * True when the party has a row in party_invoice.
     */
    public boolean hasPayment(int partyId) {
        String where = " WHERE party_id=" + partyId;
        int count = executeSelectOne("select count(1) from party_invoice  " + where, new String[]{}, new IntMapper());
        return count > 0;
    }

    public void insertUpdateInvoice(PartyInvoiceBean invoiceBean) {
        insertUpdateBean(invoiceBean);
    }

    /**
     * Distinct categories with NULL and empty both shown as "NA", sorted; the set drops repeats
     * that this folding creates.
     */
    public List<String> getAllCategory() {
        List<String> list = (List<String>) executeSelect("select distinct  ifnull(category,'NA') from contacts ", new String[]{}, new StringMapper());
        Set<String> catList = new HashSet<>();
        for (String cat : list) {
            if (CommonUtils.isEmpty(cat))
                cat = "NA";
            catList.add(cat);
        }
        List<String> categoryList = new ArrayList<>(catList);
        Collections.sort(categoryList);
        return categoryList;
    }

    public void insertUpdateStudyMaterial(StudyMaterialBean materialBean) {
        insertUpdateBean(materialBean);
    }

    /**
     * Saves the survey and rebuilds its questions: question rows of the survey are deleted, then
     * each question is saved and its options deleted and saved again. getqList and getOptList must
     * be non-null.
     */
    public void insertupdateSurvey(SurveyBean survey) {
        insertUpdateBean(survey);
        executeSQL("delete from survey_question where survey_id=" + survey.getRemoteId());
        for (QuestionBean que : survey.getqList()) {
            insertUpdateBean(que);
            executeSQL("delete from survey_question_option where question_id=" + que.getRemoteId());
            for (QuestionOptionBean opt : que.getOptList()) {
                insertUpdateBean((opt));
            }
        }
    }

    public void deleteAllSurveys() {
        executeSQL("delete from survey ");
    }

    public void deleteAllSurveParty() {
        executeSQL("delete from survey_party ");
    }

    public void insertupdateSyncLog(SyncResult syncResult) {
        insertUpdateBean(syncResult);
    }

    public void insertupdateQue(QuestionBean question) {
        insertUpdateBean((question));
    }

    public void insertupdateQueOption(QuestionOptionBean option) {
        insertUpdateBean((option));
    }

    public void insertupdateSurveyParty(SurveyParty surveyParty) {
        insertUpdateBean((surveyParty));
    }

    public void insertupdateSurveyResult(SurveyResult result) {
        insertUpdateBean(result);
    }

    public void insertupdateSurveyResponse(SurveyResponse response) {
        insertUpdateBean(response);
    }

    public void insertupdateTranningModule(TranningModuleBean bean) {
        insertUpdateBean(bean);
    }

    public void insertupdateTestPaper(TestPaperBean testPaperBean) {
        insertUpdateBean(testPaperBean);
    }

    public void insertupdateTestQue(TestQuestionBean quetion) {
        insertUpdateBean(quetion);
    }

    public void insertupdateTestQueOption(TestQuestionOptionBean questionOption) {
        insertUpdateBean(questionOption);
    }

    public void insertupdateTestResult(TestResultBean result) {
        insertUpdateBean(result);
    }

    public List<StudyMaterialBean> getStudyMaterial() {
        List<StudyMaterialBean> mtrList = (List<StudyMaterialBean>) executeSelect("select  _id, test_id, html_content, url, local_path, type from study_material ", new String[]{}, new StudyMaterialMapper());
        return mtrList;
    }

    public List<SurveyBean> getSurvey() {
        // total counts the survey's parties with status 0.
        List<SurveyBean> surveyList = (List<SurveyBean>) executeSelect("select _id, remote_id, title, start_date, end_date, desc,(select count(*) from survey_party where status=0 and survey_id=remote_id) as total from survey ", new String[]{}, new SurveyMapper());
        return surveyList;
    }

    public List<SurveyBean> getSurvey(Integer partyId) {
        // Surveys still pending for the party.
        List<SurveyBean> surveyList = (List<SurveyBean>) executeSelect("select _id, remote_id, title, start_date, end_date, desc,(select count(*) from survey_party where status=0 and survey_id=remote_id) as total from survey " + " where remote_id in (select survey_id from survey_party where status=0 and party_id=?) ", new String[]{"" + partyId}, new SurveyMapper());
        return surveyList;
    }

    public boolean hasSurvey(Integer partyId) {
        // True when the party has any survey at status 0.
        int count = executeSelectOne("select count(1) from survey_party where status=0 and party_id=?", new String[]{"" + partyId}, new IntMapper());
        return count > 0;
    }

    public SurveyBean getSurveyById(Integer id) {
        String where = " where remote_id=" + id;
        SurveyBean bean = executeSelectOne("select _id, remote_id, title, start_date, end_date, desc,(select count(*) from survey_party where status=0 and survey_id=remote_id) as total from survey " + where, new String[]{}, new SurveyMapper());
        return bean;
    }

    public List<QuestionBean> getSurveyQuestions() {
        List<QuestionBean> surveyQuestionList = (List<QuestionBean>) executeSelect("select _id,remote_id,survey_id, title, type, require from survey_question ", new String[]{}, new QuestionMapper());
        return surveyQuestionList;
    }

    /**
     * One flat row per survey, party, question and option; a question without options appears once
     * with NULL option columns.
     */
    public List<SurveyQuestionBean> getSurveyQuestionView(Integer id, Integer partyId) {
        List<SurveyQuestionBean> surveyList = (List<SurveyQuestionBean>) executeSelect("select s._id, s.remote_id, s.title, s.start_date, s.end_date, s.desc,p.party_id, p.tracking_id,p.status,q.remote_id,q.title,q.type,q.require,o.remote_id,o.title from survey s inner join survey_party p on (s.remote_id=p.survey_id)inner join survey_question q on (s.remote_id=q.survey_id)left outer join survey_question_option o on (q.remote_id=o.question_id)where s.remote_id=? and p.party_id=?", new String[]{"" + id, "" + partyId}, new SurveyQuestionBeanMapper());
        return surveyList;
    }

    public List<QuestionOptionBean> getQuestionOption() {
        List<QuestionOptionBean> surveyQuestionList = (List<QuestionOptionBean>) executeSelect("select _id, remote_id, title from survey_question_option ", new String[]{}, new QuestionOptionMapper());
        return surveyQuestionList;
    }

    public List<SurveyParty> getSurveyParty(Integer id) {
        List<SurveyParty> surveyList = (List<SurveyParty>) executeSelect("select _id, survey_id , party_id, tracking_id, status from survey_party where survey_id=?", new String[]{"" + id}, new SurveyPartyMapper());
        return surveyList;
    }

    public SurveyParty getSurveyPartyById(Integer id) {
        // First survey link of the party.
        String where = " where party_id=" + id;
        SurveyParty party = executeSelectOne("select _id, survey_id , party_id, tracking_id, status from survey_party" + where, new String[]{}, new SurveyPartyMapper());
        return party;
    }

    public Integer getPartySurveyCount(Integer partyId) {
        // Count of surveys pending for the party.
        String where = " where status=0 and party_id=" + partyId;
        Integer count = executeSelectOne("select count(*) from survey_party" + where, new String[]{}, new IntMapper());
        return count;
    }

    public List<PartyVisitBean> getSurveyParties(Integer surveyId) {
        List<PartyVisitBean> beanList = new ArrayList<>();
        String where = " where sp.status=0 and sp.survey_id=?";
        // Pending parties of a survey with contact details; parties without a contacts row are
        // dropped.
        beanList = (List<PartyVisitBean>) executeSelect("select sp._id, sp.survey_id , sp.party_id, sp.tracking_id, sp.status,c.first_name,c.city,c.area,c.type,c.party_type_id from survey_party sp inner join contacts c on (c.remote_id=sp.party_id) " + where, new String[]{"" + surveyId}, new PartyVisitMapper());

        return beanList;
    }

    public List<SurveyResultBean> getSurveyResult() {
        List<SurveyResultBean> surveyList = (List<SurveyResultBean>) executeSelect("select _id, response_id, question_id, option_id, option_text  from survey_result ", new String[]{}, new SurveyResultBeanMapper());
        return surveyList;
    }

    public SurveyResponse getSurveyResponceById(int id) {
        // Response by _id joined to its result rows; a response without results is not found
        // because of the inner join.
        SurveyResponse resp = executeSelectOne("select sr._id,sr.survey_id ,sr.party_id ,sr.response_datetime,sr.feedback,r._id, r.question_id, r.option_id, r.option_text from survey_response sr inner join survey_result r on (sr._id=r.response_id) " + " where sr._id=?", new String[]{"" + id}, new SurveyResponseMapper());
        return resp;

    }

    public SurveyResult getSurveyResultById(int id) {
        SurveyResult resp = executeSelectOne("select _id, response_id, question_id, option_id, option_text  from survey_result " + " where _id=?", new String[]{"" + id}, new SurveyResultMapper());
        return resp;
    }

    public List<TranningModuleBean> getTranningModule() {
        List<TranningModuleBean> surveyList = (List<TranningModuleBean>) executeSelect("select _id , remote_id, title, desc from tranning_module", new String[]{}, new TranningModuleMapper());
        return surveyList;
    }

    public List<TestPaperBean> getTestPaper() {
        List<TestPaperBean> testList = (List<TestPaperBean>) executeSelect("select _id, remote_id, title, desc, interactive from test_paper", new String[]{}, new TestPaperMapper());
        return testList;
    }

    public List<TestResultBean> getTestResult() {
        return (List)
                executeSelect("select _id, test_id, question_id, response_datetime, option_id, option_text from test_result",
                        new String[]{},
                        new TestResultMapper());
    }

    public List<TravelRate> getTravelRates(){
        return (List)
                executeSelect("select _id, min_distance, max_distance, rate from travel_rate",
                        new String[]{},
                        new TravelRateMapper());

    }
    public List<TestQuestionBean> getTestQuestion() {
        return (List)
                executeSelect("select _id, test_id, question_id, title, desc, type, track, require from test_question",
                        new String[]{},
                        new TestQuestionMapper());
    }

    public List<TestQuestionOptionBean> getTestQuestionOption() {
        return (List)
                executeSelect("select _id, question_id, option_id, option_text, title from test_question_option",
                        new String[]{},
                        new TestQuestionOptionMapper());
    }
    /**
     * Finds one locality by name inside a country, state and city, ignoring case; null unless all
     * four are non-empty. getPlaces narrows the candidates and this loop returns the first name
     * match.
     */
    public AreaMaster findArea(String country,String state, String city,String area){
        if(CommonUtils.isEmpty(country)||CommonUtils.isEmpty(state)||CommonUtils.isEmpty(city)||CommonUtils.isEmpty(area)){
            return null;
        }
        List<AreaMaster> lstArea= getPlaces(country,state,city);
        for(AreaMaster parent:lstArea){
            if(StringUtils.equalsIgnoreCase(parent.getValue(),area)){
                return parent;
            }
        }
        return null;
    }

    /**
     * Distinct country names from areas and contacts, upper-cased so spellings that differ only in
     * case merge.
     */
    public List<String> getCountry(){
        final String query="Select distinct country from (Select upper(country) as country from area_master " +
                " union all Select upper(country) as country from contacts) t where country is not null";
        List<String> lstCountry=(List)
                executeSelect(query,new String[]{},new StringMapper());
        return lstCountry;
    }

    /**
     * States per country from both sources, upper-cased; without a country every state is listed.
     */
    public List<AreaMaster> getState(String country){
        String stateQuery="Select upper(country) as country,upper(state) as state from area_master Where 1=1";
        String contactsQuery="Select upper(country) as country,upper(state) as state from contacts Where 1=1";
        final List<String> arguments=new ArrayList<>();
        if(!CommonUtils.isEmpty(country)){
            stateQuery="Select upper(country) as country,upper(state) as state from area_master Where 1=1 And upper(country)=?";
            contactsQuery="Select upper(country) as country,upper(state) as state from contacts Where 1=1 And  upper(country)=?";
            // one value for each part of the union
            arguments.add(StringUtils.upperCase(country));
            arguments.add(StringUtils.upperCase(country));
        }
        String query="Select distinct country,state from (";
        query+=stateQuery+" UNION ALL "+contactsQuery+" ) t Where t.state is not null And t.country is not null Order by country,state collate nocase";

        List<AreaMaster> lstState=(List)
                executeSelect(query,arguments.toArray(new String[arguments.size()]),new AreaStateMapper());
        return lstState;
    }

    /**
     * Cities from both sources with a positive id; distinct covers id and name, so one id with two
     * spellings appears twice.
     */
    public List<IdValue> getAllCity(){
        String stateQuery="Select city_id, city as city from area_master Where 1=1";
        String contactsQuery="Select city_id,city as city from contacts Where 1=1";

        String query="Select distinct city_id,city from (";
        query+=stateQuery+" UNION ALL "+contactsQuery+" ) t Where t.city_id>0 ";

        List<IdValue> lstCity=(List)
                executeSelect(query,new String[]{},new IdValueMapper());
        return lstCity;
    }


    /**
     * Cities under optional country and state filters from both sources, upper-cased. Each filter
     * adds a placeholder to both halves of the union, so each value is collected once per half.
     */
    public List<AreaMaster> getCity(String country,String state){
        String stateQuery="Select upper(country) as country,upper(state) as state,upper(city) as city from area_master Where 1=1";
        String contactsQuery="Select upper(country) as country,upper(state) as state,upper(city) as city from contacts Where 1=1";
        List<String> stateArguments=new ArrayList<>();
        List<String> contactsArguments=new ArrayList<>();
        if(!CommonUtils.isEmpty(country)){
            stateQuery="Select upper(country) as country,upper(state) as state,upper(city) as city from area_master Where 1=1 And " +
                    " upper(country)=?";
            contactsQuery="Select upper(country) as country,upper(state) as state,upper(city) as city from contacts Where 1=1 And " +
                    " upper(country)=?";
            stateArguments.add(StringUtils.upperCase(country));
            contactsArguments.add(StringUtils.upperCase(country));
        }

        if(!CommonUtils.isEmpty(state)){
            stateQuery+=" And  upper(state)=?";
            contactsQuery+="  And  upper(state)=?";
            stateArguments.add(StringUtils.upperCase(state));
            contactsArguments.add(StringUtils.upperCase(state));
        }

        String query="Select distinct country,state,city from (";
        query+=stateQuery+" UNION ALL "+contactsQuery+" ) t Where t.state is not null And t.country is not null and t.city is not null Order by country,state,city collate nocase";
        // values in the order of the placeholders in the union
        List<String> arguments=new ArrayList<>(stateArguments);
        arguments.addAll(contactsArguments);
        List<AreaMaster> lstCity=(List)
                executeSelect(query,arguments.toArray(new String[arguments.size()]),new AreaCityMapper());
        return lstCity;
    }

    /**
     * Cities of contacts. With a positive partner id only contacts mapped to the user or the
     * partner count; otherwise every contact, whatever its user.
     */
    public List<AreaMaster> getCityForPlan(long userId,Integer partnerUserId){
        String contactsQuery="Select upper(country) as country,upper(state) as state,upper(city) as city from contacts Where 1=1";
        if(partnerUserId!=null && partnerUserId>0){
            contactsQuery+=" And remote_id IN(Select party_id from user_party where user_id IN("+userId+","+partnerUserId+"))";
        }

        String query="Select distinct country,state,city from (";
        query+=contactsQuery+" ) t Where t.state is not null And t.country is not null and t.city is not null Order by country,state,city collate nocase";
        List<AreaMaster> lstCity=(List)
                executeSelect(query,new String[]{},new AreaCityMapper());
        return lstCity;
    }

    /**
     * Areas of contacts in the given cities, with one ? per city. Cities are compared with
     * upper(city), so they must arrive upper-cased, as getCity and getCityForPlan return them. An
     * empty list means all cities; the partner filter works as in getCityForPlan.
     */
    public List<AreaMaster> getPlacesForPlan(List<String> lstCity,long userId,Integer partnerUserId){
        String contactsQuery="Select distinct area_id,area as area,country,state,city from contacts Where 1=1";
        List<String> arguments=new ArrayList<>();
        if(!lstCity.isEmpty()){
            StringBuilder placeholders=new StringBuilder();
            for(String city:lstCity){
                if(placeholders.length()>0){
                    placeholders.append(",");
                }
                placeholders.append("?");
                // Each city value lines up with the ? appended just before it.
                arguments.add(city);
            }
            contactsQuery+=" And  upper(city) IN("+placeholders+")";
        }

        if(partnerUserId!=null && partnerUserId>0){
            contactsQuery+=" And remote_id IN(Select party_id from user_party where user_id IN("+userId+","+partnerUserId+"))";
        }

        String query="Select distinct area_id,area,city,state,country from (";
        query+=contactsQuery+" ) t Where t.state is not null And t.country is not null and t.city is not null and t.area_id>0 Order by country,state,city,area collate nocase";
        List<AreaMaster> lstAreas=(List)
                executeSelect(query,arguments.toArray(new String[arguments.size()]),new PlaceMapper());
        return lstAreas;
    }

    public List<AreaMaster> getPlaces(String country,String state,String city){
        String stateQuery="Select remote_id as area_id,value as area,country,state,city  from area_master Where (meeting_location=0 is null OR meeting_location=0) And type='Locality' ";
        String contactsQuery="Select area_id,area as area,country,state,city from contacts Where 1=1";
        List<String> stateArguments=new ArrayList<>();
        List<String> contactsArguments=new ArrayList<>();
        if(!CommonUtils.isEmpty(country)){
            stateQuery="Select remote_id as area_id,value as area,country,state,city  from area_master Where (meeting_location=0 is null OR meeting_location=0) And type='Locality'  And " +
                    " upper(country)=?";
            contactsQuery="Select area_id,area as area,country,state,city from contacts Where 1=1 And " +
                    " upper(country)=?";
            stateArguments.add(StringUtils.upperCase(country));
            contactsArguments.add(StringUtils.upperCase(country));
        }

        if(!CommonUtils.isEmpty(state)){
            stateQuery+=" And  upper(state)=?";
            contactsQuery+=" And  upper(state)=?";
            stateArguments.add(StringUtils.upperCase(state));
            contactsArguments.add(StringUtils.upperCase(state));
        }

        if(!CommonUtils.isEmpty(city)){
            stateQuery+=" And  upper(city)=?";
            contactsQuery+=" And  upper(city)=?";
            stateArguments.add(StringUtils.upperCase(city));
            contactsArguments.add(StringUtils.upperCase(city));
        }

        String query="Select distinct area_id,area,city,state,country from (";
        query+=stateQuery+" UNION ALL "+contactsQuery+" ) t Where t.state is not null And t.country is not null and t.city is not null and t.area_id>0 Order by country,state,city,area collate nocase";
        // values in the order of the placeholders in the union
        List<String> arguments=new ArrayList<>(stateArguments);
        arguments.addAll(contactsArguments);
        List<AreaMaster> lstAreas=(List)
                executeSelect(query,arguments.toArray(new String[arguments.size()]),new PlaceMapper());
        return lstAreas;
    }

    /**
     * True when the id is a row of temp_id.
     */
    public boolean isTempId(Integer remoteId){
        String query="Select count(1) from temp_id where _id=?";
        Integer count=executeSelectOne(query,new String[]{remoteId.toString()},new IntMapper());
        return count>0;
    }

    /**
     * Resolves a placeholder: the server id once stored; null when the row exists without one, as
     * a NULL reads as 0; the argument itself when no temp_id row exists, so ordinary ids pass
     * through. Example: 55 with no row gives 55.
     */
    public Integer getRemoteIdFromTempId(Integer tempId) {
        Cursor cursor=executeSelect("Select remote_id,id_type from temp_id Where _id=? ", new String[]{tempId.toString()});
        if(cursor.moveToNext()){
            int remoteId=cursor.getInt(0);
            cursor.close();
            return remoteId==0?null:remoteId;
        }
        cursor.close();
        return tempId;
    }

    /**
     * Stores the server id for a placeholder; replaceTempIds applies it later.
     */
    public void updateRemoteId(Integer tempId, Long remoteId) {
        executeSQL("update temp_id set remote_id=? where _id=?", new String[]{remoteId.toString(), tempId.toString()});
    }

    /**
     * Inserts a temp_id row of the type and returns its id as the placeholder.
     */
    public Integer generateRemoteID(String type){
        // first temporary id when the table is still empty
        Integer autoTempId=2147478647;
        ContentHolder holder=new ContentHolder();
        holder.setTable("temp_id");
        holder.getValues().put("id_type",type);
        String query="Select count(1) from temp_id";
        Integer count=executeSelectOne(query,new String[]{},new IntMapper());
        // The id is set only for the first row; later rows take whatever row id the insert
        // assigns.
        if(count==0) {
            holder.getValues().put("_id",autoTempId);
        }
        // executeCreate throws when the insert fails, so a returned id is positive.
        return (int)executeCreate(holder);
    }

    /**
     * Code values of type D that have a param1.
     */
    public List<CodeValue> getAllStandards(){
        String query=" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and param1 is not null";
        List<CodeValue> lst=(List)executeSelect(query,new String[]{"D"},new CodeValueMapper());
        return lst;
    }

    /**
     * condition is appended as SQL text after "where 1=1", so it has to start with a connective
     * such as "and".
     */
    public List<ContactData> getContactsFromCron(String condition) {
        String query = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1 " +condition;
        List<ContactData> contactList = (List)executeSelect(query, new String[]{}, new ChemistMapper());
        return contactList;
    }

    public void insertUpdateDiscountPolicy(DiscountPolicy discount){
        insertUpdateBean(discount);
    }

    public DiscountPolicy getDiscountByName(String policyName){
        String query=" Select _id,remote_id,policy_name,range1,range2,discount_type from cfg_discount_policy where policy_name = ?";
        return executeSelectOne(query,new String[]{policyName},new DiscountMapper());
    }

    /**
     * Discount policies for a party type, narrowed by state and city when given; NULL columns in a
     * policy match anything. A null party type gives an empty list without querying.
     */
    public List<DiscountPolicy> getDiscountPolicy(String state,String city,Integer partyTypeId) {
        if(partyTypeId==null){
            return new ArrayList<DiscountPolicy>();
        }
        String query=" Select _id,remote_id,policy_name,range1,range2,discount_type from cfg_discount_policy where " +
                " (party_type_id is null OR party_type_id=?) ";
        List<String> arguments=new ArrayList<>();
        arguments.add(partyTypeId.toString());

        if(!CommonUtils.isEmpty(state)){
            query+=" and (state is null OR upper(state)=?)";
            arguments.add(state.toUpperCase());
        }

        if(!CommonUtils.isEmpty(city)){
            query+=" and (city is null OR upper(city)=?)";
            arguments.add(city.toUpperCase());
        }
        List<DiscountPolicy> lst=(List)executeSelect(query,arguments.toArray(new String[arguments.size()]),new DiscountMapper());
        return lst;
    }

    public void insertUpdateCampaign(Campaign campaign) {
        insertUpdateBean(campaign);
    }

    public void insertUpdateIssue(Issue issue) {
        insertUpdateBean(issue);
    }

    public void insertUpdateCampaignParty(CampaignParty campaignParty) {
        insertUpdateBean(campaignParty);
    }

    public void insertUpdateTravelRate(TravelRate travelRate) {
        insertUpdateBean(travelRate);
    }

    /**
     * Every campaign.
     */
    public List<Campaign> getCampaignDetails() {
        String query ="select _id,remote_id,name,description,party_type_id,min_party_count,max_party_count,visit_duration,status from campaign_master where 1=1";

        List<Campaign> cms = (List)executeSelect(query,new String[]{},new CampaignMapper());
        return cms;
    }

    /**
     * The WHERE on cp.campaign_id keeps only contacts linked to the campaign, so the left join
     * behaves like an inner join.
     */
    public List<ContactData> getCampaignPartyDetails(Long campaignId) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select  c._id, c.remote_id, type, mcl_no, c.user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id,"
                + "city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website,lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order from contacts c left outer join campaign_party cp on (c.remote_id=cp.party_id) where cp.campaign_id=" + campaignId;

        List<ContactData> chemistList = (List)executeSelect(qry,
                arguments.toArray(new String[]{}), new ContactMapper());
        return chemistList;

    }

    /**
     * First party link of the campaign, joined to the campaign and the contact.
     */
    public CampaignUser getCampaignPartyById(Integer id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select cm.remote_id,cp.party_id,c.first_name,cp.campaign_id,cp.user_id,cm.status  from campaign_master cm inner join campaign_party cp ON(cm.remote_id=cp.campaign_id) inner join contacts c on (cp.party_id=c.remote_id) where cp.campaign_id=" + id;

        CampaignUser campaignPty = executeSelectOne(qry, arguments.toArray(new String[]{}), new CampaignPartyMapper());
        return campaignPty;
    }

    /**
     * Campaigns the party belongs to.
     */
    public List<IdValue> getCampaignByPartyId(Integer id) {

        String query = "select c.remote_id,c.name from campaign_master c where c.remote_id  IN(Select campaign_id from " +
                "campaign_party cp Where party_id = ?)";
        List<IdValue> lstId = (List)executeSelect(query,new String[]{id.toString()},new IdValueMapper());
        return lstId;
    }

    /**
     * Party ids of one campaign.
     */
    public List<Integer> getSelectedUsers(Long id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select party_id from campaign_party where 1=1  and campaign_id=" + id;

        List<Integer> contList = (List)executeSelect(qry,
                arguments.toArray(new String[]{}), new IntMapper());
        return contList;

    }

    /**
     * Removes every party link of the campaign.
     */
    public void deleteCampaignParties(Long remoteId){
        executeSQL("Delete from campaign_party where campaign_id=" + remoteId);
    }

    /**
     * Sets status 1 on the campaign.
     */
    public void updateCampaignStatus(Long campaignId) {
        String qry = "update campaign_master set status=1 where remote_id=" + campaignId;
        executeSQL(qry);
    }

    public Campaign getCampaignById(Long campaignId) {
        String query = "select _id,remote_id,name,description,party_type_id,min_party_count,max_party_count,visit_duration,status " +
                "from campaign_master where 1=1 and remote_id=?";
        Campaign campaign = executeSelectOne(query,new String[]{campaignId.toString()},new CampaignMapper());
        return campaign;
    }

    /**
     * Issue by local _id.
     */
    public Issue getIssueById(Integer id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select i._id,i.remote_id,i.department_id,i.department,i.issue_type,i.party_id,i.issue_text, i.resolution,i.status,i.issue_date,i.resolution_date from issue i  where i._id="
                + id;

        Issue issue = executeSelectOne(qry, arguments.toArray(new String[]{}), new IssueMapper());
        return issue;
    }

    /**
     * Issues of a party, newest first.
     */
    public List<Issue> getAllIssueByPartyId(Integer id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select i._id,i.remote_id,i.department_id,i.department,i.issue_type,i.party_id,i.issue_text, i.resolution,i.status,i.issue_date,i.resolution_date from issue i  where i.party_id="
                + id + " order by issue_date desc";

        List<Issue> issue = (List)executeSelect(qry, arguments.toArray(new String[]{}), new IssueMapper());
        return issue;
    }

    /**
     * Most recent issue text of the party; an empty string for a null id, null when there is none.
     */
    public String getIssueByPartyId(Integer id) {
        if(id==null){
            return "";
        }
        String query="select issue_text from issue where party_id=? order by issue_date desc";
        String remark=executeSelectOne(query,new String[]{id.toString()},new StringMapper());
        return remark;
    }

    /**
     * Remark of a date; an empty string for a null date, null when none is stored.
     */
    public String getDayRemark(Date date) {
        if(date==null){
            return "";
        }
        String query="select remark from day_remark where remark_date=? ";
        String remark=executeSelectOne(query,new String[]{CommonUtils.format(date)},new StringMapper());
        return remark;
    }


   /**
    * Date and remark of one remark row.
    */
   public StringValue getDayRemark(Integer id) {
       if(id==null){
           return null;
       }
       String query="select remark_date,remark from day_remark where _id=? ";
       StringValue remark=executeSelectOne(query, new String[]{id.toString()}, new StringValueMapper());
       return remark;
   }

    /**
     * One row per sender user with the unread count (read=0) and latest notification time; other
     * columns come from one row of the group.
     */
    public List<PushMsgBean> getAllNotificationContacts() {
        List<String> arguments = new ArrayList<String>();

        String qry="Select pm._id,pm.notif_date, pm.title,pm.message, pm.type,pm.notif_time,pm.remote_id,pm.user_id," +
                "pm.report_date,pm.user_name,sum(case when pm.read=0 then 1 else 0 end) as unread,MAX(pm.notif_time) " +
                "as maxNotifTime from push_notification pm group by pm.user_id";

        List<PushMsgBean> master = (List)executeSelect(qry, arguments.toArray(new String[]{}),
                new NotificationContactMapper());
        return master;
    }


    /**
     * Notifications of one user in table order.
     */
    public  List<PushMsgBean> getChatMessageList(Long contactId) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select  _id, notif_date, title, message, type,notif_time,remote_id,user_id,report_date from push_notification where 1=1 " +
                " and user_id="+ contactId;

        List<PushMsgBean> chatList = (List)executeSelect(qry,
                arguments.toArray(new String[]{}), new PushMsgMapper());
        return chatList;
    }

    /**
     * Returns param1 of the LABELS code value whose value equals the upper-cased label, or the
     * label unchanged when none exists.
     */
    public String getLabelValue(String childLabel){
        String query=" Select _id, code_value_id, type, value,param1,param2 from code_value where type='LABELS' AND value = ?";
        CodeValue codeValue=executeSelectOne(query,new String[]{childLabel.toUpperCase()},new CodeValueMapper());
        String result=childLabel;
        if(codeValue!=null){
            result=codeValue.getParam1();
        }

        return result;
    }

    /**
     * True when an UNLOCK code value carries the date string.
     */
    public boolean isDCRUnlocked(Date date){
        List<CodeValue> lst=getCodeValueByValue("UNLOCK", CommonUtils.format(date));
        return !lst.isEmpty();
    }
    /**
     * A date is a holiday when its weekday equals a WEEKOFF code id, in Calendar numbering where 1
     * is Sunday and 7 Saturday, or when a HOLIDAY code value carries the date. Example: a code id
     * of 1 marks every Sunday.
     */
    public boolean isHoliday(Date date){
        Calendar c=Calendar.getInstance();
        c.setTime(date);
        List<CodeValue> weekOff=getCodeValue("WEEKOFF");
        for(CodeValue w:weekOff){
            if(c.get(Calendar.DAY_OF_WEEK)==w.getCodeId()){
                return true;
            }
        }
        List<CodeValue> lst=getCodeValueByValue("HOLIDAY", CommonUtils.format(date));
        return !lst.isEmpty();
    }
    /**
     * HOLIDAY code values carrying the date.
     */
    public List<CodeValue> getHolidayByDate(Date date){
        String query=" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and value=?";
        List<CodeValue> lst=(List)executeSelect(query,new String[]{"HOLIDAY",CommonUtils.format(date)},new CodeValueMapper());
        return lst;
    }

    /**
     * Every quotation, newest first.
     */
    public List<QuotationData> getQuotationData() {
        String query="select _id,remote_id,quotation_date,quotation_time, status,party_id,party_type,party_name,remark,quotation_amount, " +
                "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , quotation_no,status_update_date," +
                "last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,tracking_id,quotation_type, supplier_id,supplier, " +
                "o.reference,o.warehouse from txn_quotation o  order by quotation_date desc,quotation_time desc ";
        List<QuotationData> lst=(List)executeSelect(query,new String[]{},new QuotationMapper());
        return lst;
    }

    /**
     * Saves the header, then deletes its detail lines and inserts the bean's lines with cleared
     * ids and the header id.
     */
    public void insertUpdateQuotation(QuotationData quotation){
        insertUpdateBean(quotation);
        executeSQL("delete from txn_quotation_detail where quotation_id=?", new String[]{"" + quotation.getId()});
        for(QuotationDetail detail:quotation.getLstDetails()){
            detail.setId(null);
            detail.setQuotationId(quotation.getId());
            insertUpdateQuotationDetail(detail);
        }
    }

    /**
     * Null when the header is missing; otherwise its lines are appended to the bean's list.
     */
    public QuotationData getQuotationById(int id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select _id,remote_id,quotation_date,quotation_time, status,party_id,party_type,party_name,remark,quotation_amount, " +
                "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , quotation_no,status_update_date," +
                "last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,tracking_id,quotation_type, supplier_id,supplier, " +
                "o.reference,o.warehouse from txn_quotation o  where _id="+ id;
        QuotationData quotation = executeSelectOne(qry, arguments.toArray(new String[]{}), new QuotationMapper());
        if(quotation==null) {
            return null;
        }
        quotation.getLstDetails().addAll(getQuotationDetail(id));
        return quotation;
    }

    /**
     * Lines of one quotation; a line whose product is missing keeps NULL name, type and packing.
     */
    public List<QuotationDetail> getQuotationDetail(int id) {
        List<String> arguments = new ArrayList<String>();
        String qry="select qd._id,qd.product_id,p.name,qd.qty,qd.quotation_id,qd.free_qty, qd.stock_qty, qd.ex_date," +
                "qd.discount_rate,qd.price,qd.net_rate,p.product_type,p.packing  from txn_quotation_detail qd " +
                "left outer join product p ON(qd.product_id=p.remote_id) where quotation_id=?";
        arguments.add("" + id);
        List<QuotationDetail> lstReport=(List)executeSelect(qry, arguments.toArray(new String[]{}), new QuotationDetailMapper());
        return lstReport;
    }

    public void insertUpdateQuotationDetail(QuotationDetail detail) {
        insertUpdateBean(detail);
    }

    /**
     * Files of one type, passed as id, for a party.
     */
    public List<OrderFiles> getFileByPartyId(String id,int partyId) {
        String query = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id From order_files Where 1=1 " +
        "and file_type=?  and party_id=?";
        List<OrderFiles> lst=(List)executeSelect(query,new String[]{id,""+partyId},new OrderFileMapper());
        return lst;
    }
}
