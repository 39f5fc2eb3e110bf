/*
 * Shows the gifts allocated to the signed-in user and lets the user mark an unreceived gift as
 * received. onActivityCreated binds an empty MyGiftAdapter to the list. When the device is online
 * it then calls getMyGift, which fetches the allocation report on the thread-pool executor and
 * refills the adapter from the reply's responseListObject array. Tapping a row that is not yet
 * received opens a one-choice dialog, and picking that choice makes received send a request. A
 * successful reply calls getMyGift again so the row is redrawn in its new state.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.MyGiftActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.MyGiftBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    MyGiftAdapter mAdapter;
    DbInvoker dbService;

    /**
     * User id read from the session in onActivityCreated; it stays zero until then, and approveAll
     * passes it to the database helper.
     */
    int uId = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getResources().getString(R.string.gift));
        // The session keeps the id as a long, and the int cast keeps only its low 32 bits, so ids
        // must stay within int range to come through unchanged.
        uId = (int) getAppContext().getMyApp().getSessionHandler().getLongValue("userId");

        // The adapter starts on an empty list so the ListView can be bound at once; getMyGift
        // later clears and refills this same adapter instead of replacing it.
        mAdapter = new MyGiftAdapter(getMyActivity(), R.layout.list_mygift_item, new ArrayList<MyGiftBean>());
        final ListView listView = (ListView) getView().findViewById(R.id.listdcr);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // When offline, only the error dialog is shown and no request is made, so the list stays
        // empty.
        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getResources().getString(R.string.oops_no_internet_connection_found));
        } else {
            getMyGift();
        }

    }

    /**
     * Requests the gift allocation report and replaces the adapter contents with the parsed reply;
     * it runs at start-up and again after each successful received call.
     */
    public void getMyGift() {
        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getResources().getString(R.string.oops_no_internet_connection_found));
        }
        RequestParam requestParam = new RequestParam("report/app/gift/allocation/");
        // Both callbacks can arrive after the user has left the screen, so each checks the view
        // and the activity before touching any widget.
        HttpTask.Result listener = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(final Throwable exception) {
                if (getView() == null || getMyActivity() == null) {
                    return;
                }
                ((TextView) getView().findViewById(R.id.noData)).setText(getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + exception.getMessage());
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                        getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + exception.getMessage());
            }

            @Override
            public void onComplete(final JSONObject myGiftResonse) {
                if (getView() == null || getMyActivity() == null) {
                    return;
                }
                // Clearing first means a reply that fails to parse leaves an empty list rather
                // than the previous rows.
                mAdapter.clear();
                // myGifts starts as an empty list, so after a JSONException it is still empty and
                // the block below shows the noData label; only a null result from parseMyGift
                // skips the refresh.
                List<MyGiftBean> myGifts = new ArrayList<MyGiftBean>();
                JSONArray data = new JSONArray();
                try {
                    data = myGiftResonse.getJSONArray("responseListObject");
                    myGifts = SyncImpl.parseMyGift(data);
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                            getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
                }
                if (myGifts != null) {
                    mAdapter.addAll(myGifts);
                    // For example, three parsed gifts hide noData and show three rows, while zero
                    // gifts show noData over the empty list.
                    if (myGifts.size() > 0) {
                        getView().findViewById(R.id.noData).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run alongside other
        // AsyncTasks instead of waiting in the default serial queue.
        new PartyDeliveryHttpTask(getMyActivity(), false, true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
    }


    /**
     * The host must be a MyGiftActivity, or the cast fails; getActivity returns null once the
     * fragment is detached, which the callbacks check for.
     */
    public MyGiftActivity getMyActivity() {
        return (MyGiftActivity) getActivity();
    }

    /**
     * Passes the stored user id and the current time to the database helper's approveAllPlan, then
     * shows the gift-received toast.
     */
    public void approveAll() {
        getDbService().approveAllPlan(uId, Calendar.getInstance().getTime());
        Toast.makeText(getMyActivity(), R.string.gift_received, Toast.LENGTH_LONG).show();
    }

    public MyGiftActivity getAppContext() {
        return ((MyGiftActivity) getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MyGiftBean item = (MyGiftBean) adapterView.getItemAtPosition(i);
        if (!item.isRecived()) onSelectItem(item);
    }

    /**
     * Binds each MyGiftBean to one row of the given layout; getResources inside it resolves to the
     * enclosing fragment, because ArrayAdapter has no such method.
     */
    public class MyGiftAdapter extends ArrayAdapter<MyGiftBean> {

        int resourceId;
        Context context;

        public MyGiftAdapter(Context context, int resource, List<MyGiftBean> items) {
            super(context, resource, items);
            resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so every label below is set on each call to
            // overwrite the previous item's values.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            final MyGiftBean item = getItem(position);
            ((TextView) convertView.findViewById(R.id.lblGiftName)).setText(CommonUtils.capitalizeString(item.getGiftname().trim()));
            ((TextView) convertView.findViewById(R.id.lblAllocatedDate)).setText(getResources().getString(R.string.allocation) + ": " + CommonUtils.formatDateForDisplay((item.getAllocatedDate())).trim());
            ((TextView) convertView.findViewById(R.id.lblAllocatedQty)).setText(getResources().getString(R.string.allocated_qty) + ": " + item.getAllocatedQty());
            ((TextView) convertView.findViewById(R.id.lblDistributionQty)).setText(getResources().getString(R.string.distribution_qty)+ ": " + item.getDistributionqty());
            // Visibility is set in both branches so a recycled row from a received gift does not
            // keep showing its date on an unreceived one.
            if (item.getReceivedDate() != null) {
                convertView.findViewById(R.id.lblReceivedDate).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.lblReceivedDate)).setText(getResources().getString(R.string.received_on)+ ": " + CommonUtils.formatDateForDisplay((item.getReceivedDate())));
            } else {
                convertView.findViewById(R.id.lblReceivedDate).setVisibility(View.GONE);
            }


            // The indicator colour separates received gifts from those still only allocated; it is
            // set in both branches for the same recycling reason.
            if (item.isRecived())
                convertView.findViewById(R.id.indicator).setBackgroundColor(getResources().getColor(R.color.indicator_color_received));
            else convertView.findViewById(R.id.indicator).setBackgroundColor(getResources().getColor(R.color.indicator_color_allocated));

            return convertView;

        }

        /**
         * Inflates against the parent so its layout params apply, but does not attach the row,
         * since the ListView adds the row itself.
         */
        public View getRowView(Context context, ViewGroup view, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, view, false);
            return rowView;

        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.list_mygift_list;
    }

    /**
     * The dialog holds a single Received entry, so any tap on it marks the gift received, whatever
     * index is reported in which.
     */
    public void onSelectItem(final MyGiftBean myGift) {
        List<IdValue> choiceList = new ArrayList<IdValue>();
        choiceList.add(new IdValue(1, getMyActivity().getResources().getString(R.string.received)));

        // The labels are copied into an array because AlertDialog.Builder.setItems takes an array;
        // the IdValue ids are never read.
        String[] choiceValue = new String[choiceList.size()];
        int index = 0;
        for (IdValue value : choiceList) {
            choiceValue[index++] = value.getValue();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity());
        AlertDialog dialog = builder.setItems(choiceValue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                received(myGift);

            }
        })
                .create();
        dialog.show();

    }

    public void received(final MyGiftBean myGift) {
        // Marks this one record received for the user id stored in the bean, not the uId field,
        // with type=gift; the samples screen sends the same call with type=sample.
        String param = "common/received?id=" + myGift.getId() + "&received=1" + "&user=" + myGift.getUserId() + "&type=gift";
        RequestParam requestParam = new RequestParam(param);
        HttpTask.Result listener = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable exception) {
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                        getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + exception.getMessage());
            }

            @Override
            public void onComplete(final JSONObject responseObject) {
                try {
                    // getBoolean throws JSONException when success is missing or cannot be read as
                    // a boolean, which lands in the catch below; true shows a toast and reloads
                    // the list so the row turns to received, and false only shows a toast.
                    if (responseObject.getBoolean("success")) {
                        Toast.makeText(getMyActivity(), getResources().getString(R.string.received), Toast.LENGTH_LONG).show();
                        getMyGift();
                    } else {
                        Toast.makeText(getMyActivity(), getResources().getString(R.string.opp_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                            getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
                }
            }
        };
        new PartyDeliveryHttpTask(getMyActivity(), false, true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
    }


}
