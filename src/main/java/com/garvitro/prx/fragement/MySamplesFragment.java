/*
 * Lists the samples allocated to the user and lets an unreceived sample be marked as received,
 * using the same flow as the gift screen but with the sample report path and type=sample.
 * onActivityCreated binds an empty MySampleAdapter. When the device is online, getMySample then
 * fetches the report on the thread-pool executor and refills the adapter via
 * SyncImpl.parseMySample. A tap on an unreceived row opens a one-choice dialog whose selection
 * calls received, and a successful reply triggers getMySample so the row is redrawn as received.
 * Samples reuse the MyGiftBean model.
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
import com.garvitro.prx.activity.MySamplesActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.MyGiftBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySamplesFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    MySampleAdapter mAdapter;
    DbInvoker dbService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The title comes from the activity's getLabel, which is given both the key Sample and the
        // sample string resource.
        getMyActivity().initToolBar(getView(), getMyActivity().getLabel("Sample", R.string.sample));
        // The adapter is bound empty now, so later refreshes only clear and refill it.
        mAdapter = new MySampleAdapter(getMyActivity(), R.layout.list_mysample_item, new ArrayList<MyGiftBean>());
        final ListView listView = (ListView) getView().findViewById(R.id.listdcr);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // When offline, the error is shown and the request is skipped, leaving an empty list.
        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getResources().getString(R.string.oops_no_internet_connection_found));
        } else {
            getMySample();
        }
    }

    /**
     * Fetches the sample report and replaces the adapter rows; it runs at start-up and after each
     * successful received call.
     */
    public void getMySample() {
        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getResources().getString(R.string.oops_no_internet_connection_found));
        }
        RequestParam requestParam = new RequestParam("report/app/sample/");
        HttpTask.Result listener = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(final Throwable exception) {
                // Drops the error when the fragment is detached or being removed, or when the
                // activity is gone or finishing, so no widget or dialog is touched on a screen
                // that has been left.
                if (isDetached() || isRemoving() || getMyActivity() == null || getMyActivity().isFinishing()) {
                    return;
                }
                ((TextView) getView().findViewById(R.id.noData)).setText(getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + exception.getMessage());
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                        getMyActivity().getResources().getString(R.string.error_while_geting_data) + exception.getMessage());
            }

            @Override
            public void onComplete(final JSONObject mySampleResponse) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                // Clearing before parsing means a malformed reply leaves an empty list, not the
                // previous rows.
                mAdapter.clear();
                // Starts as an empty list, so after a JSONException the block below still runs and
                // shows noData; a null from parseMySample leaves the label as it was.
                List<MyGiftBean> myGifts = new ArrayList<MyGiftBean>();
                JSONArray data = new JSONArray();
                try {
                    data = mySampleResponse.getJSONArray("responseListObject");
                    myGifts = SyncImpl.parseMySample(data);
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                            getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }
                if (myGifts != null && getView() != null) {
                    mAdapter.addAll(myGifts);
                    // For example, two parsed samples hide noData and show two rows, while none
                    // shows noData.
                    if (myGifts.size() > 0) {
                        getView().findViewById(R.id.noData).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // Runs on the thread-pool executor so it is not queued behind other AsyncTasks on the
        // default serial executor.
        new PartyDeliveryHttpTask(getMyActivity(), false, true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
    }

    /**
     * The host must be a MySamplesActivity for this cast to succeed; it returns null once the
     * fragment is detached.
     */
    public MySamplesActivity getMyActivity() {
        return (MySamplesActivity) getActivity();
    }

    @Override
    protected int getResourceId() {
        return R.layout.list_mysample_list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MyGiftBean item = (MyGiftBean) adapterView.getItemAtPosition(i);
        // Samples already marked received ignore taps.
        if (!item.isRecived()) onSelectItem(item);
    }

    /**
     * Binds each sample, held in a MyGiftBean, to one row; getResources resolves to the enclosing
     * fragment.
     */
    public class MySampleAdapter extends ArrayAdapter<MyGiftBean> {

        int resourceId;
        Context context;

        public MySampleAdapter(Context context, int resource, List<MyGiftBean> items) {
            super(context, resource, items);
            resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows keep their old values, so each label is rewritten for every item.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            // The sample name passes through CommonUtils.emptyIfNull before trim, while the dates
            // and quantities are shown as given.
            final MyGiftBean item = getItem(position);
            ((TextView) convertView.findViewById(R.id.lblUserName)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(item.getSampleName()).trim()));
            ((TextView) convertView.findViewById(R.id.lblAllocatedDate)).setText(getResources().getString(R.string.allocation) + ": " + CommonUtils.formatDateForDisplay((item.getAllocatedDate())).trim());
            ((TextView) convertView.findViewById(R.id.lblAllocatedQty)).setText(getResources().getString(R.string.allocated_qty) + ": " + item.getAllocatedQty());
            ((TextView) convertView.findViewById(R.id.lblDistributionQty)).setText(getResources().getString(R.string.distribution_qty)+ ": " + item.getDistributionqty());
            // Visibility is set in both branches so a recycled row does not carry another sample's
            // received date.
            if (item.getReceivedDate() != null) {
                convertView.findViewById(R.id.lblReceivedDate).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.lblReceivedDate)).setText(getResources().getString(R.string.received_on)+ ": " + CommonUtils.formatDateForDisplay((item.getReceivedDate())));
            } else {
                convertView.findViewById(R.id.lblReceivedDate).setVisibility(View.GONE);
            }


            // The indicator colour separates received samples from those still only allocated, and
            // is set on every bind.
            if (item.isRecived())
                convertView.findViewById(R.id.indicator).setBackgroundColor(getResources().getColor(R.color.indicator_color_received));
            else convertView.findViewById(R.id.indicator).setBackgroundColor(getResources().getColor(R.color.indicator_color_allocated));

            return convertView;

        }

        /**
         * Inflated against the parent for its layout params but not attached, since the ListView
         * adds the row itself.
         */
        public View getRowView(Context context, ViewGroup view, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, view, false);
            return rowView;

        }
    }

    /**
     * The only entry is Received, so any tap on it calls received; the IdValue id is never read.
     */
    public void onSelectItem(final MyGiftBean mySample) {
        List<IdValue> choiceList = new ArrayList<IdValue>();

        choiceList.add(new IdValue(1, getMyActivity().getResources().getString(R.string.received)));

        // setItems needs an array, so the labels are copied out in list order.
        String[] choiceValue = new String[choiceList.size()];
        int index = 0;
        for (IdValue value : choiceList) {
            choiceValue[index++] = value.getValue();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity());
        AlertDialog dialog = builder.setItems(choiceValue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                received(mySample);

            }
        })
                .create();
        dialog.show();

    }

    public void received(final MyGiftBean myGift) {
        // Marks this record received for the bean's own user id with type=sample; the gift screen
        // sends the same call with type=gift.
        String param = "common/received?id=" + myGift.getId() + "&received=1" + "&user=" + myGift.getUserId() + "&type=sample";
        RequestParam requestParam = new RequestParam(param);
        HttpTask.Result listener = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable exception) {
                // Errors that arrive after the screen was left are dropped.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                        getMyActivity().getResources().getString(R.string.error_while_geting_data) + exception.getMessage());
            }

            @Override
            public void onComplete(final JSONObject responseObject) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                try {
                    // A missing success key, or one that cannot be read as a boolean, throws
                    // JSONException into the catch; true shows a toast and reloads so the row
                    // shows as received, and false only shows a toast.
                    if (responseObject.getBoolean("success")) {
                        Toast.makeText(getMyActivity(), R.string.received, Toast.LENGTH_LONG).show();
                        getMySample();
                    } else {
                        Toast.makeText(getMyActivity(), R.string.oops_something_went_wrong_try_later, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                            getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }
            }
        };
        new PartyDeliveryHttpTask(getMyActivity(), false, true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
    }


}
