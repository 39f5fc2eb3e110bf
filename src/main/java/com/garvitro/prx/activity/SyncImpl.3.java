package com.garvitro.prx.activity;
import com.garvitro.prx.app.App;

/**
 * Applies server sync payloads to the local tables, one method per entity. Most methods either
 * wipe the table or code_value type and re-insert it, or upsert without deleting. context must be
 * set before processBroucher or processAttendance is called.
 */
public class SyncImpl {
    App context;

    public void processGrade(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a JSONException partway through the array leaves type
        // 'G' empty. Inserts start only after the whole array has parsed.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'G'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            // isNull is true for both a missing key and a JSON null, so in either case param1 is
            // left unset.
            if (!jsonObject.isNull("duration")) {
                codeValue.setParam1(jsonObject.getString("duration"));
            }
            codeValue.setType("G");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processWorkType(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Parsing happens before the delete, so malformed JSON throws while the old work types are
        // still in place.
        java.util.List<com.garvitro.prx.model.WorkType> workTypeList = parseWorkType(jsonArray);
        dbInvoker.executeSQL("DELETE from work_type");
        for (int i = 0; i < workTypeList.size(); i++) {
            dbInvoker.insertUpdateWorkType(workTypeList.get(i));
        }
    }

    public void processNews(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Deletion happens before parsing, so a parse failure or a null list leaves the news table
        // empty.
        dbInvoker.executeSQL("DELETE from news");
        java.util.List<com.garvitro.prx.model.News> newsList = parseNews(jsonArray);
        if (newsList != null) {
            for (int i = 0; i < newsList.size(); i++) {
                dbInvoker.insertUpdateNews(newsList.get(i));
            }
        }
    }

    public void processBroadcast(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // There is no delete here. Broadcasts missing from the payload stay in the local table.
        java.util.List<com.garvitro.prx.model.Broadcast> list = parseBroadcast(dbInvoker, jsonArray);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateBroadcast(list.get(i));
        }
    }

