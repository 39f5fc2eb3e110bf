/*
 * Shows and edits one day's expense record inside ExpenseActivity. On creation it picks a report
 * date, then loads or creates an ExpensesBean. It fills the attachment list, inflates one amount
 * row per expense code and copies the bean into the views. The activity's bean and docs list are
 * the shared state: bindModel copies the views into the bean before save, camera, gallery and
 * state saving, and bindView copies the bean back into the views after a load or a date change.
 * Save checks the date, the edit lock and the attachment rule, then writes the record, queues a
 * sync and stores the images.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.ExpenseActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.DcrExpenses;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.TravelRate;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.widget.CustomDatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DcrExpenseFragment extends AbstractFragment implements View.OnClickListener, TextWatcher {
    /**
     * expenses holds the "E" codes that drive both the rows built in buildExpenses and the loop in
     * bindModel; travel is reloaded each time the travel dialog opens and is read by that dialog's
     * click listener.
     */
    private List<CodeValue> expenses, travel;
    Button spnstayat;
    Button btnTravel;
    EditText txtexpRemark, txtmisc;
    /**
     * Keyed by the expense value upper-cased with App.locale, so lookups by expense type in
     * bindView and by code value in bindModel match regardless of case; two codes whose
     * upper-cased values are equal keep only the later row in the map, though both rows are added
     * to the layout.
     */
    Map<String, View> expView;
    String action;
    /**
     * Decides whether toolbar navigation finishes the activity or calls goBack; it is kept across
     * recreation through onSaveInstanceState.
     */
    boolean fromdcr;


    public DcrExpenseFragment() {
        expView = new HashMap<>();
        fromdcr = false;
    }

    @Override
    protected int getResourceId() {
        return R.layout.dcr_expense;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Date reportDate = null;
        // Saved state wins over the arguments, so a recreated fragment keeps the date the user
        // picked rather than the one it was opened with; on first creation getArguments() must be
        // non-null because it is dereferenced.
        if (savedInstanceState != null) {
            reportDate = CommonUtils.toDate(savedInstanceState.getString("reportdate"));
            fromdcr = savedInstanceState.getBoolean("fromdcr", false);
        } else {
            reportDate = CommonUtils.toDate(getArguments().getString("reportdate"));
            fromdcr = getArguments().getBoolean("fromdcr", false);
        }
        ((Button) getView().findViewById(R.id.btnExpDate)).setOnClickListener(this);
        // Posting to the main looper defers these queries until after this method returns, but
        // they still run on the UI thread; the travel-mode and stay-at sections are hidden when
        // their lists are empty.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                travel = getDbService().getCodeValue("TRAVELMODE");
                if (travel.isEmpty()) {
                    getView().findViewById(R.id.lyTravelMode).setVisibility(View.GONE);
                }
                if (getOutstation().isEmpty()) {
                    getView().findViewById(R.id.lyStayAt).setVisibility(View.GONE);
                }
            }
        });
        getView().findViewById(R.id.img_camera).setOnClickListener(DcrExpenseFragment.this);
        getView().findViewById(R.id.lay_img).setOnClickListener(DcrExpenseFragment.this);
        getView().findViewById(R.id.btnTravel).setOnClickListener(DcrExpenseFragment.this);
        getView().findViewById(R.id.action_save).setOnClickListener(DcrExpenseFragment.this);

        // A bean already held by the activity decides the date, then the restored or argument
        // date, then today; the database lookup runs only on first creation with no activity bean,
        // so a restore does not overwrite edits kept in the activity's bean.
        ExpensesBean bean = getMyActivity().getExpBean();
        if (getMyActivity().getExpBean() != null) {
            reportDate = getMyActivity().getExpBean().getReportDate();
        } else if (reportDate == null) {
            reportDate = Calendar.getInstance().getTime();
        }
        if (reportDate != null) {
            if (bean == null && savedInstanceState == null) {
                bean = getDbService().findExpensesByDate(reportDate);
            }
        }
        // With no record found, a fresh bean is made for the date and the activity's docs list is
        // replaced by the files stored under "expensesFiles" for that date; an existing bean keeps
        // the docs the activity already holds.
        if (bean == null) {
            bean = new ExpensesBean();
            bean.setReportDate(reportDate);
            if (reportDate != null) {
                getMyActivity().getDocs().clear();
                List<OrderFiles> orderAttachemnts = getDbService().getFileByDate("expensesFiles", bean.getReportDate());
                getMyActivity().getDocs().addAll(orderAttachemnts);
            }
        }
        // From here on every read and write of the record in this fragment goes through
        // getMyActivity().getExpBean().
        getMyActivity().setExpBean(bean);
        ((Button) getView().findViewById(R.id.btnExpDate)).setText(CommonUtils.formatDateForDisplay(bean.getReportDate(), "dd/MM/yyyy"));
        initImageView();
        getView().setBackgroundColor(Color.WHITE);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(getResources().getString(R.string.dcr_expense));
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromdcr) {
                    getMyActivity().finish();
                } else {
                    getMyActivity().goBack();
                }
            }
        });

        spnstayat = (Button) getView().findViewById(R.id.spnstayat);
        btnTravel = (Button) getView().findViewById(R.id.btnTravel);
        txtexpRemark = (EditText) getView().findViewById(R.id.txtexpremark);
        getView().findViewById(R.id.spnstayat).setOnClickListener(this);
        ((Button) getView().findViewById(R.id.btnExpDate)).setText(CommonUtils.formatDateForDisplay(bean.getReportDate(), "dd/MM/yyyy"));

        getView().findViewById(R.id.btnTravel).setOnClickListener(this);
        // buildExpenses must run first because bindView fills the rows it registers in expView.
        buildExpenses();
        bindView();
    }

    /**
     * Takes the rate of a band whose range (min exclusive, max inclusive) contains distance; if
     * bands overlap the last match wins, and with no match the fare is 0. With bands 0–50 at 2 and
     * 50–100 at 3, distance 60 gives 3 × 60 = 180, while distance 0 matches nothing and gives 0.
     */
    private double getFare(int distance) {
        double totalFare = 0;
        for (TravelRate rate : rates) {
            if (distance > rate.getMin() && distance <= rate.getMax()) {
                totalFare = rate.getRate();
            }
        }
        totalFare = CommonUtils.round(totalFare * distance, 0);
        return totalFare;
    }

    /**
     * Bands read by getFare; the list starts empty, and with no bands getFare returns 0.
     */
    List<TravelRate> rates = new ArrayList<>();

    @Override
    protected List<OrderFiles> getAttachments() {
        // Attachments live in the activity's docs list, so they outlive the fragment's views and
        // are the list save() checks.
        return getMyActivity().getDocs();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void saveImage(String fileName) {
        // Records the file as unsynced and under the same "expensesFiles" type that
        // onActivityCreated uses to load attachments by date.
        OrderFiles bean = new OrderFiles();
        bean.setSync(false);
        bean.setImagePath(fileName);
        bean.setFileType("expensesFiles");
        getMyActivity().getDocs().add(bean);
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so Android ignores the quality value 90; any
     * exception shows a toast and returns false.
     */
    private boolean storeImage(String path, Bitmap bitMap) {
        File imageFile = new File(path);

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitMap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            Toast.makeText(getMyActivity(), getString(R.string.error_saving_file), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Opens the picker at the bean's date, or today when it has none; the picker's max date blocks
     * future days, and the listener also rejects them by comparing with now.
     */
    private void selectDate() {
        Calendar mcurrentDate = Calendar.getInstance();
        if (getMyActivity().getExpBean().getReportDate() != null) {
            mcurrentDate.setTime(getMyActivity().getExpBean().getReportDate());
        }
        int year = mcurrentDate.get(Calendar.YEAR);
        int month = mcurrentDate.get(Calendar.MONTH);
        int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        CustomDatePickerDialog mDatePicker = new CustomDatePickerDialog(getMyActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                // cal starts at the current time and only year, month and day are replaced, so the
                // chosen date carries the current time of day.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE, day);
                if (CommonUtils.compare(cal, Calendar.getInstance()) > 0) {
                    Toast.makeText(getMyActivity(), R.string.date_can_not_be_in_future, Toast.LENGTH_LONG).show();
                } else {
                    // A new date loads that day's saved record or an empty one, replacing the
                    // activity's bean; bindModel is not called first, so unsaved field values for
                    // the previous date are not carried over.
                    ExpensesBean bean = getDbService().findExpensesByDate(cal.getTime());
                    getMyActivity().getExpBean();
                    if (bean == null) {
                        bean = new ExpensesBean();
                    }
                    getMyActivity().setExpBean(bean);
                    // Setting the date after setExpBean still reaches the activity's bean because
                    // it is the same object.
                    bean.setReportDate(cal.getTime());
                    ((TextView) getView().findViewById(R.id.btnExpDate)).setText(CommonUtils.formatDateForDisplay(cal.getTime()));
                    bindView();
                }
            }
        }, year, month, day);
        mDatePicker.setTitle(getResources().getString(R.string.select_report_date));
        mDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        mDatePicker.show();
    }

    @Override
    protected void bindImages() {
        super.bindImages();
    }

    private void buildExpenses() {
        expenses = getDbService().getCodeValue("E");
        if (!expenses.isEmpty()) {
            // Clearing first keeps a rebuild from leaving stale rows in the map.
            expView.clear();
            LinearLayout expList = (LinearLayout) getView().findViewById(R.id.layExpense);
            for (CodeValue exp : expenses) {
                View layout = LayoutInflater.from(getMyActivity()).inflate(R.layout.layout_exception,
                        null);
                TextInputLayout expLabel = (TextInputLayout) layout.findViewById(R.id.txtExp);
                expLabel.setHint(CommonUtils.capitalizeString(exp.getValue()));
                expView.put(exp.getValue().toUpperCase(App.locale), layout);
                expList.addView(layout);
            }
        }
    }

    /**
     * Stay text is set only for a positive stayId and travel text only when non-null; otherwise
     * those buttons keep their previous text. Every amount field is blanked first, so switching
     * dates leaves no old values; null or non-positive amounts show blank, e.g. stored 0 shows ""
     * and 250 shows "250".
     */
    private void bindView() {
        ExpensesBean bean = getMyActivity().getExpBean();
        if (bean.getStayId() != null && bean.getStayId() > 0) {
            ((Button) getView().findViewById(R.id.spnstayat)).setText(CommonUtils.emptyIfNull(bean.getStay()));
        }
        if (bean.getTravelMode() != null) {
            ((Button) getView().findViewById(R.id.btnTravel)).setText(CommonUtils.emptyIfNull(bean.getTravelMode()));
        }
        ((EditText) getView().findViewById(R.id.txtexpremark)).setText(CommonUtils.emptyIfNull(bean.getRemark()));
        for (View row : expView.values()) {
            ((EditText) row.findViewById(R.id.txtExpValue)).setText("");
        }
        List<DcrExpenses> expList = bean.getExpenses();
        if (expList != null) {
            for (DcrExpenses exp : expList) {
                if (exp.getExpenseType() != null && !exp.getExpenseType().isEmpty()) {
                    // Expense types with no matching row are skipped.
                    View v = expView.get(exp.getExpenseType().toUpperCase(App.locale));
                    if (v != null) {
                        ((EditText) v.findViewById(R.id.txtExpValue)).setText((exp.getExpenses() == null || exp.getExpenses().intValue() <= 0) ? "" : exp.getExpenses().toString());
                    }
                }
            }
        }
    }

    /**
     * Copies the remark and each row into the bean through addExpenses; an empty field is passed
     * as 0, so each code with a row is passed to the bean.
     */
    private void bindModel() {
        getMyActivity().getExpBean().setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtexpremark)));
        for (CodeValue ex : expenses) {
            View v = expView.get(ex.getValue().toUpperCase(App.locale));
            if (v != null) {
                if (!CommonUtils.isEmpty((EditText) v.findViewById(R.id.txtExpValue))) {
                    int exp = CommonUtils.asInt((EditText) v.findViewById(R.id.txtExpValue));
                    getMyActivity().getExpBean().addExpenses(ex.getCodeId(), ex.getValue(), exp);
                } else {
                    getMyActivity().getExpBean().addExpenses(ex.getCodeId(), ex.getValue(), 0);
                }

            }
        }
    }


    /**
     * bindModel runs first so the checks see what is on screen; the checks run in order, and the
     * first failure shows a toast and returns false.
     */
    public boolean save() {
        bindModel();
        ExpensesBean bean = getMyActivity().getExpBean();
        if (bean.getReportDate() == null) {
            Toast.makeText(getMyActivity(), R.string.please_enter_date, Toast.LENGTH_LONG).show();
            return false;
        } else if (!DcrActivity.canEditAddDcr(getDbService(), bean.getReportDate())) {
            Toast.makeText(getMyActivity(), "Expenses locaked for give date,contact admin !!", Toast.LENGTH_LONG)
                    .show();
            return false;
        } else if (getMyActivity().getMyApp().getSessionHandler().getBooleanValue("expensesAttachment")) {
            if (!bean.getExpenses().isEmpty() && getAttachments().isEmpty()) {
                Toast.makeText(getMyActivity(), "Please add expenses bill !!", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // The record is written before the sync call and image saving, which both use the bean;
        // the sync is keyed by bean.getId(), read after the write.
        getDbService().insertUpdateExpense(bean);
        getDbService().sync("expenses", bean.getId());
        getMyActivity().saveImage(bean);
        getMyActivity().hideKeyboard();
        return true;

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spnstayat:
                selectStayAt(v.getId());
                break;
            case R.id.btnTravel:
                selectTravelMode();
                break;
            case R.id.btnExpDate:
                selectDate();
                break;
            case R.id.img_camera:
                selectImage("expenses");
                break;
            case R.id.action_save:
                if (save()) {
                    Toast.makeText(getMyActivity(), R.string.expensex_saved, Toast.LENGTH_LONG).show();
                    // Success always returns through goBack, whatever fromdcr is, unlike toolbar
                    // navigation.
                    getMyActivity().goBack();
                }
                break;
            case R.id.lay_img:
                selectImage("expenses");
                break;
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The date is stored as a string from CommonUtils.format and parsed back by
        // CommonUtils.toDate in onActivityCreated; bindModel then pushes typed amounts into the
        // activity's bean, which survives the view.
        savedInstanceState.putString("reportdate", CommonUtils.format(getMyActivity().getExpBean().getReportDate()));
        savedInstanceState.putBoolean("fromdcr", fromdcr);
        bindModel();
    }

    protected ExpenseActivity getMyActivity() {
        // The fragment must be hosted by ExpenseActivity, or this cast throws ClassCastException.
        return (ExpenseActivity) getActivity();
    }

    @Override
    public void onCamera(String name) {
        // Typed values are copied into the bean before leaving for the camera, so they are still
        // there on return.
        bindModel();
        super.onCamera(name);
    }

    @Override
    public void onGallery(String selectedFileName) {
        bindModel();
        super.onGallery(selectedFileName);
    }

    /**
     * Stay-at codes come first, then all cities when "outstationAll" is set, de-duplicated by id
     * with the first name kept, then sorted by IdValue's natural order. Example: stay-at ids 3, 3,
     * 5 plus cities 5, 7 give ids 3, 5, 7.
     */
    private List<IdValue> getOutstation() {
        List<IdValue> out = new ArrayList<>();
        List<CodeValue> stayAt = getDbService().getStayAt();
        Set<Integer> unique = new HashSet<>();
        for (CodeValue value : stayAt) {
            if (unique.add(value.getCodeId())) {
                out.add(new IdValue(value.getCodeId(), value.getValue()));
            }
        }

        if (getMyActivity().getMyApp().getSessionHandler().getBooleanValue("outstationAll")) {
            for (IdValue value : getDbService().getAllCity()) {
                if (unique.add(value.getId())) {
                    out.add(new IdValue(value.getId(), value.getValue()));
                }
            }
        }
        Collections.sort(out);
        return out;
    }

    /**
     * The entry whose id equals the bean's stayId is preselected, and -1 leaves none checked; a
     * pick stores both the name and the id in the bean and updates the button.
     */
    private void selectStayAt(final int txtViewId) {
        final List<IdValue> outstations = getOutstation();
        String[] stayed = new String[outstations.size()];
        int selStayedIndex = -1;
        Long stayId = getMyActivity().getExpBean().getStayId();
        for (int i = 0; i < outstations.size(); i++) {
            stayed[i] = outstations.get(i).getValue();
            // The null check guards unboxing; comparing the Long with a long value unboxes it, so
            // this is a numeric comparison, not a reference one.
            if (stayId != null && stayId == (long) outstations.get(i).getId()) {
                selStayedIndex = i;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_outstation_if_stayed))
                .setSingleChoiceItems(stayed, selStayedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Button) getView().findViewById(txtViewId)).setText(outstations.get(which).getValue());
                        getMyActivity().getExpBean().setStay(outstations.get(which).getValue());
                        getMyActivity().getExpBean().setStayId((long) outstations.get(which).getId());
                    }
                }).create();
        dialog.show();
    }

    private void selectTravelMode() {
        // Reloaded on every open; the current mode is matched by its value string, and only that
        // string is stored in the bean.
        travel = getDbService().getCodeValue("TRAVELMODE");
        String[] travalType = new String[travel.size()];
        int selTravalIndex = -1;
        for (int i = 0; i < travel.size(); i++) {
            travalType[i] = travel.get(i).getValue();
            if (travel.get(i).getValue().equals(getMyActivity().getExpBean().getTravelMode())) {
                selTravalIndex = i;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_travel_mode))
                .setSingleChoiceItems(travalType, selTravalIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Button) getView().findViewById(R.id.btnTravel)).setText(travel.get(which).getValue());
                        getMyActivity().getExpBean().setTravelMode(travel.get(which).getValue());
                    }
                }).create();
        dialog.show();
    }


    /**
     * The TextWatcher callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
    }

    public void afterTextChanged(Editable s) {

    }


    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both calls go to the superclass with the same menu and inflater.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, so even unhandled ids, including home, count as consumed;
     * attach and camera both open the same "expenses" image chooser, and save behaves as the save
     * button in onClick.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {

            case R.id.action_attach:
                selectImage("expenses");
                break;
            case R.id.action_camera:
                selectImage("expenses");
                break;
            case R.id.action_save:
                if (save()) {
                    Toast.makeText(getMyActivity(), R.string.expensex_saved, Toast.LENGTH_LONG).show();
                    getMyActivity().goBack();
                }
                break;
        }
        return true;

    }
}
