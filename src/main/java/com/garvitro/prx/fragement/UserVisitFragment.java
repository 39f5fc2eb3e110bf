/*
 * Shows, for one chosen day, a list of team members' visit summaries fetched from the server, with
 * day stepping, a date picker, a name search and expandable per-row party visit lists.
 * onActivityCreated wires the listeners, stops the screen when offline and loads today's list;
 * load sends a request for the day held in date, and a sequence number makes sure only the newest
 * reply replaces lst and the adapter. DcrAdapter binds each row, builds the party visit rows on
 * demand in appendVisitDetail and starts a GeocoderTask for the last known location. ValueFilter
 * narrows lst by user name and swaps in a new adapter, so date and lst are the state every part
 * shares.
 */
package com.garvitro.prx.fragement;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.activity.MapActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.UserVisitActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.Address;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.PartyVisitBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.UserVisitBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UserVisitFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, TabLayout.OnTabSelectedListener, TextWatcher {

	/**
	 * The day whose report is shown; load, the day buttons, the date picker, row clicks and the
	 * row popup menu all read or change this one instance.
	 */
	Calendar date = Calendar.getInstance();

	DbInvoker dbService;

	ContactData contact;

	private OnDataChange dataChangeListner;

	Product product;

	/**
	 * Party visit rows keyed by visit id; appendVisitDetail clears it on every expand, so it only
	 * ever holds the rows of the most recently expanded user.
	 */
	Map<Integer, View> expView = new HashMap<Integer, View>();

	/**
	 * Full, unfiltered result of the latest accepted load; ValueFilter always filters from this
	 * list, so narrowing the search never loses entries.
	 */
	List<UserVisitBean> lst = new ArrayList<UserVisitBean>();

	DcrAdapter oAdapter;

	/**
	 * Counts the requests started; a reply is applied only if its own number still equals this
	 * value.
	 */
	private int loadSeq = 0;

	/**
	 * Party types from the local database keyed by type id, filled once in onActivityCreated and
	 * used to draw coloured letter badges for party visits.
	 */
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

	@Override
	protected int getResourceId() {
		return R.layout.user_visit_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getMyActivity().initToolBar(getView(), getResources().getString(R.string.team_activity));
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		getMyActivity().setSupportActionBar(toolbar);
		// Must be filled before any row is expanded, because appendVisitDetail looks up badge data
		// here.
		partyTypes.putAll(getDbService().getPartyTypesMap());
		((Button) getView().findViewById(R.id.btnDone)).setOnClickListener(this);
		getActivity().findViewById(R.id.btnDate).setOnClickListener(this);
		getActivity().findViewById(R.id.btn_left).setOnClickListener(this);
		getActivity().findViewById(R.id.btn_right).setOnClickListener(this);
		getActivity().findViewById(R.id.txtClose).setOnClickListener(this);
		getActivity().findViewById(R.id.txt_search).setOnClickListener(this);
		((EditText) getActivity().findViewById(R.id.txtSearchData)).addTextChangedListener(this);

		// Without a connection nothing can be shown, so the screen closes before an adapter is
		// created or a request is sent.
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found),
					Toast.LENGTH_SHORT).show();
			getMyActivity().finish();
			return;
		} else {
			// An empty placeholder adapter over lst; the first successful reply replaces it with
			// one using the list_user_visit_item layout.
			oAdapter = new DcrAdapter(getMyActivity(), R.layout.list_visit_item, lst);
			ListView oLV = (ListView) getView().findViewById(R.id.lstArea);
			oLV.setDividerHeight(0);
			oLV.setAdapter(oAdapter);
			oLV.setOnItemClickListener(this);
		}
		// The report always starts at the current day, so the button label and the first request
		// agree.
		date = Calendar.getInstance();
		((Button) getActivity().findViewById(R.id.btnDate)).setText(CommonUtils.formatDateForDisplay(date.getTime()));
		load();

	}

	private void load() {

		// The server is asked for one day only, passed as the date query parameter in
		// CommonUtils.format form, the same form later sent to the detail screen.
		RequestParam param = new RequestParam("dcr/visit/visitToday" + "?date=" + CommonUtils.format(date.getTime()));
		// Example: two quick taps on the next-day button start requests 1 and 2, leaving loadSeq
		// at 2; if reply 1 arrives last, seq 1 differs from 2 and it is ignored.
		final int seq = ++loadSeq;

		HttpTask.Result<JSONObject> resultCallback = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable oException) {
				// The fragment may already be detached when the request fails; touching resources
				// then would throw, so the error is dropped.
				if (getView() == null) return;
				oException.printStackTrace();
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.error_while_geting_data) + oException.getMessage(),
						Toast.LENGTH_LONG).show();
				// A failed load leaves nothing useful to show, so the whole screen is closed after
				// the message.
				getMyActivity().finish();
			}

			@Override
			public void onComplete(JSONObject object) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				// Replies from requests superseded by a later date change end here, before they
				// touch lst.
				if (seq != loadSeq)
					return;
				try {
					getView().findViewById(R.id.progressContainer).setVisibility(View.GONE);
					// lst is replaced by reference, and the filter reads the field at filter time,
					// so later searches run over this new list.
					lst = SyncImpl.parseUserVisit(object.getJSONArray("responseListObject"));
					// An empty day shows the no-data label instead of a blank list; the label is
					// hidden again once a later day has entries.
					if (lst.size() <= 0)
						getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
					else
						getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
					// A fresh adapter is built rather than updating the old one, since lst is now
					// a different list object than the one the old adapter holds.
					oAdapter = new DcrAdapter(getMyActivity(), R.layout.list_user_visit_item, lst);
					ListView oLV = (ListView) getView().findViewById(R.id.lstArea);
					oLV.setDividerHeight(0);
					oLV.setAdapter(oAdapter);

				} catch (Exception oException) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.error_while_loading_data) + oException.getMessage(),
							Toast.LENGTH_LONG).show();
					oException.printStackTrace();
				}

			}
		};

		// Each date change starts its own request on the thread pool. Only the most recently
		// started request sets the list shown.
		PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), true, true, resultCallback);
		// The thread pool executor lets a new request start without waiting for an older, slower
		// one to finish.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Routes the done, day navigation and search bar buttons; the search and close buttons swap
	 * the date controls with the search field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			getMyActivity().finish();
			break;
		case R.id.btnDate:

			selectDate();
			break;

		case R.id.btn_left:

			selectDatePrevious();
			break;

		case R.id.btn_right:
			selectDateAdvance();
			break;
		case R.id.txtClose:
			// Closing the search restores the date controls before clearing the text.
			getView().findViewById(R.id.txtSearchData).setVisibility(View.GONE);
			getView().findViewById(R.id.lay1).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btnDate).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lay2).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txtClose).setVisibility(View.GONE);
			getView().findViewById(R.id.txt_search).setVisibility(View.VISIBLE);
			((EditText) getView().findViewById(R.id.txtSearchData)).setText("");
			break;
		case R.id.txt_search:
			getView().findViewById(R.id.txtSearchData).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lay1).setVisibility(View.GONE);
			getView().findViewById(R.id.btnDate).setVisibility(View.GONE);
			getView().findViewById(R.id.lay2).setVisibility(View.GONE);
			getView().findViewById(R.id.txtClose).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txt_search).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Calendar.add carries across month and year ends, e.g. going back from 1 March gives the last
	 * day of February.
	 */
	private void selectDatePrevious() {
		date.add(Calendar.DATE, -1);
		((Button) getActivity().findViewById(R.id.btnDate)).setText(CommonUtils.formatDateForDisplay(date.getTime()));
		load();
	}

	private void selectDateAdvance() {
		date.add(Calendar.DATE, +1);
		((Button) getActivity().findViewById(R.id.btnDate)).setText(CommonUtils.formatDateForDisplay(date.getTime()));
		load();
	}

	/**
	 * Opens a picker preset to the current day; only a confirmed pick changes date and reloads.
	 */
	private void selectDate() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(getMyActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				date.set(Calendar.YEAR, year);
				// The picker's month is zero based like Calendar.MONTH, so it is stored without
				// adjustment.
				date.set(Calendar.MONTH, monthOfYear);
				date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				((Button) getActivity().findViewById(R.id.btnDate)).setText(CommonUtils.formatDateForDisplay(date
						.getTime()));
				load();

			}

		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle(getResources().getString(R.string.track_date));
		datePickerDialog.show();
	}

	/**
	 * Rows without a user name are not opened; the detail screen gets the user id, name and the
	 * shown day in the same format used for the request.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserVisitBean cont = (UserVisitBean) parent.getItemAtPosition(position);
		if (cont != null && cont.getUserName() != null) {
			Intent oIntnt = new Intent(getAppActivity(), DcrDetailActivity.class);
			oIntnt.putExtra("userId", cont.getUserId());
			oIntnt.putExtra("reportDate", CommonUtils.format(date.getTime()));
			oIntnt.putExtra("userName", cont.getUserName());
			startActivity(oIntnt);
		}
	}

	/**
	 * Filtering runs in the background through Filter, and publishResults then replaces the
	 * adapter on the UI thread; a non-empty key hides the date controls and an empty key shows the
	 * search button again.
	 */
	@Override
	public void onTextChanged(CharSequence key, int arg1, int arg2, int arg3) {

		oAdapter.getFilter().filter(key);
		if (!CommonUtils.isEmpty(((EditText) getActivity().findViewById(R.id.txtSearchData)).getText().toString())) {
			getView().findViewById(R.id.lay1).setVisibility(View.GONE);
			getView().findViewById(R.id.btnDate).setVisibility(View.GONE);
			getView().findViewById(R.id.lay2).setVisibility(View.GONE);
			getView().findViewById(R.id.txtClose).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txt_search).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btnDate).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txtClose).setVisibility(View.GONE);
			getView().findViewById(R.id.txt_search).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	/**
	 * Case-insensitive substring search on user names over the fragment's lst; because it reads
	 * the field and not the adapter's list, each new key starts from the full result again.
	 */
	private class ValueFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence key) {
			FilterResults resAresults = new FilterResults();
			// An empty or null key skips matching and returns lst itself, so clearing the search
			// restores every row.
			if (key != null && key.length() > 0) {

				ArrayList<UserVisitBean> tempValue = new ArrayList<UserVisitBean>();
				for (int i = 0; i < lst.size(); i++) {
					// Example: the key "ra" matches both "Ravi" and "Kiran", since both names are
					// upper-cased before the contains check; users without a name never match.
					if (lst.get(i).getUserName() != null
							&& lst.get(i).getUserName().toUpperCase().contains(key.toString().toUpperCase())) {
						tempValue.add(lst.get(i));
					}
				}

				resAresults.count = tempValue.size();
				resAresults.values = tempValue;
			} else {
				resAresults.count = lst.size();
				resAresults.values = lst;
			}
			return resAresults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<UserVisitBean> val = (ArrayList<UserVisitBean>) results.values;
			oAdapter = new DcrAdapter(getMyActivity(), R.layout.list_user_visit_item, val);
			ListView oLV = (ListView) getView().findViewById(R.id.lstArea);
			oLV.setDividerHeight(0);
			oLV.setAdapter(oAdapter);
		}

	}

	public UserVisitActivity getMyActivity() {
		return (UserVisitActivity) getActivity();
	}

	/**
	 * Tab 0 closes this screen with a backward slide, tab 2 opens the search screen and closes
	 * this one; other tabs do nothing.
	 */
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		switch (tab.getPosition()) {

		case 0:
			getMyActivity().finish();
			getMyActivity().overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_left);
			break;

		case 2:
			startActivity(new Intent(getMyActivity(), SearchActivity.class));
			getMyActivity().finish();
			getMyActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			break;
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	/**
	 * Binds one row per user visit summary; the row's party visit list is built only when the user
	 * expands it.
	 */
	public class DcrAdapter extends ArrayAdapter<UserVisitBean> {
		int resourceId;
		Context context;
		ValueFilter vf = new ValueFilter();
		boolean hasLocationAccess = false;

		public DcrAdapter(Context context, int textViewResourceId, List<UserVisitBean> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			this.context = context;
			// The tracking permission is read once per adapter; since loads and searches build new
			// adapters, they refresh it.
			hasLocationAccess = getMyActivity().hasAccess("OP_TRACKING_REPORT");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep the texts, visibility and listeners of the user shown before, so
			// every branch below sets both text and visibility, and the listeners are set again.
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}

			final UserVisitBean cont = getItem(position);
			TextView lbl = (TextView) convertView.findViewById(R.id.lblvisitUser);

			lbl.setText(cont.getUserName());
			final TextView lblInTime = (TextView) convertView.findViewById(R.id.lblvisitInTime);
			final TextView lblOutTime = (TextView) convertView.findViewById(R.id.lblvisitOutTime);
			final TextView lblCurrentLoca = (TextView) convertView.findViewById(R.id.lblCurrentLoca);
			// Only users with the tracking permission see the current location area; this is
			// settled again further down from the location time.
			if (!getMyActivity().hasAccess("OP_TRACKING_REPORT"))
				convertView.findViewById(R.id.lyCurrentLocation).setVisibility(View.GONE);
			else
				convertView.findViewById(R.id.lyCurrentLocation).setVisibility(View.VISIBLE);

			if (!CommonUtils.isEmpty(cont.getIntime())) {
				lblInTime.setText(cont.getIntime() + " ");
			} else if (!CommonUtils.isEmpty(cont.getIntime())) {
				lblInTime.setText(cont.getIntime() + " ");
			} else {
				lblInTime.setText(R.string.attendance_na);
				lblInTime.setCompoundDrawables(null, null, null, null);
			}

			((TextView) convertView.findViewById(R.id.txtSummaryPTType)).setVisibility(View.VISIBLE);

			// Every row shows a party summary line, falling back to the no-report text when the
			// summary is empty.
			if (CommonUtils.isEmpty(cont.getPtSummary())) {
				((TextView) convertView.findViewById(R.id.txtSummaryPTType)).setText(R.string.no_report);
			} else {
				((TextView) convertView.findViewById(R.id.txtSummaryPTType)).setText(cont.getPtSummary());
			}

			if (CommonUtils.isEmpty(cont.getWorkTypeSummary())) {
				((TextView) convertView.findViewById(R.id.txtSummaryWTType)).setVisibility(View.GONE);
			} else {
				((TextView) convertView.findViewById(R.id.txtSummaryWTType)).setText(cont.getWorkTypeSummary());
				((TextView) convertView.findViewById(R.id.txtSummaryWTType)).setVisibility(View.VISIBLE);
			}

			if (cont.getOrderCount() > 0) {
				// Example: 3 orders worth 1500 for brand X give "Order:  3  :  Amount : 1500 :
				// Brand:X"; with no orders the line is cleared and hidden.
				String str = "Order:  " + cont.getOrderCount() + "  :  Amount : " + cont.getOrder() + " : Brand:"
						+ cont.getBrand();
				((TextView) convertView.findViewById(R.id.txtSummaryOrder)).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.txtSummaryOrder)).setText(str);
			} else {
				((TextView) convertView.findViewById(R.id.txtSummaryOrder)).setText("");
				((TextView) convertView.findViewById(R.id.txtSummaryOrder)).setVisibility(View.GONE);
			}

			// Example: 5 planned and 2 missed give "Plan: 5   Missed:2"; a plan count of zero or
			// less shows the no-planning text instead.
			if (cont.getPlan() > 0) {
				((TextView) convertView.findViewById(R.id.txtSummaryPlan))
						.setText("Plan: " + cont.getPlan() + "   Missed:" + cont.getMissed());
				((TextView) convertView.findViewById(R.id.txtSummaryPlan)).setVisibility(View.VISIBLE);
			} else {
				((TextView) convertView.findViewById(R.id.txtSummaryPlan)).setText(R.string.no_planning_done);
				((TextView) convertView.findViewById(R.id.txtSummaryPlan)).setVisibility(View.VISIBLE);
			}

			if (!CommonUtils.isEmpty(cont.getNextPlanning())) {
				((TextView) convertView.findViewById(R.id.txtSummaryNextPlan)).setText("Next Plan Created: "
						+ cont.getNextPlanning());
				((TextView) convertView.findViewById(R.id.txtSummaryNextPlan)).setVisibility(View.VISIBLE);
			} else {
				((TextView) convertView.findViewById(R.id.txtSummaryNextPlan)).setVisibility(View.GONE);
			}

			// Tapping the in time opens a map only when there is an in time and location access;
			// otherwise the old listener from a recycled row is removed.
			if (!CommonUtils.isEmpty(cont.getIntime()) && hasLocationAccess) {

				lblInTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// With both in and out points known the maps app shows a route from the in
						// point to the out point; with only the in point a geo URI marks that one
						// place.
						if (cont.getInLat() != null && cont.getInLang() != null && cont.getOutLat() != null
								&& cont.getOutLang() != null) {
							// Example: in point 12.9,77.6 and out point 13.0,77.7 give
							// saddr=12.9,77.6&daddr=13.0,77.7.
							String uri = "http://maps.google.com/maps?saddr=" + cont.getInLat() + ","
									+ cont.getInLang() + "&daddr=" + cont.getOutLat() + "," + cont.getOutLang();
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(intent);

						} else if (cont.getInLat() != null && cont.getInLang() != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("geo:0,0?q=" + cont.getInLat() + "," + cont.getInLang()));
							// A device without an app for geo URIs throws when starting the
							// activity, so the tap is then just logged.
							try {
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				lblInTime.setOnClickListener(null);
				lblInTime.setClickable(false);
			}

			// A missing out time keeps the label's space but hides it, so the row layout does not
			// shift.
			if (!CommonUtils.isEmpty(cont.getOutTime())) {
				lblOutTime.setText(cont.getOutTime() + " ");
				lblOutTime.setVisibility(View.VISIBLE);

			} else if (!CommonUtils.isEmpty(cont.getOutTime())) {
				lblOutTime.setText(cont.getOutTime() + " ");
			} else {
				lblOutTime.setVisibility(View.INVISIBLE);
			}

			if (hasLocationAccess) {

				lblOutTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same route logic as the in time, but the single-point fallback marks the
						// out point.
						if (cont.getInLat() != null && cont.getInLang() != null && cont.getOutLat() != null
								&& cont.getOutLang() != null) {
							String uri = "http://maps.google.com/maps?saddr=" + cont.getInLat() + ","
									+ cont.getInLang() + "&daddr=" + cont.getOutLat() + "," + cont.getOutLang();
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(intent);

						} else if (cont.getOutLat() != null && cont.getOutLang() != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("geo:0,0?q=" + cont.getOutLat() + "," + cont.getOutLang()));
							try {
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			final TextView lblCurrentAddress = (TextView) convertView.findViewById(R.id.lblCurrentAddress);
			// The address is cleared first so a recycled row does not keep the previous user's
			// address while the lookup runs.
			lblCurrentAddress.setText("");
			convertView.findViewById(R.id.lyCurrentLocation).setVisibility(View.GONE);
			if (hasLocationAccess && !CommonUtils.isEmpty(cont.getTime())) {
				convertView.findViewById(R.id.lyCurrentLocation).setVisibility(View.VISIBLE);
				lblCurrentLoca.setVisibility(View.VISIBLE);
				// Converts a 24-hour "H:mm" time into 12-hour form, e.g. "14:05" becomes "02:05
				// PM"; a time that does not parse leaves the label empty.
				SimpleDateFormat format = new SimpleDateFormat("H:mm", Locale.getDefault());
				String newDate = "";
				try {
					Date currentLoc = format.parse(cont.getTime());
					SimpleDateFormat format1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					newDate = format1.format(currentLoc);
				} catch (ParseException e) {
					newDate = "";
					e.printStackTrace();
				}
				lblCurrentLoca.setText(newDate);
				// 0.0 is passed as the fallback for each coordinate.
				double lat = CommonUtils.asDouble(cont.getLat(), 0.0d);
				double lng = CommonUtils.asDouble(cont.getLang(), 0.0d);

				// the tag lets the geocoder task check the row still shows these coordinates
				lblCurrentAddress.setTag(new Double[] { lat, lng });

				GeocoderTask task = new GeocoderTask(lblCurrentAddress, lat, lng);
				// execute runs the lookups one after another on AsyncTask's default serial
				// executor; only the label is passed, weakly held by the task.
				task.execute("");

			} else {
				lblCurrentLoca.setText("");
				lblCurrentLoca.setVisibility(View.GONE);
			}

			lblCurrentLoca.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			// Party rows from an earlier user are removed, so a bound row always starts collapsed.
			final LinearLayout ly = (LinearLayout) convertView.findViewById(R.id.LayPartyVisit);
			ly.removeAllViews();
			final ImageView imgView = (ImageView) convertView.findViewById(R.id.viewDetail);
			final ImageView menu = (ImageView) convertView.findViewById(R.id.img_menu);
			LinearLayout detailLayout = (LinearLayout) convertView.findViewById(R.id.layDetail);
			TextView txtView = (TextView) convertView.findViewById(R.id.txtVisitDetails);
			// The expand arrow only appears when the user has party visits; otherwise the row says
			// there are none.
			if (!cont.getLstParty().isEmpty()) {
				imgView.setVisibility(View.VISIBLE);
				if (cont.isShowDetail())
					txtView.setText(getMyActivity().getResources().getString(R.string.visit_details));
				else
					txtView.setText(getMyActivity().getResources().getString(R.string.touch_to_see_visit_details));
			} else {
				txtView.setText(getMyActivity().getResources().getString(R.string.no_visit_details));
				convertView.findViewById(R.id.viewDetail).setVisibility(View.GONE);
			}

			menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup offers details and tracking; tracking is hidden without the
					// tracking permission, checked again on every open.
					PopupMenu popupMenu = new PopupMenu(context, menu);
					popupMenu.getMenuInflater().inflate(R.menu.user_visit_list_menu, popupMenu.getMenu());
					if (!getMyActivity().hasAccess("OP_TRACKING_REPORT"))
						popupMenu.getMenu().findItem(R.id.action_track).setVisible(false);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.action_details:
								// The detail dialog gets the user id, the shown day and the user
								// name.
								DcrDetailDialogFragment dd = DcrDetailDialogFragment.createInstance(cont.getUserId(),
										date.getTime(), cont.getUserName());
								getMyActivity().showDialog(dd, "Visit Detail");
								return true;
							case R.id.action_track:
								Intent intent = new Intent(getMyActivity(), MapActivity.class);
								intent.putExtra("UID", cont.getUserId());
								// The Calendar itself goes into the intent as a Serializable, so
								// the map screen gets the shown day.
								intent.putExtra("date", date);
								intent.putExtra("username", cont.getUserName());
								startActivity(intent);
								return true;
							default:
								return onMenuItemClick(item);
							}
						}
					});

					popupMenu.show();
				}
			});

			imgView.setImageResource(R.drawable.ic_down);
			// Marks the user as collapsed so the next tap expands; this undoes any expanded state
			// left from an earlier binding.
			cont.setShowDetail(true);

			// The arrow and the whole detail area toggle the same way: an up arrow while expanded,
			// a down arrow after collapsing.
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cont.isShowDetail()) {
						imgView.setImageResource(R.drawable.ic_upp_24dp);
					} else {
						imgView.setImageResource(R.drawable.ic_down);
					}
					appendVisitDetail(cont, ly);
				}
			});
			detailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cont.isShowDetail()) {
						imgView.setImageResource(R.drawable.ic_upp_24dp);
					} else {
						imgView.setImageResource(R.drawable.ic_down);
					}

					appendVisitDetail(cont, ly);
				}

			});

			return convertView;
		}

		/**
		 * Toggles the party list of one user: showDetail true means collapsed, so the call expands
		 * and sets it false; a later call removes the rows and sets it true again.
		 */
		private void appendVisitDetail(final UserVisitBean cont, LinearLayout ly) {
			if (cont.isShowDetail()) {

				cont.setShowDetail(false);

				expView.clear();

				if (!cont.getLstParty().isEmpty()) {

					// Each party visit gets its own inflated row; inflating with a null parent
					// leaves layout params to the LinearLayout when the row is added.
					for (final PartyVisitBean vstBean : cont.getLstParty()) {

						LayoutInflater inflater = LayoutInflater.from(getMyActivity());

						final View itemView = inflater.inflate(R.layout.list_party_visit_item, null);
						((TextView) itemView.findViewById(R.id.lblreportDoc)).setText(vstBean.getPartyName());

						// Party type codes D, C and S pick the doctor, chemist and stockist icons;
						// any other code hides the icon but keeps its space.
						if ("D".equalsIgnoreCase(vstBean.getPartyType())) {
							((ImageView) itemView.findViewById(R.id.dcsIcon)).setImageResource(R.drawable.ic_doctor);
						} else if ("C".equalsIgnoreCase(vstBean.getPartyType())) {
							((ImageView) itemView.findViewById(R.id.dcsIcon)).setImageResource(R.drawable.ic_chemist);
						} else if ("S".equalsIgnoreCase(vstBean.getPartyType())) {
							((ImageView) itemView.findViewById(R.id.dcsIcon)).setImageResource(R.drawable.ic_stockiest);
						} else {
							((ImageView) itemView.findViewById(R.id.dcsIcon)).setVisibility(View.INVISIBLE);
						}

						PartyTypeBean selectedType = null;
						// A known party type id above zero replaces the icon with a badge showing
						// the first letter of the type label, e.g. a label "doctor" gives "D".
						if (vstBean.getPartyTypeId() != null && vstBean.getPartyTypeId() > 0) {
							selectedType = partyTypes.get(vstBean.getPartyTypeId());
						}
						if (selectedType != null) {
							itemView.findViewById(R.id.dcsIcon).setVisibility(View.GONE);
							itemView.findViewById(R.id.txtIconBg).setVisibility(View.VISIBLE);
							if (!CommonUtils.isEmpty(selectedType.getColorCode())) {
								// Color.parseColor throws on a code it cannot read; the badge then
								// keeps its default background.
								try {
									itemView.findViewById(R.id.txtIconBg).setBackgroundColor(
											Color.parseColor(selectedType.getColorCode()));
								} catch (Exception e) {

								}
							}
							((TextView) itemView.findViewById(R.id.txtIcon)).setText(selectedType.getLabel()
									.substring(0, 1).toUpperCase());
						}
						((TextView) itemView.findViewById(R.id.lblrepTime)).setText(CommonUtils.emptyIfNull(vstBean
								.getTime()));
						// A green tick marks a visited party and a red cross a missed one; the
						// calendar icon appears only for planned visits.
						if (vstBean.isVisited()) {
							((ImageView) itemView.findViewById(R.id.imgVisit)).setImageResource(R.drawable.chk_green);
						} else {
							((ImageView) itemView.findViewById(R.id.imgVisit)).setImageResource(R.drawable.cross_red);
						}
						if (vstBean.isPlan()) {
							((ImageView) itemView.findViewById(R.id.imgVisitPlan))
									.setImageResource(R.drawable.visit_calendar);
						} else {
							((ImageView) itemView.findViewById(R.id.imgVisitPlan)).setVisibility(View.INVISIBLE);
						}

						expView.put(vstBean.getId(), itemView);

						ly.addView(itemView);

					}

				}
			} else {
				ly.removeAllViews();
				cont.setShowDetail(true);
			}
		}

		/**
		 * Inflates without attaching to the parent, because the ListView adds the returned row
		 * itself.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			final LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View rowView = inflater.inflate(resourceId, parent, false);
			return rowView;
		}

		/**
		 * Each adapter returns its own ValueFilter, but all of them filter the fragment's lst.
		 */
		@Override
		public Filter getFilter() {
			return vf;
		}
	}

	/**
	 * Turns one coordinate pair into an address in the background and writes it into the row's
	 * address label if that row still shows the same pair.
	 */
	private class GeocoderTask extends AsyncTask<String, Void, Address> {

		private final WeakReference<TextView> tvRef;
		private final Double lat, lng;

		public GeocoderTask(TextView tv, double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
			// The weak reference lets a row that scrolled away and was dropped be freed while the
			// lookup is still running.
			this.tvRef = new WeakReference<TextView>(tv);
		}

		@Override
		protected Address doInBackground(String... params) {

			// Any lookup failure becomes a null result, which onPostExecute ignores, leaving the
			// label empty.
			try {
				return HttpUtils.getStringFromLocation(lat, lng);
			} catch (Exception ex) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Address address) {

			if (address == null) {
				return;
			}

			TextView currentTv = tvRef.get();
			if (currentTv == null) {
				return;
			}

			// skip the result if the row was recycled for other coordinates
			Double[] tag = (Double[]) currentTv.getTag();
			if (tag != null) {
				Double taskLat = tag[0];
				Double taskLng = tag[1];

				// The tag holds boxed Doubles, and equals compares their values; e.g. a row
				// rebound to 13.0,77.7 while a lookup for 12.9,77.6 runs fails this check and
				// keeps its own address.
				if (taskLat.equals(lat) && taskLng.equals(lng))
					currentTv.setText(address.getAddress());
			}

		}
	}

}
