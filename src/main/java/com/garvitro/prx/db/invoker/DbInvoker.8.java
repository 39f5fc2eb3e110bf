package com.garvitro.prx.db.invoker;
import com.garvitro.prx.activity.SyncResult;
import com.garvitro.prx.db.mapper.ChattingMapper;
import com.garvitro.prx.db.mapper.ErrorMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.PartyCheckInMapper;
import com.garvitro.prx.db.mapper.PartyInvoiceMapper;
import com.garvitro.prx.db.mapper.PartyVisitMapper;
import com.garvitro.prx.db.mapper.PushMsgMapper;
import com.garvitro.prx.db.mapper.QuestionMapper;
import com.garvitro.prx.db.mapper.QuestionOptionMapper;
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
import com.garvitro.prx.db.mapper.TranningModuleMapper;
import com.garvitro.prx.model.ChattingBean;
import com.garvitro.prx.model.DashboardCounter;
import com.garvitro.prx.model.ErrorBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyInvoiceBean;
import com.garvitro.prx.model.PartyVisitBean;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.model.QuestionBean;
import com.garvitro.prx.model.QuestionOptionBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.StudyMaterialBean;
import com.garvitro.prx.model.SurveyBean;
import com.garvitro.prx.model.SurveyParty;
import com.garvitro.prx.model.SurveyQuestionBean;
import com.garvitro.prx.model.SurveyResponse;
import com.garvitro.prx.model.SurveyResult;
import com.garvitro.prx.model.SurveyResultBean;
import com.garvitro.prx.model.TestPaperBean;
import com.garvitro.prx.model.TestQuestionBean;
import com.garvitro.prx.model.TestQuestionOptionBean;
import com.garvitro.prx.model.TestResultBean;
import com.garvitro.prx.model.TranningModuleBean;
import com.garvitro.prx.model.UserPartyBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Read and write helpers over the local tables. Dates are bound as strings from
 * CommonUtils.format, so stored date columns must use that same format, or equality filters miss.
 */
public class DbInvoker {
    public void insertError(ErrorBean bean) {
        // Logs an error only once per source line and tag: a row is added only when none already
        // has this line_number and tag. A null tag is bound as the text "null", so all null-tag
        // errors on one line share a single row.
        int count = executeSelectOne("Select count(1) from error_log where line_number=" + bean.getLineNumber() + " And tag=?", new String[]{String.valueOf(bean.getTag())}, new IntMapper());
        if (count == 0) {
            insertUpdateBean(bean);
        }
    }

    public List<ErrorBean> getUnSyncError() {
        // Returns at most the five newest rows, ordered by error_date and then error_time. The
        // sync flag is not filtered here.
        List<ErrorBean> errorBeanList = (List<ErrorBean>) executeSelect("select _id,error_text,tag,error_date,error_time,line_number from error_log " + " order by error_date desc ,error_time desc limit 5", new String[]{}, new ErrorMapper());
        return errorBeanList;
    }

    public List<SyncResult> getSyncLog() {
        List<SyncResult> errorBeanList = (List<SyncResult>) executeSelect("select _id,ts,inet,track,up_size,down_size,msg,status from sync_log ", new String[]{}, new SynclogMapper());
        return errorBeanList;
    }

    public void deleteErrorLog() {
        // Removes only rows already flagged by updateErrorLog. Rows inserted after that flag was
        // set are kept for the next round.
        executeSQL("delete from error_log where sync=1");
    }

    public void deleteSyncLog() {
        executeSQL("delete from sync_log");
    }

    public void updateErrorLog() {
        // Flags every row in the table, not only the five that getUnSyncError returns.
        executeSQL("update error_log set sync=1");
    }

    public int getVisitCount(Date date) {

        // Counts distinct contacts seen on the date. Only contacts whose party type has
        // call_ratio=1 are counted, and both the dcr row and the contact row must be active. The
        // closing parenthesis separates the joined string pieces, so no space is needed between
        // them.
        Integer count = executeSelectOne("Select count(distinct dc.contact_id) from dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id) inner join contacts c ON(dc.contact_id=c.remote_id)" +
                "inner join party_type pt ON(pt.remote_id=c.party_type_id) Where pt.call_ratio=1 and dcr.active=1 And dc.active=1  And dcr.dcr_date=? ", new String[]{CommonUtils.format(date)}, new IntMapper());

        return count;
    }

