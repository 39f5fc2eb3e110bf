/*
 * Edits a tour plan for the contact chosen in the host DcrActivity. onActivityCreated resolves the
 * contact, its party type and the user. When the plan has no id yet, it also takes the date and
 * work type from the next stored plan. init then binds the plan to the form. Each dropdown button
 * opens a picker (date, time, work type, user) that writes straight into the shared tour object
 * and updates that button's label. The floating action button runs save() to validate, then
 * saveFieldWork() to copy contact details into the plan, and only then sends a PLAN message to the
 * activity.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.User;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddPlanDialog extends AbstractFragment implements
		View.OnClickListener, AbstractTask.Result<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Plan being edited; every picker callback and both save steps write into this one object.
	 */
	TourPlanBean tour;
	/**
	 * Date the date picker opens on; init resets it to tomorrow at the current time of day.
	 */
	Calendar planDate = Calendar.getInstance();

	boolean workWith;

	/**
	 * Party type lookup keyed by id, filled from the database in saveFieldWork to turn the
	 * contact's party type id into a code.
	 */
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

	WorkType selectedWt;

	Date sDate;

	PartyTypeBean partyType;

	ContactData contact;

	User user;

	List<IdValue> idvLst;
	DcrContact dcrContact;
	OnPlanChange listener;
	List<CodeValue> reportee;

	protected int getResourceId() {
		return R.layout.add_plan_dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The activity's selected contact supplies the work type rules, the plan and the ids used
		// to find the stored contact.
		dcrContact = getMyActivity().getSelectedContact();
		selectedWt = dcrContact.getSelectedWorkType();
		tour = dcrContact.getSelectedTourplan();
		contact = getDbService().getContactByRemoteId(
				dcrContact.getContactId());

		// Falls back to the local party id when no contact has that remote id; the party type
		// lookup below needs a non-null contact.
		if (contact == null) {
			contact = getDbService().findContactById(
					dcrContact.getLocalPartyId());
		}

		partyType = getDbService().getPartyTypesById(
				contact.getPartyTypeId());
		user = getDbService().getUser();

		// A plan whose id is null, zero or negative is treated as new. If getNexPlanByDate returns
		// a plan for this user and party at the current time, that plan's id, date and work type
		// are adopted, so the form edits that plan instead.
		if (tour.getId() == null || tour.getId() <= 0) {
			TourPlanBean nextPlan = getDbService().getNexPlanByDate(
					tour.getUserId(), (int) tour.getPartyId(),
					Calendar.getInstance().getTime());

			if (nextPlan != null) {
				tour.setId(nextPlan.getId());
				tour.setPlannedDate(nextPlan.getPlannedDate());
				tour.setWorkTypeId(nextPlan.getWorkTypeId());
				tour.setWorkType(nextPlan.getWorkType());
			}
		}
		// init must run after the plan is completed above, because it copies the plan's work type
		// and date into the buttons.
		init(getView());
		getMyActivity().initToolBar(getView(), selectedWt.getNextActionLabel());
	}

	public void init(View view) {
		idvLst = getDbService().getWorkWithIdValue();
		((Button) view.findViewById(R.id.ddWorkType)).setText(tour
				.getWorkType());
		((EditText) view.findViewById(R.id.txtRemark)).setText(tour
				.getRemark());

		// Start time is kept as text, so it is converted with CommonUtils.toTime and shown in
		// 12-hour form, e.g. 02:30 PM.
		if (tour.getStartTime() != null) {
			((Button) view.findViewById(R.id.ddPlanTime))
					.setText(CommonUtils.formatDateForDisplay(CommonUtils
							.toTime(tour.getStartTime()), "hh:mm aaa"));
		}

		// The date picker opens on tomorrow by default, whatever the plan's own date is.
		planDate = Calendar.getInstance();
		planDate.add(Calendar.DATE, 1);

		workWith = getDbService().hasWorkWithByType("F");
		
		// A positive user id means the plan already has an owner, so that owner's display name is
		// loaded for the user button.
		if (tour.getUserId() > 0) {
			tour.setUser(getMyActivity().getDbService().getUserName(
					(int) tour.getUserId()));
		}

		view.findViewById(R.id.ddPlanDate).setOnClickListener(this);
		view.findViewById(R.id.ddWorkType).setOnClickListener(this);
		view.findViewById(R.id.ddPlanTime).setOnClickListener(this);
		view.findViewById(R.id.btnViewPlan).setOnClickListener(this);

		((Button) view.findViewById(R.id.ddUser)).setText(CommonUtils
				.emptyIfNull(tour.getUser()));
		// The user button is always made visible below, but it only gets a click handler when the
		// work type's plan value is 3; otherwise it just displays the current owner.
		if (selectedWt.getPlan() == 3) {
			view.findViewById(R.id.ddUser).setOnClickListener(this);
		}

		view.findViewById(R.id.lblUser).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ddUser).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btnViewPlan).setVisibility(View.VISIBLE);

		((TextView) view.findViewById(R.id.ddUser)).setText(CommonUtils
				.emptyIfNull(tour.getUser()));

		if (tour.getWorkTypeId() != null && tour.getWorkTypeId() > 0) {
			((TextView) view.findViewById(R.id.ddWorkType)).setText(tour
					.getWorkType());
		}

		((Button) view.findViewById(R.id.ddPlanDate)).setText(CommonUtils
				.formatDateForDisplay(tour.getPlannedDate()));

		FloatingActionButton addPlan = (FloatingActionButton) view
				.findViewById(R.id.action_button);
		// Order matters here. save() validates and marks the plan modified, then saveFieldWork()
		// fills party, area, title and remark, so only a fully filled plan goes out with the PLAN
		// message. A failed check leaves the form open with an error shown.
		addPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (save()) {
					saveFieldWork();
					getMyActivity().hideSoftKeyboard();
					Bundle bundle = new Bundle();
					getMyActivity().sendMsg(AddPlanDialog.this,
							MsgType.PLAN, bundle, true);
				}
			}
		});
	}

	protected DcrActivity getMyActivity() {
		return (DcrActivity) getActivity();
	}

	/**
	 * Opens a 12-hour time picker at the current time. The chosen time is saved on the plan as
	 * 24-hour HHmm text, e.g. 2:05 PM becomes "1405", while the button shows "02:05 PM".
	 */
	private void openVisitTime() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minut = calendar.get(Calendar.MINUTE);
		String time = "";
		if (time.length() >= 4) {
			hour = CommonUtils.toInt(time.substring(0, 2));
			minut = CommonUtils.toInt(time.substring(2));
		}
		TimePickerDialog dialog = new TimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour,
							int minute) {

						Calendar time = Calendar.getInstance();
						time.set(Calendar.HOUR_OF_DAY, hour);
						time.set(Calendar.MINUTE, minute);
						tour.setStartTime(CommonUtils.formatDateForDisplay(
								time.getTime(), "HHmm"));
						((Button) getView().findViewById(R.id.ddPlanTime))
								.setText(CommonUtils.formatDateForDisplay(
										time.getTime(), "hh:mm aaa"));
					}
				}, hour, minut, false);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Checks planned date, owner user and work type, in that order. The first missing one shows an
	 * error dialog and returns false, so the caller stops before saveFieldWork. Passing all three
	 * flags the plan as modified.
	 */
	private boolean save() {
		if (tour.getPlannedDate() == null) {
			DialogHelper.showError(getMyActivity(), getMyActivity()
					.getResources().getString(R.string.error)
					+ " ", getMyActivity().getResources().getString(
					R.string.please_select_plan_date));
			return false;
		}

		if (tour.getUserId() <= 0) {
			DialogHelper.showError(getMyActivity(), getMyActivity()
					.getResources().getString(R.string.error)
					+ " ", getString(R.string.for_whom));
			return false;
		}

		if (tour.getWorkTypeId() == null || tour.getWorkTypeId() <= 0) {
			DialogHelper.showError(getMyActivity(), getMyActivity()
					.getResources().getString(R.string.error)
					+ " ", getMyActivity().getResources().getString(
					R.string.please_select_work_type));
			return false;
		}

		tour.setModify(true);
		return true;
	}

	/**
	 * Copies the contact's party, area and party type into the plan and reads the remark field.
	 * The title joins the contact name, the work-with name in upper case, and "(BY <first name>)"
	 * when the plan's owner is not the logged-in user. For example, contact Alpha, work-with beta
	 * and a logged-in user Gamma planning for someone else give "Alpha  - BETA (BY GAMMA)".
	 */
	private void saveFieldWork() {

		partyTypes.putAll(getDbService().getPartyTypesMap());
		String logInUserText = tour.getUserId() != user.getRemoteId() ? "(by "
				+ user.getFirstName() + ")" : "";

		String wwText = CommonUtils.isEmpty(tour.getWorkWith()) ? "" : " - "
				+ tour.getWorkWith().toUpperCase();

		tour.setPartyId(contact.getRemoteId());
		tour.setTitle(contact.getName() + " " + wwText + " "
				+ logInUserText.toUpperCase());

		tour.setWorkAreaId(contact.getAreaId());
		tour.setWorkArea(contact.getArea());
		tour.setRemark(CommonUtils.getString((EditText) getView()
				.findViewById(R.id.txtRemark)));

		// partyTypes must hold the contact's party type id; otherwise get returns null before
		// getCode is reached.
		tour.setPartyType(partyTypes.get(contact.getPartyTypeId())
				.getCode());
		tour.setPartyTypeId(contact.getPartyTypeId());
	}

	/**
	 * Finishes the whole host activity, not just this fragment.
	 */
	private void close() {
		getMyActivity().finish();
	}

	@Override
	public void onClick(View view) {
		// Routes the form's dropdown buttons to their pickers; the user button only reaches here
		// when init registered it for plan value 3.
		switch (view.getId()) {

		case R.id.ddPlanDate:
			selectDate();
			break;

		case R.id.ddPlanTime:
			openVisitTime();
			break;

		case R.id.ddWorkType:
			selectWorkType(R.id.ddWorkType);
			break;

		case R.id.btnViewPlan:
			viewPlan();
			break;

		case R.id.ddUser:
			selectUser();
			break;
		}

	}

	/**
	 * Offers the work types that may follow the selected one, de-duplicated by id. The plan's
	 * current work type, if it is in the list, is preselected.
	 */
	private void selectWorkType(int txtViewId) {
		final List<IdValue> wtLst = new ArrayList<>();
		// drop repeated work types, keeping the first occurrence
		Set<Integer> set = new HashSet<Integer>();
		for (IdValue nw : selectedWt.getNextAction()) {
			if (set.add(nw.getId())) {
				wtLst.add(nw);
			}
		}

		// -1 leaves every row unchecked when the plan has no matching work type.
		int selectedIdx = -1;

		String[] wtValue = new String[wtLst.size()];
		for (int i = 0; i < wtLst.size(); i++) {
			wtValue[i] = wtLst.get(i).getValue();
			if (tour.getWorkTypeId() != null
					&& wtLst.get(i).getId() == tour.getWorkTypeId()) {
				selectedIdx = i;
			}
		}
		AlertDialog.Builder arBuilder = new AlertDialog.Builder(getActivity());
		arBuilder.setTitle(getMyActivity().getResources().getString(
				R.string.select_work_type));
		arBuilder.setSingleChoiceItems(wtValue, selectedIdx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which indexes wtLst directly, because wtValue was built from it in the
						// same order.
						IdValue selectedCode = wtLst.get(which);

						tour.setWorkType(selectedCode.getValue());
						tour.setWorkTypeId(selectedCode.getId());

						((TextView) getView().findViewById(R.id.ddWorkType))
								.setText(tour.getWorkType());
					}
				});
		arBuilder.create().show();
	}

	/**
	 * Scans the owner's plans on the planned date. Any plan titled LEAVE (in any case) or of work
	 * type L makes the day unavailable: a toast is shown, and the plan's date and work type are
	 * cleared along with their buttons. Otherwise, for a work type other than F, hideFilds runs.
	 */
	public void checkLeve() {

		boolean isLeave = false;
		List<TourPlanBean> date = getDbService().getTourPlanByDate(
				tour.getUserId(), tour.getPlannedDate());
		for (TourPlanBean tourPlanBean : date) {
			if ("LEAVE".equalsIgnoreCase(tourPlanBean.getTitle())
					|| WorkTypeENUM.L.equals(tourPlanBean.getWorkTypeEnum())) {
				isLeave = true;
			}
		}
		if (isLeave) {
			Toast.makeText(
					getMyActivity(),
					getMyActivity().getResources().getString(
							R.string.plan_already_exists),
					Toast.LENGTH_LONG).show();
			tour.setPlannedDate(null);
			tour.setPlannedDate(null);
			tour.setWorkType(null);
			tour.setWorkTypeEnum(null);
			tour.setWorkTypeId(null);

			((Button) getView().findViewById(R.id.ddPlanDate)).setText("");
			((Button) getView().findViewById(R.id.ddWorkType)).setText("");
		} else {
			if (!WorkTypeENUM.F.equals(tour.getWorkTypeEnum())) {
				hideFilds();
			}
		}
	}

	public void hideFilds() {
	}

	/**
	 * Lets the user pick a joint-working person from the work-with list. The name goes into the
	 * button with the given id and into the plan. The Cancel button only closes the dialog.
	 */
	private void selectJointWorking(int txtViewId) {

		final List<IdValue> wwList = getDbService().getWorkWithIdValue();

		int selectedIdx = -1;

		String[] wwValue = new String[wwList.size()];
		for (int i = 0; i < wwList.size(); i++) {
			wwValue[i] = wwList.get(i).getValue();
			if (tour.getWorkWithId() != null
					&& tour.getWorkWithId() == wwList.get(i).getId()) {
				selectedIdx = i;
			}
		}

		AlertDialog.Builder arBuilder = new AlertDialog.Builder(getMyActivity());
		arBuilder.setTitle(getMyActivity().getResources().getString(
				R.string.select_joint_working));
		arBuilder
				.setPositiveButton(
						getMyActivity().getResources().getString(
								R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		final int txt = txtViewId;
		arBuilder.setSingleChoiceItems(wwValue, selectedIdx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Button selectedDoctor = (Button) getView()
								.findViewById(txt);
						selectedDoctor.setText(wwList.get(which).getValue());

						tour.setWorkWith(wwList.get(which).getValue());
						tour.setWorkWithId(wwList.get(which).getId());
					}
				});
		arBuilder.create().show();
	}

	/**
	 * Picks the plan's owner from the work-with list. A single entry is applied at once without a
	 * dialog. Otherwise the entry whose id matches the current owner is preselected, and an empty
	 * list opens a dialog with no choices.
	 */
	public void selectUser() {

		int idx = 0;
		final List<IdValue> lst = getDbService().getWorkWithIdValue();
		if (lst.size() == 1) {
			tour.setUser(lst.get(0).getValue());
			tour.setUserId(lst.get(0).getId());
			((Button) getView().findViewById(R.id.ddUser)).setText(""
					+ lst.get(0).getValue());
			return;
		}

		int selectedIdx = -1;
		String[] lstStrArray = new String[lst.size()];

		for (IdValue cv : lst) {
			lstStrArray[idx] = cv.getValue();
			if (tour.getUserId() == cv.getId()) {
				selectedIdx = idx;
			}
			idx++;
		}

		AlertDialog alert = new AlertDialog.Builder(getContext())
				.setTitle(getResources().getString(R.string.plan_user))
				.setSingleChoiceItems(lstStrArray, selectedIdx,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tour.setUser(lst.get(which).getValue());
								tour.setUserId(lst.get(which).getId());
								((Button) getView().findViewById(R.id.ddUser))
										.setText(""
												+ lst.get(which).getValue());
								dialog.dismiss();
							}
						}).create();
		alert.show();
	}

	/**
	 * Opens the plan viewer for the chosen owner over the window from now to 30 days ahead; with
	 * no owner set, nothing happens.
	 */
	private void viewPlan() {
		if (tour.getUserId() > 0) {
			Calendar date = Calendar.getInstance();
			Calendar edate = Calendar.getInstance();
			edate.add(Calendar.DATE, 30);
			ViewPlanDialog vplDialog = ViewPlanDialog.createInstance(
					(int) tour.getUserId(), tour.getUser(), date.getTime(),
					edate.getTime());
			getMyActivity().showDialog(vplDialog, "PlanView");
		}
	}

	/**
	 * Opens on planDate, which is tomorrow per init. Only year, month and day are overwritten, so
	 * the chosen day keeps the current time of day. The picker's months are zero-based like
	 * Calendar.MONTH, so no adjustment is needed.
	 */
	private void selectDate() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				Calendar time = Calendar.getInstance();
				time.set(Calendar.YEAR, year);
				time.set(Calendar.MONTH, monthOfYear);
				time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				tour.setPlannedDate(time.getTime());
				((Button) getView().findViewById(R.id.ddPlanDate))
						.setText(CommonUtils.formatDateForDisplay(time
								.getTime()));
			}
		}, planDate.get(Calendar.YEAR), planDate.get(Calendar.MONTH),
				planDate.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle(getMyActivity().getResources().getString(
				R.string.select_plan_date));
		datePickerDialog.show();
	}

	@Override
	public void onComplete(Cursor result) {

	}

	@Override
	public void onException(Throwable t) {

	}
}
