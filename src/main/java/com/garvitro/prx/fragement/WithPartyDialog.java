/*
 * Shows the work-with parties of the current DCR as a checklist and records which of them are
 * selected. Selection lives in selParties, keyed by contact id and seeded from the DCR's contacts;
 * the adapter reads it to draw each check mark. Tapping a selected party clears it at once, while
 * tapping an unselected one opens DCRRemarkDialog, and afterRemark marks a party selected. The
 * floating button hands selParties to the activity and sends WORK_WITH.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WithPartyDialog extends AbstractFragment implements
        AdapterView.OnItemClickListener {
    PartyAdapter oAdapter;

    Map<Integer, View> expView = new HashMap<Integer, View>();
    /**
     * Contact ids of the checked parties; it is the source for the check marks and for the result
     * passed on by save.
     */
    final Set<Integer> selParties = new HashSet<Integer>();
    /**
     * Party types by id, used for each row's icon colour and letter.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();
    List<DcrContact> lst = new ArrayList<DcrContact>();
    /**
     * Holds the list returned by the DCR's getContacts, or a new list when that was null;
     * afterRemark and deselection add to it and remove from it.
     */
    List<DcrContact> selectedParties = new ArrayList<DcrContact>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAppActivity().initToolBar(getView(), getAppActivity().getResources().getString(R.string.select_parties));
        // Without a DCR there is nothing to select, so the activity is closed.
        if (getMyActivity().getDcr() == null) {
            getMyActivity().finish();
        } else {
            lst = getMyActivity().getWorkWithParties();
            partyTypes.putAll(getMyActivity().getDbService().getPartyTypesMap());
            selectedParties =  getMyActivity().getDcr().getContacts();
            if(selectedParties==null)
                selectedParties = new ArrayList<>();
            else{
                for(DcrContact con :selectedParties)
                    selParties.add(con.getContactId());
            }
            for(DcrContact contact:selectedParties){
                if(contact.getData("Selected")!=null)
                    selParties.add(contact.getContactId());
            }
            oAdapter = new PartyAdapter(getMyActivity(), R.layout.with_party_list_item, lst);
            ListView lstParty = (ListView) getView().findViewById(R.id.lstParty);
            lstParty.setAdapter(oAdapter);
            lstParty.setOnItemClickListener(this);

            ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save();
                }
            });
        }
    }

    public DcrActivity getMyActivity() {
        return (DcrActivity) getActivity();
    }

    private void save() {
        // Only the contact ids are handed over; the bundle sent with WORK_WITH is empty.
        getMyActivity().setSelectedWorkWith(selParties);
        getMyActivity().sendMsg(this, MsgType.WORK_WITH, new Bundle(), true);
    }

    private class PartyAdapter extends ArrayAdapter<DcrContact> {
        int resourceId;
        Context context;


        public PartyAdapter(final Context context, final int resource,
                            final List<DcrContact> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            // New rows store their layout's original background as a ConstantState tag so that
            // resetIconBg can restore it after a party colour has replaced it on a recycled row.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
                Drawable bg = convertView.findViewById(R.id.txtIconBg).getBackground();
                convertView.findViewById(R.id.txtIconBg).setTag(R.id.txtIconBg, bg == null ? null : bg.getConstantState());
            }
            DcrContact item = getItem(position);
            ((TextView) convertView.findViewById(R.id.checkedText1)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.txtDistance)).setText(item.getSubarea());
            PartyTypeBean partyType = null;
            // Party type lookup runs only for positive ids. Other rows show the default icon.
            resetIconBg(convertView.findViewById(R.id.txtIconBg));
            ((TextView) convertView.findViewById(R.id.txtIcon)).setText("");
            if (item.getPartyTypeId() != null && item.getPartyTypeId().intValue() > 0)
                partyType = partyTypes.get(item.getPartyTypeId());
            if (partyType != null) {
                if (!CommonUtils.isEmpty(partyType.getColorCode())) {
                    try {
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(partyType.getColorCode()));
                    } catch (Exception e) {
                        // an invalid color code keeps the default background
                    }
                }
                ((TextView) convertView.findViewById(R.id.txtIcon)).setText(partyType.getLabel().substring(0, 1).toUpperCase());
            }
            if(selParties.contains(item.getContactId())){
                ((ImageView) convertView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.checked);
            }else {
                ((ImageView) convertView.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
            }
            return convertView;
        }

        /**
         * Gives the view a fresh drawable from the stored state, or no background when the layout
         * had none.
         */
        private void resetIconBg(View iconBg) {
            Object state = iconBg.getTag(R.id.txtIconBg);
            iconBg.setBackgroundDrawable(state instanceof Drawable.ConstantState
                    ? ((Drawable.ConstantState) state).newDrawable() : null);
        }

        public View getRowView(final Context context,
                               final ViewGroup parent, final int position) {

            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflator
                    .inflate(resourceId, parent, false);
            return rowView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DcrContact dcrContact = (DcrContact) parent.getItemAtPosition(position);
        if(selParties.contains(dcrContact.getContactId())){
            ((ImageView) view.findViewById(R.id.chkGreen)).setImageResource(R.drawable.unchecked);
            selectedParties.remove(dcrContact);
            dcrContact.addData("Selected", null);
            selParties.remove(dcrContact.getContactId());
            oAdapter.notifyDataSetChanged();
        }else{
            // An unselected party is not checked here; it is shown with a remark dialog created
            // for this fragment and the contact.
            DCRRemarkDialog dialog = DCRRemarkDialog.createInstance(this,
                    dcrContact);
            getMyActivity().showDialog(dialog , "dcrremark");

        }
    }

    /**
     * Marks the contact selected, active and synced, flags it as "Selected", adds it to the DCR
     * contact list and redraws the rows.
     */
    public void afterRemark(DcrContact contact) {
        selParties.add(contact.getContactId());
        contact.setActive(true);
        contact.setSync(true);
        contact.addData("Selected", true);
        selectedParties.add(contact);
        oAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getResourceId() {
        return R.layout.with_party_fragement;
    }

}
