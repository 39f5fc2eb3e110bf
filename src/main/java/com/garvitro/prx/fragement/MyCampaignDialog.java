/*
 * Collects a new campaign entry in a dialog and sends it to the server as a query string. The
 * entry has a doctor name, speciality, campaign, start date and end date. Each date button opens a
 * picker, and the picked date is written into the bean and shown on that button. The save button
 * runs check(); then save() fills the rest of the bean, and saveMyCampaign() builds the request
 * and runs it off the main thread. The bean is created in onCreateView, so the pickers and save
 * depend on that having run first. A successful reply asks the listener given to createInstance to
 * refresh, then closes the dialog.
 */
package com.garvitro.prx.fragement;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.MyCampaignActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.MyCampaignBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCampaignDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by createInstance. onCreate closes the dialog when it is null, and onComplete calls
     * refresh() on it after a successful save.
     */
    private OnDataChange dataListner;
    Button startDate, endDate;
    EditText lblDoctorName, lblSpeciality, lblCampaign;
    /**
     * Replaced in onCreateView by tomorrow's date, and both pickers open on that day.
     */
    Calendar planDate = Calendar.getInstance();
    Button save;
    MyCampaignBean bean;
    Button btnDate;

    /**
     * The listener is handed over through a field rather than fragment arguments, which is why a
     * re-created dialog has none and closes itself in onCreate.
     */
    public static MyCampaignDialog createInstance(OnDataChange dataMonitor,
                                                  DbInvoker pdInvoker, MyCampaignBean bean) {
        MyCampaignDialog myCampaignDialog = new MyCampaignDialog();
        myCampaignDialog.dataListner = dataMonitor;
        return myCampaignDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (dataListner == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.add_campaign));
        View view = inflater.inflate(R.layout.mycampaign_dialog_alert,
                container);
        // add() rolls over month and year, so if the dialog opens on the last day of a month the
        // pickers open on the first of the next month.
        planDate = Calendar.getInstance();
        planDate.add(Calendar.DAY_OF_YEAR, 1);
        startDate = (Button) view.findViewById(R.id.ddStartDate);
        startDate.setOnClickListener(this);
        endDate = (Button) view.findViewById(R.id.ddEndDate);
        endDate.setOnClickListener(this);
        lblDoctorName = (EditText) view.findViewById(R.id.lblDoctorName);
        lblSpeciality = (EditText) view.findViewById(R.id.lblSpeciality);
        lblCampaign = (EditText) view.findViewById(R.id.lblCampaign);
        save = (Button) view.findViewById(R.id.btnSave);
        save.setOnClickListener(this);
        // Each new view gets a fresh bean. The two date listeners and save() all write into it, so
        // a date that is never picked stays unset in it.
        bean = new MyCampaignBean();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Casts the host, so a host that is not MyCampaignActivity throws ClassCastException wherever
     * this is called.
     */
    public MyCampaignActivity getMyActivity() {
        return (MyCampaignActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ddStartDate:
                selectstartDate();
                break;
            case R.id.ddEndDate:
                selectEndDate();
                break;
            // save() runs only when check() passes. A JSONException while building the object is
            // printed, and the dialog stays open.
            case R.id.btnSave:
                try {
                    if (!check()) {
                        return;
                    } else
                        save();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    private void selectstartDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are replaced, so the stored date keeps the hour, minute
                // and second of the moment the date was picked.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The picked date goes into the bean and onto this button, and check() later reads
                // the button's text to decide whether a date was chosen.
                bean.setStartDate(cal.getTime());
                Button startDate=(Button)getView().findViewById(R.id.ddStartDate);
                startDate.setText(CommonUtils
                        .formatDateForDisplay(cal.getTime()));
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener,
                planDate.get(Calendar.YEAR), planDate.get(Calendar.MONTH),
                planDate.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getMyActivity().getResources().getString(
                R.string.select_plan_date));
        // The minimum is the current moment, so today is the earliest selectable day even though
        // the picker first shows tomorrow.
        dialog.getDatePicker().setMinDate(
                Calendar.getInstance().getTime().getTime());
        dialog.show();
    }

    private void selectEndDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Like the start picker, this keeps the current time of day and stores the date
                // both in the bean and as the button text that check() tests.
                bean.setEndDate(cal.getTime());
                Button endDate=(Button)getView().findViewById(R.id.ddEndDate);
                endDate.setText(CommonUtils
                        .formatDateForDisplay(cal.getTime()));
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener,
                planDate.get(Calendar.YEAR), planDate.get(Calendar.MONTH),
                planDate.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getMyActivity().getResources().getString(
                R.string.select_plan_date));
        // Same limit as the start picker: it depends only on the current time, not on the chosen
        // start date.
        dialog.getDatePicker().setMinDate(
                Calendar.getInstance().getTime().getTime());
        dialog.show();
    }

    private void save() throws JSONException {
        JSONObject object = new JSONObject();
        bean.setDocname(CommonUtils.getString(lblDoctorName));
        bean.setSpeciality(CommonUtils.getString(lblSpeciality));
        bean.setCampaign(CommonUtils.getString(lblCampaign));
        // The record date takes the moment of saving; start and end date are the picked ones.
        bean.setDate(Calendar.getInstance().getTime());
        bean.setActive(true);
        object.put("name", bean.getDocname());
        object.put("target", bean.getSpeciality());
        object.put("service", bean.getCampaign());
        object.put("date", bean.getData(getTag()));
        object.put("startdate", bean.getStartDate());
        object.put("enddate", bean.getEndDate());
        saveMyCampaign(object);
    }

    /**
     * Built from the bean's fields, which save() has just filled. Both dates must already be set
     * by the pickers, since each is formatted into the query.
     */
    public void saveMyCampaign(JSONObject object) {
        String url = "config/insert";
        StringBuilder buff = new StringBuilder(url);
        // The text fields go through Uri.encode, so a space becomes %20 and an & or = in the input
        // cannot split the query. The dates are appended as dd/MM/yyyy without encoding, slashes
        // included.
        String api = "?name=" + Uri.encode(bean.getDocname()) + "&speciality="
                + Uri.encode(bean.getSpeciality()) + "&campaign=" + Uri.encode(bean.getCampaign())
                + "&startdate=" + CommonUtils.formatDateForDisplay(bean.getStartDate(),"dd/MM/yyyy") + "&enddate=" + CommonUtils.formatDateForDisplay(bean.getEndDate(),"dd/MM/yyyy");
        buff.append(api);
        url = buff.toString();
        RequestParam param = new RequestParam(url);
        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable t) {
                // An error arriving after the dialog has closed is dropped. Otherwise the error
                // text is shown with the exception's message appended to it.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity()
                        .getResources().getString(R.string.error), getMyActivity()
                        .getResources()
                        .getString(R.string.error_while_geting_data)
                        + t.getMessage());
            }

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the dialog has closed is dropped.
                if (getView() == null) return;
                try {
                    // getBoolean throws when "success" is missing or not a boolean, which ends in
                    // the error dialog below. A false value only shows a toast and keeps the form
                    // filled for another try.
                    if (result.getBoolean("success")) {
                        dataListner.refresh();
                        // The listener is refreshed before dismissing, so the host's data reloads
                        // even though this dialog then goes away.
                        getDialog().dismiss();
                    } else {
                        Toast.makeText(getMyActivity(), getResources().getString(R.string.opp_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity()
                            .getResources().getString(R.string.error),
                            getMyActivity()
                                    .getResources()
                                    .getString(
                                            R.string.error_while_geting_data)
                                    + e.getMessage());
                }
            }
        };
        // The host activity is passed to the task, so this cast runs while the dialog is still
        // attached, before the request starts.
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(),
                false, true, result);
        // Runs on the shared thread pool, so this request does not queue behind other AsyncTasks
        // on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    /**
     * Tests the fields top to bottom and stops at the first empty one, so only one toast appears.
     * For example, with both name and speciality blank, only the doctor-name message shows and
     * false is returned.
     */
    public boolean check() {
        if (CommonUtils.isEmpty(lblDoctorName)) {
            Toast.makeText(getMyActivity(), R.string.please_enter_doctor_name,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (CommonUtils.isEmpty(lblSpeciality)) {
            Toast.makeText(getMyActivity(), R.string.please_enter_speciality,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (CommonUtils.isEmpty(lblCampaign)) {
            Toast.makeText(getMyActivity(),
                    R.string.please_enter_campaign_type, Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (CommonUtils.isEmpty(startDate)) {
            Toast.makeText(
                    getMyActivity(),
                    getResources().getString(
                            R.string.select_start_date),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (CommonUtils.isEmpty(endDate)) {
            Toast.makeText(
                    getMyActivity(),
                    getResources().getString(R.string.select_end_date),
                    Toast.LENGTH_SHORT).show();
            // Reaching the final branch means all five fields passed, and onClick then goes on to
            // save().
            return false;
        } else
            return true;
    }



}
