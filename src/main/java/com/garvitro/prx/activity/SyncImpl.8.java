package com.garvitro.prx.activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Attendance;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrAppParam;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.model.MissingDcr;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyMappingBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductPrice;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.model.WorkWith;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncImpl {

    App context;


    public static List<WorkWith> parseWorkWith(JSONArray data) throws JSONException {

        List<WorkWith> workWiths = new ArrayList<WorkWith>();


        for (int i = 0; i < data.length(); i++) {

            WorkWith workWith = new WorkWith();
            JSONObject object = data.getJSONObject(i);
            workWith.setRemoteId(object.getInt("id"));
            workWith.setValue(object.getString("value"));
            if (!object.isNull("subareaId")) {
                workWith.setSubareaId(object.getInt("subareaId"));
                workWith.setSubarea(object.getString("subarea"));
            }

            workWiths.add(workWith);
        }

        return workWiths;
    }


    public static List<Product> parseProducts(JSONArray data) throws JSONException {

        List<Product> list = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            Product bean = new Product();
            JSONObject object = data.getJSONObject(i);

            bean.setDescription(object.getString("description"));
            bean.setRemoteId(object.getInt("id"));

            bean.setName(object.getString("name"));
            bean.setNetRate(object.getString("netRate"));
            if (!object.isNull("minPrice")) {
                bean.setMinPrice(object.getDouble("minPrice"));
            }
            bean.setManufacturer(object.getString("manufacturerName"));
            bean.setCategory(object.getString("productCategory"));
            bean.setProductCode(object.getString("productCode"));

            bean.setType(object.getString("productType"));
            bean.setPacking(object.getString("packSize"));
            bean.setAllowPrice(object.getBoolean("allowPriceChange"));
            bean.setSaleable(object.getBoolean("saleable"));
            bean.setAllowSample(object.getBoolean("allowSample"));
            bean.setAllowFree(object.getBoolean("allowFree"));
            if (!object.isNull("imageUrl")) {
                bean.setImageUrl(object.getString("imageUrl"));
            }

            if (!object.isNull("mrp")) {
                bean.setMrp(object.getDouble("mrp"));
            }
            if (!object.isNull("pts")) {
                bean.setPts(object.getDouble("pts"));
            }
            if (!object.isNull("scheme")) {
                bean.setScheme(CommonUtils.emptyIfNull(object.getString("scheme")));
            }
            if (object.has("parentId") && !object.isNull("parentId")) {
                bean.setParentId(object.getInt("parentId"));
            }
            if (!object.isNull("detailing")) {
                bean.setDetailing(object.getBoolean("detailing"));
            }
            if (!object.isNull("productPrice")) {
                JSONArray policyList = object.getJSONArray("productPrice");
                bean.setPriceList(new ArrayList<ProductPrice>());
                for (int j = 0; j < policyList.length(); j++) {
                    ProductPrice price = new ProductPrice();
                    JSONObject priceObj = policyList.getJSONObject(j);
                    price.setPolicyId(priceObj.getLong("policyId"));
                    price.setPrice(priceObj.getDouble("price"));
                    price.setPtr(priceObj.getDouble("ptr"));
                    price.setMrp(priceObj.getDouble("mrp"));
                    price.setProductId(new Long(bean.getRemoteId()));
                    bean.getPriceList().add(price);
                }
                bean.setDetailing(object.getBoolean("detailing"));
            }
            list.add(bean);
        }
        return list;
    }


    public static List<AreaMaster> parseAreaMaster(JSONArray data) throws JSONException {

        List<AreaMaster> list = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            AreaMaster bean = new AreaMaster();
            JSONObject object = data.getJSONObject(i);

            int id = object.getInt("id");
            if (id > 0) {
                bean.setType(object.getString("type"));

                bean.setRemoteId(object.getInt("areaId"));

                bean.setValue(object.getString("value"));

                bean.setLat(CommonUtils.emptyIfNull(object.getString("lat")));
                bean.setLng(CommonUtils.emptyIfNull(object.getString("lng")));
                bean.setCountryId(object.getInt("countryId"));
                bean.setCountry(object.getString("country"));
                bean.setStateId(object.getInt("stateId"));
                bean.setState(object.getString("state"));
                bean.setCityId(object.getInt("cityId"));
                bean.setCity(object.getString("city"));
                bean.setUserId(object.getInt("userId"));
                bean.setMeetingLocation(object.getBoolean("meetingLocation"));

                list.add(bean);
            }
        }
        return list;
    }


    public static List<LocationTracking> parseLocationTracking(JSONArray data) throws JSONException {

        List<LocationTracking> list = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                LocationTracking bean = new LocationTracking();
                JSONObject object = data.getJSONObject(i);

                bean.setLat(object.getString("lat"));
                bean.setLng(object.getString("lng"));
                bean.setTime(object.getString("time"));

                list.add(bean);
            }
        }
        return list;
    }


    public static List<DcrAppParam> parseAppPram(JSONArray data) throws JSONException {

        List<DcrAppParam> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            DcrAppParam bean = new DcrAppParam();
            JSONObject object = data.getJSONObject(i);

            int id = object.getInt("id");
            if (id > 0) {

                if (object.getInt("id") == 1) {
                    bean.setType(10);
                    bean.setValue(object.getString("value"));
                }
                if (object.getInt("id") == 2) {
                    bean.setType(11);
                    bean.setValue(object.getString("value"));
                }
                if (object.getInt("id") == 3) {
                    bean.setType(12);
                    bean.setValue(object.getString("value"));
                }
                if (object.getInt("id") == 4) {
                    bean.setType(17);
                    bean.setValue(object.getString("value"));
                }
                list.add(bean);
            }
        }
        return list;
    }

    public static List<MissingDcr> parseMissingDcr(JSONArray data) throws JSONException {

        List<MissingDcr> list = new ArrayList<>();
        if (data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                MissingDcr bean = new MissingDcr();
                Long millis = (Long) data.get(i);
                bean.setDate(new Date(millis));
                bean.setType(7);
                list.add(bean);
            }
        }
        return list;
    }


    public static List<ExpensesBean> parseExpense(JSONArray data, DbInvoker db) throws JSONException {

        List<ExpensesBean> list = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            ExpensesBean bean = new ExpensesBean();
            JSONObject object = data.getJSONObject(i);

            Date date = new Date(object.getLong("reportDate"));
            if (!object.isNull("stayArea")) {
                bean.setStayId(object.getLong("stayArea"));
                bean.setStay(object.getString("stay"));
            }
            bean.setReportDate(date);

            if (!object.isNull("distanceClaim")) {
                bean.setDistance(CommonUtils.toInt(object.getString("distanceClaim")));
            }

            if (!object.isNull("travelMode")) {
                bean.setTravelMode(object.getString("travelMode"));
            }

            if (!object.isNull("allownaceType")) {
                bean.setExpenseType(object.getString("allownaceType"));
            }

            ExpensesBean dbBean = db.findExpensesByDate(date);

            if (dbBean != null) {
                boolean pending = db.isSyncPending(dbBean.getId().intValue(), "expenses");
                if (pending) {
                    continue;
                }
                bean.setId(dbBean.getId());
            }
            if (!object.isNull("remark")) {
                bean.setRemark(object.getString("remark"));
            }
            if (!object.isNull("expenseDetails")) {
                JSONArray details = object.getJSONArray("expenseDetails");
                for (int j = 0; j < details.length(); j++) {
                    JSONObject expO = details.getJSONObject(j);

                    bean.addExpenses(expO.getInt("expenseId"), expO.getString("expenseName"), expO.getInt("value"));
                }
            }
            list.add(bean);
        }

        return list;
    }

    public static List<DCR> parseDCR(JSONArray data, DbInvoker db) throws JSONException {

        List<DCR> list = new ArrayList(data.length());

        int len = data.length();
        for (int i = 0; i < data.length(); i++) {
            DCR bean = null;
            JSONObject object = data.getJSONObject(i);

            int id = object.getInt("id");

            if (id > 0) {

                int dbId = db.findDcrIdByRemoteId(object.getInt("id"));
                if (dbId > 0) {
                    bean = db.findDcrById(dbId);
                }
                if (bean == null) {
                    bean = new DCR();
                    bean.setSync(false);
                }
                bean.setId(dbId);
                bean.setRemoteId(new Integer(object.getInt("id")));

                bean.setLocation(object.getString("location"));
                if (object.isNull("reportDateStr")) {
                    bean.setDcrDate(new Date(object.getLong("reportDate")));
                } else {
                    bean.setDcrDate(CommonUtils.toDate(object.getString("reportDateStr")));
                }
                bean.setPostingDate(new Date(object.getLong("postingDate")));
                JSONObject wt = object.getJSONObject("workType");
                bean.setWorkTypeId(wt.getInt("id"));
                bean.setWorkType(wt.getString("value"));
                bean.setWorkTypeEnum(WorkTypeENUM.getByLabel(wt.getString("value")));

                if (!object.isNull("workArea")) {
                    JSONObject wa = object.getJSONObject("workArea");
                    bean.setAreaId(wa.getInt("id"));
                    bean.setArea(wa.getString("value"));
                }
                if (!object.isNull("workWith")) {
                    JSONArray ww = object.getJSONArray("workWith");

                    for (int j = 0; j < ww.length(); j++) {
                        JSONObject wwo = ww.getJSONObject(j);
                        bean.addWorkWith(wwo.getInt("id"), wwo.getString("value"));
                    }

                }
                if (!object.isNull("remark")) {
                    bean.setRemark(object.getString("remark"));
                }

                if (!object.isNull("miscellaneous")) {
                    bean.setMiscellaneous(object.getString("miscellaneous"));
                }

                List<DcrContact> contacts = new ArrayList<>();
                if (!object.isNull("visitDetails")) {
                    JSONArray vd = object.getJSONArray("visitDetails");
                    for (int j = 0; j < vd.length(); j++) {
                        JSONObject vdo = vd.getJSONObject(j);

                        DcrContact dc = new DcrContact();
                        dc.setActive(true);
                        dc.setSync(false);
                        dc.setContactId(vdo.getInt("partyId"));
                        dc.setName(vdo.getString("partyName"));
                        if (!vdo.isNull("pob")) {
                            dc.setPob(vdo.getInt("pob"));
                        }
                        if (!vdo.isNull("campaign")) {
                            dc.setCampaign(vdo.getString("campaign"));
                        }
                        if (!vdo.isNull("campaignId")) {
                            dc.setCampaignId(vdo.getInt("campaignId"));
                        }
                        if (!vdo.isNull("duration")) {
                            dc.setCallTime(vdo.getInt("duration"));
                        }

                        if (!vdo.isNull("visitTime")) {
                            dc.setVisitTime(vdo.getString("visitTime"));
                        }
                        if (!vdo.isNull("gift")) {
                            dc.setGift(vdo.getString("gift"));
                        }

                        if (!vdo.isNull("giftId")) {
                            dc.setGiftId(vdo.getInt("giftId"));
                        }

                        if (!vdo.isNull("remark")) {
                            dc.setRemark(vdo.getString("remark"));
                        }
                        if (!vdo.isNull("callType")) {
                            dc.setCallType(vdo.getInt("callType"));
                        }
                        if (!vdo.isNull("workType")) {
                            dc.setWorkType(vdo.getString("workType"));
                        }
                        if (!vdo.isNull("workTypeId")) {
                            dc.setWorkTypeId(vdo.getInt("workTypeId"));
                        }

                        if (!vdo.isNull("workWith")) {
                            dc.setWorkWith(vdo.getString("workWith"));
                        }
                        if (!vdo.isNull("workWithId")) {
                            dc.setWorkWithId(vdo.getInt("workWithId"));
                        }
                        if (!vdo.isNull("visitData")) {
                            dc.setVisitData(vdo.getString("visitData"));
                        }
                        if (!vdo.isNull("partyTypeId")) {
                            dc.setPartyTypeId(vdo.getInt("partyTypeId"));
                        }

                        if (!vdo.isNull("gifts")) {
                            JSONArray gifts = vdo.getJSONArray("gifts");
                            for (int k = 0; k < gifts.length(); k++) {
                                JSONObject obj = gifts.getJSONObject(k);
                                GiftBean gb = new GiftBean();
                                gb.setQty(obj.getInt("disQty"));
                                gb.setGiftId(obj.getInt("giftId"));
                                gb.setGift(obj.getString("gift"));
                                if (dc.getGifts() == null) {
                                    dc.setGifts(new ArrayList<GiftBean>());
                                }
                                dc.getGifts().add(gb);
                            }
                        }
                        List<DcrProduct> products = new ArrayList<>();
                        if (!vdo.isNull("products")) {
                            JSONArray ps = vdo.getJSONArray("products");
                            for (int k = 0; k < ps.length(); k++) {
                                JSONObject pso = ps.getJSONObject(k);
                                DcrProduct dp = new DcrProduct();
                                if (!pso.isNull("dcrId")) {
                                    dp.setDcrId(pso.getInt("dcrId"));
                                }
                                if (!pso.isNull("productName")) {
                                    dp.setName(pso.getString("productName"));
                                }
                                if (!pso.isNull("recordId")) {
                                    dp.setRecordId(pso.getInt("recordId"));
                                }
                                if (!pso.isNull("productId")) {
                                    dp.setProductId(pso.getInt("productId"));
                                }
                                if (!pso.isNull("prescribingQty")) {
                                    dp.setDailyPrescQty(pso.getInt("prescribingQty"));
                                }
                                if (!pso.isNull("explained")) {
                                    dp.setExplained(pso.getBoolean("explained"));
                                }
                                if (!pso.isNull("qty")) {
                                    dp.setQty(pso.getInt("qty"));
                                }
                                if (!pso.isNull("remarkName")) {
                                    dp.setRemarkProduct(pso.getString("remarkName"));
                                }
                                if (!pso.isNull("sampleQty")) {
                                    dp.setSampleQty(pso.getInt("sampleQty"));
                                }

                                if (!pso.isNull("recordType")) {
                                    dp.setRecordType(pso.getString("recordType"));
                                }
                                if (!pso.isNull("productData")) {
                                    dp.setProductData(pso.getString("productData"));
                                }
                                products.add(dp);
                            }
                            dc.setProducts(products);
                        }
                        dc.setRemoteId(bean.getRemoteId());
                        contacts.add(dc);
                        bean.getContacts().add(dc);
                    }
                }
                list.add(bean);
            }
        }

        return list;
    }

    public static List<PartyMappingBean> parsePartyMapping(JSONObject data) throws JSONException {

        List<PartyMappingBean> partyMappingBeans = new ArrayList<>();
        if (!data.isNull("partyMapping")) {
            JSONArray dcrs = data.getJSONArray("partyMapping");
            for (int i = 0; i < dcrs.length(); i++) {
                PartyMappingBean mappingBean = new PartyMappingBean();
                JSONObject object = dcrs.getJSONObject(i);
                mappingBean.setPartyId(object.getInt("partyId"));
                mappingBean.setRelatedId(object.getInt("relatedId"));
                mappingBean.setRemoteId(object.getInt("id"));
                partyMappingBeans.add(mappingBean);
            }
        }
        return partyMappingBeans;
    }


    public void registerNextAlarm() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 15);
        registerNext(context, cal);
    }


    public boolean requireSyncNow() {

        long next = context.getSessionHandler().getLongValue("NEXT_SCHEDULE");
        if (System.currentTimeMillis() >= next) {
            return true;
        }
        return false;
    }


    private JSONObject attendanceToJSON(Attendance em) throws JSONException {
        JSONObject ob = new JSONObject();


        ob.put("localId", "" + em.getId());
        ob.put("lat", "" + CommonUtils.asDouble(em.getLatitude(), 0.0));
        ob.put("lng", "" + CommonUtils.asDouble(em.getLongitude(), 0.0));

        String ts = em.getTimestamp();
        try {
            Date d = CommonUtils.toDate(ts, "yyyyMMddHHmm");
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int day = c.get(Calendar.DAY_OF_MONTH);

            if (day <= 0) {
                return null;
            }

            ob.put("attDate", "" + CommonUtils.formatDateForDisplay(d, "yyyy-MM-dd"));
            ob.put("attTime", CommonUtils.formatDateForDisplay(d, "hh:mm a"));
            ob.put("inTimeStr", ts);

        } catch (Exception ex) {
            return null;
        }


        ob.put("typeInOut", em.getType());


        return ob;
    }


    private JSONObject partyLocationToJSON(PartyLocationBean bean) throws JSONException {
        JSONObject ob = new JSONObject();
        ob.put("localId", "" + bean.getId());
        ob.put("lat", "" + CommonUtils.asDouble(bean.getLat(), 0.0));
        ob.put("lng", "" + CommonUtils.asDouble(bean.getLongitude(), 0.0));
        ob.put("id", bean.getPartyId());
        ob.put("partyType", bean.getType());
        ob.put("rating", bean.getRating());
        ob.put("address", bean.getAddress());
        return ob;
    }



    public static void forceSyncInBackgroundImmidate(App context) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 5);
        registerNext(context, cal);


    }

    public static void forceSyncInBackground(App context) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 60);
        registerNext(context, cal);

    }



    private static void scheduleAmarm(App context, Calendar cal) {
        long next = cal.getTimeInMillis();
        context.log("Alarm Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("Prx Service");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= 23) {
            // Wakes up the device in Doze Mode
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            context.log("Alarm (setExactAndAllowWhileIdle) Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            context.log("Alarm (setExact) Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        } else {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            context.log("Alarm (set) Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        }
        context.getSessionHandler().putValue("NEXT_SCHEDULE", next);

    }

    @RequiresApi(api = 21)
    public static void scheduleJob(App context) {
        context.log("Scheduling job");
        ComponentName serviceName = new ComponentName(context, SyncJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(123456789, serviceName);

        builder.setRequiresDeviceIdle(false);
        builder.setPeriodic(1000 * 60);

        builder.setMinimumLatency(1000 * 30);
        builder.setPersisted(true);
        JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mJobScheduler.schedule(builder.build());
    }

}
