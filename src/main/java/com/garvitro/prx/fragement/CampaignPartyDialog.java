/*
 * Shows a dialog that lets the user search a given list of contacts by name and tick or untick
 * parties for a campaign. createInstance stores the contacts, the caller's selected-party list and
 * a change listener. onCreateView seeds a set of selected remote ids from that list and binds the
 * contacts to a filterable adapter. Taps toggle a contact in the id set and in the caller's list,
 * and rows draw their tick from the set. The search box runs the adapter's filter. Done closes the
 * dialog and calls the listener with a "close" flag.
 */
package com.garvitro.prx.fragement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.CampaignSubmitActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CampaignPartyDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {


    Product product;
    DCR dcr;
    DbInvoker dbService;
    private OnDataChangeListener dataChangeListner;

    View view;
    PartyAdapter oAdapter;
    /**
     * selParties holds the selected remote ids. getView and onItemClick use it to decide ticked
     * versus unticked, so it is the selection the screen shows.
     */
    Map<Integer, View> expView = new HashMap<>();
    final Set<Integer> selParties = new HashSet<>();
    List<ContactData> selected = new ArrayList<>();
    /**
     * lst is the unfiltered source list from createInstance. The filter always searches this list,
     * never the adapter's current contents.
     */
    List<ContactData> lst = new ArrayList<>();
    List<ContactData> selectedParties = new ArrayList<>();
    /**
     * Backing list handed to the adapter, kept apart from lst so the adapter's clear() in
     * publishResults never empties the search source.
     */
    List<ContactData> mOrignalList = new ArrayList<>();
    /**
     * Maps party type id to its bean for the row badge colour and letter. It is filled in
     * onCreateView.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

    /**
     * The selected list is kept by reference, so the add and remove calls in onItemClick change
     * the caller's own list.
     */
    public static CampaignPartyDialog createInstance(List<ContactData> contacts, List<ContactData> selectedParties, OnDataChangeListener dataChangeListner, DbInvoker dbService){

        CampaignPartyDialog form=new CampaignPartyDialog();
        form.dataChangeListner=dataChangeListner;
        form.dbService=dbService;
        form.lst=contacts;
               form.selectedParties=selectedParties;
        return form;
    }


    protected CampaignSubmitActivity getMyActivity() {
        return (CampaignSubmitActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (dataChangeListner == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        getDialog().setTitle(getResources().getString(R.string.select_parties));
        partyTypes.putAll(getMyActivity().getDbService().getPartyTypesMap());
        view = inflater.inflate(R.layout.with_party_dialog, container);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.my_awesome_toolbar);
        toolbar.setVisibility(View.GONE);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        // A null selection is replaced by a new list that the caller never sees. Otherwise each
        // already-selected contact's remote id is copied into selParties so its row starts ticked.
        if(selectedParties==null)
        {
            selectedParties=new ArrayList<>();
        }
        else {

            for (ContactData oData : selectedParties)
            {
                selParties.add(oData.getRemoteId());

            }
        }

        // The copy gives the adapter its own list. It starts with all contacts, and later
        // filtering replaces its contents.
        mOrignalList.addAll(lst);
        oAdapter = new PartyAdapter(getMyActivity(), R.layout.plan_party_list_item, mOrignalList,selectedParties);

        ListView lstArea = (ListView) view.findViewById(R.id.lstArea);
        lstArea.setAdapter(oAdapter);
        lstArea.setTextFilterEnabled(true);
        lstArea.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lstArea.setOnItemClickListener(this);
        view.findViewById(R.id.txtDCSSearch).setVisibility(View.VISIBLE);
        ((EditText) view.findViewById(R.id.txtDCS)).addTextChangedListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @SuppressLint("UseSparseArrays")
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnDone) {

            // dismiss runs before the listener gets params with "close" set to true. The selection
            // itself has already reached the caller through the shared selectedParties list.
            Map<String,Object> params=new HashMap<>();
            params.put("close",true);
            dismiss();
            dataChangeListner.refresh(params);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

  // Toggles the tapped contact. Membership is tested by remote id in selParties, and the same
  // change goes to selected and selectedParties. The tick image is updated on the tapped view
  // directly, without a full adapter redraw.
  ContactData cd = (ContactData) parent.getItemAtPosition(position);
        ImageView selImg = (ImageView) view.findViewById(R.id.chkGreen);
        if (selParties.contains(cd.getRemoteId())) {
            selImg.setImageResource(R.drawable.unchecked);
            selected.remove(cd);
            selParties.remove(cd.getRemoteId());
            selectedParties.remove(cd);
        } else {
            selImg.setImageResource(R.drawable.checked);
            selParties.add(cd.getRemoteId());
            selected.add(cd);
            selectedParties.add(cd);
        }


    }


    private class PartyAdapter extends ArrayAdapter<ContactData> {

        List<ContactData> selected = new ArrayList<ContactData>();
        boolean isChk = false;
        List<ContactData> mclLst = new ArrayList<>();
        int resourceId;
        Filter partyFilter;

        Context context;

        public PartyAdapter(Context context, int resourceId, List<ContactData> items,List<ContactData> selectedParties ) {
            super(context, resourceId, items);
            this.resourceId = resourceId;
            this.context = context;

            this.selected = selectedParties;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater oInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View returnView = oInflater.inflate(resourceId, parent, false);
            return returnView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent,
                        position);
            }
            ContactData item = getItem(position);

            ((TextView) convertView.findViewById(R.id.checkedText1)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.txtDistance)).setText(CommonUtils.emptyIfNull(item.getClinicName()) + " " + CommonUtils.emptyIfNull(item.getCity()) + " " + CommonUtils.emptyIfNull(item.getArea()));
            // Type 1 maps to doctor (D), 2 to chemist (C), and every other value to stockist (S).
            String type = item.getType() == 1 ? "D" : item.getType() == 2 ? "C" : "S";

            if ("D".equalsIgnoreCase(type)) {

                ((ImageView) convertView.findViewById(R.id.imgDcs)).setImageResource(R.drawable.ic_doctor);
            } else if ("C".equalsIgnoreCase(type)) {
                ((ImageView) convertView.findViewById(R.id.imgDcs)).setImageResource(R.drawable.ic_chemist);
            } else if ("S".equalsIgnoreCase(type)) {
                ((ImageView) convertView.findViewById(R.id.imgDcs)).setImageResource(R.drawable.ic_stockiest);
            } else
                ((ImageView) convertView.findViewById(R.id.imgDcs)).setVisibility(View.INVISIBLE);


            PartyTypeBean oBean = null;

            // Only a positive party type id is looked up. Without a matching bean the badge
            // background falls back to order_status_blue.
            if (item.getPartyTypeId() != null && item.getPartyTypeId() > 0) {

                oBean = partyTypes.get(item.getPartyTypeId());
            }
            if (oBean != null) {
                if (!CommonUtils.isEmpty(oBean.getColorCode())) {
                    // A colour code that Color.parseColor rejects throws, and the catch falls back
                    // to the same blue.
                    try {
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(oBean.getColorCode()));
                    } catch (Exception pe) {
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_blue));
                    }
                }

                ((TextView) convertView.findViewById(R.id.txtIcon)).setText(oBean.getLabel().substring(0, 1).toUpperCase());
            } else
                convertView.findViewById(R.id.txtIconBg).setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_blue));


            isChk = false;

            // The tick is taken from selParties on every bind, so recycled rows and filtered
            // results show the right selection state.
            if (selParties.contains(item.getRemoteId())) {
                ((ImageView) convertView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
                isChk = true;
            } else
                ((ImageView) convertView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);



            return convertView;
        }

        @Override
        public Filter getFilter() {
            // The filter is created once and reused, so each search goes through the same Filter
            // instance.
            if (partyFilter == null) partyFilter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Replaces the adapter contents with the result list. This clears mOrignalList
                    // and not lst, so later searches still see every contact.
                    oAdapter.clear();
                    oAdapter.addAll((List) results.values);
                    oAdapter.notifyDataSetChanged();
                }


                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Filter.FilterResults oResult = new Filter.FilterResults();


                    List<ContactData> mcLst = new ArrayList<>();

                    List<ContactData> lstData = new ArrayList<>();
                    // The initial empty list is discarded, and lst is used directly. An empty
                    // constraint returns lst itself, which restores the full list.
                    lstData = lst;

                    if (constraint == null || constraint.length() == 0) {
                        oResult.count = lstData.size();
                        oResult.values = lstData;
                    } else {
                        // Matching is a case-insensitive substring test on the name. For example,
                        // "ram" matches "Sriram" and "RAMESH".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < lst.size(); i++) {
                            ContactData dataNames = lst.get(i);
                            if (dataNames.getName().toLowerCase()

                                    .contains(constraint.toString()))
                                mcLst.add(lst.get(i));
                        }

                        oResult.count = mcLst.size();
                        oResult.values = mcLst;
                    }
                    return oResult;
                }


            };
            return partyFilter;
        }


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every keystroke filters again with the whole current text, and the Filter publishes the
        // newest results.
        oAdapter.getFilter().filter(s.toString());

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

}
