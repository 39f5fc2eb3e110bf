package com.garvitro.prx.activity;
import android.util.Log;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.Target;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.JsonResponse;
import com.garvitro.prx.util.general.StringPair;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one sync cycle against the server: uploads master data and pending data, then attachments,
 * then downloads master data in pages, and finally uploads the sync error log.
 */
public class SyncImpl {

	App context;

	boolean syncInProcess = false;

	/**
	 * Sync with server
	 */
	public SyncResult sync() throws Exception {
		Exception e = null;
		try {
			String userName = context.getSessionHandler().getUserName();
			String token = context.getSessionHandler().getToken();
			SyncResult result = new SyncResult();

			if (!HttpUtils.isOnline(context)) {
				context.getSessionHandler().putValue("online", false);
				context.getSessionHandler().putValue("missedCycle", true);
				context.log("No Internet ");
				return result;
			}
			context.getSessionHandler().putValue("missedCycle", false);
			if (syncInProcess) {
				context.log("Sync In process ");
				return result;
			}

			// When the server cannot be reached and no session token is stored, the whole process
			// exits instead of returning a result.
			if (!new HttpUtils(context).isServerAvaiable() && CommonUtils.isEmpty(context.getSessionHandler().getToken())) {
				context.log("user is forced logged out from app");
				System.exit(0);
				return result;
			}
			boolean ok = false;

			try {
				context.log("Uploading Master Data to Server ");
				ok = uploadMasterDataToServer(result);
				if (!ok) {
					context.log("Fail to save party " + result.getError());
					context.getSessionHandler().putValue("error", result.getError());
				}
			} catch (Exception ex) {
				e = ex;
				result.setError(CommonUtils.toString(e));
				uploadSyncLogErrors(userName, token, result);
				context.log("Fail to upload Master data " + e.getMessage());
			}

			try {
				context.log("Uploading Data to Server ");
				uploadDataToServer(result);
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
			} catch (Exception ex) {
				e = ex;
				result.setError(CommonUtils.toString(e));
				try {
					this.uploadSyncLogErrors(userName, token, result);
				} catch (Throwable ex2) {
					context.log("Fail to upload log errors", ex2, false);
				}
				context.log("Fail to upload data " + e.getMessage(), e, true);
				ok = false;
			}

			// A failed master-data upload or data upload ends the cycle here, before attachments
			// or download. An exception caught above is not rethrown on this path; it is reported
			// only through the result's error text.
			if (!ok) {
				return result;
			}

			try {
				context.log("uploading Attachements -  ");
				this.uploadAttachmentData();
			} catch (Exception ex) {
				e = ex;
			}
			context.getSessionHandler().putValue("error", "");
			result.setMoreItem(context.getSessionHandler().getStringValue("pending"));
			// Downloads at most 10 pages per cycle. The server's paging cursor is saved to
			// "pending" after each page, so an interrupted or capped run resumes from that cursor
			// on the next sync.
			for (int i = 0; i < 10; i++) {
				try {
					context.log("Downloading Data -  " + result.getMoreItem());
					downloadMasterData(result, result.getMoreItem());
					context.getSessionHandler().putValue("pending", result.getMoreItem());

					if (CommonUtils.isEmpty(result.getMoreItem())) {
						break;
					}

				} catch (Exception ex) {
					context.log(ex.getMessage(), ex);
					this.uploadSyncLogErrors(userName, token, result);
					// A download failure aborts the cycle after the error log is uploaded. The
					// finally block still clears syncInProcess.
					throw ex;
				}
			}
			try {
				context.log("uploading Error logs -  ");
				this.uploadSyncLogErrors(userName, token, result);
			} catch (Exception ex) {
				context.log("Fail to upload error log " + ex.getMessage());
			}
			context.log("Sync finished status  -  " + result.isStatus());
			if (result.isStatus()) {
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
			}

			// An attachment or upload failure does not stop the download. It is rethrown here,
			// after the error log has gone out. Only the last exception caught is kept.
			if (e != null) {
				throw e;
			}
			return result;
		} finally {
			syncInProcess = false;

		}
	}