    public StringValue getOrderValue(Date date) {
        // Returns the order count and the amount total for the date. SQL sum gives NULL when there
        // are no orders that day.
        StringValue sv = executeSelectOne("Select count(1),sum(order_amount) from txn_party_order Where order_date=? ", new String[]{CommonUtils.format(date)}, new StringValueMapper());
        return sv;
    }



    public DashboardCounter getCounters() {
        DashboardCounter counter = new DashboardCounter();
        Calendar cal = Calendar.getInstance();

        Integer callCount = executeSelectOne("Select count(distinct dcr.work_type_id) from dcr inner join work_type wt ON(dcr.work_type_id=wt.remote_id)" +
                        " Where dcr.active=1 And wt.type NOT IN('F')  And dcr.dcr_date=?",
                new String[]{CommonUtils.format(cal.getTime())}, new IntMapper());

        Integer doctorCallCount = executeSelectOne("Select count(distinct dc.contact_id) from dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id)" +
                        " Where dcr.active=1 And dc.active=1  And dcr.dcr_date=?",
                new String[]{CommonUtils.format(cal.getTime())}, new IntMapper());

        // The call count is the distinct non-'F' work types plus the distinct contacts visited
        // today. For example, 1 work type and 3 contacts gives 4.
        callCount = callCount + doctorCallCount;
        counter.setCall(callCount);
        // A tour-plan row for today stays pending unless its party already appears in today's
        // dcr_contact rows or has last_visit_date set to today. That subquery does not check the
        // active flags. The same date is bound three times, once per placeholder.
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
        counter.setBirthdayAnniversary(cele);

        /* upcoming celebration*/
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DAY_OF_YEAR, 7);
        // The window runs from after today up to and including today plus 7 days, compared as
        // strings. Unlike the count for today, read_status is not consulted here.
        Integer celeUpComing = executeSelectOne("Select count(1) from contacts where (substr(anniversary,5)>? And substr(anniversary,5)<=?) OR (  substr(dob,5)>?" +
                        "  And substr(dob,5)<=?) ",
                new String[]{CommonUtils.formatMonthDay(cal.getTime()), CommonUtils.formatMonthDay(cal1.getTime()), CommonUtils.formatMonthDay(cal.getTime()), CommonUtils.formatMonthDay(cal1.getTime())}, new IntMapper());
        counter.setUpcomingbirthdayAnniversary(celeUpComing);


