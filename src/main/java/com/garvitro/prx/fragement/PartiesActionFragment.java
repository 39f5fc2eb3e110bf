/*
 * Lets the user narrow the local party list, tick several parties and apply one bulk action to all
 * of them: tour plans for a date, a new grade, a new locality, assigned users or visit days.
 * Filter and sort choices live in searchParam, and updateFilterAndParams turns them into SQL each
 * time performSearch makes PartySearchAdapter query the local database again. Ticks are kept
 * twice: remote ids in selParties drive the checkmarks, and ContactData objects in selectedParties
 * feed the actions. Each action writes its changes locally, queues a sync entry, removes the
 * handled parties from the selection and searches again so the list shows the new data.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.PartiesActionActivity;
import com.garvitro.prx.activity.UserVisitActivity;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.PartyUpdateBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.UserPartyBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that listens for row taps, view clicks, search text edits and tab changes itself, so
 * the same instance is registered as each of those listeners.
 */
public class PartiesActionFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, TabLayout.OnTabSelectedListener {
    String str;
    ListView lstb;
    StringBuilder address;
    String tdate;

    Set<Integer> selectedArea;
    /**
     * Plan date picked in selectDate's dialog; savePlans reads it, so it must be set before
     * savePlans runs.
     */
    Date selectedDate;

    /**
     * Remote ids of ticked parties. It drives the checkmark in bindView and onItemClick and must
     * stay in step with selectedParties.
     */
    final Set<Integer> selParties = new HashSet<>();
    /**
     * Ticked parties as mapped from cursor rows; every bulk action loops over this list and edits
     * these objects in place before saving them.
     */
    List<ContactData> selectedParties = new ArrayList<>();
    /**
     * Grade value mapped to the integer in its code value's param1, or 0 when that is missing. It
     * is used as a day count, both for the missed-plan filter and for colouring overdue last
     * visits red.
     */
    Map<String, Integer> gradeMap = new HashMap<>();
    /**
     * Current filter and sort state. It is saved and restored with the instance state so a
     * recreated fragment runs the same query.
     */
    private SearchFragment.SearchParam searchParam = new SearchFragment.SearchParam();

    /**
     * Grade picked in selectGrade. updateGrades copies its value and code id onto every selected
     * party.
     */
    CodeValue selectedGrade = new CodeValue();
    /**
     * City and locality chosen for the Change Locality action; selectCity(true) and addArea set
     * them before updateLocality reads them.
     */
    AreaMaster selectedCity;
    IdValue selectedLocality;
    /**
     * Users offered for filtering. The action_user menu item is shown only when this holds more
     * than one entry.
     */
    List<CodeValue> reportee = new ArrayList<>();
    /**
     * Users ticked in showUsers; userMapping and setLocalUserMapping assign every one of them to
     * every selected party.
     */
    List<CodeValue> selectedUsers = new ArrayList<>();
    /**
     * Visit days ticked in selectStandard. It is created at the end of onActivityCreated and keeps
     * its contents across openings of that dialog.
     */
    List<CodeValue> selectedStandard;
    List<IdValue> selectedType;
    /**
     * Permission keys built from the selected parties' type ids when the action button is pressed;
     * onSelectAction checks them to decide which actions to offer.
     */
    Set<String> partyAccess = new HashSet<>();
    Set<String> partyUserAccess = new HashSet<>();
    PartySearchAdapter contactsAdapter;
    /**
     * Base query for the list. Column order matters because bindView reads plan at index 17 and
     * party_type_id at index 18. The plan subquery joins a party's tour plan dates from today on,
     * and that date string is fixed when the fragment is constructed. The trailing "where 1=1"
     * lets filters be appended as " and ..." clauses.
     */
    final String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area," +
            "c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1, "
            + "(Select group_concat(plan_date) from tour_plan where party_id=c.remote_id and plan_date>='" + CommonUtils.format(Calendar.getInstance().getTime()) + "' ) as plan,c.party_type_id, c.rating, c.party_status,c.specialization,c.status From contacts c  where 1=1";
    /**
     * Shared query description: updateFilterAndParams replaces its filter and order on every
     * search, and the default order is by name, ignoring case.
     */
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(sql, " ", " c.first_name collate nocase");
    String city, areas = "", userTypes = "";
    String planText;
    private String action = "";
    /**
     * updateCount is reset to false after each query and set to true once bindView has shown
     * resultCount, so the counter is written only once per result set.
     */
    private Boolean updateCount = false;
    private int resultCount = 0;

