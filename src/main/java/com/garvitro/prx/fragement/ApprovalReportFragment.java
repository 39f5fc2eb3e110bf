/*
 * Loads a month's pending approvals from the server into a list and opens a detail screen for the
 * tapped entry. onActivityCreated sets the month to the first day of the current month, installs
 * an empty OrderAdapter and finishes the activity when offline. onStart, onResume and the month
 * picker each call getApprovalData, which builds the request URL from yrMonth and userId and runs
 * it in the background. Its callback rebuilds lst from the JSON array and copies it into the
 * adapter. onItemClick picks one of three detail activities from the entry's type string.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ApprovalActivity;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.activity.ExpenseDetailActivity;
import com.garvitro.prx.activity.OrderDetailActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ApprovalBean;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalReportFragment extends AbstractFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private OnDataChange dataChangeListner;
    /**
     * Rows parsed from the latest response; the callback clears and refills it, then copies it
     * into mAdapter.
     */
    List<ApprovalBean> lst = new ArrayList<ApprovalBean>();
    Product product;
    PartyOrder order;
    Map<Integer, View> expView = new HashMap<Integer, View>();
    /**
     * Starts at 0, so the request carries "u=0" unless something assigns another value; a null
     * here drops the user parameter from the URL.
     */
    Integer userId = 0;
    ContactData contact;
    DbInvoker dbService;
    /**
     * Date string for the chosen month, made by CommonUtils.format. selectMonth compares it for
     * equality with its own entries to preselect one, so both must come from the same formatter.
     */
    private String yrMonth;
    /**
     * Pool of six drawables that getRandomBgColor draws from.
     */
    int[] bgArray = {R.drawable.btn_dark_blue, R.drawable.btn_green,
            R.drawable.btn_red, R.drawable.btn_orange, R.drawable.btn_purple,
            R.drawable.btn_yello};
    OrderAdapter mAdapter;
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

    public ApprovalActivity getMyActivity() {
        return (ApprovalActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMyActivity().initToolBar(getView(),
                getMyActivity().getResources().getString(R.string.approval));
        // Party types are copied from the local database into the fragment's own map once, when
        // the activity is created.
        partyTypes.putAll(getDbService().getPartyTypesMap());
        getView().findViewById(R.id.btnMonth).setOnClickListener(this);
        getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
        Calendar cl = Calendar.getInstance();
        // Day 1 makes yrMonth the month's first day, which is exactly what selectMonth produces at
        // index 0, so the picker first opens on the current month.
        cl.set(Calendar.DATE, 1);
        yrMonth = CommonUtils.format(cl.getTime());
        ((Button) getView().findViewById(R.id.btnMonth)).setText(""
                + CommonUtils.formatDateForDisplay(cl.getTime(), "MMM yy"));
        // When offline the activity is finished, and the list view and adapter are never set up.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(
                    getMyActivity(),
                    getMyActivity().getResources().getString(
                            R.string.oops_no_internet_connection_found),
                    Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
        } else {
            ListView view = (ListView) getView().findViewById(R.id.lstArea);
            // The adapter starts empty; rows arrive only through the request callback.
            mAdapter = new OrderAdapter(getAppActivity(),
                    R.layout.approval_list_item, new ArrayList<ApprovalBean>());
            view.setAdapter(mAdapter);
            view.setOnItemClickListener(this);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both fetch, so on first display the request is sent twice.
        getApprovalData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getApprovalData();

    }

    /**
     * Builds the URL from whichever filters are set. With the defaults, a month value M gives
     * "report/app/pendingapproval/?month=M&u=0". With no month there is no query string at all.
     */
    public void getApprovalData() {
        RequestParam param = null;
        if (yrMonth != null && userId != null) {
            param = new RequestParam("report/app/pendingapproval/?month="
                    + yrMonth + "&u=" + userId);
        } else {
            if (yrMonth != null) {
                param = new RequestParam("report/app/pendingapproval/?month="
                        + yrMonth);
            } else {
                param = new RequestParam("report/app/pendingapproval/");
            }
        }
        // Runs when the request finishes, either with the parsed JSON object or with the failure.
        HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable ex) {
                // Shows the error title and the exception message; the list and visibility toggles
                // are left as they were.
                DialogHelper.showError(
                        getMyActivity(),
                        getMyActivity().getResources().getString(
                                R.string.error)
                                + " ",
                        getMyActivity().getResources().getString(
                                R.string.error_while_geting_data)
                                + " " + ex.getMessage());

            }

            // Adds value to the count stored under key, treating a missing key as 0. For example,
            // an absent key plus 3 gives 3, and then plus 2 gives 5.
            private void addCounter(Map<String, Integer> map, String key,
                                    int value) {
                Integer val = map.get(key);
                if (val == null) {
                    val = 0;
                }
                map.put(key, val + value);
            }

            // Reads a count, returning 0 instead of null for keys never added.
            private int getCounter(Map<String, Integer> map, String key) {
                Integer val = map.get(key);
                if (val == null) {
                    return 0;
                } else {
                    return val;
                }
            }

            @Override
            public void onComplete(JSONObject result) {
                try {
                    // A missing key or a field of the wrong type throws JSONException and jumps to
                    // the error dialog. If this line throws, lst is not cleared and the old rows
                    // stay. If a later row throws, lst keeps only the rows parsed before it.
                    JSONArray array = result.getJSONArray("responseListObject");
                    if (array != null) {
                        lst.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject receipt = array.getJSONObject(i);
                            ApprovalBean bean = new ApprovalBean();
                            bean.setUserName(receipt.getString("name"));
                            // The server's long user id is narrowed to int, so values outside the
                            // int range wrap.
                            bean.setUserId((int) (receipt.getLong("userid")));
                            bean.setDate(receipt.getString("reportdate"));
                            bean.setManagerId(receipt.getLong("managerid"));
                            bean.setType(receipt.getString("type"));
                            bean.setObjectId(receipt.getLong("objectid"));
                            lst.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    DialogHelper.showError(
                            getMyActivity(),
                            getMyActivity().getResources().getString(
                                    R.string.error)
                                    + " ",
                            getMyActivity().getResources().getString(
                                    R.string.error_while_geting_data)
                                    + " " + e.getMessage());

                }
                // Runs even after a parse error, so the adapter always mirrors lst as it stands.
                mAdapter.clear();
                mAdapter.addAll(lst);
                // The view is gone if the fragment was torn down before the response arrived. The
                // adapter is still refilled, but the visibility toggles are skipped.
                if (getView() == null) {
                    return;
                }
                // An empty result hides the list and shows the no-data text instead; otherwise the
                // reverse.
                if (lst.size() <= 0) {
                    getView().findViewById(R.id.txtNoData).setVisibility(
                            View.VISIBLE);
                    getView().findViewById(R.id.lstArea).setVisibility(
                            View.GONE);
                } else {
                    getView().findViewById(R.id.txtNoData).setVisibility(
                            View.GONE);
                    getView().findViewById(R.id.lstArea).setVisibility(
                            View.VISIBLE);
                }
            }
        };
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(),
                false, true, callback);
        // The shared thread pool lets this run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getResourceId() {
        return R.layout.approval_report;
    }

    @Override
    public void onClick(View v) {
        // Only the month button has an action here.
        if (v.getId() == R.id.btnMonth) {
            selectMonth();
        }

    }

    /**
     * Offers the current month and the eleven before it, newest first, as display labels paired
     * with the date strings sent to the server.
     */
    private void selectMonth() {
        final String[] dates = new String[12];
        final String[] list = new String[12];
        Calendar cl = Calendar.getInstance();
        int day = 1;
        int selectedIndex = 0;
        // Each non-positive day rolls the lenient calendar back into the previous month
        for (int i = 0; i < 12; i++) {
            // For example, in May the entries are May 1, then Apr 30 (day 0 of May), then Mar 30
            // (day -1 of April), and so on. Each label shows the right month, but only index 0 is
            // a first day.
            cl.set(Calendar.DATE, day);
            dates[i] = CommonUtils.format(cl.getTime());
            list[i] = CommonUtils.formatDateForDisplay(cl.getTime(), "MMM yy");
            day--;
            // If nothing matches yrMonth, the dialog preselects index 0.
            if (dates[i].equals(yrMonth)) {
                selectedIndex = i;
            }
        }

        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(
                        getMyActivity().getResources().getString(
                                R.string.select_month))
                .setSingleChoiceItems(list, selectedIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Picking a month stores its date string, relabels the button with
                                // the matching display text and reloads the list.
                                dialog.dismiss();
                                yrMonth = dates[which];
                                ((Button) getView().findViewById(R.id.btnMonth))
                                        .setText(list[which]);
                                getApprovalData();

                            }
                        }).create();
        dlg.show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Type matching ignores case. DCR and expense entries open by user, date and manager;
        // orders open by object id; any other type does nothing.
        ApprovalBean item = (ApprovalBean) parent.getItemAtPosition(position);
        if (item != null && !CommonUtils.isEmpty(item.getType())) {
            if (item.getType().equalsIgnoreCase("dcr")) {
                Intent newAct = new Intent(getAppActivity(),
                        DcrDetailActivity.class);
                newAct.putExtra("userId", item.getUserId());
                newAct.putExtra("reportDate", item.getDate());
                newAct.putExtra("userName", item.getUserName());
                newAct.putExtra("managerId", item.getManagerId());
                startActivity(newAct);
            } else if (item.getType().equalsIgnoreCase("expenses")) {
                Intent newAct = new Intent(getAppActivity(),
                        ExpenseDetailActivity.class);
                newAct.putExtra("userId", item.getUserId());
                newAct.putExtra("reportDate", item.getDate());
                newAct.putExtra("userName", item.getUserName());
                newAct.putExtra("managerId", item.getManagerId());
                startActivity(newAct);
            } else if (item.getType().equalsIgnoreCase("order")) {
                Intent newAct = new Intent(getAppActivity(),
                        OrderDetailActivity.class);
                newAct.putExtra("orderId", item.getObjectId());
                startActivity(newAct);
            }
        }

    }

    /**
     * Creates a new Random on each call and returns one of the six drawables with equal chance.
     */
    public int getRandomBgColor() {
        Random r = new Random();
        return bgArray[r.nextInt(bgArray.length)];
    }

    /**
     * Header and row views inflate the same layout, and each hides the other variant's parts.
     */
    class OrderAdapter extends AbstractSectionAdapter<ApprovalBean> {

        View view;
        Context context;
        int resourceId;

        public OrderAdapter(Context context, int textViewResourceId,
                            List<ApprovalBean> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.resourceId = textViewResourceId;
        }

        /**
         * Hides the list section and both work labels and fills no text, so only the header part
         * of the layout stays visible.
         */
        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            ApprovalBean data = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);
            convertView.findViewById(R.id.lblWorkType).setVisibility(
                    View.GONE);
            convertView.findViewById(R.id.lblWorkWith).setVisibility(
                    View.GONE);

            return convertView;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so every shown field is reassigned on each call.
            ApprovalBean data1 = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            // The date arrives as "yyyyMMdd" text and is parsed before being reformatted for
            // display.
            convertView.findViewById(R.id.headerLayout)
                    .setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.txtName)).setText(""
                    + data1.getUserName());
            ((TextView) convertView.findViewById(R.id.txtReportDate))
                    .setText(CommonUtils.formatDateForDisplay(CommonUtils
                            .toDate(data1.getDate(), "yyyyMMdd")));
            // The icon shows the type's first letter in upper case. DCR is dark blue, expenses
            // green, and any other type red.
            if (data1.getType() != null) {
                ((TextView) convertView.findViewById(R.id.txtIcon)).setText(data1.getType().substring(0, 1).toUpperCase());
                ((TextView) convertView.findViewById(R.id.txtType)).setText(data1.getType().toUpperCase());

                if (data1.getType().equalsIgnoreCase("dcr")) {
                    convertView.findViewById(R.id.txtIcon).setBackgroundResource(R.drawable.btn_dark_blue);
                } else if (data1.getType().equalsIgnoreCase("expenses")) {
                    convertView.findViewById(R.id.txtIcon).setBackgroundResource(R.drawable.btn_green);
                } else
                    convertView.findViewById(R.id.txtIcon).setBackgroundResource(R.drawable.btn_red);
            }
            return convertView;
        }

        /**
         * Inflates with attachToRoot false, so the parent's layout parameters apply but the list
         * view adds the row itself.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(this.resourceId, parent, false);
            return rowView;
        }

    }

}
