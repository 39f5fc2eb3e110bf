package com.garvitro.prx.activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.AlertBean;
import com.garvitro.prx.model.CRMActivity;
import com.garvitro.prx.model.CRMSetup;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.News;
import com.garvitro.prx.model.PartyInvoiceBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyPaymentBean;
import com.garvitro.prx.model.StockBean;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.UserPartyBean;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that parse JSON payloads into model beans and post sync notifications.
 */
public class SyncImpl {

    /**
     * Builds a ContactData from one party object. Keys read with get* must be present, and the
     * guarded keys are optional.
     */
    public static ContactData parseParty(JSONObject c) throws JSONException {
        ContactData cd = new ContactData();
        cd.setType(c.getInt("partyTypeId"));
        cd.setName(c.getString("name"));
        cd.setCategory(c.getString("grade"));
        cd.setRemoteId(c.getInt("id"));
        cd.setMclNo(CommonUtils.emptyIfNull(c.getString("partyCode")));
        cd.setClinicName(CommonUtils.emptyIfNull(c.getString("clinic")));
        cd.setPartyCode(CommonUtils.emptyIfNull(c.getString("partyCode")));
        cd.setRegtno(c.getString("regId"));
        // isNull is true both for a missing key and for a JSON null. Fields read without this
        // check make the whole party fail with a JSONException when absent.
        if(!c.isNull("patientCount")) {
            cd.setPatientCount(c.getInt("patientCount"));
        }
        cd.setEmail(c.getString("email"));
        cd.setAddress1(c.getString("address1"));
        // A missing or null preferred call time is stored as an empty string rather than left
        // unset.
        cd.setPreferredCallTime(c.isNull("preferredCallTime") ? "" : c.getString("preferredCallTime"));
        if (!c.isNull("preferredCallDays")) {
            JSONArray dajArr = c.getJSONArray("preferredCallDays");
            StringBuilder pcd = new StringBuilder();
            // The entries are joined with commas and no leading comma, so ["MON","TUE"] becomes
            // "MON,TUE". An empty array stores "".
            for (int j = 0; j < dajArr.length(); j++) {
                if (pcd.length() > 0) {
                    pcd.append(",");
                    pcd.append(dajArr.getString(j));
                } else {
                    pcd.append(dajArr.getString(j));
                }
            }
            cd.setPreferredCallDays(pcd.toString());
        }

        if (!c.isNull("dow")) {
            cd.setDayofwrkng(c.getString("dow"));
        }
        if (!c.isNull("dob")) {
            // Dates in this payload are epoch milliseconds passed straight to Date.
            cd.setDob(new Date(c.getLong("dob")));
        }
        if (!c.isNull("specialization")) {
            cd.setSpecialization(c.getString("specialization"));
        }
        if (!c.isNull("qualification")) {
            cd.setQualification(c.getString("qualification"));
        }
        if (!c.isNull("contactPerson")) {
            cd.setContactPerson(c.getString("contactPerson"));
        }
        if (!c.isNull("mobile")) {
            cd.setMobile(c.getString("mobile"));
        }
        if (!c.isNull("anniversary")) {
            cd.setAnniversary(new Date(c.getLong("anniversary")));
        }
        // Gender is reduced to its first letter in upper case using App.locale, so "male" becomes
        // "M". An empty string is stored as "".
        if (!c.isNull("gender")) {
            String gender = c.getString("gender");
            if (gender != null && gender.length() > 0) {
                gender = gender.toUpperCase(App.locale).substring(0, 1);
            } else {
                gender = "";
            }
            cd.setGender(gender);
        }

        cd.setCityId(c.getLong("hqId"));
        cd.setAreaId(c.getInt("subareaId"));
        cd.setArea(c.getString("subarea"));
        cd.setCountry(c.getString("country"));
        cd.setState(c.getString("state"));
        cd.setCity(c.getString("hq"));

        double lat = CommonUtils.asDouble(c.getString("lat"), 0.0d);
        double lng = CommonUtils.asDouble(c.getString("lng"), 0.0d);
        // Only coordinates strictly above zero are kept. A value of 0, and any negative value, is
        // stored as null, so "18.52" is kept and "0" becomes null.
        cd.setLat(lat > 0.0 ? lat + "" : null);
        cd.setLng(lng > 0.0 ? lng + "" : null);
        if (!c.isNull("partyData")) {
            cd.setPartyData(c.getString("partyData"));
        }

        if (!c.isNull("partyTypeId")) {
            cd.setPartyTypeId(c.getInt("partyTypeId"));
        }
        if (!c.isNull("lastVisit")) {
            cd.setLastVisitDate(CommonUtils.toDate(c.getString("lastVisit")));
        }
        if (!c.isNull("creditLimit")) {
            cd.setCreditLimit(CommonUtils.toInt(c.getString("creditLimit"), 0));
        }
        if (!c.isNull("outstanding")) {
            cd.setOutstanding(CommonUtils.toInt(c.getString("outstanding"), 0));
        }

        if(!c.isNull("pricePolicyId")) {
            cd.setPricePolicyId(c.getLong("pricePolicyId"));
        }
        cd.setBlockOrder(c.getBoolean("blockOrder"));
        if (!c.isNull("rating")) {
            cd.setRating(c.getInt("rating"));
        }
        if (!c.isNull("partyStatus")) {
            cd.setPartyStatus(c.getString("partyStatus"));
        }
        // relatedParty is read only when relatedPartyId is present and positive, so the payload
        // must carry relatedParty whenever that id is above zero, or getString throws.
        if (!c.isNull("relatedPartyId") && c.getLong("relatedPartyId") > 0) {
            cd.setRelatedPartyId(c.getLong("relatedPartyId"));
            cd.setRelatedParty(c.getString("relatedParty"));
        }
        if (!c.isNull("status")) {
            cd.setStatus(c.getInt("status"));
        }
        if (!c.isNull("warehouse")) {
            cd.setWarehouse(c.getString("warehouse"));
        }
        if (!c.isNull("discountPolicy")) {
            cd.setDiscountPolicy(c.getString("discountPolicy"));
        }
        return cd;
    }

