/*
 * Shows a searchable list of contacts and lets the user tick which ones belong to one campaign,
 * then saves that choice to the local database. onActivityCreated reads the campaign and party
 * type from the arguments, preloads any parties already stored for the campaign into
 * selectedParties, and wires up the toolbar, list, search box and save button. Each change to the
 * search text calls performSearch, which filters the adapter; the adapter's query methods build
 * the WHERE clause through updateFilterAndParams and record the row count, which bindView then
 * shows. Ticking rows only edits selectedParties in memory. The save button replaces the stored
 * campaign parties with that set.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.CampaignSubmitActivity;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.UserVisitActivity;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CampaignParty;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CampaignSelectPartyFragment extends AbstractFragment
        implements AdapterView.OnItemClickListener, TextWatcher, TabLayout.OnTabSelectedListener {


    /**
     * Remote ids of the ticked contacts. This set is what gets saved, and bindView reads it to
     * draw each row's check icon.
     */
    final Set<Integer> selectedParties = new HashSet<Integer>();
    Set<Integer> selectedArea;
    Date selectedDate;
    IdValue selectedLocality;
    List<CodeValue> selectedStandard;
    List<IdValue> selectedType;
    String str;
    /**
     * Maps each grade code value to its param1 read as a number of days, with 0 when param1 is not
     * numeric. bindView uses it to flag overdue visits.
     */
    Map<String, Integer> gradeMap = new HashMap<String, Integer>();
    private Long campaignId;
    private Long partyTypeId;
    String planText;
    String city;
    AreaMaster selectedCity;
    /**
     * Holds the filter state (areas, city, types, user, sorting, search text). It is rebuilt from
     * the saved bundle after recreation.
     */
    private SearchFragment.SearchParam searchParam = new SearchFragment.SearchParam();
    CodeValue selectedGrade = new CodeValue();
    List<CodeValue> reportee = new ArrayList<CodeValue>();
    List<CodeValue> selectedUsers = new ArrayList<CodeValue>();
    StringBuilder address;
    String tdate;
    Set<String> partyAccess = new HashSet<String>();
    Set<String> partyUserAccess = new HashSet<String>();
    PartySearchAdapter partyAdapter;
    /**
     * Base query for the list. Column 17 is the concatenated future plan dates and column 18 is
     * party_type_id; bindView reads both by index, so adding or reordering columns here shifts
     * them. The plan date cutoff is formatted once, when the fragment instance is created.
     */
    final String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1, (Select group_concat(plan_date) from tour_plan where party_id=c.remote_id and plan_date>='" + CommonUtils.format(Calendar.getInstance().getTime()) + "' ) as plan,c.party_type_id, c.rating, c.party_status,c.specialization,c.status From contacts c  where 1=1";
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(sql, " ", " c.first_name collate nocase");
    String areas = "";
    String userTypes = "";
    private String action = "";
    /**
     * Reset to false by each query and set to true by the first bindView after it. This makes the
     * "Found" hint update only once per query.
     */
    private Boolean updateCount = false;
    private int resultCount = 0;
    int checked = -1;
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();
    List<IdValue> partyType = new ArrayList<IdValue>();
    ListView lstb;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null) {
            // Restoring from a saved state takes the action and search parameters from the bundle,
            // not from the arguments.
            action = bundle.getString("action");
            searchParam = new SearchFragment.SearchParam();
            searchParam.restore(searchParam, bundle);
        } else if (getArguments() != null) {
            action = getArguments().getString("action");
        }
        // arguments survive recreation, so the campaign is read from them in both cases
        if (getArguments() != null) {
            campaignId = getArguments().getLong("campaignId");
            partyTypeId = getArguments().getLong("partyTypeId");
        }
        // campaignId must already be set at this point. The save button's min and max checks
        // depend on this campaign.
        campaign = getDbService().getCampaignById(campaignId);
        // Seeds the selection with what is already stored, so reopening the screen shows the
        // earlier choice as ticked.
        selectedParties.addAll(getDbService().getSelectedUsers(campaignId));
        address = new StringBuilder();

        for (CodeValue v : getDbService().getCodeValue("G")) {
            gradeMap.put(v.getValue(), CommonUtils.asInt(v.getParam1(), 0));
        }
        searchParam.missedPlan = true;
        // A positive party type id turns on the party_type_id clause in updateFilterAndParams.
        if (partyTypeId != null && partyTypeId > 0) {
            searchParam.partyTypeId = true;
        }
        reportee = getDbService().getCodeValue("reportee");
        CampaignSelectPartyFragment.this.setHasOptionsMenu(true);
        View rootView = getView();
        Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(myToolbar);
        getMyActivity().getSupportActionBar().setTitle(getMyActivity().getResources().getString(R.string.manage_party));
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getMyActivity().getSupportFragmentManager();
                // popBackStack is queued, so the count read just after it still includes the entry
                // being popped. The activity therefore finishes only when the stack was already
                // empty.
                fm.popBackStack();
                if (fm.getBackStackEntryCount() == 0) {
                    getMyActivity().finish();
                }
            }
        });
        // The adapter has to exist before the search text is restored below. setText fires
        // onTextChanged, which calls performSearch on partyAdapter.
        partyAdapter = new PartySearchAdapter(getAppContext(), R.layout.multi_select_party_list_item, null, new String[]{"_id"}, new int[]{android.R.id.text1}, sqlParam);
        ListView listView = (ListView) getView().findViewById(R.id.lst_party);
        listView.setAdapter(partyAdapter);
        listView.setOnItemClickListener(this);

        EditText txtSearch = (EditText) getView().findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(this);
        if (!CommonUtils.isEmpty(searchParam.ss)) {
            txtSearch.setText(CommonUtils.emptyIfNull(searchParam.ss));
        }
        load();
        getMyActivity().hideSoftKeyboard();
        getView().findViewById(R.id.action_sorting).setVisibility(View.INVISIBLE);
        FloatingActionButton button = (FloatingActionButton) getView().findViewById(R.id.action_button);
        button.setImageDrawable(getMyActivity().getResources().getDrawable(R.drawable.save));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is allowed only when the count is between the campaign minimum and maximum.
                // For example, with min 2 and max 5, picking 6 shows "Too many client" and nothing
                // is written.
                if (selectedParties.size() < campaign.getMinPartyCount()) {
                    DialogHelper.showError(getMyActivity(), "Missing client !!", "Campaign must have " + campaign.getMinPartyCount() + " Client.");
                } else if (selectedParties.size() > campaign.getMaxPartyCount()) {
                    DialogHelper.showError(getMyActivity(), "Too many client !!", "Campaign can have " + campaign.getMaxPartyCount() + " Client");
                } else {
                    // This is reached only when the minimum is 0 or less. An empty selection still
                    // gets a toast instead of wiping the stored parties.
                    if (selectedParties.size() > 0) {
                        // Existing rows are deleted first, so the stored set ends up exactly equal
                        // to selectedParties. Unticked parties drop out.
                        getDbService().deleteCampaignParties(campaignId);
                        Long userId = getMyActivity().getMyApp().getSessionHandler().getUserId();
                        for (Integer id : selectedParties) {
                            CampaignParty party = new CampaignParty();
                            party.setCampaignId(campaignId);
                            party.setUserId(userId);
                            party.setPartyId(id);
                            getDbService().insertUpdateCampaignParty(party);
                        }
                        getDbService().updateCampaignStatus(campaignId);
                        // Runs after the inserts and the status update, so the sync sees the final
                        // rows.
                        getDbService().sync("campaignuser", campaignId.intValue());
                        Toast.makeText(getMyActivity(), campaign.getName() + " Saved !!", Toast.LENGTH_SHORT).show();
                        getMyActivity().sendMsg(CampaignSelectPartyFragment.this, MsgType.CONTACTS, new Bundle(), true);
                    } else {
                        Toast.makeText(getMyActivity(), R.string.please_select_at_least_one_party, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        selectedStandard = new ArrayList<CodeValue>();
        updateCount();
    }

    protected void start(Intent intent) {
        startActivity(intent);
        getMyActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", action);
        // Stores the current search box text so it can be put back after recreation.
        searchParam.ss = CommonUtils.getString((EditText) getView().findViewById(R.id.txtSearch));
        searchParam.persist(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        load();
    }

    private void load() {
        // putAll merges into the map, so calling this again from onStart refreshes entries but
        // keeps types already loaded.
        partyTypes.putAll(getDbService().getPartyTypesMap());
        performSearch();
    }

    public CampaignSubmitActivity getAppContext() {
        return ((CampaignSubmitActivity) getActivity());
    }

    private void updateFilterAndParams(CharSequence ss, SearchAdapter.SqlParam adapterParam) {
        // A sorting value of 0 sorts names ascending; any other value sorts descending.
        String order_by = (searchParam.getSorting() == 0) ? " c.first_name collate nocase asc" : " c.first_name collate nocase desc";
        sqlParam.setOrderBy(order_by);
        StringBuilder filter = new StringBuilder();
        CommonUtils.format(Calendar.getInstance().getTime());
        sqlParam.setFilterCondition(" ");
        synchronized (searchParam.areas) {
            // Selected areas take priority. The city filter applies only when no area is chosen.
            if (searchParam.areas.size() > 0) {
                filter.append(" and c.area_id IN(" + CommonUtils.appendForSql(searchParam.areas) + ")");
            } else if (!CommonUtils.isEmpty(searchParam.city)) {
                // Single quotes are doubled so a city name containing an apostrophe stays inside
                // the SQL literal.
                filter.append(" and c.city IN('" + searchParam.city.replace("'", "''") + "')");
            }
        }
        synchronized (searchParam.types) {
            if (searchParam.types.size() > 0) {
                filter.append(" and c.type IN(" + CommonUtils.appendForSql(searchParam.types) + ")");
            }
        }
        if (searchParam.userId != null && searchParam.userId > 0) {
            // Limits the list to parties linked to that user in user_party.
            filter.append(" and c.remote_id IN(Select party_id from user_party where user_id=" + searchParam.userId + ")");
        }
        if (!TextUtils.isEmpty(ss)) {
            String sss = ss.toString();
            // The name matches anywhere in the text (leading and trailing %). Area, city, code,
            // clinic, category and specialization match only as a prefix.
            filter.append(" and (upper(c.first_name) LIKE" + toSqlParam(sss, "%", "%") + " OR upper(c.area) LIKE " + toSqlParam(sss, "", "%") + " OR upper(c.city) LIKE " + toSqlParam(sss, "", "%") + " OR upper(c.party_code) LIKE " + toSqlParam(sss, "", "%") + " OR upper(c.clinic_name) LIKE " + toSqlParam(sss, "", "%") + " OR upper(c.category) LIKE " + toSqlParam(sss, "", "%") + " OR upper(c.specialization) LIKE " + toSqlParam(sss, "", "%") + ")");

        }
        if (searchParam.partyTypeId) {
            // partyTypeId is concatenated directly into the clause. It is only reached when the
            // flag was set from a positive id.
            filter.append(" and c.party_type_id =" + partyTypeId);
        }

        adapterParam.setFilterCondition(filter.toString());

    }

    /**
     * Wraps the text in quotes with escaped apostrophes. For example, ss "O'Ne", left "" and right
     * "%" give 'O''Ne%'.
     */
    private String toSqlParam(String ss, String left, String right) {
        return "'" + left + ss.replace("'", "''") + right + "'";
    }

    @Override
    protected int getResourceId() {
        return R.layout.campaign_party_fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long item) {
        // The item is a Cursor row positioned at the clicked entry. It is mapped to get the
        // contact's remote id.
        Cursor line = (Cursor) adapterView.getItemAtPosition(pos);
        ContactData contact = ContactListMapper.mapContactData(line);
        // Toggles membership and flips the icon on the clicked view directly, so no requery is
        // needed. Recycled rows are redrawn from the set in bindView.
        if (selectedParties.contains(contact.getRemoteId())) {
            ((ImageView) arg1.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
            selectedParties.remove(contact.getRemoteId());
        } else {
            ((ImageView) arg1.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            selectedParties.add(contact.getRemoteId());
        }
        updateCount();

    }

    private void updateCount() {
        ((TextView) getView().findViewById(R.id.selectedPartyCount)).setText(" Selected :" + selectedParties.size());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke starts a new filter pass with the full current text.
        performSearch();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_party_action, menu);
        // The shared party menu is inflated, but every listed action is hidden on this screen.
        menu.findItem(R.id.action_clear).setVisible(false);
        menu.findItem(R.id.action_plan).setVisible(false);
        menu.findItem(R.id.missed_plan).setVisible(false);
        menu.findItem(R.id.missed_parties).setVisible(false);
        menu.findItem(R.id.action_select).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(false);
        menu.findItem(R.id.action_campaign).setVisible(false);
        menu.findItem(R.id.action_user).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Only hides the keyboard. Returning false leaves the item to other handlers.
        getAppActivity().hideSoftKeyboard();

        return result;
    }

    private void performSearch() {
        ((TextView) getView().findViewById(R.id.partyCount)).setHint("0 Found");
        partyAdapter.getFilter().filter(((TextView) getView().findViewById(R.id.txtSearch)).getText());
    }

    Campaign campaign;

    public void selectArea() {
        // Offers the places for the current city field.
        final List<AreaMaster> lstArea = getDbService().getPlaces(null, null, city);
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performSearch();
                    dialog.dismiss();
                }
            }
        };
        String[] values = new String[lstArea.size()];
        boolean[] checked = new boolean[lstArea.size()];
        int cnt = 0;
        for (AreaMaster fv : lstArea) {
            values[cnt] = fv.getValue();
            // Pre-ticks the places whose ids are already in searchParam.areas.
            checked[cnt] = searchParam.areas.contains(fv.getId());
            cnt++;
        }
        final AlertDialog alert = new AlertDialog.Builder(getAppActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_locality))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), buttonListener).setMultiChoiceItems(values, checked,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int position, boolean flag) {
                                // Each toggle edits the area set and re-runs the search at once.
                                // The Done button runs it again and then closes.
                                if (flag)
                                    searchParam.areas.add(lstArea.get(position).getId());
                                else
                                    searchParam.areas.remove(lstArea.get(position).getId());
                                performSearch();
                            }
                        }).create();
        alert.show();
    }

    /**
     * Copies the values in the collection's iteration order. A null element throws when unboxed.
     */
    public static int[] toIntArray(Collection<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list)
            ret[i++] = e.intValue();
        return ret;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 closes this activity. Tab 1 opens the user visit screen and then closes this one.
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

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public CampaignSubmitActivity getMyActivity() {
        return (CampaignSubmitActivity) getActivity();
    }


    /**
     * Renders contact rows and runs the filtered query. It shares resultCount, updateCount,
     * selectedParties, partyTypes and gradeMap with the fragment.
     */
    public class PartySearchAdapter extends SearchAdapter {


        public PartySearchAdapter(DbProvider dbProvider, int layout, Cursor c, String[] from, int[] to, SqlParam param) {
            super(dbProvider, layout, c, from, to, param);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // resultCount was set by the query that produced this cursor. Showing it here rather
            // than in the query keeps the TextView update on the binding thread.
            if (!updateCount) {
                ((TextView) CampaignSelectPartyFragment.this.getView().findViewById(R.id.partyCount)).setHint(resultCount + " Found");
                synchronized (updateCount) {
                    updateCount = true;
                }
            }
            ContactData party = ContactListMapper.mapContactData(cursor);
            party.setPlanDate(CommonUtils.toDate(cursor.getString(17)));
            PartyTypeBean typeBean = new PartyTypeBean();
            // A type id of 0 or less keeps an empty bean. An unknown id gives null from the map,
            // and then the icon is left unchanged.
            if (cursor.getInt(18) > 0) {
                typeBean = partyTypes.get(cursor.getInt(18));
            }
            if (typeBean != null) {
                if (!CommonUtils.isEmpty(typeBean.getColorCode()))
                    try {
                        // An unparsable color code falls back to the fixed blue resource instead
                        // of failing the row.
                        view.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(typeBean.getColorCode()));
                    } catch (Exception e) {
                        view.findViewById(R.id.txtIconBg).setBackgroundColor(getMyActivity().getResources().getColor(com.garvitro.prx.R.color.order_status_blue));

                    }
                ((TextView) view.findViewById(R.id.txtIcon)).setText(StringUtils.upperCase(typeBean.getCode()));
            }

            String name = StringUtils.upperCase(party.getName());
            String category = party.getCategory();
            if (!StringUtils.isEmpty(category)) {
                // Adds the category in brackets, for example "SMITH (A)".
                name = name + " (" + category + ")";
            }

            ((TextView) view.findViewById(R.id.txtArea)).setText(CommonUtils.capitalizeString(party.getArea() + (CommonUtils.isEmpty(party.getCity()) ? "" : "," + party.getCity())));
            ((TextView) view.findViewById(R.id.checkedText1)).setText(CommonUtils.capitalizeString(name));

            TextView txtlastVisit = (TextView) view.findViewById(R.id.txtLastVisit);
            // Text and color are reset first because recycled views keep the last row's values.
            txtlastVisit.setText("");
            txtlastVisit.setTextColor(Color.GRAY);

            if (party.getLastVisitDate() != null) {
                txtlastVisit.setText(getResources().getString(R.string.last_visit) + ": " + CommonUtils.toUserFriendlyDate(context, party.getLastVisitDate(), null, false));
                if (party.getLastVisitDate() != null) {
                    // The visit interval comes from the contact's category. A missing grade or 0
                    // days means the date is never marked red.
                    Integer days = gradeMap.get(party.getCategory());
                    if (days == null) {
                        days = 0;
                    }
                    if (days > 0) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DAY_OF_YEAR, -1 * days);
                        // The date is red when the last visit is older than the interval. For
                        // example, with 30 days and a visit 40 days ago, the date is earlier than
                        // today minus 30, so it turns red.
                        if (CommonUtils.compare(party.getLastVisitDate(), c.getTime()) < 0) {
                            txtlastVisit.setTextColor(Color.parseColor("#FF0000"));
                        }
                    }
                }
            } else {
                txtlastVisit.setText(R.string.no_last_visit);
                // setAllCaps exists only from API level 14.
                if (Build.VERSION.SDK_INT >= 14) //14=Ice Cream Sandwich
                    txtlastVisit.setAllCaps(true);
            }
            // Redrawn from the set on every bind, so recycled rows do not carry another contact's
            // tick.
            if (selectedParties.contains(party.getRemoteId()))
                ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            else
                ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            SqlParam param = getParam();
            // The WHERE clause is rebuilt from the constraint and the current searchParam on every
            // call.
            updateFilterAndParams(constraint, param);
            Cursor c = getDbService().executeSelect(param);
            // Records the count and clears the flag so the next bindView publishes the new total.
            updateCount(c.getCount());
            return c;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            SqlParam param = getParam();
            // Same steps as runQuery: build the filter, execute, then record the count for
            // bindView.
            updateFilterAndParams(constraint, param);
            Cursor c = getDbService().executeSelect(param);
            updateCount(c.getCount());

            return c;
        }

        private void updateCount(int count) {
            // Written from the query path and read in bindView.
            resultCount = count;
            synchronized (updateCount) {
                updateCount = false;
            }

        }

    }

}