	/**
	 * Download Master data from server and insert into local db
	 */
	public SyncResult downloadMasterData(SyncResult result, String string) throws Exception {
		if (!HttpUtils.isOnline(context)) {
			context.log("OFFLINE");
			return result;
		}

		int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		JsonResponse json = null;
		long start = System.currentTimeMillis();

		boolean planData = fetchPlanReport(context);
		boolean targetData = Target.fetchTarget(context);
		boolean attendanceData = fetchAttendance(context);

		// Builds a comma-separated list of report sections to request, e.g. plan and attendance
		// give "plan,attendance". It stays empty when none are due.
		String reportReq = "";
		if (planData) {
			reportReq = "plan";
			context.getSessionHandler().putValue("REPORT_PLAN_DATA", null);
		}

		if (targetData) {
			if (reportReq.length() > 0)
				reportReq += ",";
			reportReq += "target";
		}

		if (attendanceData) {
			if (reportReq.length() > 0)
				reportReq += ",";
			reportReq += "attendance";
		}

		context.log("Download TS=" + context.getSessionHandler().getLastSyncTime() + ",more:" + string + ",v=" + currentVersion);
		json = new HttpUtils(context).postSecure("/ws/sync/getData", //
				new StringPair("updateTime", "" + context.getSessionHandler().getLastSyncTime()),//
				new StringPair("deviceType", "android"), new StringPair("v", "" + currentVersion), new StringPair("reportReq", reportReq),
				new StringPair("more", string));

		// Measured from before the fetch checks, so this time covers them as well as the HTTP
		// round trip.
		result.setDownloadTime(System.currentTimeMillis() - start);
		DbInvoker db = getDbService();
		if (json.isSucess()) { // if success then data json
			start();
			// "skip" means the server has nothing to send. The new updateTime is stored and the
			// call reports success without processing any data.
			if (!json.isNull("skip") && json.getBoolean("skip")) {
				context.getSessionHandler().putValue("error", "");
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
				long updateTime = json.getLong("updateTime");
				context.getSessionHandler().putValue("updateTime", updateTime);
				result.setStatus(true);
				return result;
			}
			start = System.currentTimeMillis();
			JSONArray array = json.getResponseListObject();
			if (array != null) {
				String objs = "";
				long mStart;
				String type;
				long elapsedTime;
				long totalTime = 0;
				// Each element holds a "type" and a "data" array. Elements are handled in the
				// order the server sends them, and unknown types are ignored.
				for (int j = 0; j < array.length(); j++) {
					mStart = System.currentTimeMillis();
					type = array.getJSONObject(j).getString("type");
					objs += " " + type;
					JSONArray jsonArray = array.getJSONObject(j).getJSONArray("data");
					if (type.equalsIgnoreCase("user")) {
						processUser(jsonArray, db);
					} else if (type.equalsIgnoreCase("holiday")) {
						processHolidayCalendar(jsonArray, db);
					} else if (type.equalsIgnoreCase("planToday")) {
						savePlanReport(context, jsonArray);
					} else if (type.equalsIgnoreCase("targets")) {
						Target.saveTarget(context, jsonArray);
					} else if (type.equalsIgnoreCase("attendance")) {
						processAttendance(jsonArray, db);
					} else if (type.equalsIgnoreCase("partyList")) {
						processParty(jsonArray, db);
					} else if (type.equalsIgnoreCase("product")) {
						processProduct(jsonArray, db);
					} else if (type.equalsIgnoreCase("grades")) {
						processGrade(jsonArray, db);
					} else if (type.equalsIgnoreCase("WorkType")) {
						processWorkType(jsonArray, db);
					} else if (type.equalsIgnoreCase("broadcast")) {
						processBroadcast(jsonArray, db);
					} else if (type.equalsIgnoreCase("dcrReq")) {
						processAppParam(jsonArray, db);
					} else if (type.equalsIgnoreCase("areas")) {
						processArea(jsonArray, db);
					} else if (type.equalsIgnoreCase("tourPlan")) {
						processTourPlan(jsonArray, db);
					} else if (type.equalsIgnoreCase("order")) {
						processOrder(jsonArray, db);
					} else if (type.equalsIgnoreCase("UserArea")) {
						processUserArea(jsonArray, db);
					} else if (type.equalsIgnoreCase("dcr")) {
						processDcr(jsonArray, db);
					} else if (type.equalsIgnoreCase("gift")) {
						processGift(jsonArray, db);
					} else if (type.equalsIgnoreCase("alert")) {
						processAlert(jsonArray, db);
					} else if (type.equalsIgnoreCase("orderStatus")) {
						processOrderStatus(jsonArray, db);
					} else if (type.equalsIgnoreCase("broucher")) {
						processBroucher(jsonArray, db);
					} else if (type.equalsIgnoreCase("team")) {
						processTeam(jsonArray, db);
					} else if (type.equalsIgnoreCase("access")) {
						processAccess(jsonArray, db);
					} else if (type.equalsIgnoreCase("fields")) {
						processFields(jsonArray, db);
					} else if (type.equalsIgnoreCase("formFields")) {
						processFormFields(jsonArray, db);
					} else if (type.equalsIgnoreCase("partyInvoice")) {
						processPartyInvoice(jsonArray, db);
					} else if (type.equalsIgnoreCase("survey")) {
						processSurvey(jsonArray, db);
					} else if (type.equalsIgnoreCase("surveyparty")) {
						processSurveyparty(jsonArray, db);
					} else if (type.equalsIgnoreCase("partytype")) {
						processPartytype(jsonArray, db);
					} else if (type.equalsIgnoreCase("news")) {
						processNews(jsonArray, db);
					} else if (type.equalsIgnoreCase("expList")) {
						processExpenseList(jsonArray, db);
					} else if (type.equalsIgnoreCase("expenseType")) {
						processExpenses(jsonArray, db);
					} else if (type.equalsIgnoreCase("stocks")) {
						processStocks(jsonArray, db);
					} else if (type.equalsIgnoreCase("workWith")) {
						processWorkWith(jsonArray, db);
					} else if (type.equalsIgnoreCase("missingDcr")) {
						processMissingDcr(jsonArray, db);
					} else if (type.equalsIgnoreCase("specialisation")) {
						processSpecialisation(jsonArray, db);
					} else if (type.equalsIgnoreCase("qualifications")) {
						processQualifications(jsonArray, db);
					} else if (type.equalsIgnoreCase("preferredCallDays")) {
						processPreferredCallDays(jsonArray, db);
					} else if (type.equalsIgnoreCase("prefVisitTime")) {
						processPrefVisitTime(jsonArray, db);
					} else if (type.equalsIgnoreCase("paymentMode")) {
						processPaymentMode(jsonArray, db);
					} else if (type.equalsIgnoreCase("payeeBank")) {
						processPayee(jsonArray, db);
					} else if (type.equalsIgnoreCase("dow")) {
						processDow(jsonArray, db);
					} else if (type.equalsIgnoreCase("partyStatus")) {
						processPartyStatus(jsonArray, db);
					} else if (type.equalsIgnoreCase("stayAt")) {
						processStayAt(jsonArray, db);
					} else if (type.equalsIgnoreCase("productRemark")) {
						processRemarkName(jsonArray, db);
					} else if (type.equalsIgnoreCase("lastVisit")) {
						processLastVisits(jsonArray, db);
					} else if (type.equalsIgnoreCase("outstanding")) {
						processOutStanding(jsonArray, db);
					} else if (type.equalsIgnoreCase("travelAllowance")) {
						// travel allowance data is ignored
					} else if (type.equalsIgnoreCase("partytarget")) {
						processPartyTarget(jsonArray, db);
					} else if (type.equalsIgnoreCase("discountpolicy")) {
						processDiscountPolicy(jsonArray, db);
					} else if (type.equalsIgnoreCase("campaign")) {
						processCampaignMaster(jsonArray, db);
					} else if (type.equalsIgnoreCase("campaignParty")) {
						processCampaignParty(jsonArray, db);
					} else if (type.equalsIgnoreCase("issueType")) {
						processIssueType(jsonArray, db);
					} else if (type.equalsIgnoreCase("department")) {
						processDepartment(jsonArray, db);
					} else if (type.equalsIgnoreCase("issue")) {
						processIssue(jsonArray, db);
					} else if (type.equalsIgnoreCase("labels")) {
						processLables(jsonArray, db);
					} else if (type.equalsIgnoreCase("travelmode")) {
						processModeOfTravel(jsonArray, db);
					} else if (type.equalsIgnoreCase("travelfare")) {
						processTravelFare(jsonArray, db);
					} else if (type.equalsIgnoreCase("dcrunlock")) {
						processDcrUnlock(jsonArray, db);
					} else if (type.equalsIgnoreCase("lockstatus")) {
						// The first value of the array is a flag; 1 marks the DCR as locked, and
						// any other value unlocks it.
						context.getSessionHandler().putValue("dcrlocked", jsonArray.getInt(0) == 1);
					}

					elapsedTime = System.currentTimeMillis() - mStart;
					// Only sections that take over one second are logged and added to totalTime,
					// so totalTime is not the full processing time.
					if (elapsedTime > 1000) {
						context.log("Time taken for " + type + " " + elapsedTime);
						Log.e("com.garvitro.prx", "Time taken for " + type + " " + elapsedTime);
						totalTime += elapsedTime;
					}

				}
				Log.e("com.garvitro.prx", "Time taken for " + totalTime);
				context.log("Time taken for total " + totalTime + " Objects - " + objs);

			}

			start();
			long updateTime = json.getLong("updateTime");

			// The stored updateTime and sync time are written only once the server stops sending
			// "more". An unfinished paged download therefore does not move the saved updateTime
			// forward.
			if (!json.isNull("more")) {
				result.setMoreItem(json.getString("more"));

			} else {
				result.setMoreItem(null);
				context.getSessionHandler().putValue("updateTime", updateTime);
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
			}
			result.setStatus(true);
			return result;

		} else {
			// The server's message is shown as the sync error when it has one; otherwise a generic
			// text is used.
			context.log(json.getMessage() + "  " + json.toString());
			if (!CommonUtils.isEmpty(json.getMessage())) {
				context.getSessionHandler().putValue("error", json.getMessage());
			} else {
				context.getSessionHandler().putValue("error", "Error While Sync");
			}
			result.setStatus(false);
			return result;
		}
	}

