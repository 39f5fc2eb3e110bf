/*
 * Turns the app's locally stored records (orders, contacts, daily call reports, expenses, survey
 * answers, check-ins, party updates, campaign assignments and issues) into org.json objects, with
 * one static method per record kind and no state shared between calls. Most methods send the local
 * row id as "localId" and add "id" only when the remote id is positive, while issueToJSON always
 * writes "id". Some outputs carry a fixed "type" tag ("Order", "Survey", "visitTiming"). Dates go
 * through CommonUtils, mostly as yyyy-MM-dd, and every method declares JSONException for callers
 * to handle.
 */
package com.garvitro.prx.activity;

import com.garvitro.prx.model.CampaignUser;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrExpenses;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.SurveyResponse;
import com.garvitro.prx.model.SurveyResult;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static converters; each call builds a fresh object graph from the model
 * passed in.
 */
public class JSONParser {

    /**
     * Builds an order header plus an "orderedProducts" array with one entry per detail row, in
     * list order; an empty list yields an empty array and a null list fails in the loop. The order
     * date, status-update date and each item's expiry date are written as yyyy-MM-dd strings.
     */
    public static JSONObject toJSON(PartyOrder order, List<PartyOrderDetail> items) throws Exception {
        JSONObject orderResultsJSON = new JSONObject();
        orderResultsJSON.put("remark", order.getRemark());
        orderResultsJSON.put("partyName", order.getPartyName());
        orderResultsJSON.put("partyId", order.getPartyId());
        orderResultsJSON.put("orderDate", CommonUtils.formatDateForDisplay(order.getOrderDate()
                , "yyyy-MM-dd"));
        orderResultsJSON.put("orderTime", order.getOrderTime());
        orderResultsJSON.put("orderAmount", order.getOrderAmount());
        orderResultsJSON.put("partyType", order.getPartyType());
        orderResultsJSON.put("orderType", order.getOrderType());
        orderResultsJSON.put("status", order.getStatus());
        orderResultsJSON.put("invoiceNo", order.getInvoiceNo());
        orderResultsJSON.put("statusUpdateDate", CommonUtils.formatDateForDisplay(order.getStatusUpdateDate()
                , "yyyy-MM-dd"));
        orderResultsJSON.put("lastStatus", order.getLastStatus());
        orderResultsJSON.put("shippingInfo", order.getShippingInfo());
        orderResultsJSON.put("trackingId", order.getTrackingId());
        orderResultsJSON.put("lat", order.getLat());
        // "lng" is fed from getLongitude, matching the "lat"/"lng" key pair used in the contact
        // and visit payloads.
        orderResultsJSON.put("lng", order.getLongitude());
        orderResultsJSON.put("suppilerId", order.getSuppilerId());
        orderResultsJSON.put("suppiler", order.getSuppiler());
        orderResultsJSON.put("reference", order.getReference());
        orderResultsJSON.put("warehouse", order.getWarehouse());
        orderResultsJSON.put("localId", order.getId());
        // "id" is written only for a positive remote id; otherwise the object carries just
        // "localId".
        if (order.getRemoteId() > 0)
            orderResultsJSON.put("id", order.getRemoteId());
        orderResultsJSON.put("type", "Order");


        JSONArray jsonArray = new JSONArray();
        for (PartyOrderDetail orderItem : items) {

            JSONObject jsonResult = new JSONObject();
            jsonResult.put("productId", orderItem.getProductId());
            jsonResult.put("qty", orderItem.getQty());
            jsonResult.put("freeQty", orderItem.getFreeQty());
            jsonResult.put("productName", orderItem.getProductName());
            // The key is "stockQty" while the value comes from getStock.
            jsonResult.put("stockQty", orderItem.getStock());
            jsonResult.put("amount", orderItem.getAmount());
            jsonResult.put("netRate", orderItem.getNetRate());
            jsonResult.put("exDate", CommonUtils.formatDateForDisplay(orderItem.getExDate()
                    , "yyyy-MM-dd"));
            jsonArray.put(jsonResult);
        }
        orderResultsJSON.put("orderedProducts", jsonArray);
        return orderResultsJSON;
    }


