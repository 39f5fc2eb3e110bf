package com.garvitro.prx.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.exception.FunctionalException;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.ErrorBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.JsonResponse;
import com.garvitro.prx.util.general.StringPair;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background and real-time synchronisation of local records to the server,
 * along with the helpers that upload areas, parties and sync logs.
 */
public class SyncImpl {


    /**
     * Uploads only master data (areas and parties). onPostExecute logs the same message whether
     * the upload succeeded or not.
     */
    private class PartySaveTask extends AsyncTask<Void, Void, Boolean> {

        private final App context;

        public PartySaveTask(App context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                SyncResult result = new SyncResult();
                uploadMasterDataToServer(result);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            context.log("Master Data Saved !!");
        }
    }

    /**
     * Master data is uploaded before other records, so an exception there also skips
     * uploadDataToServer. The result is not checked when logging.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private final App context;

        public SaveTask(App context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                SyncResult result = new SyncResult();
                uploadMasterDataToServer(result);
                uploadDataToServer(result);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            context.log("Background save task  !!");
        }
    }

    App context;




    /**
     * Skips scheduling when any pending job has id 123456789, so scheduleJob runs only when no job
     * with that id is queued. The runtime version check repeats the annotation's guard for callers
     * that skip lint.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void ensureJobRunning(App context) {

        context.log("Ensure Job");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
            for (JobInfo job : pendingJobs) {
                if (job.getId() == 123456789) {
                    context.log("Job is running");
                    return;
                }
            }
            scheduleJob(context);
        }

    }


    public static void registerNext(App context, Calendar time) {

        long nextRun = context.getSessionHandler().getLongValue("NEXT_SCHEDULE");
        long current = time.getTimeInMillis();

        // Reschedules when the stored run is less than one minute away or already past, or is
        // later than the requested time. Otherwise the earlier stored run is kept. Example: stored
        // 10:00, now 9:30, requested 10:30 keeps 10:00 and only logs.
        if ((nextRun - (1000 * 60)) < System.currentTimeMillis() || nextRun > current) {
            scheduleAmarm(context, time);
        } else {

            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(nextRun);
            context.log("Alarm NOT Set for - " + CommonUtils.formatDateForDisplay(time.getTime(), "hh:mm a") + " Found :" + CommonUtils.formatDateForDisplay(next.getTime(), "hh:mm a"));
        }

    }

    private int uploadSyncLogErrors(String token, String userName, SyncResult result) throws Exception {
        List<SyncResult> logList;
        try {
            List<ErrorBean> elist = getDbService().getUnSyncError();
            logList = getDbService().getSyncLog();

            List<ErrorBean> ulist = new ArrayList<ErrorBean>();

            Set<String> tags = new HashSet<String>();
            JSONArray syncList = new JSONArray();
            if (elist.size() > 0 || logList.size() > 0) {
                Set<String> stackSet = new HashSet<String>();

                for (ErrorBean err : elist) {
                    // skip errors whose tag was already reported
                    if (!tags.add(StringUtils.left(err.getTag(), 100))) {
                        continue;
                    }
                    JSONObject jObject = new JSONObject();
                    jObject.put("localId", err.getId());
                    jObject.put("error", err.getError());
                    jObject.put("tag", err.getTag());
                    jObject.put("object", "exception");
                    jObject.put("errorDate", err.getDate());
                    jObject.put("errorTime", err.getTime());
                    jObject.put("lineNumber", err.getLineNumber());
                    jObject.put("type", "errorLog");
                    syncList.put(jObject);
                }
                // updateErrorLog runs here, before the post, whatever the post returns.
                if (elist.size() > 0) {
                    getDbService().updateErrorLog();
                    elist.clear();
                }

                for (SyncResult resultL : logList) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("localId", resultL.getId());
                    jObject.put("ts", resultL.getTimestamp());
                    jObject.put("status", resultL.isStatus() ? 1 : 0);
                    jObject.put("inet", resultL.getInet());
                    jObject.put("track", resultL.getTrack());
                    jObject.put("upSize", resultL.getUploadSize());
                    jObject.put("downSize", resultL.getDownloadSize());
                    jObject.put("msg", resultL.getMsg());
                    jObject.put("type", "syncLog");
                    syncList.put(jObject);
                }
                logList.clear();
                if (syncList.length() <= 0) {
                    return 0;
                }

                JSONObject savedData = new JSONObject();
                savedData.put("syncList", syncList);
                savedData.put("timeStamp", System.currentTimeMillis() + "");
                String gcm = context.getSessionHandler().getStringValue("gcm_id");
                savedData.put("gcm", gcm);
                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                savedData.put("deviceId", android_id);
                savedData.put("platform", "android");
                savedData.put("model", App.getDeviceName());
                savedData.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                // Upload size is the character count of the JSON string. Upload time covers only
                // the post, in milliseconds.
                result.setUploadSize(savedData.toString().length());
                long start = System.currentTimeMillis();
                HttpUtils http = new HttpUtils(context);
                JsonResponse json = http.postSecure("/ws/sync/save", new StringPair("data", savedData.toString()));
                long end = System.currentTimeMillis();
                result.setUploadTime(end - start);
                if (json.isSucess()) {
                    if (elist.size() > 0) {
                        getDbService().deleteErrorLog();
                    }
                    getDbService().deleteSyncLog();
                }
            }
        } catch (Throwable e) {
            context.log("Error uplading error", e, false);
        }
        return 0;
    }

    private boolean deleteParty(int localId, SyncResult result) {
        boolean delete = false;
        try {
            StringPair service = new StringPair("service", "ws/sync/party/delete?partyId=" + localId + "&remark=" + "deleted");
            HttpUtils http = new HttpUtils(context);
            JSONObject json = (JSONObject) http.postSecureArray("ws/sync/get", false, service);
            // Success needs "status" equal to "Success" exactly. A reply without "reasonCode"
            // makes getString throw, which the catch below records as a failed delete.
            if (!json.isNull("status") && json.getString("status").equals("Success")) {
                delete = true;
                return true;
            }
            result.setSync(false);
            context.log("Error Deletting client-" + json.toString());
            result.setError("Error Deletting client-" + json.getString("reasonCode"));
        } catch (Throwable e) {
            context.log("Fail to Delete Party ", e);
            result.setStatus(false);
            result.setError("Fail to delete client record " + CommonUtils.toString(e));
        }
        return delete;
    }

    private boolean uploadArea(int localId, SyncResult result) throws FunctionalException {
        try {
            context.log("uploading area " + localId);
            AreaMaster area = getDbService().getAreaByLocalId(localId);
            // A missing area returns true so the caller clears its sync entry instead of retrying
            // it forever.
            if (area == null) {
                context.log("area not found " + localId);
                return true;
            }
            // The id is read before the server reply overwrites it, so the two calls below can map
            // the old id to the server id.
            int remoteAreaId = area.getRemoteId();
            String areaget = "area/addArea?country=" + area.getCountry() + "&state=" + area.getState() + "&city=" + area.getCity()
                    + "&value=" + area.getValue() + "&lat=" + CommonUtils.emptyIfNull(area.getLat()) + "&lng=" + CommonUtils.emptyIfNull(area.getLng());

            context.log("uploading area " + areaget);

            StringPair service = new StringPair("service", areaget);
            HttpUtils http = new HttpUtils(context);
            JSONObject json = (JSONObject) http.postSecureArray("ws/sync/get", false, service);
            if (!json.isNull("success") && json.getBoolean("success")) {

                JSONObject obj = json.getJSONObject("data");

                area.setValue(obj.getString("area"));
                area.setRemoteId(obj.getInt("areaId"));
                area.setCityId(obj.getInt("cityId"));
                area.setCity(obj.getString("city"));
                area.setStateId(obj.getInt("stateId"));
                area.setState(obj.getString("state"));
                area.setCountryId(obj.getInt("countryId"));
                area.setCountry(obj.getString("country"));
                area.setUserId((int) context.getSessionHandler().getLongValue("userId"));
                getDbService().insertUpdateAreaMaster(area);
                getDbService().updateRemoteId(remoteAreaId, (long) area.getRemoteId());
                getDbService().replaceAreaTempId(remoteAreaId, area.getRemoteId());
                return true;
            }
            result.setSync(false);
            result.setError("Error saving area-" + json.getString("reasonCode"));
            context.log("Fail to Save Area " + json.toString());
            // This exception is caught by the catch below and rethrown as a new
            // FunctionalException. Callers always see the "Fail to save area record" message.
            throw new FunctionalException("Error saving area-" + json.getString("reasonCode"));
        } catch (Throwable e) {
            context.log("Fail to Save Area ", e);
            throw new FunctionalException("Fail to save area record " + CommonUtils.toString(e));
        }
    }

    private boolean uploadParty(boolean freshUpload, int localId, SyncResult result) {

        boolean upload = false;
        try {
            ContactData party = getDbService().findContactById(localId);
            if (party == null) {
                context.log("New Party not found " + localId);
                // A missing contact returns true so its sync entry is cleared.
                return true;
            }
            party.setMappedUsers(getDbService().getUserPartyMapping((long) party.getRemoteId()));
            // The id is taken before a fresh upload resets the remote id to -1. It is the key
            // later mapped to the server id.
            int id = party.getRemoteId();
            if (freshUpload) {
                party.setRemoteId(-1);
            }

            // Convert Local codeID in server Id
            List<CodeValue> cvs = getDbService().getCodeValue("G");
            // Maps each "G" code value to its code id. A category with no matching code gets a
            // null grade id.
            Map<String, Integer> codeMap = new HashMap<String, Integer>();
            for (CodeValue code : cvs) {
                codeMap.put(code.getValue(), code.getCodeId());
            }
            if (!CommonUtils.isEmpty(party.getCategory())) {
                party.setGrade(party.getCategory());
                party.setGradeId(codeMap.get(party.getCategory()));
            }
            JSONObject savedData = JSONParser.toJson(party);
            HttpUtils http = new HttpUtils(context);

            context.log("Party >" + savedData.toString());
            JsonResponse json = http.postSecure("/ws/sync/mcl/save", new StringPair("data", savedData.toString()));

            if (json == null) {
                result.setError(context.getResources().getString(R.string.error_while_creating_contact));
                result.setStatus(false);
            }


            if (json.isSucess()) {
                Long remoteId = json.getLong("responseObject");
                ContactData remoteData = getDbService().getContactByRemoteId(remoteId.intValue());
                if (!freshUpload && remoteData != null && !party.getId().equals(remoteData.getId())) {
                    getDbService().deleteContact(party.getId());
                    party.setId(party.getId());
                }
                if (freshUpload) {
                    // Appends "oldId=newId" to a comma-separated session list. Example: empty then
                    // 5 -> 900 gives "5=900". A later 7 -> 901 gives "5=900,7=901".
                    String newParty = context.getSessionHandler().getStringValue("newparty");
                    String prefix = CommonUtils.isEmpty(newParty) ? "" : newParty + ",";
                    String newPartyEntry = prefix + id + "=" + remoteId;
                    context.getSessionHandler().putValue("newparty", newPartyEntry);
                    getDbService().updateRemoteId(id, remoteId);
                    getDbService().replacePartyTempId(id, remoteId);
                }
                party.setRemoteId(remoteId.intValue());
                party.setActive(true);
                getDbService().insertUpdateContacts(party);
                return true;
            }
            context.log("Party Response >" + json);
            result.setSync(false);
            result.setError("Error contact Save-" + json.getMessage());

        } catch (Exception e) {
            context.log("Error saving party ", e);
            result.setStatus(false);
            result.setError("Fail to save client record " + CommonUtils.toString(e));
        }

        return upload;
    }

    /**
     * Areas go first, then new parties, changed parties and deletes, so later steps can use ids
     * replaced by earlier ones. An exception from uploadArea leaves this method at once and skips
     * all later steps.
     */
    private boolean uploadMasterDataToServer(SyncResult result) throws Exception {

        // The set is shared by all four loops, but keys include the type, so "12-area" and
        // "12-partynew" are distinct. A repeated key is cleared without another upload.
        Set<String> processedPending = new HashSet<String>();
        List<IdValue> pendingData = getDbService().getObjectToSync("area");
        for (IdValue i : pendingData) {
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            // A false result leaves the entry in place so a later sync retries it.
            boolean s = uploadArea(i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending New Area data " + i.getId());
            }
        }

        List<IdValue> partyNew = getDbService().getObjectToSync("partynew");
        for (IdValue i : partyNew) {
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            boolean s = uploadParty(true, i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending New Party data");
            }
        }
        List<IdValue> partyTempIds = getDbService().getObjectToSync("party");
        for (IdValue i : partyTempIds) {
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            boolean s = uploadParty(false, i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending Party data");
            }
        }
        List<IdValue> partyDeleteIf = getDbService().getObjectToSync("partydelete");
        for (IdValue i : partyDeleteIf) {
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            boolean s = deleteParty(i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending Party Delete ");
            }
        }
        return true;
    }

