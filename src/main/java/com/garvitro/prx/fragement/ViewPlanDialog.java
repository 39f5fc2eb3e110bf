/*
 * Fetches one user's tour plan for a date range from the server and shows it as a list grouped by
 * date. createInstance sets the fields and also copies them into the arguments Bundle, and
 * onCreateView reads them back from there, so a dialog the system re-creates still knows its user
 * and range. onCreateView attaches an empty PlanViewAdapter and starts getPlanData. The HTTP
 * callback turns the JSON array into one header entry per planned date followed by that date's
 * details, sorts them by date, and replaces the adapter's content.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPlanDialog extends DialogFragment {
    Integer userId;
    String user;
    List<TourPlan.PlanDetail> planList = new ArrayList<>();
    ListView productList;
    PlanViewAdapter pAdapter;
    Date from, to;

    /**
     * The keys used here must match the ones read back in onCreateView.
     */
    public static ViewPlanDialog createInstance(Integer userId, String user, Date from, Date to) {
        ViewPlanDialog dialog = new ViewPlanDialog();
        dialog.userId = userId;
        dialog.user = user;
        dialog.from = from;
        dialog.to = to;
        Bundle args = new Bundle();
        args.putSerializable("userId", userId);
        args.putString("user", user);
        args.putSerializable("from", from);
        args.putSerializable("to", to);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            userId = (Integer) args.getSerializable("userId");
            user = args.getString("user");
            from = (Date) args.getSerializable("from");
            to = (Date) args.getSerializable("to");
        }
        View view = inflater.inflate(R.layout.view_plan_dialog, container);
        getDialog().setTitle(getResources().getString(R.string.plan_for) + " " + user);
        productList = (ListView) view.findViewById(R.id.planLst);
        // The adapter starts empty and is filled only when the request completes, so the list
        // stays blank until then.
        pAdapter = new PlanViewAdapter(getMyActivity(), R.layout.list_today_item, new ArrayList<TourPlan.PlanDetail>());
        productList.setAdapter(pAdapter);
        // userId is unboxed to int here, so it must not be null.
        getPlanData(userId);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return view;

    }


    public void getPlanData(int user) {
        // The path asks for detail rows for user u between start and end, with both dates written
        // as yyyy-MM-dd.
        RequestParam param = new RequestParam("/mtp/viewPlan?filter=detail&u=" + user + "&start=" + CommonUtils
                .formatDateForDisplay(from, "yyyy-MM-dd")
                + "&end=" + CommonUtils
                .formatDateForDisplay(to, "yyyy-MM-dd"));

        HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(final Throwable e) {
                // The callback can arrive after the dialog has been closed or detached, when
                // getView or getActivity may no longer return anything, so both handlers do
                // nothing unless the dialog is still shown and not being removed.
                if (!ViewPlanDialog.this.isRemoving() && !ViewPlanDialog.this.isDetached() && ViewPlanDialog.this.isVisible()) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error)
                            , getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());

                }
            }

            @Override
            public void onComplete(JSONObject json) {
                if (!ViewPlanDialog.this.isRemoving() && !ViewPlanDialog.this.isDetached() && ViewPlanDialog.this.isVisible()) {
                    // mapPlan is keyed by the raw plannedDateString, so each distinct string gets
                    // exactly one header, added to planList the first time that string appears.
                    Map<String, TourPlan.PlanDetail> mapPlan = new HashMap<>();
                    List<TourPlan.PlanDetail> planList = new ArrayList<>();
                    try {
                        JSONArray data = json.getJSONArray("responseListObject");
                        if (data != null) {
                            ViewPlanDialog.this.planList.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);


                                String plannedDate = obj.getString("plannedDateString");
                                TourPlan.PlanDetail header = mapPlan.get(plannedDate);
                                if (header == null) {
                                    header = new TourPlan.PlanDetail();
                                    header.setPlannedDate(CommonUtils.toDate(plannedDate));
                                    header.setHeader(true);
                                    mapPlan.put(plannedDate, header);
                                    planList.add(header);
                                }
                                // getString and getInt throw JSONException when a key is missing,
                                // which aborts the whole response and goes to the catch below.
                                TourPlan.PlanDetail d = new TourPlan.PlanDetail();
                                d.setPlannedDate(CommonUtils.toDate(plannedDate));
                                d.setWorkType(obj.getString("workType"));
                                d.setWorkArea(obj.getString("workArea"));
                                d.setWorkWith(obj.getString("workWith"));
                                d.setTitle(obj.getString("title"));
                                d.setRemark(obj.getString("remark"));
                                d.setTime(obj.getString("startTime"));
                                d.setPartyId(obj.getInt("partyId"));

                                planList.add(d);
                            }

                            // Collections.sort is stable, so a header, which is added before its
                            // details, stays first within its date, and the details keep server
                            // order, given that CommonUtils.compare returns 0 for equal dates. For
                            // example, dates B, A, B from the server build [H(B), B1, H(A), A1,
                            // B2], which sorts to [H(A), A1, H(B), B1, B2].
                            Collections.sort(planList, new Comparator<TourPlan.PlanDetail>() {
                                @Override
                                public int compare(TourPlan.PlanDetail o1, TourPlan.PlanDetail o2) {
                                    return CommonUtils.compare(o1.getPlannedDate(), o2.getPlannedDate());
                                }
                            });
                            // planList is empty only when the array is empty, because every object
                            // adds at least one detail entry.
                            getView().findViewById(R.id.txtNoData).setVisibility(planList.isEmpty() ? View.VISIBLE
                                    : View.GONE);
                            // clear before addAll replaces earlier content instead of appending to
                            // it.
                            pAdapter.clear();
                            pAdapter.addAll(planList);
                            pAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {
                        // A malformed response shows the same error dialog as a failed request,
                        // with the parser's message appended, and the adapter keeps what it showed
                        // before.
                        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error)
                                , getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());

                    }
                }
            }


        };
        // THREAD_POOL_EXECUTOR runs this request in parallel with other AsyncTasks instead of
        // queueing it behind them on the default serial executor.
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, callback);
        task.executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR, param);
    }

    private class PlanViewAdapter extends AbstractSectionAdapter<TourPlan.PlanDetail> {
        Context context;
        int resourceId;
        private List<TourPlan.PlanDetail> objects;


        public PlanViewAdapter(Context context, int resourceId, List<TourPlan.PlanDetail> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.context = context;
        }

        @Override
        View getHeaderView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_today_item, null);
            }

            TourPlan.PlanDetail d = getItem(pos);
            LinearLayout header = (LinearLayout) view.findViewById(R.id.row);
            // Today is detected by comparing CommonUtils.format of the plan date with that of the
            // current time, so the result depends on what that format keeps. A match gives the
            // header one background colour and any other day gets another; the header reuses the
            // day-row layout, with the work area hidden and the date drawn in white.
            if (CommonUtils.format(d.getPlannedDate()).equals(CommonUtils.format(Calendar.getInstance().getTime()))) {
                header.setBackgroundColor(Color.parseColor("#D81B60"));
            } else {
                header.setBackgroundColor(Color.parseColor("#607D8B"));
            }
            ((TextView) view.findViewById(R.id.txtTodayDate)).setText(CommonUtils
                    .formatDateForDisplay(d.getPlannedDate()));
            ((TextView) view.findViewById(R.id.txtTodayDate)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) view.findViewById(R.id.txtWorkArea)).setVisibility(View.GONE);

            return view;
        }

        @Override
        public View getRowView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_detail_layout, null);
            }

            final TourPlan.PlanDetail t = getItem(position);
            // For title "Visit" and work type "Field" the row reads "Visit (Field)"; with no work
            // type it reads "Visit " with a trailing space.
            String title = t.getTitle() + " " + (t.getWorkType() != null ? "(" + CommonUtils.emptyIfNull(t.getWorkType()) + ")" : "");
            String area = t.getWorkArea();
            TextView imgPartyType = (TextView) row.findViewById(R.id.imgPartyType);
            // The icon views of plan_detail_layout are hidden, so these rows show text only.
            row.findViewById(R.id.txtIconBg).setVisibility(View.GONE);
            row.findViewById(R.id.txtIconBg).setBackgroundColor(context.getResources().getColor(R.color.order_status_blue));
            imgPartyType.setVisibility(View.GONE);
            ((ImageView) row.findViewById(R.id.imgPlan)).setVisibility(View.GONE);
            TextView txtTitle = ((TextView) row.findViewById(R.id.txtTitle));
            // This uses the same today test as the header, here to pick the title colour.
            if (CommonUtils.format(t.getPlannedDate()).equals(CommonUtils.format(Calendar.getInstance().getTime()))) {
                txtTitle.setTextColor(Color.parseColor("#3949AB"));
            } else {
                txtTitle.setTextColor(Color.parseColor("#424242"));
            }

            txtTitle.setText(title);
            TextView txtWorkArea = ((TextView) row.findViewById(R.id.txtWorkArea));
            TextView lblPlanDay = (TextView) row.findViewById(R.id.lblPlanDay);
            // Work area and work-with are joined by a space, and each is shown as empty when it is
            // null.
            txtWorkArea.setText(CommonUtils.emptyIfNull(area) + " " + CommonUtils.emptyIfNull(t.getWorkWith()));
            lblPlanDay.setText("");
            ((TextView) row.findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(t.getRemark()));
            return row;
        }


    }


    /**
     * Throws ClassCastException if the host is not an AbstractActivity.
     */
    public AbstractActivity getMyActivity() {
        return (AbstractActivity) getActivity();
    }

    public void bindView(View view) {

    }
}
