/*
 * Lists saved daily call report summaries from the local database and lets the user start a new
 * report. The floating button opens a work type dialog. Field work (type F) goes through
 * SearchActivity, and its result opens the visit screen. Every other choice seeds a fresh DCR on
 * the host activity and opens AddDcrFragment. The list is reloaded on each resume and on every
 * message passed to onMsg, and tapping a row opens the visit details for that row's date.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.ExpenseActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrSummary;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DcrListFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Built empty in onActivityCreated and refilled by refreshDcrAsync; onResume runs after
     * onActivityCreated, so it exists before the first reload.
     */
    DCRAdapter dAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        getMyActivity()
                .initToolBar(getView(), getMyActivity().getResources()
                        .getString(R.string.visit_list));
        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.action_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkTypeDialog();
            }

        });

        ListView lst = (ListView) getView().findViewById(R.id.listdcr);
        // Starts with no rows; the first rows arrive when onResume triggers refreshDcr.
        dAdapter = new DCRAdapter(getAppActivity(), R.layout.list_dcr_list_item, new ArrayList<DcrSummary>());
        lst.setAdapter(dAdapter);
        lst.setOnItemClickListener(this);
    }

    private void showWorkTypeDialog() {
        // The list from the database is changed in place below, and the dialog's item index maps
        // straight back into it.
        final List<WorkType> workTypes = getMyActivity().getDbService().getWorkType();
        // The joint working entry is offered only when the activity grants OP_JOINT_WORKING and
        // the database has work-with records of type "F".
        if (getMyActivity().hasAccess("OP_JOINT_WORKING") && getDbService().hasWorkWithByType("F")) {
            WorkType work = new WorkType();
            work.setValue(getString(R.string.from_joint_working));
            work.setType(WorkTypeENUM.JW);
            work.setId(-1);
            // Inserted at index 0 so it is the first choice; its id of -1 is what nextPage later
            // stores as the work type id.
            workTypes.add(0, work);
        }
        // Labels are copied in list order, so the clicked position "which" is also the index into
        // workTypes.
        final String[] workTypeSingleChoice = new String[workTypes.size()];
        for (int i = 0; i < workTypes.size(); i++) {
            workTypeSingleChoice[i] = workTypes.get(i).getValue();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A checked index of -1 leaves nothing preselected, and a tap acts at once without a
        // confirm button.
        builder.setTitle(getResources().getString(R.string.select_work_type)).setSingleChoiceItems(workTypeSingleChoice, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Field work needs GPS: when forceGPS returns true, a toast is shown and
                        // nothing opens. Otherwise a contact is searched first, and the result
                        // arrives in onActivityResult with request code 1.
                        if (workTypes.get(which).getType().equals(WorkTypeENUM.F)) {
                            if (getMyActivity().forceGPS()) {
                                Toast.makeText(getMyActivity(), R.string.enable_gps_and_try_again, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Intent intent = new Intent(getActivity(), SearchActivity.class);
                            intent.putExtra("action", "dcr");
                            intent.putExtra("work_type", workTypes.get(which).getId());
                            startActivityForResult(intent, 1);
                        } else {
                            // All other types, including the inserted joint working entry, go
                            // straight to the new report screen.
                            nextPage(workTypes.get(which));
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_action_expense, menu);
        // The expense item is inflated but hidden from the menu.
        menu.findItem(R.id.action_expense).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_expense) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getMyActivity(), ExpenseActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Returns true for every item, so each menu event counts as handled here, even when it is
        // not action_expense.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows reports added on the screens this fragment opens.
        refreshDcr();
    }

    private void refreshDcr() {
        // Posting to the main looper defers the reload to a later main thread turn; by then the
        // fragment may be detached or removing, so that is checked first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isDetached() || isRemoving()) {
                    return;
                }
                refreshDcrAsync();
            }
        });
    }

    private void refreshDcrAsync() {
        // Reads summaries on the main thread. An empty result shows txtNoData, and clear followed
        // by addAll replaces all rows with the new ones.
        List<DcrSummary> reportList = getDbService().getDcrSummary();
        if (reportList.size() <= 0) {
            getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
        }
        dAdapter.clear();
        dAdapter.addAll(reportList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues, and it expects data to be non-null. A missing contactid or
        // work_type becomes 0.
        if (resultCode == Activity.RESULT_OK) {
            int contactId = data.getIntExtra("contactid", 0);
            // Clears the contact left from an earlier visit before the visit screen opens for the
            // chosen contact and the current time.
            getMyActivity().setDcrContact(null);
            Bundle bundle = new Bundle();
            bundle.putString("reportdate", CommonUtils.format(Calendar.getInstance().getTime()));
            bundle.putInt("contactid", contactId);
            bundle.putInt("search", 0);
            bundle.putInt("work_type", data.getIntExtra("work_type", 0));
            getMyActivity().openVisitFragment(DcrListFragment.this, contactId, Calendar.getInstance().getTime(), data.getIntExtra("work_type", 0), true);

        }
    }

    public AbstractActivity getAppContext() {
        return (AbstractActivity) getActivity();
    }

    public void nextPage(WorkType workType) {
        // The activity's DCR is replaced and filled with today's date and the chosen work type.
        // The same values go into the bundle for AddDcrFragment, which opens under the tag
        // "NewDcr" with this fragment as its result target.
        getMyActivity().setDcr(new DCR());
        Bundle bundle = new Bundle();
        bundle.putString("action", "dcr");
        bundle.putBoolean("changeDate", true);
        bundle.putInt("work_type", workType.getId());
        bundle.putString("work_type_enum", workType.getType().name());
        bundle.putString("reportdate", CommonUtils.format(Calendar.getInstance().getTime()));
        getMyActivity().getDcr().setDcrDate(Calendar.getInstance().getTime());
        getMyActivity().getDcr().setWorkType(workType.getValue());
        getMyActivity().getDcr().setWorkTypeEnum(workType.getType());
        getMyActivity().getDcr().setWorkTypeId(workType.getId());
        getMyActivity().openFragmentForResult(android.R.id.content, AddDcrFragment.class, bundle, "NewDcr", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    protected int getResourceId() {
        return R.layout.list_dcr;
    }

    class DCRAdapter extends ArrayAdapter<DcrSummary> {
        Context context;
        int resourceId;
        View view;

        public DCRAdapter(Context context, int resource, List<DcrSummary> r) {
            super(context, resource, r);
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DcrSummary dcrSummary = getItem(position);
            View view = convertView;
            if (view == null) {
                view = getRView(parent.getContext(), parent, position);
            }
            ((TextView) view.findViewById(R.id.lblReportDate)).setText(CommonUtils.toUserFriendlyDate(context, dcrSummary.getDcrDate(), null, true));
            ((TextView) view.findViewById(R.id.lblTotalCount)).setText(
                    getResources().getString(R.string.total) + " " + dcrSummary.getCallCount());
            // Display counters keyed "area", "pt" and "wt" fill lblWorkArea, lblDoc and
            // lblDocCount. A null or empty counter hides its label.
            if (!CommonUtils.emptyIfNull(dcrSummary.getDisplayCounter("area")).equals("")) {
                view.findViewById(R.id.lblWorkArea).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.lblWorkArea))
                        .setText(CommonUtils.capitalizeString(dcrSummary.getDisplayCounter("area")));
            } else {
                view.findViewById(R.id.lblWorkArea).setVisibility(View.GONE);
            }
            if (!CommonUtils.emptyIfNull(dcrSummary.getDisplayCounter("pt")).equals("")) {
                view.findViewById(R.id.lblDoc).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.lblDoc))
                        .setText(CommonUtils.capitalizeString(dcrSummary.getDisplayCounter("pt")));
            } else {
                view.findViewById(R.id.lblDoc).setVisibility(View.GONE);
            }
            if (!CommonUtils.emptyIfNull(dcrSummary.getDisplayCounter("wt")).equals("")) {
                view.findViewById(R.id.lblDocCount).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.lblDocCount))
                        .setText(CommonUtils.capitalizeString(dcrSummary.getDisplayCounter("wt")));
            } else {
                view.findViewById(R.id.lblDocCount).setVisibility(View.GONE);
            }
            if (!CommonUtils.emptyIfNull(dcrSummary.getMessage()).equals("")) {
                view.findViewById(R.id.lblMessage).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.lblMessage)).setText(dcrSummary.getMessage());
            } else {
                view.findViewById(R.id.lblMessage).setVisibility(View.GONE);
            }
            // Reports that still need sync show the icon with the red sync background.
            if (dcrSummary.isSyncRequire()) {
                ((TextView) view.findViewById(R.id.synIcon)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.synIcon)).setBackgroundResource(R.drawable.sync_red);
            } else {
                ((TextView) view.findViewById(R.id.synIcon)).setVisibility(View.GONE);
            }
            return view;
        }

        public View getRView(Context c, ViewGroup v, int pos) {
            LayoutInflater l = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed for layout params, but attachToRoot is false because the
            // ListView adds the row itself.
            return l.inflate(resourceId, v, false);
        }
    }

    /**
     * The cast assumes the host is a DcrActivity; any other host throws ClassCastException.
     */
    protected DcrActivity getMyActivity() {
        return (DcrActivity) getActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
        // The row's date, formatted by CommonUtils.format, is the only key passed to the details
        // screen.
        final DcrSummary dcrSummary = (DcrSummary) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("reportdate", CommonUtils.format(dcrSummary.getDcrDate()));
        getMyActivity().openVisitDetailsFragment(this, bundle);
    }

    @Override
    public void onMsg(MsgType msgType, Bundle bundle) {
        super.onMsg(msgType, bundle);
        // Every message, whatever its type, reloads the list.
        refreshDcr();
    }
}
