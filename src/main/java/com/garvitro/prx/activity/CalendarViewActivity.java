package com.garvitro.prx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.util.file.CronUtils;
import com.garvitro.prx.util.general.CommonUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar of the tour plans of the user the plan list shows (a reportee picked there
 * included). Each day shows its plan count and is marked when a standard plan (a preferred call
 * day rule) falls on it. Tapping a day lists its plans and standards.
 */
public class CalendarViewActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	Calendar month;
	Date selected;
	long uId;
	DayAdapter dayAdapter;
	ArrayAdapter<String> planAdapter;
	/**
	 * Plan details of the shown month, keyed by CommonUtils.format of the date.
	 */
	Map<String, List<TourPlan.PlanDetail>> plans = new HashMap<String, List<TourPlan.PlanDetail>>();
	/**
	 * Standard name to its parsed rule, in the stored order.
	 */
	Map<String, CronUtils> standards = new LinkedHashMap<String, CronUtils>();

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_calendar_view);
		initToolBar((Toolbar) findViewById(R.id.my_awesome_toolbar), getResources().getString(R.string.tour_plan));
		uId = planUserId();
		for (CodeValue cv : getDbService().getAllStandards()) {
			// A rule that does not parse is left out and the other standards still show.
			try {
				standards.put(cv.getValue(), new CronUtils(cv.getParam1()));
			} catch (Exception e) {
				getMyApp().log("Invalid standard plan rule " + cv.getParam1(), e);
			}
		}
		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		selected = Calendar.getInstance().getTime();

		// Week day titles follow the grid, which starts on Sunday.
		String[] weekDays = Arrays.copyOfRange(new DateFormatSymbols(Locale.getDefault()).getShortWeekdays(), 1, 8);
		((GridView) findViewById(R.id.gridWeekDays)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, weekDays));
		dayAdapter = new DayAdapter(this, R.layout.calendar_day_item, new ArrayList<Date>());
		GridView grid = (GridView) findViewById(R.id.gridCalendar);
		grid.setAdapter(dayAdapter);
		grid.setOnItemClickListener(this);
		planAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.lstDayPlan)).setAdapter(planAdapter);
		findViewById(R.id.btnPrevMonth).setOnClickListener(this);
		findViewById(R.id.btnNextMonth).setOnClickListener(this);
		findViewById(R.id.btnListView).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloaded on every start, so plans saved on another screen show when coming back.
		loadMonth();
	}

	/**
	 * The session user, or the reportee chosen in the plan list's user filter.
	 */
	private long planUserId() {
		long userId = getMyApp().getSessionHandler().getLongValue("userId");
		long selectedUser = getMyApp().getSessionHandler().getLongValue("SELECTED_USER_FOR_PLAN_FLOW");
		if (selectedUser > 0) {
			for (CodeValue val : getDbService().getCodeValue("reportee")) {
				if (val.getId() != null && val.getId() == selectedUser) {
					return val.getCodeId();
				}
			}
		}
		return userId;
	}

	private void loadMonth() {
		Calendar end = (Calendar) month.clone();
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		plans.clear();
		for (TourPlan tp : getDbService().getTourPlans(uId, month.getTime(), end.getTime())) {
			String key = CommonUtils.format(tp.getPlannedDate());
			if (!plans.containsKey(key)) {
				plans.put(key, new ArrayList<TourPlan.PlanDetail>());
			}
			plans.get(key).addAll(tp.getPlans());
		}
		// Leading nulls are the blank cells before the first day of the month.
		List<Date> days = new ArrayList<Date>();
		for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			days.add(null);
		}
		Calendar day = (Calendar) month.clone();
		while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
			days.add(day.getTime());
			day.add(Calendar.DATE, 1);
		}
		((TextView) findViewById(R.id.txtMonth)).setText(CommonUtils.formatDateForDisplay(month.getTime(), "MMMM yyyy"));
		dayAdapter.clear();
		dayAdapter.addAll(days);
		dayAdapter.notifyDataSetChanged();
		showDay(selected);
	}

	private List<String> standardsOn(Date date) {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, CronUtils> entry : standards.entrySet()) {
			if (entry.getValue().isSatisfiedBy(date)) {
				names.add(entry.getKey());
			}
		}
		return names;
	}

	private void showDay(Date date) {
		selected = date;
		((TextView) findViewById(R.id.txtSelectedDate)).setText(CommonUtils.formatDateForDisplay(date, "EEE, dd-MMM-yyyy"));
		planAdapter.clear();
		List<TourPlan.PlanDetail> details = plans.get(CommonUtils.format(date));
		if (details != null) {
			for (TourPlan.PlanDetail pd : details) {
				String text = pd.getPlan() + (pd.getWorkType() != null ? " (" + pd.getWorkType() + ")" : "");
				if (!CommonUtils.isEmpty(pd.getWorkArea()) && !"null".equalsIgnoreCase(pd.getWorkArea())) {
					text += "\n" + pd.getWorkArea();
				}
				planAdapter.add(text);
			}
		}
		for (String name : standardsOn(date)) {
			planAdapter.add(getResources().getString(R.string.standard_plan) + ": " + name);
		}
		findViewById(R.id.txtNoData).setVisibility(planAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		planAdapter.notifyDataSetChanged();
		dayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Date date = (Date) parent.getItemAtPosition(position);
		if (date != null) {
			showDay(date);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPrevMonth:
			case R.id.btnNextMonth:
				// The first day of the newly shown month becomes the selected day.
				month.add(Calendar.MONTH, v.getId() == R.id.btnNextMonth ? 1 : -1);
				selected = month.getTime();
				loadMonth();
				break;
			case R.id.btnListView:
				// The list and the calendar replace each other, as the list's swipe does.
				startActivity(new Intent(this, PlanActivity.class));
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	private class DayAdapter extends ArrayAdapter<Date> {
		int resourceId;

		public DayAdapter(Context context, int resourceId, List<Date> objects) {
			super(context, resourceId, objects);
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
			}
			Date date = getItem(position);
			TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
			TextView txtPlanCount = (TextView) convertView.findViewById(R.id.txtPlanCount);
			View standardMark = convertView.findViewById(R.id.viewStandard);
			if (date == null) {
				txtDay.setText("");
				txtPlanCount.setText("");
				standardMark.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				return convertView;
			}
			List<TourPlan.PlanDetail> details = plans.get(CommonUtils.format(date));
			txtDay.setText(CommonUtils.formatDateForDisplay(date, "d"));
			txtDay.setTextColor(CommonUtils.isToday(date) ? Color.parseColor("#3949AB") : Color.parseColor("#424242"));
			txtPlanCount.setText(details == null || details.isEmpty() ? "" : String.valueOf(details.size()));
			standardMark.setVisibility(standardsOn(date).isEmpty() ? View.INVISIBLE : View.VISIBLE);
			convertView.setBackgroundColor(CommonUtils.compare(date, selected) == 0 ? Color.parseColor("#C5CAE9") : Color.TRANSPARENT);
			return convertView;
		}
	}
}
