/*
 * Collects a remark for each tour plan of the hosting AddPlanActivity, one planned date at a time,
 * and saves them. refresh groups the activity's plans by formatted planned date, skips dates
 * already saved in this fragment, and lays out one remark field per plan for the first remaining
 * date key. save copies the typed text into those plans, stores each one and queues it for sync,
 * marks the date as done and calls refresh again. Once no date is left, the activity is sent a
 * PLAN_REMARK message. The nested section adapter draws date header rows and remark rows from one
 * shared row layout.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanRemarkFragment extends AbstractFragment {
    /**
     * Remark fields for the date on screen, keyed by each plan's seq; save reads the typed text
     * back from these.
     */
    Map<Integer, EditText> viewMap = new HashMap<Integer, EditText>();
    Date remarkDate;
    private EditText focused;
    /**
     * Formatted dates whose plans have been saved. This set is held only in memory in this
     * instance, and refresh leaves these dates out.
     */
    Set<String> added = new HashSet<String>();
    /**
     * Plans for the date currently on screen, which are the ones save will store.
     */
    List<TourPlanBean> plans = new ArrayList<TourPlanBean>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), "Add Plan Objective");
        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.action_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        refresh();
    }

    private void refresh() {
        Map<String, List<TourPlanBean>> map = new HashMap<String, List<TourPlanBean>>();
        viewMap.clear();
        plans.clear();

        // seq counts every plan in activity order, including plans of saved dates that are skipped
        // below, so a plan keeps the same number on each refresh. With plans on dates A, A, B, B,
        // the seqs are 1, 2, 3, 4 even after A is saved.
        int seq = 0;
        for (TourPlanBean b : getMyActivity().getPlans()) {
            String key = CommonUtils.format(b.getPlannedDate());
            b.setSeq(++seq);
            if (added.contains(key)) {
                continue;
            }
            List<TourPlanBean> l = map.get(key);
            if (l == null) {
                l = new ArrayList<TourPlanBean>();
                map.put(CommonUtils.format(b.getPlannedDate()), l);
            }

            l.add(b);
        }
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.lyPlans);
        layout.removeAllViews();
        // Keys are sorted as strings, so the order follows the text that CommonUtils.format
        // produces.
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        // only the earliest date that has not been saved yet is shown
        for (String k : keys) {
            List<TourPlanBean> rs = map.get(k);
            ((TextView) getView().findViewById(R.id.planDate)).setText(CommonUtils
                    .formatDateForDisplay(CommonUtils.toDate(k), "dd-MMM-yyyy"));
            viewMap.clear();
            for (TourPlanBean r : rs) {
                plans.add(r);
                View view = LayoutInflater.from(getMyActivity()).inflate(R.layout.plan_remark_item, null);
                ((TextView) view.findViewById(R.id.lblTitle)).setHint(r.getTitle());
                ((EditText) view.findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(r.getRemark()));
                ((EditText) view.findViewById(R.id.txtRemark)).setTag(r);
                viewMap.put(r.getSeq(), (EditText) view.findViewById(R.id.txtRemark));
                layout.addView(view);
            }
            // Breaking after the first key limits plans and viewMap to one date; save then moves
            // on to the next date.
            break;
        }
    }

    private void save() {
        // The typed text is copied into each bean first, through the tag that refresh set on every
        // field.
        for (EditText e : viewMap.values()) {
            TourPlanBean r = (TourPlanBean) e.getTag();
            r.setRemark(CommonUtils.getString(e));
        }
        for (TourPlanBean r : plans) {
            // Each date is marked done before refresh runs, so the next refresh skips it. With
            // dates A and B, the first save stores A's plans and shows B; the second stores B's
            // plans and leaves plans empty.
            added.add(CommonUtils.format(r.getPlannedDate()));
            r.getRemark();
            getDbService().insertUpdateTourPlan(r);
            getDbService().sync("tourPlan", r.getId());
        }

        // One background sync runs after all plans for the date have been stored and queued.
        SyncImpl.forceSyncInBackground(getMyActivity().getMyApp());
        refresh();
        // An empty list after refresh means no unsaved date is left, which includes the case where
        // the activity had no plans at all, so the activity is told to move on.
        if (plans.isEmpty()) {
            getMyActivity().sendMsg(this, MsgType.PLAN_REMARK, new Bundle(), true);
        }

    }

    protected AddPlanActivity getMyActivity() {
        return (AddPlanActivity) getActivity();
    }

    private void close() {
        getMyActivity().finish();
    }

    /**
     * Section adapter over tour plans. Header rows and remark rows share one row layout, and each
     * kind shows its own part and hides the other, so a recycled view of either kind can be
     * reused.
     */
    private class PlanRemarkAdapter extends AbstractSectionAdapter<TourPlanBean> {

        private List<TourPlanBean> objects;
        int resourceId;
        Context context;

        public PlanRemarkAdapter(Context context, int resourceId, List<TourPlanBean> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.context = context;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getRowView(context, parent, position);
            }
            TourPlanBean bean = getItem(position);
            convertView.findViewById(R.id.lyHeader).setVisibility(View.GONE);
            convertView.findViewById(R.id.lyRemark).setVisibility(View.VISIBLE);
            EditText txtRemark = (EditText) convertView.findViewById(R.id.txtRemark);
            TextView lblRemark = (TextView) convertView.findViewById(R.id.lblRemark);
            String title = bean.getTitle();
            // A work area is appended only for plans with a positive party id; for example, title
            // "Visit" with area "North" becomes "Visit (North)".
            if (bean.getPartyId() > 0 && !CommonUtils.isEmpty(bean.getWorkArea())) {
                title = title + " (" + bean.getWorkArea() + ")";
            }
            lblRemark.setText(title);
            txtRemark.setText(CommonUtils.emptyIfNull(bean.getRemark()));
            txtRemark.setTag(bean);
            // The text is saved into the bean when the field loses focus, and the field that gains
            // focus is kept in focused.
            txtRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        ((TourPlanBean) v.getTag()).setRemark(CommonUtils.getString((TextView) v));
                    } else {
                        focused = (EditText) v;
                    }
                }

            });
            return convertView;
        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getRowView(context, parent, position);
            }
            TourPlanBean bean = getItem(position);
            convertView.findViewById(R.id.lyHeader).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.lyRemark).setVisibility(View.GONE);
            TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            txtDate.setText(CommonUtils.formatDateForDisplay(bean.getPlannedDate(), "dd-MMM-yyyy"));
            return convertView;
        }


        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }

    }

    @Override
    protected int getResourceId() {
        return R.layout.plan_remark_fragement;
    }
}
