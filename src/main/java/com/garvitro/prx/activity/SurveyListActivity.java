/*
 * Shows the surveys in a list and sends a tapped survey to the next screen. doCreate reads the
 * launch extras fromVisit and contactid, then binds an adapter over an initially empty list.
 * onResume reloads from the database service each time the screen returns to the foreground, so
 * edits made on later screens show up. When the screen was opened from a visit with a positive
 * party id, the list is narrowed to that party's surveys. onItemClick uses the same condition to
 * choose between the question screen and the party list.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.SurveyBean;

import java.util.ArrayList;
import java.util.List;

public class SurveyListActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

    SurveyAdapter mAdapter;
    ListView msgList;
    List<SurveyBean> lst;
    Integer partyId;
    boolean fromVisit;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.survey_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        CharSequence title = getString(R.string.survey_list);
        initToolBar(toolbar, title);
        // contactid defaults to 0 when absent, and a non-positive id makes the screen behave as if
        // it was not opened from a visit, both here and in onItemClick.
        fromVisit = getIntent().getBooleanExtra("fromVisit", false);
        partyId = getIntent().getIntExtra("contactid", 0);
        lst = new ArrayList<>();
        msgList = (ListView) findViewById(R.id.msgLst);
        mAdapter = new SurveyAdapter(getMyApp(), R.layout.survey_list_item, lst);
        msgList.setAdapter(mAdapter);
        msgList.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        lst.clear();
        // The full list is loaded first and only replaced when both conditions hold; for example,
        // fromVisit true with partyId 0 still shows every survey.
        lst = getDbService().getSurvey();
        if (fromVisit) {
            if (partyId > 0) {
                lst = getDbService().getSurvey(partyId);
            }
        }
        // A null result from the service is handled like an empty one: the empty-state message is
        // shown and the adapter is cleared.
        if (lst != null && lst.size() > 0) {
            this.findViewById(R.id.internalMsg).setVisibility(View.GONE);
            // The adapter holds its own rows, so they are replaced here with clear then addAll
            // instead of relying on the lst reference passed at construction, which the
            // assignments above no longer point to.
            mAdapter.clear();
            mAdapter.addAll(lst);
            mAdapter.notifyDataSetChanged();
        } else {
            this.findViewById(R.id.internalMsg).setVisibility(View.VISIBLE);
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SurveyBean survey = (SurveyBean) parent.getItemAtPosition(position);
        // A visit-scoped party skips party selection and goes straight to the questions with that
        // party's id; any other case opens the list of parties for the chosen survey.
        if (fromVisit && partyId > 0) {
            Intent intent = new Intent(this, SurveyQuestionActivity.class);
            intent.putExtra("surveyId", survey.getRemoteId());
            intent.putExtra("partyId", partyId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SurveyPartyListActivity.class);
            intent.putExtra("surveyId", survey.getRemoteId());
            startActivity(intent);
        }

    }

    @Override
    protected boolean enableHome() {
        return false;
    }

    /**
     * Renders each SurveyBean as a title and a total line from the row layout passed in.
     */
    private class SurveyAdapter extends ArrayAdapter<SurveyBean> {

        int resourceId;
        Context context;
        List<SurveyBean> selected = new ArrayList<>();

        public SurveyAdapter(Context context, int textViewResourceId, List<SurveyBean> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            this.context = context;
            selected = selected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            // A recycled row is reused as is; only when the list has none to offer is a new one
            // inflated.
            if (row == null) {
                row = getRowView(parent.getContext(), parent, position);
            }
            SurveyBean target = getItem(position);

            TextView lblText = (TextView) row.findViewById(R.id.lblTitle);
            // Concatenating with an empty string turns a null title into the text null instead of
            // passing null to setText.
            lblText.setText("" + target.getTitle());

            TextView lblTotal = (TextView) row.findViewById(R.id.lblTotal);
            // The total is shown after the localized total label, separated by a space.
            lblTotal.setText(getResources().getString(R.string.total) + " " + target.getTotal());

            return row;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

}
