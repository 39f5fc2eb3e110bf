package com.garvitro.prx.db.invoker;
import android.database.Cursor;
import com.garvitro.prx.db.mapper.AttendanceMapper;
import com.garvitro.prx.db.mapper.CodeValueMapper;
import com.garvitro.prx.db.mapper.DcrExpenseMapper;
import com.garvitro.prx.db.mapper.ExpenseMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.PartyLocationMapper;
import com.garvitro.prx.db.mapper.PartyOrderMapper;
import com.garvitro.prx.db.mapper.RegisteredUserMapper;
import com.garvitro.prx.db.mapper.StringMapper;
import com.garvitro.prx.model.Attendance;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.DcrExpenses;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.RegisteredUser;
import com.garvitro.prx.model.SyncData;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DbInvoker {

	public RegisteredUser getRegisteredUser(){
		return executeSelectOne("Select _id,userName,token,regDate,activationDate,logo From registered_user",new String[0],new RegisteredUserMapper());
	}

	/**
	 * The table is emptied first so it holds just this user. The id is cleared so the bean cannot
	 * point at the deleted row.
	 */
	public void insertUpdateRegisteredUser(RegisteredUser user){
		executeSQL("Delete from registered_user");
		user.setId(null);
		insertUpdateBean(user);
	}
	
	public void deleteAllOld(){
		// area_master keeps only rows whose remote_id is listed in temp_id. The other tables are
		// cleared completely.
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
	
	
	
	public boolean hasCodeValue(String type){
		return executeSelectOne(" Select count(1) from code_value where type=?", new String[]{""+type},new IntMapper())>0;
	}

	public boolean hasCampaign(Long remoteId){
		return executeSelectOne(" Select count(1) from code_value where type=?", new String[]{""+remoteId},new IntMapper())>0;
	}

	public List<String> getPendingCampaign(){
		return (List<String>) executeSelect("Select name from campaign_master where status IN(0,2) and min_party_count>0", new String[]{}, new StringMapper());
	}

	public String getNextPlanning(Long userId,Date start){
		Cursor cursor = executeSelect("Select distinct city,area from contacts where remote_id IN(Select party_id from tour_plan where plan_date=? and user_id=?)",
				new String[]{CommonUtils.format(start),""+userId});
		List<String> results = new ArrayList<String>();
		StringBuilder result = new StringBuilder();
		// Gives one line per distinct city/area pair. A null column is appended as the text
		// "null".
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
		return result.toString();
	}

	public List<IdValue> getCampaignToday(Long userId, Date start) {
		// Placeholders are bound in order: userId, date, userId, date, date. A party qualifies
		// through its own tour plan or its area's plan. It is dropped if it has a dcr_contact on
		// that date in any dcr. Labels read "<campaign> - <first name>".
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
		return result;
	}

	public List<IdValue> getCampaignMissingPlanning(Long userId, Date start) {
		// Counts, per campaign, distinct parties with no tour plan on or after start. An example
		// label is "<campaign> is missing <party type label> 3".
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
		return result;
	}

	public String getUserName(int userId){
		// All three placeholders get the same id. The sources are reportee code values, users
		// (first and last name joined with no space), then work_with. first_name || last_name
		// yields null if either part is null.
		return executeSelectOne("Select   value from code_value where type='reportee' and code_value_id = ? UNION ALL   Select first_name || last_name  from users  where _id=? union all Select value from work_with Where remote_id=?",
				new String[]{""+userId,""+userId,""+userId},new StringMapper());
	}

	
	public boolean hasAccess(String code){
		// There is no wildcard, so this is an exact case-insensitive match unless code itself
		// contains % or _, which LIKE treats as wildcards.
		return executeSelectOne(" Select count(1) from code_value where type='ACCESS'  And upper(value) like ?", new String[]{""+code.toUpperCase()},new IntMapper())>0;
	}
	
	
	public boolean hasAccessOfType(String prefix){
		// The appended % makes this a case-insensitive prefix match; e.g. "REP" matches
		// "REPORT_VIEW".
		return executeSelectOne(" Select count(1) from code_value where type='ACCESS'  And upper(value) like ?", new String[]{""+prefix.toUpperCase()+"%"},new IntMapper())>0;
	}
	
	
	public List<CodeValue> getCodeValue(String type){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? order by value ", new String[]{""+type},new CodeValueMapper());
	}

	public List<CodeValue> getPartyMappedUser(String type, int party_id){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and code_value_id IN(Select user_id from user_party where party_id=?) order by value ", new String[]{""+type,""+party_id},new CodeValueMapper());
	}
	
	public List<CodeValue> getCodeValueByValue(String type,String value){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and value=? order by value ", new String[]{""+type,value},new CodeValueMapper());
	}
	
	
	public List<CodeValue> getUsers(String type , Integer withoutUserId){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=? and code_value_id!=?", new String[]{""+type,""+withoutUserId},new CodeValueMapper());
	}
	
	
	public CodeValue getUserById(String type , long userId){
		return executeSelectOne(" Select _id, code_value_id, type, value,param1,param2 from code_value where type = ? and code_value_id="+userId, new String[]{type},new CodeValueMapper());
	}

	
	public List<CodeValue> getCodeValueById(String type , long userId){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where type = ? and code_value_id <> "+userId, new String[]{type},new CodeValueMapper());
	}
		
	/**
	 * True if code_value holds an 'AT' entry for the date. Otherwise it falls back to any
	 * attendance row whose timestamp starts with that date string.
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
	
	public List<CodeValue> getCodeValue(){
		return (List<CodeValue>) executeSelect(" Select _id, code_value_id, type, value,param1,param2 from code_value where value is not null and type=?", new String[]{},new CodeValueMapper());
	}

	
	public void deleteDcrById(int dcrId){
		// Child rows are removed before the dcr row so none are left pointing at a missing dcr.
		executeSQL("DELETE FROM dcr_contact where dcr_id="+dcrId);
		executeSQL("DELETE FROM dcr_product where dcr_id="+dcrId);

		executeSQL("DELETE FROM dcr where  _id="+dcrId);
	}
	
	
	public void makeDcrInactive(int dcrId){
		// This is a soft delete: the row stays, and sync=1 marks it for upload.
		executeSQL("update dcr set active=0, sync=1 where _id="+dcrId);
	}
	
	
	public boolean hasPendingToSync(){
		Calendar sevenDaysAgo = Calendar.getInstance();
		sevenDaysAgo.add(Calendar.DAY_OF_YEAR, -1);
		return executeSelectOne("Select count(1) from sync Where type NOT IN('location','attendance') and substr(timestamp,1,8) <=?",new String[]{CommonUtils.format(sevenDaysAgo.getTime())},new IntMapper())>0;
	}

	public boolean hasDataToSync(){
		return executeSelectOne("Select count(1) from sync ",new String[]{},new IntMapper())>0;
	}
	
	/**
	 * Delete master and transaction table
	 */
	public void deleteAllLocalData(){
		// Lists every user table but skips the two SQLite/Android bookkeeping tables. Rows are
		// deleted and the schema stays. Because sqlite_sequence is kept, AUTOINCREMENT counters
		// are not reset.
		Cursor cursor = executeSelect("SELECT name FROM sqlite_master WHERE type ='table' AND name NOT IN('android_metadata','sqlite_sequence') ",new String[0]);
		while (cursor.moveToNext()) {
			executeSQL("DELETE FROM "+ cursor.getString(0));
		}
	}

	/**
	 * Return object to be synced
	 */
	public List<IdValue> getObjectToSync(){
		// Builds the upload list from explicit sync entries plus derived rows: every dcr without a
		// remote_id, the parent dcr of every unsent dcr_contact, and every location_tracking row.
		// Derived rows carry an empty timestamp and status 0. One dcr can appear several times.
		return (List<IdValue>) executeSelect("select object_id,type,timestamp,status from sync group by object_id,type " +
				"union all select _id,'dcr', '',0 from dcr where remote_id is null OR remote_id=0 " +
				"union all select dcr_id,'dcr', '',0 from dcr_contact where remote_id is null OR remote_id=0  " +
				"union all select _id,'location', '',0 from location_tracking ",new String[]{},new IdValueMapper());
	}
	
	public List<IdValue> getObjectToSync(String type){
		return (List<IdValue>) executeSelect("select object_id,type,timestamp,status from sync  Where type=?",new String[]{type},new IdValueMapper());
	}
	
	public IdValue getLastVisit(int id){
		return executeSelectOne("select remote_id,last_visit_date from contacts  where remote_id="+id,new String[]{},new IdValueMapper());
	}

	
	/**
	 * Flags everything queued so far. cleanSync() later removes only these flagged rows.
	 */
	public void markReadyToSync(){
		executeSQL("update sync set status=1");
	}
	
	
	
	/**
	 * Deletes only rows with status 1, the ones markReadyToSync() flagged, so entries queued since
	 * then (status 0) survive the cleanup. Type is compared in upper case. An empty list does
	 * nothing.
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
	
	public void updateBrochureFileLocalPath(Long fileId, String localPath){
		executeSQL("Update brochure_file set local_path=? Where file_id="+fileId,new String[]{localPath});
	}
	
	
	public void updateBrochureFileName(Long fileId, String localPath){
		executeSQL("Update brochure_file set file_name=? Where file_id="+fileId,new String[]{localPath});
	}  
	
	public void updateBroadcastRead(int remoteId){
		executeSQL("Update broadcast set read=1 Where _id="+remoteId);
	}  
	
    public void reschedulePlan(int userId, int planId, Date planDate, Date reschDate){
    	String query="update tour_plan SET plan_date=?,sync=1,status=0 Where user_id=? and plan_date=? ";
    	// A planId above 0 limits the change to that plan. Otherwise every plan of the user on
    	// planDate is moved.
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{CommonUtils.format(reschDate),""+userId,CommonUtils.format(planDate)});
    	syncPlan();
    }  
    
    
    
    public void updatePlanRemark(int tourplanId, String remark){
    	String query="update tour_plan SET remark=?,sync=1,status=0 Where _id=?  ";
		executeSQL(query,new String[]{remark,""+tourplanId});
		syncPlan();
	}
    
    public void approvePlan(int userId, int planId, Date planDate){
    	String query="update tour_plan SET sync=1,status=2 Where user_id=? and plan_date=? ";
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(planDate)});
    	syncPlan();
    }  
    
    
    public void changePlanUser(int oldUserId, int planId, Date planDate, int newUserId){
    	String query="update tour_plan SET sync=1,status=2,user_id="+newUserId+"  Where user_id=? and plan_date=? ";
    	if(planId>0){
    		query+=" and _id="+planId;
    	}
    	executeSQL(query,new String[]{""+oldUserId,CommonUtils.format(planDate)});
    	syncPlan();
    }
      
    
      
    public void approvePlan(int userId, Date fromDate,Date todate){
    	String query="update tour_plan SET sync=1,status=2 Where user_id=? and plan_date>=? And plan_date <=? ";
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(fromDate),CommonUtils.format(todate)});
    	syncPlan();
    }  
    
    
    public void approveAllPlan(int userId, Date fromDate){
    	String query="update tour_plan SET sync=1,status=2 Where  (status=0 or status=1) and user_id=? and plan_date>=?";
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(fromDate)});
    	syncPlan();
    }
    
    
    public void submitAllPlan(int userId, Date fromDate){
    	// Only plans with status 0 move to status 1. Approval methods set status 2.
    	String query="update tour_plan SET sync=1,status=1 Where status=0 and user_id=? and plan_date>=? ";
    	executeSQL(query,new String[]{""+userId,CommonUtils.format(fromDate)});
    	syncPlan();
    }
    
    
    public void deletePlan(int userId, int planId, Date planDate){
    	// Plans without a remote_id exist only on the device and are removed outright. The update
    	// below then marks the remaining, server-known plans inactive with sync=1 so the removal
    	// is sent. Running the update first would queue the local-only rows as well.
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
     * Queues every tour_plan row still flagged sync=1, not only the row just changed, so repeated
     * calls insert duplicate sync rows. getObjectToSync() collapses them by grouping on object_id
     * and type.
     */
    private void syncPlan(){
    	executeSQL("insert into sync(object_id,type,status) " +
				"Select _id,'tourPlan',0 from tour_plan Where sync=1");
    }
    
    private void syncDCR(){
    	executeSQL("insert into sync(object_id,type,status) " +
				"Select _id,'dcr',0 from dcr Where sync=1");
    } 
    
    public void updatePartyLocation(int remoteId, String lat, String lng){
    	executeSQL("Update contacts set lat=?, lng=?  Where remote_id=?", new String[]{lat,lng,remoteId+""});	
    }

	public void updatePartyLocation(int remoteId, String lat, String lng, String address1){
		executeSQL("Update contacts set lat=?,lng=?, address1=?  Where remote_id=?", new String[]{lat,lng,address1,remoteId+""});
	}

    /**
     * Does nothing if the same object and type already have a pending (status 0) entry. A null
     * objectId makes the count query compare against null, so it matches nothing, and the id check
     * below then skips it. Ids of zero or less are never queued.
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
    	executeSQL("update attendance set latitude=?,longitude=? Where _id="+pkId,new String[]{latitude,longitude});
    	sync("attendance",pkId);
    }
    
    
    /**
     * The row is saved before sync() is called, since sync() queues nothing unless getId() returns
     * a positive id.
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
	 * Merges into an existing party_location row for the same party. Only incoming values that are
	 * set overwrite it: a rating above 0, a non-empty grade, status or visit days. Other incoming
	 * fields are dropped when a row already exists.
	 */
	public void insertUpdatePartyLocation(PartyLocationBean bean){
		PartyLocationBean bean1 = getPartyUpdateByPartyId(bean.getPartyId());
		if (bean1 != null) {

			if(bean.getRating()!=null && bean.getRating() > 0) {
				bean1.setRating(bean.getRating());
			}

			// A latitude that is missing or does not parse as a number counts as 0 and is skipped.
			// Latitude and longitude are copied together so the pair always comes from one source.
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

			// Saving the merged existing bean keeps its _id, so the row is updated rather than
			// added again.
			bean = bean1;
		}
		insertUpdateBean(bean);
	}

	public List<IdValue> getStayAt(Date date){
		// The subquery supplies the area name and gives null when stay_at_id has no area_master
		// row.
		return (List<IdValue>) executeSelect("SELECT d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id) from dcr d  Where stay_at_id >0 And dcr_date=?",
				new String[]{CommonUtils.format(date)}, new IdValueMapper());
	}

	public List<DcrExpenses> getAllExpense(Date date){
		return (List<DcrExpenses>) executeSelect("select distinct expense_id,expense_type,value from dcr_expense Where report_date=? ",
				new String[]{CommonUtils.format(date)}, new DcrExpenseMapper());
	}
	
	public List<ExpensesBean> getAllExpense(){
		// Expenses are loaded with one extra query per record and matched by report date, so
		// records sharing a date get the same expense list.
		List<ExpensesBean> beans = (List<ExpensesBean>) executeSelect("SELECT d._id ,d.remote_id,d.report_date ,d.stay_id ,d.stay  , " +
						"remark ,d.distance, d.travel_mode,d.expense_type from user_expenses d   order by report_date desc",
				new String[]{}, new ExpenseMapper());
		for (ExpensesBean bean : beans) {
			bean.setExpenses(getAllExpense(bean.getReportDate()));
		}
		return beans;
	}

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
  		return executeSelectOne("select _id,latitude,longitude,timestamp,type from attendance  where _id=?", new String[]{""+pkId},new AttendanceMapper());
  	}

	public List<Attendance> getAttendance(Date date){
		return (List<Attendance>) executeSelect("select _id,latitude,longitude,timestamp,type from attendance  where substr(timestamp,1,8)=?", new String[]{""+ CommonUtils.format(date)},new AttendanceMapper());

	}

	public PartyLocationBean getLocation(int partyId){
		return executeSelectOne("Select _id,party_id,party_name,lat,longitude,type,address,grade_id,grade,area_id,area,user_ids,rating, status,visit_days From party_location Where 1=1 and party_id=?",
				new String[]{""+partyId},new PartyLocationMapper());
	}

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
	 * The timestamp's first eight characters hold yyyyMMdd, as the loop's comparison shows.
	 * Comparing ">= date + 0000" as text also returns later days, so the loop keeps the newest row
	 * (highest _id) whose day is exactly dateFilter. It returns null if none matches.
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
		List<PartyOrder> orders= (List<PartyOrder>) executeSelect("select _id,remote_id,order_date,order_time, status,party_id," +
				"party_type,party_name,remark,order_amount, area_id as areaId, area as area, " +
				"(select count(1) from sync  where type='order' and object_id=o._id ) as sync , " +
				"order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, " +
				"shipping_info,invoice_no,tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse" +
				" from txn_party_order o  order by order_date desc,order_time desc ",new String[]{},new PartyOrderMapper());
		return  orders;
	}

	public List<String> getWareHouse(){
		// Excludes null, empty and '-1' warehouses.
		return (List<String>) executeSelect("Select distinct warehouse from contacts  where warehouse is not null and length(warehouse)>0 And warehouse != '-1' ",
				new String[]{}, new StringMapper());
	}
	
}