    /**
     * Converts a contact into the contact payload. Place fields are nested {id, value} objects
     * with string ids, and optional parts (category, city, state, country, relatedPartyId, call
     * days and time, working days) are added only when present. Because JSONObject.put replaces an
     * earlier value for the same key, the last put of a key decides its content.
     */
    public static JSONObject toJson(ContactData party) throws JSONException {
        JSONObject json = new JSONObject();
        if (party.getRemoteId() > 0)
            json.put("id", party.getRemoteId());
        json.put("firstName", party.getName());
        json.put("qualification", party.getQualification());
        json.put("specialization", party.getSpecialization());
        json.put("specializationId", party.getSpecializationId());
        json.put("gender", party.getGender());
        json.put("clinicName", party.getClinicName());
        json.put("lat", party.getLat());
        json.put("lng", party.getLng());
        // In org.json, putting a null value removes the key, so a contact without a birth date has
        // no "dob" key at all rather than a JSON null; anniversary works the same way. Dates that
        // exist go out as dd/MM/yyyy, unlike the yyyy-MM-dd used elsewhere in this class.
        if (party.getDob() != null)
            json.put("dob", CommonUtils.formatDateForDisplay(party.getDob(), "dd/MM/yyyy"));
        else
            json.put("dob", null);

        if (party.getAnniversary() != null)
            json.put("anniversary", CommonUtils.formatDateForDisplay(party.getAnniversary(), "dd/MM/yyyy"));
        else
            json.put("anniversary", null);
        json.put("address1", party.getAddress1());
        // This "active" is replaced further down by party.isActive(), so the true here never
        // reaches the output.
        json.put("active", true);


        // The category is sent only for a grade id above zero; string concatenation turns the id
        // into text, e.g. grade 3 → "3", and a null grade name becomes an empty value via
        // emptyIfNull.
        if (party.getGradeId() != null && party.getGradeId() > 0) {
            JSONObject category = new JSONObject();
            category.put("id", "" + party.getGradeId());
            category.put("value", CommonUtils.emptyIfNull(party.getGrade()));
            json.put("category", category);
        }
        json.put("mobile", party.getMobile());

        // Area is always written, unlike city, state and country; the place variable is reused,
        // but a new instance is created before each later put, so the nested objects stay
        // separate.
        JSONObject place = new JSONObject();
        place.put("id", "" + party.getAreaId());
        place.put("value", CommonUtils.emptyIfNull(party.getArea()));
        json.put("area", place);
        if (CommonUtils.isNotEmpty(party.getCity())) {
            place = new JSONObject();
            place.put("id", "" + party.getCityId());
            place.put("value", party.getCity());
            json.put("city", place);
        }

        if (CommonUtils.isNotEmpty(party.getState())) {
            place = new JSONObject();
            // State and country are sent with the fixed id "0" and only their name as the value.
            place.put("id", "0");
            place.put("value", party.getState());
            json.put("state", place);
        }
        if (CommonUtils.isNotEmpty(party.getCountry())) {
            place = new JSONObject();
            place.put("id", "0");
            place.put("value", party.getCountry());
            json.put("country", place);
        }

        json.put("email", party.getEmail());
        // The value comes from getRegtno and is sent under "regId".
        json.put("regId", party.getRegtno());
        json.put("patientCount", party.getPatientCount());
        json.put("partyData", party.getPartyData());
        json.put("partyTypeId", party.getPartyTypeId());
        json.put("contactPerson", party.getContactPerson());

        // Each mapped user id becomes an object, e.g. mapped users [7, 12] → [{"id":7},{"id":12}];
        // partyUpdateToJSON sends user ids as plain strings instead.
        JSONArray similarContacts = new JSONArray();
        for (Integer id : party.getMappedUsers()) {
            JSONObject item = new JSONObject();
            item.put("id", id);
            similarContacts.put(item);
        }
        json.put("userIds", similarContacts);

        // Comma-separated days are split into a JSON array without trimming, e.g. "Mon,Tue" →
        // ["Mon","Tue"], while "Mon, Tue" keeps the leading space in " Tue". Each of these fields
        // is omitted when null.
        if (party.getPreferredCallDays() != null)
            json.put("preferredCallDays", new JSONArray(Arrays.asList(party.getPreferredCallDays().split(","))));
        if (party.getPreferredCallTime() != null)
            json.put("preferredCallTime", party.getPreferredCallTime());
        if (party.getDayofwrkng() != null)
            json.put("dow", new JSONArray(Arrays.asList(party.getDayofwrkng().split(","))));

        json.put("rating", party.getRating());
        json.put("partyStatus", party.getPartyStatus());
        json.put("active", party.isActive());


        // relatedPartyId is sent only when it is set and positive.
        if (party.getRelatedPartyId() != null && party.getRelatedPartyId() > 0)
            json.put("relatedPartyId", party.getRelatedPartyId());
        json.put("active", party.isActive());
        return json;
    }

