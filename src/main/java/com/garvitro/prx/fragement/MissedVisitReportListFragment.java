/*
 * Shows the missed visits of one user for one month, fetched from the server and shown as a
 * sectioned list. onActivityCreated wires the user, month and search buttons and attaches the
 * adapter; selectUser and selectMonth fill the shared userId and yrMonth fields, and the search
 * button calls getData only once both are set. getData sends an asynchronous request whose
 * callback parses the reply into lstMVB and shows it grouped by grade. The options menu lets the
 * user regroup that same lstMVB by speciality, area, grade or weekday, and every grouping goes
 * through group(), which puts a counted header bean before each section.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.MissedVisitReportActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.MissedVisitBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MissedVisitReportListFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Starts as the session user and is replaced by the chosen reportee's code id; search runs
	 * only while it is positive.
	 */
	private int userId;
	/**
	 * Date string for the chosen month, as CommonUtils.format produces it; getData resets it to
	 * the first and last day, so the day part does not matter.
	 */
	private String yrMonth;

	MissedVisitAdapter oAdapter;
	/**
	 * Copy of the party types from the local database, keyed by party type id, used to colour each
	 * row's icon.
	 */
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

	/**
	 * Last ungrouped result from the server; every regrouping starts again from this list.
	 */
	List<MissedVisitBean> lstMVB = new ArrayList<>();
	/**
	 * Users the current user may report on, read from the local database.
	 */
	List<CodeValue> reportee = new ArrayList<>();
	String fromd;
	String tod;
	int partyType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// The toolbar is set on the fragment's own view, so this must run after the view exists.
		getMyActivity().initToolBar(getView(),
				getMyActivity().getResources().getString(R.string.visit_status_report));

		partyTypes.putAll(getDbService().getPartyTypesMap());
		userId = (int) getMyActivity().getMyApp().getSessionHandler()
				.getLongValue("userId");

		((TextView) getView().findViewById(R.id.btnUserFilter)).setText(getMyActivity().getMyApp()
				.getSessionHandler().getStringValue("fullName"));
		getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
		getView().findViewById(R.id.btnMonth).setOnClickListener(this);
		getView().findViewById(R.id.btnSearch).setOnClickListener(this);

		// When offline the activity is asked to finish, but the rest of this setup still runs.
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(
					getMyActivity(),
					getMyActivity().getResources().getString(
							R.string.oops_no_internet_connection_found),
					Toast.LENGTH_SHORT).show();
			getMyActivity().finish();

		}

		reportee = getDbService().getCodeValue("reportee");
		oAdapter = new MissedVisitAdapter(getMyActivity(),
				R.layout.missed_visit_report_list_item, lstMVB);
		ListView lstExpense = (ListView) getView().findViewById(R.id.lstExpense);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent and added before setAdapter, so it sits above
		// every row at list position 0.
		final View headerLayout = inflater.inflate(R.layout.missed_visit_report_header, null, false);
		lstExpense.addHeaderView(headerLayout);
		lstExpense.setAdapter(oAdapter);

		// With only one reportee there is nothing to choose, so the user is fixed and the month
		// dialog opens at once.
		if (reportee.size() == 1) {
			((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
			userId = reportee.get(0).getCodeId();
			selectMonth();
		}

	}

	@Override
	protected int getResourceId() {
		return R.layout.missed_visit_report;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_filter, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Any menu item opens the grouping dialog, since only the filter menu is inflated here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		selectOrder();
		return super.onOptionsItemSelected(item);
	}

	public void selectOrder() {

		List<IdValue> lst = new ArrayList<>();
		IdValue spec = new IdValue(1,
				getMyActivity().getResources().getString(R.string.speciality));
		IdValue area = new IdValue(2,
				getMyActivity().getResources().getString(R.string.area));
		IdValue grade = new IdValue(3,
				getMyActivity().getResources().getString(R.string.grade));
		IdValue weekDays = new IdValue(4,
				getMyActivity().getResources().getString(R.string.week_days));

		lst.add(spec);
		lst.add(area);
		lst.add(grade);
		lst.add(weekDays);

		int i = 0;

		String[] sCode;
		sCode = new String[lst.size()];
		// The dialog's position, not the IdValue id, picks the grouping below, so position 0 is
		// speciality, 1 area, 2 grade and 3 weekday.
		for (IdValue pt : lst) {
			sCode[i] = pt.getValue();
			i++;
		}

		AlertDialog.Builder builder1 = new AlertDialog.Builder(getMyActivity());

		builder1.setItems(sCode, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Each case rebuilds the adapter from the ungrouped lstMVB, so switching grouping
				// never nests sections.
				switch (which) {
					case 0:
						oAdapter.clear();
						oAdapter.addAll(bySpeciality(lstMVB));
						break;

					case 1:
						oAdapter.clear();
						oAdapter.addAll(byArea(lstMVB));
						break;
					case 2:
						oAdapter.clear();
						oAdapter.addAll(byGrade(lstMVB));
						break;

					case 3:
						oAdapter.clear();
						oAdapter.addAll(byWeekDays(lstMVB));
						break;

					default:
						break;
				}
			}
		}).create().show();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnMonth:
				selectMonth();
				break;

			case R.id.btnUserFilter:
				selectUser();
				break;

			case R.id.btnSearch:
				// A search needs both a chosen user and a chosen month; otherwise the click does
				// nothing.
				if (userId <= 0 || TextUtils.isEmpty(yrMonth)) {
					return;
				}
				getData();
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MissedVisitBean partyBean = (MissedVisitBean) parent
				.getItemAtPosition(position);
	}

	public MissedVisitReportActivity getMyActivity() {
		return (MissedVisitReportActivity) getActivity();
	}

	/**
	 * Offers the current month and the two before it; choosing one stores its date and, when a
	 * user is already set, starts the search.
	 */
	private void selectMonth() {
		final String[] dateArray = new String[3];
		final String[] monthYearArray = new String[3];
		int index = -1;
		Calendar calendar = Calendar.getInstance();
		// day 1, then 0, then -1: steps back into the current month and the two before it
		for (int i = 0, j = 1; i < 3; i++, j--) {
			// Setting day 0 or -1 makes the lenient Calendar roll back. On 15 March: day 1 gives 1
			// March, day 0 gives 28 or 29 February, and day -1 (now in February) gives 30 January.
			calendar.set(Calendar.DATE, j);
			dateArray[i] = CommonUtils.format(calendar.getTime());
			monthYearArray[i] = CommonUtils.formatDateForDisplay(
					calendar.getTime(), "MMM yy");
			// Marks the month chosen earlier so the dialog shows it as checked; -1 leaves nothing
			// checked.
			if (dateArray[i].equals(yrMonth)) {
				index = i;
			}
		}

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getMyActivity().getResources().getString(R.string.select_month))
				.setSingleChoiceItems(monthYearArray, index,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								yrMonth = dateArray[which];
								((Button) getView().findViewById(R.id.btnMonth))
										.setText(monthYearArray[which]);
								// Searching through the button's click keeps the same userId and
								// yrMonth check as a manual tap.
								if (userId > 0)
									getView().findViewById(R.id.btnSearch).performClick();

							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Sets userId from the reportee list. Unlike the month dialog, choosing a user does not start
	 * a search by itself.
	 */
	public void selectUser() {
		if (reportee.size() == 1) {
			((Button) getView().findViewById(R.id.btnUserFilter))
					.setText("" + reportee.get(0).getValue());
			userId = reportee.get(0).getCodeId();
			return;
		}
		String[] charSquence = new String[reportee.size()];
		int selectedPosition = -1, i = 0;
		for (CodeValue cv : reportee) {
			charSquence[i] = cv.getValue();
			// Checks the entry matching the current userId so the dialog opens on the user already
			// chosen.
			if (userId == cv.getCodeId()) {
				selectedPosition = i;
			}
			i++;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getMyActivity().getResources().getString(R.string.select_user))
				.setSingleChoiceItems(charSquence, selectedPosition,
						new DialogInterface.OnClickListener() {
							int pos;

							public void onClick(DialogInterface dialog,
									int item) {
								((Button) getView().findViewById(
										R.id.btnUserFilter)).setText(""
										+ reportee.get(item).getValue());
								userId = reportee.get(item).getCodeId();

								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Asks the server for the missed visits of userId in yrMonth and fills the list when the reply
	 * arrives on the callback.
	 */
	public void getData() {

		oAdapter.clear();
		Calendar c = Calendar.getInstance();
		// Rebuilds the month from yrMonth and moves to its first and last day, so any day stored
		// in yrMonth works.
		c.setTime(CommonUtils.toDate(yrMonth));
		c.set(Calendar.DATE, 1);
		Date d1 = c.getTime();
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		Date d2 = c.getTime();

		String fromDate = CommonUtils
				.formatDateForDisplay(d1, "dd/MM/yyyy");
		String toDate = CommonUtils
				.formatDateForDisplay(d2, "dd/MM/yyyy");
		RequestParam param = new RequestParam("dcr/visit/missed?u=" + userId
				+ "&yrMonth=" + yrMonth);

		HttpTask.Result result = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable t) {
				// The error is shown only while the fragment still has its view.
				if (getView() == null) return;
				DialogHelper.showError(getMyActivity(),
						getMyActivity().getResources().getString(R.string.error), t.getMessage());
			}

			@Override
			public void onComplete(JSONObject response) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				try {

					// An empty reply shows the no-data label and returns early, so the visibility
					// check at the end does not run.
					if (response.isNull("responseListObject"))
					{
						((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
						return;
					}
					lstMVB = SyncImpl.parsemissedvisit(response.getJSONArray("responseListObject"));
					oAdapter.clear();
					// A fresh result is always shown grouped by grade, whatever grouping was
					// chosen before.
					oAdapter.addAll(byGrade(lstMVB));

				} catch (Exception e) {
					DialogHelper.showError(getMyActivity(),
							getMyActivity().getResources().getString(R.string.error),
							e.getMessage());
				}

				// Shows the no-data label when the parsed list is empty and hides it otherwise;
				// this also runs after a parse error, using whatever lstMVB holds.
				if (lstMVB.size() <= 0) {
					(getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
				} else {
					(getView().findViewById(R.id.txtNoData)).setVisibility(View.GONE);
				}

			}
		};
		PartyDeliveryHttpTask deliveryHttpTask = new PartyDeliveryHttpTask(
				getMyActivity(), false, true, result);
		deliveryHttpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				param);
	}

	/**
	 * Returns the stored count, or 0 when the key was never counted.
	 */
	public int getCounter(Map<String, Integer> map, String key) {
		Integer count = map.get(key);
		if (count == null) {
			count = 0;
		}

		return count;
	}

	/**
	 * Section adapter that draws header beans and party rows from one layout, hiding the part the
	 * item does not use.
	 */
	private class MissedVisitAdapter extends AbstractSectionAdapter<MissedVisitBean> {
		int resourceId;

		public MissedVisitAdapter(Context context, int resource, List<MissedVisitBean> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
		}

		@Override
		View getHeaderView(int position, View convertView, ViewGroup parent) {
			MissedVisitBean bean = getItem(position);
			if (convertView == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}
			convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);

			// The header label prefers grade, then speciality, then title, skipping null and the
			// literal text "null", and adds the section count. A header from byArea, which sets
			// title and area, shows its title when grade and speciality are empty.
			if (bean.getGrade() != null && !bean.getGrade().equals("null")) {
				((TextView) convertView.findViewById(R.id.lblGrade)).setText(bean
						.getGrade() + "  (" + bean.getHeaderCount() + ")");
			} else if (bean.getSpeciality() != null && !bean.getSpeciality().equals("null")) {
				((TextView) convertView.findViewById(R.id.lblGrade)).setText(bean
						.getSpeciality() + "  (" + bean.getHeaderCount() + ")");
			} else if (bean.getTitle() != null && !bean.getTitle().equals("null")) {
				((TextView) convertView.findViewById(R.id.lblGrade)).setText(bean
						.getTitle() + "  (" + bean.getHeaderCount() + ")");
			} else {
				((TextView) convertView.findViewById(R.id.lblGrade)).setText(R.string.other);
			}
			return convertView;
		}

		@Override
		View getRowView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}

			MissedVisitBean partyBean = this.getItem(position);
			convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
			PartyTypeBean partyTypeBean = null;
			// The lookup runs only for a positive party type id; anything else gets the default
			// blue and no letter.
			if (partyBean.getPartyTypeId() != null
					&& partyBean.getPartyTypeId() > 0) {
				partyTypeBean = partyTypes.get(partyBean.getPartyTypeId());
			}
			if (partyTypeBean != null) {
				if (!CommonUtils.isEmpty(partyTypeBean.getColorCode())) {
					// A colour code that Color.parseColor rejects falls back to the default blue
					// instead of failing the row.
					try {
						convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
								Color.parseColor(partyTypeBean.getColorCode()));
					} catch (Exception e) {
						convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
								convertView.getResources().getColor(R.color.order_status_blue));
					}
				} else {
					convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
							convertView.getResources().getColor(R.color.order_status_blue));
				}

				((TextView) convertView.findViewById(R.id.txtIcon)).setText(partyTypeBean
						.getLabel().substring(0, 1));
			} else {
				convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
						convertView.getResources().getColor(R.color.order_status_blue));
				((TextView) convertView.findViewById(R.id.txtIcon)).setText("");
			}

			// The grade is added in brackets after the party name unless it is null or the text
			// "null".
			if (partyBean.getGrade() != null && !partyBean.getGrade().equals("null"))
			{
				((TextView) convertView.findViewById(R.id.txtPartyN))
						.setText(CommonUtils.emptyIfNull(partyBean.getPartyname() + "  (" + partyBean.getGrade() + ")"));
			}
			else
			{
				((TextView) convertView.findViewById(R.id.txtPartyN))
						.setText(CommonUtils.emptyIfNull(partyBean.getPartyname()));
			}

			((TextView) convertView.findViewById(R.id.txtVisitdate)).setText(partyBean
					.getLastVisit() != null ? CommonUtils
					.formatDateForDisplay(partyBean.getLastVisit())
					: "");
			((TextView) convertView.findViewById(R.id.txtArea)).setText(CommonUtils
					.emptyIfNull(partyBean.getArea()));
			((TextView) convertView.findViewById(R.id.txtspeciality)).setText(CommonUtils
					.emptyIfNull(partyBean.getSpeciality()));

			return convertView;
		}

		public View getRView(Context context, ViewGroup parent, int position) {
			return ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(resourceId, parent, false);
		}

	}

	/**
	 * Groups by upper-cased speciality, with "NA" for a missing one; the header keeps that same
	 * text as its speciality, so its key matches its section.
	 */
	private List<MissedVisitBean> bySpeciality(List<MissedVisitBean> pBeans) {
		return this.group(pBeans, new GroupKey() {

			@Override
			public String key(MissedVisitBean e) {
				return e.getSpeciality() != null && !e.getSpeciality().equals("null") ? e.getSpeciality().toUpperCase() : "NA";
			}

			@Override
			public MissedVisitBean header(MissedVisitBean e) {
				MissedVisitBean pBean = new MissedVisitBean();
				pBean.setHeader(true);
				pBean.setSpeciality(e.getSpeciality() != null && !e.getSpeciality().equals("null") ? e.getSpeciality().toUpperCase() : "NA");
				return pBean;
			}

			@Override
			public boolean accept(MissedVisitBean e) {
				return true;
			}
		});

	}

	/**
	 * Groups by upper-cased area; the header stores the key as both title and area so group() can
	 * find its count again.
	 */
	private List<MissedVisitBean> byArea(List<MissedVisitBean> pBeans) {
		return this.group(pBeans, new GroupKey() {

			@Override
			public String key(MissedVisitBean e) {
				return e.getArea() != null && !e.getArea().equals("null") ? e.getArea().toUpperCase() : "NA";
			}

			@Override
			public MissedVisitBean header(MissedVisitBean e) {
				MissedVisitBean pBean = new MissedVisitBean();
				pBean.setHeader(true);
				pBean.setTitle(e.getArea() != null && !e.getArea().equals("null") ? e.getArea().toUpperCase() : "NA");
				pBean.setArea(pBean.getTitle());
				return pBean;
			}

			@Override
			public boolean accept(MissedVisitBean e) {
				return true;
			}
		});

	}

	/**
	 * Groups by upper-cased grade, with "NA" for a missing one; the header's grade is the key
	 * itself.
	 */
	private List<MissedVisitBean> byGrade(List<MissedVisitBean> pBeans) {
		return this.group(pBeans, new GroupKey() {

			@Override
			public String key(MissedVisitBean e) {
				return e.getGrade() != null && !e.getGrade().equals("null") ? e.getGrade().toUpperCase() : "NA";
			}

			@Override
			public MissedVisitBean header(MissedVisitBean e) {
				MissedVisitBean pBean = new MissedVisitBean();
				pBean.setHeader(true);
				pBean.setGrade(e.getGrade() != null && !e.getGrade().equals("null") ? e.getGrade().toUpperCase() : "NA");
				return pBean;
			}

			@Override
			public boolean accept(MissedVisitBean e) {
				return true;
			}
		});

	}

	/**
	 * Groups by the weekday name of the last visit in App.locale, with "NA" when there is none.
	 */
	private List<MissedVisitBean> byWeekDays(List<MissedVisitBean> pBeans) {
		return this.group(pBeans, new GroupKey() {

			@Override
			public String key(MissedVisitBean e) {
				Calendar calendar = Calendar.getInstance();
				if(e.getLastVisit()==null){
					return "NA";
				}
				calendar.setTime(e.getLastVisit());
				return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, App.locale);
			}

			@Override
			public MissedVisitBean header(MissedVisitBean e) {
				MissedVisitBean pBean = new MissedVisitBean();
				pBean.setHeader(true);
				Calendar calendar = Calendar.getInstance();
				if(e.getLastVisit()!=null){
					calendar.setTime(e.getLastVisit());
					pBean.setTitle(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, App.locale));
					// The header keeps the last visit date so that key(header) gives the same
					// weekday and the section count can be found.
					pBean.setLastVisit(e.getLastVisit());
				}else{
					pBean.setTitle("NA");
				}
				return pBean;
			}

			@Override
			public boolean accept(MissedVisitBean e) {
				// Only beans with a report date go into the weekday view, even though the key is
				// based on the last visit.
				return e.getReportDate() != null;
			}
		});

	}

	/**
	 * Splits the accepted beans into sections by key, puts a header bean from the section's first
	 * bean at the head of each, and records how many beans each section holds. Example with grades
	 * "a", "A" and null: keys "A", "A", "NA" give [header A (2), a, A] and [header NA (1), the
	 * null-grade bean]. Sections come out in HashMap order, not sorted.
	 */
	public List<MissedVisitBean> group(List<MissedVisitBean> pBeans,
									   GroupKey groupKey) {
		Map<String, List<MissedVisitBean>> mapval = new HashMap<String, List<MissedVisitBean>>();
		List<MissedVisitBean> lst = new ArrayList<MissedVisitBean>();
		Map<String, Integer> pcount = new HashMap<String, Integer>();
		for (MissedVisitBean pBean : pBeans) {
			if (groupKey.accept(pBean)) {
				String key = groupKey.key(pBean);
				List<MissedVisitBean> lBeans = mapval.get(key);
				if (lBeans == null) {
					lBeans = new ArrayList<MissedVisitBean>();
					lBeans.add(groupKey.header(pBean));
					lBeans.add(pBean);
					mapval.put(key, lBeans);
					pcount.put(key, 1);
				} else {
					lBeans.add(pBean);
					mapval.put(key, lBeans);
					pcount.put(key, pcount.get(key) + 1);
				}
			}
		}
		Iterator<Map.Entry<String, List<MissedVisitBean>>> iterator = mapval
				.entrySet().iterator();

		while (iterator.hasNext()) {
			List<MissedVisitBean> pBeanList = iterator.next().getValue();
			for (MissedVisitBean pBean : pBeanList) {
				if (pBean.isHeader()) {
					// The count is found by calling key on the header itself, so a header whose
					// key differs from its section's key gets a count of 0.
					pBean.setHeaderCount(getCounter(pcount, groupKey.key(pBean)));
				}
				lst.add(pBean);
			}
		}

		return lst;
	}

	public interface GroupKey {

		String key(MissedVisitBean e);

		MissedVisitBean header(MissedVisitBean e);

		boolean accept(MissedVisitBean e);
	}

	/**
	 * Reads the "mcr" flag from the session preferences, false when it is not set.
	 */
	public boolean isMCR() {
		return getMyActivity().getMyApp().getSessionHandler()
				.getPreference().getBoolean("mcr", false);
	}

}
