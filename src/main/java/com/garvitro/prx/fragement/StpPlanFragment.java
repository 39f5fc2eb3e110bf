/*
 * Collects the inputs for a standard plan (a date range, one work type and one or more party
 * types) and passes them on to StpPlanListFragment. onActivityCreated defaults the range to
 * tomorrow through 31 days ahead, loads work types and party types from the local database and
 * wires every picker to onClick. Each picker opens a dialog that writes straight into the shared
 * fields from, to, workTypeId and selectedPartyTypes and refreshes its button label. createPlan
 * validates those fields only when the create button is pressed and packs them into a Bundle.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StpPlanFragment extends AbstractFragment implements View.OnClickListener {
    /**
     * Plan start and end. The pickers only check each date against today; the order of the two is
     * checked in createPlan.
     */
    Date from, to;
    int workTypeId;
    int userId;
    /**
     * Party types ticked in the dialog. It starts empty, so the create button is refused until at
     * least one is chosen.
     */
    List<PartyTypeBean> selectedPartyTypes = new ArrayList<PartyTypeBean>();
    List<IdValue> workTypes = new ArrayList<IdValue>();
    List<PartyTypeBean> partyTypes = new ArrayList<PartyTypeBean>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.standard_plan));
        // A fresh calendar is used for each date so both offsets count from now: from is tomorrow
        // and to is 31 days ahead, both carrying the current time of day.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        from = cal.getTime();
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 31);
        to = cal.getTime();

        ((TextView) getView().findViewById(R.id.ddDateFrom)).setText(
                CommonUtils.formatDateForDisplay(from));
        ((TextView) getView().findViewById(R.id.ddDateTo)).setText(CommonUtils
                .formatDateForDisplay(to));
        getView().findViewById(R.id.ddDateFrom).setOnClickListener(this);
        getView().findViewById(R.id.ddDateTo).setOnClickListener(this);
        getView().findViewById(R.id.ddPartyType).setOnClickListener(this);
        getView().findViewById(R.id.ddWorkType).setOnClickListener(this);
        getView().findViewById(R.id.btnCreate).setOnClickListener(this);

        List<WorkType> tmp = getDbService().getWorkType();
        Set<Object> unique = new HashSet<Object>();
        this.workTypes.clear();
        for (WorkType w : tmp) {
            // Work types are filtered by remote id and by type F. The id is recorded as seen
            // before the type test, so only the first entry with a given id is considered; if that
            // entry is not F, later entries with the same id are skipped too.
            if (unique.add(w.getRemoteId()) && WorkTypeENUM.F.equals(w.getType())) {
                this.workTypes.add(new IdValue(w.getRemoteId(), w.getValue()));
            }
        }
        this.partyTypes = getDbService().getPartyTypes();
        // The first kept work type becomes the default; with none kept, workTypeId stays 0 and the
        // button keeps its layout text.
        if (this.workTypes.size() > 0) {
            workTypeId = this.workTypes.get(0).getId();
            ((TextView) getView().findViewById(R.id.ddWorkType)).setText(this.workTypes.get(0)
                    .getValue());
        }

        // Runs while the selection is still empty, so the party type button starts with empty
        // text.
        bindPartyType();
    }

    protected AddPlanActivity getMyActivity() {
        return (AddPlanActivity) getActivity();
    }

    private void close() {
        getMyActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ddDateFrom:
                selectDate(true);
                break;
            case R.id.ddDateTo:
                selectDate(false);
                break;
            case R.id.ddPartyType:
                selectPartyTypes();
                break;
            case R.id.ddWorkType:
                selectWorkTypes();
                break;
            case R.id.btnCreate:
                createPlan();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, date range first and then party type; a failure shows a toast and
     * stops. Example: a from date of the 10th and a to date of the 5th is refused as an invalid
     * range even when party types are chosen.
     */
    private void createPlan() {
        if (CommonUtils.compare(from, to) > 0) {
            Toast.makeText(getMyActivity(), "Invalid Date Range", Toast.LENGTH_LONG).show();
            return;
        }

        if (this.selectedPartyTypes.isEmpty()) {
            Toast.makeText(getMyActivity(), "Select party type", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Bundle param = new Bundle();
        // Dates are passed with CommonUtils.format, not the display format used on the buttons.
        param.putString("df", CommonUtils.format(from));
        param.putString("dt", CommonUtils.format(to));
        StringBuilder sb = new StringBuilder();
        // Remote ids of the chosen party types are joined into one string with
        // CommonUtils.appendWithCommaIfRequired, in the order they were ticked.
        for (PartyTypeBean bean : this.selectedPartyTypes) {
            CommonUtils.appendWithCommaIfRequired(sb, bean.getRemoteId());
        }
        param.putString("partyType", sb.toString());
        param.putInt("work_type", workTypeId);
        // The list fragment is opened for a result under the tag stpplanlst, with this fragment as
        // the receiver.
        getMyActivity().openFragmentForResult(getId(),
                StpPlanListFragment.class,
                param, "stpplanlst", this);
    }

    protected int getResourceId() {
        return R.layout.stp_plan;
    }

    /**
     * Builds parallel arrays of labels and tick states from partyTypes; each tick state comes from
     * contains, so it depends on PartyTypeBean equality. Ticking or unticking edits
     * selectedPartyTypes at once, and the Done button refreshes the label only when the selection
     * is not empty.
     */
    public void selectPartyTypes() {
        final String[] items = new String[this.partyTypes.size()];
        final boolean[] selected = new boolean[this.partyTypes.size()];
        for (int i = 0; i < this.partyTypes.size(); i++) {
            items[i] = this.partyTypes.get(i).getLabel();
            selected[i] = this.selectedPartyTypes.contains(this.partyTypes.get(i));
        }

        DialogInterface.OnClickListener dioListner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (selectedPartyTypes.isEmpty()) {
                        Toast.makeText(getMyActivity(), "Please select at least 1 type",
                                Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        bindPartyType();
                    }
                }
            }
        };

        AlertDialog ar = new AlertDialog.Builder(getAppActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_area))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), dioListner)
                .setMultiChoiceItems(items, selected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // which indexes partyTypes, because items was built from it in the
                                // same order.
                                PartyTypeBean l = partyTypes.get(which);
                                if (isChecked) {
                                    selectedPartyTypes.add(l);
                                } else {
                                    selectedPartyTypes.remove(l);
                                }
                            }
                        }).create();
        ar.show();
    }

    private void bindPartyType() {
        StringBuilder sb = new StringBuilder();
        for (PartyTypeBean bean : this.selectedPartyTypes) {
            CommonUtils.appendWithCommaIfRequired(sb, bean.getLabel());
        }
        ((Button) getView().findViewById(R.id.ddPartyType))
                .setText(sb.toString());
    }

    /**
     * Preselects the entry whose id equals workTypeId; when none matches, -1 leaves the
     * single-choice list with nothing checked. Picking an entry closes the dialog and updates both
     * the label and workTypeId.
     */
    public void selectWorkTypes() {
        final String[] items = new String[this.workTypes.size()];
        int selectedId = -1;
        for (int i = 0; i < this.workTypes.size(); i++) {
            items[i] = this.workTypes.get(i).getValue();
            if (workTypes.get(i).getId() == workTypeId) {
                selectedId = i;
            }
        }

        AlertDialog ar = new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_work_type))
                .setSingleChoiceItems(items, selectedId,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((Button) getView().findViewById(R.id.ddWorkType))
                                        .setText("" + workTypes.get(which).getValue());
                                workTypeId = (workTypes.get(which).getId());
                            }
                        }).create();
        ar.show();

    }

    /**
     * The parameter from says which date is edited and hides the field of the same name, so the
     * field is reached through StpPlanFragment.this. The picker opens at the current value of that
     * date.
     */
    private void selectDate(final boolean from) {

        final Calendar c = Calendar.getInstance();
        if (from) {
            c.setTime(this.from);
        } else {
            c.setTime(this.to);
        }
        // SelectedCal starts as now and takes only the picked year, month and day, so the date
        // check uses the picked day at the current time of day.
        final Calendar SelectedCal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        SelectedCal.set(Calendar.YEAR, year);
                        SelectedCal.set(Calendar.MONTH, monthOfYear);
                        SelectedCal.set(Calendar.DATE, dayOfMonth);
                        // A date is accepted only when it is not before the current day, so the
                        // current date itself can be chosen.
                        if (CommonUtils.compareWithToday(SelectedCal.getTime()) <= 0) {
                            // An accepted day is written into c, which keeps the time of day of
                            // the date being replaced.
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DATE, dayOfMonth);

                            if (from) {
                                StpPlanFragment.this.from = c.getTime();
                                ((Button) getView().findViewById(R.id.ddDateFrom))
                                        .setText(CommonUtils.formatDateForDisplay(c
                                                .getTime()));
                            } else {
                                StpPlanFragment.this.to = c.getTime();
                                ((Button) getView().findViewById(R.id.ddDateTo))
                                        .setText(CommonUtils.formatDateForDisplay(c
                                                .getTime()));
                            }
                        } else {
                            // A refused date leaves both the field and the button unchanged.
                            Toast.makeText(getActivity(), R.string.not_allowed_to_plan_for_past_dates, Toast.LENGTH_LONG).show();
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE));

        dialog.setTitle(getMyActivity().getResources().getString(from ? R.string.select_from_date : R.string.select_to_date));
        dialog.show();
    }
}
