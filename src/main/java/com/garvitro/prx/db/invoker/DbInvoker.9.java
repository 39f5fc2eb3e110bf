package com.garvitro.prx.db.invoker;
import android.database.Cursor;
import com.garvitro.prx.db.mapper.AreaCityMapper;
import com.garvitro.prx.db.mapper.AreaStateMapper;
import com.garvitro.prx.db.mapper.CampaignMapper;
import com.garvitro.prx.db.mapper.CampaignPartyMapper;
import com.garvitro.prx.db.mapper.ChemistMapper;
import com.garvitro.prx.db.mapper.CodeValueMapper;
import com.garvitro.prx.db.mapper.ContactMapper;
import com.garvitro.prx.db.mapper.DiscountMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.IssueMapper;
import com.garvitro.prx.db.mapper.NotificationContactMapper;
import com.garvitro.prx.db.mapper.OrderFileMapper;
import com.garvitro.prx.db.mapper.PlaceMapper;
import com.garvitro.prx.db.mapper.PushMsgMapper;
import com.garvitro.prx.db.mapper.QuotationDetailMapper;
import com.garvitro.prx.db.mapper.QuotationMapper;
import com.garvitro.prx.db.mapper.StringMapper;
import com.garvitro.prx.db.mapper.StringValueMapper;
import com.garvitro.prx.db.mapper.TestQuestionMapper;
import com.garvitro.prx.db.mapper.TestQuestionOptionMapper;
import com.garvitro.prx.db.mapper.TestResultMapper;
import com.garvitro.prx.db.mapper.TravelRateMapper;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CampaignParty;
import com.garvitro.prx.model.CampaignUser;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DiscountPolicy;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.model.QuotationData;
import com.garvitro.prx.model.QuotationDetail;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.TestQuestionBean;
import com.garvitro.prx.model.TestQuestionOptionBean;
import com.garvitro.prx.model.TestResultBean;
import com.garvitro.prx.model.TravelRate;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DbInvoker {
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

    public List<String> getCountry(){
        final String query="Select distinct country from (Select upper(country) as country from area_master " +
                " union all Select upper(country) as country from contacts) t where country is not null";
        List<String> lstCountry=(List)
                executeSelect(query,new String[]{},new StringMapper());
        return lstCountry;
    }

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

    public List<IdValue> getAllCity(){
        String stateQuery="Select city_id, city as city from area_master Where 1=1";
        String contactsQuery="Select city_id,city as city from contacts Where 1=1";

        String query="Select distinct city_id,city from (";
        query+=stateQuery+" UNION ALL "+contactsQuery+" ) t Where t.city_id>0 ";

        List<IdValue> lstCity=(List)
                executeSelect(query,new String[]{},new IdValueMapper());
        return lstCity;
    }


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

    public boolean isTempId(Integer remoteId){
        String query="Select count(1) from temp_id where _id=?";
        Integer count=executeSelectOne(query,new String[]{remoteId.toString()},new IntMapper());
        return count>0;
    }

    public Integer getRemoteIdFromTempId(Integer tempId) {
        Cursor cursor=executeSelect("Select remote_id,id_type from temp_id Where _id=? ", new String[]{tempId.toString()});
        if(cursor.moveToNext()){
            int remoteId=cursor.getInt(0);
            return remoteId==0?null:remoteId;
        }
        return tempId;
    }

    public void updateRemoteId(Integer tempId, Long remoteId) {
        executeSQL("update temp_id set remote_id=? where _id=?", new String[]{remoteId.toString(), tempId.toString()});
    }

    public Integer generateRemoteID(String type){
        // first temporary id when the table is still empty
        Integer autoTempId=2147478647;
        ContentHolder holder=new ContentHolder();
        holder.setTable("temp_id");
        holder.getValues().put("id_type",type);
        String query="Select count(1) from temp_id";
        Integer count=executeSelectOne(query,new String[]{},new IntMapper());
        if(count==0) {
            holder.getValues().put("_id",autoTempId);
        }
        return (int)executeCreate(holder);
    }

    public List<CodeValue> getAllStandards(){
        String query=" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and param1 is not null";
        List<CodeValue> lst=(List)executeSelect(query,new String[]{"D"},new CodeValueMapper());
        return lst;
    }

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

    public List<Campaign> getCampaignDetails() {
        String query ="select _id,remote_id,name,description,party_type_id,min_party_count,max_party_count,visit_duration,status from campaign_master where 1=1";

        List<Campaign> cms = (List)executeSelect(query,new String[]{},new CampaignMapper());
        return cms;
    }

    public List<ContactData> getCampaignPartyDetails(Long campaignId) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select  c._id, c.remote_id, type, mcl_no, c.user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id,"
                + "city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website,lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order from contacts c left outer join campaign_party cp on (c.remote_id=cp.party_id) where cp.campaign_id=" + campaignId;

        List<ContactData> chemistList = (List)executeSelect(qry,
                (String[]) arguments.toArray(new String[]{}), new ContactMapper());
        return chemistList;

    }

    public CampaignUser getCampaignPartyById(Integer id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select cm.remote_id,cp.party_id,c.first_name,cp.campaign_id,cp.user_id,cm.status  from campaign_master cm inner join campaign_party cp ON(cm.remote_id=cp.campaign_id) inner join contacts c on (cp.party_id=c.remote_id) where cp.campaign_id=" + id;

        CampaignUser campaignPty = executeSelectOne(qry, (String[])arguments.toArray(new String[]{}), new CampaignPartyMapper());
        return campaignPty;
    }

    public List<IdValue> getCampaignByPartyId(Integer id) {

        String query = "select c.remote_id,c.name from campaign_master c where c.remote_id  IN(Select campaign_id from " +
                "campaign_party cp Where party_id = ?)";
        List<IdValue> lstId = (List)executeSelect(query,new String[]{id.toString()},new IdValueMapper());
        return lstId;
    }

    public List<Integer> getSelectedUsers(Long id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select party_id from campaign_party where 1=1  and campaign_id=" + id;

        List<Integer> contList = (List)executeSelect(qry,
                (String[]) arguments.toArray(new String[]{}), new IntMapper());
        return contList;

    }

    public void deleteCampaignParties(Long remoteId){
        executeSQL("Delete from campaign_party where campaign_id=" + remoteId);
    }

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

    public Issue getIssueById(Integer id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select i._id,i.remote_id,i.department_id,i.department,i.issue_type,i.party_id,i.issue_text, i.resolution,i.status,i.issue_date,i.resolution_date from issue i  where i._id="
                + id;

        Issue issue = executeSelectOne(qry, (String[])arguments.toArray(new String[]{}), new IssueMapper());
        return issue;
    }

    public List<Issue> getAllIssueByPartyId(Integer id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select i._id,i.remote_id,i.department_id,i.department,i.issue_type,i.party_id,i.issue_text, i.resolution,i.status,i.issue_date,i.resolution_date from issue i  where i.party_id="
                + id + " order by issue_date desc";

        List<Issue> issue = (List)executeSelect(qry, (String[])arguments.toArray(new String[]{}), new IssueMapper());
        return issue;
    }

    public String getIssueByPartyId(Integer id) {
        if(id==null){
            return "";
        }
        String query="select issue_text from issue where party_id=? order by issue_date desc";
        String remark=executeSelectOne(query,new String[]{id.toString()},new StringMapper());
        return remark;
    }

    public String getDayRemark(Date date) {
        if(date==null){
            return "";
        }
        String query="select remark from day_remark where remark_date=? ";
        String remark=executeSelectOne(query,new String[]{CommonUtils.format(date)},new StringMapper());
        return remark;
    }


   public StringValue getDayRemark(Integer id) {
       if(id==null){
           return null;
       }
       String query="select remark_date,remark from day_remark where _id=? ";
       StringValue remark=executeSelectOne(query, new String[]{id.toString()}, new StringValueMapper());
       return remark;
   }

    public List<PushMsgBean> getAllNotificationContacts() {
        List<String> arguments = new ArrayList<String>();

        String qry="Select pm._id,pm.notif_date, pm.title,pm.message, pm.type,pm.notif_time,pm.remote_id,pm.user_id," +
                "pm.report_date,pm.user_name,sum(case when pm.read=0 then 1 else 0 end) as unread,MAX(pm.notif_time) " +
                "as maxNotifTime from push_notification pm group by pm.user_id";

        List<PushMsgBean> master = (List)executeSelect(qry, (String[])arguments.toArray(new String[]{}),
                new NotificationContactMapper());
        return master;
    }


    public  List<PushMsgBean> getChatMessageList(Long contactId) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select  _id, notif_date, title, message, type,notif_time,remote_id,user_id,report_date from push_notification where 1=1 " +
                " and user_id="+ contactId;

        List<PushMsgBean> chatList = (List)executeSelect(qry,
                (String[]) arguments.toArray(new String[]{}), new PushMsgMapper());
        return chatList;
    }

    public String getLabelValue(String childLabel){
        String query=" Select _id, code_value_id, type, value,param1,param2 from code_value where type='LABELS' AND value = ?";
        CodeValue codeValue=executeSelectOne(query,new String[]{childLabel.toUpperCase()},new CodeValueMapper());
        String result=childLabel;
        if(codeValue!=null){
            result=codeValue.getParam1();
        }

        return result;
    }

    public boolean isDCRUnlocked(Date date){
        List<CodeValue> lst=getCodeValueByValue("UNLOCK", CommonUtils.format(date));
        return !lst.isEmpty();
    }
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
    public List<CodeValue> getHolidayByDate(Date date){
        String query=" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and value=?";
        List<CodeValue> lst=(List)executeSelect(query,new String[]{"HOLIDAY",CommonUtils.format(date)},new CodeValueMapper());
        return lst;
    }

    public List<QuotationData> getQuotationData() {
        String query="select _id,remote_id,quotation_date,quotation_time, status,party_id,party_type,party_name,remark,quotation_amount, " +
                "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , quotation_no,status_update_date," +
                "last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,tracking_id,quotation_type, supplier_id,supplier, " +
                "o.reference,o.warehouse from txn_quotation o  order by quotation_date desc,quotation_time desc ";
        List<QuotationData> lst=(List)executeSelect(query,new String[]{},new QuotationMapper());
        return lst;
    }

    public void insertUpdateQuotation(QuotationData quotation){
        insertUpdateBean(quotation);
        deletePartyOrderDetails(quotation.getId());
        for(QuotationDetail detail:quotation.getLstDetails()){
            detail.setId(null);
            detail.setQuotationId(quotation.getId());
            insertUpdateQuotationDetail(detail);
        }
    }

    public QuotationData getQuotationById(int id) {
        List<String> arguments = new ArrayList<String>();
        String qry = "select _id,remote_id,quotation_date,quotation_time, status,party_id,party_type,party_name,remark,quotation_amount, " +
                "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , quotation_no,status_update_date," +
                "last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,tracking_id,quotation_type, supplier_id,supplier, " +
                "o.reference,o.warehouse from txn_quotation o  where _id="+ id;
        QuotationData quotation = executeSelectOne(qry, (String[]) arguments.toArray(new String[]{}), new QuotationMapper());
        if(quotation==null) {
            return null;
        }
        return quotation;
    }

    public List<QuotationDetail> getQuotationDetail(int id) {
        List<String> arguments = new ArrayList<String>();
        String qry="select _id,remote_id,quotation_date,quotation_time, status,party_id,party_type,party_name,remark,quotation_amount, " +
                "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , quotation_no,status_update_date," +
                "last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,tracking_id,quotation_type, supplier_id,supplier, o.reference,o.warehouse from txn_quotation o  where quotation_id="+ id;
        List<QuotationDetail> lstReport=(List)executeSelect(qry, (String[]) arguments.toArray(new String[]{}), new QuotationDetailMapper());
        return lstReport;
    }

    public void insertUpdateQuotationDetail(QuotationDetail detail) {
        insertUpdateBean(detail);
    }

    public List<OrderFiles> getFileByPartyId(String id,int partyId) {
        String query = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id From order_files Where 1=1 " +
        "and file_type=?  and party_id=?";
        List<OrderFiles> lst=(List)executeSelect(query,new String[]{id,""+partyId},new OrderFileMapper());
        return lst;
    }

}
