/*
 * Lets a user pick parties from a searchable, filterable contact list and turn the checked ones
 * into tour plans for one date and one work type. Any change to the search text, party-type tab,
 * city, area, campaign, user or a menu toggle calls performSearch. That runs the adapter's filter,
 * whose query methods rebuild the SQL from the shared searchParam and gradeMap through
 * updateFilterAndParams before bindView draws each row. Row taps toggle a party in two parallel
 * collections: selParties for checkmarks and selectedParties for building plans. The floating
 * button starts a chain of dialogs, first date and then work type, that ends in savePlans handing
 * one TourPlanBean per checked party to the host activity's remark screen.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The fragment handles list row taps, the user filter button and search typing itself, through the
 * three listener interfaces it implements.
 */
public class PartyPlanningFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    /**
     * Remote ids of the checked parties; bindView reads it to draw each row's checkmark, so it
     * must stay in step with selectedParties.
     */
    final Set<Integer> selParties = new HashSet<>();
    /**
     * Mapped rows of the checked parties, in tap order; savePlans builds one plan per entry.
     */
    List<ContactData> selectedParties = new ArrayList<>();
    AreaMaster selectedLocality;
    StringBuilder address;
    String city;
    String planText;
    String str;
    String tdate;
    /**
     * Maps a category value to its visit interval in days, filled from the "G" code values; an
     * unparsable param1 becomes 0, and a 0 interval leaves that grade out of the missed filters
     * and out of red last-visit labels.
     */
    Map<String, Integer> gradeMap = new HashMap<>();
    List<IdValue> selectedType;
    Set<Integer> selectedArea;
    /**
     * Holds every active filter and sort choice; onSaveInstanceState persists it and
     * onActivityCreated restores it.
     */
    private SearchFragment.SearchParam searchParam = new SearchFragment.SearchParam();
    CodeValue selectedGrade = new CodeValue();
    List<CodeValue> reportee = new ArrayList<>();


    List<CodeValue> selectedUsers = new ArrayList<>();
    /**
     * Base query. The plan column joins the party's tour plan dates after a cutoff that is
     * computed once, when this fragment object is created. Column order matters: bindView reads
     * plan at index 17 and party_type_id at index 18.
     */
    final String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,"
            + "c.area as area,c.city as city,c.area_id as area,c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1"
            + ", (Select group_concat(plan_date) from tour_plan where party_id=c.remote_id and plan_date>'" + CommonUtils.format(Calendar.getInstance().getTime()) + "' ) as plan"
            + ",c.party_type_id,c.rating,c.party_status,c.specialization,c.status " + " From contacts c "
            + " where 1=1";

    /**
     * Starts out ordered by name; updateFilterAndParams replaces the ordering and the filter
     * before every query.
     */
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(sql, " ", " c.first_name collate nocase");

    String areas = "";
    String userTypes = "";

    PartySearchAdapter partyAdapter;

    private String action = "";
    private double lat;
    private double lng;
    /**
     * Set once the first row bind after a query has written the result count into the search hint;
     * cleared when a new query runs.
     */
    private Boolean updateCount = false;
    private int resultCount = 0;
    ListView lstb;
    int selectedPartyTypeId;
    Integer selectedUserIdPlanFlow;
    int checked = -1;
    int uId = 0;
    /**
     * Party type id to bean; bindView reads it for the icon colour and code, and savePlans reads
     * it for the plan's party type code.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();
    List<IdValue> partyType = new ArrayList<>();

    @Override
    protected int getResourceId() {
        return R.layout.party_planning_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved state wins over fragment arguments, so a restored fragment keeps the action and
        // filters it had before.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.action = savedInstanceState.getString("action");
            searchParam = new SearchFragment.SearchParam();
            searchParam.restore(searchParam, savedInstanceState);
        } else if (getArguments() != null) {
            this.action = getArguments().getString("action");
        }

        address = new StringBuilder();

        // Each grade's param1 is read as an int with 0 as the fallback.
        for (CodeValue code : getDbService().getCodeValue("G")) {
            gradeMap.put(code.getValue(), CommonUtils.asInt(code.getParam1(), 0));
        }
        reportee = getDbService().getCodeValue("reportee");
        // uId starts as the session user and may be replaced by a reportee below; it becomes
        // searchParam.userId, which savePlans uses as the plan owner.
        uId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
        selectedUserIdPlanFlow = (int) getAppContext().getMyApp().getSessionHandler().getLongValue("SELECTED_USER_FOR_PLAN_FLOW");
        List<CodeValue> codeValues = getDbService().getCodeValue("reportee");
        // A stored plan-flow selection, written by selectUser, is matched against reportee ids to
        // recover that reportee's code id and show its name on the filter button. Without one, the
        // button appears only when there is someone other than the session user to pick.
        if (selectedUserIdPlanFlow > 0) {

            for (CodeValue codeValue : codeValues) {

                if (codeValue.getId().compareTo(selectedUserIdPlanFlow) == 0) {
                    uId = codeValue.getCodeId();
                    ((Button) getView().findViewById(R.id.txtFilter)).setVisibility(View.VISIBLE);
                    ((Button) getView().findViewById(R.id.txtFilter)).setOnClickListener(this);
                    ((Button) getView().findViewById(R.id.txtFilter)).setText(codeValue.getValue());
                }

            }
        } else if (codeValues.size() > 1 || (codeValues.size() == 1 && codeValues.get(0).getCodeId() != uId)) {
            ((Button) getView().findViewById(R.id.txtFilter)).setVisibility(View.VISIBLE);
            ((Button) getView().findViewById(R.id.txtFilter)).setOnClickListener(this);
            ((Button) getView().findViewById(R.id.txtFilter)).setText("  "
                    + getAppContext().getMyApp().getSessionHandler().getStringValue("userName"));
        } else
            ((Button) getView().findViewById(R.id.txtFilter)).setVisibility(View.GONE);
        // The display name is resolved once here, so plan beans carry it without a lookup per
        // party.
        String user = getDbService().getUserName(uId);
        searchParam.userId = uId;
        searchParam.user = user;
        setHasOptionsMenu(true);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(
                getMyActivity().getResources().getString(R.string.missed_plan));
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the back button event
                FragmentManager fm = getMyActivity().getSupportFragmentManager();
                // popBackStack is queued, so the count read right after it is still the count
                // before the pop; the activity finishes only when there was nothing to pop.
                fm.popBackStack();
                if (fm.getBackStackEntryCount() == 0)
                    getMyActivity().finish();
            }
        });

        // No cursor is passed here; rows arrive only once performSearch runs the adapter's filter.
        partyAdapter = new PartySearchAdapter(getAppContext(), R.layout.multi_select_party_list_item, null,
                new String[]{
                        "_id"
                }, new int[]{
                android.R.id.text1
        }, sqlParam);

        ListView lstb = (ListView) getView().findViewById(R.id.lst_party);
        lstb.setDividerHeight(2);
        lstb.setAdapter(partyAdapter);
        lstb.setOnItemClickListener(this);

        ((EditText) getView().findViewById(R.id.txtSearch)).addTextChangedListener(this);
        // Setting restored text fires onTextChanged, which also starts a search.
        if (!CommonUtils.isEmpty(searchParam.ss)) {
            ((EditText) getView().findViewById(R.id.txtSearch)).setText(CommonUtils.emptyIfNull(searchParam.ss));
        }
        getView().findViewById(R.id.txtFilter).setOnClickListener(this);

        // A positive campaignId argument limits the list to that campaign's parties; -1 or an
        // absent argument leaves campaignId untouched.
        if (getArguments() != null) {
            if (getArguments().getInt("campaignId", -1) > 0) {
                searchParam.campaignId = getArguments().getInt("campaignId", -1);
            }
        }
        // Must run before load. It puts the first party type into searchParam.types, so the first
        // query is already limited to one tab. It finishes the activity when no party types exist.
        createLayoutDynamically();
        // onStart also calls load, so the first display queries twice.
        load();
        getMyActivity().hideSoftKeyboard();
        // The floating button is the only entry point to the save chain.
        FloatingActionButton action = (FloatingActionButton) getView().findViewById(R.id.action_button);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePlan();
            }
        });
    }


    /**
     * Starts the chain savePlan, selectDate, selectWorkType, savePlans, addRemark. At least one
     * party must be checked; otherwise only a toast is shown.
     */
    public void savePlan() {
        if (selectedParties != null && selectedParties.size() > 0) {
            selectDate();
        } else {
            Toast.makeText(getMyActivity(), R.string.please_select_at_least_one_area_party, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the city whose parties are listed. With setCity true it only records the choice. With
     * false it moves on: a single city goes straight to the area dialog, re-picking the current
     * city (compared ignoring case) clears the chosen areas and searches, and a new city clears
     * the areas and opens selectArea for it.
     */
    private void selectCity(final boolean setCity) {

        final List<AreaMaster> lstCity = getDbService().getCity(null, null);

        if (lstCity.size() == 1) {
            city = (lstCity.get(0)).getValue();
            if (!setCity)
                selectArea();
            return;
        }
        String[] arrCity = new String[lstCity.size()];
        // Pre-checks the current city in the dialog; -1 leaves nothing checked.
        int checked = -1;
        for (int i = 0; i < lstCity.size(); i++) {
            arrCity[i] = (lstCity.get(i)).getValue();
            if (StringUtils.equalsIgnoreCase(city, arrCity[i]))
                checked = i;
        }

        new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_city))
                .setSingleChoiceItems(arrCity, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (setCity) {
                            city = (lstCity.get(item)).getValue();
                        } else {
                            if (StringUtils.equalsIgnoreCase(city, (lstCity.get(item)).getValue())) {
                                city = (lstCity.get(item)).getValue();
                                searchParam.city = city;
                                searchParam.areas.clear();
                                performSearch();
                            } else {
                                city = (lstCity.get(item)).getValue();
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
     * Multi-choice picker of reportees that adds or removes entries in selectedUsers as they are
     * toggled. The dialog always opens with nothing checked, whatever selectedUsers already holds,
     * and Done only closes it.
     */
    public void showUsers() {
        final List<CodeValue> reportee = getDbService().getCodeValue("reportee");
        // Both arrays hold one slot per reportee.
        String[] options = new String[reportee.size()];
        boolean[] selectedItems = new boolean[reportee.size()];
        for (int i = 0; i < reportee.size(); i++) {
            options[i] = reportee.get(i).getValue();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_joint_working))
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMultiChoiceItems(options, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Guards against an index outside the list that was read when the dialog
                        // was built.
                        if (which < reportee.size()) {
                            CodeValue doc = reportee.get(which);
                            if (isChecked) {

                                // The contains check keeps a reportee from being added twice when
                                // it is toggled on again.
                                if (!selectedUsers.contains(doc)) {
                                    selectedUsers.add(doc);
                                }
                            } else {
                                selectedUsers.remove(doc);
                            }
                        }

                    }
                });

        builder.create().show();
    }

    /**
     * Starts the activity using the fade and hold animations for the transition.
     */
    protected void start(Intent intent) {
        startActivity(intent);
        getMyActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", this.action);
        // The search text lives only in the EditText, so it is copied into searchParam before
        // persisting; onActivityCreated puts it back.
        searchParam.ss = CommonUtils.getString((TextView) getView().findViewById(R.id.txtSearch));
        searchParam.persist(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        load();
    }

    /**
     * Merges the party type map before querying, because bindView and savePlans look types up
     * there; putAll replaces entries with the same id and keeps the others.
     */
    private void load() {
        partyTypes.putAll(getDbService().getPartyTypesMap());
        performSearch();
    }

    /**
     * Both this method and getMyActivity cast the host, so the fragment must be hosted by
     * AddPlanActivity or the cast throws.
     */
    public AddPlanActivity getAppContext() {
        return (AddPlanActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Only the user filter button is routed here; the list, the floating button and the tabs
        // have their own listeners.
        if (v.getId() == R.id.txtFilter) {
            selectUser();
        }
    }

    /**
     * Rebuilds the ordering on the fragment's sqlParam and the WHERE tail on queryParam from
     * searchParam, gradeMap and the search text s. Each clause begins with "and", so it joins onto
     * the base query's "where 1=1". The missed and missedPlan blocks run after the sort choice and
     * replace the ordering with last visit date, newest first.
     */
    private void updateFilterAndParams(final CharSequence s, SearchAdapter.SqlParam queryParam) {
        // Sort 2 with a known position orders by the sum of the latitude and longitude differences
        // in degrees, with rows lacking a position last. Sort 0 orders by plan dates, ascending
        // with unplanned rows last when sorting is 0. Sort 4 orders by category. Anything else
        // orders by name, ignoring case.
        if (searchParam.getSortyBy() == 2 && lat > 0.0 && lng > 0.0) {
            sqlParam.setOrderBy(" case when c.lat is null then 1 else  abs(c.lat - (" + lat + ")) + abs( c.lng - (" + lng + ")) end, c.first_name");
        } else if (searchParam.getSortyBy() == 0) {
            sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " plan IS NULL, plan  " : " plan desc");
        } else if (searchParam.getSortyBy() == 4) {
            sqlParam.setOrderBy(searchParam.getSorting() == 1 ? " c.category IS NOT NULL, c.category desc " : "c.category ");
        } else {
            sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " c.first_name collate nocase asc" : " c.first_name collate nocase desc");
        }
        StringBuilder filter = new StringBuilder();
        String dateStr = CommonUtils.format(Calendar.getInstance().getTime());
        // Cleared here; the real filter is set on queryParam at the end.
        sqlParam.setFilterCondition(" ");
        // Keeps parties with any tour plan dated today or later.
        if (searchParam.planned) {
            filter.append(" and c.remote_id IN(Select party_id from tour_plan where plan_date >= '" + dateStr + "') ");
        }
        // Lists parties overdue for a visit. For a grade "A" with a 30 day interval this adds
        // (c.category='A' And (c.last_visit_date is null OR c.last_visit_date <= today minus 30
        // days)). Grades are OR-ed together, and grades with a 0 interval add nothing.
        if (searchParam.missed) {
            StringBuilder param = new StringBuilder();
            for (Map.Entry<String, Integer> grades : gradeMap.entrySet()) {
                if (grades.getValue()> 0) {
                    Calendar preCal= Calendar.getInstance();
                    preCal.add(Calendar.DAY_OF_YEAR, grades.getValue()*-1);


                    if (param.length() > 0)
                        param.append(" OR ");
                    param.append("(");
                    param.append("c.category='");
                    param.append(grades.getKey());
                    param.append("'");
                    param.append("  And (c.last_visit_date is null OR c.last_visit_date <='");
                    param.append(CommonUtils.format(preCal.getTime()));
                    param.append("')");
                    param.append(")");

                }
            }
            // If no grade has an interval, the missed filter adds no condition at all.
            if (param.length() > 0) {
                filter.append(" And (");
                filter.append(param.toString());
                filter.append(")");
            }

            sqlParam.setOrderBy(" last_visit_date desc");
        }

        // Lists parties with a gap in their plans. For each grade it walks forward from today in
        // steps of the grade's interval, adding a window (previous end, new end] that matches
        // parties of that grade with no plan inside it. With a 10 day interval the ends move to
        // today+10, +20, +30 and +40; the last is more than 31 days from today by getGapInDays, so
        // the loop stops with three windows.
        if (searchParam.missedPlan) {
            StringBuilder param = new StringBuilder();
            for (Map.Entry<String, Integer> grades : gradeMap.entrySet()) {
                if (grades.getValue() > 0) {
                    Calendar endCal = Calendar.getInstance();

                    Calendar firstCal = Calendar.getInstance();
                    Calendar secondCal = Calendar.getInstance();
                    // one condition per visit interval of the grade, up to a month ahead
                    for (int i = 0; i < 4; i++) {
                        secondCal.add(Calendar.DAY_OF_YEAR, grades.getValue());
                        if (CommonUtils.getGapInDays(endCal,secondCal)>31)
                            break;
                        if (param.length() > 0)
                            param.append(" OR ");
                        param.append("(");
                        param.append("c.category='");
                        param.append(grades.getKey());
                        param.append("'");
                        param.append("  And c.remote_id NOT IN(Select party_id from tour_plan where plan_date >'");
                        param.append(CommonUtils.format(firstCal.getTime()));
                        param.append("' And plan_date <='" + CommonUtils.format(secondCal.getTime()) + "' )");
                        param.append(")");

                        // The next window starts where this one ended; the clone keeps firstCal
                        // from moving when secondCal is advanced.
                        firstCal= (Calendar) secondCal.clone();

                    }
                }
            }
            if (param.length() > 0) {
                filter.append(" And (");
                filter.append(param.toString());
                filter.append(")");
            }

            sqlParam.setOrderBy(" last_visit_date desc");
        }

        // Limits the list to parties linked to the campaign in campaign_party; a null, zero or
        // negative id means no campaign filter.
        if (searchParam.campaignId != null && searchParam.campaignId > 0) {
            filter.append(" and c.remote_id IN(Select party_id from campaign_party where campaign_id=" + searchParam.campaignId + ")");
        }

        // Chosen areas override the city; the city alone applies only when no area is chosen, with
        // its quotes doubled for the SQL literal. The set is locked while it is read because the
        // dialogs change it.
        synchronized (searchParam.areas) {
            if (searchParam.areas.size() > 0) {

                filter.append(" and c.area_id IN(" + CommonUtils.appendForSql(searchParam.areas) + ")");
            } else if (!CommonUtils.isEmpty(searchParam.city)) {

                filter.append(" and c.city IN('" + searchParam.city.replace("'", "''") + "')");
            }
        }


        // Types come from the tab buttons, which leave exactly one, or from UserFilter, which may
        // leave any number.
        synchronized (searchParam.types) {
            if (searchParam.types.size() > 0) {

                filter.append(" and c.party_type_id IN(" + CommonUtils.appendForSql(searchParam.types) + ")");
            }
        }

        if (searchParam.userId != null) {
            filter.append("");
        }
        // The name matches anywhere in it, while the other columns match only from their start.
        // For "ram" the name test is LIKE '%ram%' and the area test is LIKE 'ram%'.
        if (!TextUtils.isEmpty(s)) {
            String search = s.toString();
            filter.append(" and (upper(c.first_name) LIKE" + toSqlParam(search, "%", "%") + " OR upper(c.area) LIKE " + toSqlParam(search, "", "%")
                    + " OR upper(c.city) LIKE " + toSqlParam(search, "", "%")
                    + " OR upper(c.party_code) LIKE " + toSqlParam(search, "", "%")
                    + " OR upper(c.clinic_name) LIKE " + toSqlParam(search, "", "%")
                    + " OR upper(c.category) LIKE " + toSqlParam(search, "", "%")
                    + " OR upper(c.specialization) LIKE " + toSqlParam(search, "", "%") + ")");

        }

        queryParam.setFilterCondition(filter.toString());
    }

    // quotes the search text as an SQL string literal, escaping embedded quotes
    private static String toSqlParam(String filter, String prefix, String sufix) {
        // For "D'Souza" with prefix "" and suffix "%" the result is 'D''Souza%'.
        return "'" + prefix + filter.replace("'", "''") + sufix + "'";
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position,
                            long id) {
        // Maps the tapped row to a ContactData and toggles it, flipping the row's checkmark at
        // once rather than waiting for a rebind. selectedParties.remove relies on
        // ContactData.equals, since cd is a fresh object mapped from the row.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        final ContactData cd = ContactListMapper.mapContactData(cursor);
        if (selParties.contains(cd.getRemoteId())) {
            ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
            selParties.remove(cd.getRemoteId());
            selectedParties.remove(cd);
        } else {
            ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            selParties.add(cd.getRemoteId());
            selectedParties.add(cd);

        }

    }


    /**
     * Great-circle distance in kilometres by the spherical law of cosines: the central angle in
     * degrees times 60 gives nautical miles, times 1.1515 gives statute miles, and times 1.609344
     * gives kilometres. Any coordinate that is exactly 0.0 is taken as unknown and yields 0.0.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        if (lat1 == 0.0 || lon1 == 0.0 || lat2 == 0.0 || lon2 == 0.0)
            return 0.0;
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke re-runs the query with the full text.
        performSearch();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Offers dates from today onward and passes the picked day to selectWorkType. Only year, month
     * and day are set on a fresh Calendar, so the current time of day is kept.
     */
    private void selectDate() {
        final Calendar calV = Calendar.getInstance();
        DatePickerDialog datePickerDialog = null;
        datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        final Date dt = cal.getTime();
                        selectWorkType(dt);

                    }
                }, calV.get(Calendar.YEAR), calV.get(Calendar.MONTH),
                calV.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getMyActivity().getResources().getString(R.string.select_plan_date));
        datePickerDialog.getDatePicker().setMinDate(calV.getTime().getTime());
        datePickerDialog.show();
    }

    public void selectWorkType(final Date planDate) {
        // Lists work types of type "F" with nothing pre-checked; picking one closes the dialog and
        // saves plans for that type at once.
        final List<WorkType> lst = getDbService().getWorkTypeByType("F");
        final CharSequence[] arrCat = new CharSequence[lst.size()];
        for (int i = 0; i < lst.size(); i++) {
            arrCat[i] = CommonUtils.capitalizeString(lst.get(i).getValue());
        }
        new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_work_type))
                .setSingleChoiceItems(arrCat, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WorkType wt = lst.get(which);
                        savePlans(wt, planDate);

                    }
                }).create().show();
    }

    /**
     * Replaces the activity's plan list with one TourPlanBean per selected party, all sharing the
     * date and work type. Every selected party's type id must be present in partyTypes, because
     * its code is read from that map entry.
     */
    public void savePlans(final WorkType wt, final Date dt) {
        int count = 0;
        getMyActivity().setPlans(new ArrayList<TourPlanBean>());
        for (ContactData cd : selectedParties) {
            TourPlanBean bean = new TourPlanBean();
            Integer userId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
            // The plan belongs to the user chosen in the filter, else to the session's user.
            if (searchParam.userId == null || searchParam.userId <= 0) {


                bean.setUserId(userId);
                bean.setUser(getDbService().getUserName(userId));

            } else {
                bean.setUserId(searchParam.userId);
                bean.setUser(searchParam.user);
            }
            // Area, party and title come from the selected row's data.
            bean.setWorkAreaId(cd.getAreaId());
            bean.setWorkArea(cd.getArea());
            bean.setPartyId(cd.getRemoteId());
            bean.setWorkType(wt.getValue());
            bean.setWorkTypeId(wt.getId());
            bean.setWorkTypeEnum(wt.getType());
            bean.setTitle(cd.getName());
            bean.setPlannedDate(dt);
            bean.setPartyType(partyTypes.get(cd.getPartyTypeId()).getCode());
            bean.setPartyTypeId(cd.getPartyTypeId());
            getMyActivity().getPlans().add(bean);
            count++;
        }
        // The remark screen receives the same list that the activity now holds.
        addRemark(getMyActivity().getPlans());
    }

    private void addRemark(List<TourPlanBean> plans) {
        getMyActivity().openRemarkFragement(this, plans);
    }


    @Override
    public void onMsg(MsgType type, Bundle data) {
        super.onMsg(type, data);
        performSearch();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the clear and missed-parties actions are shown. The plan, missed plan, select,
        // filter and area actions are hidden, though onOptionsItemSelected still handles them.
        inflater.inflate(R.menu.menu_party_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem icon = menu.findItem(R.id.action_plan);
        icon.setVisible(false);
        MenuItem icon2 = menu.findItem(R.id.missed_plan);
        icon2.setVisible(false);
        MenuItem icon4 = menu.findItem(R.id.action_select);
        icon4.setVisible(false);
        MenuItem icon1 = menu.findItem(R.id.action_filter);
        icon1.setVisible(false);
        MenuItem icon6 = menu.findItem(R.id.action_clear);
        icon6.setVisible(true);
        MenuItem icon7 = menu.findItem(R.id.missed_parties);
        icon7.setVisible(true);
        MenuItem icon5 = menu.findItem(R.id.action_area);
        icon5.setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard before any action that may open a dialog.
        getAppActivity().hideSoftKeyboard();
        switch (item.getItemId()) {
            case R.id.action_filter:
                UserFilter();
                break;
            case R.id.action_clear:
                // reset restores the defaults, and missedPlan is then turned off explicitly.
                searchParam.reset();
                searchParam.missedPlan = false;
                performSearch();
                break;
            case R.id.action_user:
                selectUser();
                break;
            case R.id.action_area:
                selectCity(false);
                break;
            case R.id.action_plan:
                // The plan toggle swaps between planned and missedPlan and changes the icon to
                // match; missed_plan and missed_parties swap between missed and missedPlan. Each
                // toggle turns one flag on and the other off.
                if (searchParam.planned) {
                    searchParam.planned = false;
                    searchParam.missedPlan = true;
                    item.setIcon(R.drawable.calendar);
                } else {
                    searchParam.planned = true;
                    searchParam.missedPlan = false;
                    item.setIcon(R.drawable.calender_green);
                }
                performSearch();
                break;
            case R.id.missed_plan:
                if (searchParam.missed) {
                    searchParam.missedPlan = true;
                    searchParam.missed = false;

                } else {
                    searchParam.missedPlan = false;
                    searchParam.missed = true;

                }
                performSearch();
                break;
            case R.id.missed_parties:
                if (searchParam.missed) {
                    searchParam.missed = false;
                    searchParam.missedPlan = true;
                } else {
                    searchParam.missed = true;
                    searchParam.missedPlan = false;
                }
                performSearch();
                break;
            case R.id.action_campaign:
                selectCampaign();
                break;
            default:
                break;
        }
        // Returning false lets normal menu processing continue for the item.
        return false;
    }

    /**
     * Adds one equally weighted tab button per party type to dynamicButtonLayout, each tagged with
     * the type's remote id. A tap makes that type the only entry in searchParam.types, records it
     * in selectedPartyTypeId, searches, and highlights the tab.
     */
    private void createLayoutDynamically() {

        List<PartyTypeBean> lst = getDbService().getPartyTypes();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        List<Button> lstButtonTab = new ArrayList<>();
        for (int i = 0; i < lst.size(); i++) {
            final PartyTypeBean bean = lst.get(i);
            Button myButton = new Button(getActivity());
            myButton.setText(bean.getLabel().toUpperCase());
            myButton.setTag(bean.getRemoteId());
            myButton.setClickable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                TypedValue outValue = new TypedValue();
                getMyActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                        outValue, true);
                myButton.setBackgroundResource(outValue.resourceId);
            }
            myButton.setTextColor(getResources().getColor(R.color.white));
            // setTabFocus later switches tabs between this colour and the dark primary colour.
            myButton.setBackgroundColor(getResources().getColor(R.color.color_primary));

            myButton.setTextSize(13);
            myButton.setLayoutParams(params);
            lstButtonTab.add(myButton);
            ((LinearLayout) getView().findViewById(R.id.dynamicButtonLayout)).addView(myButton);
            myButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer selectedPartyTypeId = (Integer) view.getTag();
                    searchParam.types.clear();
                    searchParam.types.add(selectedPartyTypeId);
                    PartyPlanningFragment.this.selectedPartyTypeId = selectedPartyTypeId;
                    performSearch();
                    setTabFocus(selectedPartyTypeId);

                }
            });
        }
        // The first type is preselected without a search; the load call that follows in
        // onActivityCreated runs it.
        if (lst.size() > 0) {
            selectedPartyTypeId = lst.get(0).getRemoteId();
            searchParam.types.clear();
            searchParam.types.add(selectedPartyTypeId);
            setTabFocus(selectedPartyTypeId);
        } else {
            getMyActivity().finish();
        }

    }

    /**
     * Paints every tab in the primary colour, then the one whose tag equals the given type id in
     * the dark primary colour. Every child must carry an Integer tag and one must match, because
     * the highlight is applied to the match found.
     */
    private void setTabFocus(int selectedPartyTypeId) {
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.dynamicButtonLayout);
        int count = layout.getChildCount();
        View v;
        View sel = null;
        for (int i = 0; i < count; i++) {
            v = layout.getChildAt(i);
            if (((Integer) v.getTag()) == selectedPartyTypeId)
                sel = v;
            v.setBackgroundColor(getResources().getColor(R.color.color_primary));
        }
        sel.setBackgroundColor(getResources().getColor(R.color.color_primary_dark));


    }

    /**
     * Single-choice campaign picker with the current campaign pre-checked. Picking the current one
     * again clears the filter, any other replaces it, and either way the list is searched again.
     */
    private void selectCampaign() {
        final List<Campaign> lstCampaign = getDbService().getCampaignDetails();
        final CharSequence[] arrCat = new CharSequence[lstCampaign.size()];

        int tempChecked = -1;
        for (int i = 0; i < lstCampaign.size(); i++) {
            arrCat[i] = CommonUtils.capitalizeString(lstCampaign.get(i).getName());
            if (searchParam.campaignId != null
                    && searchParam.campaignId.equals((lstCampaign.get(i))
                    .getRemoteId()))
                tempChecked = i;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_campaign))
                .setSingleChoiceItems(arrCat, tempChecked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (searchParam.campaignId != null
                                        && searchParam.campaignId.equals((lstCampaign.get(which)
                                        .getRemoteId()))) {
                                    searchParam.campaignId = null;
                                } else {
                                    searchParam.campaignId = (lstCampaign.get(which).getRemoteId());
                                }
                                performSearch();
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Resets the hint to "0 Found" and hands the current search text to the adapter's filter,
     * whose query methods in PartySearchAdapter rebuild the SQL. If no row is bound, the hint
     * keeps showing 0.
     */
    private void performSearch() {
        ((TextView) getView().findViewById(R.id.txtSearch)).setHint("0 Found");
        partyAdapter.getFilter().filter(((TextView) getView().findViewById(R.id.txtSearch)).getText());
    }


    /**
     * Multi-choice picker of the areas in the current city, pre-checked from searchParam.areas.
     * Each toggle updates the area ids and searches at once; Done searches again and closes the
     * dialog.
     */
    public void selectArea() {
        final List<AreaMaster> lstArea = getDbService().getPlaces(null, null, city);


        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performSearch();
                    dialog.dismiss();
                }
            }
        };
        String[] options = new String[lstArea.size()];
        boolean[] selectedItems = new boolean[lstArea.size()];
        int i = 0;
        for (AreaMaster area : lstArea) {
            options[i] = area.getValue();
            boolean sel = searchParam.areas.contains(area.getId());
            selectedItems[i] = sel;
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_locality))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), onClickListener)
                .setMultiChoiceItems(options, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            searchParam.areas.add(lstArea.get(which).getId());
                        } else
                            searchParam.areas.remove(lstArea.get(which).getId());

                        performSearch();
                    }
                });

        builder.create().show();

    }

    /**
     * Multi-choice party type picker over three fixed types with ids 1, 2 and 3, not the types
     * loaded from the database. Toggles edit searchParam.types directly and search at once, so a
     * tab's single type can be widened to several.
     */
    public void UserFilter() {

        final List<IdValue> lstTypes = new ArrayList<>();
        IdValue idv = new IdValue(1, getMyActivity().getResources().getString(R.string.doctor));
        IdValue idv1 = new IdValue(2, getMyActivity().getResources().getString(R.string.pharmacy));
        IdValue idv2 = new IdValue(3, getMyActivity().getResources().getString(R.string.stockist));
        lstTypes.add(idv);
        lstTypes.add(idv1);
        lstTypes.add(idv2);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performSearch();
                    dialog.dismiss();
                }
            }
        };

        String[] options = new String[lstTypes.size()];
        boolean[] selectedItems = new boolean[lstTypes.size()];
        int i = 0;
        for (IdValue ct : lstTypes) {
            options[i] = ct.getValue();
            boolean sel = searchParam.types.contains(ct.getId());
            selectedItems[i] = sel;
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_party_type))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), onClickListener)
                .setMultiChoiceItems(options, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            searchParam.types.add(lstTypes.get(which).getId());
                        } else {
                            searchParam.types.remove(lstTypes.get(which).getId());
                        }


                        performSearch();
                    }
                });

        builder.create().show();
    }


    /**
     * Copies the values in the collection's iteration order; an empty collection gives an empty
     * array.
     */
    public static int[] toIntArray(Collection<Integer> integerCollection) {

        int size = integerCollection.size();
        int ii = 0;

        int[] arr = new int[size];
        Iterator<Integer> iter = integerCollection.iterator();
        for (; iter.hasNext(); ++ii) {
            arr[ii] = iter.next();
        }
        return arr;

    }

    /**
     * An inner class, so its bind and query code reads the fragment's searchParam, gradeMap,
     * partyTypes, selParties and result count directly.
     */
    public class PartySearchAdapter extends SearchAdapter {

        public PartySearchAdapter(DbProvider db, int layout, Cursor c,
                                  String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
            super(db, layout, c, from, to, sqlParam);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Only the first row bound after a query writes the count recorded by updateCount into
            // the hint; later binds skip it until the next query clears the flag.
            if (!updateCount) {
                ((TextView) PartyPlanningFragment.this.getView().findViewById(R.id.txtSearch)).setHint(resultCount + " Found");
                synchronized (updateCount) {
                    updateCount = true;
                }
            }
            ContactData cd = ContactListMapper.mapContactData(cursor);
            // plan dates and party type columns of the query
            String sPlan = cursor.getString(17);

            PartyTypeBean bean = new PartyTypeBean();
            // Index 18 is party_type_id. An id of 0 or below keeps the fresh bean, and an id
            // missing from partyTypes gives null, which skips the icon block.
            if (cursor.getInt(18) > 0)
                bean = partyTypes.get(cursor.getInt(18));
            if (bean != null) {
                if (!CommonUtils.isEmpty(bean.getColorCode())) {
                    try {
                        (view.findViewById(R.id.txtIconBg)).setBackgroundColor(Color.parseColor(bean.getColorCode()));
                    } catch (Exception e) {
                        (view.findViewById(R.id.txtIconBg)).setBackgroundColor(getMyActivity().getResources().getColor(R.color.order_status_blue));
                    }
                }
                ((TextView) view.findViewById(R.id.txtIcon)).setText(StringUtils.upperCase(bean.getCode()));
            }
            // A party named "abc" in category "A" shows as "ABC (A)"; without a category only the
            // upper-cased name is shown.
            String name = StringUtils.upperCase(cd.getName());

            if (!StringUtils.isEmpty(cd.getCategory())) {
                name = name + " (" + cd.getCategory() + ")";

            }

            ((TextView) view.findViewById(R.id.txtArea)).setText(cd.getArea() + (CommonUtils.isEmpty(cd.getCity()) ? "" : "," + cd.getCity()));
            ((TextView) view.findViewById(R.id.checkedText1)).setText(name);
            if (CommonUtils.isEmpty(sPlan)) {
                ((TextView) view.findViewById(R.id.txtPlanDate)).setText("");
                (view.findViewById(R.id.icCalender)).setVisibility(View.GONE);
            } else {

                // The plan column is split on commas and sorted as text before formatting.
                List<String> planList = Arrays.asList(sPlan.split(","));
                Collections.sort(planList);
                ((TextView) view.findViewById(R.id.txtPlanDate)).setText(CommonUtils.getFormattedDate(planList));
                (view.findViewById(R.id.icCalender)).setVisibility(View.VISIBLE);
            }
            TextView visitLabel = (TextView) view.findViewById(R.id.txtLastVisit);
            visitLabel.setText("");
            visitLabel.setTextColor(Color.GRAY);
            // A visit older than today minus the grade's interval turns the label red; with a 15
            // day interval, a visit 20 days ago is overdue. Categories missing from gradeMap, or
            // with interval 0, stay grey.
            if (cd.getLastVisitDate() != null) {
                visitLabel.setText(getResources().getString(R.string.last_visit) + ": " + CommonUtils.toUserFriendlyDate(context,cd.getLastVisitDate(),null,false));
                Integer days = gradeMap.get(cd.getCategory());
                days = (days == null) ? 0 : days;

                if (days > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, days * -1);
                    if (CommonUtils.compare(cd.getLastVisitDate(), cal.getTime()) < 0) {
                        visitLabel.setTextColor(Color.parseColor("#FF0000"));
                    }
                }
            } else {
                visitLabel.setText(R.string.no_last_visit);
            }


            // The checkmark comes from selParties, so it survives rows being recycled or the list
            // being re-queried.
            if (selParties.contains(cd.getRemoteId())) {
                ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            } else {
                ((ImageView) view.findViewById(R.id.chkGreen))
                        .setImageResource(R.drawable.unchecked);
            }
        }

        @Override
        public Cursor runQuery(CharSequence query) {
            // Both query paths build the filter into the adapter's parameters, run it through the
            // db service, and record the row count for the hint.
            SqlParam param = getParam();
            updateFilterAndParams(query, param);
            Cursor cursor = getDbService().executeSelect(param);
            updateCount(cursor.getCount());
            return cursor;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence query) {
            SqlParam param = getParam();
            updateFilterAndParams(query, param);
            Cursor cursor = getDbService().executeSelect(param);
            updateCount(cursor.getCount());
            return cursor;
        }

        /**
         * Stores the count and clears the flag, so the next bindView writes it into the hint.
         */
        private void updateCount(int count) {
            resultCount = count;
            synchronized (updateCount) {
                updateCount = false;
            }
        }


    }

    public AddPlanActivity getMyActivity() {
        return (AddPlanActivity) getActivity();
    }

    /**
     * Chooses whose plans are made. With exactly one reportee it is applied silently, without a
     * search and without storing it in the session. Otherwise a dialog pre-checks the current user
     * by code id. A pick sets searchParam.userId and user, labels the button, and searches. It
     * also stores the reportee's id, not its code id, under SELECTED_USER_FOR_PLAN_FLOW for
     * onActivityCreated to match later.
     */
    public void selectUser() {

        reportee = getDbService().getCodeValue("reportee");
        if (reportee.size() == 1) {
            ((Button) getView().findViewById(R.id.txtFilter)).setText("" + reportee.get(0).getValue());
            searchParam.userId = reportee.get(0).getCodeId();
            searchParam.user = reportee.get(0).getValue();
            return;
        }

        String[] arrUser = new String[reportee.size()];
        int checked = -1;
        int i = 0;
        for (CodeValue us : reportee) {
            arrUser[i] = us.getValue();
            if (searchParam.userId != null && searchParam.userId == (us.getCodeId()))
                checked = i;
            i++;
        }
        new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_user))
                .setSingleChoiceItems(arrUser, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        searchParam.userId = (reportee.get(which).getCodeId());
                        searchParam.user = (reportee.get(which).getValue());
                        ((Button) getView().findViewById(R.id.txtFilter)).setText(reportee.get(which).getValue());
                        getMyActivity().getMyApp().getSessionHandler().putValue("SELECTED_USER_FOR_PLAN_FLOW", reportee.get(which).getId().intValue());
                        performSearch();
                    }
                }).create().show();

    }


}
