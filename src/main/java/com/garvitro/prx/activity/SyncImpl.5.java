package com.garvitro.prx.activity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.HolidayBean;
import com.garvitro.prx.model.Invoice;
import com.garvitro.prx.model.MyCampaignBean;
import com.garvitro.prx.model.MyGiftBean;
import com.garvitro.prx.model.OrderHistoryBean;
import com.garvitro.prx.model.OrderHistoryProductBean;
import com.garvitro.prx.model.PartiesCRMBean;
import com.garvitro.prx.model.PartyVisitBean;
import com.garvitro.prx.model.RxProductBean;
import com.garvitro.prx.model.RxReportBean;
import com.garvitro.prx.model.SalesReportBean;
import com.garvitro.prx.model.StockPostionBean;
import com.garvitro.prx.model.UserVisitBean;
import com.garvitro.prx.util.general.CommonUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible to sync data
 *
 */
public class SyncImpl {

    public static List<Invoice> parseInvoice(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<Invoice> lstInvoices = new ArrayList<Invoice>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            Invoice invoice = new Invoice();
            invoice.setInvoiceDate(CommonUtils.toDate(jsonObject.getString("invoiceDate")));
            invoice.setInvoiceNum(jsonObject.getString("invoiceNum"));
            invoice.setInvoiceId(jsonObject.getLong("id"));
            invoice.setPending(jsonObject.getBoolean("pending"));
            JSONArray invoiceProducts = jsonObject.getJSONArray("products");
            int lenProducts = invoiceProducts.length();
            for (int ind2 = 0; ind2 < lenProducts; ind2++) {
                JSONObject jsonProduct = invoiceProducts.getJSONObject(ind2);
                Invoice.InvoiceProduct invoiceProduct = new Invoice.InvoiceProduct();
                invoiceProduct.setProduct(jsonProduct.getString("productName"));
                invoiceProduct.setQty(jsonProduct.getInt("qty"));
                invoice.getProducts().add(invoiceProduct);
            }
            lstInvoices.add(invoice);

        }
        return lstInvoices;
    }

    public static List<SalesReportBean> parseSalesReport(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<SalesReportBean> listSalesReportBeen = new ArrayList<SalesReportBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            SalesReportBean srb = new SalesReportBean();
            srb.setMonth(CommonUtils.formatDateForDisplay(CommonUtils.toDate(jsonObject.getString("monthValue")), "MMM yyyy"));
            srb.setSales(CommonUtils.asDouble(jsonObject.getString("sale"), 0.0));
            srb.setTarget(CommonUtils.asDouble(jsonObject.getString("target"), 0.0));
            listSalesReportBeen.add(srb);
        }
        return listSalesReportBeen;
    }

    public static List<UserVisitBean> parseUserVisit(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<UserVisitBean> listUserVisitBean = new ArrayList<UserVisitBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            new UserVisitBean();
            UserVisitBean userBean = new UserVisitBean();
            userBean.setUserId(jsonObject.getInt("userId"));
            userBean.setUserName(jsonObject.getString("userName"));
            userBean.setLat(jsonObject.getString("lat"));
            userBean.setLang(getString(jsonObject, "lng"));
            userBean.setTime(jsonObject.getString("time") == null || jsonObject.getString("time").equals("null") ? null : StringUtils.substring(jsonObject.getString("time"), 0, 2) + ":" + StringUtils.substring(jsonObject.getString("time"), 2, 4));
            userBean.setWorkTypeSummary(getString(jsonObject, "workTypeSummary"));
            userBean.setPtSummary(getString(jsonObject, "partyTypeSummary"));
            userBean.setBrand(jsonObject.getInt("brand"));
            userBean.setOrderCount(jsonObject.getInt("orderCount"));
            userBean.setMissed(jsonObject.getInt("missed"));
            userBean.setPlan(jsonObject.getInt("planned"));
            userBean.setNextPlanning(jsonObject.getString("nextPlan"));
            userBean.setOrder(jsonObject.getString("orders"));
            userBean.setIntime(getString(jsonObject, "inTime"));
            userBean.setOutTime(getString(jsonObject, "outTime"));
            userBean.setInLat(getString(jsonObject, "inLat"));
            userBean.setInLang(getString(jsonObject, "inLng"));
            userBean.setOutLat(getString(jsonObject, "outLat"));
            userBean.setOutLang(getString(jsonObject, "outLng"));
            userBean.setWorkType(getString(jsonObject, "workType"));
            List<PartyVisitBean> lstParty = new ArrayList<PartyVisitBean>();
            JSONArray partyArray = jsonObject.getJSONArray("partyVisit");
            for (int i = 0; i < partyArray.length(); i++) {
                JSONObject partyObj = partyArray.getJSONObject(i);
                PartyVisitBean partyVisitBean = new PartyVisitBean();
                partyVisitBean.setPartyName(getString(partyObj, "party"));
                partyVisitBean.setArea(getString(partyObj, "area"));
                partyVisitBean.setTime(getString(partyObj, "time"));
                partyVisitBean.setPartyType(getString(partyObj, "partyType"));
                partyVisitBean.setVisited(partyObj.getBoolean("visited"));
                partyVisitBean.setPlan(partyObj.getBoolean("plan"));
                if (!partyObj.isNull("partyTypeId"))
                    partyVisitBean.setPartyTypeId(partyObj.getInt("partyTypeId"));
                lstParty.add(partyVisitBean);
            }
            userBean.setLstParty(lstParty);
            listUserVisitBean.add(userBean);
        }
        return listUserVisitBean;
    }


    private static void addCounter(Map<String, Integer> counter, String key, int current) {
        Integer prev = counter.get(key);
        if (prev == null) {
            prev = 0;
        }
        counter.put(key, (prev + current));
    }

    public static List<UserVisitBean> parseDeviation(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        Map<String, UserVisitBean> beanMap = new HashMap<String, UserVisitBean>();
        List<UserVisitBean> listUserVisitBean = new ArrayList<UserVisitBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            String date = jsonObject.getString("date");
            String user = jsonObject.getString("user");

            String key = date + "-" + user;
            UserVisitBean userVisitBean = beanMap.get(key);
            if (userVisitBean == null) {
                userVisitBean = new UserVisitBean();
                userVisitBean.setDate(CommonUtils.toDate(date));
                userVisitBean.setUserName(user);
                beanMap.put(key, userVisitBean);
                listUserVisitBean.add(userVisitBean);
            }

            PartyVisitBean partyVisitBean = new PartyVisitBean();
            partyVisitBean.setArea(jsonObject.getString("area"));
            partyVisitBean.setPartyName(jsonObject.getString("party"));
            partyVisitBean.setVisited(jsonObject.getBoolean("visited"));
            partyVisitBean.setPlan(jsonObject.getBoolean("plan"));
            partyVisitBean.setPartyTypeId(jsonObject.getInt("partyTypeId"));
            partyVisitBean.setPartyType(jsonObject.getString("partyType"));

            if (partyVisitBean.isPlan()) {
                userVisitBean.setPlan(userVisitBean.getPlan() + 1);
                userVisitBean.setMissed(userVisitBean.getMissed() + (!partyVisitBean.isVisited() ? 1 : 0));
                userVisitBean.getPlanAreas().add(partyVisitBean.getArea());

                addCounter(userVisitBean.getCounters(), partyVisitBean.getArea() + "-P", 1);
                addCounter(userVisitBean.getCounters(), partyVisitBean.getArea() + "-M", partyVisitBean.isVisited() ? 0 : 1);
            }

            if (partyVisitBean.isVisited()) {
                userVisitBean.setVisited(userVisitBean.getVisited() + 1);
                userVisitBean.getVisitedAreas().add(partyVisitBean.getArea());
                addCounter(userVisitBean.getCounters(), partyVisitBean.getArea() + "-V", 1);
            }
            userVisitBean.getLstParty().add(partyVisitBean);

        }
        return listUserVisitBean;
    }

    public static List<StockPostionBean> parseStockPostion(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<StockPostionBean> listStockBean = new ArrayList<StockPostionBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            StockPostionBean stockBean = new StockPostionBean();
            stockBean.setParty(jsonObject.getString("party"));
            stockBean.setProduct(jsonObject.getString("product"));
            stockBean.setArea(jsonObject.getString("area"));
            stockBean.setExpected(jsonObject.getInt("expectedClosing"));
            stockBean.setSaleQty(jsonObject.getInt("saleQty"));
            stockBean.setPartyId(jsonObject.getLong("partyId"));
            stockBean.setClosingBal(jsonObject.getInt("closingBal"));
            listStockBean.add(stockBean);
        }
        return listStockBean;
    }


    public static List<PartiesCRMBean> parsePartiescrm(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<PartiesCRMBean> listCRMBean = new ArrayList<PartiesCRMBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            PartiesCRMBean partyCRMBean = new PartiesCRMBean();
            partyCRMBean.setCreatedDate(CommonUtils.toDate(jsonObject.getString("date_given"), "dd/MM/yyyy"));
            partyCRMBean.setServicevalue(jsonObject.getInt("value"));
            partyCRMBean.setTarget(jsonObject.getInt("target"));
            partyCRMBean.setTarget(jsonObject.getInt("target"));
            partyCRMBean.setUser(jsonObject.getString("user"));
            partyCRMBean.setRemark(jsonObject.getString("remark"));
            partyCRMBean.setActivityType(jsonObject.getString("type"));
            partyCRMBean.setServiceDesc(jsonObject.getString("servicedesc"));
            partyCRMBean.setCrmDate(CommonUtils.toDate(jsonObject.getString("crmdate"), "dd/MM/yyyy"));
            listCRMBean.add(partyCRMBean);
        }
        return listCRMBean;
    }

    public static List<MyGiftBean> parseMyGift(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<MyGiftBean> listMyGiftBean = new ArrayList<MyGiftBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            MyGiftBean myGiftBean = new MyGiftBean();
            myGiftBean.setGiftname(jsonObject.getString("gift"));
            myGiftBean.setId(jsonObject.getInt("id"));
            if (jsonObject.isNull("received") || CommonUtils.isEmpty(jsonObject.getString("received"))) {
                myGiftBean.setRecived(false);
            } else {
                myGiftBean.setRecived(jsonObject.getInt("received") == 1 ? true : false);
                myGiftBean.setReceivedDate(CommonUtils.toDate(jsonObject.getString("receiveddate")));
            }
            myGiftBean.setUserId(jsonObject.getInt("userid"));
            myGiftBean.setAllocatedDate(CommonUtils.toDate(jsonObject.getString("allocdate")));
            myGiftBean.setAllocatedQty(jsonObject.getInt("allocqty"));
            if (jsonObject.isNull("disqty") || jsonObject.getString("disqty").equals("") || jsonObject.getString("disqty").equals("null")) {
                myGiftBean.setDistributionqty(0);
            } else {
                myGiftBean.setDistributionqty(jsonObject.getInt("disqty"));
            }
            listMyGiftBean.add(myGiftBean);
        }
        return listMyGiftBean;
    }

    public static List<MyGiftBean> parseMySample(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<MyGiftBean> listMySampleBean = new ArrayList<MyGiftBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            MyGiftBean myGiftBean = new MyGiftBean();
            myGiftBean.setUserId(jsonObject.getInt("userid"));
            myGiftBean.setId(jsonObject.getInt("id"));
            if (jsonObject.isNull("received") || CommonUtils.isEmpty(jsonObject.getString("received"))) {
                myGiftBean.setRecived(false);
            } else {
                myGiftBean.setRecived(jsonObject.getInt("received") == 1 ? true : false);
                myGiftBean.setReceivedDate(CommonUtils.toDate(jsonObject.getString("receiveddate")));
            }
            myGiftBean.setSampleName(jsonObject.getString("productname"));
            myGiftBean.setAllocatedDate(CommonUtils.toDate(jsonObject.getString("allocdate")));
            myGiftBean.setAllocatedQty(jsonObject.getInt("allocqty"));
            if (jsonObject.isNull("disqty") || jsonObject.getString("disqty").equals("") || jsonObject.getString("disqty").equals("null")) {
                myGiftBean.setDistributionqty(0);
            } else {
                myGiftBean.setDistributionqty(jsonObject.getInt("disqty"));
            }
            listMySampleBean.add(myGiftBean);
        }
        return listMySampleBean;
    }

    public static List<HolidayBean> parseMyHoliday(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<HolidayBean> listHoliday = new ArrayList<HolidayBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            HolidayBean holiday = new HolidayBean();
            holiday.setDate(CommonUtils.toDate(jsonObject.getString("date_value"), "dd/MM/yyyy"));
            holiday.setDescrptn(jsonObject.getString("reason"));
            if (jsonObject.isNull("state") || jsonObject.getString("state").equals("") || jsonObject.getString("state").equals("state")) {
                holiday.setState("");
            } else {
                holiday.setState(jsonObject.getString("state"));
            }
            listHoliday.add(holiday);
        }
        return listHoliday;
    }

    public static List<MyCampaignBean> parseMyCampaign(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<MyCampaignBean> listHoliday = new ArrayList<MyCampaignBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            MyCampaignBean mycampaign = new MyCampaignBean();
            mycampaign.setDocname(jsonObject.getString("name"));
            if (!jsonObject.isNull("date"))
                mycampaign.setDate(CommonUtils.toDate(jsonObject.getString("date")));
            if (!jsonObject.isNull("speciality"))
                mycampaign.setSpeciality(jsonObject.getString("speciality"));
            mycampaign.setCampaign(jsonObject.getString("campaign"));
            mycampaign.setStartDate(CommonUtils.toDate(jsonObject.getString("startdate")));
            mycampaign.setEndDate(CommonUtils.toDate(jsonObject.getString("enddate")));
            listHoliday.add(mycampaign);
        }
        return listHoliday;
    }

    public static List<RxReportBean> parseRxReport(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<RxReportBean> listreportbean = new ArrayList<RxReportBean>();
        Map<String, RxReportBean> rxReportBean = new HashMap<String, RxReportBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);

            String visitdate = jsonObject.getString("visitdate");
            String userName = jsonObject.getString("username");

            String key = visitdate + "-" + userName;

            RxReportBean rxBean = rxReportBean.get(key);
            if (rxBean == null) {
                rxBean = new RxReportBean();
                rxBean.setRemark(jsonObject.getString("remark"));
                rxBean.setDate(CommonUtils.toDate(visitdate));
                rxBean.setUserName(userName);
                rxReportBean.put(key, rxBean);
                listreportbean.add(rxBean);
            }
            RxProductBean rxProducts = new RxProductBean();
            rxProducts.setName(jsonObject.getString("productname"));
            rxProducts.setPartyname(jsonObject.getString("doctername"));
            if (CommonUtils.isEmpty(jsonObject.getString("pqty")) || jsonObject.getInt("pqty") == 0) {
                rxProducts.setQuantity(1);
            } else {
                rxProducts.setQuantity(jsonObject.getInt("pqty"));
            }
            rxBean.getDname().add(rxProducts.getPartyname());
            rxBean.getPpb().add(rxProducts);
        }
        return listreportbean;
    }

    public static List<DcrContact> parseWorkWithParties(JSONArray jsonArray, Map<Integer, DcrContact> dcrContactMap) throws JSONException {
        int len = jsonArray.length();
        List<DcrContact> lstParties = new ArrayList<DcrContact>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            DcrContact dcrContact = dcrContactMap.get(jsonObject.getInt("partyId"));
            if (dcrContact == null) {
                dcrContact = new DcrContact();
            } else {
                dcrContact.addData("Selected", true);
            }
            dcrContact.setContactId(jsonObject.getInt("partyId"));
            dcrContact.setAreaId(jsonObject.getInt("areaId"));
            dcrContact.setName(jsonObject.getString("party"));
            dcrContact.setSubarea(jsonObject.getString("area"));
            if (!jsonObject.isNull("partyTypeId"))
                dcrContact.setPartyTypeId(jsonObject.getInt("partyTypeId"));
            if (!jsonObject.isNull("workTypeId"))
                dcrContact.setWorkTypeId(jsonObject.getInt("workTypeId"));
            if (!jsonObject.isNull("workType"))
                dcrContact.setWorkType(jsonObject.getString("workType"));
            dcrContact.setVisitTime(jsonObject.getString("visitTime"));
            lstParties.add(dcrContact);
        }
        return lstParties;
    }

    public static List<OrderHistoryBean> parseOrderHistory(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<OrderHistoryBean> listOrderHistoryBean = new ArrayList<OrderHistoryBean>();
        Map<String, OrderHistoryBean> orderHistoryBeanMap = new HashMap<String, OrderHistoryBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            String key = jsonObject.getString("orderdate");

            OrderHistoryBean orderHistoryBean = orderHistoryBeanMap.get(key);
            if (orderHistoryBean == null) {
                orderHistoryBean = new OrderHistoryBean();
                orderHistoryBean.setOrderDate(CommonUtils.formatDateForDisplay(CommonUtils.toDate(jsonObject.getString("orderdate")), "dd-MM-yyyy"));
                orderHistoryBean.setAmount(jsonObject.getInt("orderamount"));
                orderHistoryBean.setUser(jsonObject.getString("user"));
                orderHistoryBeanMap.put(key, orderHistoryBean);
                listOrderHistoryBean.add(orderHistoryBean);
            }
            OrderHistoryProductBean orderProducts = new OrderHistoryProductBean();
            orderProducts.setProductName(jsonObject.getString("productname"));
            orderProducts.setQty(jsonObject.getInt("qty"));
            orderProducts.setFreeQty(jsonObject.getInt("freeqty"));
            orderProducts.setExpDate(CommonUtils.formatDateForDisplay(CommonUtils.toDate(jsonObject.getString("expiry_date")), "dd-MM-yyyy"));
            orderProducts.setStock(jsonObject.getString("current_stock").equals("") ? 0 : jsonObject.getInt("current_stock"));
            orderProducts.setProdAmount(jsonObject.getString("amount").equals("") ? 0 : jsonObject.getInt("amount"));
            orderProducts.setDiscount(jsonObject.getString("discount").equals("") ? 0 : jsonObject.getInt("discount"));
            orderHistoryBean.getProductList().add(orderProducts);
        }
        return listOrderHistoryBean;
    }

    private static void bulkInsert(DbInvoker dbInvoker, String insTitle, List<String> sqls) {
        StringBuffer sql = new StringBuffer();
        sql.append(insTitle);
        boolean ins = true;
        for (String vals : sqls) {
            if (ins) {
                sql.append(vals);
            } else {
                sql.append(" UNION ALL ");
                sql.append(vals);
            }
            ins = false;
        }
        dbInvoker.executeSQL(sql.toString());
    }

    public static List<ContactData> parseParty(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        List<String> contactSql = new ArrayList<String>();
        List<String> userSql = new ArrayList<String>();
        List<String> locationSql = new ArrayList<String>();
        List<String> productSql = new ArrayList<String>();
        List<ContactData> updatedList = new ArrayList<ContactData>();

        List<Integer> syncedData = new ArrayList<Integer>();
        JSONArray syncDataArray = jsonArray.getJSONArray(1);
        for (int ind = 0; ind < syncDataArray.length(); ind++) {
            syncedData.add(syncDataArray.getInt(ind));
        }

        JSONArray contactJsonArray = jsonArray.getJSONArray(0);

        Map<Integer, Integer> contactMap = dbInvoker.getPartyRemoteLocalId();
        for (int ind = 0; ind < contactJsonArray.length(); ind++) {
            JSONObject jsonObject = contactJsonArray.getJSONObject(ind);
            ContactData contactData = parseParty(jsonObject);
            if (!syncedData.contains(contactData.getRemoteId())) {
                syncedData.add(jsonObject.getInt("id"));
            }

            if (!jsonObject.isNull("userId")) {
                JSONArray userArray = jsonObject.getJSONArray("userId");
                for (int ind2 = 0; ind2 < userArray.length(); ind2++) {
                    userSql.add(contactData.forUserSql(userArray.getLong(ind2)));
                }
            }

            if (!jsonObject.isNull("locations")) {
                JSONArray userArray = jsonObject.getJSONArray("locations");
                for (int ind2 = 0; ind2 < userArray.length(); ind2++) {
                    locationSql.add(contactData.forLocationSql(userArray.getLong(ind2)));
                }
            }

            if (!jsonObject.isNull("product")) {
                JSONArray productArray = jsonObject.getJSONArray("product");
                for (int ind2 = 0; ind2 < productArray.length(); ind2++) {
                    productSql.add(contactData.forProductSql(productArray.getLong(ind2)));
                }
            }

            if (contactMap.containsKey(contactData.getRemoteId())) {
                contactData.setId(contactMap.get(contactData.getRemoteId()));
                updatedList.add(contactData);
                dbInvoker.executeSQL("Delete from user_party where party_id=" + contactData.getRemoteId());
                dbInvoker.executeSQL("Delete from contacts_location where contact_id=" + contactData.getRemoteId());
                dbInvoker.executeSQL("Delete from contacts_product where contact_id=" + contactData.getRemoteId());
            } else {
                contactSql.add(contactData.forSql());
            }

            if (contactSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forSqlTitle(), contactSql);
                contactSql.clear();
            }

            if (userSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forUserSqlTitle(), userSql);
                userSql.clear();
            }

            if (locationSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forLocationSqlTitle(), locationSql);
                locationSql.clear();
            }

            if (productSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forProductSqlTitle(), productSql);
                productSql.clear();
            }
        }

        if (contactSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forSqlTitle(), contactSql);
        }

        if (userSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forUserSqlTitle(), userSql);
        }

        if (locationSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forLocationSqlTitle(), locationSql);
        }

        if (productSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forProductSqlTitle(), productSql);
        }

        // remove local parties no longer sent by the server, sparing ids in the top range
        for (Integer remoteId : contactMap.keySet()) {
            if (!syncedData.contains(remoteId) && remoteId <= 2147482647) {
                dbInvoker.executeSQL("Delete from user_party where party_id=" + remoteId + " ");
                dbInvoker.executeSQL("Delete from contacts where remote_id=" + remoteId + " ");
                dbInvoker.executeSQL("Delete from contacts_location where contact_id=" + remoteId + " ");
                dbInvoker.executeSQL("Delete from contacts_product where contact_id=" + remoteId + " ");
            }
        }
        return updatedList;
    }
}
