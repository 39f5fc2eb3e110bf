package com.garvitro.prx.activity;
import android.text.TextUtils;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.DeliveryArea;
import com.garvitro.prx.model.ExpenseReportBean;
import com.garvitro.prx.model.HelpBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.MissedVisitBean;
import com.garvitro.prx.model.PartyTargetBean;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.model.TravelAllowanceBean;
import com.garvitro.prx.model.VisitHistoryBean;
import com.garvitro.prx.model.VisitProductBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.StringPair;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jonas.tool.saveForOffline.PageSaver;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncImpl  {
    App context;


    /**
     * Saves one web page as index.html in the given directory and records that directory for the
     * brochure file. Exceptions are only printed.
     */
    static class PageSaveTask implements Runnable {
        private final String pageUrl;
        private final String destinationDirectory;
        private final Long fileId;
        private final App mContext;
        PageSaver pageSaver;
        public PageSaveTask(App context, PageSaver pageSaver, Long fileId, String pageUrl, String destinationDirectory) {
            this.pageUrl = pageUrl;
            this.destinationDirectory = destinationDirectory;
            this.fileId = fileId;
            mContext = context;
            this.pageSaver = pageSaver;
        }
        @Override
        public void run() {

            try {
                // The saver is reset before each fetch so state from an earlier page does not
                // carry over.
                pageSaver.resetState();
                // On success the directory, not the index.html file inside it, is stored as the
                // local path.
                if(pageSaver.getPage(pageUrl, destinationDirectory, "index.html")){

                    // The same hashCode() key is used to get and release the connection, so both
                    // calls must use the same key.
                    mContext.getDbService(hashCode()).updateBrochureFileLocalPath(fileId, destinationDirectory);
                    mContext.releaseConnection(hashCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void processStayAt(JSONArray array,DbInvoker dbInvoker) throws JSONException {
        List<CodeValue> listCodeValue=new ArrayList();
        // Existing rows of this type are deleted before parsing, so a malformed element leaves
        // none of them. Inserts run only after the whole array has parsed.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'outstation'");
        for (int i = 0; i < array.length(); i++) {
            CodeValue codeValue = new CodeValue();
            JSONObject json = array.getJSONObject(i);

            codeValue.setCodeId(json.getInt("id"));
            codeValue.setValue(json.getString("value"));
            codeValue.setType("outstation");
            listCodeValue.add(codeValue);
        }
        for (int i=0;i<listCodeValue.size();i++){
            dbInvoker.insertUpdateCodevalue(listCodeValue.get(i));
        }
    }

    /**
     * Each element is a Calendar.DAY_OF_WEEK number, stored unchanged as the code id. The value is
     * its short weekday name in App.locale, for example 1 gives "Sun" in English.
     */
    public void processWeeklyOff(JSONArray array,DbInvoker dbInvoker) throws JSONException {
        List<CodeValue> listCodeValue=new ArrayList();
        // Same delete-then-insert order as processStayAt: a bad element leaves no WEEKOFF rows.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'WEEKOFF'");
        for (int i = 0; i < array.length(); i++) {
            CodeValue codeValue = new CodeValue();

            int json = array.getInt(i);
            Calendar now = Calendar.getInstance();
            now.set(Calendar.DAY_OF_WEEK, json);
            codeValue.setCodeId(json);

            codeValue.setValue(now.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.SHORT, App.locale));
            codeValue.setType("WEEKOFF");
            listCodeValue.add(codeValue);
        }
        for (int i=0;i<listCodeValue.size();i++){
            dbInvoker.insertUpdateCodevalue(listCodeValue.get(i));
        }
    }

    public void processRemarkName(JSONArray array,DbInvoker dbInvoker) throws JSONException {
        List<CodeValue> listCodeValue=new ArrayList();
        // Same delete-then-insert order as processStayAt: a bad element leaves no REMARK rows.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'REMARK'");
        for (int i = 0; i < array.length(); i++) {
            CodeValue codeValue = new CodeValue();
            JSONObject json = array.getJSONObject(i);

            codeValue.setCodeId(json.getInt("id"));
            codeValue.setValue(json.getString("value"));
            codeValue.setType("REMARK");
            listCodeValue.add(codeValue);
        }
        for (int i=0;i<listCodeValue.size();i++){
            dbInvoker.insertUpdateCodevalue(listCodeValue.get(i));
        }
    }

    /**
     * Downloads only when a logo URL is set and no local logo path is saved yet, so a saved logo
     * is never fetched again.
     */
    public void downLoadLogo() throws Exception {
        if(!CommonUtils.isEmpty(context. getSessionHandler().getStringValue("logoUrl"))
                && CommonUtils.isEmpty(context.getSessionHandler().getStringValue("logo_file_path"))) {
            String logoUrl = context. getSessionHandler().getStringValue("logoUrl");
            File imageFile = App.getLogoFile(context.getApplicationContext(),
                    getFileName(logoUrl));
            DownloadLogoFileAsync downloadFile = new DownloadLogoFileAsync(context);
            downloadFile.execute(logoUrl,
                    imageFile.getAbsolutePath());
        }
    }

    /**
     * Returns the last path segment if it has an extension, else "". Both "/" and "\" count as
     * separators. Example: "a\b/report.v2.pdf" splits to ["a","b","report.v2.pdf"], then
     * ["report","v2","pdf"], so name is "report.v2" and the result is "report.v2.pdf". "a/readme"
     * returns "".
     */
    public static String getFileName(String filePath){
        String fileName="";
        String[] pathContents = filePath.split("[\\\\/]");
        if(pathContents != null){
            int pathContentsLength = pathContents.length;
            System.out.println("Path Contents Length: " + pathContentsLength);
            for (int i = 0; i < pathContents.length; i++) {
                System.out.println("Path " + i + ": " + pathContents[i]);
            }

            // String.split drops trailing empty strings, so "a/b/" gives "b" here.
            String lastPart = pathContents[pathContentsLength-1];
            String[] lastPartContents = lastPart.split("\\.");
            if(lastPartContents != null && lastPartContents.length > 1){

                int lastPartContentLength = lastPartContents.length;
                System.out.println("Last Part Length: " + lastPartContentLength);

                String name = "";

                for (int i = 0; i < lastPartContentLength; i++) {
                    System.out.println("Last Part " + i + ": " + lastPartContents[i]);
                    // All parts but the last form the name, and dots are put back between them but
                    // not after the last one.
                    if(i < lastPartContents.length-1){
                        name += lastPartContents[i];
                        if(i < (lastPartContentLength -2)){
                            name += ".";
                        }
                    }
                }

                String extension = lastPartContents[lastPartContentLength-1];


                fileName = name + "."+ extension;
                System.out.println("Name: " + name);
                System.out.println("Extension: " + extension);
                System.out.println("Filename: " + fileName);
            }
        }
        return fileName;
    }
    /**
     * A null or non-positive brochureId processes every brochure; otherwise only the matching one.
     * A file is fetched only when its recorded local path is empty or no longer exists on disk.
     */
    public void downLoadFiles(Integer brochureId) throws Exception {
        List<BrochureBean> brochureList=getDbService().getBrochureByLocalId();
        // Any exception, including the IOException from isInsideDir, ends the whole loop, so the
        // remaining brochures and files are not processed in this call.
        try {
            for (BrochureBean brochureBean : brochureList) {

                if(brochureId==null||brochureId<=0||brochureBean.getId().equals(brochureId)){
                    for (BrochureFileBean brochureFileBean : brochureBean.getBrochureFile()) {
                        String localPath = brochureFileBean.getLocalPath();
                        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {

                            HttpUtils client = new HttpUtils(context);
                            StringPair p2 = new StringPair("platform", "ios");
                            StringPair p1 = new StringPair("fileId", "" + brochureFileBean.getFileId());
                            String url = client.postSecure("/ws/sync/getFileUrl", p1, p2).getResponseStr();
                            if (url != null) {
                                // Case-insensitive match, so ".ZIP" also takes this branch. Each
                                // zip gets its own subdirectory named by the file id.
                                if (StringUtils.endsWith(url.toLowerCase(), ".zip")) {
                                    File brochurePath = App.getBrochureDir(context.getApplicationContext(),
                                            brochureFileBean.getBrochureId());
                                    File file = new File(brochurePath, brochureFileBean.getFileId() + "");
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    // A URL ending in "/" yields an empty name, so imageFile
                                    // equals the directory and the isInsideDir check below skips
                                    // it.
                                    String substringAfterLast = StringUtils.substringAfterLast(url, "/");
                                    File imageFile = new File(file, substringAfterLast);
                                    if (!isInsideDir(file, imageFile)) {
                                        continue;
                                    }
                                    DownloadFileAsync downloadFile = new DownloadFileAsync(getDbService());
                                    downloadFile.download(
                                            brochureFileBean.getFileId() + "",
                                            url, imageFile.getAbsolutePath());
                                } else if ("10003".equalsIgnoreCase(brochureFileBean.getFileType())) {
                                    // files of this type are not downloaded here
                                } else {
                                    // Non-zip files sit directly in the brochure directory under
                                    // the server-given file name.
                                    File path = App.getBrochureDir(context.getApplicationContext(),
                                            brochureFileBean.getBrochureId().intValue());
                                    File imageFile = new File(path, brochureFileBean.getFileName());
                                    if (!isInsideDir(path, imageFile)) {
                                        continue;
                                    }
                                    // A non-empty regular file already present is not downloaded
                                    // again; only its path is recorded below.
                                    if (!imageFile.exists() || !imageFile.isFile() || imageFile.length() <= 0) {
                                        try {
                                            // The file is created before the download starts. A
                                            // failure here or in starting the download increments
                                            // the attempt counter for this file id instead.
                                            imageFile.createNewFile();
                                            DownloadFileAsync downloadFile = new DownloadFileAsync(getDbService());
                                            downloadFile.download(
                                                    brochureFileBean.getFileId() + "",
                                                    url, imageFile.getAbsolutePath());
                                        } catch (Exception e) {
                                            getDbService().executeSQL("update brochure_file set attempt=attempt+1 where file_id=" + brochureFileBean.getFileId());
                                        }
                                    } else {
                                        getDbService().updateBrochureFileLocalPath(brochureFileBean.getFileId(), imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a path strictly below baseDir. The directory itself fails, because its
     * canonical path lacks the appended separator.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/x/brochure10" from passing as inside
        // "/x/brochure1". Canonical paths resolve ".." and symbolic links, so a server-supplied
        // name cannot point outside the base directory.
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    private void downloadWebpage(String url , Long fileId, File imageFile) {
        // Each call makes its own single-thread executor, so the save runs off the calling thread
        // and this method returns at once.
        ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        // Progress and error events are ignored; the only sign of success is the local path
        // written by PageSaveTask.
        PageSaver.EventCallback cb = new PageSaver.EventCallback() {
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onFatalError(Throwable t, String message) {
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onPageTitleAvailable(String title) {
            }

            @Override
            public void onLogMessage(String message) {
            }

            @Override
            public void onProgressChanged(int completed, int max, boolean fileSaved) {
            }

            @Override
            public void onProgressMessage(String message) {
            }
        };

        PageSaver saver = new PageSaver(context, cb);
        mExecutor.submit(new PageSaveTask(context, saver, fileId, url, imageFile.getAbsolutePath()));
    }

    /**
     * Every key is required; getInt and getString throw JSONException when a key is missing or the
     * value has the wrong type.
     */
    public static List<DeliveryArea> parseDeliveryArea(JSONArray array) throws JSONException {
        List<DeliveryArea> delivery = new ArrayList<DeliveryArea>();
        for (int i = 0; i < array.length(); i++) {
            DeliveryArea deliveryArea = new DeliveryArea();
            JSONObject jsonObject = array.getJSONObject(i);
            deliveryArea.setArea(jsonObject.getString("area"));
            deliveryArea.setAreaId(jsonObject.getInt("areaId"));
            deliveryArea.setParty(jsonObject.getString("party"));
            deliveryArea.setPartyId(jsonObject.getInt("partyId"));
            deliveryArea.setCount(jsonObject.getInt("count"));
            delivery.add(deliveryArea);
        }
        return delivery;
    }

    public static List<HelpBean> parseHelp(JSONArray array) throws JSONException {
        List<HelpBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            HelpBean bb = new HelpBean();
            bb.setUrl(array.getJSONObject(i).getString("url"));
            list.add(bb);
        }
        return list;
    }


    public static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }


    /**
     * Rows are grouped by the raw visitdate string. The first row of a date supplies the header
     * fields, and every row with a product name adds one product. Output order follows the first
     * appearance of each date.
     */
    public static List<VisitHistoryBean> parseDcrHistory(JSONArray array) throws JSONException {
        List<VisitHistoryBean> dcrList = new ArrayList<>();
        Map<String, VisitHistoryBean> dcrMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String dateStr = jsonObject.getString("visitdate");
            VisitHistoryBean visitHistoryBean = dcrMap.get(dateStr);
            if (visitHistoryBean == null) {
                visitHistoryBean = new VisitHistoryBean();
                visitHistoryBean.setVisitDate(CommonUtils.formatDateForDisplay(
                        CommonUtils.toDate(jsonObject.getString("visitdate")),
                        "dd-MM-yyyy"));
                visitHistoryBean.setUser(jsonObject.getString("user"));
                if (!jsonObject.isNull("remark")) {
                    visitHistoryBean.setRemark(jsonObject.getString("remark"));
                }
                // "0930" becomes "09:30". StringUtils.substring clips short input, so "9" becomes
                // "9:".
                visitHistoryBean.setVisitTime(StringUtils.substring(jsonObject.getString("visittime"), 0, 2) + ":" + StringUtils.substring(jsonObject.getString("visittime"), 2, 4));
                visitHistoryBean.setGift(jsonObject.getString("gift"));

                dcrList.add(visitHistoryBean);
                dcrMap.put(dateStr, visitHistoryBean);
            }
            // Rows without a product only add the visit header, or nothing if the date was already
            // seen.
            if (!jsonObject.isNull("productname")) {
                VisitProductBean vp = new VisitProductBean();
                vp.setProductName(jsonObject.getString("productname"));
                vp.setRemark(jsonObject.getString("productremark"));
                vp.setGift(jsonObject.getString("gift"));
                vp.setSampleQty(jsonObject.getInt("sampleqty"));
                visitHistoryBean.getProductList().add(vp);
            }
        }

        return dcrList;
    }


    /**
     * isNull is also true for a missing key, so both give null.
     */
    private static String getString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? null : jsonObject.getString(key);
    }

    /**
     * Every key is required; a missing one throws JSONException. The amounts are kept as strings.
     */
    public static ExpenseReportBean parseExpenseHeader(JSONObject jsonObject) throws JSONException {
        ExpenseReportBean expense = new ExpenseReportBean();
        expense.setTa(jsonObject.getString("TA"));
        expense.setUserName(jsonObject.getString("USER"));
        expense.setMonth(jsonObject.getString("MONTH"));

        expense.setManager(jsonObject.getString("MANAGER"));
        expense.setHq(jsonObject.getString("HQ"));
        expense.setEmpCode(jsonObject.getString("EMP_CODE"));
        expense.setDesignation(jsonObject.getString("DESIGNATION"));
        expense.setDa(jsonObject.getString("DA"));
        expense.setMisc(jsonObject.getString("TOTAL_MISC"));
        expense.setWorkingDay(jsonObject.getString("WORKING_DAY"));
        expense.setMobile(jsonObject.getString("MOBILE"));
        expense.setInternet(jsonObject.getString("INTERNET"));
        expense.setMeeting(jsonObject.getString("MEETING"));
        expense.setLeave(jsonObject.getString("LEAVE"));
        expense.setTotal(jsonObject.getString("TOTAL"));
        return expense;
    }

    /**
     * Optional fields stay unset when null or absent. status and reportDate are required.
     */
    public static List<ExpenseReportBean> parseExpense(JSONArray array) throws JSONException {
        List<ExpenseReportBean> expenseList = new ArrayList<ExpenseReportBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ExpenseReportBean eb = new ExpenseReportBean();
            if (!json.isNull("fare")) {
                eb.setTa(json.getString("fare"));
            }
            if (!json.isNull("expensesId")) {
                eb.setRemoteId(json.getLong("expensesId"));
            }
            if (!json.isNull("da")) {
                eb.setDa(json.getString("da"));
            }
            if (!json.isNull("misc")) {
                eb.setMisc(json.getString("misc"));
            }
            if (!json.isNull("remark")) {
                eb.setRemark(json.getString("remark"));
            }
            if (!json.isNull("workTypeValue")) {
                eb.setWorkType(json.getString("workTypeValue"));
            }
            if (!json.isNull("area")) {
                eb.setWorkArea(json.getString("area"));
            }
            if (!json.isNull("stayAt")) {
                eb.setStay(json.getString("stayAt"));
            }
            if (!json.isNull("bonus")) {
                eb.setBonus(json.getString("bonus"));
            }

            eb.setStatus(json.getInt("status"));
            eb.setReportDate(json.getString("reportDate"));
            expenseList.add(eb);
        }
        return expenseList;
    }

    /**
     * cities, expenses and remarks are optional arrays; their entries are appended to the lists
     * the bean already holds.
     */
    public static List<TravelAllowanceBean> parseTRF(JSONArray array) throws JSONException {
        List<TravelAllowanceBean> trfs = new ArrayList<TravelAllowanceBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            TravelAllowanceBean trf = new TravelAllowanceBean();
            trf.setId(json.getLong("id"));
            trf.setFromDate(CommonUtils.toDate(json.getString("fromDate")));
            trf.setToDate(CommonUtils.toDate(json.getString("toDate")));
            trf.setRequestDate(CommonUtils.toDate(json.getString("requestDate")));
            trf.setUser(json.getString("user"));
            trf.setHq(json.getString("hq"));
            trf.setUserId(json.getLong("userId"));
            if (!json.isNull("advanceRequested")) {
                trf.setAdvanceRequested(CommonUtils.asDouble(json.getString("advanceRequested")));
            }
            if (!json.isNull("advanceApproved")) {
                trf.setAdvanceApproved(CommonUtils.asDouble(json.getString("advanceApproved")));
            }
            trf.setStatus(json.getInt("status"));
            trf.setDesignation("designation");
            trf.setExpBusiness(json.getDouble("expBusiness"));
            trf.setPurpose(json.getString("purpose"));
            if (!json.isNull("cities")) {
                JSONArray jcities = json.getJSONArray("cities");
                for (int c = 0; c < jcities.length(); c++) {
                    JSONObject jc = jcities.getJSONObject(c);
                    trf.getCities().add(new IdValue(jc.getInt("id"), jc.getString("value")));
                }
            }
            if (!json.isNull("expenses")) {
                JSONArray jexp = json.getJSONArray("expenses");
                for (int j = 0; j < jexp.length(); j++) {
                    JSONObject jo = jexp.getJSONObject(j);
                    TravelAllowanceBean.TRFExp e = new TravelAllowanceBean.TRFExp();
                    e.setAmnt(jo.getDouble("amount"));
                    e.setExpId(jo.getInt("expId"));
                    e.setLabel(jo.getString("label"));
                    trf.getExpenses().add(e);
                }
            }
            if (!json.isNull("remarks")) {
                JSONArray jrem = json.getJSONArray("remarks");
                for (int j = 0; j < jrem.length(); j++) {
                    JSONObject jo = jrem.getJSONObject(j);
                    TravelAllowanceBean.TRFRemark r = new TravelAllowanceBean.TRFRemark();
                    r.setDate(CommonUtils.toDate(jo.getString("date")));
                    r.setUser(jo.getString("user"));
                    r.setRemark(jo.getString("remark"));
                    r.setStatus(jo.getInt("status"));
                    trf.getRemarks().add(r);
                }
            }
            trfs.add(trf);
        }
        return trfs;
    }


    public static MissedVisitBean parseMissedHeader(JSONObject json) throws JSONException {
        MissedVisitBean missedBean = new MissedVisitBean();
        missedBean.setGrade(json.getString("gradea"));

        return missedBean;
    }

    public static List<MissedVisitBean> parsemissedvisit(JSONArray array) throws JSONException {
        List<MissedVisitBean> missedList = new ArrayList<MissedVisitBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MissedVisitBean mb = new MissedVisitBean();
            mb.setPartyname(json.getString("name"));
            mb.setGrade(json.getString("grade"));
            mb.setPartyType(json.getString("partyType"));
            mb.setReportDate(json.getString("reportDate"));
            mb.setPartyTypeId(json.getInt("partyTypeId"));
            if (!json.isNull("recentVisit")) {
                // recentVisit holds epoch milliseconds as a string.
                mb.setLastVisit(new Date(CommonUtils.toLong(json.getString("recentVisit"))));
            }
            mb.setArea(json.getString("area"));
            mb.setSpeciality(json.getString("speciality"));
            missedList.add(mb);
        }
        return missedList;
    }

    /**
     * A missing required key throws JSONException and drops the whole list. Null qty, closing
     * balance, return and free quantities become 0.
     */
    public static List<SalesBean.SaleProduct> parseSales(JSONArray array) throws JSONException {
        List<SalesBean.SaleProduct> saleProducts = new ArrayList<SalesBean.SaleProduct>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SalesBean.SaleProduct sp = new SalesBean.SaleProduct();
            sp.setPartyId(json.getLong("partyid"));
            sp.setMonth(CommonUtils.toDate(json.getString("sale_month")));
            sp.setpSale(CommonUtils.asDouble(json.getString("psale")));
            sp.setpQty(CommonUtils.toInt(json.getString("p_sale_qty")));
            sp.setOp(CommonUtils.toInt(json.getString("opening_bal")));
            sp.setProduct(json.getString("productname"));
            sp.setPacking(json.getString("packing"));
            sp.setType(json.getString("producttype"));
            sp.setProductId(json.getLong("productid"));
            sp.setPrice(CommonUtils.asDouble(json.getString("price")));
            sp.setValue(CommonUtils.asDouble(json.getString("value")));
            sp.setQty(json.isNull("qty") ? 0 : CommonUtils.toInt(json.getString("qty"), 0));
            sp.setClosingBal(json.isNull("closingbal") ? 0 : CommonUtils.toInt(json.getString("closingbal"), 0));
            sp.setReturnQty(json.isNull("returnqty") ? 0 : CommonUtils.toInt(json.getString("returnqty"), 0));
            sp.setSaleQtyFree(json.isNull("freeqty") ? 0 : CommonUtils.toInt(json.getString("freeqty"), 0));
            saleProducts.add(sp);
        }
        return saleProducts;
    }
    public static List<PartyTargetBean.TargetProduct> parsePartyProductTarget(JSONArray array) throws JSONException {
        List<PartyTargetBean.TargetProduct> targets = new ArrayList<PartyTargetBean.TargetProduct>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PartyTargetBean.TargetProduct tp = new PartyTargetBean.TargetProduct();
            tp.setPartyId(json.getLong("partyid"));
            tp.setMonth(CommonUtils.toDate(json.getString("monthvalue")));
            tp.setRate(CommonUtils.asDouble(json.getString("rate")));
            tp.setQty(CommonUtils.toInt(json.getString("qty")));
            // The ordered quantity is stored as the achieved amount.
            tp.setAchived(CommonUtils.toInt(json.getString("orderqty"), 0));
            tp.setValue(CommonUtils.asDouble(json.getString("value")));
            tp.setProduct(json.getString("productname"));
            tp.setPacking(json.getString("packing"));
            tp.setType(json.getString("producttype"));
            tp.setProductId(json.getLong("productid"));
            targets.add(tp);
        }
        return targets;
    }
}
