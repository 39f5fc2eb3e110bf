/*
 * Builds one or more tour plan entries for a target user on a chosen day, through a chain of
 * picker dialogs that fill the shared `tour` bean and the selection lists (`city`, `selectedArea`,
 * `selectedPartyTypes`, `selectedContacts`). `onActivityCreated` sets the target user and a
 * default picker date of tomorrow, then wires every picker button to `onClick`, which either opens
 * a dialog directly or goes through `wizard`. `save` checks date, user and work type, then either
 * writes a single plan itself or passes control to `saveFieldWork`. `saveFieldWork` builds one
 * plan per chosen party or area and hands them to the activity's remark screen. After a direct
 * save, or when a `PLAN_REMARK` message arrives, `addMore` either resets the state for another
 * plan or finishes the activity.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.User;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.file.CronUtils;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for the add-plan screen, inside `AddPlanActivity`; the views it touches come from the
 * `add_plan` layout, plus a few cards looked up through the activity.
 */
public class AddPlanFragment extends AbstractFragment implements View.OnClickListener, AbstractTask.Result<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Working plan edited by every picker: target user, planned date, work type, joint working and
     * party type. Saves copy its fields into new beans, and `addMore` clears all of them except
     * the user.
     */
    TourPlanBean tour;
    /**
     * Date parsed from the "selectedDate" argument; it presets both the plan date and the picker
     * start date.
     */
    Date sDate;
    User user;
    String loginUser;

    RadioButton rbOthers;
    RadioButton rbStandard;
    List<CodeValue> reportee;
    int uId;
    /**
     * Contacts whose preferred call days match a standard valid on the planned date, filled by
     * `processStandard`; `selectParty` lists these when the standard radio button is checked.
     */
    List<ContactData> lstContacts = new ArrayList<ContactData>();
    /**
     * Parties chosen for the plan. This list object is handed to `PlanPartyDialog`, and its
     * refresh callback reads it back to label the party button. `saveFieldWork` makes one plan per
     * entry.
     */
    List<ContactData> selectedContacts;
    List<CodeValue> selectedStandard;
    /**
     * Areas ticked in the area dialog. When no parties are chosen, `saveFieldWork` makes one plan
     * per entry.
     */
    List<AreaMaster> selectedArea;
    LinearLayout layMain;
    /**
     * City names ticked in `selectCity`, kept in their stored case; `selectArea` passes them to
     * `getPlacesForPlan`.
     */
    List<String> city = new ArrayList<String>();
    /**
     * Comma-joined ids of `selectedArea`, built when the area dialog's Done is pressed (ids 3 and
     * 7 give "3,7"); used as the area filter for the non-standard party list.
     */
    String areas = "";
    /**
     * Party types ticked in `selectPartyType`; their ids filter the non-standard party list.
     */
    List<IdValue> selectedPartyTypes = new ArrayList<IdValue>();
    PartyTypeBean partyType;
    /**
     * Id of the logged-in user from the session; it is the default target user when no "UID"
     * argument is passed.
     */
    int loginUserId = 0;
    /**
     * Day the date picker opens on. It starts one day after today, moves to the "selectedDate"
     * argument if given, and gains one more day on each "add more". A date picked in the dialog
     * does not change it.
     */
    Calendar planDate = Calendar.getInstance();
    /**
     * Area id to area name, filled while building the area dialog; the party list uses it to add
     * the area name to each label.
     */
    Map<Integer, String> areaMap = new HashMap<Integer, String>();
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

    /**
     * Work type ids loaded once; in `selectWorkType`, membership of the picked id only decides
     * whether `showFilds` runs before `checkLeve`.
     */
    Map<Integer, IdValue> workTypes = new HashMap<Integer, IdValue>();
    boolean workWith;
    ContactData contact;

    @Override
    protected int getResourceId() {
        return R.layout.add_plan;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        this.user = getDbService().getLoginUser();
        // The session stores the id as a long; it is narrowed to int to match the other user ids
        // here.
        loginUserId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");

        // Two separate lookups: `user` (above) supplies the remote id and names written as creator
        // on every saved plan. This one's first name is used only when `selectUser` falls back to
        // the login user.
        User loginUser = getDbService().getUser();

        if (loginUser != null) {
            this.loginUser = loginUser.getFirstName();
        }

        tour = new TourPlanBean();
        // Bundle.getInt returns 0 for a missing key, so a bundle without "UID" leaves the user id
        // at 0. `wizard` and `save` then refuse to go on until a user is chosen through
        // `selectUser`.
        tour.setUserId(getArguments() != null ? getArguments().getInt("UID") : loginUserId);

        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.add_tour_plan));
        // Default picker date is one day after today; the "selectedDate" argument below can
        // override it.
        planDate = Calendar.getInstance();
        planDate.add(Calendar.DAY_OF_YEAR, 1);

        workWith = getDbService().hasWorkWithByType("F");

        getView().findViewById(R.id.ddPartyName).setOnClickListener(this);
        getView().findViewById(R.id.ddPlanDate).setOnClickListener(this);
        getView().findViewById(R.id.ddPartyArea).setOnClickListener(this);
        getView().findViewById(R.id.ddPartyType).setOnClickListener(this);
        getView().findViewById(R.id.ddWorkType).setOnClickListener(this);
        getView().findViewById(R.id.btnViewPlan).setOnClickListener(this);
        workTypes.putAll(getDbService().getWorkTypesMap());
        // The name is looked up from the target id so the user button shows who the plan is for.
        tour.setUser(getDbService().getUserName((int) tour.getUserId()));
        getView().findViewById(R.id.ddJointWorking).setOnClickListener(this);
        getView().findViewById(R.id.btnViewPlan).setOnClickListener(this);
        // The joint-working card is shown here but `hideWorkTypeFields` at the end hides it again;
        // it returns once a work type is picked.
        getView().findViewById(R.id.card_joint_working).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lblTpJointWorking).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ddJointWorking).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ddUser).setOnClickListener(this);
        getView().findViewById(R.id.ddUser).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.user_name).setVisibility(View.GONE);
        getView().findViewById(R.id.ddUser).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lblUser).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.ddUser)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(tour.getUser())));
        ((TextView) getView().findViewById(R.id.user_name)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(tour.getUser())));

        if (tour.getUserId() > 0 && getMyActivity().isManagerRole() && (tour.getUserId() != loginUserId)) {
        }

        // These lists must exist before any dialog or save runs: `saveFieldWork`, `addMore` and
        // the pickers call methods on them without null checks.
        selectedContacts = new ArrayList<ContactData>();
        selectedArea = new ArrayList<AreaMaster>();
        selectedStandard = new ArrayList<CodeValue>();

        // A preset date fills the tour, the picker start date and the date button together, so
        // save accepts it without reopening the picker.
        if (getArguments() != null && getArguments().getString("selectedDate") != null) {
            sDate = CommonUtils.toDate(getArguments().getString("selectedDate"));
            planDate.setTime(sDate);
            tour.setPlannedDate(sDate);
            ((Button) getView().findViewById(R.id.ddPlanDate)).setText(CommonUtils.formatDateForDisplay(sDate));
        }

        ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The floating button runs the same save as the save menu item.
                save();
            }
        });

        rbOthers = (RadioButton) getView().findViewById(R.id.rbOther);
        rbOthers.setOnClickListener(this);
        rbStandard = (RadioButton) getView().findViewById(R.id.rbStandard);
        rbStandard.setOnClickListener(this);

        // Field-work cards start hidden. The remark row, which `hideWorkTypeFields` just made
        // visible, is hidden too, so it appears only after a non-field work type is picked.
        hideWorkTypeFields();
        getMyActivity().findViewById(R.id.lyRemark).setVisibility(View.GONE);

    }

    /**
     * Shows the joint-working, area, party type and party name controls. Called after a work type
     * is picked when its id is in `workTypes`, and by `checkLeve` for field work.
     */
    public void showFilds() {

        getView().findViewById(R.id.lblTpJointWorking).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ddJointWorking).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.card_joint_working).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lblPartyArea).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ddPartyArea).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ddPartyType).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lblPartyName).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ddPartyName).setVisibility(View.VISIBLE);
    }

    /**
     * Casts the host activity; this fragment only runs inside `AddPlanActivity`, otherwise the
     * cast throws ClassCastException.
     */
    protected AddPlanActivity getMyActivity() {
        return (AddPlanActivity) getActivity();
    }

    /**
     * Routes a step name to its next dialog, but only once a target user exists. While no date is
     * set every step opens the date picker first. For example, tapping work type before a date
     * opens the date picker, and a second tap then opens the work type list. Null, "date" and
     * "workType" all open the work type list.
     */
    private void wizard(String node) {

        if (tour.getUserId() > 0) {

            if (tour.getPlannedDate() == null) {

                selectDate();

            } else if (node == null || node.equalsIgnoreCase("date") || node.equalsIgnoreCase("workType")) {

                selectWorkType(R.id.ddWorkType);
            } else if (node.equalsIgnoreCase("jw")) {

                selectJointWorking(R.id.ddJointWorking);
            } else if (node.equalsIgnoreCase("area")) {

                selectCity(R.id.ddPartyArea);
            } else if (node.equalsIgnoreCase("partytype")) {

                selectPartyType(R.id.ddPartyType);
            } else if ("party".equalsIgnoreCase(node)) {
                // With a co-worker chosen for joint working, the party step saves at once instead
                // of opening the party list.
                if (tour.getWorkWithId() != null && tour.getWorkWithId() > 0) {

                    save();
                } else {
                    selectParty(rbStandard.isChecked());
                }

            } else if (node.equalsIgnoreCase("done")) {

                save();
            }
        }
    }

    @Override
    public void onMsg(MsgType msgType, Bundle bundle) {
        super.onMsg(msgType, bundle);

        if (MsgType.PLAN_REMARK.equals(msgType)) {
            addMore();
        }
    }

    /**
     * Checks run in a fixed order: date, then target user, then work type; each failure shows an
     * error dialog and returns false. Field work, or any chosen party, goes to `saveFieldWork`.
     * Otherwise one plan titled with the work type name is written, unless that title already
     * exists for the user and day.
     */
    private boolean save() {
        if (tour.getPlannedDate() == null) {

            DialogHelper.showError(getMyActivity(),
                    getMyActivity().getResources().getString(R.string.error) + " ",
                    getMyActivity().getResources().getString(R.string.please_select_plan_date));
            return false;
        } else if (tour.getUserId() <= 0) {

            DialogHelper.showError(getMyActivity(),
                    getMyActivity().getResources().getString(R.string.error) + " ",
                    getString(R.string.for_whom));
            return false;
        } else if (tour.getWorkTypeId() == null || tour.getWorkTypeId() <= 0) {

            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error) + " ",
                    getMyActivity().getResources().getString(R.string.please_select_work_type));
            return false;
        }

        if (WorkTypeENUM.F.equals(tour.getWorkTypeEnum())) {
            return saveFieldWork();
        }
        // Chosen parties send even a non-field work type through the per-party path.
        if (selectedContacts != null && selectedContacts.size() > 0) {
            return saveFieldWork();
        }

        List<TourPlanBean> lstPlan = getDbService().getTourPlanByDate(Long.valueOf(tour.getUserId()),
                tour.getPlannedDate());

        for (TourPlanBean tourPlanBean : lstPlan) {
            // Titles are compared ignoring case, so an existing plan titled "meeting" blocks a new
            // "Meeting" on the same day.
            if (tourPlanBean.getTitle() != null && tourPlanBean.getTitle().equalsIgnoreCase(tour.getWorkType())) {
                Toast.makeText(getMyActivity(), R.string.plan_already_exists, Toast.LENGTH_LONG).show();
                // Clearing the date forces the next save or wizard step to ask for a date again;
                // the date button text is left unchanged.
                tour.setPlannedDate(null);
                return false;
            }
        }

        // A fresh bean is filled from `tour`, so `addMore` can reset `tour` without touching what
        // was stored.
        TourPlanBean ptnList = new TourPlanBean();
        ptnList.setTitle(tour.getWorkType());
        ptnList.setWorkType(tour.getWorkType());
        ptnList.setWorkArea(tour.getWorkArea());
        ptnList.setWorkTypeEnum(tour.getWorkTypeEnum());
        ptnList.setWorkTypeId(tour.getWorkTypeId());
        ptnList.setWorkWith(tour.getWorkWith());
        ptnList.setWorkWithId(tour.getWorkWithId());
        ptnList.setPlannedDate(tour.getPlannedDate());
        ptnList.setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark)));
        ptnList.setUserId(tour.getUserId());
        // The creator's full name is "first last", with a missing part turned into an empty
        // string; a user with only a first name gives that name followed by a space.
        ptnList.setCreatedBy(user.getRemoteId());
        ptnList.setCreatedByUser(CommonUtils.emptyIfNull(user.getFirstName())
                + " " + CommonUtils.emptyIfNull(user.getLastName()));
        getDbService().insertUpdateTourPlan(ptnList);
        // Sync is given the bean's id as it stands after `insertUpdateTourPlan` has run, so the
        // insert must come first.
        getDbService().sync("tourPlan", ptnList.getId());
        addMore();
        return true;
    }

    /**
     * Asks whether to add another plan. Yes clears every selection, every label and every `tour`
     * field except the target user, moves the picker start one day on, and reopens the date
     * picker. Any other button finishes the activity.
     */
    private void addMore() {
        DialogHelper.showConfirm(getMyActivity(), getMyActivity().getResources().getString(R.string.add_more_plan) + " ?",
                getMyActivity().getResources().getString(R.string.plan_saved_sucessfully)
                        + "\n" + getMyActivity().getResources().getString(R.string.do_you_wants_to_add_another_plan) + " ",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (DialogInterface.BUTTON_POSITIVE == which) {

                            selectedArea.clear();
                            selectedContacts.clear();
                            ((Button) getView().findViewById(R.id.ddPartyName)).setText("");
                            ((Button) getView().findViewById(R.id.ddPartyArea)).setText("");
                            ((Button) getView().findViewById(R.id.ddPartyType)).setText("");
                            ((Button) getView().findViewById(R.id.ddPlanDate)).setText("");
                            ((Button) getView().findViewById(R.id.ddWorkType)).setText("");
                            ((Button) getView().findViewById(R.id.ddJointWorking)).setText("");
                            areas = "";
                            city.clear();
                            selectedPartyTypes.clear();
                            areas = "";
                            // A new list replaces the one just cleared, so the next party dialog
                            // gets a fresh list object.
                            selectedContacts = new ArrayList<ContactData>();
                            // The picker opens one day later than last time: tomorrow on the first
                            // plan, the day after on the second, and so on.
                            planDate.add(Calendar.DAY_OF_YEAR, 1);
                            tour.setWorkType(null);
                            tour.setId(null);
                            tour.setWorkTypeEnum(null);
                            tour.setWorkArea(null);
                            tour.setWorkWith(null);
                            tour.setWorkWithId(null);
                            tour.setWorkTypeId(null);
                            // With the date cleared, save refuses until a new date is picked.
                            tour.setPlannedDate(null);
                            tour.setPartyTypeId(null);
                            ((EditText) getView().findViewById(R.id.txtRemark)).setText("");
                            selectDate();
                        } else {
                            close();
                        }
                    }
                }
        );
    }

    /**
     * Hands the prepared plans and this fragment to the activity's remark screen; nothing is
     * written to the database here.
     */
    private void addRemark(List<TourPlanBean> tourPlans) {
        getMyActivity().openRemarkFragement(this, tourPlans);
    }

    /**
     * Has three outcomes. With no parties and no areas, it writes one joint-working plan, or shows
     * a toast if no co-worker is set. With parties, it builds one plan per party not yet planned
     * for that user and day. With areas only, it builds one plan per area not yet planned. Built
     * plans go to the remark screen, and false is returned in that case.
     */
    private boolean saveFieldWork() {

        List<TourPlanBean> lstTourPlan = new ArrayList<TourPlanBean>();
        if (selectedContacts.isEmpty() && selectedArea.isEmpty()) {

            if (!CommonUtils.isEmpty(tour.getWorkWith())) {
                TourPlanBean tp = new TourPlanBean();
                // The title joins a fixed prefix with the co-worker's name; this plan carries no
                // area or party.
                tp.setTitle("Joint working - " + tour.getWorkWith());
                tp.setWorkWithId(tour.getWorkWithId());
                tp.setWorkWith(tour.getWorkWith());
                tp.setPlannedDate(tour.getPlannedDate());
                tp.setUserId(tour.getUserId());
                tp.setWorkType(tour.getWorkType());
                tp.setWorkTypeId(tour.getWorkTypeId());
                tp.setWorkTypeEnum(tour.getWorkTypeEnum());
                tp.setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark)));
                tp.setCreatedBy(user.getRemoteId());
                tp.setCreatedByUser(CommonUtils.emptyIfNull(user.getFirstName())
                        + " " + CommonUtils.emptyIfNull(user.getLastName()));
                getDbService().insertUpdateTourPlan(tp);
                getDbService().sync("tourPlan", tp.getId());
                addMore();
                return true;
            } else {
                Toast.makeText(getMyActivity(), R.string.please_select_at_least_one_area_party,
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Ids already planned for this user and day. Set.add returning false skips both those ids
        // and repeats inside the current selection, so a party already planned for the day, or
        // picked twice, yields no new plan.
        Set<Integer> addedAreas = new HashSet<Integer>();
        Set<Integer> addedContacts = new HashSet<Integer>();
        List<TourPlanBean> lstPlan = getDbService().getTourPlanByDate(Long.valueOf(tour.getUserId()),
                tour.getPlannedDate());
        for (TourPlanBean tourPlanBean : lstPlan) {
            if (tourPlanBean.getWorkAreaId() != null && tourPlanBean.getWorkAreaId() > 0) {
                addedAreas.add(tourPlanBean.getWorkAreaId());
            }
            if (tourPlanBean.getPartyId() > 0) {
                addedContacts.add((int) tourPlanBean.getPartyId());
            }
        }
        // Party types are reloaded into the map on each call.
        partyTypes.putAll(getDbService().getPartyTypesMap());
        // Suffix added to titles and area text: a co-worker named "abc" gives " - ABC", and no
        // co-worker gives an empty suffix.
        String workWith = CommonUtils.isEmpty(tour.getWorkWith())
                ? "" : " - " + tour.getWorkWith().toUpperCase();
        for (ContactData contactData : selectedContacts) {
            if (!addedContacts.add(contactData.getRemoteId())) {
                continue;
            }
            TourPlanBean tourPlanBean = new TourPlanBean();
            tourPlanBean.setPartyId(contactData.getRemoteId());
            tourPlanBean.setTitle(contactData.getName() + workWith);
            // Each party plan takes its area from the contact record, not from the ticked areas.
            tourPlanBean.setWorkAreaId(contactData.getAreaId());
            tourPlanBean.setWorkArea(contactData.getArea());
            tourPlanBean.setWorkWithId(tour.getWorkWithId());
            tourPlanBean.setWorkWith(tour.getWorkWith());
            tourPlanBean.setPlannedDate(tour.getPlannedDate());
            tourPlanBean.setUserId(tour.getUserId());
            tourPlanBean.setWorkType(tour.getWorkType());
            tourPlanBean.setWorkTypeId(tour.getWorkTypeId());
            tourPlanBean.setWorkTypeEnum(tour.getWorkTypeEnum());
            tourPlanBean.setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark)));
            tourPlanBean.setPartyTypeId(contactData.getPartyTypeId());
            addedAreas.add(contactData.getAreaId());
            tourPlanBean.setCreatedBy(user.getRemoteId());
            tourPlanBean.setCreatedByUser(CommonUtils.emptyIfNull(user.getFirstName())
                    + " " + CommonUtils.emptyIfNull(user.getLastName()));
            lstTourPlan.add(tourPlanBean);
        }

        // Areas become plans only when no party is chosen; with parties chosen, the ticked areas
        // only narrow the party list.
        if (selectedContacts.isEmpty()) {
            for (AreaMaster areaMaster : selectedArea) {
                if (!addedAreas.add(areaMaster.getId())) {
                    continue;
                }
                TourPlanBean tourPlanBean = new TourPlanBean();
                tourPlanBean.setTitle(areaMaster.getValue());
                tourPlanBean.setWorkType(tour.getWorkType());
                // The area name and suffix are joined with a space, so "North" with co-worker
                // "abc" gives "North  - ABC", with two spaces.
                tourPlanBean.setWorkArea(areaMaster.getValue() + " " + workWith);
                tourPlanBean.setWorkAreaId(areaMaster.getId());
                tourPlanBean.setWorkTypeEnum(tour.getWorkTypeEnum());
                tourPlanBean.setWorkTypeId(tour.getWorkTypeId());
                tourPlanBean.setWorkWith(tour.getWorkWith());
                tourPlanBean.setWorkWithId(tour.getWorkWithId());
                tourPlanBean.setPlannedDate(tour.getPlannedDate());
                tourPlanBean.setUserId(tour.getUserId());
                tourPlanBean.setRemark(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark)));
                tourPlanBean.setCreatedBy(user.getRemoteId());
                tourPlanBean.setCreatedByUser(CommonUtils.emptyIfNull(user.getFirstName())
                        + " " + CommonUtils.emptyIfNull(user.getLastName()));
                lstTourPlan.add(tourPlanBean);
            }
        }
        // If every pick was already planned, an empty list still goes to the remark screen.
        addRemark(lstTourPlan);
        return false;
    }

    /**
     * Finishes the host activity, leaving the screen.
     */
    private void close() {
        getMyActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ddUser:
                selectUser();
                break;
            case R.id.ddWorkType:
                wizard("workType");
                break;
            case R.id.ddPlanDate:
                selectDate();
                break;
            case R.id.ddPartyArea:
                if (tour.getUserId() > 0) {
                    selectCity(v.getId());
                } else {

                    Toast.makeText(getMyActivity(), getResources().getString(R.string.please_select_user), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ddPartyType:
                if (tour.getUserId() > 0) {
                    selectPartyType(v.getId());
                } else {
                    Toast.makeText(getMyActivity(),
                            getResources().getString(R.string.please_select_user), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ddPartyName:
                if (rbStandard.isChecked()) {
                    // Refreshes the cron-matched contacts without reopening the list. Passing true
                    // would call performClick on this same button and enter this case again.
                    processStandard(false);
                }
                selectParty(rbStandard.isChecked());
                break;

            case R.id.btnViewPlan:
                viewJWPlan();
                break;

            case R.id.ddJointWorking:
                wizard("jw");
                break;

            case R.id.rbOther:
                // "Other" shows the area row again, so parties come from the chosen areas and
                // party types.
                getView().findViewById(R.id.ll_area).setVisibility(View.VISIBLE);
                break;

            case R.id.rbStandard:
                if (tour.getPlannedDate() != null) {
                    // Standard mode hides the area row and loads matching contacts;
                    // `processStandard(true)` then opens the party list through a click on the
                    // party button.
                    getView().findViewById(R.id.ll_area).setVisibility(View.GONE);
                    processStandard(true);
                } else {
                    Toast.makeText(getMyActivity(),
                            getResources().getString(R.string.please_select_plan_date), Toast.LENGTH_SHORT).show();

                }
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.main_action_add_contact, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_contact) {
            save();
        }
        return true;
    }

    /**
     * Lists all work types with the current one preselected. A pick sets the name, type and id on
     * `tour`, updates the label, then runs `checkLeve`. The cards are then shown or hidden by the
     * picked type's letter. `wizard` opens this only after a date is set, which the leave check
     * needs.
     */
    private void selectWorkType(final int resId) {
        final List<WorkType> lst = getDbService().getWorkType();
        String[] str = new String[lst.size()];
        int selected = -1;
        for (int i = 0; i < lst.size(); i++) {
            str[i] = lst.get(i).getValue();
            if (tour.getWorkTypeId() != null && lst.get(i).getId() == tour.getWorkTypeId()) {
                selected = i;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_work_type))
                .setSingleChoiceItems(str, selected, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        WorkType code = lst.get(which);
                        tour.setWorkType(code.getValue());
                        tour.setWorkTypeEnum(code.getType());
                        tour.setWorkTypeId(code.getId());
                        ((TextView) getView().findViewById(R.id.ddWorkType)).setText(tour.getWorkType());

                        // Both branches run the leave check; ids found in `workTypes` show the
                        // party fields first.
                        if (workTypes.containsKey(code.getId())) {
                            showFilds();
                            checkLeve();
                        } else {
                            checkLeve();
                        }


                        // Visibility follows the picked code even if `checkLeve` has just cleared
                        // the work type on `tour`.
                        if (code.getType().name().equalsIgnoreCase("F")) {
                            showForFieldWork();
                        } else {
                            hideWorkTypeFields();
                        }
                    }

                })
                .create().show();
    }

    /**
     * Any plan that day titled "LEAVE" (any case) or with type L blocks the day: a toast appears,
     * and the date, work type and both labels are cleared. Otherwise the party fields are hidden
     * for non-field types and shown for field work.
     */
    public void checkLeve() {
        boolean existsLeave = false;
        List<TourPlanBean> lstPlan = getDbService().getTourPlanByDate(Long.valueOf(tour.getUserId()),
                tour.getPlannedDate());
        for (TourPlanBean tourPlanBean : lstPlan) {
            if ("LEAVE".equalsIgnoreCase(tourPlanBean.getTitle()) || WorkTypeENUM.L.equals(tourPlanBean.getWorkTypeEnum())) {
                existsLeave = true;
            }
        }

        if (existsLeave) {

            Toast.makeText(getAppActivity(),
                    getMyActivity().getResources().getString(R.string.plan_already_exists),
                    Toast.LENGTH_LONG).show();
            tour.setPlannedDate(null);
            tour.setPlannedDate(null);
            tour.setWorkType(null);
            tour.setWorkTypeEnum(null);
            tour.setWorkTypeId(null);
            ((Button) getView().findViewById(R.id.ddPlanDate)).setText("");
            ((Button) getView().findViewById(R.id.ddWorkType)).setText("");

        } else if (!WorkTypeENUM.F.equals(tour.getWorkTypeEnum())) {
            hideFilds();
        } else {
            showFilds();
        }
    }

    /**
     * Hides the area, party type and party name controls. Joint working stays visible only for
     * work types T and M.
     */
    public void hideFilds() {

        if (WorkTypeENUM.T.equals(tour.getWorkTypeEnum()) || WorkTypeENUM.M.equals(tour.getWorkTypeEnum())) {
            getView().findViewById(R.id.lblTpJointWorking).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ddJointWorking).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.card_joint_working).setVisibility(View.VISIBLE);

        } else {
            getView().findViewById(R.id.lblTpJointWorking).setVisibility(View.GONE);
            getView().findViewById(R.id.ddJointWorking).setVisibility(View.GONE);

            getView().findViewById(R.id.card_joint_working).setVisibility(View.GONE);
        }
        getView().findViewById(R.id.lblPartyArea).setVisibility(View.GONE);
        getView().findViewById(R.id.ddPartyArea).setVisibility(View.GONE);
        getView().findViewById(R.id.ddPartyType).setVisibility(View.GONE);
        getView().findViewById(R.id.lblPartyName).setVisibility(View.GONE);
        getView().findViewById(R.id.ddPartyName).setVisibility(View.GONE);
    }


    /**
     * Lists co-workers with "None" (id -1) in front, preselecting the current id. Picking "None"
     * stores id -1 and a null name; later checks test the id for "> 0", so -1 counts as no joint
     * working.
     */
    private void selectJointWorking(final int resId) {
        final List<IdValue> lstWorkWith = getDbService().getWorkWithIdValue();

        int selected = -1;
        IdValue none = new IdValue(-1, getString(R.string.none));
        lstWorkWith.add(0, none);

        String[] str = new String[lstWorkWith.size()];

        for (int i = 0; i < lstWorkWith.size(); i++) {

            str[i] = lstWorkWith.get(i).getValue();
            // Integer against int compares by value, through unboxing, after the null check.
            if (tour.getWorkWithId() != null &&
                    tour.getWorkWithId() == lstWorkWith.get(i).getId()) {
                selected = i;
            }
        }
        new AlertDialog.Builder(getActivity()).
                setTitle(getMyActivity().getResources().getString(R.string.select_joint_working))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setSingleChoiceItems(str, selected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                ((Button) getView().findViewById(resId)).setText(lstWorkWith.get(which).getValue());
                // A null name keeps the joint-working suffix out of titles built by
                // `saveFieldWork`.
                tour.setWorkWith(lstWorkWith.get(which).getId() > 0 ? lstWorkWith.get(which).getValue() : null);
                tour.setWorkWithId(lstWorkWith.get(which).getId());
            }
        }).create().show();
    }

    /**
     * Opens a read-only view of the co-worker's plans, using the planned day as both start and end
     * of the range. It needs a co-worker id above 0 and a date.
     */
    private void viewJWPlan() {

        if (tour.getWorkWithId() != null && tour.getWorkWithId() > 0 && tour.getPlannedDate() != null) {
            ViewPlanDialog dialog = ViewPlanDialog.createInstance(tour.getWorkWithId(),
                    tour.getWorkWith(), tour.getPlannedDate(), tour.getPlannedDate());
            getMyActivity().showDialog(dialog, "PlanView");
        } else {
            Toast.makeText(getMyActivity(), "Select work with and date", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For field work, the cities come from `getCityForPlan` with the target user and co-worker id;
     * otherwise `getCity(null, null)`. Ticks toggle names in `city`, which keeps them between
     * openings. Done opens the area list only if a city is ticked.
     */
    private void selectCity(final int resId) {
        final List<AreaMaster> lstCity;
        if (WorkTypeENUM.F.equals(tour.getWorkTypeEnum())) {
            lstCity = getDbService().getCityForPlan(tour.getUserId(), tour.getWorkWithId());
        } else {
            lstCity = getDbService().getCity(null, null);
        }

        String[] str = new String[lstCity.size()];
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // With no city ticked, Done just closes the dialog.
                    if (!city.isEmpty()) {
                        selectArea();
                    }
                    dialog.dismiss();
                }
            }
        };

        boolean[] checkedItems = new boolean[lstCity.size()];
        for (int i = 0; i < lstCity.size(); i++) {

            // Labels are upper case; the stored names are checked against the city list to restore
            // earlier picks.
            str[i] = lstCity.get(i).getValue().toUpperCase();
            if (city.contains(lstCity.get(i).getValue())) {
                checkedItems[i] = true;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_city))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(str,

                        checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                String selected = lstCity.get(which).getValue();
                                if (isChecked) {
                                    city.add(selected);
                                } else {
                                    city.remove(selected);
                                }
                            }
                        }).create().show();
    }

    /**
     * Multi-choice list of party types. Earlier picks are preselected by comparing upper-case
     * names, and Done writes the picks as the button label.
     */
    private void selectPartyType(final int resId) {

        final List<IdValue> lstPartyType = getDbService().getPartyTypesIdValues();

        String[] str = new String[lstPartyType.size()];
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ((TextView) getView().findViewById(R.id.ddPartyType))
                            .setText(CommonUtils.toString(selectedPartyTypes));
                    dialog.dismiss();

                }
            }
        };

        List<String> selectedArray = new ArrayList<String>();
        for (IdValue partyTypes : selectedPartyTypes) {
            // Names are upper-cased to match the upper-cased labels below, so the comparison
            // ignores case.
            selectedArray.add(partyTypes.getValue().toUpperCase());
        }

        boolean[] checkedItems = new boolean[lstPartyType.size()];
        for (int i = 0; i < lstPartyType.size(); i++) {

            str[i] = lstPartyType.get(i).getValue().toUpperCase();
            if (selectedArray.contains(str[i])) {
                checkedItems[i] = true;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_city))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(str,

                        checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                IdValue partyType = lstPartyType.get(which);
                                if (isChecked) {
                                    selectedPartyTypes.add(partyType);
                                } else {
                                    // List.remove(Object) relies on `IdValue.equals`, because the
                                    // list is reloaded each time and entries from an earlier
                                    // opening are other objects.
                                    selectedPartyTypes.remove(partyType);
                                }
                            }
                        }).create().show();
    }

    /**
     * With no target user yet, the login user's id and name are used. With exactly one reportee
     * it is picked without a dialog; with more, a single-choice list opens.
     */
    public void selectUser() {


        // The target user comes from the argument or the login session, so this branch runs only
        // while that id is 0 or less; it does not change the button label.
        if (tour.getUserId() <= 0) {

            uId = loginUserId;
            tour.setUserId(uId);
            tour.setUser(loginUser);

        } else {
            final List<CodeValue> reportee = getDbService().getCodeValue("reportee");

            // With exactly one reportee it is picked at once; with none, the dialog below opens
            // with no items.
            if (reportee.size() == 1) {
                ((Button) getView().findViewById(R.id.ddUser)).setText("" + (reportee.get(0)).getValue());
                tour.setUserId((reportee.get(0)).getCodeId());
                tour.setUser((reportee.get(0)).getValue());
            } else {

                int selected = -1;
                String[] str = new String[reportee.size()];
                for (int i = 0; i < reportee.size(); i++) {
                    str[i] = reportee.get(i).getValue();
                    // Preselection compares getCodeId, the same id that is stored as the user id.
                    if (reportee.get(i).getCodeId() == tour.getUserId()) {
                        selected = i;
                    }
                }
                new AlertDialog.Builder(getActivity()).
                        setTitle(getMyActivity().getResources().getString(R.string.select_user))
                        .setSingleChoiceItems(str, selected, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                                ((Button) getView().findViewById(R.id.ddUser)).setText("" + (reportee.get(which)).getValue());
                                tour.setUserId((reportee.get(which)).getCodeId());
                                tour.setUser((reportee.get(which)).getValue());
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Shows the party picker. In standard mode it lists the cron-matched `lstContacts`; otherwise
     * it lists parties from `getPartyByAreas`, using the `areas` id string and the chosen party
     * type ids. Picks are tracked in the shared `selectedContacts` list.
     */
    public void selectParty(boolean standard) {

        final List<ContactData> lstArea = new ArrayList<ContactData>();
        if (standard) {
            lstArea.addAll(lstContacts);
        } else {
            List<Integer> partyTypesIds = new ArrayList<>();
            for (IdValue idValue : selectedPartyTypes) {
                partyTypesIds.add(idValue.getId());
            }
            lstArea.addAll(getDbService().getPartyByAreas(areas, partyTypesIds));
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (selectedContacts != null) {
                        StringBuilder ids = new StringBuilder();
                        StringBuilder names = new StringBuilder();
                        for (ContactData contact : selectedContacts) {
                            if (contact != null) {
                                if (ids.length() > 0) {
                                    ids.append(",");
                                }
                                ids.append(contact.getId());

                                if (names.length() > 0) {
                                    names.append(",");
                                }

                                names.append(contact.getName());
                            }
                        }
                        ((Button) getView().findViewById(R.id.ddPartyName)).setText(names.toString());
                    }
                    dialog.dismiss();
                }
            }
        };

        String[] str = new String[lstArea.size()];
        boolean[] checkedItems = new boolean[lstArea.size()];
        int index = 0;
        for (ContactData contactData : lstArea) {
            String areaStr = areaMap.get(contactData.getAreaId());
            // Labels get the area name from `areaMap`, which only holds areas loaded by an area
            // dialog, for example "Shop A , North"; without a known area the label is the name
            // followed by a space.
            str[index] = contactData.getName() + " " + (areaStr != null ? ", " + areaStr : "");
            if (selectedContacts.size() > 0) {
                for (ContactData selected : selectedContacts) {
                    if (selected.getName().equals(contactData.getName())) {
                        checkedItems[index] = true;
                    } else if (!checkedItems[index]) {
                        checkedItems[index] = false;
                    }
                }
            } else {
                checkedItems[index] = false;
            }
            index++;
        }

        // The dialog gets both the listed parties and the shared selection list; its refresh
        // callback rebuilds the button text as comma-joined names.
        PlanPartyDialog dialog = PlanPartyDialog.createInstance(lstArea, selectedContacts, new OnDataChangeListener() {
            @Override
            public void refresh(Map<String, Object> param) {

                // The view check keeps the callback from touching a missing view when it runs
                // after the fragment's view is gone.
                if (selectedContacts != null && getView().findViewById(R.id.ddPartyName) != null) {
                    StringBuilder ids = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    for (ContactData contact : selectedContacts) {
                        if (contact != null) {
                            if (ids.length() > 0) {
                                ids.append(",");
                            }
                            ids.append(contact.getId());

                            if (names.length() > 0) {
                                names.append(",");
                            }

                            names.append(contact.getName());
                        }
                    }
                    ((Button) getView().findViewById(R.id.ddPartyName)).setText(names.toString());
                }
            }
        }, getDbService());

        getMyActivity().showDialog(dialog, "userVisit");
    }

    /**
     * Lists places for the ticked cities, the target user and the co-worker. It records each id
     * and name in `areaMap` and preselects entries whose name matches a chosen area. Done writes
     * the names to the button and the ids to `areas`.
     */
    public void selectArea() {
        final List<AreaMaster> lstArea = getDbService().
                getPlacesForPlan(city, tour.getUserId(), tour.getWorkWithId());

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (selectedArea != null) {
                        StringBuilder ids = new StringBuilder();
                        StringBuilder names = new StringBuilder();

                        for (AreaMaster area : selectedArea) {
                            if (area != null) {
                                if (ids.length() > 0) {
                                    ids.append(",");
                                }
                                ids.append(area.getId());

                                if (names.length() > 0) {
                                    names.append(",");
                                }

                                names.append(area.getValue());
                            }
                        }
                        ((Button) getView().findViewById(R.id.ddPartyArea)).setText(names.toString());
                        areas = ids.toString();
                    }
                    if (tour.getWorkWithId() == null || tour.getWorkWithId() <= 0) {
                        dialog.dismiss();
                    }
                }
            }
        };

        String[] str = new String[lstArea.size()];
        boolean[] checkedItems = new boolean[lstArea.size()];
        int index = 0;
        for (AreaMaster contactData : lstArea) {
            str[index] = contactData.getValue();
            areaMap.put(contactData.getId(), contactData.getValue());
            // The else branch never clears a mark, so a row stays ticked once any chosen area has
            // the same name.
            if (selectedArea.size() > 0) {
                for (AreaMaster selected : selectedArea) {
                    if (selected.getValue().equals(contactData.getValue())) {
                        checkedItems[index] = true;
                    } else if (!checkedItems[index]) {
                        checkedItems[index] = false;
                    }
                }
            } else {
                checkedItems[index] = false;
            }
            index++;
        }
        new AlertDialog.Builder(getAppActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_area))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(str, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Unticking removes only the first chosen area with the same name,
                        // ignoring case; ticking appends the listed object.
                        if (!isChecked) {
                            Iterator<AreaMaster> areas = selectedArea.iterator();
                            while (areas.hasNext()) {

                                AreaMaster area = areas.next();
                                if (area.getValue().equalsIgnoreCase(lstArea.get(which).getValue())) {
                                    areas.remove();
                                    break;
                                }
                            }
                        } else {
                            selectedArea.add(lstArea.get(which));
                        }
                    }
                }).create().show();
    }

    /**
     * Opens the picker on `planDate` and accepts today or later. `cal` holds the current moment,
     * and `newCal`, created just after it, gets the picked year, month and day. For today,
     * `newCal` is equal or slightly later and is accepted; any earlier day is rejected with a
     * toast and leaves the date unchanged.
     */
    private void selectDate() {

        final Calendar cal = Calendar.getInstance();
        final Calendar newCal = Calendar.getInstance();

        DatePickerDialog dd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker arg0, int year, int month, int myday) {

                newCal.set(Calendar.YEAR, year);
                newCal.set(Calendar.MONTH, month);
                newCal.set(Calendar.DATE, myday);

                if (cal.compareTo(newCal) <= 0) {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DATE, myday);
                    // The stored date keeps the current time of day, with only year, month and day
                    // replaced.
                    tour.setPlannedDate(cal.getTime());
                    ((Button) getView().findViewById(R.id.ddPlanDate))
                            .setText(CommonUtils.formatDateForDisplay(cal.getTime()));

                } else {
                    Toast.makeText(getActivity(), R.string.not_allowed_to_plan_for_past_dates, Toast.LENGTH_LONG).show();
                }

            }
        }, planDate.get(Calendar.YEAR), planDate.get(Calendar.MONTH), planDate.get(Calendar.DAY_OF_MONTH));
        dd.setTitle(getMyActivity().getResources().getString(R.string.select_plan_date));
        dd.show();
    }

    /**
     * Multi-choice list of all standards; ticks add to `selectedStandard`. Preselection compares
     * names against `selectedArea`.
     */
    public void selectStandard() {
        final List<CodeValue> lstStandard = getDbService().getAllStandards();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (selectedStandard != null) {
                        StringBuilder ids = new StringBuilder();
                        StringBuilder names = new StringBuilder();

                        for (CodeValue area : selectedStandard) {
                            if (area != null) {
                                if (ids.length() > 0) {
                                    ids.append(",");
                                }
                                ids.append(area.getId());

                                if (names.length() > 0) {
                                    names.append(",");
                                }

                                names.append(area.getValue());
                            }
                        }


                    }

                }
            }
        };

        String[] str = new String[lstStandard.size()];
        boolean[] checkedItems = new boolean[lstStandard.size()];
        int index = 0;
        for (CodeValue contactData : lstStandard) {
            str[index] = contactData.getValue();
            // Standard ids and names go into the same `areaMap` used for area labels in the party
            // list.
            areaMap.put(contactData.getId(), contactData.getValue());
            if (selectedArea.size() > 0) {
                for (AreaMaster selected : selectedArea) {
                    if (selected.getValue().equals(contactData.getValue())) {
                        checkedItems[index] = true;
                    } else if (!checkedItems[index]) {
                        checkedItems[index] = false;
                    }
                }
            } else {
                checkedItems[index] = false;
            }
            index++;
        }
        new AlertDialog.Builder(getAppActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_area))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(str, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedStandard.add(lstStandard.get(which));
                        } else {
                            // Unticking finds the position of the first standard with the same
                            // name, ignoring case, and removes the entry at that position.
                            int i = 0;
                            Iterator<CodeValue> areas = selectedStandard.iterator();
                            while (areas.hasNext()) {

                                CodeValue area = areas.next();
                                if (area.getValue().equalsIgnoreCase(lstStandard.get(which).getValue())) {
                                    break;
                                }
                                i++;
                            }
                            selectedStandard.remove(i);
                        }
                    }
                }).create().show();
    }


    @Override
    public void onComplete(Cursor result) {
    }

    @Override
    public void onException(Throwable exception) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Builds an OR list of LIKE tests on preferred call days, one for each standard whose `param1`
     * cron expression matches the planned date, and loads the matching contacts. With two matching
     * standards A and B, the filter becomes " and  preferred_call_days like (...'A'...) or
     * preferred_call_days like (...'B'...)".
     */
    private void processStandard(boolean open) {

        List<CodeValue> lstStandard = getDbService().getAllStandards();
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (CodeValue standard : lstStandard) {
            try {
                // Standards with an empty `param1` are skipped; an exception while checking a
                // standard, such as from parsing `param1`, also skips it and the loop goes on.
                if (!CommonUtils.isEmpty(standard.getParam1()) && new CronUtils(standard.getParam1()).isSatisfiedBy(tour.getPlannedDate())) {
                    if (index > 0) {
                        builder.append(" or ");
                    }
                    // quotes are doubled so the value stays inside the SQL string literal
                    builder.append(" preferred_call_days like ('%' ||  '"
                            + String.valueOf(standard.getValue()).replace("'", "''") + "' || '%')");
                    index++;
                }
            } catch (Exception ex) {

            }
        }

        // With no matching standard, `lstContacts` keeps its earlier contents and the party list
        // is not opened.
        if (builder.toString() != null && !builder.toString().isEmpty()) {
            lstContacts.clear();
            lstContacts.addAll(getDbService().getContactsFromCron(" and " + builder.toString()));

            // Only the standard radio button passes true, which opens the party list by clicking
            // its button.
            if (open) {
                getView().findViewById(R.id.ddPartyName).performClick();
            }
        }
    }

    /**
     * Field-work layout: shows the joint-working, area, party type, plan type and party cards and
     * hides the remark row. The views are looked up through the activity.
     */
    private void showForFieldWork() {
        getMyActivity().findViewById(R.id.card_joint_working).setVisibility(View.VISIBLE);
        getMyActivity().findViewById(R.id.card_area).setVisibility(View.VISIBLE);
        getMyActivity().findViewById(R.id.card_partytype).setVisibility(View.VISIBLE);
        getMyActivity().findViewById(R.id.card_plan_type).setVisibility(View.VISIBLE);
        getMyActivity().findViewById(R.id.card_client_name).setVisibility(View.VISIBLE);
        getMyActivity().findViewById(R.id.lyRemark).setVisibility(View.GONE);

    }

    /**
     * Layout for other work types, the reverse of `showForFieldWork`: the field-work cards are
     * hidden and the remark row is shown.
     */
    private void hideWorkTypeFields() {
        getMyActivity().findViewById(R.id.card_joint_working).setVisibility(View.GONE);
        getMyActivity().findViewById(R.id.card_area).setVisibility(View.GONE);
        getMyActivity().findViewById(R.id.card_partytype).setVisibility(View.GONE);
        getMyActivity().findViewById(R.id.card_plan_type).setVisibility(View.GONE);
        getMyActivity().findViewById(R.id.card_client_name).setVisibility(View.GONE);
        getMyActivity().findViewById(R.id.lyRemark).setVisibility(View.VISIBLE);
    }
}
