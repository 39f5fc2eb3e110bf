/*
 * Shows the signed-in user's campaigns, fetched from the server, as a searchable list that can be
 * regrouped. onActivityCreated wires the toolbar, a hidden add button, the list adapter and the
 * search box, then calls getMyCampaign if the device is online. The server response is parsed into
 * lst, and mOrignalList points at the same list. The search box filters mOrignalList through
 * CampaignAdapter's Filter. The options menu regroups lst by campaign, party or speciality into a
 * flat list in which a header bean comes before each group's beans.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.MyCampaignActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.MyCampaignBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.FloatingActionButton;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCampaignFragment extends AbstractFragment implements TextWatcher {

    MyCampaignAdapter mAdapter;
    ListView mclLst;
    /**
     * Most recently loaded beans, before any grouping or filtering; it is the source for the
     * regrouping options.
     */
    List<MyCampaignBean> lst;
    DbInvoker dbService;
    CampaignAdapter cAdapter;
    EditText searchbox;

    /**
     * Source list for the text filter; each load sets it to the very same list object as lst.
     */
    List<MyCampaignBean> mOrignalList = new ArrayList<>();

    public MyCampaignFragment() {
        super();
        this.lst = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        getMyActivity().initToolBar(getView(), getResources().getString(R.string.campaign));
        searchbox = (EditText) getView().findViewById(R.id.searchFilter);

        LinearLayout fl = (LinearLayout) getView().findViewById(R.id.action_button);
        // The button is built here but hidden just below, so the add flow is only reachable if
        // that visibility is changed.
        FloatingActionButton fab = new FloatingActionButton.Builder(getMyActivity(), fl).withDrawable(getResources().getDrawable(R.drawable.floating_plus)).withButtonColor(Color.parseColor("#F43F68")).withGravity(Gravity.BOTTOM | Gravity.RIGHT).withMargins(0, 0, 16, 16).create();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCampaignBean mcb = new MyCampaignBean();
                // The dialog gets a fresh, empty bean, and its refresh callback reloads the whole
                // list from the server.
                MyCampaignDialog mc = MyCampaignDialog.createInstance(new OnDataChange() {
                    @Override
                    public void refresh() {
                        getMyCampaign();
                    }
                }, dbService, mcb);
                getMyActivity().showDialog(mc, "mycampaign");

            }
        });
        fab.setVisibility(View.GONE);

        // The adapter starts with its own empty list; later loads, regroupings and filter results
        // are copied into it rather than replacing it.
        cAdapter = new CampaignAdapter(getMyActivity(), R.layout.list_mycampaign_item, new ArrayList<MyCampaignBean>());

        mclLst = (ListView) getView().findViewById(R.id.listdcr);
        mclLst.setAdapter(cAdapter);
        // The listener is attached before the online check, so searching still runs, over an empty
        // source, when the device is offline.
        searchbox.addTextChangedListener(this);

        // When offline, the method returns after the error dialog and never loads, so the list
        // stays empty and the no-data view keeps its layout default.
        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getResources().getString(R.string.oops_no_internet_connection_found));
            return;
        }

        getMyCampaign();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every menu item, whatever its id, opens the grouping chooser.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        selectOrder();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The chooser offers three labels, and the click handler switches on the tapped row's position
     * (0 to 2), not on the IdValue ids. Each choice rebuilds the adapter from the full lst, so any
     * search text filter in effect is replaced by the grouped list.
     */
    public void selectOrder() {
        List<IdValue> opt = new ArrayList<IdValue>();
        IdValue campaignItem = new IdValue(1, getMyActivity().getResources().getString(R.string.campaign));
        IdValue orderItem = new IdValue(2, getMyActivity().getResources().getString(R.string.parties));
        IdValue statusItem = new IdValue(3, getMyActivity().getResources().getString(R.string.speciality));
        IdValue caluder = new IdValue(4, "Week Days");

        opt.add(campaignItem);
        opt.add(orderItem);
        opt.add(statusItem);

        String[] names = new String[opt.size()];
        int i = 0;
        for (IdValue o : opt) {
            names[i++] = o.getValue();
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(getMyActivity());
        dlg.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                switch (item) {
                    case 0:
                        cAdapter.clear();
                        cAdapter.addAll(byCampaign(lst));
                        break;
                    case 1:
                        cAdapter.clear();
                        cAdapter.addAll(byParty(lst));
                        break;
                    case 2:
                        cAdapter.clear();
                        cAdapter.addAll(bySpeciality(lst));
                        break;
                }
            }
        });

        AlertDialog alert = dlg.create();
        alert.show();
    }

    /**
     * The request runs on the AsyncTask thread pool, and the callbacks update the adapter and the
     * no-data view when it finishes.
     */
    public void getMyCampaign() {

        RequestParam param = new RequestParam("report/app/campaign/");

        HttpTask.Result resultMeber = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable e) {
                // The throwable's message is appended to the localized error text.
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject result) {
                JSONArray mArray;
                // A response can arrive after the fragment's view is gone; in that case it is
                // dropped so that no views are touched.
                if (getView() == null) {
                    return;
                }
                cAdapter.clear();
                mArray = new JSONArray();
                try {
                    mArray = result.getJSONArray("responseListObject");
                    lst = SyncImpl.parseMyCampaign(mArray);
                    // Both fields now point to one list, so the filter searches exactly what was
                    // loaded.
                    mOrignalList = lst;

                    if (lst != null) {
                        cAdapter.addAll(lst);

                        // An empty but non-null result shows the no-data view instead of the list,
                        // and a non-empty one does the reverse.
                        if (lst.size() > 0) {
                            getView().findViewById(R.id.noData).setVisibility(View.GONE);
                            mclLst.setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                            mclLst.setVisibility(View.GONE);
                        }
                        cAdapter.notifyDataSetChanged();
                    } else {
                        // A null parse result leaves the adapter cleared and resets both fields to
                        // a shared empty list, without changing the no-data view.
                        lst = new ArrayList<>();
                        mOrignalList = lst;
                    }
                } catch (JSONException e) {
                    // A response without a responseListObject array ends here, after the adapter
                    // has already been cleared.
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }
            }
        };
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, resultMeber);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    @Override
    protected int getResourceId() {
        return R.layout.list_mycampaign_list;
    }

    public MyCampaignActivity getMyActivity() {
        return (MyCampaignActivity) getActivity();
    }

    /**
     * Strategy for group: key chooses the bucket for a bean, header builds the bean shown above
     * that bucket, and accept can leave beans out.
     */
    public interface GroupKey {
        String key(MyCampaignBean m);

        MyCampaignBean header(MyCampaignBean m);

        boolean accept(MyCampaignBean bean);
    }

    private List<MyCampaignBean> byCampaign(List<MyCampaignBean> list) {

        return group(list, new GroupKey() {
            @Override
            public String key(MyCampaignBean e) {
                // Null or the literal text "null" both fall into the "NA" bucket, and keys are
                // uppercased, so "Diwali" and "DIWALI" share one group.
                return (e.getCampaign() != null && !e.getCampaign().equals("null")) ? e.getCampaign().toUpperCase() : "NA";
            }

            @Override
            public MyCampaignBean header(MyCampaignBean e) {
                MyCampaignBean t = new MyCampaignBean();
                t.setHeader(true);
                // The title uses the same rule as key, so the header text equals the group's key.
                t.setTitle((e.getCampaign() != null && !e.getCampaign().equals("null")) ? e.getCampaign().toUpperCase() : "NA");
                return t;
            }

            @Override
            public boolean accept(MyCampaignBean bean) {
                return true;
            }
        });
    }

    private List<MyCampaignBean> byParty(List<MyCampaignBean> list) {

        return group(list, new GroupKey() {
            @Override
            public String key(MyCampaignBean e) {
                // Groups by the docname field under the same "NA" and uppercase rules as the
                // campaign grouping.
                return (e.getDocname() != null && !e.getDocname().equals("null")) ? e.getDocname().toUpperCase() : "NA";
            }

            @Override
            public MyCampaignBean header(MyCampaignBean e) {
                MyCampaignBean t = new MyCampaignBean();
                t.setHeader(true);
                t.setTitle((e.getDocname() != null && !e.getDocname().equals("null")) ? e.getDocname().toUpperCase() : "NA");
                return t;
            }

            @Override
            public boolean accept(MyCampaignBean bean) {
                return true;
            }
        });
    }

    private List<MyCampaignBean> bySpeciality(List<MyCampaignBean> list) {

        return group(list, new GroupKey() {
            @Override
            public String key(MyCampaignBean e) {
                // Unlike the other two groupings, a value that CommonUtils.isEmpty reports as
                // empty also goes to "NA".
                return (e.getSpeciality() != null && !e.getSpeciality().equals("null") && !CommonUtils.isEmpty(e.getSpeciality())) ? e.getSpeciality().toUpperCase() : "NA";
            }

            @Override
            public MyCampaignBean header(MyCampaignBean e) {
                MyCampaignBean t = new MyCampaignBean();
                t.setHeader(true);
                t.setTitle((e.getSpeciality() != null && !e.getSpeciality().equals("null") && !CommonUtils.isEmpty(e.getSpeciality())) ? e.getSpeciality().toUpperCase() : "NA");
                return t;
            }

            @Override
            public boolean accept(MyCampaignBean bean) {
                return true;
            }
        });
    }

    // Builds a flat list where each group of beans is preceded by its header bean.
    public List<MyCampaignBean> group(List<MyCampaignBean> list, GroupKey k) {
        // Buckets are held in a HashMap, so groups come out in no guaranteed order, while beans
        // keep their input order within a group. For example, input A1, B1, A2 with keys A, B, A
        // gives [hA, A1, A2] and [hB, B1], concatenated with either group first.
        Map<String, List<MyCampaignBean>> groupedData = new HashMap<String, List<MyCampaignBean>>();
        List<MyCampaignBean> displayList = new ArrayList<MyCampaignBean>();
        Map<String, Integer> countMap = new HashMap<String, Integer>();
        for (MyCampaignBean e : list) {

            if (!k.accept(e)) {
                continue;
            }

            String key = k.key(e);
            List<MyCampaignBean> l = groupedData.get(key);
            if (l == null) {
                l = new ArrayList<MyCampaignBean>();
                // The header is built from the first bean that reaches a new key, and it is placed
                // at index 0 of that bucket so that it leads its group.
                l.add(k.header(e));
                l.add(e);
                groupedData.put(key, l);
                countMap.put(key, 1);
            } else {
                l.add(e);
                groupedData.put(key, l);
                countMap.put(key, countMap.get(key) + 1);
            }
        }
        for (Map.Entry<String, List<MyCampaignBean>> entry : groupedData
                .entrySet()) {
            List<MyCampaignBean> gData = entry.getValue();
            for (MyCampaignBean data : gData) {
                data.isHeader();
                displayList.add(data);
            }
        }
        return displayList;
    }

    /**
     * Section adapter that draws header beans and ordinary beans from one layout resource,
     * switching which half of the layout is visible.
     */
    private class CampaignAdapter extends AbstractSectionAdapter<MyCampaignBean> {
        int resourceId;
        Filter campaignFilter;

        public CampaignAdapter(Context context, int resource, List<MyCampaignBean> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        @Override
        View getHeaderView(int position, View contentView, ViewGroup parent) {

            // Header rows show only the title set by the GroupKey header method, trimmed.
            MyCampaignBean e = getItem(position);
            if (contentView == null) {
                contentView = getRView(parent.getContext(), parent, position);
            }
            MyCampaignBean sl = getItem(position);
            // Recycled views may have been used for either kind of row, so both visibilities are
            // set every time.
            contentView.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.listlayout).setVisibility(View.GONE);

            ((TextView) contentView.findViewById(R.id.lblTitle)).setText(sl.getTitle().trim());

            return contentView;
        }

        @Override
        View getRowView(int position, View contentView, ViewGroup parent) {
            if (contentView == null) {
                contentView = getRView(parent.getContext(), parent, position);
            }
            // Again both halves are set, so that a view last used as a header shows the row half
            // here.
            contentView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            contentView.findViewById(R.id.listlayout).setVisibility(View.VISIBLE);

            // The speciality line is blank when that value is empty; otherwise it gets a localized
            // prefix, like the start and end dates.
            MyCampaignBean e = getItem(position);

            ((TextView) contentView.findViewById(R.id.lblDoctorName)).setText(e.getDocname().trim());
            ((TextView) contentView.findViewById(R.id.lblStartDate)).setText(getResources().getString(R.string.start) + ": " + CommonUtils.formatDateForDisplay(e.getStartDate()));
            ((TextView) contentView.findViewById(R.id.lblEndDate)).setText(getResources().getString(R.string.end) + ": " + CommonUtils.formatDateForDisplay(e.getEndDate()));
            ((TextView) contentView.findViewById(R.id.lblSpeciality)).setText(CommonUtils.isEmpty(e.getSpeciality()) ? "" : (getResources().getString(R.string.speciality) + ": " + CommonUtils.emptyIfNull(e.getSpeciality().trim())));
            ((TextView) contentView.findViewById(R.id.lblCampaign)).setText(e.getCampaign().trim());

            return contentView;
        }

        /**
         * Inflates without attaching, leaving the ListView to add the row itself.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(resourceId, parent, false);
        }

        @Override
        public Filter getFilter() {
            // One Filter is built on first use and reused, so every keystroke goes to the same
            // filter instance.
            if (campaignFilter == null) campaignFilter = (new Filter() {
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // In Android's Filter this runs on the UI thread, replacing the adapter's
                    // contents with the matches.
                    cAdapter.clear();
                    cAdapter.addAll((List<MyCampaignBean>) results.values);
                    cAdapter.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(
                        CharSequence constraint) {
                    // Matching happens on Filter's worker thread against docname and campaign
                    // joined by a space, lowercased. For example, "Dr Rao" with campaign "Diwali"
                    // becomes "dr rao diwali", so typing "rao d" matches across the two fields.
                    // Results are flat beans with no headers.
                    FilterResults oReturn = new FilterResults();
                    ArrayList<MyCampaignBean> results = new ArrayList<>();
                    if (constraint != null && constraint.length() != 0) {
                        String filterStr = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOrignalList.size(); i++) {

                            String data = (mOrignalList.get(i).getDocname() + " " + mOrignalList.get(i).getCampaign()).toLowerCase();
                            if (data.contains(filterStr.toString())) {
                                results.add(mOrignalList.get(i));
                            }

                        }
                        oReturn.count = results.size();
                        oReturn.values = results;

                    } else {
                        // An empty query restores every loaded bean, ungrouped, even when a
                        // grouping had been chosen.
                        oReturn.count = mOrignalList.size();
                        oReturn.values = mOrignalList;

                    }
                    return oReturn;
                }
            });
            return campaignFilter;
        }
    }

    /**
     * Plain ArrayAdapter with the same row binding as CampaignAdapter but no header rows; inside
     * this file only its type is named, by the mAdapter field.
     */
    public class MyCampaignAdapter extends ArrayAdapter<MyCampaignBean> {
        int resourceId;
        Context context;

        public MyCampaignAdapter(Context context, int resource, List<MyCampaignBean> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Inflates only when there is no view to reuse; the text fields below are rebound on
            // every call.
            if (contentView == null) {
                contentView = getRowView(parent.getContext(), parent, position);
            }
            MyCampaignBean e = getItem(position);

            ((TextView) contentView.findViewById(R.id.lblDoctorName)).setText(e.getDocname().trim());
            ((TextView) contentView.findViewById(R.id.lblStartDate)).setText(getResources().getString(R.string.start) + ": " + CommonUtils.formatDateForDisplay(e.getStartDate()));
            ((TextView) contentView.findViewById(R.id.lblEndDate)).setText(getResources().getString(R.string.end) + ": " + CommonUtils.formatDateForDisplay(e.getEndDate()));
            ((TextView) contentView.findViewById(R.id.lblSpeciality)).setText(CommonUtils.isEmpty(e.getSpeciality()) ? "" : (getResources().getString(R.string.speciality) + ": " + CommonUtils.emptyIfNull(e.getSpeciality().trim())));
            ((TextView) contentView.findViewById(R.id.lblCampaign)).setText(e.getCampaign().trim());

            return contentView;
        }

        /**
         * Inflates without attaching, leaving the ListView to add the row itself.
         */
        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(resourceId, parent, false);
        }

    }

    /**
     * Every edit to the search box sends the whole current text to the shared filter.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        cAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