    /**
     * Returns an empty list when userParty is missing or null. Each entry must carry both userId
     * and partyId.
     */
    public static List<UserPartyBean> parseUserParty(JSONObject masterObject,DbInvoker db) throws JSONException {
        List<UserPartyBean> result = new ArrayList<>();
        if (!masterObject.isNull("userParty")) {
            JSONArray userPartyJsonArray = masterObject.getJSONArray("userParty");
            for (int i = 0; i < userPartyJsonArray.length(); i++) {
                UserPartyBean up = new UserPartyBean();
                JSONObject js = userPartyJsonArray.getJSONObject(i);
                up.setUserId(js.getInt("userId"));
                up.setPartyId(js.getInt("partyId"));
                result.add(up);
            }
        }
        return result;
    }

    public static void showSyncNotification(App app, String msg , PendingIntent pendingIntent) {
        String NOTIFICATION_CHANNEL_ID = app.getResources().getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and above a notification is only shown on an existing channel, so the
        // channel is created before posting. Creating it again with the same id on later calls
        // keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The default notification sound is played here, separately from the notification itself.
        // The call is skipped when no ringtone is available.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(app, notification);
        if (r != null) {
            r.play();
        }
        android.app.Notification n = new NotificationCompat.Builder(app,app.getResources().getString(R.string.default_notification_channel_id)).
                setContentTitle(app.getString(R.string.synchronization_status)).
                setSmallIcon(R.drawable.ic_action_send).setContentIntent(pendingIntent).setContentText(msg).getNotification();
        // With FLAG_AUTO_CANCEL, tapping the notification also dismisses it.
        n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        // Both notification methods post under id 1, so a sync notification and an order
        // notification replace each other instead of stacking.
        notificationManager.notify(1, n);
    }

