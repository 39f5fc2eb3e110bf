package com.garvitro.prx.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CampaignParty;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.DiscountPolicy;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.TravelRate;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.StringPair;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncImpl {
	App context;

	/**
	 * Sends one chunk with the device's Android ID and the last stored sync error. When offline it
	 * returns without error.
	 */
	private void uploadLog(String log) throws Exception {
		if (!HttpUtils.isOnline(context)) {
			return;
		}
		String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		String lastError = context.getSessionHandler().getStringValue("error");
		new HttpUtils(context).postSecure("/ws/sync/saveLog", new StringPair("log", log),
				new StringPair("deviceId", deviceId), new StringPair("lastSyncError", lastError));
	}

	public void uploadLog()  {
		if (!HttpUtils.isOnline(this.context)) {
			return;
		}

		File logfile=context.getLogFile();
		// Number of log lines already sent. Lines up to and including this count are skipped.
		long lastline=context.getSessionHandler().getLongValue("logline");
		StringBuffer buff=new StringBuffer();
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(logfile)));
			String currentLine = null;
			long cline=0;
			while ((currentLine = bufferedReader.readLine()) != null) {
				cline++;
				if(cline<=lastline)continue;
				buff.append(currentLine);
				buff.append("\n");
				if((cline-lastline)%5000==0) {
					uploadLog(buff.toString());
					context.getSessionHandler().putValue("logline", cline);
					buff.setLength(0);
				}

			}

			context.getSessionHandler().putValue("logline", cline);
			if(buff.length()>0){
				uploadLog(buff.toString());
				buff.setLength(0);
			}

		} catch (Exception e) {
			Log.e("prx", "Upload log fail", e);
		}
	}

	private void uploadFile(String fileType) throws Exception {
		List<IdValue> idlist= getDbService().getFilesObjectToSync(fileType);
		context.log("File> "+fileType+idlist);
		Exception excep=null;
		// Every id is tried even when an earlier one fails. Only the last exception is rethrown,
		// after the loop, so one bad file does not block the rest.
		for(IdValue id:idlist){
			try {
				uploadFile(Integer.valueOf(id.getId()), fileType);
			}catch (Exception e) {
				excep=e;
				context.log("Fail to upload  "+fileType,e);
			}
		}
		if(excep!=null){
			throw excep;
		}
		
	}
	
	private void uploadFile(Integer id,String fileType) throws Exception {
		
		final JSONObject request = new JSONObject();
		final JSONArray syncList = new JSONArray();
		
		OrderFiles of=getDbService().getDocumentById(id);
		if(of==null || of.getImagePath()==null){
			return;
		}
		JSONObject listObj = new JSONObject();
		
		Integer orderId=null;
		// Files of a party whose id is still temporary are left for a later run.
		if(of.getPartyId()!=null && of.getPartyId()>0 && getDbService().isTempId(of.getPartyId())){
			return;
		}
		
		// The local order id is replaced with the remote one. If there is no remote id, the order
		// is looked up by party and file date. If neither is found, the file is skipped and
		// retried on a later sync.
		if(of.getOrderId()!=null && of.getOrderId()>0){
			orderId=getDbService().getOrderRemoteId(of.getOrderId());
			if(orderId==null || orderId<=0)
				orderId=getDbService().getOrderRemoteIdByPartyId(of.getPartyId(), of.getFileDate());
		   if(orderId==null)return;
		   of.setOrderId(orderId);
		}
		
		listObj.put("partyId", of.getPartyId());
		listObj.put("orderId", of.getOrderId());
		listObj.put("surveyId", of.getSurveyId());
		listObj.put("fileDate", CommonUtils.format(of.getFileDate()));
		listObj.put("fileType",of.getFileType());
		listObj.put("fileStoragePath", of.getImagePath());
		listObj.put("type",fileType);
		File f=new File(of.getImagePath());
		if(!f.exists()){
			context.log("File not found >> "+f.getAbsolutePath());
			return;
		}
		listObj.put("fileName", CommonUtils.emptyIfNull(f.getName()));
		listObj.put("localId", of.getId());
		syncList.put(listObj);
		request.put("syncList", syncList);
		request.put("timeStamp", "" + System.currentTimeMillis());
		
		JSONObject response=new HttpUtils(context).postFile("ws/sync/save/orderFile", new File(of.getImagePath()), of);
		if (!response.isNull("responseListObject")) {
			final JSONArray arr = response.getJSONArray("responseListObject");
			if(arr.length()>0){
				for(int i=0;i<arr.length();i++){
					JSONObject arrItem=arr.getJSONObject(i);
					arrItem.getString("type");
					long lid=arrItem.getLong("localId");
					// Rows are matched by the localId the server echoes back. Only successful
					// items are marked synced and removed from the sync queue, so failed ones are
					// sent again.
					if(arrItem.getBoolean("success")){
						of=getDbService().getDocumentById(CommonUtils.toInt(""+lid));
						of.setOrderId(orderId);
						of.setRemoteId(arrItem.getInt("remoteId"));
						of.setUrl(arrItem.getJSONObject("data").getString("fileStoragePath"));
						of.setSync(true);
						getDbService().insertUpdateOrderFiles(of);
						getDbService().cleanSync(fileType,lid);
						
					}
				}
			}
		}
		
	}


	private void uploadProfileImage() throws Exception {

		final boolean profile_syn = context.getSessionHandler().getBooleanValue(
				"profile_pic_sync");

		// The flag is cleared only after the server reports success, so a failed upload is retried
		// on the next run.
		if (profile_syn) {

			final String profile_file = context.getSessionHandler()
					.getStringValue("profile_pic_local");
			File f = new File(profile_file);
			if(!f.exists()){
				return;
			}
			JSONObject listObj = new JSONObject();

			listObj.put("fileDate",
					CommonUtils.format(Calendar.getInstance().getTime()));
			listObj.put("fileType", "profile");

			listObj.put("fileStoragePath", f.getPath());
			listObj.put("type", "profilePic");

			JSONObject requestsub = new JSONObject();
			final JSONArray syncList = new JSONArray();
			listObj.put("fileName", CommonUtils.emptyIfNull(f.getName()));
			listObj.put("localId", 1);
			syncList.put(listObj);
			requestsub.put("syncList", syncList);
			requestsub.put("timeStamp", "" + System.currentTimeMillis());

			new FileInputStream(f);
			OrderFiles of=new OrderFiles();
			// There is no database row behind this upload, so -1 is used for the party and id.
			of.setPartyId(-1);
			of.setFileDate(Calendar.getInstance().getTime());
			of.setFileType("profilePic");
			of.setId(-1);
			of.setTimestamp(Calendar.getInstance().getTimeInMillis());
			JSONObject response=new HttpUtils(context).postFile("ws/sync/save/orderFile", f, of);
			if (!response.isNull("responseListObject")) {
				final JSONArray arr = response
						.getJSONArray("responseListObject");
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject arrItem = arr.getJSONObject(i);
						arrItem.getString("type");
						if (arrItem.getBoolean("success")) {
							context.getSessionHandler().putValue("profile_pic_sync", false);
						}
					}
				}

			}

		}

	}

	/** Upload log files to the server **/

	private void uploadLogFiles() throws Exception {
		File logfile=context.getLogFile();
		for (File f : context.getLogDir().listFiles()) {
			
			// The active log file is skipped because uploadLog() streams it line by line. Files
			// already sent are remembered by name in the session.
			if( context.getSessionHandler().getBooleanValue(f.getName()) || logfile.getName().equalsIgnoreCase(f.getName())){
				continue;//already uploaded
			}
			JSONObject listObj = new JSONObject();
			Date logdt=context.getDateFromLogFile(f);
			listObj.put("fileDate",CommonUtils.format(logdt));
			listObj.put("fileType", "log");

			listObj.put("fileStoragePath", f.getPath());
			listObj.put("type","log");

			JSONObject requestsub = new JSONObject();
			final JSONArray syncList = new JSONArray();
			listObj.put("fileName", CommonUtils.emptyIfNull(f.getName()));
			listObj.put("localId", 1);
			syncList.put(listObj);
			requestsub.put("syncList", syncList);
			requestsub.put("timeStamp", "" + System.currentTimeMillis());

			OrderFiles of=new OrderFiles();
			of.setPartyId(-1);
			of.setFileDate(logdt);
			of.setFileType("log");
			of.setId(-1);
			of.setTimestamp(Calendar.getInstance().getTimeInMillis());
			// A failure here is logged and the loop moves on to the next file.
			try {
			JSONObject response=new HttpUtils(context).postFile("ws/sync/save/orderFile", f, of);
			if (!response.isNull("responseListObject")) {
				final JSONArray arr = response
						.getJSONArray("responseListObject");
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject arrItem = arr.getJSONObject(i);
						arrItem.getString("type");
						// On success the file is deleted and its name is recorded, so it is not
						// sent again.
						if (arrItem.getBoolean("success")) {
							f.delete();
							context.getSessionHandler().putValue(f.getName(), true);
						}
					}
				}

			}
			} catch (Throwable e) {
				context.log("Upload Log file", e, false);
			}

		}

	}

	/**
	 * The order matters. A failure in one file type throws out of this method, and the later
	 * types, the profile image and the log files wait for the next run.
	 */
	public void uploadAttachmentData() throws Exception {

			uploadFile("expensesFiles");
			uploadFile("orderFiles");
			uploadFile("PartyFiles");
			uploadFile("visitFiles");
			uploadFile("attendanceFiles");
			uploadFile("surveyFiles");
			uploadProfileImage();
			uploadLogFiles();

	}
	/**
	 * Only non-empty arrays are stored. An empty array keeps the previous data and timestamp, and
	 * the 3-hour window in fetchPlanReport keeps running from the last non-empty save.
	 */
	private void savePlanReport(App app,JSONArray array) throws JSONException{
		if(array.length()>0){
			
			app.getSessionHandler().putValue("REPORT_PLAN_DATA", array.toString());
			app.getSessionHandler().putValue("REPORT_PLAN_TIME", System.currentTimeMillis());
			app.getSessionHandler().putValue("REPORT_PLAN_UPDATED", true);
		}
	}
	/**
	 * Returns true when the plan report should be fetched again. That is when none has been
	 * stored, when CommonUtils.compare says the stored time and now differ, or when at least 180
	 * minutes have passed.
	 */
	private boolean fetchPlanReport(App app) {
		long dttime=app.getSessionHandler().getLongValue("REPORT_PLAN_TIME");
		if(dttime<=0)return true;
		Calendar st=Calendar.getInstance();
		st.setTimeInMillis(dttime);
		Calendar en=Calendar.getInstance();
		if(CommonUtils.compare(st, en)!=0)return true;
		
		// Minutes since midnight. Example: stored at 09:30 gives 570. At 12:15 (735) the gap is
		// 165, so no fetch. From 12:30 on, the gap reaches 180 and a fetch is done.
		int min=st.get(Calendar.HOUR_OF_DAY)*60+st.get(Calendar.MINUTE);
		int min1=en.get(Calendar.HOUR_OF_DAY)*60+en.get(Calendar.MINUTE);
		if(min1-min<180)return false;
		return true;
	}

	/**
	 * Attendance is fetched at most once per formatted date string.
	 */
	private boolean fetchAttendance(App app) {
		String dttime=app.getSessionHandler().getStringValue("ATT_FETCH_DATE");
		if(dttime==null)return true;
		Calendar en=Calendar.getInstance();
		if(CommonUtils.format(en.getTime()).equalsIgnoreCase(dttime))return false;
		return true;
	}
	public void logout(String deviceID, int userId) {
		try {
			String url = "ws/app/regProcess/logout";
			JSONObject json = new HttpUtils(context).post(url,new StringPair("platform", "Android"),new StringPair("deviceId",deviceID),new StringPair("userId",userId+""));
			// The logout flag and stored device id are cleared only when the server answers. After
			// an exception they stay set, so logout can be attempted again.
			if (json != null) {
				context.getSessionHandler().putValue("logout", false);
				context.getSessionHandler().putValue("deviceId", "");
				context.log("logout from server");
			}
		} catch (Exception e) {
			context.log("logout from server fail",e);
		}
	}
	
	/**
	 * Returns false when the check is skipped. Returns true once it has run, whether or not anyone
	 * matched.
	 */
	public boolean birthdayAnniversayNotf() {
		Calendar c=Calendar.getInstance();
		// Runs only from 09:00 through 20:59, because the hour must be above 8 and at most 20.
		if(c.get(Calendar.HOUR_OF_DAY)>8 && c.get(Calendar.HOUR_OF_DAY)<=20){
			
		}else{
			return false;
		}
		String today=CommonUtils.format(c.getTime());
		long lastnotftime = context.getSessionHandler().getLongValue("birthdayNotfTime");
		String lastnotf=context.getSessionHandler().getStringValue("birthdayNotf");
		if(today==null)return false;
		if(today.equalsIgnoreCase(lastnotf))return false;
		// It must also be at least 12 hours since the last run, besides being a new calendar day.
		if((System.currentTimeMillis()-lastnotftime)<12*60*60l*1000)return false;
		
		List<Contacts>  contacts= getDbService().getBirthdayAnniversary(c.getTime());
		StringBuilder builder=new StringBuilder();
		for(Contacts con:contacts){
			// An anniversary takes precedence. A contact whose birthday and anniversary both fall
			// today is listed once, as an anniversary.
			if(con.getAnniversary()!=null&& CommonUtils.formatDateForDisplay(c.getTime(), "MMdd").equalsIgnoreCase(CommonUtils.formatDateForDisplay(con.getAnniversary(), "MMdd"))){
				if(builder.length()>0){
					builder.append("\n");
				}
				builder.append(con.getFirstName());
				builder.append(" Having Anniversary Today");
			}else if(con.getDob()!=null&&CommonUtils.formatDateForDisplay(c.getTime(), "MMdd").equalsIgnoreCase(CommonUtils.formatDateForDisplay(con.getDob(), "MMdd"))){
				if(builder.length()>0){
					builder.append("\n");
				}
				builder.append(con.getFirstName());
				builder.append(" Having Birthday Today");
			}
		}
		if(builder.length()>0){
			Intent intent1 = null;
			PendingIntent pendingNotificationIntent = null;
			intent1 = new Intent(context, MainActivity.class);
			pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			SyncImpl.showOrderNotification(context,builder.toString(), pendingNotificationIntent);
		}
		// The day is recorded even when no one matched, so the contact query runs at most once per
		// day.
		context.getSessionHandler().putValue("birthdayNotf", today);
		context.getSessionHandler().putValue("birthdayNotfTime", System.currentTimeMillis());
		return true;
	}
	/**
	 * Each process method replaces its whole table or code_value type. The delete runs before
	 * parsing, so an empty array leaves it empty, and so does a JSONException during parsing.
	 */
	public void processDiscountPolicy(JSONArray array, DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from cfg_discount_policy";
		dbservice.executeSQL(sql);
		List<DiscountPolicy> dicList = parseDiscountPolicy(array);
		if(dicList != null){
			for (int i = 0; i < dicList.size(); i++) {
				dbservice.insertUpdateDiscountPolicy(dicList.get(i));
			}
		}
	}
	public static List<DiscountPolicy> parseDiscountPolicy(JSONArray array) throws JSONException{
		List<DiscountPolicy> dicList = new ArrayList<DiscountPolicy>();
		DiscountPolicy discountPolicy = null;
		for (int i = 0; i < array.length(); i++) {
			discountPolicy = new DiscountPolicy();
			final JSONObject obj = array.getJSONObject(i);
			discountPolicy.setRemoteId(obj.getLong("id"));
			discountPolicy.setPolicyname(obj.getString("policyName"));
			discountPolicy.setDiscountType(obj.isNull("discountType") ? 0 : obj.getInt("discountType"));
			// Ranges arrive as strings. A null becomes 0, and text that does not parse falls back
			// to 0.0 through asDouble. The id and policyName fields are required, so a missing key
			// throws.
			discountPolicy.setRange1(obj.isNull("range1") ? 0 : CommonUtils.asDouble(obj.getString("range1"), 0.0));
			discountPolicy.setRange2(obj.isNull("range2") ? 0 : CommonUtils.asDouble(obj.getString("range2"), 0.0));
			discountPolicy.setState(obj.isNull("state") ? null : obj.getString("state"));
			discountPolicy.setCity(obj.isNull("city") ? null : obj.getString("city"));
			discountPolicy.setPartyTypeId(obj.isNull("partyTypeId") ? null : obj.getLong("partyTypeId"));
			dicList.add(discountPolicy);
		}
		return dicList;
	}
	public void processCampaignMaster( JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from campaign_master";
		dbservice.executeSQL(sql);
		List<Campaign> campList = parseCampaign(array);
		if(campList != null){
			for (int i = 0; i < campList.size(); i++) {
				dbservice.insertUpdateCampaign(campList.get(i));
			}
		}
	}
	/**
	 * Every field is required. A missing key throws JSONException and no campaign is inserted.
	 */
	public static List<Campaign> parseCampaign(JSONArray array) throws JSONException{
		List<Campaign> campList = new ArrayList<Campaign>();
		Campaign campaign = null;
		
		for (int i = 0; i < array.length(); i++) {
			campaign = new Campaign();
			final JSONObject obj = array.getJSONObject(i);
			campaign.setRemoteId(obj.getLong("id"));
			campaign.setName(obj.getString("name"));
			campaign.setDescription(obj.getString("description"));
			campaign.setPartyTypeId(obj.getInt("partyTypeId"));
			campaign.setMaxPartyCount(obj.getInt("partyCountMax"));
			campaign.setMinPartyCount(obj.getInt("partyCountMin"));
			campaign.setDays(obj.getInt("visitDuration"));
			campaign.setStatus(obj.getInt("status"));
			campList.add(campaign);
		}
		return campList;
	}
	public void processLables( JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'LABELS'";
		dbservice.executeSQL(sql);
		List<CodeValue> lableList = parseLables(array);
		if(lableList != null){
			for (int i = 0; i < lableList.size(); i++) {
				dbservice.insertUpdateCodevalue(lableList.get(i));
			}
		}
	}
	public void processModeOfTravel( JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'TRAVELMODE'";
		dbservice.executeSQL(sql);
		List<CodeValue> modeList = parseTravelMode(array);
		if(modeList != null){
			for (int i = 0; i < modeList.size(); i++) {
				dbservice.insertUpdateCodevalue(modeList.get(i));
			}
		}
	}
	
	public static List<CodeValue> parseLables(JSONArray array) throws JSONException{
		List<CodeValue> labelList = new ArrayList<CodeValue>();
		CodeValue codevalue = null;
		
		for (int i = 0; i < array.length(); i++) {
			codevalue = new CodeValue();
			final JSONObject obj = array.getJSONObject(i);
			codevalue.setCodeId(obj.getInt("id"));
			codevalue.setValue(obj.getString("value"));
			// Unlike travel modes and issue types, labels also carry param1, and it is required.
			codevalue.setParam1(obj.getString("param1"));
			codevalue.setType("LABELS");
			labelList.add(codevalue);
		}
		return labelList;
	}
	public static List<CodeValue> parseTravelMode(JSONArray array) throws JSONException{
		List<CodeValue> modeList = new ArrayList<CodeValue>();
		CodeValue codevalue = null;
		
		for (int i = 0; i < array.length(); i++) {
			codevalue = new CodeValue();
			final JSONObject obj = array.getJSONObject(i);
			codevalue.setCodeId(obj.getInt("id"));
			codevalue.setValue(obj.getString("value"));
			codevalue.setType("TRAVELMODE");
			modeList.add(codevalue);
		}
		return modeList;
	}
	
	/**
	 * Rows are inserted while parsing. If a later element fails, the earlier rows stay in the
	 * table.
	 */
	public static void processTravelFare(JSONArray array, DbInvoker dbService) throws JSONException{
		final String sql = "DELETE from travel_rate";
		dbService.executeSQL(sql);
		new ArrayList<TravelRate>();
		TravelRate travelRate = null;
		for (int i = 0; i < array.length(); i++) {
			travelRate = new TravelRate();
			final JSONObject obj = array.getJSONObject(i);
			travelRate.setMax(obj.getInt("max"));
			travelRate.setMin(obj.getInt("min"));
			travelRate.setRate(obj.getDouble("rate"));
			dbService.insertUpdateTravelRate(travelRate);
		}
	}
	public void processCampaignParty(JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from campaign_party";
		dbservice.executeSQL(sql);
		List<CampaignParty> cpList = parseCampaignParty(array);
		if(cpList != null){
			for (int i = 0; i < cpList.size(); i++) {
				dbservice.insertUpdateCampaignParty(cpList.get(i));
			}
		}
	}
	public static List<CampaignParty> parseCampaignParty(JSONArray array) throws JSONException{
		List<CampaignParty> cpList = new ArrayList<CampaignParty>();
		CampaignParty cp = null;
		for (int i = 0; i < array.length(); i++) {
			cp = new CampaignParty();
			final JSONObject obj = array.getJSONObject(i);
			cp.setCampaignId(obj.getLong("campaignId"));
			cp.setUserId(obj.getLong("userId"));
			cp.setPartyId(obj.getInt("partyId"));
			cpList.add(cp);
		}
		return cpList;
	}
	
	/**
	 * Every field is read as required. Both dates are converted from their string form by
	 * CommonUtils.toDate.
	 */
	public static List<Issue> parseIssue(JSONArray array) throws JSONException{
		List<Issue> cpList = new ArrayList<Issue>();
		Issue i = null;
		for (int ii = 0; ii < array.length(); ii++) {
			i = new Issue();
			final JSONObject obj = array.getJSONObject(ii);
			i.setRemoteId(obj.getLong("id"));
			i.setDepartmentId(obj.getLong("departmentId"));
			i.setDepartmentName(obj.getString("departmentName"));
			i.setIssueDate(CommonUtils.toDate(obj.getString("issueDate")));
			i.setResolutionDate(CommonUtils.toDate(obj.getString("resolutionDate")));
			i.setPartyId(obj.getLong("partyId"));
			i.setStatus(obj.getInt("status"));
			i.setType(obj.getString("issueType"));
			i.setResolution(obj.getString("resolution"));
			i.setRemark(obj.getString("remark"));
			cpList.add(i);
		}
		return cpList;
	}
	public void processIssue(JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from issue";
		dbservice.executeSQL(sql);
		List<Issue> cpList = parseIssue(array);
		if(cpList != null){
			for (int i = 0; i < cpList.size(); i++) {
				dbservice.insertUpdateIssue(cpList.get(i));
			}
		}
	}
	public void processIssueType(JSONArray array, DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'ISSUETYPE'";
		dbservice.executeSQL(sql);
		List<CodeValue> issuetypeList = parseIssueType(array);
		if(issuetypeList != null){
			for (int i = 0; i < issuetypeList.size(); i++) {
				dbservice.insertUpdateCodevalue(issuetypeList.get(i));
			}
		}
	}
	public static List<CodeValue> parseIssueType(JSONArray array) throws JSONException{
		List<CodeValue> modeList = new ArrayList<CodeValue>();
		CodeValue codevalue = null;
		
		for (int i = 0; i < array.length(); i++) {
			codevalue = new CodeValue();
			final JSONObject obj = array.getJSONObject(i);
			codevalue.setCodeId(obj.getInt("id"));
			codevalue.setValue(obj.getString("value"));
			codevalue.setType("ISSUETYPE");
			modeList.add(codevalue);
		}
		return modeList;
	}
	
	public void processDcrUnlock(JSONArray array, DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'UNLOCK'";
		dbservice.executeSQL(sql);
		final List<CodeValue> unlockList = parseDcrUnlock(array);
		if(unlockList != null){
			for (int i = 0; i < unlockList.size(); i++) {
				dbservice.insertUpdateCodevalue(unlockList.get(i));
			}
		}
	}
}
