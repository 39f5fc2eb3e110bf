/*
 * Shows the campaigns stored in the local database and, when one is chosen, asks the
 * CampaignSubmitActivity host to open the campaign party screen for it. onActivityCreated sets up
 * the toolbar, loads campaigns into an ArrayAdapter-based list, or shows a no-data label when
 * there are none. A campaign name passed as the "campaign" argument opens that campaign straight
 * away. A list tap and that argument both go through selectParty, which packs the campaign's
 * remote id and party type id into a bundle for the activity.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Typeface;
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
import com.garvitro.prx.activity.CampaignSubmitActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CampaignListFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    List<ContactData> selectedContacts;
    DbInvoker dbService;
    Integer partyId;
    CampaignAdapter oAdapter;
    int uId= 0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);

        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(getMyActivity().getResources().getString(R.string.campaign));
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
                getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        selectedContacts = new ArrayList<>();
        // With no campaigns the list gets no adapter or click listener, and only the no-data label
        // is shown.
        List<Campaign> oCamps = getDbService().getCampaignDetails();
        if (oCamps.size() > 0) {
            oAdapter = new CampaignAdapter(getActivity(), R.layout.list_campaign_items, oCamps);
            ListView lstArea = (ListView) getView().findViewById(R.id.lst_campaign);
            lstArea.setAdapter(oAdapter);
            lstArea.setOnItemClickListener(this);
        } else
            getView().findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);


        // A non-empty "campaign" argument skips the manual choice. The campaigns are read again
        // and compared by name.
        if (getArguments() != null && !CommonUtils.isEmpty(getArguments().getString("campaign"))) {
            List<Campaign> lst = getDbService().getCampaignDetails();

            for (Campaign oC : lst) {
                // The name comparison ignores case, and the first match wins: break stops after
                // one selectParty call, so duplicate names open only the first.
                if (oC.getName().equalsIgnoreCase(getArguments().getString("campaign"))) {
                    selectParty(oC);
                    break;
                }
            }

        }

    }

    public CampaignSubmitActivity getMyActivity() {
        return (CampaignSubmitActivity) getActivity();
    }

    public CampaignSubmitActivity getAppContext() {
        return (CampaignSubmitActivity) getActivity();
    }


    @Override
    protected int getResourceId() {
        return R.layout.campaign_list;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Campaign oC = (Campaign) parent.getItemAtPosition(position);
        selectParty(oC);

    }

    /**
     * Hands navigation to the activity with campaignId and partyTypeId as longs. Any screen that
     * reads this bundle must use these two keys.
     */
    public void selectParty(Campaign oC) {
        Bundle oB = new Bundle();
        oB.putLong("campaignId", oC.getRemoteId());
        oB.putLong("partyTypeId", oC.getPartyTypeId());
        getMyActivity().openCampaignPartyFragment(CampaignListFragment.this, oB);
    }

    private class CampaignAdapter extends ArrayAdapter<Campaign> {
        int resourceId;

        Context context;

        public CampaignAdapter(Context context, int resourceId, List<Campaign> items) {
            super(context, resourceId, items);
            this.resourceId = resourceId;
            this.context = context;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater oInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View returnView = oInflater.inflate(resourceId, parent, false);
            return returnView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is, so every field below is set on each call to
            // overwrite the previous row's values.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent,
                        position);
            }

            Campaign item = getItem(position);

            ((TextView) convertView.findViewById(R.id.lblAlertDate)).setText("Min " + item.getMinPartyCount() + " - Max " + item.getMaxPartyCount());
            ((TextView) convertView.findViewById(R.id.lblAlertName)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.lblAlertName)).setTypeface(null, Typeface.BOLD);
            ((TextView) convertView.findViewById(R.id.lblAlertMsg)).setText(item.getDescription());

            String status = "";
            // Status codes map to a label and a colour: 0 is Created in grey, 1 is Submitted in
            // blue, and 2 is Approved in green. Any other value, including negative ones, is shown
            // as Rejected in red.
            if (item.getStatus() == 0) {
                status = "Created";
                ((TextView) convertView.findViewById(R.id.lblStatus)).setTextColor(getResources().getColor(R.color.greyed_out));
            } else if (item.getStatus() == 1) {
                status = "Submitted";
                ((TextView) convertView.findViewById(R.id.lblStatus)).setTextColor(getResources().getColor(R.color.blue));
            } else if (item.getStatus() == 2) {
                status = "Approved";
                ((TextView) convertView.findViewById(R.id.lblStatus)).setTextColor(getResources().getColor(R.color.holo_green_dark));
            } else {

                ((TextView) convertView.findViewById(R.id.lblStatus)).setTextColor(getResources().getColor(R.color.red));
                status = "Rejected";
            }
            ((TextView) convertView.findViewById(R.id.lblStatus)).setText(status);


            return convertView;
        }

    }


}