	/**
	 * Save user details and settings to session and database
	 * 
	 * @param jsonArray
	 *            User array
	 * @param db
	 *            database handler
	 * @throws JSONException
	 */
	public void processUser(JSONArray jsonArray, DbInvoker db) throws JSONException {
		// Only the first element is read. An empty array makes getJSONObject throw JSONException.
		JSONObject json = jsonArray.getJSONObject(0);
		if (json != null) {

			// Updates the stored user in place when one exists; otherwise a new record is created.
			User user = db.getUser();
			if (user == null) {
				user = new User();
			}

			user.setRemoteId((int) json.getLong("userId"));
			context.getSessionHandler().putValue("mcr", json.getBoolean("mcr"));
			context.getSessionHandler().putValue("COMPANY_NAME", json.getString("companyName"));
			context.getSessionHandler().putValue("userId", json.getLong("userId"));
			if (!json.isNull("managerId")) {
				context.getSessionHandler().putValue("managerId", json.getLong("managerId"));
				user.setManagerId((int) json.getLong("managerId"));
			}

			// Keys read with getString/getBoolean/getInt are required, and a missing key throws
			// JSONException. Optional keys are guarded with isNull.
			context.getSessionHandler().putValue("startTime", json.getString("startTime"));
			context.getSessionHandler().putValue("forceGPS", json.getBoolean("forceGPS"));
			context.getSessionHandler().putValue("editSaleQty", json.getBoolean("editSaleQty"));
			context.getSessionHandler().putValue("attendance", json.getBoolean("attendance"));
			context.getSessionHandler().putValue("endTime", json.getString("endTime"));
			context.getSessionHandler().setTracking(json.getBoolean("tracking"));
			context.getSessionHandler().putIntValue("saleLockingDay", json.getInt("saleLockDay"));
			context.getSessionHandler().putValue("dcrForceBacklog", json.getBoolean("dcrForceBacklog"));
			context.getSessionHandler().putValue("dcrForceBacklog", json.getBoolean("dcrForceBacklog"));
			context.getSessionHandler().putValue("expensesAttachment", json.getBoolean("expensesAttachment"));
			context.getSessionHandler().putValue("distributorRequire", json.getBoolean("distributorRequire"));
			context.getSessionHandler().putValue("checkCreditLimit", json.getBoolean("checkCreditLimit"));
			context.getSessionHandler().putValue("allowOutstandingOrder",
					json.getBoolean("allowOutstandingOrder"));
			context.getSessionHandler().putValue("checkStock", json.getBoolean("checkStock"));
			context.getSessionHandler().putValue("geoFancing", json.getBoolean("geoFancing"));
			context.getSessionHandler().putValue("trackOnAttendance",
					json.getBoolean("trackOnAttendance"));
			context.getSessionHandler().putValue("forceGeoFancing", json.getBoolean("forceGeoFancing"));
			context.getSessionHandler().putValue("mandatoryApproval", json.getBoolean("mandatoryApproval"));
			context.getSessionHandler().putValue("geoFancingRange", json.getString("geoFancingRange"));
			context.getSessionHandler().putValue("attendanceImage", json.getBoolean("attendanceImage"));
			context.getSessionHandler().putValue("attendanceWithPlanning",
					json.getBoolean("attendanceWithPlanning"));
			context.getSessionHandler().putValue("dcrWithAttendance", json.getBoolean("dcrWithAttendance"));
			context.getSessionHandler().putValue("dcrForceBacklog", json.getBoolean("dcrForceBacklog"));
			context.getSessionHandler().putValue("attendanceOncePerDay",
					json.getBoolean("attendanceOncePerDay"));
			context.getSessionHandler().putValue("planningRequire", json.getBoolean("planningRequire"));
			context.getSessionHandler().putValue("outstationAll", json.getBoolean("outstationAll"));
			context.getSessionHandler().putValue("blockHoliday", json.getBoolean("blockHoliday"));
			context.getSessionHandler().putValue("cutOffTime", json.getString("cutoffTime"));
			// onlineOnly is read only when partyCount is present and not null.
			if (json.has("partyCount") && !json.isNull("partyCount")) {
				context.getSessionHandler().putValue("partyCount", json.getLong("partyCount"));
				context.getSessionHandler().putValue("onlineOnly", json.getBoolean("onlineOnly"));
			}

			context.getSessionHandler().putValue("minvisit", json.getString("minVisit"));
			context.getSessionHandler().putValue("minorder", json.getString("minOrder"));
			context.getSessionHandler().putValue("orderrequire", json.getBoolean("orderRequire"));
			Long pricePolicyId = json.isNull("pricePolicyId") ? null : json.getLong("pricePolicyId");
			// A null, zero or negative policy id leaves any previously stored pricePolicyId
			// unchanged.
			if (pricePolicyId != null && pricePolicyId > 0) {
				context.getSessionHandler().putValue("pricePolicyId", pricePolicyId.longValue());
			}

			context.getSessionHandler().putValue("fullName", json.getString("fullName"));
			user.setUserName(json.getString("fullName"));
			context.getSessionHandler().putValue("designation", json.getString("designation"));
			user.setDesignation(json.getString("designation"));
			context.getSessionHandler().putValue("logoUrl", json.getString("logoUrl"));
			context.getSessionHandler().putValue("logoUrl1", json.getString("logoUrl1"));
			if (!json.isNull("profileImage")) {
				context.getSessionHandler().putValue("profile_image", json.getString("profileImage"));
			}
			context.getSessionHandler().putValue("logoUrl", json.getString("logoUrl"));

			context.getSessionHandler().putValue("hq", json.isNull("hq") ? "" : json.getString("hq"));
			user.setHqStr(json.isNull("hq") ? "" : json.getString("hq"));
			if (!json.isNull("manualClaim")) {
				context.getSessionHandler().putValue("manualClaim", json.getBoolean("manualClaim"));
			}
			// The user is saved before reportees and weekly offs are processed. A failure in
			// either of those still leaves this user record written.
			db.insertUpdateUser(user);
			processReportee(json.getJSONArray("reportee"), db);
			processWeeklyOff(json.getJSONArray("weeklyOff"), db);

			if(!json.isNull("version")){
				int serverVersion = json.getInt("version");
				context.getSessionHandler().putValue("deviceVersion",serverVersion);
			}

		}

	}

