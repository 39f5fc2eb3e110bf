/*
 * A dialog that lists delivery parties with checkboxes and collects the checked ones in lst.
 * createInstance hands it the party list, change listener and database service; onCreateView
 * inflates list_dialog under the party-name title and hides its toolbar. Row taps and direct
 * checkbox clicks both update lst, and the adapter sets each checkbox from lst so recycled rows
 * show the right state.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DeliveryAreaActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.DeliveryArea;
import com.garvitro.prx.model.Product;

import java.util.ArrayList;
import java.util.List;

public class DeliveryPartyDialog extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    Product product;
    List<DeliveryArea> lstParty;
    /**
     * Parties currently checked, shared by row taps and the adapter's checkbox listeners.
     */
    List<DeliveryArea> lst = new ArrayList<DeliveryArea>();
    private OnDataChange dataChangeListner;
    DeliveryAdpter oAdapter;
    DbInvoker dbService;

    /**
     * Factory that sets the party list, listener and database service directly on the new
     * instance.
     */
    public static DeliveryPartyDialog createInstance(List<DeliveryArea> lst, OnDataChange listner, DbInvoker db) {
        DeliveryPartyDialog d = new DeliveryPartyDialog();
        d.lstParty = lst;
        d.dataChangeListner = listner;
        d.dbService = db;
        return d;
    }

    public DeliveryAreaActivity getMyActivity() {
        return (DeliveryAreaActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.party_name));
        View v = inflater.inflate(R.layout.list_dialog, container);
        ((Toolbar) v.findViewById(R.id.my_awesome_toolbar)).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    private void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap flips its checkbox and mirrors the new state in lst: checked adds the area,
        // and unchecked removes its first equal entry.
        DeliveryArea area = (DeliveryArea) parent.getItemAtPosition(position);
        CheckBox chk = (CheckBox) view.findViewById(R.id.chkParty);
        if (!chk.isChecked()) {
            chk.setChecked(true);
            lst.add(area);
        } else {
            chk.setChecked(false);
        }
        if (!chk.isChecked()) {
            lst.remove(area);
        }
    }

    private class DeliveryAdpter extends ArrayAdapter<DeliveryArea> {
        int resourceId;
        Context context;

        public DeliveryAdpter(Context context, int resourceId, List<DeliveryArea> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                v = getRowView(parent.getContext(), parent, position);
            }
            final DeliveryArea item = getItem(position);
            ((TextView) v.findViewById(R.id.lblAreaName)).setText(item.getParty());

            final CheckBox chk = (CheckBox) v.findViewById(R.id.chkParty);
            // Rows are recycled, so the checkbox is reset from lst on every bind, matched by
            // DeliveryArea equality.
            chk.setChecked(lst.contains(item));
            // A new listener on each bind captures the current item; by the time it runs the
            // checkbox has already toggled, so isChecked gives the new state.
            chk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (chk.isChecked()) {
                        lst.add(item);
                    } else {
                        lst.remove(item);
                    }
                }
            });

            return v;
        }

        /**
         * Inflates the row layout without attaching it to parent.
         */
        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(resourceId, parent, false);
        }

    }
}
