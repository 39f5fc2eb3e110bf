/*
 * Lists the contacts attached to one campaign inside CampaignSubmitActivity, using the campaign
 * and party-type ids from the fragment arguments and rows from the database service.
 * onActivityCreated sets up the toolbar and fills the list through CampaignAdapter, or shows an
 * empty-data message. It also wires the floating button to open the add-party screen with the same
 * two ids. Every row takes its colour and badge from the one party type loaded here, so partyType
 * must be set before the list draws.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.CampaignSubmitActivity;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CampaignPartyFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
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
		

		// Bundle.getLong returns 0 for a missing key, so whenever arguments exist partyTypeId is
		// non-null and the party-type lookup below runs.
		if (getArguments() != null) {
			campaignId = getArguments().getLong("campaignId");
			partyTypeId = getArguments().getLong("partyTypeId");
		}
		List<ContactData> campaignPartyDetails = getDbService().getCampaignPartyDetails(campaignId);
		if(partyTypeId!=null){
			// The Long is turned into an int through its decimal text, for example 12L becomes
			// "12" and then 12.
			partyType = getDbService().getPartyTypesById(CommonUtils.toInt(""+partyTypeId));
			getMyActivity().getSupportActionBar().setTitle(partyType.getLabel());
			
			
		}
		// An adapter is only set when rows exist; with none, the list stays empty and the no-data
		// text is shown instead.
		if(campaignPartyDetails.size()>0){
			oAdapter = new CampaignAdapter(getActivity(), R.layout.multi_select_party_list_item, campaignPartyDetails);
			ListView lv = (ListView) getView().findViewById(R.id.lst_campaign);
			lv.setAdapter(oAdapter);
			lv.setOnItemClickListener(this);
		}else{
			getView().findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
		}
		getView().findViewById(R.id.action_button).setVisibility(View.VISIBLE);
		FloatingActionButton actionButton=(FloatingActionButton)getView().findViewById(R.id.action_button);
		Campaign camp=getDbService().getCampaignById(campaignId);
		// A campaign with status 2 gets no visible add button, although the listener below is
		// still attached.
		if(camp!=null && camp.getStatus()==2)
			actionButton.setVisibility(View.GONE);
		actionButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle b = new Bundle();
						b.putLong("campaignId", campaignId);
						// The same ids are passed on so the add-party screen works on this
						// campaign and party type.
						b.putLong("partyTypeId", partyTypeId);
						getMyActivity().openCampaignAddPartyFragment(CampaignPartyFragment.this, b);
					}

				});
		// The flag is cleared before the automatic click because the arguments bundle stays with
		// the fragment, so recreating the view would otherwise open the add screen again.
		if(getArguments()!=null && getArguments().getBoolean("create")){
			getArguments().putBoolean("create", false);
			((FloatingActionButton)getView().findViewById(R.id.action_button)).performClick();
		}
	
	}

	/**
	 * Casts the host activity, so this fragment only works inside CampaignSubmitActivity.
	 */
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
	final Set<Integer> selParties = new HashSet<Integer>();
	CampaignAdapter oAdapter;
	PartyTypeBean partyType;
	List<ContactData> selectedParties = new ArrayList<ContactData>();
	List<CodeValue> reportee = new ArrayList<CodeValue>();
	int checked=-1;
	Long campaignId;
	Long partyTypeId;
	Map<Integer, PartyTypeBean> partyTypes=new HashMap<Integer, PartyTypeBean>();
	StringBuilder address;
	String tdate,city;
	/**
	 * Binds ContactData rows to the given layout and styles them all with the fragment's shared
	 * partyType.
	 */
	private class CampaignAdapter extends ArrayAdapter<ContactData> {
		int resourceId;
		Context context;

		public CampaignAdapter(Context context, int resourceId,
				List<ContactData> items) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered, so every field below is
			// reset on each call to avoid showing a previous row's data.
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}
			ContactData stk = getItem(position);
			
			if (partyType != null) {
				// Color.parseColor throws on text it cannot read, and the catch then falls back to
				// the blue status colour.
				if (!CommonUtils.isEmpty(partyType.getColorCode()))
					try {
						convertView
								.findViewById(R.id.txtIconBg)
								.setBackgroundColor(
										Color.parseColor(partyType
												.getColorCode()));
					} catch (Exception e) {
						convertView
						.findViewById(R.id.txtIconBg)
						.setBackgroundColor(getMyActivity().getResources()
								.getColor(R.color.order_status_blue));
					}
				if (partyType.getCode() != null) {
					((TextView) convertView.findViewById(R.id.txtIcon))
							.setText(partyType.getCode()
									.toUpperCase());
				}

			}
			// For name "ram" and category "Retail" the title becomes "RAM (Retail)" before
			// capitalizeString runs on it.
			String title = StringUtils.upperCase(stk.getName());
			if(!StringUtils.isEmpty(stk.getCategory()))
				title+=" ("+stk.getCategory()+")";
			((TextView) convertView.findViewById(R.id.txtArea))
			.setText(CommonUtils.capitalizeString(stk.getArea()+(CommonUtils.isEmpty(stk.getCity())?"":","+stk.getCity())));
	((TextView) convertView.findViewById(R.id.checkedText1))
			.setText(CommonUtils.capitalizeString(title));

			TextView txt = (TextView) convertView
					.findViewById(R.id.txtLastVisit);
			// The last-visit text is cleared and the green check hidden on every row, so recycled
			// rows never keep them.
			txt.setText("");
			txt.setTextColor(Color.GRAY);
			((ImageView)convertView.findViewById(R.id.chkGreen)).setVisibility(View.GONE);
			return convertView;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the ListView adds the row to itself.
			View rowView = inflater.inflate(resourceId, parent, false);

			return rowView;
		}
	}
	/**
	 * Row clicks and the fragment's own click listener do nothing; only the floating button acts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	@Override
	public void onClick(View v) {
			
		
	}
}