    /**
     * Restores or reads the requested action and search state, loads grade intervals, sets up the
     * toolbar, list, search box, sort icon and action button, then runs the first search.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state wins over the arguments so rotation keeps the user's filters; arguments
        // are read only on a fresh start.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            searchParam = new SearchFragment.SearchParam();
            searchParam.restore(searchParam, savedInstanceState);
        } else if (getArguments() != null) {
            action = getArguments().getString("action");

        }
        address = new StringBuilder();

        // Fills gradeMap from the "G" code values, e.g. a grade with param1 "15" maps to 15 days
        // and one with no number maps to 0.
        for (CodeValue value : getDbService().getCodeValue("G")) {
            gradeMap.put(value.getValue(), CommonUtils.asInt(value.getParam1(), 0));
        }
        // The missed-plan filter starts on every time, even after a restore, until the menu
        // toggles it off.
        searchParam.missedPlan = true;
        reportee = getDbService().getCodeValue("reportee");

        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(getMyActivity().getResources().getString(R.string.manage_party));
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Up navigation pops this fragment; if nothing is left on the back stack the whole
                // activity is finished.
                final FragmentManager fm = getMyActivity().getSupportFragmentManager();
                fm.popBackStack();
                if (fm.getBackStackEntryCount() == 0) {
                    getMyActivity().finish(); // Finishes the activity
                }
            }
        });

        // The adapter starts with no cursor; its first rows come from the search started by
        // load().
        contactsAdapter = new PartySearchAdapter(getAppContext(), R.layout.multi_select_party_list_item, null, new String[]{"_id"}, new int[]{android.R.id.text1}, sqlParam);
        ListView lst = (ListView) getView().findViewById(R.id.lst_party);
        lst.setAdapter(contactsAdapter);
        lst.setOnItemClickListener(this);
        ((EditText) getView().findViewById(R.id.txtSearch)).addTextChangedListener(this);
        // The text listener is already attached, so restoring the saved search text also starts a
        // search.
        if (!CommonUtils.isEmpty(searchParam.ss)) {
            ((EditText) getView().findViewById(R.id.txtSearch)).setText(CommonUtils.emptyIfNull(searchParam.ss));
        }
        // Party types must be loaded before rows bind, because bindView and savePlans look them up
        // in partyTypes.
        load();

        getMyActivity().hideSoftKeyboard();
        ((ImageView) getView().findViewById(R.id.action_sorting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectsorting();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.action_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Access keys are rebuilt from the current selection each time; e.g. two parties
                // of type 3 and one of type 7 give MODIFY_3 and MODIFY_7, since the sets drop
                // duplicates.
                if (selectedParties.size() > 0) {
                    partyAccess.clear();
                    partyUserAccess.clear();
                    for (ContactData data : selectedParties) {
                        partyAccess.add("MODIFY_" + data.getPartyTypeId());
                        partyUserAccess.add("USER_ASSIGNMENT_" + data.getPartyTypeId());
                    }
                    onSelectAction();
                } else {
                    Toast.makeText(getMyActivity(), R.string.please_select_at_least_one_party, Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectedStandard = new ArrayList<>();
    }

    /**
     * Returns true only if the activity grants every MODIFY_ key built from the selection, so one
     * party type without rights hides grade and locality changes for the whole batch. An empty set
     * returns true.
     */
    public boolean checkModifyAccess() {

        Iterator<String> iterAccess = partyAccess.iterator();
        while (iterAccess.hasNext()) {
            if (!getMyActivity().hasAccess(iterAccess.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same all-or-nothing check as checkModifyAccess, over the USER_ASSIGNMENT_ keys.
     */
    public boolean checkUserAssignAccess() {

        Iterator<String> iterAccess = partyUserAccess.iterator();
        while (iterAccess.hasNext()) {
            if (!getMyActivity().hasAccess(iterAccess.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the action menu from the access checks and runs the handler for the picked entry.
     * Each entry pairs a fixed id with a translated label, so the dispatch below never depends on
     * the language shown.
     */
    public void onSelectAction() {
        String columns[] = null;
        final List<StringValue> lst = new ArrayList<>();
        // Create Plan and Visit Days are always offered; the other three depend on the access
        // checks.
        lst.add(new StringValue("Create Plan", getMyActivity().getResources().getString(R.string.create_plan)));
        if (checkModifyAccess()) {
            lst.add(new StringValue("Update Grade", getMyActivity().getResources().getString(R.string.update_grade)));
            lst.add(new StringValue("Change Locality", getMyActivity().getResources().getString(R.string.change_locality)));
        }
        if (checkUserAssignAccess()) {
            lst.add(new StringValue("Assign User", getMyActivity().getResources().getString(R.string.assign_user)));
        }
        lst.add(new StringValue("Visit Days", getMyActivity().getResources().getString(R.string.visit_days)));

        columns = new String[lst.size()];
        int i = 0;
        for (StringValue v : lst) {
            columns[i++] = v.getValue();
        }

        // which is a position in the shown list, so it is mapped back through lst to the fixed id;
        // entries hidden by access checks therefore never shift the wrong handler into place.
        AlertDialog actionDialog = new AlertDialog.Builder(getActivity()).setItems(columns, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                final String action = lst.get(which).getId();
                if (action.equalsIgnoreCase("Create Plan")) createPlans();
                if (action.equalsIgnoreCase("Update Grade")) selectGrade();
                if (action.equalsIgnoreCase("Change Locality")) selectCity(true);
                if (action.equalsIgnoreCase("Assign User")) showUsers();
                if (action.equalsIgnoreCase("Visit Days")) selectStandard();
            }
        }).create();

        ListView listView = actionDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(2);
        actionDialog.show();
    }

    public void createPlans() {
        selectDate();
    }

    /**
     * Shows the "G" grades as a single-choice list; a tap stores the grade and applies it at once
     * to all selected parties through updateGrades.
     */
    private void selectGrade() {
        final List<CodeValue> type = getDbService().getCodeValue("G");
        selectedGrade = new CodeValue();
        int checkedItem = -1;
        String[] items = new String[type.size()];
        for (int i = 0; i < type.size(); i++) {
            items[i] = type.get(i).getValue();

            // A grade with no value stops here without showing any dialog.
            if (items[i] == null) {
                return;
            }

            if (selectedGrade.getValue() != null) {
                if (selectedGrade.getValue().equalsIgnoreCase(type.get(i).getValue())) {
                    checkedItem = i;
                }
            }
        }

        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (position >= 0) {
                        selectedGrade.setValue(type.get(position).getValue());
                        selectedGrade.setCodeId(type.get(position).getCodeId());
                        updateGrades();
                    }
                    dialog.dismiss();
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_grade))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        selectedGrade.setValue(type.get(which).getValue());
                        selectedGrade.setCodeId(type.get(which).getCodeId());
                        updateGrades();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * With setCity true the chosen city starts the locality change for selected parties; with
     * false it sets the city filter for the search.
     */
    private void selectCity(final boolean setCity) {
        final List<AreaMaster> lstCity = getDbService().getCity(null, null);
        // With exactly one city the dialog is skipped and that city is used directly.
        if (lstCity.size() == 1) {
            city = lstCity.get(0).getValue();
            if (setCity) {
                selectedCity = lstCity.get(0);
                addArea();
            } else selectArea();
            return;
        }

        int checkedIndex = -1;
        String[] cities = new String[lstCity.size()];
        for (int i = 0; i < lstCity.size(); i++) {
            cities[i] = lstCity.get(i).getValue();
            // The city already filtered on is pre-checked, with case ignored.
            if (StringUtils.equalsIgnoreCase(city, cities[i])) {
                checkedIndex = i;
            }
        }

        new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_city))
                .setSingleChoiceItems(cities, checkedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (setCity) {
                            selectedCity = lstCity.get(which);
                            addArea();
                        } else {
                            // Tapping the city already used as filter clears the city and area
                            // filters; any other city replaces the filter, clears its areas and
                            // opens selectArea for that city.
                            if (StringUtils.equalsIgnoreCase(city, lstCity.get(which).getValue())) {
                                city = "";
                                searchParam.city = "";
                                searchParam.areas.clear();
                                performSearch();
                            } else {
                                city = lstCity.get(which).getValue();
                                searchParam.city = city;
                                searchParam.areas.clear();
                                selectArea();
                            }
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Lists localities of selectedCity for the Change Locality action. A tap builds
     * selectedLocality from the row's remote id and name and calls updateLocality.
     */
    private void addArea() {
        final List<AreaMaster> area = getDbService().getPlaces(null, null, selectedCity.getValue());
        // A city with no localities shows a toast and nothing changes.
        if (area.size() <= 0) {
            Toast.makeText(getMyActivity(), R.string.locality_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] items = new String[area.size()];
        for (int i = 0; i < area.size(); i++) {
            items[i] = area.get(i).getValue();
        }
        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    onAddArea();
                    dialog.dismiss();
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_locality))
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (area != null && area.size() > 0) {
                            selectedLocality = new IdValue(area.get(which).getRemoteId(), area.get(which).getValue());
                            updateLocality();
                        }
                        dialog.dismiss();
                    }
                })
                .create();

        getAppActivity().hasAccess("ADD_AREA");
        dialog.show();
    }

    /**
     * Opens CityAreaDialog pre-filled with selectedCity's city, state and country for entering a
     * new locality.
     */
    private void onAddArea() {
        final AreaMaster newArea = new AreaMaster();

        AreaMaster cityArea = new AreaMaster();
        cityArea.setCity(selectedCity.getValue());
        cityArea.setState(selectedCity.getState());
        cityArea.setCountry(selectedCity.getCountry());

        CityAreaDialog cityAreaDialog = CityAreaDialog.createInstance(getMyActivity(), cityArea, new OnDataChangeListener() {
            @Override
            public void refresh(Map<String, Object> data) {
                getMyActivity().hideKeyboard();
                AreaMaster master = (AreaMaster) data.get("AREA");
                // Only a result carrying a positive remote id updates selectedLocality, which must
                // already exist here since it is not created in this method.
                if (master != null && master.getRemoteId() > 0) {
                    selectedLocality.setId(newArea.getRemoteId());
                    selectedLocality.setValue(newArea.getValue());
                }
            }
        });

        getMyActivity().showDialog(cityAreaDialog, "addArea");
    }

    /**
     * Multi-select list of reportee users; ticks edit selectedUsers and Done calls userMapping
     * with what is ticked.
     */
    public void showUsers() {
        final List<CodeValue> type = getDbService().getCodeValue("reportee");
        // The arrays have one slot per user.
        String[] items = new String[type.size()];
        boolean[] checked = new boolean[type.size()];

        for (int i = 0; i < type.size(); i++) {
            items[i] = (type.get(i).getValue());
        }
        AlertDialog dialog = null;
        dialog = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_user))
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        userMapping();
                    }
                })
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which, boolean b) {
                                // Indexes outside the list are ignored so a stray position cannot
                                // throw.
                                if (which < type.size()) {
                                    CodeValue user = type.get(which);
                                    if (b) {
                                        // The contains check keeps a user from being added twice
                                        // when ticked again.
                                        if (!selectedUsers.contains(user)) {
                                            selectedUsers.add(user);
                                        }
                                    } else {
                                        selectedUsers.remove(user);
                                    }
                                }
                            }
                        }

                ).create();

        dialog.show();
    }

    /**
     * Turns update beans into a JSON array of objects with party, grade, area and type fields. For
     * example a bean with user ids 4 and 8 gets "userIds":[4,8], while a bean with no user ids
     * gets no userIds key.
     */
    public JSONArray bindData(List<PartyUpdateBean> lstparty) {
        JSONObject jsonObjectAdd = new JSONObject();
        JSONArray jsonResultparty = new JSONArray();
        Integer partyId = 0;
        try {
            for (PartyUpdateBean thisData : lstparty) {
                JSONObject jsonOrder = new JSONObject();
                jsonOrder.put("partyId", thisData.getPartyId());
                jsonOrder.put("gradeId", thisData.getGradeId());
                jsonOrder.put("grade", thisData.getGrade());
                jsonOrder.put("area", thisData.getArea());
                jsonOrder.put("areaId", thisData.getAreaId());
                JSONArray jsonuserId = new JSONArray();
                if (thisData.getUserIds().size() > 0) {
                    for (Integer userId : thisData.getUserIds())
                        jsonuserId.put(userId);
                    jsonOrder.put("userIds", jsonuserId);
                }
                jsonOrder.put("type", thisData.getType());
                jsonResultparty.put(jsonOrder);
            }

        } catch (Exception e) {

        }
        // If a put throws, the loop stops and the objects built so far are returned.
        return jsonResultparty;
    }

    /**
     * Applies selectedGrade to each selected party. Category is set to the grade too, because the
     * missed-plan filter, grade sort and overdue colouring all read category. For each party a
     * "grade" PartyLocationBean is stored and queued under "partyUpdate", then setLocalGrade saves
     * the edited contacts.
     */
    public void updateGrades() {
        Integer count = 0;
        List<PartyUpdateBean> lst = new ArrayList<PartyUpdateBean>();
        List<PartyLocationBean> lstPartyLocatione = new ArrayList<PartyLocationBean>();
        for (ContactData data : selectedParties) {
            PartyUpdateBean updateData = new PartyUpdateBean();
            PartyLocationBean partyLocationBean = new PartyLocationBean();
            data.setGrade(selectedGrade.getValue());
            data.setCategory(selectedGrade.getValue());
            data.setGradeId(selectedGrade.getCodeId());
            partyLocationBean.setPartyId(data.getRemoteId());
            partyLocationBean.setPartyName(data.getName());
            partyLocationBean.setGradeId(selectedGrade.getCodeId());
            partyLocationBean.setGrade(selectedGrade.getValue());
            partyLocationBean.setType("grade");
            partyLocationBean.setSync(1);
            updateData.setPartyId(data.getRemoteId());
            updateData.setGradeId(selectedGrade.getCodeId());
            updateData.setGrade(selectedGrade.getValue());
            updateData.setType("grade");
            updateData.setActive(data.isActive());
            lst.add(updateData);
            lstPartyLocatione.add(partyLocationBean);
            count++;
        }
        // getId is read after insertUpdatePartyLocation, so the sync entry takes the id from the
        // stored row.
        for (PartyLocationBean subDcr : lstPartyLocatione) {
            getDbService().insertUpdatePartyLocation(subDcr);
            getDbService().sync("partyUpdate", subDcr.getId());
        }
        setLocalGrade();
        // Closing the success dialog runs the search once more, after the one setLocalGrade
        // already started.
        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.successfull), getMyActivity().getResources().getString(R.string.data_saved), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                performSearch();
            }
        });
    }

    /**
     * Assigns every ticked user to every selected party. Each party's "assignUser"
     * PartyLocationBean stores the user ids as a comma list, then setLocalUserMapping writes the
     * user-party rows.
     */
    public void userMapping() {
        Integer count = 0;
        List<PartyLocationBean> lstparty = new ArrayList<PartyLocationBean>();
        List<PartyUpdateBean> lstparty1 = new ArrayList<PartyUpdateBean>();
        StringBuilder userId = new StringBuilder();
        JSONArray userJson = new JSONArray();
        List<Integer> userIds = new ArrayList<>();
        // Ids are joined with commas, e.g. users 5 and 9 give "5,9"; with no users ticked the
        // string stays empty.
        if (selectedUsers.size() > 0) {
            for (CodeValue item : selectedUsers) {
                if (userId.length() > 0) {
                    userId.append(",");
                }
                userId.append(item.getCodeId());
                userJson.put(item.getCodeId());
                userIds.add(item.getCodeId());
            }
        }
        for (ContactData data : selectedParties) {
            PartyLocationBean partyLocationbean = new PartyLocationBean();
            PartyUpdateBean partyUpdateBean = new PartyUpdateBean();
            partyLocationbean.setPartyId(data.getRemoteId());
            partyLocationbean.setPartyName(data.getName());
            partyLocationbean.setUserIds(userId.toString());
            partyLocationbean.setType("assignUser");
            partyLocationbean.setSync(1);

            partyUpdateBean.setPartyId(data.getRemoteId());
            partyUpdateBean.setUserIds(userIds);
            partyUpdateBean.setType("assignUser");
            partyUpdateBean.setActive(data.isActive());

            lstparty1.add(partyUpdateBean);
            lstparty.add(partyLocationbean);
            count++;
        }

        for (PartyLocationBean subDcr : lstparty) {
            getDbService().insertUpdatePartyLocation(subDcr);
            getDbService().sync("partyUpdate", subDcr.getId());
        }
        setLocalUserMapping();
        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.successfull), getMyActivity().getResources().getString(R.string.data_saved), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                performSearch();
            }
        });
    }

    /**
     * Gives every selected party selectedLocality's id and name and selectedCity's value, stores
     * and queues a "locality" PartyLocationBean for each, then saves the contacts through
     * setLocalities.
     */
    public void updateLocality() {
        Integer count = 0;
        List<PartyUpdateBean> lstparty = new ArrayList<PartyUpdateBean>();
        List<PartyLocationBean> lstPartyLocation = new ArrayList<PartyLocationBean>();
        for (ContactData partyData : selectedParties) {

            PartyLocationBean partyLocationbean = new PartyLocationBean();
            partyData.setArea(selectedLocality.getValue());
            partyData.setAreaId(selectedLocality.getId());
            // City is copied too, so the city filter and the area line in bindView agree with the
            // new locality.
            partyData.setCity(selectedCity.getValue());
            partyLocationbean.setPartyId(partyData.getRemoteId());
            partyLocationbean.setPartyName(partyData.getName());
            partyLocationbean.setAreaId(selectedLocality.getId());
            partyLocationbean.setArea(selectedLocality.getValue());
            partyLocationbean.setType("locality");
            partyLocationbean.setSync(1);


            PartyUpdateBean partyUpdateBean = new PartyUpdateBean();
            partyUpdateBean.setPartyId(partyData.getRemoteId());
            partyUpdateBean.setAreaId(selectedLocality.getId());
            partyUpdateBean.setArea(selectedLocality.getValue());
            partyUpdateBean.setType("locality");
            partyUpdateBean.setActive(partyData.isActive());
            lstparty.add(partyUpdateBean);
            lstPartyLocation.add(partyLocationbean);
            count++;
        }

        for (PartyLocationBean subDcr : lstPartyLocation) {
            getDbService().insertUpdatePartyLocation(subDcr);
            getDbService().sync("partyUpdate", subDcr.getId());
        }
        setLocalities();
        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.successfull), getMyActivity().getResources().getString(R.string.data_saved), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                performSearch();
            }
        });
    }

    /**
     * Saves each edited selected contact, drops it from selParties, toasts how many were changed
     * and searches again.
     */
    public void setLocalities() {
        Integer count = 0;

        for (ContactData data : selectedParties) {
            getDbService().insertUpdateContacts(data);
            selParties.remove(data.getRemoteId());
            count++;
        }
        // selectedParties is emptied only once no ticked id is left, which is the normal case
        // after this loop.
        if (selParties.size() <= 0) {
            selectedParties.clear();
        }
        Toast.makeText(getMyActivity(), getResources().getString(R.string.area_assigned_for) + " " + count + " " + getResources().getString(R.string.parties), Toast.LENGTH_LONG).show();
        performSearch();
    }

    /**
     * Saves grade edits like setLocalities, differing only in the toast text.
     */
    public void setLocalGrade() {
        Integer count = 0;

        for (ContactData data : selectedParties) {
            getDbService().insertUpdateContacts(data);
            selParties.remove(data.getRemoteId());
            count++;
        }
        if (selParties.size() <= 0) {
            selectedParties.clear();
        }
        Toast.makeText(getMyActivity(), getResources().getString(R.string.grade_updated_for) + " " + count + " " + getResources().getString(R.string.parties), Toast.LENGTH_LONG).show();
        performSearch();
    }

    /**
     * Writes one user-party row for each pair of ticked user and selected party, then clears the
     * selection.
     */
    public void setLocalUserMapping() {

        Integer count = 0;
        List<UserPartyBean> list = new ArrayList<>();
        // Rows form a cross product, e.g. 2 users and 3 parties give 6 UserPartyBean rows.
        if (selectedUsers.size() > 0) {
            for (CodeValue item : selectedUsers) {
                for (ContactData data : selectedParties) {
                    UserPartyBean userPartyBean = new UserPartyBean();
                    userPartyBean.setUserId(item.getCodeId());
                    userPartyBean.setPartyId(data.getRemoteId());
                    list.add(userPartyBean);
                }
            }
        }

        for (UserPartyBean userPartyBean : list) {
            getDbService().insertUpdateUserParty(userPartyBean);
        }
        for (ContactData data : selectedParties) {
            selParties.remove(data.getRemoteId());
            count++;
        }
        // Ticked users are cleared only together with the parties, so a partial selection keeps
        // them.
        if (selParties.size() <= 0) {
            selectedParties.clear();
            selectedUsers.clear();
        }
        Toast.makeText(getMyActivity(), getString(R.string.users_mapped_for) + "  " + count + " " + getResources().getString(R.string.parties), Toast.LENGTH_LONG).show();
        performSearch();
    }

    /**
     * Sends the JSON array to /sync/partyupdate and, on a success flag, runs the local save
     * matching type before showing the success dialog.
     */
    public void sendData(JSONArray jsonResultParty, final String type) {
        String url = "/sync/partyupdate";
        // The whole JSON array is placed in the results query parameter of the URL.
        RequestParam param = new RequestParam(url + "?results=" + jsonResultParty.toString());

        HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable t) {
                // The callback can arrive after the fragment has lost its view; then the error
                // dialog is skipped.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + t.getMessage());
            }


            @Override
            public void onComplete(JSONObject root) {
                try {
                    boolean success = root.getBoolean("success");
                    if (success) {
                        // type must be "grade", "locality" or "assignUser", with case ignored; any
                        // other value shows the success dialog without saving locally.
                        if (type.equalsIgnoreCase("grade")) {
                            setLocalGrade();
                        } else if (type.equalsIgnoreCase("locality")) {
                            setLocalities();
                        } else if (type.equalsIgnoreCase("assignUser")) {
                            setLocalUserMapping();
                        }

                        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.successfull), getMyActivity().getResources().getString(R.string.data_saved), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                performSearch();
                            }
                        });
                    } else {
                        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.fail_to_save_data_try_again));
                    }
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }
            }
        };
        // Runs the request on the shared thread pool so it does not wait behind other AsyncTasks.
        new PartyDeliveryHttpTask(getMyActivity(), false, true, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    /**
     * Starts an activity with a fade-in transition instead of the default one.
     */
    protected void start(Intent intent) {
        super.startActivity(intent);
        getMyActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * Saves the action and search state so onActivityCreated can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", action);
        searchParam.persist(outState);
        searchParam.ss = CommonUtils.getString((TextView) getView().findViewById(R.id.txtSearch));
    }

    /**
     * Loads party types and searches again each time the fragment becomes visible, so changes made
     * elsewhere appear.
     */
    @Override
    public void onStart() {
        super.onStart();
        load();

    }

    /**
     * Refreshes the party type cache before searching, since rows and plans read from it.
     */
    private void load() {
        partyTypes.putAll(getDbService().getPartyTypesMap());
        performSearch();
    }

    /**
     * Casts the host activity; callers need it to be a PartiesActionActivity.
     */
    public PartiesActionActivity getAppContext() {
        return (PartiesActionActivity) getActivity();
    }

    /**
     * Only the user filter button is handled here; other views have their own listeners.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnUserFilter) {
            selectUser();
        }
    }

    /**
     * Rebuilds ORDER BY and WHERE for a query from searchParam and the typed text. Each filter
     * adds an " and ..." clause after the base query's "where 1=1".
     */
    private void updateFilterAndParams(CharSequence constraint, SearchAdapter.SqlParam param) {
        // Sort key 0 orders by plan date with planned parties first, key 3 orders by last visit,
        // key 4 orders by grade, and any other key orders by name. A sorting value of 0 means
        // the first direction.
        if (searchParam.getSortyBy() == 0) {
            sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " plan IS NULL, plan  " : " plan desc");
        } else if (searchParam.getSortyBy() == 3) {
            sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " c.last_visit_date desc" : " c.last_visit_date asc");
        } else if (searchParam.getSortyBy() == 4) {
            sqlParam.setOrderBy(searchParam.getSorting() == 1 ? " c.category IS NOT NULL, c.category desc " : "c.category ");
        } else sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " c.first_name collate nocase asc" : " c.first_name collate nocase desc");
        StringBuilder sb = new StringBuilder();
        // Today's date, formatted by CommonUtils, is what the planned filter compares plan, dcr
        // and visit dates against.
        String today = CommonUtils.format(Calendar.getInstance().getTime());
        // The shared filter is reset first, so a failed build cannot leave an old condition
        // behind.
        sqlParam.setFilterCondition(" ");
        // The planned filter keeps parties with a tour plan, a dcr contact or a visit dated today;
        // UNION ALL keeps duplicates, which IN ignores.
        if (searchParam.planned) {
            sb.append(" and c.remote_id IN(Select party_id from tour_plan where plan_date = '" + today + "'  " +
                    "UNION ALL Select dc.contact_id from  dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id) Where dcr.dcr_date='" + today + "'  " +
                    "UNION ALL Select party_id from party_visit Where visit_date='" + today + "' )");
        }
        // Selected areas take precedence over the city; the city clause is used only when no area
        // is ticked. The sets are locked because dialog ticks can change them while a query is
        // being built.
        synchronized (searchParam.areas) {
            if (searchParam.areas.size() > 0) {
                sb.append(" and c.area_id IN(" + CommonUtils.appendForSql(searchParam.areas) + ")");
            } else {
                // Single quotes in the city are doubled so the value stays one SQL string.
                if (!CommonUtils.isEmpty(searchParam.city))
                    sb.append(" and c.city IN('" + searchParam.city.replace("'", "''") + "')");
            }
        }
        synchronized (searchParam.types) {
            if (searchParam.types.size() > 0) {
                sb.append(" and c.type IN(" + CommonUtils.appendForSql(searchParam.types) + ")");
            }
        }

        // With a user filter only parties linked to that user in user_party remain.
        if (searchParam.userId != null && searchParam.userId > 0) {
            sb.append(" and c.remote_id IN(Select party_id from user_party where user_id=" + searchParam.userId
                    + ")");
        }

        // The name matches anywhere in the text, the other columns only from their start; e.g.
        // "ab" gives first_name LIKE '%ab%' and area LIKE 'ab%'. SQLite's LIKE ignores ASCII case,
        // so the typed text is not uppercased.
        if (!TextUtils.isEmpty(constraint)) {

            String cs = constraint.toString();
            sb.append(" and (upper(c.first_name) LIKE" + toSqlParam(cs, "%", "%") + " OR upper(c.area) LIKE "
                    + toSqlParam(cs, "", "%") + " OR upper(c.city) LIKE " + toSqlParam(cs, "", "%")
                    + " OR upper(c.party_code) LIKE " + toSqlParam(cs, "", "%") + " OR upper(c.clinic_name) LIKE "
                    + toSqlParam(cs, "", "%") + " OR upper(c.category) LIKE " + toSqlParam(cs, "", "%") + " OR upper(c.specialization) LIKE " + toSqlParam(cs, "", "%") + ")");

        }
        // Missed-plan filter: a party passes if, for its grade's interval, at least one window
        // ahead has no tour plan. All clauses are joined with OR.
        if (searchParam.missedPlan) {
            StringBuilder grades = new StringBuilder();
            for (Map.Entry<String, Integer> entry : gradeMap.entrySet()) {
                // Grades with an interval of 0 or less add no clause, so their parties never pass
                // this filter unless another clause matches them.
                if (entry.getValue() <= 0) continue;
                Calendar end = Calendar.getInstance();
                Calendar start = Calendar.getInstance();
                Calendar endTemp = Calendar.getInstance();
                int c = 0;
                // One clause per visit interval, at most four intervals or until past 30 days
                do {
                    c++;
                    // Each pass moves the window end by one interval; e.g. with 10 days the
                    // windows end at today+10, +20, +30 and +40, and each window starts just after
                    // the previous end.
                    endTemp.add(Calendar.DAY_OF_YEAR, entry.getValue());

                    if (grades.length() > 0) grades.append(" OR ");
                    grades.append("(");
                    grades.append("c.category='");
                    grades.append(entry.getKey());
                    grades.append("'");
                    grades.append("  And c.remote_id NOT IN(Select party_id from tour_plan where plan_date >'");
                    grades.append(CommonUtils.format(start.getTime()));
                    grades.append("' And plan_date <='" + CommonUtils.format(endTemp.getTime()) + "' )");
                    grades.append(")");
                    // The loop stops once the window end lies more than 30 days past today; e.g.
                    // with 40 days that happens after the first clause.
                    if (CommonUtils.getGapInDays(end, endTemp) > 30) break;
                    start = (Calendar) endTemp.clone();

                } while (c < 4);
            }
            if (grades.length() > 0) {
                sb.append(" And (");
                sb.append(grades.toString());
                sb.append(")");
            }
            // This order replaces the one picked in the sorting dialog whenever the missed-plan
            // filter is on.
            sqlParam.setOrderBy(" last_visit_date desc");
        }
        param.setFilterCondition(sb.toString());
    }

    /**
     * Wraps cs in single quotes with the given wildcards and doubles its own quotes, e.g. O'Neil
     * with "" and "%" gives 'O''Neil%'.
     */
    private String toSqlParam(String cs, String prefix, String postfix) {

        return "'" + prefix + cs.replace("'", "''") + postfix + "'";
    }

    /**
     * Toggles a row's selection and its checkmark image right away, without requerying.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = ((Cursor) parent.getItemAtPosition(position));
        // Parties are keyed by remote id, so the same party stays ticked when it appears again in
        // later searches.
        ContactData data = ContactListMapper.mapContactData(cursor);

        if (selParties.contains(data.getRemoteId())) {
            ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
            selParties.remove(data.getRemoteId());
            // data is a new object mapped from the cursor, so List.remove finds the stored entry
            // only through ContactData's equals.
            selectedParties.remove(data);
        } else {
            ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            selParties.add(data.getRemoteId());
            selectedParties.add(data);
        }
    }

    /**
     * Every edit of the search text runs a new query.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        performSearch();
    }

    /**
     * Filters the list by localities of the chosen city; each tick searches again.
     */
    private void selectArea() {
        final List<AreaMaster> lstArea = getDbService().getPlaces(null, null, city);
        String[] items = new String[lstArea.size()];
        boolean[] checked = new boolean[lstArea.size()];
        for (int i = 0; i < lstArea.size(); i++) {
            items[i] = lstArea.get(i).getValue();
            // Localities already in the area filter start ticked.
            checked[i] = searchParam.areas.contains(lstArea.get(i).getRemoteId());
        }
        new AlertDialog.Builder(getAppActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_locality))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), null)
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            searchParam.areas.add(lstArea.get(which).getRemoteId());
                        } else {
                            searchParam.areas.remove(lstArea.get(which).getRemoteId());
                        }
                        // Each tick searches again at once; Done only closes the dialog.
                        performSearch();
                    }
                }).create().show();
    }

    /**
     * Asks for a plan date when at least one party is ticked and saves the plans once a date is
     * picked; with nothing ticked it does nothing.
     */
    private void selectDate() {
        if (selectedParties.size() > 0) {
            final List<Date> dates = new ArrayList<>();
            final Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // The calendar starts at the current time, so the saved date keeps today's
                    // time of day with the picked year, month and day.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    selectedDate = c.getTime();
                    savePlans();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            dialog.setTitle(getMyActivity().getResources().getString(R.string.select_plan_date));
            // The earliest date allowed is now, so past days cannot be picked.
            dialog.getDatePicker().setMinDate(calendar.getTime().getTime());
            dialog.show();
        }
    }

    /**
     * Creates one tour plan for the current user per selected party on selectedDate, using the
     * first "F" work type and the party's area and type, then queues each plan for sync.
     */
    public void savePlans() {
        Integer count = 0;
        WorkType workType = getDbService().getWorkFirstTypeByType("F");
        for (ContactData data : selectedParties) {
            TourPlanBean planBean = new TourPlanBean();
            // The user id comes from the session, and the user name is looked up with it in the
            // local database.
            planBean.setUserId(getAppContext().getMyApp().getSessionHandler().getLongValue("userId"));
            planBean.setUser(getDbService().getUserName((int) planBean.getUserId()));
            planBean.setWorkAreaId(data.getAreaId());
            planBean.setWorkArea(data.getArea());
            planBean.setPartyId(data.getRemoteId());
            planBean.setWorkType(workType.getValue());
            planBean.setWorkTypeId(workType.getId());
            planBean.setWorkTypeEnum(workType.getType());
            planBean.setTitle(data.getName());
            planBean.setPlannedDate(selectedDate);
            // partyTypes must contain the party's type id here, which load() provides.
            planBean.setPartyType(partyTypes.get(data.getPartyTypeId()).getCode());
            planBean.setPartyTypeId(data.getPartyTypeId());

            getDbService().insertUpdateTourPlan(planBean);
            getDbService().sync("tourPlan", planBean.getId());
            selParties.remove(data.getRemoteId());
            count++;
        }

        // Once every ticked party has a plan the list of ticked parties is emptied.
        if (selParties.size() <= 0) {
            selectedParties.clear();
        }
        Toast.makeText(getMyActivity(), getResources().getString(R.string.plan_created_for) + " " + count + " " + getResources().getString(R.string.parties), Toast.LENGTH_LONG).show();
        performSearch();
    }

    /**
     * Searching is driven by onTextChanged, so the other TextWatcher callbacks do nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Layout that the base fragment inflates for this screen.
     */
    @Override
    protected int getResourceId() {
        return R.layout.search_fragment;
    }

    /**
     * Inflates the party action menu, showing clear and missed plan but hiding plan, missed
     * parties, select and filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_party_action, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.findItem(R.id.action_clear).setVisible(true);
        menu.findItem(R.id.action_plan).setVisible(false);
        menu.findItem(R.id.missed_plan).setVisible(true);
        menu.findItem(R.id.missed_parties).setVisible(false);
        menu.findItem(R.id.action_select).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(false);
        // The user filter entry appears only when there is more than one reportee to pick from.
        if (reportee.size() > 1) {
            menu.findItem(R.id.action_user).setVisible(true);
        } else {
            menu.findItem(R.id.action_user).setVisible(false);
        }
    }


    /**
     * Dispatches menu items; each filter change ends in performSearch so the list follows at once.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        getAppActivity().hideSoftKeyboard();
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.action_filter:
                UserFilter();
                break;
            case R.id.action_area:
                selectCity(false);
                break;

            case R.id.action_plan:
                // Flips the planned-today filter and shows a green calendar icon while it is on.
                if (searchParam.planned) {
                    searchParam.planned = false;
                    item.setIcon(R.drawable.calendar);
                } else {
                    searchParam.planned = true;
                    item.setIcon(R.drawable.calender_green);
                }
                performSearch();
                break;

            case R.id.action_clear:
                // Clears all filters and sorting kept in searchParam.
                searchParam.reset();
                performSearch();
                break;
            case R.id.missed_parties:
                searchParam.missed = true;
                performSearch();
                break;
            case R.id.missed_plan:
                // Flips the missed-plan filter, which starts on.
                if (searchParam.missedPlan) {
                    searchParam.missedPlan = false;
                } else {
                    searchParam.missedPlan = true;
                }
                performSearch();
                break;
            case R.id.action_user:
                selectUser();
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Position pre-checked in the sorting dialog, kept between openings.
     */
    int checked = -1;

    /**
     * Sort dialog: picking the active key again reverses its direction, picking another key starts
     * it in direction 0.
     */
    private void selectsorting() {
        final String[] items = new String[]{"By Name", "By Last Visit", "By Grade"};

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.sorting)).setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                if (items[which].equals("By Name")) {

                    // XOR flips 0 and 1, e.g. "By Name" picked twice goes from ascending to
                    // descending.
                    searchParam.setSorting(searchParam.getSortyBy() == 1 ? (searchParam.getSorting() ^ 1) : 0);
                    searchParam.setSortyBy(1);
                    checked = 0;
                    performSearch();

                } else if (items[which].equals("By Last Visit")) {
                    searchParam.setSorting(searchParam.getSortyBy() == 3 ? (searchParam.getSorting() ^ 1) : 0);
                    searchParam.setSortyBy(3);
                    checked = 1;
                    performSearch();
                } else if (items[which].equals("By Plan")) {
                    searchParam.setSorting(searchParam.getSortyBy() == 0 ? (searchParam.getSorting() ^ 1) : 0);
                    searchParam.setSortyBy(0);
                    checked = 3;
                    performSearch();
                } else if (items[which].equals("By Grade")) {
                    searchParam.setSorting(searchParam.getSortyBy() == 4 ? (searchParam.getSorting() ^ 1) : 0);
                    searchParam.setSortyBy(4);
                    checked = 2;
                    performSearch();
                }
            }
        }).create();
        dialog.show();
    }


    private void performSearch() {
        ((TextView) getView().findViewById(R.id.partyCount)).setHint("0 Found");
        // The hint is reset first because bindView, which writes the real count, never runs for an
        // empty result.
        contactsAdapter.getFilter().filter(((TextView) getView().findViewById(R.id.txtSearch)).getText());
    }

    /**
     * Cursor adapter that runs this fragment's query and draws each party row with type badge,
     * grade, area, last visit and checkmark.
     */
    public class PartySearchAdapter extends SearchAdapter {
        public PartySearchAdapter(DbProvider context, int layout, Cursor c, String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
            super(context, layout, c, from, to, sqlParam);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Only the first row bound after a query writes the count; later rows skip it until
            // updateCount clears the flag.
            if (!updateCount) {
                ((TextView) PartiesActionFragment.this.getView().findViewById(R.id.partyCount)).setHint(resultCount + " Found");
                synchronized (updateCount) {
                    updateCount = true;
                }
            }
            final ContactData data = ContactListMapper.mapContactData(cursor);
            // Index 17 is the plan column of the base query, holding the joined upcoming plan
            // dates.
            data.setPlanDate(CommonUtils.toDate(cursor.getString(17)));

            PartyTypeBean partyType = new PartyTypeBean();
            // Index 18 is party_type_id; with 0 or less the empty default bean stays, and an id
            // not in partyTypes yields null and no badge.
            if (cursor.getInt(18) > 0) {
                partyType = partyTypes.get(cursor.getInt(18));
            }
            if (partyType != null) {
                if (!CommonUtils.isEmpty(partyType.getColorCode())) {
                    // A colour code Color.parseColor cannot read falls back to the blue order
                    // status colour.
                    try {
                        view.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(partyType.getColorCode()));
                    } catch (Exception e) {
                        view.findViewById(R.id.txtIconBg).setBackgroundColor(getMyActivity().getResources().getColor(R.color.order_status_blue));
                    }
                }
                ((TextView) view.findViewById(R.id.txtIcon)).setText(StringUtils.upperCase(partyType.getCode()));
            }


            String partyName = StringUtils.upperCase(data.getName());
            // The grade, stored in category, is shown after the name in parentheses.
            if (!StringUtils.isEmpty(data.getCategory())) {
                partyName += " (" + data.getCategory() + ")";
            }
            ((TextView) view.findViewById(R.id.txtArea))
                    .setText(CommonUtils.capitalizeString(data.getArea() + (CommonUtils.isEmpty(data.getCity())?"":","+data.getCity())));
            ((TextView) view.findViewById(R.id.checkedText1)).setText(CommonUtils.capitalizeString(partyName));

            TextView tv = (TextView) view.findViewById(R.id.txtLastVisit);
            tv.setText("");
            tv.setTextColor(Color.GRAY);
            if (data.getLastVisitDate() != null) {
                tv.setText(PartiesActionFragment.this.getResources().getString(R.string.last_visit) + ": " + CommonUtils.toUserFriendlyDate(context, data.getLastVisitDate(), null,false));

                // Last visit turns red when it is older than the grade's interval; e.g. with 15
                // days, a visit 20 days ago falls before today minus 15.
                Integer v = gradeMap.get(data.getCategory());
                if (v == null) {
                    v = 0;
                }
                if (v > 0) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_YEAR, v * -1);
                    if (CommonUtils.compare(data.getLastVisitDate(), c.getTime()) < 0) {
                        tv.setTextColor(Color.parseColor("#FF0000"));
                    }
                }
            } else {
                tv.setText(R.string.no_last_visit);
                // setAllCaps exists only from API level 14, so older devices show the text as it
                // is.
                if (Build.VERSION.SDK_INT >= 14)
                    tv.setAllCaps(true);
            }

            // The checkmark is set on every bind because list rows are reused for other parties.
            if (selParties.contains(data.getRemoteId())) {
                ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            } else {
                ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
            }
        }

        /**
         * Builds the filter into the adapter's param, runs the select and records its row count
         * for the counter.
         */
        @Override
        public Cursor runQuery(CharSequence constraint) {
            SearchAdapter.SqlParam param = getParam();
            updateFilterAndParams(constraint, param);
            Cursor cursor = getDbService().executeSelect(param);
            updateCount(cursor.getCount());
            return cursor;
        }

        /**
         * Same query as runQuery, for filtering that runs off the main thread.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            SearchAdapter.SqlParam param = getParam();
            updateFilterAndParams(constraint, param);
            Cursor cursor = getDbService().executeSelect(param);
            updateCount(cursor.getCount());
            return cursor;
        }

        /**
         * Stores the new count and clears the flag so the next bound row shows it.
         */
        private void updateCount(int count) {
            resultCount = count;
            synchronized (updateCount) {
                updateCount = false;
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public PartiesActionActivity getMyActivity() {
        return (PartiesActionActivity) getActivity();
    }

    /**
     * Tab 0 closes this screen; tab 1 opens the user visit screen and closes this one, both with a
     * slide transition.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                getMyActivity().finish();
                getMyActivity().overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_left);
                break;
            case 1:
                startActivity(new Intent(getMyActivity(), UserVisitActivity.class));
                getMyActivity().finish();
                getMyActivity().overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_left);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Party types by id, filled by load(); read by bindView for badges and by savePlans for type
     * codes.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();
    List<IdValue> partyType = new ArrayList<>();

    /**
     * Picks the user to filter parties by. With a single reportee it is applied and shown on the
     * button without a dialog and without a new search.
     */
    public void selectUser() {
        reportee = getDbService().getCodeValue("reportee");
        if (reportee.size() == 1) {
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
            searchParam.userId = reportee.get(0).getCodeId();
            return;
        }

        int checkedIndex = -1;
        String[] cities = new String[reportee.size()];
        int t = 0;
        for (CodeValue city : reportee) {
            cities[t] = city.getValue();
            // The current user filter is pre-checked by matching code ids.
            if (searchParam.userId != null && searchParam.userId.intValue() == city.getCodeId()) {
                checkedIndex = t;
            }
            t++;
        }

        new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_user))
                .setSingleChoiceItems(cities, checkedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchParam.userId = reportee.get(which).getCodeId();
                        performSearch();
                        dialog.dismiss();

                    }
                }).create().show();
    }

    /**
     * Multi-select of visit days. Ticks edit selectedStandard, and Done joins their values with
     * commas and adds them to every selected party through updateVisitDays.
     */
    public void selectStandard() {
        final List<CodeValue> lstStandard = getDbService().getAllStandards();
        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // Done joins the ticked days' values with commas, skipping null entries.
                if (which == AlertDialog.BUTTON_POSITIVE && selectedStandard != null) {
                    StringBuilder standardIds = new StringBuilder();
                    StringBuilder standard = new StringBuilder();
                    for (CodeValue item : selectedStandard) {
                        if (item != null) {
                            if (standardIds.length() > 0) {
                                standardIds.append(",");
                            }
                            standardIds.append(item.getId());
                            if (standard.length() > 0) {
                                standard.append(",");
                            }
                            standard.append(item.getValue());
                        }
                    }
                    updateVisitDays(standard.toString());
                }
            }
        };

        String[] items = new String[lstStandard.size()];
        boolean[] checked = new boolean[lstStandard.size()];
        int i = 0;

        for (CodeValue area : lstStandard) {
            items[i] = area.getValue();
            // A day starts ticked if any entry of selectedStandard has the same value, compared
            // with case kept.
            if (selectedStandard.size() > 0) {
                for (CodeValue item : selectedStandard) {
                    if (item.getValue().equals(area.getValue())) {
                        checked[i] = true;
                    } else if (!checked[i]) {
                        checked[i] = false;
                    }
                }
            } else {
                checked[i] = false;
            }
            i++;
        }


        AlertDialog dialog = new AlertDialog.Builder(getAppActivity())
                .setTitle("Select Visit Days")
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), actionListener)
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedStandard.add(lstStandard.get(which));
                        } else {
                            // Unticking removes the first entry whose value equals the row's
                            // value, with case ignored.
                            int itemToRemove = 0;
                            for (CodeValue item : selectedStandard) {
                                if (item.getValue().equalsIgnoreCase(lstStandard.get(which).getValue())) {
                                    break;
                                }
                                itemToRemove++;
                            }
                            selectedStandard.remove(itemToRemove);
                        }
                    }
                }).create();

        dialog.show();
    }

    /**
     * Appends the chosen days to each party's preferred call days, e.g. "Mon" plus "Tue,Wed" gives
     * "Mon,Tue,Wed", saves the contact and queues a PartyLocationBean holding only the party id
     * and days.
     */
    private void updateVisitDays(String standards) {
        for (ContactData party : selectedParties) {
            String preferredCallDay = ((party.getPreferredCallDays() != null) ? party.getPreferredCallDays() + "," : "") + standards;
            party.setPreferredCallDays(preferredCallDay);
            getMyActivity().getDbService().insertUpdateContacts(party);

            PartyLocationBean partyLocationbean = new PartyLocationBean();
            partyLocationbean.setPartyId(party.getRemoteId());
            partyLocationbean.setVisitDays(preferredCallDay);
            getMyActivity().getDbService().insertUpdatePartyLocation(partyLocationbean);
            getDbService().sync("partyUpdate", partyLocationbean.getId());
        }
        // Unlike the other actions, the whole selection is cleared here at once.
        selParties.clear();
        selectedParties.clear();
        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.successfull), getMyActivity().getResources().getString(R.string.data_saved), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                performSearch();
            }
        });
    }

    /**
     * Filters by party type with three fixed entries; every tick and the Done button search again.
     */
    public void UserFilter() {

        final List<IdValue> lst = new ArrayList<>();
        // Type ids 1, 2 and 3 are fixed here and must match the contacts type column used by the
        // type filter.
        IdValue v = new IdValue(1, getMyActivity().getResources().getString(R.string.doctor));
        IdValue a = new IdValue(2, getMyActivity().getResources().getString(R.string.pharmacy));
        IdValue e = new IdValue(3, getMyActivity().getResources().getString(R.string.stockist));
        lst.add(v);
        lst.add(a);
        lst.add(e);
        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    performSearch();
                    dialog.dismiss();
                }
            }
        };

        String[] items = new String[lst.size()];
        boolean[] checked = new boolean[lst.size()];
        int i = 0;
        for (IdValue place : lst) {
            items[i] = place.getValue();
            // Types already in the filter start ticked.
            checked[i] = searchParam.types.contains(place.getId());
            i++;
        }

        AlertDialog dialog = new AlertDialog.Builder(getAppActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_party_type)).setPositiveButton(getMyActivity().getResources().getString(R.string.done), actionListener).setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    searchParam.types.add(lst.get(which).getId());
                } else {
                    searchParam.types.remove(lst.get(which).getId());
                }
                performSearch();
            }
        }).create();

        dialog.show();
    }


    /**
     * Unboxes a collection into an int array in iteration order; an empty collection gives an
     * empty array, and a null element throws NullPointerException when unboxed.
     */
    public static int[] toIntArray(Collection<Integer> c) {
        int[] array = new int[c.size()];
        int i = 0;
        for (Integer v : c) {
            array[i++] = v;
        }
        return array;
    }


}