    /**
     * This builder is created without a channel id, which is why the deprecation warning is
     * suppressed.
     */
    @SuppressWarnings("deprecation")
    public static void showOrderNotification(App app, String msg , PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = new NotificationCompat.Builder(app).
                setContentTitle("Order waiting to sync").
                setSmallIcon(R.drawable.ic_action_send).setContentIntent(pendingIntent).setContentText(msg).getNotification();
        n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1, n);
    }

    public static void UpdateLastVisit(JSONArray array, DbInvoker db) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            long id = c.getLong("id");
            String dt = c.getString("value");
            // value holds the date in its first 8 characters and the time after them
            String sql = "UPDATE contacts SET last_visit_date='" + dt.substring(0, 8).replace("'", "''") + "', last_visit_time='" + dt.substring(8).replace("'", "''") + "'  where remote_id=" + id;
            db.executeSQL(sql);
        }
    }

    /**
     * Fields guarded by isNull are optional. Every other key must be present, or a JSONException
     * stops the whole list.
     */
    public static List<TourPlanBean> parseTourPlan(JSONArray array) throws JSONException {
        List<TourPlanBean> tourPlanBeens = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            TourPlanBean c = new TourPlanBean();
            JSONObject o = array.getJSONObject(i);
            c.setRemoteId(o.getInt("id"));
            c.setWorkAreaId(o.getInt("workAreaId"));
            c.setWorkType(CommonUtils.emptyIfNull(o.getString("workType")));
            c.setWorkTypeId(o.getInt("workTypeId"));
            c.setWorkArea(CommonUtils.emptyIfNull(o.getString("workArea")));
            c.setWorkAreaId(o.getInt("workAreaId"));
            if (!o.isNull("plannedDate")) {
                c.setPlannedDate(new Date(o.getLong("plannedDate")));
            }

            c.setWorkWith(CommonUtils.emptyIfNull(o.getString("workWith")));
            if (!o.isNull("workWithId")) {
                c.setWorkWithId(o.getInt("workWithId"));
            }
            c.setTitle(CommonUtils.emptyIfNull(o.getString("title")));
            c.setStartTime(CommonUtils.emptyIfNull(o.getString("startTime")));
            c.setEndTime(CommonUtils.emptyIfNull(o.getString("endTime")));
            // Any failure while reading the party fields logs the raw object and is rethrown as a
            // RuntimeException. Callers therefore see an unchecked exception here rather than a
            // JSONException.
            try {
                c.setPartyId(CommonUtils.toLong(o.getString("partyId")));
                c.setPartyType(o.getString("partyType"));
                if (!o.isNull("partyTypeId")) {
                    c.setPartyTypeId(CommonUtils.toInt(o.getString("partyTypeId"), -1));
                }
            } catch (Exception e) {
                Log.i("Prx", o.toString());
                Log.i("Prx", c.getPlannedDate() + "  " + c.getTitle() + "  " + o.getString("partyId"));
                throw new RuntimeException(e);
            }
            if (!o.isNull("userId")) {
                c.setUserId(o.getLong("userId"));
            }
            if (!o.isNull("userName")) {
                c.setUser(o.getString("userName"));
            }
            if (!o.isNull("status")) {
                c.setStatus(o.getInt("status"));
            }
            if (!o.isNull("remark")) {
                c.setRemark(o.getString("remark"));
            }
            // When startTime is not null, the raw value replaces the one set earlier. Otherwise
            // the earlier emptyIfNull result stays.
            if (!o.isNull("startTime")) {
                c.setStartTime(o.getString("startTime"));
            }
            if(!o.isNull("createdBy")) {
                c.setCreatedBy(o.getLong("createdBy"));
            }
            if(!o.isNull("createdByUser")) {
                c.setCreatedByUser(CommonUtils.emptyIfNull(o.getString("createdByUser")));
            }
            c.setLat(o.getString("lat"));
            c.setLng(o.getString("lng"));
            tourPlanBeens.add(c);
        }
        return tourPlanBeens;
    }

    public static List<ClientTarget> parsePartyTarget(JSONArray array) throws JSONException {
        List<ClientTarget> clientTargets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ClientTarget t = new ClientTarget();
            JSONObject o = array.getJSONObject(i);
            t.setPartyId(o.getLong("partyId"));
            t.setProductId(o.getLong("productId"));
            t.setSaleQty(o.getInt("qty"));
            clientTargets.add(t);
        }
        return clientTargets;
    }

    /**
     * Each order must carry all fields read without an isNull check, including statusUpdateDate,
     * which may be null but not missing.
     */
    public static List<PartyOrder> parseOrder(JSONArray orderList, DbInvoker db) throws JSONException {
        List<PartyOrder> orders = new ArrayList<>();
        for (int j = 0; j < orderList.length(); j++) {
            PartyOrder o = new PartyOrder();
            JSONObject ord = orderList.getJSONObject(j);
            if (!ord.isNull("orderDate")) {
                o.setOrderDate(new Date(ord.getLong("orderDate")));
            }
            int partyId = ord.getInt("partyId");
            o.setOrderTime(ord.getString("orderTime"));
            o.setRemoteId(ord.getInt("id"));
            o.setStatus(ord.getString("status"));
            o.setPartyType(ord.getString("partyType"));
            o.setPartyId(partyId);
            o.setPartyName(ord.getString("partyName"));
            o.setRemark(ord.getString("remark"));
            o.setOrderAmount(ord.getDouble("orderAmount"));
            o.setInvoiceNo(ord.getString("invoiceNo"));
            // For a JSON null, getString returns the text "null", so this check leaves the status
            // date unset in that case.
            if (!ord.getString("statusUpdateDate").equals("null")) {
                o.setStatusUpdateDate(new Date(ord.getLong("statusUpdateDate")));
            }
            o.setLastStatus(ord.getString("lastStatus"));
            o.setShippingInfo(ord.getString("shippingInfo"));
            o.setTrackingId(ord.getString("trackingId"));
            o.setLat(ord.getString("lat"));
            o.setLongitude(ord.getString("lng"));
            o.setArea(ord.getString("area"));
            o.setAreaId(ord.getInt("areaId"));
            if (!ord.isNull("suppilerId")) {
                o.setSuppilerId(ord.getInt("suppilerId"));
            }
            if (!ord.isNull("suppiler")) {
                o.setSuppiler(ord.getString("suppiler"));
            }
            if (!ord.isNull("orderType")) {
                o.setOrderType(ord.getString("orderType"));
            }
            if (!ord.isNull("orderNumber")) {
                o.setOrderNumber(CommonUtils.emptyIfNull(ord.getString("orderNumber")));
            }
            if (!ord.isNull("reference")) {
                o.setReference(ord.getString("reference"));
            }
            o.setWarehouse(ord.getString("warehouse"));
            // Detail lines are collected first and then attached to the order one by one through
            // addLstDetails. orderedProducts must be present, or getJSONArray throws.
            List<PartyOrderDetail> details = new ArrayList<>();
            JSONArray items = ord.getJSONArray("orderedProducts");
            for (int i = 0; i < items.length(); i++) {
                JSONObject ores = items.getJSONObject(i);
                PartyOrderDetail d = new PartyOrderDetail();
                d.setProductId(ores.getInt("productId"));
                d.setStock(CommonUtils.asInt(ores.getString("stockQty"), 0));
                String exDate = ores.getString("exDate");
                // An expiry date is set only when the text converts to a positive number, which is
                // taken as epoch milliseconds.
                if (exDate != null) {
                    Long dt = CommonUtils.toLong(exDate);
                    if (dt != null && dt > 0) {
                        d.setExDate(new Date(dt));
                    }
                }
                d.setNetRate(CommonUtils.asDouble(ores.getString("netRate"), 0.0d));
                d.setProductName(ores.getString("productName"));
                d.setQty(CommonUtils.toInt(ores.getString("qty"), 0));
                d.setAmount(CommonUtils.asDouble(ores.getString("amount"), 0.0d));
                d.setFreeQty(CommonUtils.toInt(ores.getString("freeQty"), 0));
                details.add(d);
            }
            for (PartyOrderDetail d : details) {
                o.addLstDetails(d);
            }
            orders.add(o);
        }
        return orders;
    }

    /**
     * postDate is required and read as epoch milliseconds. applicableFor is the only optional
     * field.
     */
    public static List<News> parseNews(JSONArray array) throws JSONException {
        List<News> lstNews = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            News news = new News();
            JSONObject c = array.getJSONObject(i);
            news.setRemoteId(c.getInt("id"));
            if (!c.isNull("applicableFor")) {
                news.setApplicableFor(c.getString("applicableFor"));
            }
            news.setMessage(c.getString("message"));
            news.setPostDate(new Date(c.getLong("postDate")));
            lstNews.add(news);
        }
        return lstNews;
    }

    /**
     * Every field is required. createdDate is read as epoch milliseconds.
     */
    public static List<AlertBean> parseAlert(JSONArray array) throws JSONException {
        List<AlertBean> lstAlerts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            AlertBean alertBean = new AlertBean();
            JSONObject jObject = array.getJSONObject(i);
            alertBean.setUserId(jObject.getInt("userId"));
            alertBean.setRelatedUserId(jObject.getInt("relatedUserId"));
            alertBean.setType(jObject.getString("type"));
            alertBean.setName(jObject.getString("name"));
            alertBean.setCreatedDate(new Date(jObject.getLong("createdDate")));
            alertBean.setMessage(jObject.getString("message"));
            lstAlerts.add(alertBean);
        }
        return lstAlerts;
    }

    /**
     * types and activityList are optional and append their entries in array order. gift, product,
     * description and name are required.
     */
    public static List<CRMSetup> parseCRMSetup(JSONArray array) throws JSONException {
        List<CRMSetup> lstTypes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CRMSetup obj = new CRMSetup();
            JSONObject jObject = array.getJSONObject(i);
            JSONArray types;
            JSONArray activities;
            if (!jObject.isNull("types")) {
                types = jObject.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    obj.getTypes().add(types.getString(j));
                }
            }
            if (!jObject.isNull("activityList")) {
                activities = jObject.getJSONArray("activityList");
                for (int a = 0; a < activities.length(); a++) {
                    obj.getActivity().add(activities.getString(a));
                }
            }
            obj.setPastActivity(jObject.getBoolean("gift"));
            obj.setProducts(jObject.getBoolean("product"));
            obj.setDesc(jObject.getString("description"));
            obj.setName(jObject.getString("name"));
            // relatedParty is an object whose value and id are copied together. When it is absent,
            // neither is set.
            if (!jObject.isNull("relatedParty")) {
                obj.setRelatedParty(jObject.getJSONObject("relatedParty").getString("value"));
                obj.setRelatedPartyTypeId(jObject.getJSONObject("relatedParty").getLong("id"));
            }

            lstTypes.add(obj);
        }
        return lstTypes;
    }

    public static List<CRMActivity> parseCRM(JSONArray array) throws JSONException {
        List<CRMActivity> lstCrm = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CRMActivity activity = new CRMActivity();
            JSONObject jObject = array.getJSONObject(i);
            activity.setParty(jObject.getString("party"));
            activity.setPartyId(jObject.getLong("mclId"));
            activity.setCost(jObject.getDouble("party"));
            lstCrm.add(activity);
        }
        return lstCrm;
    }


    /**
     * Each element deletes the stored stock rows for its product and supplier pair while it is
     * read. By the time the list is returned, those old rows are already gone. A JSONException on
     * a later element leaves the earlier deletions in place. Several batches of the same pair in
     * one payload all end up in the list, because the delete only touches stored rows.
     */
    public static List<StockBean> parseStock(JSONArray array, DbInvoker db) throws JSONException {
        List<StockBean> lstStock = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            StockBean stockBean = new StockBean();
            JSONObject jObject = array.getJSONObject(i);
            db.executeSQL("delete from stock where product_id=" + jObject.getInt("productId") + " And supplier_id=" + jObject.getInt("supplierId"));
            stockBean.setProductId(jObject.getLong("productId"));
            stockBean.setBatch(jObject.getString("batchNo"));
            stockBean.setQty(jObject.getInt("stockQty"));
            stockBean.setExDate(jObject.getString("expiryDate"));
            stockBean.setSupplierId(jObject.getLong("supplierId"));
            lstStock.add(stockBean);
        }
        return lstStock;
    }

    /**
     * All fields are required. paymentDate and chequeDate are epoch milliseconds.
     */
    public static List<PartyPaymentBean> parsePartyPayment(JSONArray array) throws JSONException {
        List<PartyPaymentBean> arrPayment = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            PartyPaymentBean bean = new PartyPaymentBean();
            JSONObject jObject = array.getJSONObject(i);
            bean.setRemoteId(jObject.getInt("id"));
            bean.setUserId(jObject.getInt("userId"));
            bean.setPartyId(jObject.getInt("partyId"));
            bean.setPartyType(jObject.getString("partyType"));
            bean.setPaymentTime(jObject.getString("paymentTime"));
            bean.setPaymentType(jObject.getString("paymentType"));
            bean.setPaymentDate(new Date(jObject.getLong("paymentDate")));
            // getInt truncates a fractional amount, so 150.75 becomes 150.
            bean.setAmount(jObject.getInt("amount"));
            // chequeDate is required and read as epoch milliseconds, so a payment without it fails
            // the whole parse.
            bean.setChequeDate(new Date(jObject.getLong("chequeDate")));
            bean.setDrCr(jObject.getString("drCr"));
            arrPayment.add(bean);
        }
        return arrPayment;
    }

    public static List<PartyInvoiceBean> parsePartyInVoice(JSONArray array, DbInvoker db) throws JSONException {
        List<PartyInvoiceBean> lstInvoice = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            PartyInvoiceBean bean = new PartyInvoiceBean();
            JSONObject jObject = array.getJSONObject(i);
            if (!jObject.isNull("id") || !jObject.getString("id").equalsIgnoreCase("null")) {
                // An invoice already stored under this remote id lends its local id to the bean.
                // Otherwise the local id is left unset.
                if (db.getPartyInvoiceByRemoteId(jObject.getInt("id")) != null) {
                    bean.setId(db.getPartyInvoiceByRemoteId(jObject.getInt("id")).getId());
                }

                bean.setRemoteId(jObject.getInt("id"));
            }
            bean.setPartyId(jObject.getInt("partyId"));
            bean.setDueDate(new Date(jObject.getLong("dueDate")));
            bean.setDueAmount(jObject.getDouble("dueAmount"));
            bean.setRecieved(jObject.getDouble("recieved"));
            bean.setAmount(jObject.getDouble("amount"));
            bean.setInvoiceNo(jObject.getString("invoiceNo"));
            bean.setInvoiceDate(new Date(jObject.getLong("invoiceDate")));
            bean.setRemark(jObject.getString("remark"));
            bean.setPartyName(jObject.getString("party"));
            bean.setPartyType(jObject.getString("partyType"));
            bean.setArea(jObject.getString("area"));
            // Every parsed invoice starts as not synced.
            bean.setSync(false);
            lstInvoice.add(bean);
        }
        return lstInvoice;
    }

}