        // A NULL read value counts as unread, the same as 0. The alert and broadcast counts below
        // follow the same rule.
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
        String where = " WHERE from_id=" + fromId + " and to_id=" + toId;
        // Only messages sent from fromId to toId are returned. The other direction needs a second
        // call with the ids swapped.
        List<ChattingBean> beanList = (List<ChattingBean>) executeSelect("select _id,from_id,from_name,to_id,msg ,msg_date,msg_timestamp,to_type,sync,read_status,remote_id from chat " + where, new String[]{}, new ChattingMapper());
        return beanList;
    }

    public void insertUpdatePushMsg(PushMsgBean notifBean) {
        insertUpdateBean(notifBean);
    }

    public List<PushMsgBean> getPushMsgHistory() {
        // Newest first by local _id. The where 1=1 clause matches every row.
        List<PushMsgBean> beanList = (List<PushMsgBean>) executeSelect("select  _id, notif_date, title, message, type,notif_time,remote_id,user_id,report_date from push_notification where 1=1 " + " order by _id desc", new String[]{}, new PushMsgMapper());
        return beanList;
    }

    public void updatePartyCheckIn(Integer id, String lat, String lng) {
        String sql = "update party_visit set lat=? , lng=?  where _id=" + id;
        // String.valueOf turns a null lat or lng into the text "null", which is what gets stored.
        executeSQL(sql, new String[]{String.valueOf(lat), String.valueOf(lng)});
    }

    public void insertUpdatePartyCheckIn(PartyCheckInBean partyCheckIn) {
        insertUpdateBean(partyCheckIn);
    }

    public void updatePartyCheckOut(Integer id, String outTime, double lat, double lng) {
        String sql = "update party_visit set out_time=?,out_lat=?,out_lng=? where _id=" + id;
        // The doubles are stored as their decimal text, for example 12.5 becomes "12.5".
        executeSQL(sql, new String[]{String.valueOf(outTime), String.valueOf(lat), String.valueOf(lng)});
    }

    public IdValue getPartyCheckInById(Integer id) {
        // Despite the name, this matches party_id on today's date and returns the party and its
        // active flag.
        IdValue idv = executeSelectOne("select party_id,active from party_visit where 1=1 and party_id=? and visit_date=?", new String[]{"" + id, CommonUtils.format(Calendar.getInstance().getTime())}, new IdValueMapper());
        return idv;
    }

    public PartyCheckInBean getPartyCheckInByParty(Integer id) {
        // Picks today's latest visit for the party by in_time. The inner join means a party
        // missing from contacts yields no row.
        PartyCheckInBean chk = executeSelectOne("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv.party_id=? and pv.visit_date=? order by pv.in_time desc limit 1", new String[]{"" + id, CommonUtils.format(Calendar.getInstance().getTime())}, new PartyCheckInMapper());
        return chk;

    }

    public int getCheckinOutStatus(Integer id) {
        List<PartyCheckInBean> chkList = (List<PartyCheckInBean>) executeSelect("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv.party_id=? and pv.visit_date=? order by pv.in_time desc limit 1", new String[]{"" + id, CommonUtils.format(Calendar.getInstance().getTime())}, new PartyCheckInMapper());
        // 0 means no check-in today, 1 means checked in but not out, and 2 means checked out. The
        // query's limit 1 leaves at most the latest visit by in_time, so the loop looks at one
        // row.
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

    public List<PartyCheckInBean> getCheckInByDate(Date date) {
        // Lists every check-in on the date whose party exists in contacts.
        List<PartyCheckInBean> chkList = (List<PartyCheckInBean>) executeSelect("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv.visit_date=? ", new String[]{CommonUtils.format(date)}, new PartyCheckInMapper());
        return chkList;
    }
    public PartyCheckInBean getCheckInById(Integer id) {
        PartyCheckInBean chk = executeSelectOne("select pv._id,pv.party_id,pv.visit_date,pv.in_time,pv.out_time,pv.lat, pv.lng,pv.active,pv.out_lat,pv.out_lng,c.first_name   from party_visit pv inner join contacts c ON(pv.party_id=c.remote_id) where 1=1" + " and pv._id=?", new String[]{"" + id}, new PartyCheckInMapper());
        return chk;
    }

    public void deleteCheckInById(Integer id) {
        // Only completed visits, those with out_time set, are deleted. An open check-in is left in
        // place.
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

    public boolean hasPayment(int partyId) {
        String where = " WHERE party_id=" + partyId;
        // Any invoice row for the party counts, whatever its status or amount.
        int count = executeSelectOne("select count(1) from party_invoice  " + where, new String[]{}, new IntMapper());
        return count > 0;
    }

    public void insertUpdateInvoice(PartyInvoiceBean invoiceBean) {
        insertUpdateBean(invoiceBean);
    }

    public List<String> getAllCategory() {
        // ifnull turns NULL into 'NA'. The loop also maps empty strings to "NA", and the set
        // merges these with a stored 'NA'. For example, {null, "", "A"} gives ["A", "NA"].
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
     * Order matters here. The survey row is written first, then all of its questions are cleared
     * and rewritten. Each question's options are cleared just before that question's options are
     * reinserted. Options belonging to questions no longer in the list are not touched.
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
        // total is the number of pending (status=0) survey_party rows counted by the subquery.
        List<SurveyBean> surveyList = (List<SurveyBean>) executeSelect("select _id, remote_id, title, start_date, end_date, desc,(select count(*) from survey_party where status=0 and survey_id=remote_id) as total from survey ", new String[]{}, new SurveyMapper());
        return surveyList;
    }

    public List<SurveyBean> getSurvey(Integer partyId) {
        // Only surveys that still have a pending row for this party are returned.
        List<SurveyBean> surveyList = (List<SurveyBean>) executeSelect("select _id, remote_id, title, start_date, end_date, desc,(select count(*) from survey_party where status=0 and survey_id=remote_id) as total from survey " + " where remote_id in (select survey_id from survey_party where status=0 and party_id=?) ", new String[]{"" + partyId}, new SurveyMapper());
        return surveyList;
    }

    public boolean hasSurvey(Integer partyId) {
        // Status 0 marks a pending survey for the party, the same filter that getPartySurveyCount
        // uses.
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

    public List<SurveyQuestionBean> getSurveyQuestionView(Integer id, Integer partyId) {
        // Returns one row per question and option pair. The left join keeps questions that have no
        // options, with null option columns.
        List<SurveyQuestionBean> surveyList = (List<SurveyQuestionBean>) executeSelect("select s._id, s.remote_id, s.title, s.start_date, s.end_date, s.desc,p.party_id, p.tracking_id,p.status,q.remote_id,q.title,q.type,q.require,o.remote_id,o.title from survey s inner join survey_party p on (s.remote_id=p.survey_id)inner join survey_question q on (s.remote_id=q.survey_id)left outer join survey_question_option o on (q.remote_id=o.question_id)where s.remote_id=? and p.party_id=?", new String[]{"" + id, "" + partyId}, new SurveyQuestionBeanMapper());
        return surveyList;
    }

    public List<QuestionOptionBean> getQuestionOption() {
        List<QuestionOptionBean> surveyQuestionList = (List<QuestionOptionBean>) executeSelect("select _id, remote_id, title, start_date, end_date, desc,(select count(*) from survey_party where status=0 and survey_id=remote_id) as total from survey ", new String[]{}, new QuestionOptionMapper());
        return surveyQuestionList;
    }

    public List<SurveyParty> getSurveyParty(Integer id) {
        List<SurveyParty> surveyList = (List<SurveyParty>) executeSelect("select _id, survey_id , party_id, tracking_id, status from survey_party", new String[]{}, new SurveyPartyMapper());
        return surveyList;
    }

    public SurveyParty getSurveyPartyById(Integer id) {
        String where = " where party_id=" + id;
        SurveyParty party = executeSelectOne("select _id, survey_id , party_id, tracking_id, status from survey_party" + where, new String[]{}, new SurveyPartyMapper());
        return party;
    }

    public Integer getPartySurveyCount(Integer partyId) {
        String where = " where status=0 and party_id=" + partyId;
        Integer count = executeSelectOne("select count(*) from survey_party" + where, new String[]{}, new IntMapper());
        return count;
    }

    public List<PartyVisitBean> getSurveyParties(Integer surveyId) {
        List<PartyVisitBean> beanList = new ArrayList<>();
        String where = " where sp.status=0 and sp.survey_id=?";
        // The inner join drops survey parties that have no matching contact. The empty list
        // created above is replaced by the query result.
        beanList = (List<PartyVisitBean>) executeSelect("select sp._id, sp.survey_id , sp.party_id, sp.tracking_id, sp.status,c.first_name,c.city,c.area,c.type,c.party_type_id from survey_party sp inner join contacts c on (c.remote_id=sp.party_id) " + where, new String[]{"" + surveyId}, new PartyVisitMapper());

        return beanList;
    }

    public List<SurveyResultBean> getSurveyResult() {
        List<SurveyResultBean> surveyList = (List<SurveyResultBean>) executeSelect("select _id, response_id, question_id, option_id, option_text  from survey_result ", new String[]{}, new SurveyResultBeanMapper());
        return surveyList;
    }

    public SurveyResponse getSurveyResponceById(int id) {
        // The inner join means a response with no survey_result rows returns nothing.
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

}
