/*
 * Lists parties (contacts) from the local database and lets the user narrow, sort and pick one.
 * SearchParam holds the filter and sort state and survives recreation through the instance bundle.
 * Each search goes through the adapter's filter: runQuery calls updateFilterAndParams, which turns
 * SearchParam, the search text and the current location into SQL. bindView then draws each row
 * using today's plan, DCR, check-in and check-out caches, which load() must fill before
 * performSearch runs. A tapped row either returns the party to the calling flow or opens its
 * detail screen.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ContactAddMclActivity;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.PartiesActionActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.activity.UserVisitActivity;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.file.CronUtils;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Hosting activity must be a SearchActivity, which every getMyActivity call casts to. The fragment
 * is itself the list's click listener and the search box's text watcher, so each keystroke re-runs
 * the query.
 */
public class SearchFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, TabLayout.OnTabSelectedListener {


	Set<Integer> selectedArea;
	String city;
	/**
	 * Area id from the "AREA" argument. It is read only on first creation, and when positive it
	 * replaces any area filter.
	 */
	int areaId;
	/**
	 * Party type of the highlighted type button. onSelectType checks "ADD_" access for this id and
	 * passes it to the add screen.
	 */
	int selectedPartyTypeId;
	List<IdValue> selectedType;
	ListView lstb;
	/**
	 * Current position used for distance sorting and the distance label. A value of zero or below
	 * is treated as unknown by updateFilterAndParams and getDistance.
	 */
	private double lat, lng;
	PartySearchAdapter partyAdapter;
	List<IdValue> lstCity;
	StringBuilder address;
	int workTypeId;
	Date reportDate;
	String planText;
	String str;
	String tdate;
	/**
	 * Maps a grade value (the "G" code values) to a day count parsed from param1. A count of 0,
	 * including text that does not parse, turns off the missed-visit rule for that grade.
	 */
	Map<String, Integer> gradeMap = new HashMap<String, Integer>();

	/**
	 * Filter and sort state for the party query. areas and types are synchronized sets because
	 * updateFilterAndParams locks them while reading, and it can run from
	 * runQueryOnBackgroundThread while dialogs on the UI thread change them.
	 */
	public static class SearchParam {
		static final int BY_NAME = 1;
		static final int BY_DISTANCE = 2;
		/**
		 * BY_PLAN is 0, the initial value of sortyBy, so a fresh SearchParam sorts by plan date
		 * until a location or the sort dialog changes it.
		 */
		static final int BY_PLAN = 0;
		static final int BY_LAST_VISIT = 3;
		static final int BY_GRADE = 4;
		static final int BY_RATING = 5;
		static final int BY_STATUS = 6;
		static final int BY_CODE = 7;
		String category;
		String ss;
		String warehouse;
		Set<Integer> areas = Collections.synchronizedSet(new HashSet<Integer>());
		Set<Integer> types = Collections.synchronizedSet(new HashSet<Integer>());
		boolean planned = false;
		Integer userId;
		boolean missedPlan;
		String city;
		boolean partyTypeId = false;
		boolean missed = false;
		boolean upcoming = false;
		Integer campaignId;
		boolean mapView;
		/**
		 * sortyBy picks the sort key (one of the BY_ constants). sorting is 0 for the normal
		 * direction and 1 for the reversed one, and the sort dialog flips it with XOR.
		 */
		int sortyBy = 0;
		int sorting = 0;
		Set<Integer> partyId = new HashSet<Integer>();
		String user;

		/**
		 * Clears every filter, including party types, but keeps the sort key and direction, search
		 * text, warehouse and map mode.
		 */
		public void reset() {
			areas.clear();
			types.clear();
			planned = false;
			userId = null;
			city = null;
			missed = false;
			upcoming = false;
			campaignId = null;
		}

		/**
		 * Same as reset but keeps types, so the selected party-type button stays applied while
		 * other filters are cleared.
		 */
		public void resetExceptType() {
			areas.clear();
			planned = false;
			userId = null;
			city = null;
			missed = false;
			upcoming = false;
			campaignId = null;
		}

		/**
		 * Only these fields go into the bundle, and empty sets, an empty city and a missing or
		 * non-positive user are skipped. upcoming, the sort settings and the search text are not
		 * written, so they return to defaults after recreation.
		 */
		public void persist(Bundle outState) {
			if (!areas.isEmpty()) {
				outState.putIntArray("areas", toIntArray(areas));
			}
			if (!types.isEmpty()) {
				outState.putIntArray("type", toIntArray(types));
			}
			if (!CommonUtils.isEmpty(city)) {
				outState.putString("city", city);
			}
			if (userId != null && userId > 0) {
				outState.putInt("userId", userId);

			}
			// planned and missed are always written. restore reads them with a false default, so
			// they round-trip even when false.
			outState.putBoolean("plan", planned);
			outState.putBoolean("missed", missed);
			if (campaignId != null) {
				outState.putInt("campaignId", campaignId);
			}
			// warehouse is written even when null. Nothing in restore reads it back;
			// createLayoutDynamically sets it again from the activity intent.
			outState.putString("warehouse", warehouse);

		}

		/**
		 * Fills the given instance e, not this; the caller passes the same object for both. Keys
		 * missing from the bundle leave e's defaults untouched.
		 */
		public void restore(SearchParam e, Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				e.planned = savedInstanceState.getBoolean("plan", false);
				e.missed = savedInstanceState.getBoolean("missed", false);
				int[] area = savedInstanceState.getIntArray("areas");
				if (area != null) {
					if (area.length > 0) {
						for (int ar : area) {
							e.areas.add(ar);
						}
					}
				}
				int[] types = savedInstanceState.getIntArray("type");
				if (types != null) {
					if (types.length > 0) {
						for (int a : types) {
							e.types.add(a);
						}
					}
				}

				String city = savedInstanceState.getString("city");
				if (!CommonUtils.isEmpty(city)) {
					e.city = city;
				}
				// A default of -1 marks an absent key. Only positive ids are restored, matching
				// persist, which never writes a non-positive user or campaign.
				int userId = savedInstanceState.getInt("userId", -1);
				if (userId > 0) {
					e.userId = userId;

				}
				int campid = savedInstanceState.getInt("campaignId", -1);
				if (campid > 0) {
					e.campaignId = campid;
				}

			}
		}

		public int getSortyBy() {
			return sortyBy;
		}

		public void setSortyBy(int sortyBy) {
			this.sortyBy = sortyBy;
		}

		public int getSorting() {
			return sorting;
		}

		public void setSorting(int sorting) {
			this.sorting = sorting;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public boolean isMissed() {
			return missed;
		}

		public void setMissed(boolean missed) {
			this.missed = missed;
		}

		public boolean isUpcoming() {
			return upcoming;
		}

		public void setUpcoming(boolean upcoming) {
			this.upcoming = upcoming;
		}

		public boolean isMapView() {
			return mapView;
		}

		public void setMapView(boolean isMapView) {
			this.mapView = isMapView;
		}

	}

	private SearchParam searchParam = new SearchParam();
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

	/**
	 * Base query. The plan column is the earliest tour_plan date from today onward, and "today" is
	 * fixed when this field is initialised, i.e. when the fragment object is created. #userId is a
	 * placeholder that updateFilterAndParams replaces on each query. "where 1=1" lets every filter
	 * clause start with " and".
	 */
	final String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,"
			+ "c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1, (Select MIN(plan_date) from tour_plan where party_id=c.remote_id  and plan_date>='"
			+ CommonUtils.format(Calendar.getInstance().getTime())
			+ "' And (user_id=#userId OR created_by=#userId) ) as plan, "
			+ "c.party_type_id, c.rating,c.party_status,c.specialization,c.status From contacts c  where 1=1";
	/**
	 * Shared query parameters, starting with an empty filter and name order. updateFilterAndParams
	 * always writes the ORDER BY here, and showMapView passes this object to the activity.
	 */
	SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(sql, " ", " c.first_name collate nocase");

