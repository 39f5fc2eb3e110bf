package com.garvitro.prx.activity;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.provider.Settings;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.model.Attendance;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.BrochureTracking;
import com.garvitro.prx.model.CampaignUser;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyPaymentBean;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.SurveyResponse;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.JsonResponse;
import com.garvitro.prx.util.general.StringPair;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads locally queued changes to the sync endpoint and updates local rows from the reply.
 */
public class SyncImpl {
    App context;

    /**
     * Builds one batch from the pending sync entries, posts it, and applies the per-item replies.
     * Returns the number of objects sent. Throws when both the POST and the GET fallback fail.
     */
    public int uploadDataToServer(List<IdValue> list, SyncResult result, boolean realtime) throws Exception {

        // Temporary ids are replaced before anything is read, so the records serialised below
        // carry ids the server already knows.
        getDbService().replaceTempIds(false);
        String replaceIds = context.getSessionHandler().getStringValue("newparty");

        if (!CommonUtils.isEmpty(replaceIds)) {
            // Stored as comma separated "tempId=remoteId" pairs
            String ids[] = replaceIds.split(",");
            // Each pair must contain "=", because both halves are read. For example, "12=345"
            // replaces party temp id 12 with remote id 345.
            for (String sid : ids) {
                String remoteId[] = sid.split("=");
                int id = CommonUtils.toInt(remoteId[0]);
                int remoteId1 = CommonUtils.toInt(remoteId[1]);
                getDbService().replacePartyTempId(id, remoteId1);

            }
            // Cleared once applied, so the same pairs are not replayed on the next upload.
            context.getSessionHandler().putValue("newparty", "");

        }


        // Pending rows are flagged before the entries are read, so the batch matches what was
        // marked.
        getDbService().markReadyToSync();

        JSONArray array = new JSONArray();
        List<IdValue> removedList = new ArrayList<IdValue>();
        context.log("upload - " + list);
        if (list.size() > 0) {
            DbInvoker dbService = getDbService();

            Set<String> set = new HashSet<String>();
            for (IdValue val : list) {

                // Duplicates are dropped by a "type-id" key such as "dcr-7". The key keeps its
                // case while the type checks below ignore case, so "DCR-7" and "dcr-7" both pass
                // this guard.
                if (!set.add(val.getValue() + "-" + val.getId())) {

                    continue;
                }
                // These types are neither sent nor added to removedList here, so their sync
                // entries stay in the store for other handling.
                if (val.getValue().equalsIgnoreCase("expensesFiles") || val.getValue().equalsIgnoreCase("visitFiles") || val.getValue().equalsIgnoreCase("attendanceFiles") || val.getValue().equalsIgnoreCase("expensesFiles")
                        || val.getValue().equalsIgnoreCase("orderFiles") || val.getValue().equalsIgnoreCase("surveyFiles") || val.getValue().equalsIgnoreCase("PartyFiles") || val.getValue().equalsIgnoreCase("PartyPaymentFiles") || val.getValue().equalsIgnoreCase("partynew") || val.getValue().equalsIgnoreCase("area") ||
                        val.getValue().equalsIgnoreCase("party") || val.getValue().equalsIgnoreCase("partydelete")) {
                    continue;
                }

                // Counted before the lookup, so entries whose record turns out to be missing are
                // counted too.
                result.incrementCounter(val.getValue());


                if (val.getValue().equalsIgnoreCase("dcr")) {
                    DCR dcr = getDbService().findDcrById(val.getId());
                    if (dcr != null) {
                        // A DCR is sent only if it is still active or already exists on the
                        // server. An inactive DCR that never reached the server is deleted locally
                        // and its entry dropped instead.
                        if (dcr.isActive() || dcr.getRemoteId() > 0) {
                            JSONObject object = JSONParser.toJSON(dcr);
                            // Pending contacts (sync=1) are moved to sync=2 before the request is
                            // sent. The response handler later resets the confirmed ones to 0, so
                            // contacts added during the upload keep sync=1 and are not lost.
                            dbService.executeSQL("update dcr_contact set sync=2 where sync=1 And dcr_id=" + dcr.getId());

                            object.put("type", "DCR");
                            array.put(object);

                        } else {
                            getDbService().deleteDcrById(dcr.getId());
                            removedList.add(val);
                        }
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        // A missing DCR's sync entry is also cleaned right away, not only through
                        // removedList.
                        dbService.cleanSync(val.getValue(), val.getId());
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("expenses")) {
                    ExpensesBean expense = getDbService().findExpensesById(val.getId());
                    if (expense != null) {
                        JSONObject object = JSONParser.toJSON(expense);
                        object.put("type", "Expenses");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("attendance")) {
                    Attendance attendance = getDbService().getAttendance(val.getId());
                    if (attendance != null) {
                        JSONObject object = attendanceToJSON(attendance);
                        // A null result leaves the entry in neither the batch nor removedList, so
                        // it is tried again next run.
                        if (object != null) {
                            object.put("type", "Attendance");
                            array.put(object);
                        }
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("GPS")) {
                    PartyLocationBean location = getDbService().getLocationById(val.getId());
                    if (location != null) {
                        JSONObject object = partyLocationToJSON(location);
                        object.put("type", "GPS");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }

                }
                if (val.getValue().equalsIgnoreCase("partyUpdate")) {
                    PartyLocationBean location = getDbService().getLocationById(val.getId());
                    if (location != null) {
                        JSONObject object = JSONParser.partyUpdateToJSON(location);
                        // Same in-flight marking as for DCR contacts, limited to rows of this
                        // location's type and id.
                        dbService.executeSQL("update party_location set sync=2 where sync=1 And type=" + DatabaseUtils.sqlEscapeString(String.valueOf(location.getType())) + " And _id=" + location.getId());

                        object.put("type", "partyUpdate");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }
                }
                if (val.getValue().equalsIgnoreCase("location")) {
                    LocationTracking location = getDbService().getLocationTrackingValueById(val.getId());

                    if (location != null) {
                        JSONObject object = new JSONObject();
                        object.put("locationDate", CommonUtils.formatDateForDisplay(location.getDate(), "yyyy-MM-dd"));

                        object.put("localId", val.getId());
                        object.put("time", location.getTime());
                        object.put("lat", location.getLat());
                        object.put("lng", location.getLng());
                        object.put("mcc", location.getMcc());
                        object.put("mnc", location.getMnc());
                        object.put("lac", location.getLac());
                        object.put("cellId", location.getCellId());

                        object.put("battery", location.getBatteryStatus());
                        object.put("gpsStatus", location.getGpsStatus());
                        object.put("gpsPermission", location.getGpsPermission());
                        object.put("networkStatus", location.getNetworkStatus());

                        // Sent as "LocationTracking"; the response handler maps it back to the
                        // "location" entry type.
                        object.put("type", "LocationTracking");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("tourPlan")) {
                    TourPlanBean plan = getDbService().getTourPlanById(val.getId());

                    if (plan != null) {
                        JSONObject object = new JSONObject();

                        object.put("localId", plan.getId());
                        // A null remote id is sent as 0.
                        object.put("id", plan.getRemoteId() == null ? 0 : plan.getRemoteId().intValue());
                        object.put("plannedDate", CommonUtils.formatDateForDisplay(plan.getPlannedDate(), "yyyy-MM-dd"));
                        object.put("userId", plan.getUserId());
                        object.put("userName", CommonUtils.emptyIfNull(plan.getUser()));
                        object.put("title", plan.getTitle());
                        // Ids of 0 or less are sent as JSON null. JSONObject.put with null removes
                        // the key rather than writing it.
                        object.put("partyId", plan.getPartyId() > 0 ? Long.valueOf(plan.getPartyId()) : null);
                        object.put("workAreaId", plan.getWorkAreaId() != null ? plan.getWorkAreaId().toString() : null);
                        object.put("workTypeId", plan.getWorkTypeId() != null ? plan.getWorkTypeId().toString() : null);
                        object.put("workType", plan.getWorkType());
                        object.put("workWith", plan.getWorkWith());
                        object.put("workWithId", plan.getWorkWithId());
                        object.put("partyType", plan.getPartyType());
                        object.put("status", plan.getStatus());
                        object.put("remark", CommonUtils.emptyIfNull(plan.getRemark()));
                        object.put("active", plan.isActive());
                        object.put("partyTypeId", plan.getPartyTypeId());
                        object.put("startTime", plan.getStartTime());

                        object.put("type", "TourPlan");


                        array.put(object);
                        // A plan for today resets REPORT_PLAN_TIME to 0.
                        if (CommonUtils.isToday(plan.getPlannedDate())) {
                            context.getSessionHandler().putValue("REPORT_PLAN_TIME", 0L);
                        }
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }

                }
                if (val.getValue().equalsIgnoreCase("order")) {
                    PartyOrder order = getDbService().getPartyOrderById(val.getId());
                    if (order != null) {
                        JSONObject object = JSONParser.toJSON(order, getDbService().getDetail(order.getId().intValue()));
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }
                }
                if (val.getValue().equalsIgnoreCase("dayremark")) {
                    StringValue value = getDbService().getDayRemark(Integer.valueOf(val.getId()));
                    if (value != null) {
                        JSONObject object = new JSONObject();
                        object.put("remarkDate", value.getId());
                        object.put("remark", value.getValue());

                        object.put("localId", val.getId());
                        object.put("type", "dayremark");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }

                }

                if (val.getValue().equalsIgnoreCase("partyPayment")) {
                    PartyPaymentBean payment = getDbService().getPartyPaymentById(val.getId());
                    if (payment != null) {
                        JSONObject object = new JSONObject();

                        object.put("localId", payment.getId());
                        // Non-positive remote ids are sent as 0.
                        object.put("id", payment.getRemoteId() > 0 ? payment.getRemoteId() : 0);
                        object.put("partyId", payment.getPartyId());
                        object.put("partyType", payment.getPartyType());
                        object.put("paymentType", payment.getPaymentType());
                        object.put("paymentDate", CommonUtils.formatDateForDisplay(payment.getPaymentDate(), "yyyy-MM-dd"));

                        object.put("chequeDate", CommonUtils.formatDateForDisplay(payment.getChequeDate(), "yyyy-MM-dd"));
                        object.put("paymentTime", payment.getPaymentTime());
                        object.put("receiptNo", payment.getReciptNo());
                        object.put("amount", payment.getAmount());
                        object.put("drCr", payment.getDrCr());
                        object.put("invoiceNum", payment.getInvoiceNo());
                        object.put("partyInvoiceId", payment.getInvoiceId());
                        object.put("invoiceDate", CommonUtils.formatDateForDisplay(payment.getInvoiceDate(), "yyyy-MM-dd"));

                        object.put("timestamp", payment.getTimestamp());

                        object.put("remark", payment.getRemark());
                        object.put("payeeBank", payment.getPayeeBank());
                        object.put("payeeBranch", payment.getPayeeBranch());
                        object.put("bank", payment.getBank());
                        object.put("bankBranch", payment.getBankBranch());
                        object.put("paymentRef", payment.getReference());
                        object.put("type", "partyPayment");

                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                    }
                }

                if (val.getValue().equalsIgnoreCase("ProductAnalysis")) {
                    ProductAnalysisBean object = getDbService().getProductAnalysisById(val.getId());
                    if (object != null) {
                        JSONObject data = new JSONObject();
                        data.put("localId", object.getId());
                        data.put("id", object.getRemoteId() > 0L ? object.getRemoteId() : 0L);
                        data.put("partyId", object.getPartyId());
                        data.put("productId", object.getProductId());
                        data.put("saleQty", object.getSaleQty() != null ? object.getSaleQty().intValue() : 0);
                        data.put("remark", CommonUtils.emptyIfNull(object.getRemark()));

                        data.put("type", "ProductAnalysis");
                        array.put(data);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("Brand")) {
                    BrandBean object = getDbService().getBrandById(val.getId());
                    if (object != null) {
                        JSONObject data = new JSONObject();
                        data.put("localId", object.getId());
                        data.put("id", object.getRemoteId() > 0L ? object.getRemoteId() : 0L);
                        data.put("brand", object.getBrandName());
                        data.put("productId", object.getProductId());
                        data.put("company", object.getCompanyName());
                        data.put("remark", CommonUtils.emptyIfNull(object.getRemark()));
                        data.put("partyId", object.getPartyId());
                        data.put("saleQty", object.getSalesQty());
                        data.put("netRate", object.getNetRate());

                        // Brands are sent under the type "Competitors". The response handler maps
                        // that back to "Brand" so the right sync entry is removed.
                        data.put("type", "Competitors");
                        array.put(data);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("brochureTracking")) {
                    BrochureTracking tracking = getDbService().getBrochureTracking(val.getId());
                    if (tracking != null) {
                        JSONObject data = new JSONObject();

                        data.put("localId", tracking.getId());
                        data.put("partyId", tracking.getPartyId());
                        data.put("startTime", tracking.getStartTime());
                        data.put("endTime", tracking.getEndTime());
                        data.put("displayDate", CommonUtils.formatDateForDisplay(CommonUtils.toDate(tracking.getDate()), "yyyy-MM-dd"));

                        data.put("brochureId", tracking.getBrochureId());
                        data.put("lat", tracking.getLat());
                        data.put("lng", tracking.getLng());
                        data.put("remark", CommonUtils.emptyIfNull(tracking.getRemark()));
                        data.put("type", "brochureTracking");

                        array.put(data);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("Survey")) {
                    SurveyResponse  response = getDbService().getSurveyResponceById(val.getId());
                    if (response != null) {
                        JSONObject data = JSONParser.toJSON(response);
                        if (data != null) {
                            array.put(data);
                        }

                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("visitTiming")) {
                    PartyCheckInBean visitTime = getDbService().getCheckInById(val.getId());
                    if (visitTime != null) {
                        array.put(JSONParser.toJSON(visitTime));
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("campaignuser")) {

                    CampaignUser user = getDbService().getCampaignPartyById(val.getId());
                    if (user != null) {
                        JSONObject data = JSONParser.campaignPartyToJSON(user);
                        if (data != null) {
                            data.put("type", "campaignuser");
                            array.put(data);
                        }

                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("issue")) {
                    Issue issue = getDbService().getIssueById(val.getId());
                    if (issue != null) {
                        JSONObject data = JSONParser.issueToJSON(issue);
                        if (data != null) {
                            data.put("type", "issue");
                            array.put(data);
                        }
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }


            }
            // Entries for missing or deleted records are cleaned before the network call, so they
            // are dropped even if the upload throws.
            if (removedList.size() > 0) {
                dbService.cleanSync(removedList);
                removedList.clear();
            }
            // The caller's list is emptied whatever the outcome. Unsent entries survive only in
            // the sync store.
            list.clear();


            if (array.length() > 0) {
                JSONObject object = new JSONObject();
                object.put("syncList", array);
                // Sent as a string of epoch milliseconds.
                object.put("timeStamp", System.currentTimeMillis() + "");
                object.put("gcm", context.getSessionHandler().getStringValue("gcm_id"));
                object.put("deviceId", Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                object.put("platform", "android");
                object.put("realtime", realtime);
                object.put("model", App.getDeviceName());
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                object.put("version", pinfo.versionCode);
                // This is the length of the JSON string in characters, not encoded bytes.
                result.setUploadSize(object.toString().length());
                HttpUtils utils = null;
                JsonResponse response = null;
                long start = System.currentTimeMillis();
                context.log("sync data - " + object.toString());
                try {
                    utils = new HttpUtils(context);
                    response = utils.postSecure("/ws/sync/save", new StringPair("data", object.toString()));
                    context.log("Output - " + response.toString());

                    result.setUploadTime((System.currentTimeMillis() - start));
                } catch (Throwable e) {
                    if (object.length() >= 1500) {
                        throw e;
                    }
                    // Retry small payloads as a GET request
                    context.log("Trying with get Request - " + object.toString());
                    try {
                        response = new HttpUtils(context).getSecure("/ws/sync/save", new StringPair("data", object.toString()));

                        result.setUploadTime((System.currentTimeMillis() - start));
                    } catch (Exception e1) {
                        // The first failure is logged, but it is the GET failure that propagates.
                        context.log("Fail to save", e, false);
                        throw e1;
                    }
                }
                // response is non-null here: each path either assigns it or throws.
                context.log("sync Time - " + ((System.currentTimeMillis() - start) / 1000) + "  Sucess - " + response.isSucess());
                JSONArray array1 = response.getResponseListObject();
                context.log("sync save response - " + array1);
                // When the response fails, no sent entry is removed, so the whole batch is
                // uploaded again later. The message is kept under "error".
                if (response.isSucess()) {

                    for (int i = 0; i < array1.length(); i++) {
                        JSONObject data = array1.getJSONObject(i);
                        String type = data.getString("type");
                        if (type.equalsIgnoreCase("DCR")) {

                            long localId = data.getLong("localId");
                            String msg = "";
                            if (!data.isNull("message"))
                                msg = data.getString("message").replace("'", "''");
                            if (data.getBoolean("success")) {

                                if (!data.isNull("data")) {
                                    JSONArray rpcIds = data.getJSONArray("data");
                                    for (int r = 0; r < rpcIds.length(); r++) {
                                        Long rpcId = rpcIds.getLong(r);
                                        // Only contacts the server lists under "data" are reset to
                                        // sync=0. Each one is stamped with the DCR's remoteId, not
                                        // an id of its own.
                                        dbService.executeSQL("update dcr_contact set sync=0,remote_id=" + data.getInt("remoteId") + " where dcr_id=" + localId + " And contact_id=" + rpcId);
                                    }
                                }
                                // The DCR entry is dropped only when no active contact is left
                                // with a sync state other than 0. While contacts remain pending,
                                // the DCR is uploaded again with them on the next run.
                                int vam = dbService.executeSelectOne("Select count(1) from dcr_contact where dcr_id=" + localId + " And sync NOT IN(0) and active=1", new String[]{}, new IntMapper()).intValue();
                                if (vam == 0)
                                    removedList.add(new IdValue((int) localId, type));

                                dbService.executeSQL(" update dcr set message='" + msg + "', remote_id=" + data.getInt("remoteId") + " Where _id=" + localId);

                            } else {
                                // A rejected DCR keeps its sync entry; only the server message is
                                // stored.
                                dbService.executeSQL(" update dcr set message='" + msg + "' Where _id=" + localId);
                            }


                        } else if (type.equalsIgnoreCase("Order")) {
                            long localId = data.getLong("localId");


                            if (data.getBoolean("success")) {
                                // The order is assumed to still exist locally. A null here throws
                                // before removals are applied.
                                PartyOrder order = getDbService().getPartyOrderById(CommonUtils.toInt("" + localId));
                                removedList.add(new IdValue((int) localId, type));
                                order.setRemoteId(data.getInt("remoteId"));
                                getDbService().insertUpdateOrder(order);

                            } else {
                                context.log("Order save not success - " + localId);
                            }


                        } else if (type.equalsIgnoreCase("GPS")) {
                            long localId = data.getInt("localId");

                            if (data.getBoolean("success")) {
                                removedList.add(new IdValue((int) localId, type));
                                getDbService().deletePartyLocation(localId);
                            }

                        } else if (type.equalsIgnoreCase("partyUpdate")) {
                            long localId = data.getInt("localId");

                            if (data.getBoolean("success")) {
                                removedList.add(new IdValue((int) localId, "partyUpdate"));
                                getDbService().deletePartyLocation(localId);
                            }

                        } else if (type.equalsIgnoreCase("attendance")) {
                            long localId = data.getInt("localId");

                            if (data.getBoolean("success")) {
                                removedList.add(new IdValue((int) localId, type));
                            }

                        } else if (type.equalsIgnoreCase("location")) {
                            long localId = data.getInt("localId");
                            // Removed on any reply, without checking "success".
                            removedList.add(new IdValue((int) localId, type));
                        } else if (type.equalsIgnoreCase("tourPlan")) {
                            long localId = data.getInt("localId");

                            // The remote id is stored only when present, but the entry is removed
                            // either way.
                            if (!data.isNull("remoteId")) {
                                long id = data.getInt("remoteId");
                                getDbService().executeSQL("update tour_plan set remote_id= " + id + " where _id=" + localId);
                            }

                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("brochureTracking")) {
                            long localId = data.getInt("localId");
                            // The row and the entry are removed without checking "success".
                            getDbService().executeSQL("delete from brochure_tracking where _id= " + localId);
                            removedList.add(new IdValue((int) localId, type));
                        } else if (type.equalsIgnoreCase("ProductAnalysis")) {
                            long localId = data.getInt("localId");
                            // This re-reads the record by local id and assumes it still exists.
                            ProductAnalysisBean object = getDbService().getProductAnalysisById(localId);
                            object.setRemoteId(data.getLong("remoteId"));
                            getDbService().insertUpdateProdAnlysis(object);
                            removedList.add(new IdValue((int) localId, "ProductAnalysis"));

                        } else if (type.equalsIgnoreCase("Competitors")) {
                            long localId = data.getInt("localId");

                            BrandBean object = getDbService().getBrandById(localId);
                            object.setRemoteId(data.getLong("remoteId"));
                            getDbService().insertUpdateBrand(object);
                            // The entry type must be "Brand", the name used in the sync list, not
                            // the wire type "Competitors".
                            removedList.add(new IdValue((int) localId, "Brand"));

                        } else if (type.equalsIgnoreCase("partyProduct")) {
                            long localId = data.getInt("localId");
                            getDbService().executeSQL("delete from party_product where _id= " + localId);

                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("partyMapping")) {
                            long localId = data.getInt("localId");
                            getDbService().executeSQL("delete from product_competitor where _id= " + localId);
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("expenses")) {
                            long localId = data.getInt("localId");
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("LocationTracking")) {
                            int localId = data.getInt("localId");
                            // The sync list knows these entries as "location", so that name is
                            // used for removal.
                            removedList.add(new IdValue(localId, "location"));
                            getDbService().deleteLocationTracking(localId);

                        }
                        // Starts a second chain. partyPayment is not matched by the chain above,
                        // so it still runs at most once per entry.
                        if (type.equalsIgnoreCase("partyPayment")) {
                            long localId = data.getInt("localId");
                            // The same quote doubling as for DCR messages. A success also clears
                            // any earlier message.
                            String msg = data.isNull("message") ? "" : data.getString("message").replace("'", "''");
                            if (data.getBoolean("success")) {
                                long id = data.getInt("remoteId");
                                getDbService().executeSQL("update party_payment set message=null, remote_id= " + id + " where _id=" + localId);
                                removedList.add(new IdValue((int) localId, type));
                            } else {
                                getDbService().executeSQL("update party_payment set message='" + msg + "' where _id=" + localId);
                            }
                        } else if (type.equalsIgnoreCase("Survey")) {
                            long localId = data.getInt("localId");
                            // The value is discarded, but getInt still throws if remoteId is
                            // absent or not numeric. That ends the loop before cleanSync runs, so
                            // none of this response's removals are applied.
                            data.getInt("remoteId");
                            // The response and its result rows are deleted together, keyed by the
                            // local response id.
                            dbService.executeSQL("delete from survey_response where _id=" + localId);
                            dbService.executeSQL("delete from survey_result where response_id=" + localId);
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("visitTiming")) {
                            long localId = data.getInt("localId");
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("campaignuser")) {
                            int localId = data.getInt("localId");
                            removedList.add(new IdValue(localId, type));


                        } else if (type.equalsIgnoreCase("issue")) {
                            int localId = data.getInt("localId");
                            removedList.add(new IdValue(localId, type));


                        } else if (type.equalsIgnoreCase("dayremark")) {
                            int localId = data.getInt("localId");
                            removedList.add(new IdValue(localId, type));


                        }


                    }
                    // Removals are applied once, after the whole response array. If any entry
                    // throws first, the SQL updates already run stay in place, but every sync
                    // entry is kept and sent again on the next run.
                    dbService.cleanSync(removedList);
                    // Even on success, a non-empty message records the server's reasonCode (or "")
                    // under "error".
                    if (!CommonUtils.isEmpty(response.getMessage())) {
                        context.getSessionHandler().putValue("error", CommonUtils.emptyIfNull(response.getString("reasonCode")));
                    }
                } else {
                    context.getSessionHandler().putValue("error", response.getMessage());
                }
            }


            // Returns the number of objects sent. It is 0 when everything was filtered out or
            // missing, and no request is made then.
            return array.length();
        }
        return array.length();
    }
}
