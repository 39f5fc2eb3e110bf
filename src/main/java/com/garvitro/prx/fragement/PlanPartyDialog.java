/*
 * Shows a dialog with a searchable, multi-select list of parties and writes the choice straight
 * into the list the caller passed in. createInstance stores the full party list, the caller's
 * selection list, a listener and a database handle. onCreateView marks the already selected remote
 * ids, copies the full list into the adapter's backing list, and wires up row clicks, the search
 * box and the Done button. Each row click moves a party into or out of the id set and the
 * selection lists, and typing runs the adapter's filter over the full list. Done dismisses the
 * dialog and calls the listener with a map whose "close" entry is true.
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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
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

public class PlanPartyDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    DCR uvb;
    PartyAdapter oAdapter;
    View view;
    private OnDataChangeListener dataChangeListner;
    Product product;
    Map<Integer, View> expView = new HashMap<>();
    /**
     * Remote ids of the chosen parties. getView and onItemClick read check state from this set,
     * not from the lists, so a party counts as chosen by its id rather than by its object.
     */
    final Set<Integer> selParties = new HashSet<>();
    /**
     * Parties toggled on through row clicks in this dialog; only onItemClick adds to it or removes
     * from it.
     */
    List<ContactData> selected = new ArrayList<>();
    List<ContactData> lst = new ArrayList<>();
    /**
     * When createInstance gets a non-null list, this is that same list object, so each add or
     * remove in onItemClick shows up in the caller's list without anything being returned.
     */
    List<ContactData> selectedParties = new ArrayList<>();
    /**
     * Backing list of the adapter. It is a copy of lst, so the filter's clear() on the adapter
     * empties only this list, while performFiltering still reads the full, unchanged lst.
     */
    List<ContactData> mOrignalList = new ArrayList<>();
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

    DbInvoker dbService;

    /**
     * The values are stored in plain fields, not in a Bundle, so they exist only in this instance;
     * that is why onCreate dismisses a dialog the system re-creates without them.
     */
    public static PlanPartyDialog createInstance(List<ContactData> lst, List<ContactData> selectedParties, OnDataChangeListener dataChangeListner, DbInvoker dbService) {
        final PlanPartyDialog oDialog = new PlanPartyDialog();
        oDialog.dataChangeListner = dataChangeListner;
        oDialog.dbService = dbService;
        oDialog.lst = lst;
        oDialog.selectedParties = selectedParties;
        return oDialog;
    }

    protected AddPlanActivity getMyActivity() {
        return (AddPlanActivity) getActivity();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.select_parties));
        // Party type colours and labels come from the hosting AddPlanActivity's database service,
        // not from the dbService field. getView looks them up by party type id, so they must be
        // loaded before the adapter draws any rows.
        partyTypes.putAll(getMyActivity().getDbService().getPartyTypesMap());
        view = inflater.inflate(R.layout.with_party_dialog, container);
        Toolbar mActionBarToolbar = (Toolbar) view.findViewById(R.id.my_awesome_toolbar);
        mActionBarToolbar.setVisibility(View.GONE);
        view.findViewById(R.id.btnDone).setOnClickListener(this);

        // A null selection starts as an empty list. Otherwise each preselected party's remote id
        // seeds selParties, so those rows are drawn checked from the start.
        if (selectedParties == null) {
            selectedParties = new ArrayList<>();
        } else {
            for (ContactData tmp : selectedParties) {
                selParties.add(tmp.getRemoteId());
            }
        }
        // The adapter gets a copy rather than lst itself, because filtering clears and refills the
        // adapter's list.
        mOrignalList.addAll(lst);
        oAdapter = new PartyAdapter(getMyActivity(), R.layout.plan_party_list_item, mOrignalList, selectedParties);
        ListView oLstArea = (ListView) view.findViewById(R.id.lstArea);
        oLstArea.setAdapter(oAdapter);
        oLstArea.setTextFilterEnabled(true);
        oLstArea.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        oLstArea.setOnItemClickListener(this);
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
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {

            Map<String, Object> data = new HashMap<>();
            data.put("close", true);
            this.dismiss();
            // The dialog is dismissed before the listener runs. The listener gets only the close
            // flag, since the chosen parties are already in the caller's list.
            dataChangeListner.refresh(data);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View childView, int position, long id) {
        ContactData spinnerData = (ContactData) parent.getItemAtPosition(position);
        // Toggles by remote id: a chosen party is unchecked and dropped from the id set and both
        // lists, and any other party is checked and added to all three. The check image on the
        // tapped row is set here so it changes at once; getView redraws it from selParties
        // whenever the row is rebound or recycled.
        if (selParties.contains(spinnerData.getRemoteId())) {
            ((ImageView) childView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
            selected.remove(spinnerData);
            selParties.remove(spinnerData.getRemoteId());
            selectedParties.remove(spinnerData);
        } else {
            ((ImageView) childView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            selParties.add(spinnerData.getRemoteId());
            selected.add(spinnerData);
            selectedParties.add(spinnerData);

        }


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke starts a new filter run with the whole current text, and empty text
        // restores the full list.
        oAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Row adapter for the party list. It takes selection state from the dialog's selParties and
     * party type badges from its partyTypes map, so both must be filled before rows are drawn.
     */
    private class PartyAdapter extends ArrayAdapter<ContactData> {
        int resourceId;
        Context context;
        boolean isChk = false;
        List<ContactData> mclLst = new ArrayList<>();
        List<ContactData> selected = new ArrayList<>();

        public PartyAdapter(Context context, int resourceId,
                            List<ContactData> objects, List<ContactData> selected) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.context = context;
            this.selected = selected;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text, icon, colour and check image below is set on each
            // call; otherwise a reused row would keep the previous party's values.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            ContactData data = getItem(position);
            TextView txtAreaName = (TextView) convertView.findViewById(R.id.checkedText1);
            txtAreaName.setText(data.getName());

            TextView txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
            // Joins clinic name, city and area with single spaces and shows a null part as empty.
            // For example, a null clinic, city "Pune" and area "Kothrud" give " Pune Kothrud".
            txtDistance.setText(CommonUtils.emptyIfNull(data.getClinicName())
                    + " " + CommonUtils.emptyIfNull(data.getCity())
                    + " " + CommonUtils.emptyIfNull(data.getArea()));
            String type;
            // 1 = doctor, 2 = chemist, anything else = stockist
            if (data.getType() == 1) {
                type = "D";
            } else if (data.getType() == 2) {
                type = "C";
            } else {
                type = "S";
            }

            if ("D".equalsIgnoreCase(type)) {
                ((ImageView) convertView.findViewById(R.id.imgDcs)).setImageResource(R.drawable.ic_doctor);
            } else if ("C".equalsIgnoreCase(type)) {
                ((ImageView) convertView.findViewById(R.id.imgDcs)).setImageResource(R.drawable.ic_chemist);
            } else if ("S".equalsIgnoreCase(type)) {
                ((ImageView) convertView.findViewById(R.id.imgDcs)).setImageResource(R.drawable.ic_stockiest);
            } else {
                ((ImageView) convertView.findViewById(R.id.imgDcs)).setVisibility(View.INVISIBLE);
            }
            PartyTypeBean partyTypeObj = null;
            // Only a positive party type id is looked up. A null, zero or negative id, or an id
            // missing from partyTypes, leaves partyTypeObj null, which gives the blue background
            // and no letter.
            if (data.getPartyTypeId() != null && data.getPartyTypeId() > 0) {
                partyTypeObj = partyTypes.get(data.getPartyTypeId());
            }

            // The badge letter is the first character of the party type label in upper case; for
            // example, the label "retailer" shows "R".
            if (partyTypeObj != null) {

                if (!CommonUtils.isEmpty(partyTypeObj.getColorCode())) {
                    // Color.parseColor throws IllegalArgumentException on text it cannot read,
                    // such as "notacolor", so a bad code falls back to the same blue used when no
                    // code is set. A code of "#FF0000" gives red.
                    try {
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(partyTypeObj.getColorCode()));
                    } catch (Exception e) {
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.order_status_blue));
                    }
                } else {
                    convertView.findViewById(R.id.txtIconBg).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.order_status_blue));
                }
                ((TextView) convertView.findViewById(R.id.txtIcon)).
                        setText(partyTypeObj.getLabel().substring(0, 1).toUpperCase());
            } else {
                convertView.findViewById(R.id.txtIconBg).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.order_status_blue));
                ((TextView) convertView.findViewById(R.id.txtIcon)).setText("");
            }
            // Check state is read from the id set, so chosen parties stay checked after filtering
            // or scrolling.
            if (selParties.contains(data.getRemoteId())) {

                ((ImageView) convertView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
                isChk = true;
            } else {
                ((ImageView) convertView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
                isChk = false;
            }


            return convertView;
        }


        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);

            return rowView;
        }


        /**
         * A new Filter is built on each call, so each keystroke gets its own instance. Android's
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence charSequence,
                                              FilterResults filterResults) {

                    // Clearing and refilling act on mOrignalList, the adapter's copy, and never on
                    // lst, which the next filter run reads.
                    oAdapter.clear();  //clear the adapter
                    oAdapter.addAll((List<ContactData>) filterResults.values);  //add every element from the filter to the adapter

                    oAdapter.notifyDataSetChanged(); //notify that adapter data-set have been changed
                }

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();


                    List<ContactData> filteredList = new ArrayList<>();  //this will be our result
                    List<ContactData> selectedList = new ArrayList<>();

                    List<ContactData> list = lst;

                    // with a search text, keep only parties whose name contains it
                    if (charSequence != null && charSequence.length() != 0) {
                        CharSequence like = charSequence.toString().toLowerCase();

                        // The match is a case-insensitive substring test on the name only. For
                        // example, "sha" matches "Dr. Shah" and "Akshay", but not a party whose
                        // clinic name alone contains it.
                        for (int i = 0; i < lst.size(); i++) {
                            if (lst
                                    .get(i).getName().toLowerCase()
                                    .contains(like.toString())) {
                                filteredList.add(lst
                                        .get(i));
                            }

                        }

                        filterResults.count = filteredList.size();

                        filterResults.values = filteredList;

                    } else {
                        // no search text: show the full list
                        filterResults.count = list.size();
                        // The full lst is passed as it is; publishResults copies its items into
                        // the adapter's own list, so lst itself stays unchanged.
                        filterResults.values = list;
                    }
                    return filterResults;
                }


            };
        }

    }
}
