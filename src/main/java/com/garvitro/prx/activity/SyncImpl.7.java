package com.garvitro.prx.activity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.Broadcast;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.FormField;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.QuestionBean;
import com.garvitro.prx.model.QuestionOptionBean;
import com.garvitro.prx.model.StudyMaterialBean;
import com.garvitro.prx.model.SurveyBean;
import com.garvitro.prx.model.SurveyParty;
import com.garvitro.prx.model.TestPaperBean;
import com.garvitro.prx.model.TestQuestionBean;
import com.garvitro.prx.model.TestQuestionOptionBean;
import com.garvitro.prx.model.TestResultBean;
import com.garvitro.prx.model.TranningModuleBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.model.WorkTypeProduct;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that convert JSON sync payloads into lists of model beans.
 */
public class SyncImpl {

    /**
     * Missing or JSON-null "GPS" gives an empty list. Inside each entry every key is required, and
     * one bad entry throws JSONException, so the caller gets no partial list.
     */
    public static List<PartyLocationBean> parsePartyLocation(JSONObject js) throws JSONException {
        List<PartyLocationBean> list = new ArrayList<>();
        if (!js.isNull("GPS")) {
            JSONArray surveyArr = js.getJSONArray("GPS");
            for (int i = 0; i < surveyArr.length(); i++) {
                PartyLocationBean bean = new PartyLocationBean();
                JSONObject obj = surveyArr.getJSONObject(i);
                // lat and lng are read as strings and stored unparsed, so the bean takes whatever
                // text the payload sends.
                bean.setPartyId(obj.getInt("id"));
                bean.setLat(obj.getString("lat"));
                bean.setType(obj.getString("partyType"));
                bean.setLongitude(obj.getString("lng"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Every brochure must carry a "fileList" array, empty if there are no files. Without it
     * getJSONArray throws and the whole parse is lost.
     */
    public static List<BrochureBean> parseBrochure(JSONArray js) throws JSONException {
        List<BrochureBean> list = new ArrayList<BrochureBean>();
        for (int i = 0; i < js.length(); i++) {
            JSONObject obj = js.getJSONObject(i);
            BrochureBean bean = new BrochureBean();
            bean.setRemoteId(obj.getInt("id"));
            bean.setTitle(obj.getString("title"));
            bean.setDescription(obj.getString("description"));
            bean.setTag(obj.getString("tag"));

            List<BrochureFileBean> listFile = new ArrayList<BrochureFileBean>();
            JSONArray fileJs = obj.getJSONArray("fileList");
            for (int j = 0; j < fileJs.length(); j++) {
                JSONObject jl = fileJs.getJSONObject(j);
                BrochureFileBean fbean = new BrochureFileBean();
                fbean.setImagePath(jl.getString("path"));
                fbean.setFileName(jl.getString("fileName"));
                fbean.setFileType(jl.getString("fileType"));
                fbean.setFileId(jl.getLong("fileId"));
                // "order" is kept as a string, so it sorts as text unless it is converted
                // somewhere else.
                fbean.setOrder(jl.getString("order"));
                listFile.add(fbean);
            }
            bean.setBrochureFile(listFile);
            list.add(bean);
        }
        return list;
    }

    /**
     * "questions", and "options" inside each question, must be present as arrays. A missing key
     * makes getJSONArray throw and fails the whole survey list.
     */
    public static List<SurveyBean> parseSurveyBean(JSONArray js) throws JSONException {
        List<SurveyBean> list = new ArrayList<SurveyBean>();
        for (int i = 0; i < js.length(); i++) {
            JSONObject obj = js.getJSONObject(i);
            SurveyBean bean = new SurveyBean();
            bean.setRemoteId(obj.getInt("id"));
            bean.setTitle(obj.getString("title"));

            List<QuestionBean> listFile = new ArrayList<QuestionBean>();
            JSONArray fileJs = obj.getJSONArray("questions");
            if (fileJs != null) {
                for (int j = 0; j < fileJs.length(); j++) {
                    JSONObject jl = fileJs.getJSONObject(j);
                    QuestionBean fbean = new QuestionBean();
                    fbean.setRemoteId(jl.getInt("id"));
                    fbean.setTitle(jl.getString("questionText"));
                    // Each question gets the survey id of the survey it is nested in, not a value
                    // from the question object.
                    fbean.setSurveyId(bean.getRemoteId());
                    fbean.setRequire(jl.getBoolean("mandatory"));
                    fbean.setType(jl.getString("questionType"));

                    List<QuestionOptionBean> listOpt = new ArrayList<QuestionOptionBean>();

                    JSONArray optJs = jl.getJSONArray("options");
                    if (optJs != null) {
                        for (int k = 0; k < optJs.length(); k++) {
                            JSONObject opt = optJs.getJSONObject(k);
                            QuestionOptionBean optBean = new QuestionOptionBean();
                            optBean.setRemoteId(opt.getInt("id"));
                            optBean.setTitle(opt.getString("optionText"));
                            // Each option is linked to the remote id of the question it is nested
                            // in.
                            optBean.setQuestionId(fbean.getRemoteId());
                            listOpt.add(optBean);
                        }
                        fbean.setOptList(listOpt);
                    }
                    listFile.add(fbean);
                }
                bean.setqList(listFile);
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * This flat form uses "title", "require" and "type", while the nested survey form uses
     * "questionText", "mandatory" and "questionType". A payload must use the key set that matches
     * the method it goes to.
     */
    public static List<QuestionBean> parseSurveyQuetion(JSONObject js) throws JSONException {
        List<QuestionBean> listFile = new ArrayList<QuestionBean>();
        JSONArray fileJs = js.getJSONArray("surveyQuestion");
        if (fileJs != null) {
            for (int j = 0; j < fileJs.length(); j++) {
                JSONObject jl = fileJs.getJSONObject(j);
                QuestionBean fbean = new QuestionBean();
                fbean.setRemoteId(jl.getInt("id"));
                fbean.setTitle(jl.getString("title"));
                fbean.setSurveyId(jl.getInt("surveyId"));
                fbean.setRequire(jl.getBoolean("require"));
                fbean.setType(jl.getString("type"));
                listFile.add(fbean);
            }
        }

        return listFile;
    }

    public static List<QuestionOptionBean> parseSurveyQueOption(JSONObject js) throws JSONException {
        List<QuestionOptionBean> listOpt = new ArrayList<QuestionOptionBean>();
        JSONArray optJs = js.getJSONArray("surveyQuestionOption");
        if (optJs != null) {
            for (int k = 0; k < optJs.length(); k++) {
                JSONObject opt = optJs.getJSONObject(k);
                QuestionOptionBean optBean = new QuestionOptionBean();
                optBean.setRemoteId(opt.getInt("id"));
                optBean.setTitle(opt.getString("title"));
                // The key is matched exactly as written, including case.
                optBean.setQuestionId(opt.getInt("QuetionId"));
                listOpt.add(optBean);
            }
        }
        return listOpt;
    }

    /**
     * "status" is optional. A missing key or JSON null is stored as 0, because isNull is true in
     * both cases.
     */
    public static List<SurveyParty> parseSurveyParty(JSONArray jsArray) throws JSONException {
        List<SurveyParty> list = new ArrayList<SurveyParty>();
        for (int i = 0; i < jsArray.length(); i++) {
            JSONObject js = jsArray.getJSONObject(i);
            SurveyParty bean = new SurveyParty();
            bean.setPartyId(js.getInt("partyId"));
            bean.setSurveyId(js.getInt("surveyId"));
            bean.setTrackingId(js.getString("trackingId"));
            if (!js.isNull("status")) {
                bean.setStatus(js.getInt("status"));
            } else {
                bean.setStatus(0);
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * The same pattern is used through parseTestResult: a missing or null top-level key gives an
     * empty list, but every field inside an entry is required.
     */
    public static List<StudyMaterialBean> parseStudyMaterial(JSONObject js) throws JSONException {
        List<StudyMaterialBean> list = new ArrayList<StudyMaterialBean>();
        if (!js.isNull("studyMaterial")) {
            JSONArray studyJs = js.getJSONArray("studyMaterial");
            for (int i = 0; i < studyJs.length(); i++) {
                StudyMaterialBean bean = new StudyMaterialBean();
                JSONObject study = studyJs.getJSONObject(i);
                bean.setId(study.getInt("id"));
                bean.setTestId(study.getInt("testId"));
                bean.setHtmlContent(study.getString("htmlContent"));
                bean.setUrl(study.getString("url"));
                bean.setType(study.getString("type"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Both "id" and "remoteId" are read from the payload and stored separately.
     */
    public static List<TranningModuleBean> parseTranningModule(JSONObject js) throws JSONException {
        List<TranningModuleBean> list = new ArrayList<TranningModuleBean>();
        if (!js.isNull("tranningModule")) {
            JSONArray obj = js.getJSONArray("tranningModule");
            for (int i = 0; i < obj.length(); i++) {
                TranningModuleBean bean = new TranningModuleBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setRemoteId(mod.getInt("remoteId"));
                bean.setTitle(mod.getString("title"));
                bean.setDesc(mod.getString("desc"));
                list.add(bean);
            }
        }
        return list;
    }

    public static List<TestPaperBean> parseTestPaper(JSONObject js) throws JSONException {
        List<TestPaperBean> list = new ArrayList<TestPaperBean>();
        if (!js.isNull("testPaper")) {
            JSONArray obj = js.getJSONArray("testPaper");
            for (int i = 0; i < obj.length(); i++) {
                TestPaperBean bean = new TestPaperBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setRemoteId(mod.getInt("remoteId"));
                bean.setTitle(mod.getString("title"));
                bean.setDesc(mod.getString("desc"));
                // "interactive" is read as an int, not a boolean.
                bean.setInteractive(mod.getInt("interactive"));
                list.add(bean);
            }
        }
        return list;
    }

    public static List<TestQuestionBean> parseTestQuestion(JSONObject js) throws JSONException {
        List<TestQuestionBean> list = new ArrayList<TestQuestionBean>();
        if (!js.isNull("testQuestion")) {
            JSONArray obj = js.getJSONArray("testQuestion");
            for (int i = 0; i < obj.length(); i++) {
                TestQuestionBean bean = new TestQuestionBean();
                JSONObject mod = obj.getJSONObject(i);

                bean.setId(mod.getInt("id"));
                bean.setTestId(mod.getInt("testId"));
                bean.setQuestionId(mod.getInt("questionId"));
                bean.setTitle(mod.getString("title"));
                bean.setDesc(mod.getString("desc"));
                bean.setType(mod.getString("type"));
                // "track" and "require" are ints here, unlike the boolean "require" in
                // parseSurveyQuetion.
                bean.setTrack(mod.getInt("track"));
                bean.setRequire(mod.getInt("require"));
                list.add(bean);
            }
        }
        return list;
    }

    public static List<TestQuestionOptionBean> testQuestionOption(JSONObject js) throws JSONException {
        List<TestQuestionOptionBean> list = new ArrayList<TestQuestionOptionBean>();
        if (!js.isNull("testQuestionOption")) {
            JSONArray obj = js.getJSONArray("testQuestionOption");
            for (int i = 0; i < obj.length(); i++) {
                TestQuestionOptionBean bean = new TestQuestionOptionBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setQuestionId(mod.getInt("questionId"));
                bean.setOptionId(mod.getInt("optionId"));
                bean.setOptionText(mod.getString("optionText"));
                bean.setTitle(mod.getString("title"));
                list.add(bean);
            }
        }
        return list;
    }

    public static List<TestResultBean> parseTestResult(JSONObject js) throws JSONException {
        List<TestResultBean> list = new ArrayList<TestResultBean>();
        if (!js.isNull("testResult")) {
            JSONArray obj = js.getJSONArray("testResult");
            for (int i = 0; i < obj.length(); i++) {
                TestResultBean bean = new TestResultBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setTestId(mod.getInt("testId"));
                bean.setQuestionId(mod.getInt("questionId"));
                // The response time is kept as the raw string. No date parsing is done.
                bean.setResponseDatetime(mod.getString("responseDatetime"));
                bean.setOptionId(mod.getInt("optionId"));
                bean.setOptionText(mod.getString("optionText"));
                list.add(bean);
            }
        }
        return list;

    }

    /**
     * Apart from mappedPartyTypeId and customFormId, every key is required, and a missing one
     * throws for the whole list.
     */
    public static List<PartyTypeBean> parsePartyType(JSONArray partyTypeArr) throws JSONException {
        List<PartyTypeBean> list = new ArrayList<PartyTypeBean>();
        for (int i = 0; i < partyTypeArr.length(); i++) {
            PartyTypeBean bean = new PartyTypeBean();
            JSONObject partyType = partyTypeArr.getJSONObject(i);
            bean.setRemoteId(partyType.getInt("id"));
            bean.setCode(partyType.getString("shortCode"));
            bean.setLabel(partyType.getString("label"));
            bean.setColorCode(partyType.getString("colourPicker"));
            bean.setAvailability(partyType.getBoolean("captureAvailabililty"));
            bean.setCampaign(partyType.getBoolean("campaign"));
            bean.setCaptureSalesQty(partyType.getBoolean("captureSalesQty"));
            bean.setDailyReport(partyType.getBoolean("dailyReport"));
            bean.setGift(partyType.getBoolean("gifts"));
            bean.setOrder(partyType.getInt("order"));
            bean.setSales(partyType.getInt("sales"));
            bean.setSample(partyType.getBoolean("allowSamples"));
            bean.setSupplier(partyType.getBoolean("supplier"));
            bean.setActivity(partyType.getBoolean("activity"));
            bean.setStatus(partyType.getString("applicableStatus"));
            bean.setVisitTimeing(partyType.getBoolean("visitTime"));
            bean.setSeq(partyType.getInt("seq"));
            bean.setPriceType(partyType.getInt("priceType"));
            // A relation is recorded only when mappedPartyTypeId is present and greater than 0, so
            // 0 or a negative id means no relation. "relationName" is then required as well.
            if (!partyType.isNull("mappedPartyTypeId")) {
                if (partyType.getLong("mappedPartyTypeId") > 0) {
                    bean.setRelatedTypeId((long) partyType.getLong("mappedPartyTypeId"));
                    bean.setRelatedType(partyType.getString("relationName"));
                }
            }
            if (!partyType.isNull("customFormId")) {
                bean.setFormId(partyType.getLong("customFormId"));
            }
            bean.setCallRatio(partyType.getBoolean("callRatio"));
            bean.setSupplierRequire(partyType.getBoolean("supplierRequire"));
            list.add(bean);
        }
        return list;
    }

    /**
     * A work type with a "rules" array expands into one WorkType per rule, each repeating the
     * parent's id, value, type and sequence. For example, id 5 with three rules gives three
     * entries with remoteId 5. An empty "rules" array gives no entries at all for that id, while a
     * missing or null "rules" gives one bare entry.
     */
    public static List<WorkType> parseWorkType(JSONArray workTypeArr) throws JSONException {
        List<WorkType> list = new ArrayList<WorkType>();
        for (int k = 0; k < workTypeArr.length(); k++) {
            JSONObject js = workTypeArr.getJSONObject(k);
            if (!js.isNull("rules")) {
                // one work type entry per rule
                JSONArray ruleJs = js.getJSONArray("rules");
                for (int m = 0; m < ruleJs.length(); m++) {
                    WorkType workType = new WorkType();
                    workType.setRemoteId(js.getInt("id"));
                    workType.setValue(js.getString("value"));
                    workType.setType(WorkTypeENUM.getByLabel(js.getString("type")));
                    // A missing or null "sequence" becomes 0.
                    workType.setSeq(js.isNull("sequence") ? 0 : js.getInt("sequence"));
                    JSONObject rule = ruleJs.getJSONObject(m);
                    // Every rule key below is optional. When a key is absent or null, the setter
                    // is skipped and the WorkType keeps its own default for that field.
                    if (!rule.isNull("colourCode")) {
                        workType.setColourCode(rule.getString("colourCode"));
                    }
                    if (!rule.isNull("partyTypeId")) {
                        workType.setPartyTypeId(rule.getInt("partyTypeId"));
                    }
                    if (!rule.isNull("planning")) {
                        JSONArray nextActionJs = rule.getJSONArray("planning");
                        if (nextActionJs != null) {
                            for (int n = 0; n < nextActionJs.length(); n++) {
                                JSONObject nextJs = nextActionJs.getJSONObject(n);
                                // Planning entries are appended in payload order to the list the
                                // WorkType exposes.
                                workType.getNextAction().add(
                                        new IdValue(nextJs.getInt("id"), nextJs
                                                .getString("value")));
                            }
                        }
                    }
                    if (!rule.isNull("nextPlanLabel")) {
                        workType.setNextActionLabel(rule.getString("nextPlanLabel"));
                    }
                    if (!rule.isNull("planFor")) {
                        workType.setPlan(rule.getInt("planFor"));
                    }
                    if (!rule.isNull("productDetailing")) {
                        workType.setProductDetailng(rule.getBoolean("productDetailing"));
                    }
                    if (!rule.isNull("jointWorking")) {
                        workType.setWorkWith(rule.getBoolean("jointWorking"));
                    }
                    if (!rule.isNull("showProduct")) {
                        workType.setShowProduct(rule.getBoolean("showProduct"));
                    }
                    if (!rule.isNull("nextPlanMand")) {
                        workType.setNextPlanMand(rule.getBoolean("nextPlanMand"));
                    }
                    if (!rule.isNull("remarkMand")) {
                        workType.setRemark(rule.getBoolean("remarkMand"));
                    }
                    if (!rule.isNull("imageMand")) {
                        workType.setImageMand(rule.getBoolean("imageMand"));
                    }

                    if (!rule.isNull("remarkLabel")) {
                        workType.setRemarkLabel(rule.getString("remarkLabel"));
                    }
                    if (!rule.isNull("productMand")) {
                        workType.setProductMand(rule.getBoolean("productMand"));
                    }
                    if (!rule.isNull("nextActionDay")) {
                        workType.setNextActionDay(rule.getInt("nextActionDay"));
                    }
                    if (!rule.isNull("catagory")) {
                        workType.setCategory(rule.getString("catagory"));
                    }
                    if (!rule.isNull("customFormId")) {
                        workType.setFormId(rule.getLong("customFormId"));
                    }
                    if (!rule.isNull("contactRef")) {
                        workType.setContactRef(rule.getBoolean("contactRef"));
                    }
                    if (!rule.isNull("productFlow")) {

                        JSONArray productJs = rule.getJSONArray("productFlow");
                        // Each product is tied to this work type's remote id and to the
                        // partyTypeId read from the same rule above, so the order of these steps
                        // matters.
                        List<WorkTypeProduct> productList = new ArrayList<WorkTypeProduct>();
                        for (int m1 = 0; m1 < productJs.length(); m1++) {
                            JSONObject product = productJs.getJSONObject(m1);
                            WorkTypeProduct bean = new WorkTypeProduct();
                            bean.setTitle(product.getString("title"));
                            bean.setSaleQty(product.getBoolean("saleQty"));
                            bean.setSample(product.getBoolean("sample"));
                            bean.setRemoteId(product.getLong("id"));
                            bean.setWorkTypeId((long) workType.getRemoteId());
                            bean.setPartyTypeId((long) workType.getPartyTypeId().intValue());
                            bean.setDetailView(product.getBoolean("detailView"));
                            if (!product.isNull("customFormId")) {
                                bean.setFormId(product.getLong("customFormId"));
                            }
                            if (!product.isNull("category")) {
                                JSONArray categoryJs = product.getJSONArray("category");
                                List<String> categoryList = new ArrayList<String>();
                                for (int k1 = 0; k1 < categoryJs.length(); k1++) {
                                    // Only the "value" of each category object is kept. Any other
                                    // keys in the object are dropped.
                                    categoryList.add(categoryJs.getJSONObject(k1).getString("value"));
                                }
                                bean.setCategory(categoryList);
                            }
                            productList.add(bean);
                        }
                        workType.setProductList(productList);
                    }
                    list.add(workType);
                }
            } else {
                // Without rules only id, value and type are set. Sequence and all rule-driven
                // fields keep their defaults.
                WorkType workType = new WorkType();
                workType.setRemoteId(js.getInt("id"));
                workType.setValue(js.getString("value"));
                workType.setType(WorkTypeENUM.getByLabel(js.getString("type")));
                list.add(workType);
            }
        }
        return list;
    }

    /**
     * "formId" and "fielddata" are optional. All other keys are required.
     */
    public static List<Field> parseFields(DbInvoker inv, JSONArray fieldArr) throws JSONException {
        List<Field> list = new ArrayList<Field>();
        for (int i = 0; i < fieldArr.length(); i++) {
            JSONObject field = fieldArr.getJSONObject(i);
            int id = field.getInt("id");
            Field bean = new Field();
            bean.setFieldId(id);
            bean.setLabel(field.getString("fieldName"));
            bean.setType(field.getString("fieldType"));
            if (!field.isNull("formId")) {
                bean.setFormId(field.getInt("formId"));
            }
            bean.setMandatory(field.getBoolean("mandatory"));
            if (!field.isNull("fielddata")) {
                JSONArray valArr = field.getJSONArray("fielddata");
                List<IdValue> valList = new ArrayList<IdValue>();
                for (int j = 0; j < valArr.length(); j++) {
                    // Every option value is paired with the field's own id, not a per-option id.
                    // For example, field 7 with ["A","B"] gives (7,"A") and (7,"B").
                    valList.add(new IdValue(id, valArr.getString(j)));
                }
                bean.setFieldValues(valList);
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * All keys are required for every entry. One bad entry throws and no list is returned.
     */
    public static List<FormField> parseFormFields(DbInvoker inv, JSONArray fieldArr) throws JSONException {
        List<FormField> list = new ArrayList<FormField>();
        for (int i = 0; i < fieldArr.length(); i++) {
            JSONObject field = fieldArr.getJSONObject(i);
            FormField formField = new FormField();
            formField.setFieldId(field.getInt("fieldId"));
            formField.setFormId(field.getInt("formId"));
            formField.setMandatory(field.getBoolean("mandatory"));
            formField.setMapping(field.getString("mapping"));
            formField.setSeq(field.getInt("seq"));
            list.add(formField);
        }
        return list;
    }

    public static List<Broadcast> parseBroadcast(DbInvoker inv, JSONArray arr) throws JSONException {
        List<Broadcast> list = new ArrayList<Broadcast>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject js = arr.getJSONObject(i);
            int id = js.getInt("id");
            // An existing local Broadcast with the same remote id is reused, so the caller gets
            // that record updated in place instead of a duplicate. Only when none is found is a
            // new one created.
            Broadcast bean = inv.getBroadcastByRemoteId(id);
            if (bean == null) {
                bean = new Broadcast();
            }
            bean.setRemoteId(id);
            bean.setMessage(js.getString("message"));
            // org.json returns the text "null" from getString for a JSON null, so a null postDate
            // is skipped. A reused bean then keeps its earlier date. A literal "null" string is
            // skipped too. A missing key still throws.
            if (!js.getString("postDate").equals("null")) {
                // The value is taken as milliseconds since 1970-01-01 UTC, so 0 maps to that
                // instant and 86400000 to one day later.
                bean.setPostDate(new Date(js.getLong("postDate")));
            }
            list.add(bean);
        }
        return list;

    }
}