    public void savePartyOnline() {
        PartySaveTask saveTask = new PartySaveTask(context);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void uploadAsync() {
        SaveTask saveTask = new SaveTask(context);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Waits 10,000 ms (10 s) on a new Timer, then hands the record to SyncService flagged as
     * realtime.
     */
    public void saveRealTime(final IdValue idv) {

        context.log("Saving realtime " + idv.getId() + " " + idv.getValue());


        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SyncService.class);
                intent.putExtra("id", idv.getId());
                intent.putExtra("type", idv.getValue());
                intent.putExtra("realtime", true);
                context.startService(intent);
            }
        }, 10000);
    }

    private int uploadDataToServer(final SyncResult result) throws Exception {
        List<IdValue> objectToSync = getDbService().getObjectToSync();


        final List<IdValue> server = new ArrayList<IdValue>();
        // location records are uploaded first
        Collections.sort(objectToSync, new Comparator<IdValue>() {

            @Override
            public int compare(IdValue o1, IdValue o2) {
                int i1 = 1, i2 = 1;
                if (o1.getValue().equalsIgnoreCase("location")) {
                    i1 = -1;
                }
                if (o2.getValue().equalsIgnoreCase("location")) {
                    i2 = -1;
                }
                // Returns -1, 0 or 1 from the two ranks, where -1 means location and 1 means
                // everything else.
                return (i1 <= i2) ? (i1 < i2) ? -1 : 0 : 1;
            }


        });
        int count = 0;
        // upload in batches of 10
        for (IdValue idValue : objectToSync) {
            if (server.size() >= 10) {
                count = count + uploadDataToServer(server, result, false);
                server.clear();
            }
            server.add(idValue);
        }
        // Sends the last partial batch. With no pending records nothing is posted and 0 is
        // returned.
        if (server.size() > 0) {
            count = count + uploadDataToServer(server, result, false);
        }
        return count;
    }

    /**
     * Sends a single record as a batch of one with the realtime flag set. It uses a fresh
     * SyncResult that is not returned to the caller.
     */
    public int uploadRealTime(int idValue, String type) throws Exception {
        context.getSessionHandler().getUserName();
        context.getSessionHandler().getToken();
        SyncResult syncResult = new SyncResult();
        List<IdValue> server = new ArrayList<IdValue>();
        server.add(new IdValue(idValue, type));
        return uploadDataToServer(server, syncResult, true);
    }
}