    /**
     * Builds a daily call report: header fields, a "dcrExpense" array, the work area, an optional
     * work-with list, coordinates, the work type and a "visitDetails" array. That array holds one
     * entry per contact that passes the skip check, and each entry carries its own gifts,
     * work-with ids and products.
     */
    public static JSONObject toJSON(DCR dcr) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", dcr.getId());
        if (dcr.getRemoteId() > 0)
            json.put("id", dcr.getRemoteId());

        json.put("active", dcr.isActive());
        json.put("remark", CommonUtils.emptyIfNull(dcr.getRemark()));
        json.put("location", CommonUtils.emptyIfNull(dcr.getLocation()));

        JSONArray items = new JSONArray();
        for (DcrExpenses exp : dcr.getExpenses()) {
            JSONObject item = new JSONObject();
            // Expense ids are sent as strings ("" + id), while the amount keeps the type returned
            // by getExpenses.
            item.put("expenseId", "" + exp.getExpenseId());
            item.put("expenseName", exp.getExpenseType());
            item.put("value", exp.getExpenses());
            items.put(item);
        }
        json.put("dcrExpense", items);

        json.put("reportDate", CommonUtils.formatDateForDisplay(dcr.getDcrDate(), "yyyy-MM-dd"));
        JSONObject place = new JSONObject();
        // The work area object carries only the id, with no name.
        place.put("id", "" + dcr.getAreaId());
        json.put("workArea", place);


        JSONArray workWith = new JSONArray();
        // A null work-with list leaves the "workWith" key out entirely, whereas an empty list
        // still produces an empty array.
        if (dcr.getWorkWith() != null) {
            for (IdValue reference : dcr.getWorkWith()) {
                JSONObject item = new JSONObject();
                item.put("id", "" + reference.getId());
                item.put("value", CommonUtils.emptyIfNull(reference.getValue()));
                workWith.put(item);
            }
            json.put("workWith", workWith);
        }

        // Coordinates pass through CommonUtils.asDouble with 0 as the fallback value.
        json.put("latitude", CommonUtils.asDouble(dcr.getLatitude(), 0d));
        json.put("longitude", CommonUtils.asDouble(dcr.getLongitude(), 0d));

        JSONObject workType = new JSONObject();
        // The work type is sent twice: its id inside a nested object, and its name as the flat
        // "workTypeTag".
        workType.put("id", "" + dcr.getWorkTypeId());
        json.put("workType", workType);
        json.put("workTypeTag", CommonUtils.emptyIfNull(dcr.getWorkType()));