    public void processAppParam(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // The table is cleared before parsing, so a failure or a null list leaves no app params.
        dbInvoker.executeSQL("DELETE from dcr_app_param");
        java.util.List<com.garvitro.prx.model.DcrAppParam> list = parseAppPram(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                dbInvoker.insertUpdateAppParam(list.get(i));
            }
        }
    }

    public void processArea(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Only rows whose remote_id appears in temp_id survive, so temp_id must be filled before
        // this runs; if it is empty, every row with a remote_id is removed.
        dbInvoker.executeSQL("DELETE from area_master Where remote_id not in (Select _id from temp_id) ");
        java.util.List<com.garvitro.prx.model.AreaMaster> areaMasterList = parseAreaMaster(jsonArray);
        for (int i = 0; i < areaMasterList.size(); i++) {
            dbInvoker.insertUpdateAreaMaster(areaMasterList.get(i));
        }
    }

    public void processTourPlan(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Rows with a null remote_id are kept, and only rows that came from the server are
        // replaced.
        dbInvoker.executeSQL("DELETE from tour_plan where remote_id is not null");
        java.util.List<com.garvitro.prx.model.TourPlanBean> tourPlanBeanList = parseTourPlan(jsonArray);
        if (tourPlanBeanList != null) {
            for (int i = 0; i < tourPlanBeanList.size(); i++) {
                dbInvoker.insertUpdateTourPlan(tourPlanBeanList.get(i));
            }
        }
        logTime("TP");
    }

    public void processPartyTarget(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.ClientTarget> list = parsePartyTarget(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Only the party/product pairs present in the payload are replaced; targets for
                // pairs that are not sent stay as they are.
                dbInvoker.deleteClientTarget(list.get(i).getPartyId(), list.get(i).getProductId());
                dbInvoker.insertUpdateClientTarget(list.get(i));
            }
        }
        logTime("partyTarget");
    }

    /**
     * Each order is replaced as a whole. Its existing header and details are removed by remote_id
     * before the upsert.
     */
    public void processOrder(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.PartyOrder> partyOrderList = parseOrder(jsonArray, dbInvoker);
        for (int i = 0; i < partyOrderList.size(); i++) {
            com.garvitro.prx.model.PartyOrder partyOrder = partyOrderList.get(i);
            // The detail rows are found through the header's _id, so they have to be deleted while
            // the header still exists; swapping these two statements would leave orphaned detail
            // rows.
            dbInvoker.executeSQL("DELETE from txn_party_order_detail  where order_id IN(Select _id from txn_party_order where remote_id=" + partyOrder.getRemoteId() + ") ");
            dbInvoker.executeSQL("DELETE from txn_party_order  where remote_id=" + partyOrder.getRemoteId());
            dbInvoker.insertUpdateOrder(partyOrder);
        }
        logTime("Orders");
    }

    public void processDcr(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // This is upsert only, so DCRs not in the payload are kept locally.
        java.util.List<com.garvitro.prx.model.DCR> dcrList = parseDCR(jsonArray, dbInvoker);
        if (dcrList != null) {
            for (int i = 0; i < dcrList.size(); i++) {
                dbInvoker.insertUpdateDcr(dcrList.get(i), false);
            }
        }
    }

    public void processGift(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'GIFT' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'GIFT'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("GIFT");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }

    public void processCampaign(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'CAMPAIGN' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'CAMPAIGN'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("CAMPAIGN");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processAlert(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Alerts are cleared first, so a parse failure or a null list leaves none.
        dbInvoker.executeSQL("DELETE from alert");
        java.util.List<com.garvitro.prx.model.AlertBean> alertBeanList = parseAlert(jsonArray);
        if (alertBeanList != null) {
            for (int i = 0; i < alertBeanList.size(); i++) {
                dbInvoker.insertUpdateAlert(alertBeanList.get(i));
            }
        }
    }

    public void processOrderStatus(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing; getString throws on a null element, and that leaves type
        // 'STATUS' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'STATUS'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            // Elements here are plain strings, not objects. Every status gets codeId 123, so only
            // the value tells them apart.
            String val = jsonArray.getString(i);
            codeValue.setCodeId(123);
            codeValue.setValue(val);
            codeValue.setType("STATUS");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processBroucher(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // This reads brochures through getDbService() instead of dbInvoker.
        java.util.List<com.garvitro.prx.model.BrochureBean> brochureBeans = getDbService().getBrochure();
        java.util.Map<java.lang.Integer, com.garvitro.prx.model.BrochureBean> mapBrochure = new java.util.HashMap<>();
        for (com.garvitro.prx.model.BrochureBean brochureBean : brochureBeans) {
            mapBrochure.put(brochureBean.getRemoteId(), brochureBean);
        }
        // Local brochures are indexed by remoteId. Each one matched by the server list is taken
        // out of the map, and whatever remains after the loop is deleted along with its files.
        java.util.List<com.garvitro.prx.model.BrochureBean> list = parseBrochure(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                com.garvitro.prx.model.BrochureBean brochure = list.get(i);
                com.garvitro.prx.model.BrochureBean dbBrochure = mapBrochure.get(brochure.getRemoteId());
                if (dbBrochure != null) {
                    mapBrochure.remove(brochure.getRemoteId());
                    // Keeping the local _id and each file's localPath makes the upsert update the
                    // existing rows, so already downloaded files stay linked.
                    brochure.setId(dbBrochure.getId());
                    for (com.garvitro.prx.model.BrochureFileBean brochureFile : brochure.getBrochureFile()) {
                        com.garvitro.prx.model.BrochureFileBean brochureFileBean = dbBrochure.find(brochureFile.getFileId());
                        if (brochureFileBean != null) {
                            brochureFile.setId(brochureFileBean.getId());
                            brochureFile.setLocalPath(brochureFileBean.getLocalPath());
                        }
                        // Files of type "10003" never get a path from disk here. For the others, a
                        // file already present in the brochure directory is linked instead of
                        // leaving the path empty.
                        if (!"10003".equalsIgnoreCase(brochureFile.getFileType()) && com.garvitro.prx.util.general.CommonUtils.isEmpty(brochureFile.getLocalPath())) {
                            java.io.File brochureFileDir = com.garvitro.prx.app.App.getBrochureDir(context.getApplicationContext(), brochureFile.getFileId());
                            java.io.File file = new java.io.File(brochureFileDir, brochureFile.getFileName());
                            if (file.exists() && file.isFile()) {
                                brochureFile.setLocalPath(file.getAbsolutePath());
                            }
                        }
                    }

                    // Files stored locally for this brochure but no longer sent by the server are
                    // deleted.
                    for (com.garvitro.prx.model.BrochureFileBean brochureFileBean : dbBrochure.getBrochureFile()) {
                        com.garvitro.prx.model.BrochureFileBean findFile = brochure.find(brochureFileBean.getFileId());
                        if (findFile == null) {
                            getDbService().deleteBrochureFile(brochureFileBean.getId());
                        }
                    }
                }
                dbInvoker.insertUpdateBrochure(list.get(i));
            }

            // This runs only when the parsed list is non-null, so a null result removes no local
            // brochures.
            for (com.garvitro.prx.model.BrochureBean brochure : mapBrochure.values()) {
                for (com.garvitro.prx.model.BrochureFileBean brochureFile : brochure.getBrochureFile()) {
                    getDbService().deleteBrochureFile(brochureFile.getId());
                }
                dbInvoker.executeSQL("DELETE from brochure Where _id=" + brochure.getId());
            }
        }
    }

    public void processTeam(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'TEAM' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'TEAM'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("TEAM");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processAccess(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {

        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        com.garvitro.prx.model.CodeValue codeValue;

        for (int i = 0; i < jsonArray.length(); i++) {
            codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            // Values are upper-cased both when stored and when matched against local rows, so
            // "view" and "VIEW" count as the same entry.
            codeValue.setValue(jsonObject.getString("value").toUpperCase());
            codeValue.setType("ACCESS");
            codeValueList.add(codeValue);
        }
        java.util.List<com.garvitro.prx.model.CodeValue> osCodeVales = dbInvoker.getCodeValue("ACCESS");
        java.util.Map<java.lang.String, java.lang.Integer> mapCodeValue = new java.util.HashMap<>();
        for (com.garvitro.prx.model.CodeValue codeVal : osCodeVales) {
            // Local rows with an empty value never enter the map, so this method never deletes
            // them.
            if (com.garvitro.prx.util.general.CommonUtils.isEmpty(codeVal.getValue()))
                continue;
            mapCodeValue.put(codeVal.getValue().toUpperCase(), codeVal.getId());
        }

        // keep existing entries, insert new ones and delete the ones no longer sent
        for (int i = 0; i < codeValueList.size(); i++) {
            codeValue = codeValueList.get(i);
            Integer integer = mapCodeValue.get(codeValue.getValue().toUpperCase());
            if (integer != null) {
                mapCodeValue.remove(codeValue.getValue().toUpperCase());
            } else {
                dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
            }
        }
        for (java.lang.Integer id : mapCodeValue.values()) {
            dbInvoker.executeSQL("DELETE From code_value Where type = 'ACCESS' and _id=" + id);
        }
    }

    public void processFields(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // The delete runs before parsing, so a parse failure leaves cfg_fields empty.
        dbInvoker.executeSQL("DELETE from cfg_fields");
        java.util.List<com.garvitro.prx.model.Field> list = parseFields(dbInvoker, jsonArray);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateField(list.get(i));
        }
    }

    public void processFormFields(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // The delete runs before parsing, so a parse failure leaves form_fields empty.
        dbInvoker.executeSQL("DELETE from form_fields");
        java.util.List<com.garvitro.prx.model.FormField> list = parseFormFields(dbInvoker, jsonArray);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateFormField(list.get(i));
        }
    }

    public void processPartyInvoice(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // This is upsert only, so invoices missing from the payload stay in place.
        java.util.List<com.garvitro.prx.model.PartyInvoiceBean> list = parsePartyInVoice(jsonArray, dbInvoker);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateInvoice(list.get(i));
        }
    }

    public void processSurvey(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Parsing comes first, so malformed JSON throws before any survey is deleted.
        java.util.List<com.garvitro.prx.model.SurveyBean> list = parseSurveyBean(jsonArray);
        dbInvoker.deleteAllSurveys();
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertupdateSurvey(list.get(i));
        }
    }

    public void processSurveyparty(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Parsing comes first, so malformed JSON throws before any survey party row is deleted.
        java.util.List<com.garvitro.prx.model.SurveyParty> list = parseSurveyParty(jsonArray);
        dbInvoker.deleteAllSurveParty();
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertupdateSurveyParty(list.get(i));
        }
    }

    public void processPartytype(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Parsing comes first, so malformed JSON keeps the existing party types.
        java.util.List<com.garvitro.prx.model.PartyTypeBean> list = parsePartyType(jsonArray);
        dbInvoker.executeSQL("DELETE from party_type");
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdatePartyType(list.get(i));
        }
    }

    public void processExpenseList(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // This is upsert only, so expenses not sent are kept.
        java.util.List<com.garvitro.prx.model.ExpensesBean> expenseList = parseExpense(jsonArray, dbInvoker);
        if (expenseList != null) {
            for (int i = 0; i < expenseList.size(); i++) {
                dbInvoker.insertUpdateExpense(expenseList.get(i));
            }
        }
    }

    public void processExpenses(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'E' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'E'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("E");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processStocks(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // This is upsert only, so stock rows not sent are kept.
        java.util.List<com.garvitro.prx.model.StockBean> stockBeanList = parseStock(jsonArray, dbInvoker);
        for (int i = 0; i < stockBeanList.size(); i++) {
            dbInvoker.insertUpdateStock(stockBeanList.get(i));
        }
    }

    public void processWorkWith(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // The delete runs before parsing, so a parse failure leaves work_with empty.
        dbInvoker.executeSQL("DELETE from work_with");
        java.util.List<com.garvitro.prx.model.WorkWith> workWithList = parseWorkWith(jsonArray);
        for (int i = 0; i < workWithList.size(); i++) {
            dbInvoker.insertUpdateWorkWith(workWithList.get(i));
        }
    }

    public void processMissingDcr(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Missing DCRs are cleared first, so a failure or a null list leaves none.
        dbInvoker.executeSQL("DELETE from missing_dcr");
        java.util.List<com.garvitro.prx.model.MissingDcr> list = parseMissingDcr(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                dbInvoker.insertUpdateMissingDcr(list.get(i));
            }
        }
    }

    public void processSpecialisation(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'S' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'S'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("S");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processAttendance(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Only "value" is read; any id the server sends is ignored.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'AT'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The code id is the 1-based position in the array, not an id from the server. For
            // example, the third element gets id 3, so reordering the array changes the ids.
            int id = i + 1;
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("AT");
            codeValueList.add(codeValue);
        }
        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
        // The fetch date is stored only after all inserts succeed, so a parse or insert failure
        // leaves the previous date in place.
        context.getSessionHandler().putValue("ATT_FETCH_DATE", com.garvitro.prx.util.general.CommonUtils.format(java.util.Calendar.getInstance().getTime()));
    }

    public void processQualifications(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'Q' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'Q'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("Q");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processPreferredCallDays(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        dbInvoker.executeSQL("DELETE From code_value Where type = 'D'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            // "param1" is required; getString throws JSONException when it is missing, which
            // aborts the whole batch after the delete.
            codeValue.setParam1(jsonObject.getString("param1"));
            codeValue.setType("D");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processPrefVisitTime(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'T' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'T'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("T");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processDow(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'DOW' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'DOW'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("DOW");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processPartyStatus(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The delete runs before parsing, so a bad element leaves type 'PSTATUS' empty.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'PSTATUS'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("PSTATUS");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processCities(org.json.JSONObject jsonObject, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();

        // The CITY rows are cleared only when "cities" is present and non-null. A missing key
        // keeps the existing rows, while an empty array clears them.
        if (!jsonObject.isNull("cities")) {
            org.json.JSONArray jsonCitiesArray = jsonObject.getJSONArray("cities");
            dbInvoker.executeSQL("DELETE From code_value Where type = 'CITY'");

            for (int i = 0; i < jsonCitiesArray.length(); i++) {
                com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
                org.json.JSONObject jsonCity = jsonCitiesArray.getJSONObject(i);
                int id = jsonCity.getInt("id");
                codeValue.setCodeId(id);
                codeValue.setValue(jsonCity.getString("value"));
                codeValue.setType("CITY");
                codeValueList.add(codeValue);
            }
        }
        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }

    public void processStates(org.json.JSONObject jsonObject, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();

        // The STATE rows are cleared only when "states" is present and non-null. A missing key
        // keeps the existing rows, while an empty array clears them.
        if (!jsonObject.isNull("states")) {
            org.json.JSONArray jsonCitiesArray = jsonObject.getJSONArray("states");
            dbInvoker.executeSQL("DELETE From code_value Where type = 'STATE'");

            for (int i = 0; i < jsonCitiesArray.length(); i++) {
                com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
                org.json.JSONObject jsonCity = jsonCitiesArray.getJSONObject(i);
                int id = jsonCity.getInt("id");
                codeValue.setCodeId(id);
                codeValue.setValue(jsonCity.getString("value"));
                codeValue.setType("STATE");
                codeValueList.add(codeValue);
            }
        }
        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }

    public void processReportee(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // The type is lowercase 'reportee', and the delete and the inserts must use exactly the
        // same string to find each other's rows.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'reportee'");

        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);

            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("reportee");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }

}
