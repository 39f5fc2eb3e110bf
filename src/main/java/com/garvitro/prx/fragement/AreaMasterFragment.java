/*
 * Shows the areas read by getDbService().getAreaList() and fills the adapter again on first
 * display and each time the add-area dialog reports a change. The add button builds an empty
 * AreaMaster with remote id 0. It passes that area to CityAreaDialog with a listener, and the
 * listener hides the keyboard and reloads the list. AreaAdapter shows each area's name, its city
 * and its counts per party type.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Areas with the number of parties of each party type in them, including localities no party uses
 * yet. The add button opens the add-area dialog, and the list reloads once an area is saved.
 */
public class AreaMasterFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Created once in onActivityCreated. loadAreas then refills it in place, so the ListView keeps
     * this same adapter for its whole life.
     */
    AreaAdapter mAdapter;

    @Override
    protected int getResourceId() {
        return R.layout.area_master_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAppActivity().initToolBar(getView(), getResources().getString(R.string.area));
        mAdapter = new AreaAdapter(getAppActivity(), R.layout.list_area_item, new ArrayList<AreaMaster>());
        ((ListView) getView().findViewById(R.id.lstArea)).setAdapter(mAdapter);
        getView().findViewById(R.id.action_button).setOnClickListener(this);
        loadAreas();
    }

    /**
     * Clears before adding, so a reload after a save replaces the rows instead of appending
     * duplicates. The no-data label follows the size of the fresh list.
     */
    private void loadAreas() {
        List<AreaMaster> areas = getDbService().getAreaList();
        mAdapter.clear();
        mAdapter.addAll(areas);
        mAdapter.notifyDataSetChanged();
        getView().findViewById(R.id.txtNoData).setVisibility(areas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        AreaMaster area = new AreaMaster();
        // CityAreaDialog tells a new area from a stored one by a remote id above 0.
        area.setRemoteId(0);
        CityAreaDialog dialog = CityAreaDialog.createInstance(getAppActivity(), area, new OnDataChangeListener() {
            @Override
            public void refresh(Map<String, Object> param) {
                getAppActivity().hideKeyboard();
                loadAreas();
            }
        });
        getAppActivity().showDialog(dialog, "addArea");
    }

    private class AreaAdapter extends ArrayAdapter<AreaMaster> {
        int resourceId;

        public AreaAdapter(Context context, int resourceId, List<AreaMaster> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is passed in. Every field is
            // overwritten below, so text left on a reused row never stays on screen.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
            }
            AreaMaster area = getItem(position);
            // Counts read like "Doctor 3,Chemist 1"; an area without parties shows 0.
            StringBuilder counts = new StringBuilder();
            // Each entry adds "type count" to the builder. appendWithCommaIfRequired joins the
            // entries, giving for example "Doctor 3,Chemist 1".
            for (Map.Entry<String, Integer> entry : area.getPartyCount().entrySet()) {
                CommonUtils.appendWithCommaIfRequired(counts, entry.getKey() + " " + entry.getValue());
            }
            ((TextView) convertView.findViewById(R.id.txtArea)).setText(CommonUtils.emptyIfNull(area.getValue()));
            ((TextView) convertView.findViewById(R.id.txtCity)).setText(CommonUtils.emptyIfNull(area.getCity()));
            ((TextView) convertView.findViewById(R.id.txtPartyCount)).setText(counts.length() > 0 ? counts.toString() : "0");
            return convertView;
        }
    }
}