	/**
	 * Delegates to UpdateLastVisit for the last-visit rows.
	 */
	public void processLastVisits(JSONArray jsonArray, DbInvoker db) throws JSONException {
		UpdateLastVisit(jsonArray, db);
	}

	/**
	 * Sets each contact's outstanding value by remote id. Ids with no local contact update no
	 * rows.
	 */
	public void processOutStanding(JSONArray jsonArray, DbInvoker db) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			long id = json.getLong("id");
			db.executeSQL("UPDATE contacts SET outstanding=" + json.getDouble("value") + "  where remote_id=" + id);
		}

	}

	/**
	 * Replaces all holidays. Existing HOLIDAY rows are deleted first, so an empty array leaves no
	 * holidays stored.
	 */
	public void processHolidayCalendar(JSONArray jsonArray, DbInvoker db) throws JSONException {
		List<CodeValue> codeValues = new ArrayList<>();
		db.executeSQL("DELETE From code_value Where type = 'HOLIDAY'");
		if (jsonArray.length() > 0) {
			// All entries are parsed before any insert. A JSONException during parsing leaves the
			// HOLIDAY rows deleted and none inserted.
			for (int i = 0; i < jsonArray.length(); i++) {
				CodeValue cv = new CodeValue();
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Calendar c = Calendar.getInstance();
				Date d = new Date(jsonObj.getLong("dateValue"));
				c.setTime(d);
				cv.setValue(CommonUtils.format(d));
				cv.setParam1(jsonObj.getString("reason"));
				cv.setType("HOLIDAY");
				codeValues.add(cv);
			}
			for (int i = 0; i < codeValues.size(); i++) {
				db.insertUpdateCodevalue(codeValues.get(i));
			}

		}
	}

	/**
	 * Upserts parties only. Contacts missing from this payload stay in the table.
	 */
	public void processParty(JSONArray jsonArray, DbInvoker db) throws JSONException {
		List<ContactData> list = parseParty(jsonArray, db);
		for (int i = 0; i < list.size(); i++) {
			db.insertUpdateContacts(list.get(i));
		}
	}

	/**
	 * Replaces the whole product table. The delete runs before parsing, so a parse error or an
	 * empty array leaves no products.
	 */
	public void processProduct(JSONArray jsonArray, DbInvoker db) throws JSONException {
		db.executeSQL("DELETE from product");
		List<Product> list = parseProducts(jsonArray);

		for (int i = 0; i < list.size(); i++) {
			db.insertUpdateProduct(list.get(i));
		}
	}

}