	/**
	 * Party ids with a DCR today. load only adds to this set, like the check-in and check-out sets
	 * below; bindView reads them for the row icon and colour strip.
	 */
	private final Set<Integer> dcrToday = new HashSet<Integer>();
	/**
	 * Today's plan keyed by party id. Unlike the sets, loadPlan replaces it whole, so choosing
	 * another user swaps in that user's plan.
	 */
	private final HashMap<Integer, String> planToday = new HashMap<Integer, String>();
	private final Set<Integer> checkInToday = new HashSet<Integer>();
	private final Set<Integer> checkOutToday = new HashSet<Integer>();

	String areas = "";
	String userTypes = "";
	private String action = "";
	/**
	 * True once the count label has been updated for the latest query. updateCount sets it back to
	 * false after each query so that the next bindView writes resultCount into the label once.
	 */
	private Boolean updateCount = false;
	private int resultCount = 0;
	/**
	 * Index preselected in the sort dialog, or -1 for none. It follows the dialog's label order,
	 * not the BY_ constants.
	 */
	int checked=-1;
	public boolean fromOrder=false;
	List<IdValue> partyType = new ArrayList<IdValue>();
	int mLastFirstVisibleItem = -1;
	boolean mIsScrollingUp = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// A restored instance takes action and filters from the bundle; a fresh one takes action
		// and area from the arguments. Both read the report date and work type from the arguments.
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			action = savedInstanceState.getString("action");
			searchParam = new SearchParam();
			searchParam.restore(searchParam, savedInstanceState);
			if (this.getArguments() != null) {
				reportDate = CommonUtils
						.toDate(this.getArguments().getString("reportdate"));
				workTypeId = getArguments().getInt("work_type");
			}
		} else {
			if (this.getArguments() != null) {
				action = this.getArguments().getString("action");
				areaId = this.getArguments().getInt("AREA");
				reportDate = CommonUtils
						.toDate(this.getArguments().getString("reportdate"));
				workTypeId = getArguments().getInt("work_type");
			}

		}

		// For example, AREA=12 on first creation leaves areas as {12}. On recreation areaId stays
		// 0 and the restored areas are kept.
		if (areaId > 0) {
			searchParam.areas.clear();
			searchParam.areas.add(areaId);
		}


		address = new StringBuilder();
		// Must be filled before the first search, because the missed filter and the red last-visit
		// text in bindView both read gradeMap.
		List<CodeValue> gradeCodes = getDbService().getCodeValue("G");
		for (CodeValue code : gradeCodes) {
			gradeMap.put(code.getValue(),
					CommonUtils.asInt(code.getParam1(), 0));
		}


		setHasOptionsMenu(true);
		if(getArguments()!=null) {
			// Order flow is detected from the argument, not the activity intent. It hides the
			// select menu item and drops non-orderable types from the buttons.
			fromOrder = getArguments().getString("action") != null ? getArguments().getString("action").equals("orderFlow") : false;
		}

		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		getMyActivity().setSupportActionBar(toolbar);
		getMyActivity().getSupportActionBar().setTitle(getMyActivity().getResources().getString(R.string.parties));
		getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
		getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
		getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);

		// Up navigation pops this fragment's back stack and finishes the activity when the stack
		// count reads zero.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getMyActivity().getSupportFragmentManager();
				fm.popBackStack();
				if (fm.getBackStackEntryCount() == 0) {
					getMyActivity().finish();

				}
			}
		});

		// Starts with no cursor; rows arrive only when performSearch triggers the adapter's filter
		// and runQuery returns a cursor. The activity is passed as the DbProvider.
		partyAdapter = new PartySearchAdapter(this.getAppContext(),
				R.layout.list_item_search, null, new String[] { "_id" },
				new int[] { android.R.id.text1 }, sqlParam);
		final ListView listView = (ListView) getView().findViewById(R.id.lst_party);
		listView.setAdapter(partyAdapter);
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		EditText txt = ((EditText) getView().findViewById(R.id.txtSearch));
		txt.addTextChangedListener(this);
		// Setting the text fires onTextChanged, which runs a search with the restored text.
		if (!CommonUtils.isEmpty(searchParam.ss)) {
			txt.setText(CommonUtils.emptyIfNull(searchParam.ss));
		}
		// If a cached location exists, the default sort becomes distance. This overrides BY_PLAN
		// on every creation.
		Double[] loc = GPSTracker.getTracker(this.getMyActivity().getMyApp())
				.getLastBestLocation();
		if (loc != null) {
			lat = loc[0];
			lng = loc[1];
			searchParam.sortyBy = SearchParam.BY_DISTANCE;
		}
		// load fills partyTypes before canAdd below reads it; with an empty map canAdd returns
		// false and the add button is hidden.
		load();
		getMyActivity().hideSoftKeyboard();

		ImageView imgSorting = (ImageView) getView().findViewById(
				R.id.action_sorting);
		imgSorting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectsorting();
			}

		});

		FloatingActionButton fob = (FloatingActionButton) getView().findViewById(R.id.action_button);
		if (canAdd()) {
			fob.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAdd();
				}
			});
		} else {
			fob.setVisibility(View.GONE);
		}
		// Related-party picking skips the type buttons and the long-press action screen.
		// createLayoutDynamically also selects the first type and applies it as a filter.
		if (!"relatedParty".equalsIgnoreCase(action)) {

			createLayoutDynamically(fromOrder);

			listView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Intent i = new Intent(getMyActivity(), PartiesActionActivity.class);
					startActivity(i);
					return true;
				}
			});
		}
		// For related-party picking, results are limited to the party type passed in the
		// arguments, the title shows that type's label and the bottom bar is hidden.
		if(getArguments() != null && "relatedParty".equalsIgnoreCase(action)) {
			long partyType = getArguments().getLong("partyType");
			PartyTypeBean bean = getDbService().getPartyTypesById((int)partyType);
			searchParam.types.add((int)partyType);
			getMyActivity().getSupportActionBar().setTitle(bean.getLabel());
			((BottomNavigationView) getMyActivity().findViewById(R.id.ll_bottom_bar)).setVisibility(View.GONE);
		} else {
			((BottomNavigationView) getMyActivity().findViewById(R.id.ll_bottom_bar)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(MenuItem menuItem) {
					return onOptionsItemSelected(menuItem);
				}
			});
		}

		slideDown = AnimationUtils.loadAnimation(getMyActivity(), R.anim.slide_down);
		slideUp = AnimationUtils.loadAnimation(getMyActivity(), R.anim.slide_up);
	}

	Animation slideDown, slideUp;
	@Override
	public void onResume() {
		super.onResume();
	}
	private void onAdd() {
		onSelectType();
	}

	/**
	 * The add button is offered when the user has "ADD_<id>" access for at least one known party
	 * type. It is never offered in related-party mode.
	 */
	private boolean canAdd() {
		if ("relatedParty".equalsIgnoreCase(action)) {
			return false;
		}
		for (Integer types : partyTypes.keySet()) {
			if (getMyActivity().hasAccess("ADD_" + types)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Refuses with an access error unless the user may add the currently selected type. Otherwise
	 * it opens the add screen preset to that type.
	 */
	@SuppressWarnings("deprecation")
	public void onSelectType() {
		if (!getMyActivity().hasAccess("ADD_" + selectedPartyTypeId)) {
			DialogHelper.showError(
			        this.getMyActivity(),
					getResources().getString(R.string.access_denied),
					getResources().getString(R.string.dont_have_access_for_party_creation));
			return;
		}
		Intent intent = new Intent(getMyActivity(), ContactAddMclActivity.class);
		intent.putExtra("partyTypeId", selectedPartyTypeId);
		start(intent);
		getMyActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	protected void start(Intent intent) {
		startActivity(intent);
		getMyActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * ss is read after persist has already written the bundle, so the search text stays only on
	 * this SearchParam object and is not stored in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("action", this.action);
		searchParam.persist(outState);
		if (getView() != null && getView().findViewById(R.id.txtSearch) != null) {
			searchParam.ss = CommonUtils.getString((TextView) getView().findViewById(R.id.txtSearch));
		}
	}

	/**
	 * Posting defers load to a later main-thread turn instead of running it inside onStart.
	 * Together with the call in onActivityCreated, a first start loads twice; the caches only
	 * grow, so repeated loads keep earlier ids.
	 */
	@Override
	public void onStart() {
		super.onStart();
		new Handler(Looper.getMainLooper())
				.post(new Runnable() {
					@Override
					public void run() {
						load();
					}
				});
	}

	/**
	 * Replaces the plan map with the given user's plan for today, so no entries from a previously
	 * chosen user remain.
	 */
	private void loadPlan(Long userId) {
		planToday.clear();
		planToday.putAll(getDbService().getTodayPlan(
				Calendar.getInstance().getTime(), userId));
	}

	/**
	 * Skips all work when the fragment is detached, being removed or has no activity. The caches
	 * are filled before performSearch so that rows bound by the resulting query can see them.
	 */
	private void load() {
		if (this.getMyActivity() == null || this.isDetached() || this.isRemoving()) {
			return;
		}
		loadPlan(this.getMyActivity().getMyApp().getSessionHandler().getUserId());
		dcrToday.addAll(getDbService().getTodayDcr(
				Calendar.getInstance().getTime()));
		checkInToday.addAll(getDbService().getTodayCheckIn(
				Calendar.getInstance().getTime()));
		checkOutToday.addAll(getDbService().getTodayCheckOut(
				Calendar.getInstance().getTime()));
		partyTypes.putAll(getDbService().getPartyTypesMap());
		performSearch();
	}
	
	
	 
	/**
	 * Uses the cached fix when there is one; otherwise it asks the tracker for a fix and searches
	 * when it arrives. The callback checks getView because the fragment may have lost its view by
	 * then. A null fix leaves the coordinates unchanged and runs no search.
	 */
	private void onLocation() {
		GPSTracker tracker = GPSTracker.getTracker(getMyActivity().getMyApp());
		Double[] lastLocation = tracker.getLastBestLocation();
		if (lastLocation == null) {
			tracker.getBestLocation(new GPSTracker.LocationCallBack() {

				@Override
				public void onLocation(Location location) {

					if (location != null) {
						lat = location.getLatitude();
						lng = location.getLongitude();

						if (getView() != null) {
							performSearch();
						}
					}

				}
			});

		} else {
			lat = lastLocation[0];
			lng = lastLocation[1];

			performSearch();
		}

	}

	/**
	 * Returns the same object as getMyActivity. It is used where the adapter needs a DbProvider.
	 */
	public SearchActivity getAppContext() {
		return (SearchActivity) getActivity();
	}

	public SearchActivity getMyActivity() {
		return (SearchActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_fragment, container, false);
	}



	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btnUserFilter) {
			selectUser();

		}
	}

	/**
	 * Builds a query for parties whose preferred call days match a standard tour-plan code. Each
	 * standard's param1 is given to CronUtils with the current time and tDate. For each match it
	 * adds "preferred_call_days like ('%' || 'V' || '%')", joined by " or ". A standard whose
	 * expression throws is printed and skipped. With no matches it returns an empty string, so no
	 * clause is added.
	 */
	private String getStandardTpSQL(Date tDate) {
		List<CodeValue> tpStandards = getDbService().getAllStandards();
		StringBuilder sb = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		int count = 0;
		for (CodeValue tp : tpStandards) {
			try {
				CronUtils cron = new CronUtils(tp.getParam1());
				if (cron.isSatisfiedBy(cal.getTime(), tDate)) {
					count++;
					if (count > 1) {
						sb.append(" or ");
					}
					sb.append(" preferred_call_days like ('%' ||  '"
							+ tp.getValue() + "' || '%')");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (sb.length() > 0) {
			StringBuilder query = new StringBuilder();
			query.append("Select remote_id from contacts where ");
			query.append(sb.toString());
			return query.toString();
		}
		return "";
	}

	/**
	 * Builds the ORDER BY and WHERE parts from searchParam, the location and the typed text. The
	 * ORDER BY always goes to the field sqlParam, while the SQL text and filter go to param. sql
	 * is a local copy of the template, so the #userId placeholder is present again on every call.
	 */
	private void updateFilterAndParams(CharSequence charSequence,
			SearchAdapter.SqlParam param) {
		String sql = this.sql;
		// Distance sort needs both coordinates above zero. With sortyBy 2 and lat 0, none of the
		// branches below matches, so the final else orders by name. Rows without latitude sort
		// last. Others are ranked by |dlat|+|dlng| in degrees, with name as the tie-break.
		if (searchParam.getSortyBy() == SearchParam.BY_DISTANCE && lat > 0
				&& lng > 0) {
			sqlParam.setOrderBy(" case when c.lat is null then 1 else "
					+ " abs(c.lat - (" + lat + ")) + abs( c.lng - (" + lng
					+ ")) end, c.first_name");

		} else if (searchParam.getSortyBy() == SearchParam.BY_PLAN) {
			// Direction 0 puts rows without a plan after dated ones, earliest first. Direction 1
			// is plain descending.
			sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " plan IS NULL, plan  " : " plan desc");

		} else if (searchParam.getSortyBy() == SearchParam.BY_LAST_VISIT) {
			sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " last_visit_date IS NULL, last_visit_date  " : " last_visit_date desc");
		} else if (searchParam.getSortyBy() == SearchParam.BY_GRADE) {
			// For grade, status and code the NULL-placement term goes with direction 1, and
			// direction 0 is a plain ascending sort.
			sqlParam.setOrderBy(searchParam.getSorting() == 1 ? " c.category IS NOT NULL, c.category desc " : "c.category ");
		} else if (searchParam.getSortyBy() == SearchParam.BY_RATING) {
			sqlParam.setOrderBy(searchParam.getSorting() == 1 ? " c.rating IS NULL, c.rating desc " : " c.rating ");
		} else if (searchParam.getSortyBy() == SearchParam.BY_STATUS) {
			sqlParam.setOrderBy(searchParam.getSorting() == 1 ? " c.party_status IS NOT NULL, c.party_status desc " : "c.party_status ");
		} else if (searchParam.getSortyBy() == SearchParam.BY_CODE) {
			sqlParam.setOrderBy(searchParam.getSorting() == 1 ? " c.party_code IS NOT NULL, c.party_code desc " : "c.party_code ");
		} else {
			sqlParam.setOrderBy(searchParam.getSorting() == 0 ? " c.first_name collate nocase asc" : " c.first_name collate nocase desc");
		}
		StringBuilder sb = new StringBuilder();
		String todayDate = CommonUtils.format(Calendar.getInstance().getTime());
		// Clears the shared object's filter as well. When param is that same object,
		// setFilterCondition at the end overwrites it anyway.
		sqlParam.setFilterCondition(" ");
		// Planned and upcoming both keep parties with a tour plan, a DCR entry or a visit today,
		// plus parties matched by a standard call day. Upcoming moves only the standard-call check
		// 7 days ahead; the tour_plan, DCR and visit parts still use today.
		if (searchParam.planned || searchParam.upcoming) {

			String tDSql = "Select party_id from tour_plan where plan_date = '"
					+ todayDate
					+ "'  UNION ALL Select dc.contact_id from  dcr inner join dcr_contact dc ON(dcr._id=dc.dcr_id) Where dcr.dcr_date='"
					+ todayDate
					+ "'  UNION ALL Select party_id from party_visit Where visit_date='"
					+ todayDate + "'";

			Calendar cal = Calendar.getInstance();
			if (searchParam.upcoming) {
				cal.add(Calendar.DAY_OF_YEAR, 7);
			}
			String standardTP = getStandardTpSQL(cal.getTime());
			if (standardTP != null && standardTP.length() > 0) {
				tDSql += "UNION ALL " + standardTP;
			}

			sb.append(" and c.remote_id IN(" + tDSql + " )");
		}

		// Missed keeps parties not visited within their grade's interval. Example: a grade with 30
		// days yields "(c.category='X' And (c.last_visit_date is null OR c.last_visit_date
		// <='<today-30>'))", and grades are OR-ed together. Grades of 0 days are skipped, and if
		// none remain no clause is added. The order is forced to most recent visit first,
		// replacing the chosen sort.
		if (searchParam.missed) {
			StringBuilder missedSb = new StringBuilder();
			Calendar lastDate = null;
			for (Map.Entry<String, Integer> entry : gradeMap.entrySet()) {
				if (entry.getValue() <= 0) {
					continue;
				}
				lastDate = Calendar.getInstance();
				lastDate.add(Calendar.DAY_OF_YEAR, (entry.getValue()) * -1);
				if (missedSb.length() > 0) {
					missedSb.append(" OR ");
				}
				missedSb.append("(");
				missedSb.append("c.category='");
				missedSb.append(entry.getKey());
				missedSb.append("'");
				missedSb.append("  And (c.last_visit_date is null OR c.last_visit_date <='");
				missedSb.append(CommonUtils.format(lastDate.getTime()));
				missedSb.append("')");
				missedSb.append(")");

			}
			if (missedSb.length() > 0) {
				sb.append(" And (");
				sb.append(missedSb.toString());
				sb.append(")");
			}
			sqlParam.setOrderBy(" last_visit_date desc");
		}

		// Selected areas take precedence, and the city is used only when no area is selected.
		synchronized (searchParam.areas) {
			if (searchParam.areas.size() > 0) {
				sb.append(" and c.area_id IN("
						+ CommonUtils.appendForSql(searchParam.areas) + ")");
			} else if (!CommonUtils.isEmpty(searchParam.city)) {
				sb.append(" and c.city IN(" + toSqlParam(searchParam.city, "", "") + ")");
			}
		}

		synchronized (searchParam.types) {
			if (searchParam.types.size() > 0) {

				sb.append(" and c.party_type_id IN("
						+ CommonUtils.appendForSql(searchParam.types) + ")");
			}
		}

		if (searchParam.campaignId != null && searchParam.campaignId > 0) {
			sb.append(" and c.remote_id IN(Select party_id from campaign_party where campaign_id="
					+ searchParam.campaignId + ")");
		}
		// A chosen user fills the plan subquery with that user and also limits rows to that user's
		// parties in user_party. With no user chosen, the session user fills the placeholder and
		// no party restriction is added.
		if ((searchParam.userId != null) && (searchParam.userId > 0)) {
			sql = sql.replace("#userId", searchParam.userId + "");
			sb.append(" and c.remote_id IN(Select party_id from user_party where user_id="
					+ searchParam.userId + ")");
		} else {
			sql = sql.replace("#userId",this.getMyActivity().getMyApp().getSessionHandler().getUserId() + "");
		}

		// warehouse comes from the activity intent in createLayoutDynamically. An empty value adds
		// no clause.
		if (!CommonUtils.isEmpty(searchParam.warehouse)) {
			sb.append(" and warehouse=" + toSqlParam(searchParam.warehouse, "", ""));
		}
		// Name and typed text match anywhere; every other column matches at the start. For "ab":
		// first_name LIKE '%ab%', area LIKE 'ab%'. The alternatives are OR-ed inside one bracket
		// and that group is AND-ed with the other filters.
		if (!TextUtils.isEmpty(charSequence)) {
			String userFilter = charSequence.toString();
			sb.append(" and (upper(c.first_name) LIKE"
					+ toSqlParam(userFilter, "%", "%")
					+ " OR upper(c.area) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.city) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.party_code) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.clinic_name) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.category) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.specialization) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.address1) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.contact_person) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.contact_no) LIKE "
					+ toSqlParam(userFilter, "", "%")
					+ " OR upper(c.mobile) LIKE "
					+ toSqlParam(userFilter, "", "%") + ")");
		}

		param.setSql(sql);
		param.setFilterCondition(sb.toString());

	}



	/**
	 * Wraps text in single quotes with an optional prefix and suffix. For example ("ab", "%", "%")
	 * gives '%ab%' and ("O'Neil", "", "%") gives 'O''Neil%'.
	 */
	private String toSqlParam(String txt, String prefix, String suffix) {
		StringBuilder sb = new StringBuilder();
		sb.append("'");
		sb.append(prefix);
		// quotes are doubled so the text stays inside the SQL literal
		sb.append(txt.replace("'", "''"));
		sb.append(suffix);
		sb.append("'");
		return sb.toString();
	}

	/**
	 * Opens the visit screen for a contact in the activity's content area, returning its result to
	 * the given fragment.
	 */
	public void openVisitFragment(AbstractFragment fragment, int contactId) {
		Bundle args = new Bundle();
		args.putInt("contactid", contactId);
		this.getMyActivity()
				.openFragmentForResult(android.R.id.content,
						VisitFragment.class, args, "visitDetail", fragment);
	}

	 
	/**
	 * The branch is chosen by the hosting activity's intent extra "action", not by the fragment's
	 * action field. Flows that return a result finish the activity. The default branch opens party
	 * details and keeps the list open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Cursor row = (Cursor) parent.getItemAtPosition(pos);
		ContactData party = ContactListMapper.mapContactData(row);

		String fromActivity = null;
		if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
			fromActivity = getActivity().getIntent().getExtras().getString("action");
		}
		Intent returnIntent ;
		// DCR flow returns the work type and report date received in the arguments together with
		// the party's remote id.
		if ("dcr".equalsIgnoreCase(fromActivity)) {
			returnIntent = new Intent("dcr");
			returnIntent.putExtra("work_type", workTypeId);
			returnIntent.putExtra("contactid", party.getRemoteId());
			returnIntent.putExtra("reportdate", CommonUtils.format(reportDate));
			returnIntent.putExtra("search", 0);
			getMyActivity().setResult(Activity.RESULT_OK, returnIntent);
			getMyActivity().finish();
		}else if ("relatedParty".equalsIgnoreCase(fromActivity)) {
			returnIntent = new Intent("relatedParty");
			returnIntent.putExtra("contactid", party.getRemoteId());
			returnIntent.putExtra("contact", party.getName());
			getMyActivity().setResult(Activity.RESULT_OK, returnIntent);
			getMyActivity().finish();
		}else if ("orderFlow".equalsIgnoreCase(fromActivity)) {
			returnIntent = new Intent(getMyActivity(), OrderActivity.class);
			returnIntent.putExtra("contactid", party.getRemoteId());
			returnIntent.putExtra("search", true);
			getMyActivity().setResult(Activity.RESULT_OK, returnIntent);
			getMyActivity().finish();
		}else if ("quotationFlow".equalsIgnoreCase(fromActivity)) {
			returnIntent = new Intent(getMyActivity(), QuotationProductActivity.class);
			returnIntent.putExtra("contactid", party.getRemoteId());
			returnIntent.putExtra("search", true);
			returnIntent.putExtra("supplierTypeId", getMyActivity().getIntent().getIntExtra("supplierTypeId",0));
			startActivity(returnIntent);
			getMyActivity().finish();
		} else {
			returnIntent = new Intent(getMyActivity(), PartyDetailActivity.class);
			returnIntent.putExtra("contactid", party.getRemoteId());
			returnIntent.putExtra("contact", party.getName());
			startActivity(returnIntent);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Every text change starts a new filter. The text sent to the filter is read from the box
	 * inside performSearch, not taken from s.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		performSearch();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	 
	/**
	 * Returns 0 unless both the party and the current position have positive coordinates; bindView
	 * hides the distance label for 0.
	 */
	private double getDistance(double lat1, double lng1)

	{
		double dist = 0.0;
		double lat2 = lat1;
		double lng2 = lng1;
		if (lat2 > 0 && lng2 > 0 && lat > 0 && lng > 0) {
			dist = distance(lat, lng, lat2, lng2);

		}

		return dist;
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/**
	 * Great-circle distance in kilometres by the spherical law of cosines. The arc in degrees is
	 * times 60 nautical miles, times 1.1515 statute miles, times 1.609344 km, so 1 degree of arc
	 * is about 111.19 km. Any zero coordinate counts as missing and gives 0. Identical points give
	 * acos(1)=0.
	 */
	public static double distance(double lat1, double lng1, double lat2,
			double lng2) {
		double dist = 0.0;
		if (lat1 != 0 && lng1 != 0 && lat2 != 0 && lng2 != 0) {
			double theta = lng1 - lng2;
			dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
					+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
					* Math.cos(deg2rad(theta));
			dist = Math.acos(dist);
			dist = rad2deg(dist);
			dist = dist * 60 * 1.1515;
			dist = dist * 1.609344;

		}
		return dist;
	}

	/**
	 * Clear and user items are always shown; plan and missed are hidden. The select item is hidden
	 * in the order flow.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.menu_search, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
		menu.findItem(R.id.action_clear).setVisible(true);
		menu.findItem(R.id.action_plan).setVisible(false);
		menu.findItem(R.id.missed_parties).setVisible(false);

		if (searchParam.planned) {
			menu.findItem(R.id.action_plan).setIcon(
					R.drawable.ic_event_available_cyan_700_24dp);

		}
		if(fromOrder){
			menu.findItem(R.id.action_select).setVisible(false);
		}
		menu.findItem(R.id.action_user).setVisible(true);
	}

	/**
	 * Each filter toggle first clears the other filters but keeps the party type, so at most one
	 * of missed, upcoming and planned is active after a tap. Every item reports as handled,
	 * including unknown ones, because the method always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		//hide keyboard when search
		getAppActivity().hideSoftKeyboard();

		switch (item.getItemId()) {
		case R.id.action_select:
			Intent i = new Intent(getMyActivity(), PartiesActionActivity.class);
			startActivity(i);
			return true;
		case R.id.missed_parties:

			// The menu item's checked state mirrors searchParam.missed, so a second tap turns the
			// filter off.
			if (searchParam.missed) {
				searchParam.resetExceptType();
				searchParam.missed = false;
				item.setChecked(false);
			} else {
				searchParam.resetExceptType();
				searchParam.missed = true;
				item.setChecked(true);

			}
			performSearch();
			return true;

		case R.id.action_map_list:
			showMapView();
			break;
		case R.id.action_upcoming:

			if (searchParam.upcoming) {
				searchParam.resetExceptType();
				searchParam.upcoming = false;
				item.setIcon(R.drawable.ic_event_available_white_24dp);
				item.setChecked(false);
			} else {
				searchParam.resetExceptType();
				searchParam.upcoming = true;
				item.setIcon(R.drawable.ic_event_available_cyan_700_24dp);
				item.setChecked(true);

			}
			performSearch();

			break;
		case R.id.action_plan:
			BottomNavigationView bottomBar = (BottomNavigationView) getMyActivity().findViewById(R.id.ll_bottom_bar);
			if (searchParam.planned) {
				searchParam.resetExceptType();
				searchParam.planned = false;
				item.setIcon(R.drawable.ic_event_available_white_24dp);
				item.setChecked(false);
			} else {
				searchParam.resetExceptType();
				searchParam.planned = true;
				item.setIcon(R.drawable.ic_event_available_cyan_700_24dp);
				item.setChecked(true);
			}
			performSearch();
			break;
		case R.id.action_area:
			selectCity();

			break;
		case R.id.action_user:
			selectUser();
			break;
		case R.id.action_clear:
			searchParam.resetExceptType();
			performSearch();
			break;
		case R.id.action_filter:
			UserFilter();
			break;
		case R.id.action_campaign:
			selectCampaign();
			break;

		default:
			break;

		}
		return true;

	}

	 
	/**
	 * Like onOptionsItemSelected but uses reset, which also clears party types. It always returns
	 * false.
	 */
	public boolean onBottomOptionsItemSelected(MenuItem item) {
		getAppActivity().hideSoftKeyboard();
		switch (item.getItemId()) {
			case R.id.action_select:
				Intent i = new Intent(getMyActivity(), PartiesActionActivity.class);
				startActivity(i);
				break;
			case R.id.missed_parties:

				if (searchParam.missed) {
					searchParam.reset();
					searchParam.missed = false;
				} else {
					searchParam.reset();
					searchParam.missed = true;

				}
				performSearch();
				break;

			case R.id.action_map_list:
				showMapView();
				break;

			case R.id.action_plan:

				if (searchParam.planned) {
					searchParam.reset();
					searchParam.planned = false;
					item.setIcon(R.drawable.ic_event_available_white_24dp);
				} else {
					searchParam.reset();
					searchParam.planned = true;
					item.setIcon(R.drawable.ic_event_available_cyan_700_24dp);
				}
				performSearch();
				break;
			case R.id.action_user:
				selectUser();
				break;
			case R.id.action_clear:
				searchParam.reset();
				performSearch();
				break;
			case R.id.action_filter:
				UserFilter();
				break;
			case R.id.action_area:
				selectCity();
				break;

			default:
				break;

		}
		return false;

	}

	/**
	 * The dialog's labels are matched by text, not by position, so the checked index set in each
	 * branch must follow this array's order. Picking the current key again flips the direction: by
	 * name at 0 becomes 1. Picking a new key starts at 0.
	 */
	private void selectsorting() {
	    final String[] listItem=new String[]{getString(R.string.by_name),getString(R.string.by_distance),getString(R.string.by_last_visit),
				getString(R.string.by_plan),getString(R.string.by_grade),getString(R.string.by_rating),getString(R.string.by_status),getString(R.string.by_code)};

		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
      alertadd.setTitle(getMyActivity().getResources().getString(R.string.sorting));


       alertadd.setSingleChoiceItems(listItem,checked, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

					if (listItem[which].equals(getString(R.string.by_name))) {
						searchParam.setSorting(searchParam.BY_NAME == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_NAME);
						checked = 0;
						performSearch();
					} else if (listItem[which].equals(getString(R.string.by_distance))){
						searchParam.setSorting(searchParam.BY_DISTANCE == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_DISTANCE);
						checked = 1;
						// Distance goes through onLocation, so the search runs only once
						// coordinates are known.
						onLocation();
					}
					else if (listItem[which].equals(getString(R.string.by_last_visit))){
						searchParam.setSorting(searchParam.BY_LAST_VISIT == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_LAST_VISIT);
						checked = 2;
						performSearch();
					}
					else if (listItem[which].equals(getString(R.string.by_plan))){
						searchParam.setSorting(searchParam.BY_PLAN == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_PLAN);
						checked = 3;
						performSearch();
					}
					else if (listItem[which].equals(getString(R.string.by_grade))){
						searchParam.setSorting(searchParam.BY_GRADE == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_GRADE);
						checked = 4;
						performSearch();
					}
					else if (listItem[which].equalsIgnoreCase(getString(R.string.by_rating))){
						searchParam.setSorting(searchParam.BY_RATING == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_RATING);
						checked = 5;
						performSearch();
					}
					else if (listItem[which].equalsIgnoreCase(getString(R.string.by_status))){
						searchParam.setSorting(searchParam.BY_STATUS == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_STATUS);
						checked = 6;
						performSearch();
					}
					else if (listItem[which].equalsIgnoreCase(getString(R.string.by_code))){
						searchParam.setSorting(searchParam.BY_CODE == searchParam.getSortyBy() ? searchParam.getSorting() ^ 1 : 0);
						searchParam.setSortyBy(searchParam.BY_CODE);
						checked = 7;
						performSearch();
					}


                }
            });
           alertadd.create().show();

	}

	/**
	 * With a single city the list is skipped and only the city field is set before the area dialog
	 * opens; searchParam.city is not set on that path. The preselected row is found by a
	 * case-insensitive match of the current city against the capitalised labels.
	 */
	private void selectCity() {

		final List<AreaMaster> lstCity = getDbService().getCity(
				null, null);

		if (lstCity.size() == 1) {
			city = lstCity.get(0).getValue();
			selectArea();
			return;
		}

		String[] values = new String[lstCity.size()];
		int o = -1;
		for (int i = 0; i < lstCity.size(); i++) {
			values[i] = CommonUtils.capitalizeString(lstCity.get(i)
					.getValue());
			if (StringUtils.equalsIgnoreCase(city, values[i])) {
				o = i;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(getMyActivity().getResources().getString(R.string.select_city)).setSingleChoiceItems(values, o,
				new DialogInterface.OnClickListener() {
					// Tapping the current city again clears the field, searches that whole city
					// with areas cleared and skips the area dialog. Any other city is stored and
					// the area dialog opens for it.
					public void onClick(DialogInterface dialog, int which) {
						if (StringUtils.equalsIgnoreCase(city, lstCity
								.get(which).getValue())) {
							city = null;
							searchParam.city = (lstCity.get(which).getValue());
							searchParam.areas.clear();
							performSearch();

						} else {
							city = lstCity.get(which).getValue();
							searchParam.city = city;
							searchParam.areas.clear();

							selectArea();
						}
						dialog.dismiss();

					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	// select campaign
	private void selectCampaign() {
		final List<Campaign> lstCampaign = getDbService()
				.getCampaignDetails();
		String[] listItems = new String[lstCampaign.size()];
		int check = -1;
		for (int i = 0; i < lstCampaign.size(); i++) {
			listItems[i] = CommonUtils.capitalizeString(lstCampaign
					.get(i).getName());
			if (searchParam.campaignId != null
					&& searchParam.campaignId.equals(lstCampaign.get(i)
							.getRemoteId())) {
				check = i;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getMyActivity().getResources().getString(R.string.select_campaign)).setSingleChoiceItems(listItems, check,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (searchParam.campaignId != null
								&& searchParam.campaignId.equals(lstCampaign
										.get(which).getRemoteId())) {
							searchParam.campaignId = null;

						} else {
							searchParam.campaignId = lstCampaign
									.get(which).getRemoteId();
						}

						performSearch();
						dialog.dismiss();

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Local ids of parties still waiting to sync under "partynew". It is refreshed on each search,
	 * and bindView compares it with each party's local id, not its remote id.
	 */
	Set<Integer> pendingSync = new HashSet<Integer>();


	/**
	 * In map mode the filters are handed to the map instead. Otherwise the pending-sync set is
	 * refreshed, the count label is reset to "0 Found" until the first bound row sets the real
	 * count, and the adapter filters with the box's current text.
	 */
	private void performSearch() {
		if (searchParam.isMapView()) {
			showMapView();
			return;
		}

		pendingSync.clear();
		for (IdValue iv : getDbService().getObjectToSync("partynew")) {
			pendingSync.add(iv.getId());
		}

		((TextView) getView().findViewById(R.id.partyCount)).setHint("0 Found");
partyAdapter.getFilter().filter((((TextView) getView().findViewById(R.id.txtSearch)).getText()));
	}

	/**
	 * Lists the areas of the chosen city with the current selection checked. Each tick edits
	 * searchParam.areas and searches at once; Done searches again and closes the dialog.
	 */
	public void selectArea() {

		final List<AreaMaster> lstArea = getDbService().getPlaces(null,
				null, city);

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {

					performSearch();
					dialog.dismiss();

				}
			}
		};

		String[] listItems = new String[lstArea.size()];
		boolean[] checkedItems = new boolean[lstArea.size()];
		int i = 0;
		for (AreaMaster area : lstArea) {
			listItems[i] = area.getValue();
			checkedItems[i] = searchParam.areas.contains(area.getRemoteId());
			i++;
		}

		AlertDialog myDialog = new AlertDialog.Builder(getAppActivity())
				.setTitle(getMyActivity().getResources().getString(R.string.select_locality))
				.setPositiveButton(getMyActivity().getResources().getString(R.string.done), dialogClickListener)
				.setMultiChoiceItems(listItems, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (isChecked) {
									searchParam.areas.add(lstArea.get(which)
											.getRemoteId());
								} else {
									searchParam.areas.remove(lstArea.get(
											which).getRemoteId());
								}

								performSearch();

							}
						}).create();
		myDialog.show();

	}

	/**
	 * Multi-choice party-type filter that works like selectArea: each tick edits searchParam.types
	 * and searches, and Done searches and closes.
	 */
	public void UserFilter() {
		final List<IdValue> lst = getDbService()
				.getPartyTypesIdValues();

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					performSearch();
					dialog.dismiss();
				}
			}
		};

		String[] listItems = new String[lst.size()];
		boolean[] checkedItems = new boolean[lst.size()];

		int i = 0;
		for (IdValue area : lst) {
			listItems[i] = area.getValue();
			checkedItems[i] = searchParam.types.contains(area.getId());
			i++;
		}

		AlertDialog myDialog = new AlertDialog.Builder(getAppActivity())
				.setTitle(getMyActivity().getResources().getString(R.string.select_party_type))
				.setPositiveButton(getMyActivity().getResources().getString(R.string.done), dialogClickListener)
				.setMultiChoiceItems(listItems, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (isChecked) {
									searchParam.types.add(lst.get(which)
											.getId());
								} else {
									searchParam.types.remove(lst.get(
											which).getId());
								}

								performSearch();

							}
						}).create();
		myDialog.show();

	}


	/**
	 * Copies in iteration order. A null element would throw NullPointerException on unboxing.
	 */
	public static int[] toIntArray(Collection<Integer> values) {
		int[] ints = new int[values.size()];
		int index = 0;
		for (Integer v : values) {
			ints[index++] = v;
		}
		return ints;
	}

	/**
	 * Tab 0 closes the screen; tab 1 opens the visit list and then closes this one.
	 */
	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		switch (tab.getPosition()) {
			case 0:
				getMyActivity().finish();
				getMyActivity().overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_left);
				break;
			case 1:
				startActivity(new Intent(getMyActivity(), UserVisitActivity.class));
				getMyActivity().finish();
				getMyActivity().overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_left);
				break;
			default:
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
	 * Inner class so that binding can read the fragment's caches, location, grade map and action
	 * directly.
	 */
	public class PartySearchAdapter extends SearchAdapter {

		public PartySearchAdapter(DbProvider dbProvider, int layout,
                                  Cursor c, String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
			super(dbProvider, layout, c, from, to, sqlParam);

		}

		/**
		 * The first row bound after a query writes resultCount into the count label and sets the
		 * flag, so later rows skip it until the next query.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (updateCount == false) {
				((TextView) SearchFragment.this.getView().findViewById(R.id.partyCount)).setHint(resultCount + " Found");
				synchronized (updateCount) {
					updateCount = true;
				}
			}
			ContactData party = ContactListMapper.mapContactData(cursor);
			// Column 17 of the base query is the plan subquery, the next planned date from today.
			party.setPlanDate(CommonUtils.toDate(cursor.getString(17)));
			PartyTypeBean partyType = new PartyTypeBean();
			// A party with no type id keeps an empty bean. An id missing from partyTypes yields
			// null, and the type colour and labels are then not set.
			if (party.getPartyTypeId() != null) {
				partyType = partyTypes.get(party.getPartyTypeId());
			}

			double lat = CommonUtils.asDouble(party.getLat(), 0.0);
			double lng = CommonUtils.asDouble(party.getLng(), 0.0);

			double dist = getDistance(lat, lng);

			// Icon precedence: plan plus DCR today, then plan only, then DCR only. 0 means no
			// activity today.
			int actionIcon = 0;
			if (dcrToday.contains(party.getRemoteId())
					&& planToday.containsKey(party.getRemoteId())) {
				actionIcon = R.drawable.calender_green;
			} else if (planToday.containsKey(party.getRemoteId())) {
				actionIcon = R.drawable.cal_color;
			} else if (dcrToday.contains(party.getRemoteId())) {
				actionIcon = R.drawable.chk_green;
			}
			view.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
			// Colour-strip precedence: DCR, then check-out, then check-in, then plan. A party with
			// none of these hides the strip.
			if (dcrToday.contains(party.getRemoteId())) {
				view.findViewById(R.id.indicator).setBackgroundColor(
						Color.parseColor("#1B5E20"));// green

			} else if (checkOutToday.contains(party.getRemoteId())) {
				view.findViewById(R.id.indicator).setBackgroundColor(
						Color.parseColor("#ff6f00"));// orange
			} else if (checkInToday.contains(party.getRemoteId())) {
				view.findViewById(R.id.indicator).setBackgroundColor(
						Color.parseColor("#0277BD"));
			} else if (planToday.containsKey(party.getRemoteId())) {
				view.findViewById(R.id.indicator).setBackgroundColor(
						Color.parseColor("#bf360c")); // brown
			} else {
				view.findViewById(R.id.indicator).setVisibility(View.GONE);
			}

			((TextView) view.findViewById(R.id.txtdays)).setVisibility(View.GONE); //For plan
			// With no activity today, a future plan date shows the calendar icon; otherwise the
			// icon is hidden. The days text set here stays hidden because txtdays was set to GONE
			// above.
			if (actionIcon == 0) {
				if (party.getPlanDate() != null) {
					view.findViewById(R.id.imgPlan).setVisibility(View.VISIBLE);
					String days = CommonUtils.getTimeDiff(party.getPlanDate());
					((TextView) view.findViewById(R.id.txtdays)).setText(days);//For days to plan
					((ImageView) view.findViewById(R.id.imgPlan))
							.setImageResource(R.drawable.visit_caln);

				} else {
					view.findViewById(R.id.imgPlan).setVisibility(View.GONE);
				}

			} else {
				view.findViewById(R.id.imgPlan).setVisibility(View.VISIBLE);

				((ImageView) view.findViewById(R.id.imgPlan))
						.setImageResource(actionIcon);
			}
			if (partyType != null) {
				if (!CommonUtils.isEmpty(partyType.getColorCode())) {
					// An unparsable colour code falls back to the standard blue; an empty one
					// leaves the background as it was.
					try {
						view.findViewById(R.id.txtIconBg)
								.setBackgroundColor(Color.parseColor(partyType.getColorCode()));
					} catch (Exception e) {
						view.findViewById(R.id.txtIconBg)
								.setBackgroundColor(getResources().getColor(R.color.order_status_blue));
					}
				}
				((TextView) view.findViewById(R.id.txtIcon)).setText(StringUtils.capitalize(partyType.getCode()));

				((TextView) view.findViewById(R.id.txtPartyType)).setText(partyType.getLabel());
			}
			// For example name "ram" with category "A" shows "Ram (A)".
			String title = CommonUtils.capitalizeString(party.getName());
			if (!StringUtils.isEmpty(party.getCategory())) {
				title += " (" + party.getCategory() + ")";
			}
			TextView v = (TextView) view.findViewById(R.id.txtClinicName);

			view.findViewById(R.id.txtSpeciality).setVisibility(CommonUtils.isEmpty(party.getSpecialization()) ? View.GONE : View.VISIBLE);
			view.findViewById(R.id.txtPartyCode).setVisibility(CommonUtils.isEmpty(party.getPartyCode()) ? View.GONE : View.VISIBLE);
			((TextView) view.findViewById(R.id.txtSpeciality))
					.setText(CommonUtils
							.emptyIfNull(party.getSpecialization()));
			// Without a clinic name the line is address1, area and city. With one, the clinic name
			// comes first. A missing address1 or city is left out with its separator.
			if (CommonUtils.isEmpty(party.getClinicName())) {

				v.setText(CommonUtils.capitalizeString(
						(CommonUtils.isEmpty(party.getAddress1()) ? ""
								: party.getAddress1() + ", "))
						+ ""
						+ party.getArea()
						+ (CommonUtils.isEmpty(party.getCity()) ? ""
						: "," + party.getCity()));
			} else {
				v.setText((CommonUtils
						.capitalizeString(CommonUtils
								.emptyIfNull(party.getClinicName()) + "," + (CommonUtils.isEmpty(party.getAddress1()) ? ""
								: party.getAddress1() + ", ")
								+ "" + party.getArea()
								+ (CommonUtils.isEmpty(party.getCity()) ? ""
								: "," + party.getCity()))));
			}

			((TextView) view.findViewById(R.id.checkedText1)).setText(title);
			((TextView) view.findViewById(R.id.txtPartyCode)).setText(CommonUtils
					.emptyIfNull(party.getPartyCode()));
			((TextView) view.findViewById(R.id.txtPlanText)).setText(CommonUtils.toShortDate(party.getPlanDate()));

			String partyStatus = CommonUtils.emptyIfNull(party.getPartyStatus());


			TextView txtLastVisit=(TextView) view.findViewById(R.id.txtLastVisit);
			txtLastVisit.setText("");
			txtLastVisit.setTextColor(Color.GRAY);
			if (party.getLastVisitDate() != null) {
				txtLastVisit.setText(getResources().getString(R.string.last_visit)+": "
						+ CommonUtils.toUserFriendlyDate(context,
						party.getLastVisitDate(), null, false));

				// Last visit turns red when it is older than the grade's interval. With 30 days, a
				// visit 45 days ago is red and one 10 days ago stays gray. Unknown grades count as
				// 0 and are never red.
				Integer days = gradeMap.get(party.getCategory());
				if (days == null) {
					days = 0;
				}
				if (days > 0) {
					Calendar refDate = Calendar.getInstance();
					refDate.add(Calendar.DAY_OF_YEAR, (days) * -1);
					if (CommonUtils.compare(party.getLastVisitDate(),
							refDate.getTime()) < 0) {

						txtLastVisit.setTextColor(Color.parseColor("#FF0000"));
					}
				}
			} else {
				txtLastVisit
						.setText(""+getResources().getString(R.string.no_last_visit));

			}

			String disText = "";

			// Rounded to two decimals with the km label, e.g. 3.456 shows as 3.46 followed by the
			// label.
			if (dist > 0) {
				disText += CommonUtils.round(dist, 2) + getMyActivity().getResources().getString(R.string.km) + " ";
			}


			if (disText != null && disText.length() > 0) {
				((TextView) view.findViewById(R.id.txtDistance)).setText(disText);
				((TextView) view.findViewById(R.id.txtDistance))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(R.id.txtDistance))
						.setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.txtDistance)).setText("");
			}

			if (party.getRating() != null) {
				// The stored rating is halved for the bar, so 7 shows as 3.5 stars.
				float rating = party.getRating() / 2.0F;
				((RatingBar) view.findViewById(R.id.ratingBar)).setRating(rating);
			} else {
				((RatingBar) view.findViewById(R.id.ratingBar)).setRating(0F);
			}

			((TextView) view.findViewById(R.id.txtPartyStatus)).setText(CommonUtils.emptyIfNull(party.getPartyStatus()));
			if (pendingSync.contains(party.getId())) {
				((TextView) view.findViewById(R.id.txtSync)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.txtSync)).setText(getResources().getString(R.string.synchronization_pending));
			} else {
				((TextView) view.findViewById(R.id.txtSync)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.txtSync)).setText("");
			}

			// Related-party picking hides the plan, sync, last-visit and plan-date parts.
			if ("relatedParty".equalsIgnoreCase(action)) {
				view.findViewById(R.id.imgPlan).setVisibility(View.GONE);
				view.findViewById(R.id.txtSync).setVisibility(View.GONE);
				view.findViewById(R.id.txtLastVisit).setVisibility(View.GONE);
				view.findViewById(R.id.txtPlanText).setVisibility(View.GONE);
			}
		}

		/**
		 * runQuery and runQueryOnBackgroundThread share the same body: build the SQL into the
		 * adapter's parameters, execute it and record the row count for the label.
		 */
		@Override
		public Cursor runQuery(CharSequence charSequence) {
			SearchAdapter.SqlParam sqlParam = getParam();
			updateFilterAndParams(charSequence, sqlParam);
			Cursor c = getDbService().executeSelect(sqlParam);
			updateCount(c.getCount());
			return c;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence charSequence) {
			SearchAdapter.SqlParam sqlParam = getParam();
			updateFilterAndParams(charSequence, sqlParam);
			Cursor c = getDbService().executeSelect(sqlParam);
			updateCount(c.getCount());
			return c;
		}

		/**
		 * Stores the count and clears the flag so that the next bindView writes the new count.
		 */
		private void updateCount(int count) {
			resultCount = count;
			synchronized (updateCount) {
				updateCount = false;
			}

		}

	}

	/**
	 * With forced GPS the check-in is refused with a toast. Otherwise it is stored at once with
	 * the cached position when tracking is on, and the row redraws with the check-in colour. A
	 * fresh fix later overwrites the stored coordinates if the fragment is still attached.
	 */
	public void checkedIn(final Integer id) {
		if (getMyActivity().forceGPS()) {
			Toast.makeText(getMyActivity(),
					R.string.enable_gps_and_try_again, Toast.LENGTH_LONG).show();
			return;
		}
		PartyCheckInBean model = new PartyCheckInBean();
		model.setPartyId(id);
		model.setVisitDate(Calendar.getInstance().getTime());
		model.setInTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
		model.setActive(true);

		if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
			Double[] loc = GPSTracker.getTracker(getMyActivity().getMyApp()).getLastBestLocation();
			if (loc != null) {
				lat = loc[0];
				lng = loc[1];
				model.setLat(lat + "");
				model.setLang(lng + "");
			}

		}
		getDbService().insertUpdatePartyCheckIn(model);
		checkInToday.add(model.getPartyId());
		partyAdapter.notifyDataSetChanged();
		if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
			GPSTracker.getTracker(getMyActivity().getMyApp()).getBestLocation(
					new GPSTracker.LocationCallBack() {
						@Override
						public void onLocation(Location loc) {
							if (SearchFragment.this.isDetached() || SearchFragment.this.isRemoving() || SearchFragment.this.getDbService() == null) {
								return;
							}
							if (loc != null) {
								if (!SearchFragment.this.isDetached()) {
									getDbService().updatePartyCheckIn(
											id, loc.getLatitude() + "",
											loc.getLongitude() + "");
								}

							}
						}
					});

		}
	}

	/**
	 * lat and lng here are locals that hide the fields, so check-out never changes the fragment's
	 * position. They stay 0.0 when tracking is off or no fix is cached. outTime is captured once
	 * so the later coordinate update keeps the same time.
	 */
	public void checkOut(final Integer id) {
		Double[] loc = null;
		double lat = 0.0;
		double lng = 0.0;
		if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {

			loc = GPSTracker.getTracker(getMyActivity().getMyApp()).getLastBestLocation();
			if (loc != null) {
				lat = loc[0];
				lng = loc[1];

			}
		}

		final String outTime = CommonUtils.formatTime(Calendar.getInstance().getTime());
		getDbService().updatePartyCheckOut(id, outTime, lat, lng);
		checkOutToday.add(id);
		partyAdapter.notifyDataSetChanged();
		if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
			GPSTracker.getTracker(getMyActivity().getMyApp()).getBestLocation(
					new GPSTracker.LocationCallBack() {
						@Override
						public void onLocation(Location loc) {
							if (SearchFragment.this.isDetached() || SearchFragment.this.isRemoving() || SearchFragment.this.getActivity() == null || SearchFragment.this.getDbService() == null) {
								return;
							}
							if (loc != null) {
								if (!SearchFragment.this.isDetached()) {
									getDbService().updatePartyCheckOut(
											id, outTime, loc.getLatitude(),
											loc.getLongitude());
								}

							}
						}
					});

		}
	}

	/**
	 * With a single reportee the filter is applied and the button labelled, but no search runs and
	 * the plan is not reloaded. Choosing from the dialog reloads today's plan for that user before
	 * searching.
	 */
	public void selectUser() {
		final List<CodeValue> reportee = getDbService().getCodeValue("reportee");

		if (reportee.size() == 1) {
			((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
			searchParam.userId = reportee.get(0).getCodeId();
			return;
		}

		String[] values = new String[reportee.size()];

		int i = 0;
		int check = -1;
		for (CodeValue cd : reportee) {
			values[i] = cd.getValue();
			if (searchParam.userId != null
					&& searchParam.userId.intValue() == cd.getCodeId()) {
				check = i;
			}
			i++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getMyActivity().getResources().getString(R.string.select_user)).setSingleChoiceItems(values, check,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						searchParam.userId = reportee.get(which)
								.getCodeId();
						loadPlan((long) searchParam.userId.intValue());
						performSearch();
						dialog.dismiss();

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected int getResourceId() {
		return R.layout.search_fragment;
	}

	/**
	 * Adds one button per allowed party type and selects the first one. The order flow drops types
	 * with order 0 and the supplier type; a work type keeps only its mapped types. Dropped types
	 * are removed from the list so that the first remaining one becomes the default. With none
	 * left, an error dialog closes the screen.
	 */
	private void createLayoutDynamically(boolean fromOrder) {

		List<PartyTypeBean> partyTypes = getDbService().getPartyTypes();
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		buttonsParams.weight = 1;
		 List<Integer> partyTypeIds=new ArrayList<>();
		if(workTypeId>0){
			partyTypeIds.addAll(getDbService().getPartyTypeByWorkTypeId(workTypeId));
		}
		Integer supplierId=getMyActivity().getIntent().getIntExtra("supplierTypeId",0);
		String warehouse=getMyActivity().getIntent().getStringExtra("warehouse");
		// warehouse comes from the activity intent and limits every later query when it is not
		// empty.
		searchParam.warehouse=warehouse;

		for (Iterator<PartyTypeBean> iterator = partyTypes.iterator(); iterator.hasNext(); ) {
			PartyTypeBean p = iterator.next();
			if (fromOrder && (p.getOrder() == 0 || p.getRemoteId().equals(supplierId))) {
				iterator.remove();
				continue;
			}
			if (workTypeId > 0 && !partyTypeIds.contains(p.getRemoteId())) {
				iterator.remove();
				continue;
			}
			Button button = new Button(getActivity());
			button.setText((p.getLabel().toUpperCase()));
			button.setTag(p.getRemoteId());
			button.setClickable(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TypedValue outValue = new TypedValue();
				getMyActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
				button.setBackgroundResource(outValue.resourceId);

			}
			button.setTextColor(getResources().getColor(R.color.white));
			button.setBackgroundColor(getResources().getColor(R.color.color_primary));
			button.setTextSize(13);
			button.setLayoutParams(buttonsParams);
			LinearLayout maLinearLayout = (LinearLayout) getView().findViewById(R.id.dynamicButtonLayout);
			maLinearLayout.addView(button);// Add button to LinearLayout
			// A type button makes the filter that single type and updates the add-button
			// visibility and the highlight.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer partyTypeId = (Integer) v.getTag();
					searchParam.types.clear();
					searchParam.types.add(partyTypeId);
					selectedPartyTypeId = partyTypeId;
					performSearch();
					setTabFocus(partyTypeId);

				}
			});
		}
		if (partyTypes.size() > 0) {
			selectedPartyTypeId = partyTypes.get(0).getRemoteId();
			searchParam.types.clear();
			searchParam.types.add(selectedPartyTypeId);
			setTabFocus(selectedPartyTypeId);
		} else {
			DialogHelper.showError(
					this.getMyActivity(),
					getResources().getString(R.string.access_denied),
					getResources().getString(R.string.dont_have_access_to_party_list),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getMyActivity().finish();
						}
					});

		}
	}




	/**
	 * In related-party mode the type bar and add button are hidden. Otherwise the add button
	 * follows "ADD_" access for the type, every button is reset to the primary colour and the one
	 * tagged with this type is darkened.
	 */
	private void setTabFocus(int type){
		FloatingActionButton fob = (FloatingActionButton) getView().findViewById(R.id.action_button);
		LinearLayout maLinearLayout =(LinearLayout) getView().findViewById(R.id.dynamicButtonLayout);
		if (getArguments() != null && "relatedParty".equalsIgnoreCase(action)) {
			getView().findViewById(R.id.dynamicButtonLayoutParent).setVisibility(View.GONE);
			fob.setVisibility(View.GONE);
			return;
		} else if (getMyActivity().hasAccess("ADD_"+type)) {

			fob.setVisibility(View.VISIBLE);
		} else {
			fob.setVisibility(View.GONE);
		}
		View focusThisTab = null;
		int l=maLinearLayout.getChildCount();

	       for(int i=0;i<l;i++)
	        {
	            View innerLayout = maLinearLayout.getChildAt(i);

	            if ((Integer)innerLayout.getTag() == type) {
	            	focusThisTab = innerLayout;


	            }
				innerLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));

	        }
	       focusThisTab.setBackgroundColor(getResources().getColor(R.color.color_primary_dark));
	}

	/**
	 * Builds the filter without the typed text into the shared sqlParam and passes it with
	 * searchParam to the activity. It then opens the map fragment in this fragment's container.
	 */
	private void showMapView() {

		SearchAdapter.SqlParam sqlParam = this.sqlParam;
		updateFilterAndParams("", sqlParam);
		this.getMyActivity().setSqlParam(sqlParam);
		this.getMyActivity().setSearchParam(searchParam);
		Bundle bundle = new Bundle();
		this.getMyActivity().openFragmentForResult(this.getId(),
				SearchFragmentMap.class, bundle, "contactmap", this);
	}

 
}
