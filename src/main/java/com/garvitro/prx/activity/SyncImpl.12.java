package com.garvitro.prx.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.Log;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.StringPair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jonas.tool.saveForOffline.PageSaver;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncImpl  {

    App context;


    /**
     * Only parses; nothing is written. A row without an int "id" or a "value" throws
     * JSONException.
     */
    public static List<CodeValue> parseDcrUnlock(JSONArray jsonArray) throws JSONException {
        List<CodeValue> list = new ArrayList<CodeValue>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final CodeValue codeValue = new CodeValue();
            JSONObject dcrjsonObject = jsonArray.getJSONObject(i);
            codeValue.setCodeId(dcrjsonObject.getInt("id"));
            codeValue.setValue(dcrjsonObject.getString("value"));
            codeValue.setType("UNLOCK");
            list.add(codeValue);
        }
        return list;
    }

    public void processPaymentMode(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        // The whole PAYMENTMODE set is replaced, and an empty array clears it. If a later row
        // throws, the rows already inserted stay and the deleted ones are not restored here.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'PAYMENTMODE'");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final CodeValue codeValue = new CodeValue();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                codeValue.setCodeId(jsonObject.getInt("id"));
                codeValue.setValue(jsonObject.getString("value"));
                codeValue.setType("PAYMENTMODE");
                dbInvoker.insertUpdateCodevalue(codeValue);
            }
        }
    }


    public void processPayee(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        // Same replace-all rule as processPaymentMode, for PAYEE.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'PAYEE'");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final CodeValue codeValue = new CodeValue();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                codeValue.setCodeId(jsonObject.getInt("id"));
                codeValue.setValue(jsonObject.getString("value"));
                codeValue.setType("PAYEE");
                dbInvoker.insertUpdateCodevalue(codeValue);
            }
        }
    }


    public void processDepartment(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        dbInvoker.executeSQL("DELETE From code_value Where type = 'DEPARTMENT'");
        final List<CodeValue> list = parseDepartment(jsonArray);
        // parseDepartment always returns a list, so this check never fails.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                dbInvoker.insertUpdateCodevalue(list.get(i));
            }
        }
    }


    public static List<CodeValue> parseDepartment(JSONArray jsonArray) throws JSONException {
        List<CodeValue> list = new ArrayList<CodeValue>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final CodeValue codeValue = new CodeValue();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            codeValue.setCodeId(jsonObject.getInt("id"));
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("DEPARTMENT");
            list.add(codeValue);
        }
        return list;
    }


    /**
     * Only the first returned row is used. Reusing the local id of an existing contact makes the
     * save update that row instead of adding a duplicate. Every failure is logged and swallowed.
     */
    public void fetchPartyInfo(long partyId) {
        HttpUtils httpUtils = new HttpUtils(context);
        StringPair[] params = new StringPair[]{new StringPair("service", "/mcl/getParty.json?&partyId=" + partyId)};
        try {
            JSONObject jsonObject = (JSONObject) httpUtils.postSecureArray("ws/sync/get", false, params);
            JSONArray rows = jsonObject.getJSONArray("rows");
            if (rows.length() > 0) {
                ContactData contactData = parseParty(rows.getJSONObject(0));
                // The cast keeps only the low 32 bits of partyId.
                ContactData saveParty = this.getDbService().getContactByRemoteId((int) partyId);
                if (saveParty != null) {
                    contactData.setId(saveParty.getId());
                }
                this.getDbService().insertUpdateContacts(contactData);

            }
        } catch (Exception e) {
            context.log("Fail to save party", e);
        }
    }

    /**
     * A negative stored time forces a sync. A different day of year also forces one. On the same
     * day a sync is needed only when local data is waiting to be sent.
     */
    private boolean requiresSync() {
        long lastSyncTime = getMyApp().getSessionHandler().getLongValue("lastSyncTime");
        if (lastSyncTime < 0) {
            return true;
        }
        Calendar lastSyncCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        lastSyncCalendar.setTimeInMillis(lastSyncTime);
        int lastSync = lastSyncCalendar.get(Calendar.DAY_OF_YEAR);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
        if (lastSync != currentDay) {
            return true;
        } else {
            if (getDbService().hasDataToSync()) {
                return true;
            } else {
                return false;
            }
        }


    }

    private void batteryLevel(App mainActivity) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        if (level >= 0 && scale > 0) {
            // Integer percent, truncated: level 45 of scale 50 gives 90, 2 of 3 gives 66. Nothing
            // is stored when either extra is missing.
            int batteryLevel = (level * 100) / scale;
            mainActivity.getSessionHandler().putValue("batteryLevel", batteryLevel + "");
            mainActivity.getSessionHandler().putValue("batteryLevelTime", System.currentTimeMillis());
        }

    }


    public void processUserArea(JSONArray ja, DbInvoker dbInvoker) throws JSONException {
    }


    /**
     * f_url[0] is the source URL and f_url[1] the target path. The path is saved to the session
     * only after the whole copy and close succeed.
     */
    static class DownloadLogoFileAsync extends AsyncTask<String, String, String> {
        private final App context;

        public DownloadLogoFileAsync(App context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {


            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                // download the file
                File f = new File(f_url[1]);

                // A second request is made for the body; the connection above is only used for its
                // length.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(f);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                context.getSessionHandler().putValue("logo_file_path", f.getAbsolutePath());


            } catch (Exception e) {
                Log.e("file", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }


    static class DownloadFileAsync extends AsyncTask<String, String, String> {
        private final DbInvoker dbService;

        public DownloadFileAsync(DbInvoker dbService) {
            this.dbService = dbService;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /*
        params[0] = brochure file id,params[1]=file url,params[2]=file save location on sd card
         */
        public String download(String... f_url) {
            // The id is parsed outside the try so the catch can use it. A non-numeric id throws
            // out of download() before any network access.
            Long brochureDownloadId = Long.parseLong(f_url[0]);

            try {
                String fileUrl = f_url[1];
                URL url = new URL(f_url[1]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // download the file
                File f = new File(f_url[2]);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(f);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                if (StringUtils.endsWith(fileUrl, ".zip")) {
                    File outputDir = new File(f.getParentFile().getAbsolutePath());
                    unzip(f, outputDir);
                    File lookForIndexPage = null;
                    // Only the top level of the zip's parent directory is scanned, so files
                    // already in that directory count as well. The first .htm/.html file listed is
                    // kept unless an index.htm or index.html turns up, and that always overrides
                    // it. The index match ignores case but the extension match does not.
                    for (File file : outputDir.listFiles()) {
                        if (!file.isDirectory()) {
                            if (lookForIndexPage == null && (StringUtils.endsWith(file.getName(), ".htm") || StringUtils.endsWith(file.getName(), ".html"))) {
                                lookForIndexPage = file;
                            }
                            if (file.getName().equalsIgnoreCase("index.htm") || file.getName().equalsIgnoreCase("index.html")) {
                                lookForIndexPage = file;
                            }
                        }
                    }
                    // If no page is found, neither the local path nor the attempt counter is
                    // updated.
                    if (lookForIndexPage != null) {
                        dbService.updateBrochureFileLocalPath(brochureDownloadId, lookForIndexPage.getAbsolutePath());
                    }

                } else {
                    dbService.updateBrochureFileLocalPath(brochureDownloadId, f.getAbsolutePath());
                }
                return null;
            } catch (Exception e) {
                Log.e("file", e.getMessage());
                // Only failures increase attempt; the success paths leave it unchanged.
                dbService.executeSQL("update brochure_file set attempt=attempt+1 where file_id=" + brochureDownloadId);

            }

            return null;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            return download(sUrl);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * Any exception from an entry, including the SecurityException and a failed createDir, is
         * logged here and stops the remaining entries. Nothing reaches download(), so the
         * index-page scan still runs over whatever was extracted.
         */
        private void unzip(File zipFile, File targetDirectory) throws Exception {
            try {
                ZipFile zfile = new ZipFile(zipFile);
                Enumeration<? extends ZipEntry> zList = zfile.entries();
                while (zList.hasMoreElements()) {
                    unzipEntry(zfile, zList.nextElement(), targetDirectory);
                }
            } catch (Exception e) {
                Log.e("Unzip zip", "Unzip exception", e);
            }
        }

        private void unzipEntry(ZipFile zipfile, ZipEntry entry, File outputDir) throws IOException {
            // Worked example: with outputDir /sd/b, the entry "../b2/x" resolves to /sd/b2/x. That
            // path starts with "/sd/b" but not with "/sd/b/", so it is rejected. An entry that
            // resolves to outputDir itself, such as "./", passes through the equals test.
            final String entryCanonicalPath = new File(outputDir, entry.getName()).getCanonicalPath();
            final String outputDirCanonicalPath = outputDir.getCanonicalPath();
            // reject entries that resolve outside the target directory (including sibling dirs sharing its prefix)
            if (!entryCanonicalPath.equals(outputDirCanonicalPath)
                    && !entryCanonicalPath.startsWith(outputDirCanonicalPath + File.separator)) {
                throw new SecurityException("Entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                createDir(new File(outputDir, entry.getName()));
                return;
            }

            File outputFile = new File(outputDir, entry.getName());
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            Log.v("ZIP E", "Extracting: " + entry);
            // Bytes are copied one at a time; the buffered streams keep this from being one system
            // call per byte.
            BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            try {
                int n;
                while ((n = inputStream.read()) != -1) {
                    outputStream.write(n);
                }
            } finally {
                // Both streams are closed even when reading or writing fails.
                outputStream.close();
                inputStream.close();
            }

        }

        /**
         * An existing directory is a no-op. A mkdirs failure throws, which ends the whole unzip.
         */
        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            Log.v("ZIP E", "Creating dir " + dir.getName());
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }


    static class PageSaveTask implements Runnable {

        private final App mContext;
        private final String pageUrl;
        private final String destinationDirectory;

        PageSaver pageSaver;
        private final Long fileId;

        public PageSaveTask(App mContext, PageSaver pageSaver, Long fileId, String pageUrl, String destinationDirectory) {
            super();
            this.pageUrl = pageUrl;
            this.destinationDirectory = destinationDirectory;
            this.fileId = fileId;
            this.mContext = mContext;
            this.pageSaver = pageSaver;
        }

        @Override
        public void run() {
            try {
                // The saver is reset before each page so state from an earlier page does not carry
                // over.
                pageSaver.resetState();
                if (pageSaver.getPage(pageUrl, destinationDirectory, "index.html")) {
                    // The brochure path is set to the directory, not to index.html. getDbService
                    // and releaseConnection use the same hashCode key, and both run only when
                    // getPage returns true.
                    mContext.getDbService(hashCode()).updateBrochureFileLocalPath(fileId, destinationDirectory);
                    mContext.releaseConnection(hashCode());
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private class PartySaveTask extends AsyncTask<Void, Void, Boolean> {
        private final App context;


        public PartySaveTask(App context) {
            this.context = context;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                SyncResult syncResult = new SyncResult();
                // The upload result is passed on, and an exception gives false. onPostExecute logs
                // either way.
                return uploadMasterDataToServer(syncResult);
            } catch (Exception e) {

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            context.log("Master Data Saved !!");
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private final App context;


        public SaveTask(App context) {
            this.context = context;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                SyncResult syncResult = new SyncResult();
                // Master data goes first. An exception there skips uploadDataToServer and returns
                // false.
                uploadMasterDataToServer(syncResult);
                uploadDataToServer(syncResult);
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

    private class RealTimeSaveTask extends TimerTask {

        private final App context;
        private final IdValue[] params;

        public RealTimeSaveTask(App context, IdValue... params) {
            this.context = context;
            this.params = params;

        }

        @Override
        public void run() {
            try {
                SyncResult syncResult = new SyncResult();
                final List<IdValue> list = new ArrayList<IdValue>();
                // Only the first IdValue is uploaded; any others are ignored.
                list.add(params[0]);
                uploadDataToServer(list, syncResult, true);

            } catch (Throwable e) {

                context.log("fail to upload", e);
            }
        }
    }

}
