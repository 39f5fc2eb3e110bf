/*
 * Holds only string constants shared across the app, with no methods or state. Each field sits in
 * an interface, so it is implicitly public, static and final, and the mix of "final static" and
 * "static final" changes nothing. A class reaches a value as Keys.NAME, or by bare name if it
 * implements Keys. Lookups on these values are case-sensitive, so the string, not the field name,
 * must match exactly wherever a key is stored and read back.
 */
package com.garvitro.prx.fragement;

/**
 * Never instantiated or implemented with behavior; adding a field here adds one more shared key,
 * and its value should not repeat an existing one unless the two are meant to meet.
 */
public interface Keys {

    public final static String AREA = "AREA";
    /**
     * DATE_FROM and DATE_TO use the short values "df" and "dt", so a key written as "date_from"
     * would not match.
     */
    public static final String DATE_FROM = "df";
    public static final String DATE_TO = "dt";
    public static final String USER_ID = "user_id";
    public static final String ACTION = "action";
    public static final String TAB = "tab";
    public static final String USER = "user";
    /**
     * SYNC_DCR and DCR both hold "dcr", so either name reads or writes the same entry.
     */
    public static final String SYNC_DCR = "dcr";
    public static final String SYNC_EXPENSES = "expenses";
    public static final String SYNC_FILE = "file";
    public static final String PRODUCT_ID = "productId";
    public static final String COMPANY_NAME = "COMPANY_NAME";
    /**
     * UID is upper-case "UID" and is a different key from USER_ID's "user_id".
     */
    public static final String UID = "UID";
    public static final String ORDER_ID = "order_id";
    public static final String EXPLAIN = "EXPLAIN";
    public static final String FLOW_CHAT = "chat";
    public static final String SALES = "SALES";
    public static final String SALE_QTY = "SALE_QTY";
    /**
     * The value is singular "SAMPLE" although the field name is plural, and GIFTS below likewise
     * holds "GIFT".
     */
    public static final String SAMPLES = "SAMPLE";
    public static final String SURVEY = "SURVEY";
    public static final String GIFTS = "GIFT";
    /**
     * The value carries an "OP_" prefix that the field name lacks.
     */
    public static final String Joint_Working = "OP_JOINT_WORKING";
    public static final String WORK_TYPE = "work_type";
    /**
     * LAST_USER_ID is "lastuser_id", with no underscore between "last" and "user", unlike USER_ID.
     */
    public static final String LAST_USER_ID = "lastuser_id";
    public static final String PAYMENT = "PAYMENT";
    public static final String STOCK = "STOCK";
    public static final String CRM = "CRM";
    public static final String CRM_ID = "CRMID";
    /**
     * VISITS is mixed case "Visits", so "VISITS" would be a separate key.
     */
    public final static String VISITS = "Visits";
    public final static String DELIVERY = "DELIVERY";
    public final static String ORDERS = "ORDER";
    public static final String CAMPAIGN = "CAMPAIGN";
    /**
     * ADD_ORDER and ORDERS both hold "ORDER", so code comparing against one also matches the
     * other.
     */
    public static final String ADD_ORDER = "ORDER";
    public final static String MODIFY_ORDER = "ORDER_EDIT";
    public static final String DCR = "dcr";
    public static final String NOTIFICATION_COUNTER = "notificationCounter";
    public static final String BROCHURES = "brochures";
    public static final String NEWS = "NEWS";
    public static final String ADD_NOTE = "ADD_NOTE";
    public static final String TAKE_STOCK = "TAKE_STOCK";
    public static final String E_DETAILING_FLOW = "E_DETAILING";
    public static final String BROCHURE_ID = "bID";
    public final static String REPORT_DATE = "reportdate";
    public final static String TRAVELBEAN = "TRAVELBEAN";
    public final static String CONTACT = "contact";
    public final static String OP_USER_ASSIGNMENT = "USER_ASSIGNMENT";
    public final static String OP_COMPETITOR = "COMPETITOR";
    public final static String ADD_STATE = "ADD_STATE";
    public final static String IS_LOGGED_OUT = "logout";

