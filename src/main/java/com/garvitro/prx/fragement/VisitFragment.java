/*
 * Runs the screen where a user records one visit to a party for a report date. onActivityCreated
 * calls ensureContact to get the visit record: it reuses the host activity's selected contact or
 * builds one from the local database. It then builds a radio button for each work type, and
 * configureWorkType reshapes the remark hint, next-plan section, product buttons and template
 * fields to fit the chosen type. The visit record, the host DcrActivity's DCR and its attachment
 * list are shared state that dialogs and click handlers change in place. Saving always runs check,
 * then save (bindModel, host persistence, plan and attachment sync), then close.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.BrochureListActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SurveyListActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.model.WorkTypeProduct;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.view.FieldTemplateView;
import com.garvitro.widget.RadioButtonGroup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class VisitFragment extends AbstractFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, GPSTracker.LocationCallBack {

    /**
     * Report date parsed from the "reportdate" argument; onActivityCreated replaces it with the
     * current time when the parse yields null.
     */
    Date reportDate;

    List<CodeValue> time;
    /**
     * Visit record being edited. ensureContact sets it, and every dialog handler below writes into
     * it directly rather than into a copy.
     */
    private DcrContact contact;
    /**
     * Work type currently applied. configureWorkType copies it into both the contact and the
     * host's DCR, and bindModel copies it into the contact again before saving.
     */
    WorkType selecedWorkType;
    PartyTypeBean partyType;
    private long userId;
    FieldTemplateView fieldView;
    private String loginUser;
    /**
     * Starts as the "contactid" argument and becomes the party's remote id once ensureContact
     * loads the party. Campaign and issue lookups use it.
     */
    Integer partyId;
    RadioGroup rg;
    /**
     * Next planned visit for this party. It is restored from saved state, looked up in the
     * database, or built on demand, and savePlan writes it only when it is marked modified.
     */
    TourPlanBean selectedPlan;
    /**
     * These two flags make alerts() show the campaign and pending-issue popups at most once per
     * fragment instance.
     */
    boolean alertCampaign = false;
    boolean alertIssue = false;
    /**
     * Request code that onCamera() passes to startActivityForResult for the image capture intent.
     */
    private static final int CAPTURE =  2;
    private static final int GALLERY =  3;
    /**
     * Absolute path of the file the camera app is told to write the captured image into.
     */
    private String path;

    public VisitFragment() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Saved state holds plan keys only when onSaveInstanceState found a plan with a date and
        // work type id, so a positive "planUserId" marks a plan to rebuild. A missing
        // "planWorkArea" key reads back as 0.
        if (savedInstanceState != null && savedInstanceState.getLong("planUserId") > 0) {
            selectedPlan = new TourPlanBean();
            selectedPlan.setUserId(savedInstanceState.getLong("planUserId"));
            selectedPlan.setUser(savedInstanceState.getString("planUser"));
            selectedPlan.setPlannedDate(CommonUtils.toDate(savedInstanceState.getString("planDate")));
            selectedPlan.setRemark(savedInstanceState.getString("planRemark"));
            selectedPlan.setPartyId(savedInstanceState.getLong("planPartyId"));
            selectedPlan.setWorkAreaId(savedInstanceState.getInt("planWorkArea"));
            selectedPlan.setWorkTypeId(savedInstanceState.getInt("planWorkTypeId"));
            selectedPlan.setWorkTypeId(savedInstanceState.getInt("planWorkType"));
            selectedPlan.setModify(savedInstanceState.getBoolean("planModify"));
        }
        final View view = getView();
        // The contact id may be a remote id, local id or temporary id; ensureContact tries each in
        // turn.
        partyId = getArguments().getInt("contactid");
        reportDate = CommonUtils.toDate(getArguments().getString("reportdate"));
        // The date button is enabled only when the caller passes "changeDate" as true.
        boolean allowDateSelection = getArguments().getBoolean("changeDate");
        getView().findViewById(R.id.btnDate).setEnabled(allowDateSelection);
        int workTypeId = getArguments().getInt("work_type");
        if (reportDate == null) {
            reportDate = Calendar.getInstance().getTime();
        }
        // When ensureContact returns false it has already shown an error dialog that finishes the
        // activity, so setup stops here with no further view binding.
        if (!ensureContact(partyId, reportDate, workTypeId)) {
            return;
        }
        // An unknown party type stops the screen: after a toast the fragment is popped, and the
        // activity finishes when the back stack count reads zero.
        partyType = getDbService().getPartyTypesById(contact.getPartyTypeId());
        if (partyType == null) {
            Toast.makeText(getMyActivity(), R.string.invalid_party_type, Toast.LENGTH_SHORT).show();
            FragmentManager fragmentManager = getMyActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                getMyActivity().finish();
            }
            return;
        }
        getMyActivity().initToolBar(getView(), contact.getName());
        // The session's "userId" is narrowed to int before it is stored in the long field, and the
        // same int is used for the user-name lookup.
        userId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
        loginUser = getDbService().getUserName((int) userId);
        // The gift link shows only when the party type allows gifts and a GIFT code value exists.
        // The campaign link on the next lines shows only when the party has at least one campaign.
        view.findViewById(R.id.txtDocGift).setVisibility(partyType.isGift() &&  getDbService().hasCodeValue("GIFT") ? View.VISIBLE : View.GONE);
        List<IdValue> campLs = getDbService().getCampaignByPartyId(partyId);
        view.findViewById(R.id.txtDocCampaign).setVisibility(campLs.size() > 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnLocate).setOnClickListener(this);
        view.findViewById(R.id.spnProduct).setOnClickListener(this);
        view.findViewById(R.id.btnNextPlan).setOnClickListener(this);
        view.findViewById(R.id.txtDocGift).setOnClickListener(this);
        view.findViewById(R.id.txtDocCampaign).setOnClickListener(this);
        view.findViewById(R.id.spnworkwith).setOnClickListener(this);
        view.findViewById(R.id.btnStatus).setOnClickListener(this);
        view.findViewById(R.id.btnDate).setOnClickListener(this);
        getView().findViewById(R.id.txtTime).setOnClickListener(this);
        // The pending survey count is shown beside the survey row. It is also used at the end of
        // setup to offer opening the survey list.
        Integer pendingSurvey = 0;
        pendingSurvey = getDbService().getPartySurveyCount(contact.getContactId());
        if (pendingSurvey > 0 ) {
            ((TextView)getView().findViewById(R.id.txtSurveyCount)).setText("("+pendingSurvey+")");
            getView().findViewById(R.id.laySurvey).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.laySurvey).setOnClickListener(this);
        } else {
            getView().findViewById(R.id.laySurvey).setVisibility(View.GONE);
        }
        // The issue card needs both the ISSUETYPE and DEPARTMENT code lists to be non-empty; if
        // either is empty the card is hidden and its button gets no listener.
        boolean hasIssueType = getDbService().getCodeValue("ISSUETYPE").size() > 0;
        boolean hasIssueDepartment = getDbService().getCodeValue("DEPARTMENT").size() > 0;
        if (hasIssueType && hasIssueDepartment) {
            getView().findViewById(R.id.cardIssue).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_view_issues).setOnClickListener(this);
        } else {
            getView().findViewById(R.id.cardIssue).setVisibility(View.GONE);
        }
        ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // The floating action button is the main save path. When check fails it has
                // already shown its own message, so nothing is saved and the screen stays open.
                if (check(contact)) {
                    save();
                    close();
                }
            }
        });
        getView().findViewById(R.id.btnSpeak).setOnClickListener(this);
        // A party type with no field work types cannot be recorded, so the error dialog finishes
        // the activity.
        List<WorkType> lst = getWorkTypes();
        if (lst.size() == 0) {
            DialogHelper.showError(getMyActivity(), getResources().getString(R.string.wrong_configuration), getResources().getString(R.string.for_selected_party_no_work_type_is_defined), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMyActivity().finish();
                }
            });
            return;
        }
        // fetch original workTypes
        if (contact.getWorkTypeId() != null && contact.getWorkTypeId() > 0) {
            // A matching id also refreshes the contact's work type name from the list. When there
            // is no stored id or no match, the first work type in the list is used.
            for (WorkType workType : lst) {
                if (contact.getWorkTypeId().equals(workType.getId())) {
                    selecedWorkType = workType;
                    contact.setWorkType(workType.getValue());
                    break;
                }
            }
        }
        if (selecedWorkType == null) {
            selecedWorkType = lst.get(0);
        }
        // fieldView must exist before bindView, because bindView calls configureWorkType, which
        // attaches the template fields into it.
        fieldView = new FieldTemplateView(getMyActivity());
        // A plan restored from saved state takes priority over the database lookup of the next
        // plan by date.
        if (selectedPlan == null) {
            selectedPlan = getDbService().getNexPlanByDate(userId, contact.getContactId(), Calendar.getInstance().getTime());
        }
        // bindView may replace selecedWorkType with the type stored on the contact, so it runs
        // before the radio buttons are built and checked below.
        this.bindView();
        final LinearLayout layBtn = (LinearLayout) getView().findViewById(R.id.lyWorkType);
        RadioButtonGroup buttonGroup = new RadioButtonGroup();
        layBtn.removeAllViews();
        LinearLayout layout = null;
        int index=0;
        // Buttons are laid out two per row: a new horizontal row starts at each even index. For
        // example, five work types give rows of 2, 2 and 1. Each button has zero width and weight
        // 1, so buttons in a row share its width equally and a lone last button fills its row.
        for(WorkType wt: lst) {
            if (layout == null || index % 2 == 0) {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layBtn.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            RadioButton radioButton = new RadioButton(getActivity());
            // The button's view id and its tag are both the work type id. The group callback reads
            // the tag to find the type.
            radioButton.setId(wt.getId());
            buttonGroup.addChild(radioButton);
            radioButton.setTag(wt.getId());
            radioButton.setText(wt.getValue());
            if (wt.getId().equals(selecedWorkType.getId())) {
                radioButton.setChecked(true);
            }
            layout.addView(radioButton, params);
            index ++;
        }
        // Only checked events act. The party type's field work list is queried again and the type
        // whose id equals the tag is applied; if no id matches, the current type stays in place.
        buttonGroup.setCallBack(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Integer id = (Integer) buttonView.getTag();
                    List<WorkType> fieldTypes = getMyActivity().getDbService().getFieldWork(contact.getPartyTypeId());
                    for (WorkType wt: fieldTypes) {
                        if (wt.getId().equals(id)) {
                            configureWorkType(wt);
                            break;
                        }
                    }
                }
            }
        });
        // Applies the selected type again after the buttons exist, so the product, plan and field
        // sections match the checked button.
        configureWorkType(selecedWorkType);
        initImageView();
        // updatePlan shows any remark from the tour plan for the report date, and bindIssue fills
        // the issue summary.
        updatePlan();
        ((Button) getView().findViewById(R.id.btnDate)).setText(CommonUtils.toUserFriendlyDate(getMyActivity(), reportDate, null, true));
        bindIssue();
        // The survey prompt and the alert popups run only on first creation, so rotating the
        // screen does not repeat them.
        if (savedInstanceState == null) {
            if (pendingSurvey > 0) {
                DialogHelper.showConfirm(getMyActivity(), "Pending Survey", pendingSurvey + " Survey are pending to be completed. Fill now ?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            Intent intent = new Intent(getMyActivity(), SurveyListActivity.class);
                            intent.putExtra("fromVisit", true);
                            intent.putExtra("contactid", contact.getContactId());
                            getMyActivity().startActivity(intent);
                        }
                    }
                });
            }
            alerts();
        }
    }

    /**
     * Shows the host's missing-DCR message, then a popup listing the party's campaigns one per
     * line, then a popup of pending issues. An issue is pending when it has no resolution date and
     * was not raised today. For example, an unresolved issue from yesterday is listed as its
     * display date and remark, while one raised today is left out. The flags are set even when
     * nothing is shown, so neither popup appears later on this instance.
     */
    private void alerts() {
        if (!alertCampaign) {
            getMyActivity().showMissingDcrMessage();
            List<IdValue> lst = getMyActivity().getDbService().getCampaignByPartyId(partyId);
            StringBuilder msg = new StringBuilder();
            for (IdValue idv: lst) {
                if (msg.length() > 0) {
                    msg.append(" \n");
                }
                msg.append(idv.getValue());
            }
            if (msg.length() > 0) {
                DialogHelper.showError(getMyActivity(), "Campaign", contact.getName() + " is associated with " + msg.toString());
            }
        }
        alertCampaign = true;
        if (!alertIssue) {
            List<Issue> issues = getDbService().getAllIssueByPartyId(partyId);
            StringBuilder msg = new StringBuilder();
            for (Issue issue: issues) {
                if (issue.getResolutionDate() == null && !CommonUtils.isToday(issue.getIssueDate())) {
                    if (msg.length() > 0) {
                        msg.append("\n");
                    }
                    msg.append(CommonUtils.formatDateForDisplay(issue.getIssueDate()));
                    msg.append(" ");
                    msg.append(issue.getRemark());
                }
            }
            if (msg.length() > 0) {
                DialogHelper.showError(getMyActivity(), "Pending Issues", contact.getName() + " has pending Issues\n " + msg.toString());
            }
        }
        alertIssue = true;

    }

    /**
     * Makes sure contact is the record for this party and date. The host's selected contact is
     * reused when there is one and either no positive id was passed or its id matches. Otherwise
     * the party is loaded, an existing visit record for the date is looked up or a new one made,
     * and defaults are filled only for a new record. Identity fields are then set from the party,
     * and the DCR and contact are handed to the host. Returns false only after an error dialog
     * that finishes the activity.
     */
    private boolean ensureContact(int contactId, Date reportDate, int workTypeId) {
        boolean alreadyHaveDcr = false;
        if (getMyActivity().getSelectedContact() == null || (contactId > 0 && getMyActivity().getSelectedContact().getContactId() != contactId)) {

            // The lookup tries the id as a remote id, then as a local id, then maps it from a
            // temporary id to a remote id and tries that.
            ContactData partyModel = getDbService().getContactByRemoteId(contactId);
            if (partyModel == null) {
                partyModel = getDbService().findContactById(contactId);
            }
            if (partyModel == null) {
                Integer id = getDbService().getRemoteIdFromTempId(contactId);
                if (id != null) {
                    partyModel = getDbService().getContactByRemoteId(id);
                }

            }
            if (partyModel == null) {
                getMyActivity().getMyApp().log(getResources().getString(R.string.problem_loading_contact) + contactId);
                DialogHelper.showError(getMyActivity(), getResources().getString(R.string.problem_loading_contact), getResources().getString(R.string.a_problem_occurred_while_loading_selected_party) + ", "+ getString(R.string.please_contact_support_with_party_info_and_steps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMyActivity().finish();
                    }
                });
                return false;
            }
            // From here partyId holds the remote id, which the campaign and issue queries use.
            partyId = partyModel.getRemoteId();

            List<WorkType> workTypList = getDbService().getFieldWork(partyModel.getPartyTypeId());
            if (workTypList == null || workTypList.size() == 0) {
                DialogHelper.showError(getMyActivity(), getString(R.string.wrong_configuration), getString(R.string.for_selected_party_no_work_type_is_defined), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMyActivity().finish();
                    }
                });
                return false;
            }

            // The existing visit record is looked up by the argument id, not the remote id stored
            // just above; a non-null result marks the record as already saved.
            contact = getDbService().getDCRContacts(reportDate, contactId);
            if (contact == null) {
                contact = new DcrContact();
            } else {
                alreadyHaveDcr = true;
            }
            // For a new record, the argument work type applies only when it matches the remote id
            // of a field-work (F) type for this party type.
            if (workTypeId > 0 && !alreadyHaveDcr) {
                for (WorkType workType: workTypList) {
                    if (workType.getType().equals(WorkTypeENUM.F) && workType.getRemoteId() == workTypeId) {
                        contact.setWorkType(workType.getValue());
                        contact.setWorkTypeId(workType.getRemoteId());
                        break;
                    }
                }
            }
            // Check-in and check-out times and coordinates are copied only into a new record dated
            // today.
            if (!alreadyHaveDcr && CommonUtils.isToday(reportDate)) {
                PartyCheckInBean pc = getDbService().getPartyCheckInByParty(partyModel.getRemoteId());
                if (pc != null) {
                    contact.setVisitTime(pc.getInTime());
                    contact.setOutTime(pc.getOutTime());
                    contact.setLat(pc.getLat());
                    contact.setLang(pc.getLang());
                    contact.setOutLat(pc.getOutLat());
                    contact.setOutLang(pc.getOutLang());
                }
            }
            // A new record takes its default work-with person from the first work-with entry of
            // the DCR found for this date and area.
            if (!alreadyHaveDcr) {
                DCR dcr = getMyActivity().findDCRByDate(reportDate, partyModel.getAreaId());
                if (dcr != null) {
                    IdValue idv = dcr.getFirstWorkWith();
                    if (idv != null) {
                        contact.setWorkWith(idv.getValue());
                        contact.setWorkWithId(idv.getId());
                    }
                }
            }
            // The DCR handed to the host carries only the area; configureWorkType fills its work
            // type later.
            DCR dcr = new DCR();
            dcr.setArea(partyModel.getArea());
            dcr.setAreaId(partyModel.getAreaId());
            contact.setReportDate(reportDate);
            contact.setName(partyModel.getName());
            contact.setAreaId(partyModel.getAreaId());
            contact.setWorkArea(partyModel.getArea());
            contact.setPartyTypeId(partyModel.getPartyTypeId());
            contact.setContactId(partyModel.getRemoteId());
            contact.setName(partyModel.getName());
            contact.setLocalPartyId(partyModel.getId());
            // A positive argument work type id is set here even for an existing record, and even
            // when the F-type match above failed.
            if (workTypeId > 0) {
                contact.setWorkTypeId(workTypeId);
            }

            // The host receives the DCR and contact before the approval status is computed, since
            // later screens and the save path read them from the host.
            getMyActivity().setDcr(dcr);
            getMyActivity().setDcrContact(contact);
            updateApprovalStatus(partyModel, contact);
        } else {
            // Reusing the host's contact keeps the in-memory edits made before the screen was
            // recreated or returned to.
            contact = getMyActivity().getSelectedContact();
        }
        return true;
    }

    /**
     * The picker opens on the contact's report date, or today when it has none. Its max date is
     * now, so a future date cannot be picked there; onDateChange also rejects one.
     */
    public void selectDate() {
        Calendar now = Calendar.getInstance();
        if (contact.getReportDate() != null) {
            now.setTime(contact.getReportDate());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getMyActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar.getInstance keeps the current time of day; only year, month and day
                // come from the picker.
                Calendar date = Calendar.getInstance();
                date.set(year, monthOfYear, dayOfMonth);
                onDateChange(date.getTime());
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.setTitle(getResources().getString(R.string.select_report_date));
        datePickerDialog.show();
    }

    /**
     * Returns a new list with the party type's field work types, so later changes to the returned
     * list leave the database service's list untouched.
     */
    private List<WorkType> getWorkTypes() {
        List<WorkType> lst = getDbService().getFieldWork(contact.getPartyTypeId());
        List<WorkType> rs = new ArrayList();
        for(WorkType wt: lst) {
            rs.add(wt);
        }
        return rs;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_visit_action, menu);
    }

    /**
     * Receives the location requested by fetchGPS. A reverse geocode starts only while the
     * fragment is still attached and has a contact and a database service.
     */
    @Override
    public void onLocation(Location location) {
        if (!isRemoving() && !isDetached()) {
            if (location != null && contact != null && getDbService() != null) {
                GeocoderTask proc = new GeocoderTask(this, contact, location.getLatitude(), location.getLongitude());
                proc.execute();
            }
        }
    }

    /**
     * Every menu item reports the event as handled. The history item needs a network connection
     * and otherwise shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionCamera:
                onCamera("dcr");
                break;
            case R.id.actionHistory:
                if (!HttpUtils.isOnline(getMyActivity())) {
                    Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
                } else {
                    PartyStatusDialogFragment dialog = PartyStatusDialogFragment.createInstance(partyId, contact.getName(), contact.getWorkArea(), partyType.getLabel());
                    getMyActivity().showDialog(dialog, "History");
                }
                break;
            case R.id.location:
                fetchGPS();
                break;
            case R.id.actionEdetailing:
                openEdetailing();
                break;
            case R.id.actionCompetitive:
                openCompetitorAnalysis();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * onActivityCreated runs before onStart, so on first creation bindView runs twice. On return
     * from another activity this redraws from the contact, which is why handlers copy view values
     * into the contact before they leave.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (contact != null) {
            this.bindView();
        }
    }

    /**
     * Creates an empty file named IMG_VISIT_<current millis>.jpg in the "Visits" attachment folder
     * and asks the camera to write into it. A failed createNewFile is ignored and the capture is
     * still started. The path is kept in the path field.
     */
    public void onCamera() {
        Intent in1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String imageName = "IMG_VISIT_" + System.currentTimeMillis() + ".jpg";
        File file = new File(App.getAttachmentDir(getMyActivity(), "Visits"), imageName);
        try {
            file.createNewFile();
        } catch (Exception e) {
        }
        path = file.getAbsolutePath();
        in1.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.fromFile(getActivity(), file));
        startActivityForResult(in1, CAPTURE);

    }

    /**
     * Wraps the stored image as an unsynced "visitFiles" attachment in the host's document list.
     * Party id and file date are added only when save runs.
     */
    @Override
    protected void saveImage(String path) {
        super.saveImage(path);
        File file = new File(path);
        OrderFiles of = new OrderFiles();
        of.setImagePath(file.getPath());
        of.setSync(false);
        of.setFileType("visitFiles");
        of.setTimestamp(System.currentTimeMillis());
        getMyActivity().getDocs().add(of);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Nullable
    @Override
    protected List<OrderFiles> getAttachments() {
        return getMyActivity().getDocs();
    }

    /**
     * Applies a work type to the whole screen: product buttons, the contact's and DCR's type, the
     * remark hint, the next-plan section, the join-work row and the template fields. It runs on
     * first setup, from bindView, from the radio buttons and from the work type dialog.
     */
    private void configureWorkType(WorkType workType) {
        selecedWorkType = workType;
        // bindProducts reads selecedWorkType, so the field must be set on the line above before
        // this call.
        bindProducts();
        contact.setWorkType(workType.getValue());
        contact.setWorkTypeId(workType.getId());
        getMyActivity().getDcr().setWorkType(workType.getValue());
        getMyActivity().getDcr().setWorkTypeId(workType.getId());
        // The work type's own remark label replaces the default feedback hint when it is not
        // empty.
        String remarkLabel = getMyActivity().getResources().getString(R.string.Feedback_Action_Discussion);
        if (!CommonUtils.isEmpty(workType.getRemarkLabel())) {
            remarkLabel = workType.getRemarkLabel();
        }
        ((TextInputLayout)getView().findViewById(R.id.lblVisitRemark)).setHint(remarkLabel);
        ((TextView)getView().findViewById(R.id.txtVisitRemark)).setHint(remarkLabel);
        // The next-plan section is shown only when the work type lists next actions. The checkbox
        // and button use the type's next action label, or the generic planning text when that
        // label is empty.
        if (selecedWorkType.getNextAction().size() > 0) {
            ((CheckBox)getView().findViewById(R.id.chkNextPlan)).setText(CommonUtils.isEmpty(selecedWorkType.getNextActionLabel()) ? getResources().getString(R.string.planning) : selecedWorkType.getNextActionLabel());
            ((CheckBox)getView().findViewById(R.id.chkNextPlan)).setOnClickListener(this);
            ((TextView)getView().findViewById(R.id.btnNextPlan)).setHint(CommonUtils.isEmpty(selecedWorkType.getNextActionLabel()) ? getResources().getString(R.string.planning) : selecedWorkType.getNextActionLabel());
            getView().findViewById(R.id.layPlan).setVisibility(View.VISIBLE);
            // Gathers the allowed next-action names, then scans the party's tour plans for a
            // detail with a planned date after now and an allowed work type. That detail becomes
            // selectedPlan. The break leaves only the inner loop, so a matching detail in a later
            // tour plan replaces an earlier one.
            Set<String> allPlanTypes = new HashSet<>();
            for (IdValue idValue: selecedWorkType.getNextAction()) {
                allPlanTypes.add(idValue.getValue());
            }
            List<TourPlan> lst = getDbService().getTourPlanByPartyId(contact.getContactId());
            Calendar now = Calendar.getInstance();
            for (TourPlan tp: lst) {
                for (TourPlan.PlanDetail planItem: tp.getPlans()) {
                    if (CommonUtils.compare(tp.getPlannedDate(), now.getTime()) > 0) {
                        if (allPlanTypes.contains(planItem.getWorkType())) {
                            selectedPlan = new TourPlanBean();
                            selectedPlan.setPartyId(contact.getContactId());
                            selectedPlan.setPlannedDate(tp.getPlannedDate());
                            selectedPlan.setUserId(planItem.getUserId().intValue());
                            selectedPlan.setWorkArea(planItem.getWorkArea());
                            selectedPlan.setWorkType(planItem.getWorkType());
                            break;
                        }
                    }
                }
            }
            // With no match, a default plan is built with the first next action but no date, so
            // the checkbox below stays unchecked.
            if (selectedPlan == null) {
                selectedPlan = new TourPlanBean();
                if (!selecedWorkType.getNextAction().isEmpty()) {
                    IdValue idv = selecedWorkType.getNextAction().iterator().next();
                    selectedPlan.setWorkType(idv.getValue());
                    selectedPlan.setWorkTypeId(idv.getId());
                }
            }
            // Only a plan with a date checks the box and shows its description on the button.
            if (selectedPlan != null && selectedPlan.getPlannedDate() != null) {
                ((CheckBox)getView().findViewById(R.id.chkNextPlan)).setChecked(true);
                bindNextPlan();
            }
        } else {
            getView().findViewById(R.id.layPlan).setVisibility(View.GONE);
        }

        // The join-work row follows the work type's work-with flag.
        getView().findViewById(R.id.layJoinWork).setVisibility(workType.isWorkWith() ? View.VISIBLE : View.GONE);
        List<Field> fields = new ArrayList<>();
        // Template fields come from the work type's form. A type with no fields clears and hides
        // the container, so the previous type's fields do not remain.
        fields = getDbService().getFiledsByFormId(selecedWorkType.getFormId());
        if (fields != null && fields.size() > 0) {
            fieldView.attach((LinearLayout) getView().findViewById(R.id.field_view), fields);
            ((LinearLayout) getView().findViewById(R.id.field_view)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) getView().findViewById(R.id.field_view)).removeAllViews();
            ((LinearLayout) getView().findViewById(R.id.field_view)).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the contact into the view: date, remark, campaign, gifts, visit time, work-with and
     * next plan. It then resolves the work type, applies it, and restores the template values.
     * Remark and field values are read back only in bindModel or before leaving, so anything not
     * yet copied into the contact is overwritten here.
     */
    private void bindView() {
        ((Button) getView().findViewById(R.id.btnDate)).setText(CommonUtils.toUserFriendlyDate(getMyActivity(), contact.getReportDate(), null, true));

        ((EditText) getView().findViewById(R.id.txtVisitRemark)).setText(contact.getRemark());
        ((TextView)getView().findViewById(R.id.txtDocCampaign)).setText(CommonUtils.emptyIfNull(contact.getCampaign()));

        bindGifts();

        Button btnTime = ((Button) getView().findViewById(R.id.txtTime));
        // A missing visit time becomes the current time, and a location fetch starts that writes
        // coordinates into the contact.
        if (CommonUtils.isEmpty(contact.getVisitTime())) {
            contact.setVisitTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
            selectLocation(contact);
        }
        // A positive call time sets the out time to visit time plus that many minutes. For
        // example, visit "0945" with 20 minutes gives 10:05, and the time button reads 09:45 AM(20
        // min).
        if (contact.getCallTime() > 0) {
            Date callTime = CommonUtils.toDate(contact.getVisitTime(), "HHmm");
            Calendar nw = Calendar.getInstance();
            nw.setTime(callTime);
            nw.add(Calendar.MINUTE, contact.getCallTime());
            contact.setOutTime(CommonUtils.formatTime(nw.getTime()));
        }

        if (contact.getWorkWith() != null) {
            ((Button) getView().findViewById(R.id.spnworkwith)).setText(contact.getWorkWith());
        }

        if (contact.getCallTime() > 0) {
            btnTime.setText(CommonUtils.formatTime(CommonUtils.toDate(contact.getVisitTime(), "HHmm"), "hh:mm a") + "(" + contact.getCallTime() + " min"  + ")");
        } else {
            btnTime.setText(CommonUtils.formatTime(CommonUtils.toDate(contact.getVisitTime(), "HHmm"), "hh:mm a"));
        }
        // A stored id that exists as a work type is looked up again restricted to the party type,
        // and the result replaces the selection only when non-null.
        if(contact.getWorkTypeId() != null){
            WorkType workType = getDbService().getWorkTypeIdValueById(contact.getWorkTypeId());
            if (workType != null) {
                WorkType wt = getDbService().getWorkTypeIdValueById(contact.getWorkTypeId(), contact.getPartyTypeId());
                // A work type that is not one of this party type's keeps the one already selected.
                if (wt != null) selecedWorkType = wt;
            }
        } else {
            // With no stored id the restricted lookup runs with a null id, and the party type's
            // first field work is used if that yields null.
            WorkType wt = getDbService().getWorkTypeIdValueById(contact.getWorkTypeId(), contact.getPartyTypeId());
            selecedWorkType = wt;
            if (selecedWorkType == null) {
                selecedWorkType = getDbService().getFirstFieldWork(contact.getPartyTypeId());
            }
        }
        // Template values are bound after configureWorkType has attached the fields for this type,
        // so they land in the new field views.
        configureWorkType(selecedWorkType);
        if (contact.getVisitData() != null && !contact.getVisitData().isEmpty()) {
            fieldView.bindView(contact.getVisitData());
        }
        if (selectedPlan != null) {
            bindNextPlan();
        }
        bindProducts();
    }

    /**
     * Hides the product area first, so any early return leaves it hidden. It needs a work type, a
     * contact and a party type id. Products are found by work type id and party type remote id and
     * stored on the work type for later checks.
     */
    private void bindProducts() {
        getView().findViewById(R.id.layProduct).setVisibility(View.GONE);
        if (selecedWorkType == null || contact == null || contact.getPartyTypeId() == null) {
            return;
        }
        List<WorkTypeProduct> lst = getMyActivity().getDbService().getWorkTypeProducts(Long.valueOf(selecedWorkType.getId()), Long.valueOf(partyType.getRemoteId()), null);
        selecedWorkType.setProductList(lst);
        if (lst == null || lst.size() == 0) {
            return;
        }
        getView().findViewById(R.id.layProduct).setVisibility(View.VISIBLE);
        // With a single product its title is left out of the chosen-product text, since there is
        // nothing to tell it apart from.
        boolean hideTitle = lst.size() == 1;

        final LinearLayout layProduct = (LinearLayout) getView().findViewById(R.id.layProduct);
        layProduct.removeAllViews();
        for(WorkTypeProduct wp: lst) {
            View vw = LayoutInflater.from(getMyActivity()).inflate(R.layout.layout_button_light, null);
            Button btn = (Button) vw.findViewById(R.id.btn_light);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_36dp), null);
            btn.setHint(wp.getTitle());
            btn.setTag(wp);
            // The title label above a button appears only once products have been chosen for it;
            // until then the title shows as the button hint.
            String names = contact.getProductStr(hideTitle ? null : wp.getTitle());
            btn.setText(names);
            if (!CommonUtils.isEmpty(names)) {
                TextView lblTitle = (TextView) vw.findViewById(R.id.lblTitle);
                lblTitle.setVisibility(View.VISIBLE);
                lblTitle.setText(wp.getTitle());
            }
            // The remark and template values are copied into the contact before the product screen
            // opens, because returning to this screen redraws from the contact.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkTypeProduct wp = (WorkTypeProduct) v.getTag();
                    contact.setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtVisitRemark)));
                    contact.setVisitData(fieldView.getValues());
                    getMyActivity().openProduct(VisitFragment.this, contact, wp.getRemoteId(), wp.getWorkTypeId(), wp.getPartyTypeId());
                }
            });
            layProduct.addView(vw);
        }
    }



    /**
     * Asks for a best location only when GPS is enabled, and writes latitude and longitude as
     * strings into the given record when it arrives. The view is not updated.
     */
    private void selectLocation(final DcrContact dcrContact) {
        GPSTracker gps = GPSTracker.getTracker(getMyActivity().getMyApp());
        if (gps.isGPSEnable()) {
            gps.getBestLocation(new GPSTracker.LocationCallBack() {
                @Override
                public void onLocation(Location location) {
                    dcrContact.setLat("" + location.getLatitude());
                    dcrContact.setLang("" + location.getLongitude());
                }
            });
        }
    }

    /**
     * The host must be a DcrActivity; the cast fails for any other activity.
     */
    private DcrActivity getMyActivity() {
        return (DcrActivity) getActivity();
    }

    /**
     * Copies view state into the contact: the remark, the active and sync flags, the current work
     * type and the template field values. Callers run it before saving, before camera or gallery,
     * and when saving state, so edits survive leaving the screen.
     */
    protected void bindModel() {
        contact.setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtVisitRemark)));
        contact.setActive(true);
        contact.setSync(true);
        if (selecedWorkType != null) {
            contact.setWorkType(selecedWorkType.getValue());
            contact.setWorkTypeId(selecedWorkType.getId());
        }
        if (fieldView != null) {
            contact.setVisitData(fieldView.getValues());
        }
    }

    @Override
    public void onCamera(String path) {
        bindModel();
        super.onCamera(path);
    }

    @Override
    public void onGallery(String path) {
        bindModel();
        super.onGallery(path);
    }

    /**
     * Stamps the record with the current time as yyyyMMddHHmm and has the host persist it. A
     * modified next plan is then saved. Each attachment gets the party id, a fresh timestamp, the
     * "visitFiles" type, an unsynced flag and the report date, is written, and is queued for sync
     * by the id it has after the write.
     */
    private void save() {
        bindModel();
        Calendar now = Calendar.getInstance();
        contact.setReportDateTime(CommonUtils.formatDateForDisplay(now.getTime(), "yyyyMMddHHmm"));
        getMyActivity().save(contact);
        if (selectedPlan != null && selectedPlan.isModify()) {
            savePlan();
        }
        for (OrderFiles orderFiles : getMyActivity().getDocs()) {
            orderFiles.setPartyId(contact.getContactId());
            orderFiles.setTimestamp(System.currentTimeMillis());
            orderFiles.setFileType("visitFiles");
            orderFiles.setSync(false);
            orderFiles.setFileDate(contact.getReportDate());
            getDbService().insertUpdateOrderFiles(orderFiles);
            getDbService().sync("visitFiles", orderFiles.getId());
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure, which has already shown its own
     * message. The order is: whether the host allows a DCR for the date, then today-only checks
     * for a mandatory image and geo-fenced check-in and check-out, then remark, visit time, a
     * future next plan date, mandatory products and mandatory template fields.
     */
    private boolean check(DcrContact contact) {
        getMyActivity().hideSoftKeyboard();

        // The DCR is marked as field work before any check runs, so the mark stays even when
        // validation fails.
        getMyActivity().getDcr().setWorkTypeEnum(WorkTypeENUM.F);

        if (!getMyActivity().canAddDCR(contact.getReportDate())) return false;
        if (CommonUtils.isToday(contact.getReportDate())) {
            if (selecedWorkType.isImageMand() && getMyActivity().getDocs().isEmpty()) {
                DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getString(R.string.dcr_image_require));
                return false;
            }
            // Check-in status 0 means not checked in and 1 means checked in but not out. Either
            // one shows a dialog that opens the party detail screen and finishes this activity.
            if (getMyActivity().getMyApp().getSessionHandler().getBooleanValue("geoFancing")) {
                int status = getDbService().getCheckinOutStatus(contact.getContactId());
                if (status == 0) {
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getString(R.string.check_in_not_done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getMyActivity(), PartyDetailActivity.class);
                            intent.putExtra("contactid", contact.getContactId());
                            getMyActivity().startActivity(intent);
                            getMyActivity().finish();
                        }
                    });
                    return false;
                } else if (status == 1) {
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getString(R.string.check_out_not_done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getMyActivity(), PartyDetailActivity.class);
                            intent.putExtra("contactid", contact.getContactId());
                            getMyActivity().startActivity(intent);
                            getMyActivity().finish();
                        }
                    });
                    return false;
                }
            }
        }
        if (selecedWorkType.isRemark() && StringUtils.isEmpty(CommonUtils.getString((EditText) getView().findViewById(R.id.txtVisitRemark)))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_remark_discussion_action_field), Toast.LENGTH_LONG).show();
            return false;
         }


        if (StringUtils.isEmpty(contact.getVisitTime())) {
            Toast.makeText(getActivity(), getMyActivity().getResources().getString(R.string.please_add_visit_time), Toast.LENGTH_LONG).show();
            return false;
        }
        // The next plan is enforced only when the type has next actions, a positive plan mode and
        // the mandatory flag. Its date must come strictly after the current time; a compare result
        // of 0 or more rejects it.
        if (selecedWorkType.getNextAction().size() > 0 && selecedWorkType.getPlan() != null && selecedWorkType.getPlan() > 0 && selecedWorkType.isNextPlanMand()) {
            if (selectedPlan == null || selectedPlan.getPlannedDate() == null) {
                Toast.makeText(getActivity(), selecedWorkType.getNextActionLabel()+" "+getString(R.string.date_required), Toast.LENGTH_LONG).show();
                return false;
            }
            if (CommonUtils.compare(Calendar.getInstance().getTime(), selectedPlan.getPlannedDate()) >= 0) {
                Toast.makeText(getActivity(), selecedWorkType.getNextActionLabel()+" "+getString(R.string.date_required), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // Products are required only when the type both shows products and marks them mandatory.
        if (selecedWorkType.isShowProduct()) {
            if (selecedWorkType.isProductMand() && (contact.getProducts() ==  null || contact.getProducts().size() <=0)) {
                Toast.makeText(getActivity(), getMyActivity().getResources().getString(R.string.please_add_atlease_one_product), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (fieldView != null) {
            String msgs = fieldView.checkMandatory();
            if (!CommonUtils.isEmpty(msgs)) {
                DialogHelper.showError(getActivity(), getString(R.string.mandatory_details), msgs);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows or hides the approval labels for the given record. An empty remark hides both labels.
     * A non-empty remark shows them, and tapping the reason opens the remark in a dialog that
     * closes only with its OK button. Nothing happens once the fragment is leaving or has no view.
     */
    private  void refreshApprovalStatus(final DcrContact dc) {
        if (isRemoving() || isDetached() ) {
            return;
        }
        if (getView() == null) {
            return;
        }
        if (dc.getApprovalRemark().equals("") || dc.getApprovalRemark() == null) {
            getView().findViewById(R.id.txt_approval).setVisibility(View.GONE);
            getView().findViewById(R.id.txt_reason).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.txt_approval).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txt_reason).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txt_reason).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getMyActivity());
                    dialog.setMessage(dc.getApprovalRemark());
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = dialog.create();
                    alert11.show();
                }
            });
        }
    }

    /**
     * Sets the approval remark from the visit's conditions, in this order: report date not today,
     * no check-in, geo-fencing off (empty remark), party not geo-tagged, GPS off, then the
     * distance test. The range comes from the "geoFancingRange" session value, default 50, and is
     * divided by 1000 before it is compared with the computed distance. So the default 50 becomes
     * 0.05.
     */
    private void updateApprovalStatus(final ContactData c, final DcrContact dc) {
        if (CommonUtils.isToday(contact.getReportDate())) {
            PartyCheckInBean pc = getDbService().getPartyCheckInByParty(c.getRemoteId());
            if (pc != null) {
                if (getMyActivity().getMyApp().getSessionHandler().getBooleanValue("geoFancing")) {
                    if (c.hasGPS()) {
                        GPSTracker gps = GPSTracker.getTracker(getMyActivity().getMyApp());
                        if (gps.isGPSEnable()) {
                            double radius = CommonUtils.asDouble(getMyActivity().getMyApp().getSessionHandler().getStringValue("geoFancingRange"), 50d);
                            // The last known location gives an immediate result. The best-location
                            // request below then recomputes it when a fresh fix arrives, provided
                            // the view still exists.
                            Double[] location = gps.getLastBestLocation();
                            if (location == null) {
                                dc.setApprovalRemark(getString(R.string.unable_to_determine_location));
                                refreshApprovalStatus(dc);
                            } else {
                                double dist = SearchFragment.distance(CommonUtils.asDouble(c.getLat()), CommonUtils.asDouble(c.getLng()), location[0], location[1]);
                                if (dist > radius / 1000) {
                                    dc.setApprovalRemark(getString(R.string.check_in_not_specified_range));
                                } else {
                                    dc.setApprovalRemark("");
                                }
                                refreshApprovalStatus(dc);
                            }
                            final double threshhold = radius;
                            gps.getBestLocation(new GPSTracker.LocationCallBack() {
                                @Override
                                public void onLocation(Location location) {
                                    if (getView() == null) return;
                                    if (location != null) {
                                        double dist = SearchFragment.distance(CommonUtils.asDouble(c .getLat()), CommonUtils.asDouble(c.getLng()), location.getLatitude(), location.getLongitude());
                                        if (dist > threshhold / 1000) {
                                            dc.setApprovalRemark(getString(R.string.check_in_not_specified_range));
                                        } else {
                                            dc.setApprovalRemark("");
                                        }
                                        refreshApprovalStatus(dc);
                                    }
                                }
                            });
                        } else {
                            dc.setApprovalRemark(getString(R.string.gps_is_not_enabled));
                            refreshApprovalStatus(dc);
                        }
                    } else {
                        dc.setApprovalRemark(getString(R.string.client_not_geo_tagged));
                        refreshApprovalStatus(dc);
                    }
                } else {
                    dc.setApprovalRemark("");
                    refreshApprovalStatus(dc);
                }
            } else {
                dc.setApprovalRemark(getString(R.string.check_in_not_done));
                refreshApprovalStatus(dc);
            }
        } else {
            dc.setApprovalRemark(getString(R.string.report_date_is_not_of_today));
            refreshApprovalStatus(dc);
        }
    }

    /**
     * Handles taps on the screen's buttons. The survey, next-plan and save branches are the ones
     * that change stored data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDate:
                selectDate();
                break;
            case R.id.laySurvey: {
                // Yes validates and saves before opening the survey list, so a failed check opens
                // nothing. No opens the list without saving.
                AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity()).setTitle(R.string.survey)
                        .setMessage(R.string.save_current_visit).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        if (check(contact)) {
                            save();
                            Intent intent = new Intent(getMyActivity(), SurveyListActivity.class);
                            intent.putExtra("fromVisit", true);
                            intent.putExtra("contactid", contact.getContactId());
                            getMyActivity().startActivity(intent);
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        Intent intent = new Intent(getMyActivity(), SurveyListActivity.class);
                        intent.putExtra("fromVisit", true);
                        intent.putExtra("contactid", contact.getContactId());
                        getMyActivity().startActivity(intent);
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            }
            case R.id.btnSpeak:
                CharSequence hint = ((TextView)getView().findViewById(R.id.txtVisitRemark)).getHint();
                speechToText(hint.toString());
                break;
            case R.id.btnStatus:
                selectStatus();
                break;
            case R.id.txtDocGift:
                openGifts();
                break;
            case R.id.txtDocCampaign:
                openCampaign();
                break;
            case R.id.chkNextPlan:
                // Checking the box shows the plan button and taps it, so the planner opens at
                // once. Unchecking hides and clears the button and marks the plan unmodified, so
                // save will not store it.
                if (((CheckBox)v).isChecked()) {
                    getView().findViewById(R.id.btnNextPlan).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.btnNextPlan).performClick();
                } else {
                    getView().findViewById(R.id.btnNextPlan).setVisibility(View.INVISIBLE);
                    ((TextView)getView().findViewById(R.id.btnNextPlan)).setText("");
                    if (selectedPlan != null) {
                        selectedPlan.setModify(false);
                    }
                }
                break;
            case R.id.btnSaveRemark:
                if (check(contact)) {
                    save();
                    close();
                }
                break;
            case R.id.txtTime:
                openVisitTime();
                break;
            case R.id.spnworkwith:
                selectWorkWith(R.id.spnworkwith);
                break;
            case R.id.spnworktype:
                selectWorkType(R.id.spnworktype);
                break;
            case R.id.btn_view_issues:
                showIssues();
                break;
            case R.id.spnProduct:
                // This branch only copies the remark and template values into the contact and
                // opens nothing.
                contact.setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtVisitRemark)));
                contact.setVisitData(fieldView.getValues());
                break;
            case R.id.btnLocate:
                fetchGPS();
                break;
            case R.id.btnNextPlan:
                // Nothing happens when the type has no plan mode. A missing plan is built first
                // with the type's first next action, dated that many days from now; for example, a
                // next action day of 7 gives a date one week ahead.
                if (selecedWorkType.getPlan() != null) {
                    if (selectedPlan == null) {
                        selectedPlan = new TourPlanBean();
                        if (selecedWorkType.getNextAction().size() > 0) {
                            IdValue idv = selecedWorkType.getNextAction().iterator().next();
                            selectedPlan.setWorkType(idv.getValue());
                            selectedPlan.setWorkTypeId(idv.getId());
                            Calendar c = Calendar.getInstance();
                            c.add(Calendar.DATE, selecedWorkType.getNextActionDay());
                            selectedPlan.setPlannedDate(c.getTime());
                        }
                    }
                    // Plan mode 2 assigns the plan to the session's manager, or to the login user
                    // when the manager id is negative. Mode 3 lets the user pick someone, and mode
                    // 1 assigns the login user. Any other mode opens nothing.
                    if (selecedWorkType.getPlan() == 2) {
                        long managerId = getMyActivity().getMyApp().getSessionHandler().getLongValue("managerId");
                        if (managerId >= 0) {
                            selectedPlan.setUserId((int) managerId);
                        } else {
                            selectedPlan.setUserId((int) userId);
                        }
                        onSelectNextPlan();
                    } else if (selecedWorkType.getPlan() == 3) {
                        selectUser();
                    } else if (selecedWorkType.getPlan() == 1) {
                        selectedPlan.setUserId((int) userId);
                        onSelectNextPlan();
                    }
                }
                break;

        }
    }

    @Override
    protected void onSpeechToText(String resultText) {
        super.onSpeechToText(resultText);
        if (!CommonUtils.isEmpty(resultText)) {
            ((EditText) getView().findViewById(R.id.txtVisitRemark)).setText(resultText);
        }
    }

    /**
     * Lists every issue of the party on the issue button, one per line. Issues raised today show
     * only their remark; older ones are prefixed with their display date.
     */
    private void bindIssue() {
        List<Issue> lst = getDbService().getAllIssueByPartyId(partyId);
        StringBuilder sb = new StringBuilder();
        for(Issue issue: lst) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            if (CommonUtils.isToday(issue.getIssueDate())) {
                sb.append(issue.getRemark());
            } else {
                sb.append(CommonUtils.formatDateForDisplay(issue.getIssueDate()));
                sb.append(" ");
                sb.append(issue.getRemark());
            }
        }
        ((TextView)getView().findViewById(R.id.btn_view_issues)).setText(sb.toString());
        ((TextView)getView().findViewById(R.id.btn_view_issues)).setOnClickListener(this);
    }

    /**
     * The issue travels to AddIssueDialog through the host's selected contact. The dialog's result
     * comes back through onMsg with the ISSUE type, which rebinds the summary.
     */
    private void addUpdateIssue(Issue issue) {
        getMyActivity().setDcrContact(contact);
        getMyActivity().getSelectedContact().setIssue(issue);
        getMyActivity().openFragmentForResult(getId(), AddIssueDialog.class, new Bundle(), "issue", this);
    }

    /**
     * With no issues the add form opens directly. Otherwise a list of date, type and remark offers
     * Add New or editing the picked issue.
     */
    private void showIssues() {
        final List<Issue> lstIssues = getDbService().getAllIssueByPartyId(partyId);
        if (lstIssues.size() == 0) {
            addUpdateIssue(new Issue());
            return;
        }
        String[] arr = new String[lstIssues.size()];
        for (int i = 0; i < lstIssues.size(); i++) {
            arr[i] = CommonUtils.formatDateForDisplay(lstIssues.get(i).getIssueDate()) + " " + lstIssues.get(i).getType() + " " + lstIssues.get(i).getRemark();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("Select Issue ")
                .setPositiveButton("Add New", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addUpdateIssue(new Issue());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addUpdateIssue(lstIssues.get(which));
                        dialog.dismiss();
                    }
                }).create().show();
    }


    private void openResolveIssueDialog(Issue issue) {
        // After the resolve dialog reports a change, the keyboard is hidden and the screen is
        // redrawn from the contact.
        ResolvedIssueDialog dlg = ResolvedIssueDialog.createInstance(issue, new OnDataChange() {
            @Override
            public void refresh() {
                getMyActivity().hideKeyboard();
                bindView();
            }
        });
        getMyActivity().showDialog(dlg, "resolveIssueComment");
    }

    /**
     * Clearing the host's selected contact makes the next ensureContact load the record afresh
     * instead of reusing this one.
     */
    private void close() {
        Bundle bundle = new Bundle();
        bundle.putString("reportdate", CommonUtils.format(contact.getReportDate()));
        getMyActivity().setDcrContact(null);
        getMyActivity().goBack();
    }

    /**
     * Offers to save before opening the brochure list. Yes opens it only if validation and save
     * succeed, and No opens it without saving. The brochure screen receives the contact's campaign
     * id under the "contactid" extra.
     */
    public void openEdetailing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity()).setTitle(R.string.e_detailing)
                .setMessage(R.string.save_current_visit).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                if (check(contact)) {
                    save();
                    Intent intent = new Intent(getMyActivity(), BrochureListActivity.class);
                    intent.putExtra("contactid", contact.getCampaignId());
                    startActivity(intent);
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                Intent intent = new Intent(getMyActivity(), BrochureListActivity.class);
                intent.putExtra("contactid", contact.getCampaignId());
                startActivity(intent);
            }
        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same save-first choice as e-detailing, but it opens the party detail screen for this party
     * with the report date as "df" and the competitor flag set.
     */
    public void openCompetitorAnalysis() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity()).setTitle(R.string.competitive_analysis)
                .setMessage(R.string.save_current_visit).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                if (check(contact)) {
                    save();
                    Intent intent = new Intent(getMyActivity(), PartyDetailActivity.class);
                    intent.putExtra("contactid", contact.getContactId());
                    intent.putExtra("df", CommonUtils.format(contact.getReportDate()));
                    intent.putExtra("openCompititor", true);
                    startActivity(intent);
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                Intent intent = new Intent(getMyActivity(), PartyDetailActivity.class);
                intent.putExtra("contactid", contact.getContactId());
                intent.putExtra("df", CommonUtils.format(contact.getReportDate()));
                intent.putExtra("openCompititor", true);
                startActivity(intent);
            }
        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Plan keys are written only for a plan with a date and a work type id, matching the check
        // on restore. The work area is written only when present.
        if (selectedPlan != null && selectedPlan.getPlannedDate() != null && selectedPlan.getWorkTypeId() != null) {
            outState.putLong("planUserId", selectedPlan.getUserId());
            outState.putString("planUser", selectedPlan.getUser());
            outState.putString("planDate", CommonUtils.format(selectedPlan.getPlannedDate()));
            outState.putString("planRemark", selectedPlan.getRemark());
            outState.putInt("planWorkType", selectedPlan.getWorkTypeId());
            outState.putLong("planPartyId", selectedPlan.getPartyId());
            if (selectedPlan.getWorkAreaId() != null) {
                outState.putInt("planWorkArea", selectedPlan.getWorkAreaId());
            }
            outState.putBoolean("planModify", selectedPlan.isModify());
        }

        outState.putBoolean("retain", true);
        // bindModel copies unsaved view edits into the contact, which the host keeps, so the
        // recreated screen can redraw them.
        if (contact != null && getView() != null) {
            bindModel();
        }
    }

    @Override
    public void onMsg(MsgType msgType, Bundle bn) {
        super.onMsg(msgType, bn);
        if (contact != null && getView() != null && !isDetached()) {
            if (MsgType.PLAN.equals(msgType)) {
                bindNextPlan();
            }
            if (MsgType.ISSUE.equals(msgType)) {
                bindIssue();
            }
        }
    }

    // Looks up the address of a location and offers to store it as the party's location
    private class GeocoderTask extends AsyncTask<String, Void, com.garvitro.prx.model.Address> {
        /**
         * Coordinates to reverse geocode, the record whose party gets the location, and a weak
         * reference to the fragment that started the task.
         */
        private final Double lat;
        private final Double lng;
        private final DcrContact contact;
        private final WeakReference<VisitFragment> tvRef;

        public GeocoderTask(VisitFragment fragment, DcrContact contact, double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
            tvRef = new WeakReference<>(fragment);
            this.contact = contact;
        }

        @Override
        protected com.garvitro.prx.model.Address doInBackground(String... arg0) {
            try {
                return HttpUtils.getStringFromLocation(lat, lng);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final com.garvitro.prx.model.Address se) {
            // The found address is offered for confirmation only while the fragment is still
            // attached and the weak reference still holds it.
            if (se != null && !isRemoving() && !isDetached()) {
                final VisitFragment fragment = tvRef.get();
                if (fragment != null) {
                    DialogHelper.showConfirm(getActivity(), getResources().getString(R.string.confirm_address_of) + " " + contact.getName(), getResources().getString(R.string.found_address) + " " + se, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only "yes" keeps the found location.
                            if (which != DialogInterface.BUTTON_POSITIVE) return;
                            // Confirming stores a new location row, queues it for "GPS" sync by
                            // its id, and updates the party's own stored coordinates.
                            PartyLocationBean partyLocation = new PartyLocationBean();
                            partyLocation.setLat("" + String.valueOf(lat));
                            partyLocation.setLongitude("" + String.valueOf(lng));
                            getMyActivity().getDbService().insertUpdatePartyLocation(partyLocation);
                            getMyActivity().getDbService().sync("GPS", partyLocation.getId());
                            getMyActivity().getDbService().updatePartyLocation(contact.getContactId(), lat.toString(), lng.toString());
                        }

                    });
                }
            }
        }
    }

    /**
     * Fills the plan's work type from the first next action when it has none. It then hands the
     * plan and the current work type to the host through the contact and opens AddPlanDialog,
     * whose result returns through onMsg as PLAN.
     */
    public void onSelectNextPlan() {
        WorkType filterWorkType = new WorkType();
        WorkType wt = selecedWorkType;
        if (selectedPlan != null && (selectedPlan.getWorkTypeId() == null || selectedPlan.getWorkTypeId() <= 0)) {
            if (selecedWorkType.getNextAction() != null && selecedWorkType.getNextAction().size() > 0) {
                selectedPlan.setWorkTypeId(selecedWorkType.getNextAction().get(0).getId());
                selectedPlan.setWorkType(selecedWorkType.getNextAction().get(0).getValue());
            }
        }
        contact.setSelectedTourplan(selectedPlan);
        contact.setSelectedWorkType(wt);
        getMyActivity().setDcrContact(contact);
        getMyActivity().openFragmentForResult(getId(), AddPlanDialog.class, new Bundle(), "visitplanning", this);
    }

    /**
     * The button text is the plan's work type and a friendly planned date; nothing changes for a
     * plan without a date.
     */
    private void bindNextPlan() {
        if (selectedPlan != null &&  selectedPlan.getPlannedDate() != null) {
            String planDesc = "" + CommonUtils.emptyIfNull(selectedPlan.getWorkType()) + " " + CommonUtils.toUserFriendlyDate(getActivity(), selectedPlan.getPlannedDate(), null, false);
            ((Button)getView().findViewById(R.id.btnNextPlan)).setText(planDesc);
            ((Button)getView().findViewById(R.id.btnNextPlan)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists PSTATUS code values with the current status preselected. Picking one stores its value
     * as the party status and appends it to the remark after a space; for example, "Met doctor"
     * plus "Interested" gives "Met doctor Interested".
     */
    public void selectStatus(){
        final List<CodeValue> statuslst = getMyActivity().getDbService().getCodeValue("PSTATUS");

        if (statuslst != null && statuslst.size() > 0) {
            String[] arr = new String[statuslst.size()];
            int selected = -1;
            for (int i = 0; i < statuslst.size(); i++) {
                arr[i] = statuslst.get(i).getValue();
                if (statuslst.get(i).getId() == (contact.getPartyStatus() != null ? contact.getPartyStatus() : 0)) {
                    selected = i;
                }
            }
            DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    contact.setPartyStatus(statuslst.get(which).getValue());
                    String cValue = CommonUtils.getString((EditText) getView().findViewById(R.id.txtVisitRemark));
                    ((EditText) getView().findViewById(R.id.txtVisitRemark)).setText(CommonUtils.emptyIfNull(cValue) + " " + statuslst.get(which).getValue());
                }
            };
            new AlertDialog.Builder(getActivity())
                    .setTitle(getMyActivity().getResources().getString(R.string.select_status))
                    .setSingleChoiceItems(arr, selected, listner)
                    .create().show();
        }
    }

    /**
     * Writes gifts as "name-qty" entries joined by ", ", for example "Pen-2, Pad-1". A null gift
     * list leaves the button text as it was.
     */
    private void bindGifts() {
        List<GiftBean> lst = contact.getGifts();
        StringBuilder sb = new StringBuilder();
        if (lst != null) {
            for (GiftBean bean : lst) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(bean.getGift());
                sb.append("-");
                sb.append(bean.getQty());
            }
            ((Button)getView().findViewById(R.id.txtDocGift)).setText(sb.toString());
        }
    }

    private void openGifts() {
        // The gift dialog edits the contact's gift list, and its refresh callback redraws the
        // summary.
        GiftDialog dlg = GiftDialog.createInstance(getMyActivity(), contact, new OnDataChangeListener() {
            @Override
            public void refresh(Map<String, Object> params) {
                bindGifts();
            }
        });
        dlg.show(getFragmentManager(), "giftDialog");
    }

    /**
     * Lists the party's campaigns in a single-choice dialog. Picking one sets the campaign name
     * and id on the contact and the button text, and closes the dialog.
     */
    private void openCampaign() {
        final List<IdValue> campLst = getMyActivity().getDbService().getCampaignByPartyId(partyId);
        String[] arr = new String[campLst.size()];
        DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (index >= 0) {
                        contact.setCampaign(CommonUtils.emptyIfNull(campLst.get(index).getValue()));
                        contact.setCampaignId(campLst.get(index).getId());
                       ((Button)getView().findViewById(R.id.txtDocCampaign)).setText(campLst.get(index).getValue());
                    }
                    dialog.dismiss();
                }
            }
        };
        int chk = -1;
        for (int i = 0; i < campLst.size(); i++) {
            arr[i] = campLst.get(i).getValue();
            if (campLst.get(i).getId() == chk) {
                chk = i;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_campaign))
                .setSingleChoiceItems(arr, chk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        contact.setCampaign(CommonUtils.emptyIfNull(campLst.get(which).getValue()));
                        contact.setCampaignId(campLst.get(which).getId());
                        ((Button)getView().findViewById(R.id.txtDocCampaign)).setText(campLst.get(which).getValue());
                    }
                })
                .create().show();
    }

    /**
     * Opens a 12-hour time picker on the stored HHmm visit time, for example "0930" gives 9 and
     * 30, or on the current time when the stored value is shorter than four characters. The chosen
     * time is stored back as HHmm.
     */
    private void openVisitTime() {
        String time = contact.getVisitTime();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        if (time != null && time.length()>=4) {
            hour = CommonUtils.toInt(time.substring(0, 2));
            minute = CommonUtils.toInt(time.substring(2));
        }
        TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar cl = Calendar.getInstance();
                cl.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cl.set(Calendar.MINUTE, minute);
                contact.setVisitTime(CommonUtils.formatDateForDisplay(cl.getTime(), "HHmm"));

                ((Button)getView().findViewById(R.id.txtTime)).setText(CommonUtils.formatTime(CommonUtils.toDate(contact.getVisitTime(), "HHmm"), "hh:mm a"));
            }
        }, hour, minute, false);
        tpd.show();
    }

    /**
     * Multi-choice list of the user's work-with people. A name is pre-ticked when the contact's
     * work-with text contains it. Each toggle updates both the id list and the space-separated
     * name text, and Done copies that text to the button.
     */
    private void selectWorkWith(int id) {
        final List<IdValue> lst = getMyActivity().getDbService().getWorkWithIdValue(userId);
        String[] arr = new String[lst.size()];
        boolean[] checked = new boolean[lst.size()];
        for (int i=0; i < lst.size(); i++) {
            arr[i] = lst.get(i).getValue();
            if (contact.getWorkWith() != null && contact.getWorkWith().contains(lst.get(i).getValue())) {
                checked[i] = true;
            }
        }
        DialogInterface.OnMultiChoiceClickListener lsn = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                IdValue idValue = lst.get(which);
                if (isChecked) {
                    contact.addWorkWith(idValue.getId(), idValue.getValue());
                    contact.setWorkWith(CommonUtils.appendIfNotPresent(" ", contact.getWorkWith(), idValue.getValue()));
                } else {
                    contact.removeWorkWith(idValue.getId());
                    contact.setWorkWith(CommonUtils.removeIfPresent(contact.getWorkWith(), idValue.getValue()));
                }
            }
        };
        new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.work_with))
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ((Button)getView().findViewById(R.id.spnworkwith)).setText(contact == null? "": contact.getWorkWith());
                    }
                })
                .setMultiChoiceItems(arr, checked, lsn).create().show();
    }

    /**
     * The call-type radio ids map to stored codes: call 0, reminder 1, missed 2.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btnCall) {
            contact.setCallType(0);
        } else if (checkedId == R.id.btnMissed) {
            contact.setCallType(2);
        } else if (checkedId == R.id.btnReminder) {
            contact.setCallType(1);
        }
    }

    /**
     * Lists the party type's field work types, preselecting the one whose remote id equals the
     * contact's work type id. Picking one applies it through configureWorkType.
     */
    private void selectWorkType(int id) {
        final List<WorkType> lst = getMyActivity().getDbService().getFieldWork(contact.getPartyTypeId());
        String[] arr = new String[lst.size()];
        DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (index >= 0) {
                       onSelecteWorkType(lst.get(index));
                    }
                    dialog.dismiss();
                }
            }
        };
        int chk = -1;
        for (int i = 0; i < lst.size(); i++) {
            arr[i] = lst.get(i).getValue();
            if (lst.get(i).getRemoteId() == contact.getWorkTypeId()) {
                chk = i;
            }
        }
        new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_work_type))
                .setSingleChoiceItems(arr, chk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onSelecteWorkType(lst.get(which));
                    }
                })
                .create().show();
    }

    /**
     * Writes the plan, queues it for "tourPlan" sync by its id, and also pushes it at once through
     * SyncImpl.
     */
    private void savePlan() {
        if (selectedPlan != null && selectedPlan.isModify()) {
            getDbService().insertUpdateTourPlan(selectedPlan);
            getMyActivity().getDbService().sync("tourPlan", selectedPlan.getId());
            new SyncImpl(getMyActivity().getMyApp()).saveRealTime(new IdValue(selectedPlan.getId(), "tourPlan"));
        }
    }

    private void onSelecteWorkType(WorkType workType) {
        configureWorkType(workType);
    }

    /**
     * When GPS is off the user is sent to the location settings. Otherwise the user confirms being
     * at the party's place, and the best location is then delivered to onLocation, which starts
     * the reverse geocode.
     */
    private void fetchGPS() {
        final GPSTracker gps = GPSTracker.getTracker(getMyActivity().getMyApp());
        if (!gps.isGPSEnable()) {
            gps.ensureSetting(getMyActivity());
            gps.showSettingsAlert(getMyActivity());
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity()).setTitle(R.string.location_confirmation)
                .setMessage(getResources().getString(R.string.are_you_currently_at) + " " + contact.getName() + " " + getResources().getString(R.string.place) + "?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            gps.getBestLocation(VisitFragment.this);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Lets the user choose who the next plan is for. A missing plan is first built for the login
     * user with the first next action, dated that many days ahead. Picking a user sets the plan's
     * user id and name and opens the planner; the current plan user is preselected.
     */
    public void selectUser() {
        final List<IdValue> idvLst = getDbService().getWorkWithIdValue();
        if (selectedPlan == null) {
            selectedPlan = new TourPlanBean();
            if (selecedWorkType.getNextAction().size() > 0) {
                IdValue idv = selecedWorkType.getNextAction().iterator().next();
                selectedPlan.setWorkType(idv.getValue());
                selectedPlan.setWorkTypeId(idv.getId());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, selecedWorkType.getNextActionDay());
                selectedPlan.setPlannedDate(c.getTime());
            }
            selectedPlan.setUserId((int)userId);
            selectedPlan.setUser(loginUser);
        }
        // With at most one user to choose from, the plan goes to the login user and the planner is
        // opened without the user picker.
        if (idvLst.size() <= 1) {
            selectedPlan.setUserId((int)userId);
            selectedPlan.setUser(loginUser);
            onSelectNextPlan();
            return;
        }
        String[] arr = new String[idvLst.size()];
        DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedPlan.setUserId(idvLst.get(which).getId());
                selectedPlan.setUser(idvLst.get(which).getValue());
                onSelectNextPlan();
                dialog.dismiss();
            }
        };
        int chk = -1;
        int i =0;
        for(IdValue idv: idvLst) {
            arr[i] = idv.getValue();
            if (selectedPlan.getUserId() == idv.getId()) {
                chk = i;
            }
            i++;
        }
        new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.plan_user))
                .setSingleChoiceItems(arr, chk, listner)
                .create().show();


    }

    /**
     * After the error is dismissed the date picker reopens, so the user can choose again.
     */
    public void showError(String msg) {
        DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectDate();
            }
        });
    }

    /**
     * Shows the remark of the party's tour plan for the report date. The label is left unchanged
     * when there is no plan or its remark is empty.
     */
    private void updatePlan() {
        if (contact == null || contact.getReportDate() == null) {
            return;
        }
        TourPlanBean planBean = getDbService().getPartyTourPlan(contact.getContactId(), contact.getReportDate());
        if (planBean != null) {
            if (!CommonUtils.isEmpty(planBean.getRemark())) {
                (getView().findViewById(R.id.lblPlan)).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.lblPlan)).setText(planBean.getRemark());
            }
        }
    }

    /**
     * A future date is rejected with an error that reopens the picker. Otherwise only the date
     * button and the contact's report date change; the record is not reloaded for the new date.
     */
    private void onDateChange(Date date) {
        if (CommonUtils.compareWithToday(date) == -1) {
            showError(getResources().getString(R.string.report_date_cannot_be_in_future));
            return;
        }
        ((Button)getView().findViewById(R.id.btnDate)).setText(CommonUtils.toUserFriendlyDate(getMyActivity(), date, null, true));
        contact.setReportDate(date);
    }

    /**
     * Layout that the base fragment inflates for this screen.
     */
    @Override
    protected int getResourceId() {
        return R.layout.visit_fragment;
    }
}
