/*
 * Fetches the holiday list from the server and shows it sorted by date. onActivityCreated attaches
 * an empty adapter. When the device is online it calls getMyHoliday; otherwise it shows an error
 * dialog and makes no request. getMyHoliday sends a RequestParam for the holiday service through a
 * PartyDeliveryHttpTask, whose callbacks parse the rows array, sort the holidays and load the
 * adapter. The host must be a HolidayActivity, because getMyActivity casts to it.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.HolidayActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.HolidayBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayFragment extends AbstractFragment {
    MyHolidayAdapter mAdapter;

    DbInvoker dbService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getString(R.string.my_holiday));
        mAdapter = new HolidayFragment.MyHolidayAdapter(getMyActivity(), R.layout.list_myholiday_item, new ArrayList<HolidayBean>());
        ((ListView) getView().findViewById(R.id.listdcr)).setAdapter(mAdapter);

        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getResources().getString(R.string.oops_no_internet_connection_found));
        } else {
            getMyHoliday();
        }

    }


    public void getMyHoliday() {
        RequestParam requestParam = new RequestParam("/admin/config/holiday/holiday.json");
        HttpTask.Result<JSONObject> taskListener = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable e) {
                // A failure that arrives after the view is gone is ignored. Otherwise the message
                // appears both in the no-data label and in an error dialog.
                if (getView() == null) return;
                ((TextView) getView().findViewById(R.id.noData)).setText(getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                // The adapter is cleared before parsing, so a failed parse leaves the list empty
                // rather than showing old rows.
                mAdapter.clear();

                // Starts as an empty list, so if reading rows throws, the error dialog appears and
                // the code below still runs with zero items, which shows the no-data label.
                List<HolidayBean> loadHolidays = new ArrayList<>();
                JSONArray jsonArray = new JSONArray();
                try {
                    loadHolidays = SyncImpl.parseMyHoliday(result.getJSONArray("rows"));
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }
                // A null from parseMyHoliday skips the whole update, leaving the cleared adapter
                // and the label's earlier visibility as they were.
                if (loadHolidays != null && getView() != null) {
                    Collections.sort(loadHolidays, new CustomComparator());
                    mAdapter.addAll(loadHolidays);

                    if (loadHolidays.size() > 0) {
                        getView().findViewById(R.id.noData).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }

                    mAdapter.notifyDataSetChanged();
                }

            }
        };
        HttpTask<RequestParam, JSONObject> task = new PartyDeliveryHttpTask(getMyActivity(), false, true, taskListener);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);

    }


    @Override
    protected int getResourceId() {
        return R.layout.list_myholiday_list;
    }

    public HolidayActivity getMyActivity() {
        return (HolidayActivity) getActivity();
    }

    public class MyHolidayAdapter extends ArrayAdapter<HolidayBean> {
        int resourceId;
        Context context;

        public MyHolidayAdapter(Context context, int resource, List<HolidayBean> items) {
            super(context, resource, items);
            this.resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewGroup lparent = parent;
                convertView = getRowView(lparent.getContext(), lparent, position);
            }
            HolidayBean holidayBean = getItem(position);
            TextView lDescription = (TextView) convertView.findViewById(R.id.lblDescription);
            // Description and state are trimmed before they are capitalized. The date is trimmed
            // after display formatting.
            lDescription.setText(CommonUtils.capitalizeString(holidayBean.getDescrptn().trim()));

            TextView lDate = (TextView) convertView.findViewById(R.id.lblDate);
            lDate.setText(CommonUtils.formatDateForDisplay(holidayBean.getDate()).trim());

            TextView lReason = (TextView) convertView.findViewById(R.id.lblState);
            lReason.setText(CommonUtils.capitalizeString(holidayBean.getState().trim()) );

            return convertView;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            View view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, parent, false);
            return view;
        }
    }

    private class CustomComparator implements Comparator<HolidayBean> {
        @Override
        public int compare(HolidayBean object1, HolidayBean object2) {
            // Orders by the natural order of getDate's type, so Collections.sort puts the smallest
            // date first.
            return object1.getDate().compareTo(object2.getDate());
        }
    }

}