        JSONArray visitDetails = new JSONArray();
        // With no contacts, "visitDetails" is left out entirely rather than sent as an empty
        // array.
        if (dcr.getContacts().size() > 0) {
            // Following the check below, a contact is skipped when isSync() is false and it has a
            // positive remote id; every other contact, including one with a null remote id, is
            // sent.
            for (DcrContact contact : dcr.getContacts()) {
                // already synced contacts are not sent again
                if (!contact.isSync()
                        && contact.getRemoteId() != null && contact.getRemoteId() > 0)
                    continue;
                JSONObject visitDetail = new JSONObject();
                visitDetail.put("partyId", contact.getContactId());
                visitDetail.put("active", contact.isActive());
                visitDetail.put("remark", CommonUtils.emptyIfNull(contact.getRemark()));
                // A null pob is sent as 0; otherwise its intValue is sent.
                visitDetail.put("pob", contact.getPob() != null ? contact.getPob().intValue() : 0);
                visitDetail.put("campaign", CommonUtils.emptyIfNull(contact.getCampaign()));
                visitDetail.put("campaignId", contact.getCampaignId());
                visitDetail.put("giftId", contact.getGiftId());
                visitDetail.put("gift", CommonUtils.emptyIfNull(contact.getGift()));
                visitDetail.put("visitTime", CommonUtils.emptyIfNull(contact.getVisitTime()));
                // Visit coordinates go through emptyIfNull, and the longitude comes from getLang.
                visitDetail.put("lat", CommonUtils.emptyIfNull(contact.getLat()));
                visitDetail.put("lng", CommonUtils.emptyIfNull(contact.getLang()));
                visitDetail.put("duration", contact.getCallTime());
                visitDetail.put("callType", contact.getCallType());
                // The area id comes from the report itself, so every visit entry carries the
                // report's area rather than one per contact.
                visitDetail.put("areaId", dcr.getAreaId());
                visitDetail.put("approvalStatus", contact.getApprovalStatus());
                visitDetail.put("approvalRemark", contact.getApprovalRemark());
                visitDetail.put("status", CommonUtils.emptyIfNull(contact.getPartyStatus()));
                visitDetail.put("workTypeId", contact.getWorkTypeId());
                visitDetail.put("workType", contact.getWorkType());
                visitDetail.put("workWithId", contact.getWorkWithId());
                visitDetail.put("workWith", contact.getWorkWith());
                visitDetail.put("partyTypeId", contact.getPartyTypeId());

                // Gifts are written only when the list is non-empty, and each gift's quantity goes
                // out as "disQty".
                if (contact.getGifts() != null && !contact.getGifts().isEmpty()) {
                    JSONArray gifts = new JSONArray();
                    for (GiftBean bean : contact.getGifts()) {
                        JSONObject gift = new JSONObject();
                        gift.put("disQty", bean.getQty());
                        gift.put("giftId", bean.getGiftId());
                        gift.put("gift", bean.getGift());
                        gifts.put(gift);
                    }
                    visitDetail.put("gifts", gifts);
                }

                if (contact.getWorkWithList() != null && !contact.getWorkWithList().isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (IdValue bean : contact.getWorkWithList()) {
                        // Each work-with entry becomes an object holding only its id, without the
                        // value.
                        JSONObject gift = new JSONObject();
                        gift.put("id", bean.getId());
                        jsonArray.put(gift);
                    }
                    visitDetail.put("workWithList", jsonArray);
                }


                // visitData and reportDateTime are omitted when null rather than sent as empty.
                if (contact.getVisitData() != null)
                    visitDetail.put("visitData", contact.getVisitData());

                if (contact.getReportDateTime() != null)
                    visitDetail.put("reportDateTime", contact.getReportDateTime());

                JSONArray details = new JSONArray();
                // Each product becomes one object. "prescribingQty" is put twice from the same
                // getter, so the second put rewrites the same value, and "remarkName" comes from
                // getRemarkProduct.
                for (DcrProduct detail : contact.getProducts()) {
                    JSONObject productDetail = new JSONObject();
                    productDetail.put("productId", detail.getProductId());
                    productDetail.put("prescribingQty", detail.getDailyPrescQty());
                    productDetail.put("explained", detail.isExplained());
                    productDetail.put("qty", detail.getQty());
                    productDetail.put("sampleQty", detail.getSampleQty());
                    productDetail.put("prescribingQty", detail.getDailyPrescQty());
                    productDetail.put("remarkName", detail.getRemarkProduct());
                    productDetail.put("available", detail.isAvailable());
                    productDetail.put("productData", detail.getProductData());
                    productDetail.put("recordType", detail.getRecordType());
                    details.put(productDetail);
                }
                visitDetail.put("products", details);

                visitDetails.put(visitDetail);
            }
            json.put("visitDetails", visitDetails);
        }
        return json;
    }

    /**
     * Builds an expense claim. Unlike the other converters, localId, id, remark and reportDate are
     * forced to strings by concatenating with "".
     */
    public static JSONObject toJSON(ExpensesBean bean) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", "" + bean.getId());
        if (bean.getRemoteId() != null && bean.getRemoteId() > 0)
            json.put("id", "" + bean.getRemoteId());
        // emptyIfNull runs before the concatenation, so a missing remark is sent as "" rather than
        // the text "null".
        json.put("remark", "" + CommonUtils.emptyIfNull(bean.getRemark()));

        JSONArray expenses = new JSONArray();
        for (DcrExpenses mainItem : bean.getExpenses()) {
            JSONObject item = new JSONObject();
            item.put("expenseId", "" + mainItem.getExpenseId());
            item.put("expenseName", mainItem.getExpenseType());
            item.put("value", mainItem.getExpenses());
            expenses.put(item);
        }
        json.put("expenseDetails", expenses);
        json.put("stayArea", bean.getStayId());
        json.put("distanceClaim", bean.getDistance());
        json.put("travelMode", bean.getTravelMode());
        // The key is spelled "allownaceType" and is filled from getExpenseType.
        json.put("allownaceType", bean.getExpenseType());
        json.put("reportDate", "" + CommonUtils.formatDateForDisplay(bean.getReportDate(), "yyyy-MM-dd"));
        return json;
    }

    /**
     * Builds a survey submission with one "results" entry per answered question, pairing the
     * question id with the selected option's id and text, tagged with type "Survey".
     */
    public static JSONObject toJSON(SurveyResponse response) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", "" + response.getId());
        json.put("surveyId", response.getSurveyId());
        json.put("partyId", response.getPartyId());
        json.put("feedback", response.getFeedback());

        JSONArray submittedQuestion = new JSONArray();
        for (SurveyResult result : response.getResult()) {
            JSONObject question = new JSONObject();
            question.put("questionId", result.getQuestionId());
            question.put("selectedOptionId", result.getOptionId());
            question.put("selectedOption", result.getOptionText());
            submittedQuestion.put(question);
        }
        json.put("results", submittedQuestion);
        json.put("type", "Survey");
        return json;
    }


    /**
     * Builds a visit timing record holding check-in and check-out times with their coordinates,
     * tagged "visitTiming"; the in and out longitudes come from getLang and getOutLang.
     */
    public static JSONObject toJSON(PartyCheckInBean model) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", model.getId());
        json.put("partyId", model.getPartyId());
        json.put("visitDate", CommonUtils.formatDateForDisplay(model.getVisitDate(), "yyyy-MM-dd"));
        json.put("inTime", model.getInTime());
        json.put("outTime", model.getOutTime());
        json.put("active", model.isActive());
        json.put("inLat", model.getLat());
        json.put("inLng", model.getLang());
        json.put("outLat", model.getOutLat());
        json.put("outLng", model.getOutLang());
        json.put("type", "visitTiming");
        return json;
    }

    /**
     * Builds a party update. userIds arrives as a comma-separated string and each piece is sent as
     * a string, e.g. "4,9" → ["4","9"]; when it is null, the "userIds" key is left out.
     */
    public static JSONObject partyUpdateToJSON(PartyLocationBean model) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", model.getId());
        json.put("partyId", model.getPartyId());
        json.put("gradeId", model.getGradeId());
        json.put("grade", model.getGrade());
        json.put("area", model.getArea());
        json.put("areaId", model.getAreaId());
        json.put("rating", model.getRating());
        json.put("partyStatus", model.getPartyStatus());
        json.put("visitDays", model.getVisitDays());

        JSONArray userIds = new JSONArray();
        if (model.getUserIds() != null) {
            String[] arr = model.getUserIds().split(",");
            // There is no trimming or empty check: "4,,9" yields ["4","","9"], while String.split
            // drops trailing empties, so "4,9," yields ["4","9"].
            for (String userId : arr) {
                userIds.put(userId);
            }
            json.put("userIds", userIds);
        }
        return json;
    }

    /**
     * Builds a campaign assignment: the campaign and user ids, plus the party ids as a JSON array
     * of numbers in the order getParties returns them.
     */
    public static JSONObject campaignPartyToJSON(CampaignUser campaign) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", campaign.getId());
        json.put("userId", campaign.getUserId());
        json.put("campaignId", campaign.getCampaignId());

        JSONArray parties = new JSONArray();
        for (Long partyId : campaign.getParties()) {
            parties.put(partyId);
        }
        json.put("parties", parties);
        return json;
    }


    /**
     * Builds an issue record. Dates go through CommonUtils.format instead of formatDateForDisplay,
     * and "id" is written from the remote id unconditionally, unlike the other converters.
     */
    public static JSONObject issueToJSON(Issue issue) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", issue.getId());
        json.put("partyId", issue.getPartyId());
        json.put("userId", issue.getUserId());
        json.put("departmentId", issue.getDepartmentId());
        json.put("departmentName", issue.getDepartmentName());
        json.put("remark", issue.getRemark());
        json.put("status", issue.getStatus());
        json.put("resolution", issue.getResolution());
        json.put("resolutionDate", CommonUtils.format(issue.getResolutionDate()));
        json.put("issueDate", CommonUtils.format(issue.getIssueDate()));
        json.put("issueType", issue.getType());
        json.put("id", issue.getRemoteId());
        return json;
    }
}