    public static final String DCR_ID = "dcrId";
    public static final String PRODUCT_REMARK = "PRODUCT_REMARK";
    public static final String SEARCH = "search";
    public static final String OP_EXPENSE_REPORT = "OP_EXPENSE_REPORT";
    public static final String CITY = "CITY";
    public static final String OP_MEETING_AREA = "MEETING_AREA";
    public static final String CAMPAIGN_ID = "campaignId";
    public static final String CONTACT_ID = "contactid";
    public static final String MESSAGE = "MESSAGE";
    public final static String RELATED_PARTY = "relatedParty";
    public final static String BROCHURE_DISABLE_SHARE = "BROCHURE_DISABLE_SHARE";
    /**
     * These three values are the bare words "ADD", "MODIFY" and "DELETE", so they equal any other
     * key that uses the same word.
     */
    public final static String OP_PARTY_ADD = "ADD";
    public final static String OP_PARTY_MODIFY = "MODIFY";
    public final static String OP_PARTY_DELETE = "DELETE";
    public static final String CRM_SETUP_ID = "crmSetupId";
    public final static String DEVICE_ID = "deviceId";
    public final static String ALLOWANCE_LIST = "ALLOWANCE_LIST";
    public final static String MODIFY_FALSE = "modifyFalse";
    public static final String BATTERY_LEVEL = "batteryLevel";
    public static final String BATTERY_LEVEL_TIME = "batteryLevelTime";
    public static final String ATTENDANCE_IMAGE = "attendanceImage";
    public static final String DISTANCE = "distance";
    public static final String TARGET_DATA = "TARGET_DATA";
    /**
     * The value says "USER" where the field name says "USERID".
     */
    public static final String SELECTED_USERID_FOR_PLAN_FLOW = "SELECTED_USER_FOR_PLAN_FLOW";
    public static final String FLOW_DCR_SUMMARY_REPORT = "summary";
    public static final String FLOW_STOCK_FROM_PARTY_DETAILS = "FLOW_STOCK_FROM_PARTY_DETAILS";
    public final static String ADD_AREA = "ADD_AREA";
    public final static String ADD_COUNTRY = "ADD_COUNTRY";
    public final static String ADD_CITY = "ADD_CITY";
    public final static String DATE_CHANGE = "changeDate";
    public static final String VISIT_TIME = "VISIT_TIME";
    public static final String INVOICE_NO = "invoiceNo";
    public static final String TRF_ID = "TRF_ID";
    /**
     * Here and in several fields below the field name and its value are the same lower-camel
     * string, so renaming the field does not change the stored key.
     */
    public final static String minvisit = "minvisit";
    public final static String minorder = "minorder";
    public final static String dcrWithAttendance = "dcrWithAttendance";
    public static final String ORDER_FLOW = "orderFlow";
    public final static String dcrlocked = "dcrlocked";
    /**
     * TARGET_TIME holds "LAST_TARGET_TIME", not "TARGET_TIME".
     */
    public static final String TARGET_TIME = "LAST_TARGET_TIME";
    public static final String QUOTATION_FLOW = "quotationFlow";
    public final static String ATTENDANCE_IN_TIME = "ATTENDANCE_IN_TIME";
    public final static String ATTENDANCE_OUT_TIME = "ATTENDANCE_OUT_TIME";
    public static final String gcm_id = "gcm_id";
    public static final String PLAN = "PLAN";
    public static final String DAILY_REPORT = "DAILY_REPORT";
    public static final String CRM_SETUP = "crmSetup";
    public static final String DATE = "date";
    public static final String PARTY_TYPE = "partyType";
    public static final String PARTY_TYPE_ID = "partyTypeId";
    public static final String partyCount = "partyCount";
    public static final String trackOnAttendance = "trackOnAttendance";
    public static final String PARTY_TARGET = "PARTY_TARGET";
    /**
     * geoFancing and geoFancingRange are separate keys, and forceGeoFancing is a third.
     */
    public static final String geoFancing = "geoFancing";
    public static final String geoFancingRange = "geoFancingRange";
    public static final String forceGeoFancing = "forceGeoFancing";

    public static final String OP_ORDER_REPORT = "ORDER_REPORT";
    public static final String OP_TEAM_TRACK = "OP_TEAM_TRACK";

    public static final String OP_TRACKING_REPORT = "OP_TRACKING_REPORT";
    public static final String OP_PARTY_STOCK_REPORT = "OP_PARTY_STOCK_REPORT";
    public final static String checkCreditLimit = "checkCreditLimit";
    public static final String checkStock = "checkStock";
    public final static String expensesAttachment = "expensesAttachment";
    public static final String attendanceWithPlanning = "attendanceWithPlanning";
    public static final String distributorRequire = "distributorRequire";
    public static final String warehouse = "warehouse";
    public static final String workTypeProductId = "workTypeProductId";
    public static final String mandatoryApproval = "mandatoryApproval";
    /**
     * WORK_TYPE_ENUM is "work_type_enum", a different key from WORK_TYPE's "work_type".
     */
    public static final String WORK_TYPE_ENUM = "work_type_enum";
    public static final String orderrequire = "orderrequire";
    public static final String blockHoliday = "blockHoliday";
    public static final String onlineOnly = "onlineOnly";
    public static final String dcrForceBacklog = "dcrForceBacklog";
    public static final String planningRequire = "planningRequire";
    public static final String cutOffTime = "cutOffTime";
    public static final String attendanceOncePerDay = "attendanceOncePerDay";
    public static final String supplierTypeId = "supplierTypeId";
    public static final String pricePolicyId = "pricePolicyId";
    public static final String allowOutstandingOrder = "allowOutstandingOrder";
    public static final String outstationAll = "outstationAll";
}
