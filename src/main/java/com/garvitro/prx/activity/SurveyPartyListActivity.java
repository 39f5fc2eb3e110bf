/*
 * Lists the parties attached to one survey, filters them by a search box and opens a party's
 * survey questions. doCreate caches the party types by id, reads surveyId from the launch intent,
 * and wires the list adapter and the text watcher. onResume calls getParties, which reloads
 * mOrignalList from the database service and refills the adapter. Typing runs PartyAdapter's
 * filter, which searches mOrignalList off the main thread and replaces the adapter rows when
 * results are published. Each row's icon colour and letter come from the party's type.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.PartyVisitBean;
import com.garvitro.prx.model.SurveyParty;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyPartyListActivity extends AbstractActivity implements AdapterView.OnItemClickListener, TextWatcher {

    PartyAdapter mAdapter;
    ListView msgList;
    EditText searchbox;
    Integer surveyId;
    /**
     * Full list from the last load; the filter always searches this list, not the rows the adapter
     * currently shows.
     */
    List<PartyVisitBean> mOrignalList = new ArrayList<>();
    List<SurveyParty> partylst = new ArrayList<>();
    /**
     * Party types keyed by type id, filled once in doCreate and read by getView for each row's
     * icon.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.survey_party_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        CharSequence title = getString(R.string.survey_party_list);
        initToolBar(toolbar, title);
        partyTypes.putAll(getDbService().getPartyTypesMap());
        searchbox = (EditText) findViewById(R.id.searchFilter);
        surveyId = getIntent().getIntExtra("surveyId", 0);
        msgList = (ListView) findViewById(R.id.msgLst);
        mAdapter = new PartyAdapter(getMyApp(), R.layout.survey_party_list_item, new ArrayList<PartyVisitBean>());
        msgList.setAdapter(mAdapter);
        msgList.setOnItemClickListener(this);
        searchbox.addTextChangedListener(this);

    }

    public void getParties() {
        mAdapter.clear();
        mOrignalList.clear();
        // The field is reassigned to the service's list, so the filter reads the newest load from
        // here on.
        mOrignalList = getDbService().getSurveyParties(surveyId);
        // With no parties, the list container is hidden and the empty message shown; otherwise the
        // reverse.
        if (mOrignalList.size() <= 0) {
            findViewById(R.id.internalMsg).setVisibility(View.VISIBLE);
            findViewById(R.id.lstContainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.internalMsg).setVisibility(View.GONE);
            findViewById(R.id.lstContainer).setVisibility(View.VISIBLE);
        }
        // The adapter is refilled with every party, so text left in the search box does not narrow
        // the list again until it next changes.
        mAdapter.addAll(mOrignalList);
    }


    @Override
    protected void onResume() {
        super.onResume();
        getParties();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's own tracking, party and survey ids are passed on, so the survey id
        // comes from the item rather than from this screen's surveyId field.
        PartyVisitBean target = (PartyVisitBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, SurveyQuestionActivity.class);
        intent.putExtra("trackingId", target.getTrackingId());
        intent.putExtra("partyId", target.getPartyId());
        intent.putExtra("surveyId", target.getSurveyId());
        startActivity(intent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change filters with the whole current text; an empty box restores the full list
        // through the filter's empty-constraint branch.
        mAdapter.getFilter().filter(s.toString());
    }

    /**
     * Required by TextWatcher; filtering needs only onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected boolean enableHome() {
        return false;
    }

    /**
     * Adapter whose rows show party name, time, area and a coloured type initial, with filtering
     * over mOrignalList.
     */
    private class PartyAdapter extends ArrayAdapter<PartyVisitBean> {

        int resourceId;
        Context context;
        Filter mFilter;

        public PartyAdapter(Context context, int textViewResourceId, List<PartyVisitBean> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            if (row == null) {
                row = getRowView(parent.getContext(), parent, position);
            }
            PartyVisitBean target = getItem(position);
            PartyTypeBean category = null;
            // A type is looked up only for a non-null, positive id that is present in the map;
            // otherwise category stays null and the default blue background with a blank letter is
            // used.
            if (target.getPartyTypeId() != null && target.getPartyTypeId() > 0 && partyTypes.get(target.getPartyTypeId()) != null) {
                category = partyTypes.get(target.getPartyTypeId());
            }
            TextView lblText = (TextView) row.findViewById(R.id.lblreportDoc);
            lblText.setText(target.getPartyName());

            if (category != null) {
                // An empty colour code leaves the background the row view already has. A code that
                // Color.parseColor rejects, for example text that is neither in # hex form nor a
                // colour name it knows, falls back to the default blue.
                if (!CommonUtils.isEmpty(category.getColorCode())) {
                    try {
                        row.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(category.getColorCode()));
                    } catch (Exception ex) {
                        row.findViewById(R.id.txtIconBg).setBackgroundColor(context.getResources().getColor(R.color.order_status_blue));
                    }
                }
                ((TextView) row.findViewById(R.id.txtIcon)).setText(category.getLabel().substring(0, 1));
            } else {
                row.findViewById(R.id.txtIconBg).setBackgroundColor(context.getResources().getColor(R.color.order_status_blue));
                ((TextView) row.findViewById(R.id.txtIcon)).setText("");
            }
            lblText = (TextView) row.findViewById(R.id.lblrepTime);
            lblText.setText(CommonUtils.emptyIfNull(target.getTime()));
            // The two visit icons in the row layout are hidden for every party in this list.
            row.findViewById(R.id.imgVisit).setVisibility(View.GONE);
            row.findViewById(R.id.imgVisitPlan).setVisibility(View.GONE);
            lblText = (TextView) row.findViewById(R.id.lblWorkArea);
            lblText.setText(target.getArea());
            return row;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }

        // Matches the search text against party name and area, case-insensitively
        @Override
        public Filter getFilter() {
            // One Filter is created and reused, so each new search supersedes any pending one.
            if (mFilter == null) mFilter = new Filter() {
                // The worker-thread search returns mOrignalList itself when the query is empty.
                // Otherwise it joins name and area with a space, lower-cases both sides and keeps
                // substring matches. For example, the query Nor matches party Apex in area North
                // Zone because apex north zone contains nor. A query that spans the join, such as
                // x n, also matches.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<PartyVisitBean> filterlst = new ArrayList<>();
                    if (constraint == null || constraint.length() == 0) {
                        results.count = mOrignalList.size();
                        results.values = mOrignalList;
                    } else {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOrignalList.size(); i++) {
                            PartyVisitBean visitPlan = mOrignalList.get(i);
                            String data = visitPlan.getPartyName() + " " + mOrignalList.get(i).getArea();
                            data = data.toLowerCase();
                            if (data.contains(constraint.toString())) {
                                filterlst.add(mOrignalList.get(i));
                            }
                        }
                        results.count = filterlst.size();
                        results.values = filterlst;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence contraint, FilterResults results) {
                    // publishResults runs on the main thread and swaps in whichever list
                    // performFiltering returned, full or filtered.
                    mAdapter.clear();
                    mAdapter.addAll((List<PartyVisitBean>) results.values);
                    mAdapter.notifyDataSetChanged();
                }
            };
            return mFilter;
        }
    }

}
