/*
 * Runs the add-or-modify screen for a daily report (DCR) hosted in DcrActivity, which holds the
 * report being edited as shared state that almost every method reads and writes through
 * getMyActivity().getDcr(). onActivityCreated chooses the report from the arguments, then shows
 * the cards for its work type and fills the fields. Clicks on the date, place-of-work and
 * work-with controls change that shared report. btnnext1 either validates and saves it, or for
 * joint working (JW) fetches the chosen user's parties, opens WithPartyDialog, and onSelectParties
 * saves the chosen contacts as one report per area. The delete menu item deactivates and syncs a
 * report the server knows, and deletes any other report locally.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDcrFragment extends AbstractFragment implements View.OnClickListener {

    private DCR dcr;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setBackgroundColor(Color.WHITE);
        // A dcrId of 0, the default, means there is no stored report to load by id.
        int dcrId = getArguments().getInt("dcrId", 0);
        int workTypeId = getArguments().getInt("work_type");
        String workTypeEnum = getArguments().getString("work_type_enum");
        // A date saved by onSaveInstanceState replaces this argument date when it parses to a
        // non-null value.
        Date dcrReportDate = CommonUtils.toDate(getArguments().getString("reportdate"));
        if (savedInstanceState != null) {
            Date _date = CommonUtils.toDate(savedInstanceState.getString("date"));
            dcrReportDate = _date != null ? _date : dcrReportDate;
        }

        if (dcr == null) {
            dcr = getMyActivity().getDcr();
        }

        // A report counts as restored only when it is the very object the activity still holds;
        // its own date then wins over the argument date, and anything else is replaced by an empty
        // DCR.
        if (dcr != null && getMyActivity().getDcr() == dcr) {
            //Restored DCR
            dcrReportDate = dcr.getDcrDate();
        } else {
            //Create New DCR for Modify or Add
            dcr = new DCR();
        }

        // Only one branch applies: a positive dcrId replaces the report with the stored one, a
        // positive work type id fills in a new report, and otherwise only the JW case sets
        // anything up.
        if (dcrId > 0) {
            dcr = getDbService().findDcrById(dcrId);
        } else if (workTypeId > 0) {
            WorkType workType = getDbService().getWorkTypeIdValueById(workTypeId);
            dcr.setWorkType(workType.getValue());
            dcr.setWorkTypeEnum(workType.getType());
            dcr.setWorkTypeId(workType.getId());
            dcr.setDcrDate(dcrReportDate);
            // A report already saved for the same date and work type is reused instead of the new
            // one; for example, with workTypeId 3 and a saved report of type 3 on that date, the
            // saved report is edited, so the day never gets a second report of that type.
            List<DCR> savedDcs = getDbService().getDcrByDate(dcrReportDate);
            if (savedDcs != null) {
                for (DCR tmp : savedDcs) {
                    if (tmp.getWorkTypeId() == workTypeId) {
                        dcr = tmp;
                        break;
                    }
                }
            }

            configure(workType.getType());

            getActivity().findViewById(R.id.spnplaceofwork).setOnClickListener(this);
            getActivity().findViewById(R.id.btnnext1).setOnClickListener(this);
        } else {
            if (WorkTypeENUM.JW.name().equalsIgnoreCase(workTypeEnum)) {
                getActivity().findViewById(R.id.spnworkwith).setOnClickListener(this);
                getActivity().findViewById(R.id.btnworkwith).setOnClickListener(this);
                configure(WorkTypeENUM.JW);

                // A JW report with no date defaults to the current moment.
                if (dcr.getDcrDate() == null) {
                    dcr.setDcrDate(Calendar.getInstance().getTime());
                }
            }
        }
        // A positive id means the report is stored, so the toolbar reads as modify rather than
        // add.
        if (dcr.getId() != null && dcr.getId() > 0) {
            getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.modify_daily_report));
        } else {

            getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.add_daily_report));
        }
        // Must come before bindView and any click handling, because they read the report from the
        // activity rather than from the field.
        getMyActivity().setDcr(dcr);

        getActivity().findViewById(R.id.dtreport).setOnClickListener(this);
        // The date button can be used only when the changeDate argument is true; a missing
        // argument leaves it disabled.
        getActivity().findViewById(R.id.dtreport).setEnabled(getArguments().getBoolean("changeDate"));
        bindView();
        // The missing-report message appears only on first creation, never after a restore and
        // never for JW.
        if (savedInstanceState == null && !WorkTypeENUM.JW.name().equalsIgnoreCase(workTypeEnum)) {
            getMyActivity().showMissingDcrMessage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("date", CommonUtils.format(getMyActivity().getDcr().getDcrDate()));
    }

    /**
     * Copies the shared report into the widgets; an empty or null work-with tag is shown as the
     * none string rather than a blank button.
     */
    private void bindView() {
        ((TextView) getView().findViewById(R.id.lblWorkType)).setText(dcr.getWorkType());
        ((Button) getView().findViewById(R.id.dtreport)).setText(CommonUtils.formatDateForDisplay(getMyActivity().getDcr().getDcrDate())); /// date
        ((Button) getView().findViewById(R.id.spnworkwith))
                .setText(CommonUtils.isEmpty(CommonUtils.emptyIfNull(getMyActivity().getDcr().getWorkWithTag())) ? getResources().getString(R.string.none) : CommonUtils.emptyIfNull(getMyActivity().getDcr().getWorkWithTag())); // WorkWith
        ((Button) getView().findViewById(R.id.spnplaceofwork)).setText(CommonUtils.emptyIfNull(getMyActivity().getDcr().getArea()));  //place of Work
        ((EditText) getView().findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(getMyActivity().getDcr().getRemark())); // Remarks
    }

    /**
     * Every menu item is reported as handled by returning true, but only action_delete acts, and
     * only after the user confirms.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {

            String message = getString(R.string.do_you_want_to_delete_report);
            DialogHelper.showConfirm(getMyActivity(),
                    getString(R.string.delete_daily_report),
                    message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                // A positive remote id means the server has the report, so it is
                                // marked inactive and queued for sync; a report the server never
                                // saw is simply deleted from the local database.
                                if (getMyActivity().getDcr().getRemoteId() > 0) {
                                    getDbService().makeDcrInactive(getMyActivity().getDcr().getId());
                                    getDbService().sync("dcr", getMyActivity().getDcr().getId());
                                    getMyActivity().goBack();
                                } else {
                                    getDbService().deleteDcrById(getMyActivity().getDcr().getId());
                                    getMyActivity().goBack();
                                }

                            }
                        }
                    });
        }
        return true;
    }

    /**
     * Copies the remark text into the shared report before validating, so the remark is kept even
     * when validation fails.
     */
    public boolean save() {

        DCR dcr = getMyActivity().getDcr();
        dcr.setRemark(CommonUtils.getString(((EditText) getView().findViewById(R.id.txtRemark))));
        if (check(dcr)) {
            return true;
        }
        return false;
    }

    /**
     * Checks in a fixed order (date, activity permission for that date, work type, area for type
     * F, remark) and stops at the first failure, showing its toast.
     */
    private boolean check(DCR dcr) {

        getAppActivity().hideKeyboard();
        if (dcr.getDcrDate() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_select_work_date), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!getMyActivity().canAddDCR(getMyActivity().getDcr().getDcrDate())) {
            return false;
        }

        if (dcr.getWorkTypeId() <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_select_work_type), Toast.LENGTH_LONG).show();
            return false;
        } else if ((WorkTypeENUM.F.equals(dcr.getWorkTypeEnum())) && dcr.getAreaId() <= 0) {

            Toast.makeText(getActivity(), getResources().getString(R.string.please_select_work_area), Toast.LENGTH_LONG).show();
            return false;
        } else if (CommonUtils.isEmpty(dcr.getRemark())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_remark), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Looks up the saved report for the shared report's date and work type, falling back to the
     * shared report itself when none matches.
     */
    private DCR findDCR() {
        List<DCR> dcrs = getDbService().getDcrByDate(getMyActivity().getDcr().getDcrDate());
        for (DCR dcr : dcrs) {
            if (dcr.getWorkTypeId() == getMyActivity().getDcr().getWorkTypeId()) {
                return dcr;
            }

        }
        return getMyActivity().getDcr();
    }

    /**
     * btnnext1 never calls save for JW, so the remark card hidden by configure is never validated
     * on that path.
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.btnnext1: {
                if (WorkTypeENUM.JW.equals(getMyActivity().getDcr().getWorkTypeEnum())) {
                    if (getMyActivity().getDcr().getWorkWith().isEmpty()) {
                        Toast.makeText(getMyActivity(), "Select User", Toast.LENGTH_LONG).show();
                    } else if (getMyActivity().getDcr().getDcrDate() == null) {
                        Toast.makeText(getMyActivity(), "Select Date", Toast.LENGTH_LONG).show();
                    } else {
                        getWorkWithParties();
                    }
                } else {
                    // Only a report that passes check is written and the screen left; on failure a
                    // toast has already explained why.
                    if (save()) {
                        getDbService().insertUpdateDcr(getMyActivity().getDcr(), true);
                        Toast.makeText(getMyActivity(), R.string.dcr_saved, Toast.LENGTH_LONG).show();
                        getMyActivity().goBack();
                    }
                }
                break;
            }
            case R.id.btnworkwith:
                getWorkWithParties();
                break;
            case R.id.dtreport: {
                selectDate();
                break;
            }
            case R.id.spnplaceofwork:
                selectPlaceOfWork(clickedView.getId());
                break;
            case R.id.spnworkwith:
                selectWorkWithMCR(clickedView.getId());
                break;
        }
    }

    /**
     * Assumes the host is a DcrActivity; any other host makes this cast fail.
     */
    protected DcrActivity getMyActivity() {
        return (DcrActivity) getActivity();
    }

    private void selectPlaceOfWork(final int txtViewId) {
        selectCity(txtViewId);
    }

    /**
     * Builds capitalised labels and checks the entry whose id matches the report's current area;
     * e.g. ids [5, 9] with areaId 9 check index 1, and -1 checks nothing.
     */
    private void selectArea(final int txtViewId, final List<IdValue> area) {
        if (area == null) {
            return;
        }

        final String[] areas = new String[area.size()];
        int selectedIndex = -1;
        for (int i = 0; i < area.size(); i++) {
            areas[i] = CommonUtils.capitalizeString(area.get(i).getValue());
            if (area.get(i).getId() == getMyActivity().getDcr().getAreaId()) {
                selectedIndex = i;
            }
        }

        AlertDialog select_area_dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_area))
                .setSingleChoiceItems(areas, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Stores the uncapitalised value and its id, so the label shown on the
                        // button can differ in case from the dialog entry.
                        getMyActivity().getDcr().setArea(area.get(which).getValue());
                        getMyActivity().getDcr().setAreaId(area.get(which).getId());
                        ((Button) getView().findViewById(txtViewId)).setText(area.get(which).getValue());
                    }
                }).create();
        select_area_dialog.show();
    }

    /**
     * Only work types M, O and A offer the city list; for any other type the click does nothing.
     */
    private void selectCity(final int txtViewId) {


        WorkTypeENUM workTypeEnum = getMyActivity().getDcr().getWorkTypeEnum();
        if (WorkTypeENUM.M.equals(workTypeEnum) || WorkTypeENUM.O.equals(workTypeEnum)
                || WorkTypeENUM.A.equals(workTypeEnum)) {
            List<IdValue> city = getDbService().getAllCity();
            selectArea(txtViewId, city);
        }
    }

    /**
     * Opens the user picker under the tag user; its choice comes back to this fragment through
     * onMsg as DCS_CONTACT.
     */
    private void selectWorkWithMCR(final int txtViewId) {
        Bundle args = new Bundle();
        getMyActivity().openFragmentForResult(getId(), UserSelectFragement.class, args, "user", this);

    }

    /**
     * DCS_CONTACT always clears the work-with list, and adds the picked user back only when the id
     * is positive and a date is set, so picking id 0 leaves no work-with user.
     */
    @Override
    public void onMsg(MsgType msg, Bundle o) {
        super.onMsg(msg, o);
        if (MsgType.DCS_CONTACT == msg) {
            int userid = o.getInt("user_id");
            String user = o.getString("user");

            ((Button) getView().findViewById(R.id.spnworkwith)).setText(user);
            getMyActivity().getDcr().getWorkWith().clear();

            if (userid > 0 && getMyActivity().getDcr().getDcrDate() != null) {
                getMyActivity().getDcr().addWorkWith(userid, user);
                getView().findViewById(R.id.spnworkwith).setVisibility(View.VISIBLE);
                getWorkWithParties();
            }
        }
        // WORK_WITH is passed on to the activity's onSelectParties with the parties and selection
        // the activity holds.
        if (MsgType.WORK_WITH == msg) {
            getMyActivity().onSelectParties(getMyActivity().getWorkWithParties(), getMyActivity().getSelectedWorkWith());
        }
    }

    /**
     * The picker opens on the report's date, or on today when the report has none.
     */
    private void selectDate() {
        Calendar calendar = Calendar.getInstance();
        if (getMyActivity().getDcr().getDcrDate() != null) {
            calendar.setTime(getMyActivity().getDcr().getDcrDate());
        }
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are set, so the stored date keeps the current time of
                // day; Calendar months are 0-based both when reading and when setting.
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.YEAR, year);
                picked.set(Calendar.MONTH, monthOfYear);
                picked.set(Calendar.DATE, dayOfMonth);

                // The posting date records when the date was picked.
                getMyActivity().getDcr().setPostingDate(Calendar.getInstance().getTime());
                getMyActivity().getDcr().setDcrDate(picked.getTime());

                ((TextView) getView().findViewById(R.id.dtreport)).setText(CommonUtils
                        .formatDateForDisplay(picked.getTime()));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setTitle(getResources()
                .getString(R.string.select_report_date));
        datePicker.show();
    }

    /**
     * An empty selection saves nothing; otherwise existing reports for the date are keyed by
     * positive area id so each area gets a single report.
     */
    public void onSelectParties(List<DcrContact> list, Set<Integer> selectedPartyIds) {
        if (selectedPartyIds.size() <= 0) {
            return;
        }

        Map<Integer, DCR> dcs = new HashMap<>();
        List<DCR> dcrs = getDbService().getDcrByDate(getMyActivity().getDcr().getDcrDate());
        for (DCR dcr : dcrs) {
            if (dcr.getAreaId() > 0) {
                dcs.put(dcr.getAreaId(), dcr);
            }
        }

        for (DcrContact dcrWorkWithParty : list) {
            if (selectedPartyIds.contains(dcrWorkWithParty.getContactId())) {
                // Contacts share a report by area: with a saved report for area 7 and picked
                // contacts in areas 7 and 8, both area 7 contacts join the saved report and one
                // new report is built for area 8.
                DCR dcr = dcs.get(dcrWorkWithParty.getAreaId());

                if (dcr == null) {
                    dcr = new DCR();
                    dcr.setDcrDate(getMyActivity().getDcr().getDcrDate());
                    dcr.setPostingDate(getMyActivity().getDcr().getPostingDate());
                    dcr.setWorkType(getMyActivity().getDcr().getWorkType());
                    dcr.setWorkTypeEnum(getMyActivity().getDcr().getWorkTypeEnum());
                    dcr.setWorkTypeId(getMyActivity().getDcr().getWorkTypeId());
                    dcr.setWorkWith(getMyActivity().getDcr().getWorkWith());
                    dcr.setAreaId(dcrWorkWithParty.getAreaId());
                    dcr.setArea(dcrWorkWithParty.getSubarea());
                    dcs.put(dcr.getAreaId(), dcr);
                }
                // Only reports that received at least one picked contact are marked, so other
                // reports saved for the date are not rewritten.
                dcr.setModify(true);
                dcrWorkWithParty.setActive(true);
                dcrWorkWithParty.setSync(true);
                dcr.addContact(dcrWorkWithParty);
            }
        }
        for (DCR dcRs : dcs.values()) {
            if (dcRs.isModify()) {
                getDbService().insertUpdateDcr(dcRs, true);
            }
        }
        Toast.makeText(getMyActivity(), getResources().getString(R.string.daily_report_is_saved), Toast.LENGTH_LONG).show();
        // Sends DCS with an empty bundle once every changed report has been saved.
        getMyActivity().sendMsg(this, MsgType.DCS, new Bundle(), true);
    }

    /**
     * Requests the joint-working parties for the first work-with user (the iterator's first entry)
     * on the report date; nothing happens without a work-with user.
     */
    final void getWorkWithParties() {


        if (getMyActivity().getDcr().getWorkWith() == null || getMyActivity().getDcr().getWorkWith().isEmpty()) {
            return;
        }

        int mrId = getMyActivity().getDcr().getWorkWith().iterator().next().getId();
        // The date is fixed here, so the callback looks up the same day even if the user changes
        // the date while the request runs.
        final Date reportDate = getMyActivity().getDcr().getDcrDate();


        HttpTask.Result o = new HttpTask.Result<JSONObject>() {
            @Override
            public void onComplete(JSONObject json) {
                // Results arriving after the fragment is removed or detached, or its view is gone,
                // are dropped.
                if (getView() == null || isRemoving() || isDetached()) {
                    return;
                }

                // Maps each contact already saved for that date by contact id and passes the map
                // to parseWorkWithParties with the response array.
                List<DCR> dcrList = getMyActivity().getDbService().getDcrByDate(reportDate);
                Map<Integer, DcrContact> dcrContacts = new HashMap<>();
                for (DCR dcr : dcrList) {
                    if (dcr.getContacts() != null) {
                        for (DcrContact contact : dcr.getContacts()) {
                            dcrContacts.put(contact.getContactId(), contact);
                        }
                    }
                }

                try {
                    List<DcrContact> party = SyncImpl.parseWorkWithParties(json.getJSONArray("responseListObject"), dcrContacts);
                    // An empty result is shown as an error; otherwise the parties are stored in
                    // the activity and WithPartyDialog opens under the tag jw.
                    if (party.size() == 0) {
                        DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
                                getResources().getString(R.string.no_daily_report_found) + "\n");
                    } else {
                        getMyActivity().setWorkWithParties(party);
                        getMyActivity().openFragmentForResult(getId(), WithPartyDialog.class, new Bundle(), "jw", AddDcrFragment.this);
                    }
                } catch (JSONException e) {
                    getMyActivity().getMyApp().log("Error while Parsing Work With", e);

                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
                            getResources().getString(R.string.error_while_showing_data) + "\n" + e.getMessage());
                }
            }

            @Override
            public void onException(Throwable e) {
                // Errors arriving after the fragment has lost its activity are dropped.
                if (getActivity() == null) {
                    return;
                }
                getMyActivity().getMyApp().log("Error while getting Joint Working details", e);

                DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
                        getResources().getString(R.string.error_while_geting_data) + "\n" + e.getMessage());
            }
        };

        // The activity makes the request; the result or error comes back through o.
        getMyActivity().getWorkWith(mrId, reportDate, o);
    }

    /**
     * JW shows the joint-working card and hides the remark; M, O and A show the work-area card;
     * other types keep the layout's default visibility.
     */
    private void configure(WorkTypeENUM workType) {
        if (WorkTypeENUM.JW.equals(workType)) {
            getView().findViewById(R.id.card_joint_working).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.cardRemark).setVisibility(View.GONE);
        } else if (WorkTypeENUM.M.equals(workType)
                || WorkTypeENUM.O.equals(workType)
                || WorkTypeENUM.A.equals(workType)) {
            getView().findViewById(R.id.card_work_area).setVisibility(View.VISIBLE);

        }
    }


    @Override
    protected int getResourceId() {
        return R.layout.add_dcr;
    }


}
