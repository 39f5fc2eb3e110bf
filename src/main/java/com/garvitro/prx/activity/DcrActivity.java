/*
 * Runs the daily call report screen. It either opens a visit for one contact or shows the report
 * list, then checks, saves and syncs reports with their attached files. The current DCR and
 * selected contact are kept as fields that the hosted fragments read back through getters.
 * canAddDCR gates new entries using session flags, stored app params and attendance data. The
 * activity also schedules a follow-up visit plan from a date picker, and it keeps the product
 * filter state used by a search list.
 */
package com.garvitro.prx.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.garvitro.prx.R;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.fragement.AbstractFragment;
import com.garvitro.prx.fragement.DcrListFragment;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.fragement.SearchAdapter;
import com.garvitro.prx.fragement.VisitDetailsFragment;
import com.garvitro.prx.fragement.VisitFragment;
import com.garvitro.prx.fragement.VisitProductFragement;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrAppParam;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.MissingDcr;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.widget.CustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DcrActivity extends AbstractActivity {
    /**
     * Report currently being edited. It is replaced by doCreate, save and setDcr, and location
     * updates write their coordinates into it.
     */
    DCR dcr;
    public static final int DCS = 3;
    public static final int SUBMIT = 4;
    public static final int PRODUCT = 5;
    public static final int DCRLIST = 6;
    public static final int DASHBOARD = 7;
    public static final int SELECTED_DCR = 8;
    boolean checkedIn;
    /**
     * Attachments collected for the current visit. saveImage stamps and persists them, and
     * doCreate clears the list on each create.
     */
    List<OrderFiles> docs = new ArrayList<OrderFiles>();

    List<OrderFiles> issueFiles = new ArrayList<OrderFiles>();
    /**
     * Contact chosen for the product screen. openProduct sets it and openVisitFragment resets it
     * to null.
     */
    DcrContact dcrContact;

    Date reportDate;

    /**
     * Held only for callers. Within this class it is touched only by its getter and setter.
     */
    private List<DcrContact> workWithParties;

    private Set<Integer> selectedWorkWith;


    @Override
    protected boolean enableHome() {
        return true;
    }

    @Override
    public void doCreate(Bundle bun) {
        setContentView(R.layout.dcr_activity);
        FragmentManager fm = getSupportFragmentManager();
        int contactId = getIntent().getIntExtra("contactid", 0);
        int wt = getIntent().getIntExtra("work_type", 0);
        String rd = getIntent().getStringExtra("reportdate");
        reportDate = CommonUtils.toDate(rd);
        docs.clear();
        if (contactId > 0) {
            // A locally created contact may carry a temporary id. It is swapped for its remote id
            // when one above zero is stored; otherwise the temporary id is kept.
            Integer rid = getDbService().getRemoteIdFromTempId(contactId);

            contactId = rid != null && rid.intValue() > 0 ? rid.intValue() : contactId;
            // A missing or unparseable reportdate extra falls back to the current time, so the new
            // DCR always has a date.
            if (reportDate == null) {
                reportDate = Calendar.getInstance().getTime();
            }
            dcr = new DCR();
            dcr.setDcrDate(reportDate);
            ensurePermissions();
            updateLastKnownLocation();
            // No caller fragment is passed, so the visit is opened as a plain fragment rather than
            // for a result.
            openVisitFragment(null, contactId, reportDate, wt, true);
        } else if (fm.findFragmentById(android.R.id.content) == null) {
            DcrListFragment fg = new DcrListFragment();
            fg.setArguments(getIntent().getExtras());
            fm.beginTransaction().addToBackStack(null);
            fm.beginTransaction().add(android.R.id.content, fg).commit();
        }
    }

    /**
     * Scans every DCR stored for the date and returns the first one in the given area, or null.
     * Two DCRs for the same date and area would resolve to whichever the query returns first.
     */
    public DCR findDCRByDate(Date d, int areaId) {
        List<DCR> lt2 = getDbService().getDcrByDate(d);
        for (DCR dcr : lt2) {
            if (dcr.getAreaId() == areaId)
                return dcr;
        }
        return null;
    }

    public List<OrderFiles> getDocs() {
        return docs;
    }

    public List<OrderFiles> getIssueFiles() {
        return issueFiles;
    }

    public void setDocs(List<OrderFiles> docs) {
        this.docs = docs;
    }

    public DCR getDcr() {
        return dcr;
    }

    public DcrContact getSelectedContact() {
        return dcrContact;
    }

    /**
     * Each pending doc is marked unsynced and stamped with the contact's report date, party and
     * the current time. It is then written, and a "visitFiles" sync is queued with the id the file
     * holds after the insert.
     */
    public void saveImage(DcrContact contact) {
        for (OrderFiles f : docs) {
            f.setSync(false);
            f.setFileDate(contact.getReportDate());
            f.setPartyId(contact.getContactId());
            f.setTimestamp(System.currentTimeMillis());
            getDbService().insertUpdateOrderFiles(f);
            getDbService().sync("visitFiles", f.getId());
        }
    }

    /**
     * Reuses the DCR for the contact's date and area, or builds one. A new DCR takes its work type
     * value, remote id and type from the stored WorkType; if that lookup is null, those stay
     * unset. After insertUpdateDcr the result becomes the current DCR, and a background sync is
     * forced.
     */
    public void save(DcrContact contact) {
        DCR dcr = findDCRByDate(contact.getReportDate(), contact.getAreaId());

        if (dcr == null) {
            dcr = new DCR();
            dcr.setDcrDate(contact.getReportDate());
            dcr.setAreaId(contact.getAreaId());
            dcr.setArea(contact.getWorkArea());
            WorkType wt = getDbService().getWorkTypeIdValueById(contact.getWorkTypeId());
            if (wt != null) {
                dcr.setWorkType(wt.getValue());
                dcr.setWorkTypeId(wt.getRemoteId());
                dcr.setWorkTypeEnum(wt.getType());
            }
        }
        dcr.addWorkWithFromParty();
        this.dcr = dcr;
        getDbService().insertUpdateDcr(dcr, contact, true);
        SyncImpl.forceSyncInBackground(getMyApp());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The parameter names do not match the bundle keys. The contact object supplies contactid, pt
     * goes under work_type, workType under partyType, and productType under workTypeProductId. The
     * contact is also kept as the selected contact for the product fragment to read.
     */
    public void openProduct(AbstractFragment fg, DcrContact contactId, Long productType, Long pt,
                            Long workType) {
        this.dcrContact = contactId;
        Bundle b = new Bundle();
        b.putInt("contactid", contactId.getContactId());
        b.putLong("work_type", pt);
        b.putLong("partyType", workType);
        b.putLong("workTypeProductId", productType);
        openFragmentForResult(android.R.id.content, VisitProductFragement.class, b, "Product", fg);

    }

    /**
     * Clears the selected contact before opening the visit, so a stale product selection is not
     * carried over. The date travels as a formatted string, and chengeDate is passed as
     * changeDate.
     */
    public void openVisitFragment(AbstractFragment fg, int contactId, Date reportDate, int wt,
                                  boolean chengeDate) {
        Bundle b = new Bundle();
        b.putInt("contactid", contactId);
        b.putString("reportdate", CommonUtils.format(reportDate));
        b.putInt("work_type", wt);
        b.putBoolean("changeDate", chengeDate);
        this.dcrContact = null;
        if (fg == null) {
            openFragment(android.R.id.content, VisitFragment.class, b, "visit");
        } else {
            openFragmentForResult(android.R.id.content, VisitFragment.class, b, "visit", fg);
        }

    }

    public void openVisitDetailsFragment(AbstractFragment fg, Bundle bundle) {
        openFragmentForResult(android.R.id.content, VisitDetailsFragment.class, bundle,
                "visitDetail", fg);

    }

    public void showError(String msg) {
        DialogHelper.showError(this, getResources().getString(R.string.error), msg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Opens the product screen at the given index as a plain fragment under the "products" tag.
     */
    public void nextDcrProduct(int index) {
        Bundle b = new Bundle();
        b.putInt("index", index);
        openFragment(android.R.id.content, VisitProductFragement.class, b, "products");
    }

    /**
     * Writes the coordinates as decimal strings into the current DCR. It needs a non-null DCR.
     */
    public void onLocationChanged(Location location) {
        getDcr().setLatitude(location.getLatitude() + "");
        getDcr().setLongitude(location.getLongitude() + "");
    }

    /**
     * Works only when the session enables tracking and fine location permission is held. A cached
     * best fix is used at once, with d[0] as latitude and d[1] as longitude. Without one, an
     * asynchronous request fills the DCR later, writing to whatever getDcr returns when the
     * callback fires.
     */
    public void updateLastKnownLocation() {
        if (getMyApp().getSessionHandler().trackLocation()) {
            if (!getMyApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            GPSTracker tracker = GPSTracker.getTracker(getMyApp());
            Double[] d = tracker.getLastBestLocation();
            if (d == null)
                tracker.getBestLocation(new GPSTracker.LocationCallBack() {


                    public void onLocation(Location loc) {
                        getDcr().setLatitude(loc.getLatitude() + "");
                        getDcr().setLongitude(loc.getLongitude() + "");
                    }
                });
            else {
                getDcr().setLatitude(d[0] + "");
                getDcr().setLongitude(d[1] + "");
            }

        }

    }

    public void setDcr(DCR dcr) {
        this.dcr = dcr;
    }


    public void onConnectionSuspended(int arg0) {
        System.out.print("Error ");
    }


    public void onConnectionFailed(ConnectionResult arg0) {
        System.out.print("Error ");
    }


    public boolean isMCR() {
        return getMyApp().getSessionHandler().getPreference().getBoolean("mcr", false);
    }

    /**
     * With no stored joining date, any date is allowed. Otherwise the date must rank at or after
     * getLastEditableDcrDate.
     */
    public static boolean canEditAddDcr(DbInvoker invoker, Date date) {
        Date dj = getDoj(invoker);
        if (dj == null)
            return true;
        Date dt2 = getLastEditableDcrDate(invoker, dj);
        return CommonUtils.compare(date, dt2) >= 0;
    }

    /**
     * Returns false after showing an error for the first rule the date breaks, and true otherwise.
     * WorkTypeENUM.L and H entries only get the future-date and duplicate checks. All other work
     * types pass through holiday, backlog, attendance and edit-window checks, in that order.
     */
    public boolean canAddDCR(Date reportDate) {
        if (this.dcr.getDcrDate() != null && CommonUtils.compareWithToday(reportDate) == -1) {
            showError(getResources().getString(R.string.report_date_cannot_be_in_future));
            return false;
        }
        if (WorkTypeENUM.L.equals(getDcr().getWorkTypeEnum())  || WorkTypeENUM.H.equals(getDcr().getWorkTypeEnum())  ) {
            // The duplicate check applies only to an unsaved DCR (id null or at most zero). It
            // rejects one whose work type id already appears on another DCR for that date.
            if (getDcr().getId() == null || getDcr().getId() <= 0) {
                List<DCR> dcrs = getDbService().getDcrByDate(reportDate);
                for (DCR d : dcrs) {
                    if (d.getWorkTypeId() == getDcr().getWorkTypeId()) {
                        showError(getResources().getString(R.string.duplicate_report));
                        return false;
                    }
                }
            }
        } else {
            // A holiday passes when the date is unlocked, or when any tour plan detail for the
            // user on that date has status 2.
            if (getMyApp().getSessionHandler().getBooleanValue("blockHoliday")) {
                if (getDbService().isHoliday(reportDate)) {
                    if (!getDbService().isDCRUnlocked(reportDate)) {
                        boolean leaveExists = false;
                        List<TourPlan> lt2 = getDbService().getTourPlans(
                                getMyApp().getSessionHandler().getUserId(), reportDate, reportDate);
                        for (TourPlan tp : lt2) {
                            for (TourPlan.PlanDetail pd : tp.getPlans()) {
                                if (pd.getStatus() == 2) {
                                    leaveExists = true;
                                    break;
                                }
                            }
                            if (leaveExists) {
                                break;
                            }
                        }
                        if (!leaveExists) {
                            showError("Not allow to report on holday, Please ask admin to unlock !!");
                            return false;
                        }

                    }
                }
            }
            // When backlog is enforced, a session lock blocks all reporting. Otherwise the date
            // may not come after the earliest pending report. For example, with a pending report
            // two days ago, today is refused but that day itself is accepted.
            if (getMyApp().getSessionHandler().getBooleanValue("dcrForceBacklog")) {
                if (getMyApp().getSessionHandler().getBooleanValue("dcrlocked")) {
                    showError("Reporting is locked, Please contact admin to unlock!!");
                    return false;
                } else {
                    Date lastPendingDCR = getLastPendingDCR();
                    if (lastPendingDCR != null) {
                        if (CommonUtils.compare(reportDate, lastPendingDCR) > 0) {
                            showError("You have pending report for "
                                    + CommonUtils.formatDateForDisplay(lastPendingDCR)
                                    + ", Please complete that. ");
                            return false;
                        }
                    }
                }

            }
            if (getMyApp().getSessionHandler().getBooleanValue("dcrWithAttendance")) {
                Calendar cal = Calendar.getInstance();
                // The stored in-time is cut to its first 8 characters and matched, ignoring case,
                // against today formatted by CommonUtils.format. A null or empty value never
                // matches, so reporting today is refused until attendance is stored.
                if (CommonUtils.isToday(reportDate)) {
                    String dateStr = getMyApp().getSessionHandler()
                            .getStringValue("ATTENDANCE_IN_TIME");
                    if (dateStr != null) {
                        if (CommonUtils.isEmpty(dateStr)) {
                            dateStr = null;
                        } else {
                            dateStr = dateStr.substring(0, 8);
                        }
                    }

                    if (!CommonUtils.format(cal.getTime()).equalsIgnoreCase(dateStr)) {
                        showError(getResources().getString(R.string.attendance_missing));
                        return false;
                    }
                } else if (!getDbService().isAttendanceExist(CommonUtils.format(reportDate))) {
                    Date unlockDay = getUnLockDay();
                    if (unlockDay == null || CommonUtils.compare(unlockDay, reportDate) > 0) {
                        showError(getResources().getString(
                                R.string.not_allowed_to_fill_dcr_attendance_missing));
                        return false;
                    }
                }
            }

            if (reportDate != null && !canEditAddDcr(getDbService(), reportDate)) {
                showError(getResources().getString(R.string.not_allowed_to_fill_dcr_contact_manager));
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * The limit comes from app param 11 read as an int, with 7 as the default passed to asInt. For
     * example, a limit of 7 gives a candidate of now minus 7 days. A system activation date later
     * than that replaces it, and the result is the later of the joining date and the candidate.
     */
    public static Date getLastEditableDcrDate(DbInvoker invoker, Date doj) {
        final int DCR_FILL_DAY_LIMIT = CommonUtils.asInt(
                invoker.getDcrAppParam(11).get(0).getValue(), 7);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, DCR_FILL_DAY_LIMIT * -1);
        Date sd = getSystemActivationDate(invoker);
        Date newDate = c.getTime();
        if (sd != null && CommonUtils.compare(sd, c.getTime()) > 0) {
            newDate = sd;
        }
        if (CommonUtils.compare(doj, newDate) > 0)
            return doj;
        else
            return newDate;

    }

    /**
     * Reads app param 10 as epoch milliseconds. It expects the list to hold at least one entry.
     */
    public static Date getSystemActivationDate(DbInvoker invoker) {
        List<DcrAppParam> aap = invoker.getDcrAppParam(10);
        long l2 = new Long(aap.get(0).getValue());
        return new Date(l2);
    }

    /**
     * Reads app param 12 as epoch milliseconds, returning null when the list is empty.
     */
    public static Date getDoj(DbInvoker invoker) {
        List<DcrAppParam> aap = invoker.getDcrAppParam(12);

        if (aap.size() > 0) {
            long l2 = new Long(aap.get(0).getValue());
            return new Date(l2);
        }
        return null;

    }

    /**
     * Reads app param 17 as a date string through CommonUtils.toDate, returning null when the list
     * is empty.
     */
    public Date getUnLockDay() {
        List<DcrAppParam> allowedPastDates = getDbService().getDcrAppParam(17);
        if (allowedPastDates.size() > 0) {
            String dt = allowedPastDates.get(0).getValue();
            return CommonUtils.toDate(dt);
        }
        return null;
    }

    /**
     * Requests the work-with list for the user and the formatted date. The JSON response is handed
     * to the given result callback.
     */
    public void getWorkWith(int userId, Date reportDate, HttpTask.Result<JSONObject> result) {
        final PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(DcrActivity.this, true, true,
                result);
        task.execute(new RequestParam("dcr/visit/workWith?u=" + userId + "&f="
                + CommonUtils.format(reportDate)));
    }

    /**
     * Selected parties are grouped under the DCR for their area on the current report date. Stored
     * DCRs with an area id above zero are reused, and missing areas get a new DCR that copies the
     * date, posting date, work type and work-with from the current DCR. Only DCRs that received a
     * party are marked modified and saved, and then the screen goes back.
     */
    public void onSelectParties(List<DcrContact> parties, Set<Integer> selectedParties) {
        if (selectedParties.size() <= 0) {
            Toast.makeText(this, "Nothing To save !!!", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<Integer, DCR> dcrs = new HashMap<Integer, DCR>();
        // Stored DCRs with an area id of zero or less are left out of the map. A party in such an
        // area therefore always gets a new DCR.
        for (DCR d : getDbService().getDcrByDate(getDcr().getDcrDate())) {
            if (d.getAreaId() > 0)
                dcrs.put(d.getAreaId(), d);

        }
        for (DcrContact p : parties) {
            if (selectedParties.contains(p.getContactId())) {
                DCR d = dcrs.get(p.getAreaId());
                if (d == null) {
                    d = new DCR();
                    d.setDcrDate(getDcr().getDcrDate());
                    d.setPostingDate(getDcr().getPostingDate());
                    d.setWorkType(getDcr().getWorkType());
                    d.setWorkTypeEnum(getDcr().getWorkTypeEnum());
                    d.setWorkTypeId(getDcr().getWorkTypeId());
                    d.setWorkWith(getDcr().getWorkWith());
                    d.setAreaId(p.getAreaId());
                    d.setArea(p.getSubarea());
                    dcrs.put(d.getAreaId(), d);
                }
                d.setModify(true);
                p.setSync(true);
                p.setActive(true);
                d.addContact(p);
            }
        }
        for (DCR d : dcrs.values()) {
            if (d.isModify()) {
                getDbService().insertUpdateDcr(d, true);
            }
        }
        Toast.makeText(this, getResources().getString(R.string.daily_report_is_saved),
                Toast.LENGTH_LONG).show();
        Bundle bundle4 = new Bundle();
        bundle4.putString("reportdate", CommonUtils.format(getDcr().getDcrDate()));
        bundle4.putBoolean("fromdcr", true);
        goBack();
    }


    public boolean prev() {
        return false;
    }

    public boolean isCheckedIn() {
        return checkedIn;

    }

    /**
     * Asks about planning a follow-up only when no plan exists yet for the contact. Choosing yes
     * loads the contact by its remote id and opens the date picker.
     */
    public void planNextCall(final DcrContact c) {
        if (!getDbService().isPlanExists(c.getContactId())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.plan_confirmation)
                    .setMessage(R.string.do_you_want_to_pan_next_visit)
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    selectDate(getDbService().getContactByRemoteId(c.getContactId()));
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    private void selectDate(final ContactData contact) {
        // Suggest the same weekday two weeks ahead
        Calendar sDate = Calendar.getInstance();
        int pDay = sDate.get(Calendar.DAY_OF_WEEK);
        // Adding whole weeks keeps the weekday. The loop then moves forward at most six days until
        // it matches pDay.
        sDate.add(Calendar.WEEK_OF_YEAR, 2);
        for (int i = 0; i < 7; i++) {
            if (sDate.get(Calendar.DAY_OF_WEEK) == pDay) {
                break;
            } else {
                sDate.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        final DbInvoker dbService = getDbService();
        CustomDatePickerDialog pickerDialog = new CustomDatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // The chosen date keeps the current time of day. A plan is created
                            // only when CommonUtils.compare ranks it after now; otherwise the
                            // past-date toast is shown.
                            final Calendar c = Calendar.getInstance();
                            final Calendar today = Calendar.getInstance();
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            if (CommonUtils.compare(c, today) > 0) {
                                TourPlanBean tp = new TourPlanBean();
                                tp.setUserId(getMyApp().getSessionHandler().getLongValue("userId"));
                                tp.setWorkAreaId(contact.getAreaId());
                                tp.setWorkArea(contact.getArea());
                                tp.setPartyId(contact.getRemoteId());
                                tp.setTitle(contact.getName());
                                // Contact type 1 maps to "D", type 2 to "C", and any other value
                                // to "S".
                                tp.setPartyType("1".equals(String.valueOf(contact.getType())) ? "D"
                                        : "2".equals(String.valueOf(contact.getType())) ? "C" : "S");
                                tp.setPlannedDate(c.getTime());
                                dbService.insertUpdateTourPlan(tp);
                                // The plan is inserted first, and then a "tourPlan" sync is queued
                                // with the id it holds after the insert.
                                dbService.sync("tourPlan", tp.getId());
                            } else {
                                Toast.makeText(DcrActivity.this, R.string.date_cannot_be_in_past,
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Throwable e) {
                            Toast.makeText(
                                    DcrActivity.this,
                                    getResources().getString(R.string.erroe_while_adding_auto_plan)
                                            + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH),
                sDate.get(Calendar.DAY_OF_MONTH));
        pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
        pickerDialog.setTitle(getResources().getString(R.string.next_visit_for) + " " + contact.getName());
        pickerDialog.show();
    }

    public DcrContact getDcrContact() {
        return dcrContact;
    }

    public void setDcrContact(DcrContact dcrContact) {
        this.dcrContact = dcrContact;
    }

    /**
     * Loads missing reports, passing 7 to the query. Five or more entries produce a "not filled
     * since" toast naming the first entry's date. Fewer entries list every date joined by " , ",
     * for example "d1 , d2 , d3".
     */
    public void showMissingDcrMessage() {
        List<MissingDcr> _missingDcrs = getDbService().getMissingDcr(7);
        if (!_missingDcrs.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            Date lastPending = null;
            for (MissingDcr m : _missingDcrs) {
                if (lastPending == null) {
                    lastPending = m.getDate();
                }
                count++;
                if (sb.length() > 0) {
                    sb.append(" , ");
                }
                sb.append(CommonUtils.formatDateForDisplay(m.getDate()));
            }
            if (count >= 5) {
                Toast.makeText(this, getResources().getString(R.string.you_have_not_filled_dcr_since) + " - " + CommonUtils.formatDateForDisplay(lastPending),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.missing_dcr_for) + " - " + sb.toString(), Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    /**
     * Sorts the missing reports by their natural order and returns the first entry's date, or null
     * when there are none.
     */
    public Date getLastPendingDCR() {
        List<MissingDcr> _missingDcrs = getDbService().getMissingDcr(7);

        Collections.sort(_missingDcrs);

        if (_missingDcrs.size() > 0) {
            Iterator<MissingDcr> it = _missingDcrs.iterator();
            return it.next().getDate();
        }
        return null;
    }


    /**
     * Product filter state shared by isFilterSelect and onFilterSelect. The field is final, so the
     * same instance lasts for the activity's lifetime.
     */
    private final OrderActivity.ProductSearchParam searchParam = new OrderActivity.ProductSearchParam();

    public OrderActivity.ProductSearchParam getFilter() {
        return searchParam;
    }


    /**
     * Reports whether the value is already chosen in the set for the given filter type, matched
     * ignoring case. An unknown type gives false.
     */
    public boolean isFilterSelect(String type, String value) {
        if ("category".equalsIgnoreCase(type))
            return getFilter().category.contains(value);
        if ("mfg".equalsIgnoreCase(type))
            return getFilter().mfg.contains(value);
        if ("packing".equalsIgnoreCase(type))
            return getFilter().packing.contains(value);
        if ("type".equalsIgnoreCase(type))
            return getFilter().types.contains(value);
        return false;

    }

    /**
     * Each query lists distinct values of one product column, leaving out SQL nulls and the
     * literal text 'null'. Every row gets -1 as its _ID, so rows cannot be told apart by id. An
     * unknown fType leaves p unchanged.
     */
    public static void updateFilter(String fType, CharSequence key, SearchAdapter.SqlParam p) {
        if (fType.equalsIgnoreCase("category")) {
            p.setSql("select distinct -1 as "
                    + BaseColumns._ID
                    + ",category from  product where  category is not null and category <> 'null' "
                    + " ");
            p.setOrderBy("category");

        }


        if (fType.equalsIgnoreCase("mfg")) {
            p.setSql("select distinct -1 as "
                    + BaseColumns._ID
                    + ",manufacture from  product where  manufacture is not null and manufacture <> 'null' "
                    + " ");
            p.setOrderBy("manufacture");
        }

        if (fType.equalsIgnoreCase("type")) {
            p.setSql("select distinct -1 as "
                    + BaseColumns._ID
                    + ",product_type  from product where  product_type is not null and product_type <> 'null' ");
            p.setOrderBy("product_type");

        }


        if (fType.equalsIgnoreCase("packing")) {
            p.setSql("select distinct -1 as " + BaseColumns._ID + ",packing  from product where "
                    + "packing is not null  and packing <> 'null' ");
            p.setOrderBy("packing");

        }

    }

    /**
     * Toggles a value. If it is present, it is removed and false is returned. If absent, it is
     * added after clearing the set when singleOnly is true, and the result of add is returned. For
     * example, picking "A" then "B" with singleOnly leaves only "B"; picking "B" again removes it.
     */
    public boolean onFilterSelect(String type, String name, boolean singleOnly) {
        boolean b = false;
        if ("category".equalsIgnoreCase(type)) {
            if (!getFilter().category.remove(name)) {
                if (singleOnly)
                    getFilter().category.clear();
                b = getFilter().category.add(name);
            }
        }
        if ("mfg".equalsIgnoreCase(type)) {
            if (!getFilter().mfg.remove(name)) {
                if (singleOnly)
                    getFilter().mfg.clear();
                b = getFilter().mfg.add(name);
            }
        }

        if ("packing".equalsIgnoreCase(type)) {
            if (!getFilter().packing.remove(name)) {
                if (singleOnly)
                    getFilter().packing.clear();
                b = getFilter().packing.add(name);
            }
        }

        if ("type".equalsIgnoreCase(type)) {
            if (!getFilter().types.remove(name)) {
                if (singleOnly)
                    getFilter().types.clear();
                b = getFilter().types.add(name);
            }
        }
        return b;
    }


    public List<DcrContact> getWorkWithParties() {
        return workWithParties;
    }

    public void setWorkWithParties(List<DcrContact> workWithParties) {
        this.workWithParties = workWithParties;
    }

    public Set<Integer> getSelectedWorkWith() {
        return selectedWorkWith;
    }

    public void setSelectedWorkWith(Set<Integer> selectedWorkWith) {
        this.selectedWorkWith = selectedWorkWith;
    }
}
