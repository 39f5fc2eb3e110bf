/*
 * Lists parties fetched page by page from the server, filtered by the party type chosen on a row
 * of generated buttons, by optional search text and by a sort column and direction, and offers
 * per-party actions from a menu. Every load goes through getPartyList, started from setTabFocus,
 * the search and clear handlers, the sort dialog or the scroll listener, which asks for later
 * pages until the server's page total is reached. Tapping a row opens performSelection, whose
 * entries depend on the party's rights, its mapped users, whether it is stored on the device and
 * whether it was checked in today. Assignment, removal and detail lookups call the server, while
 * check-in, check-out, visits, orders and plans work on the locally stored party through the
 * database service.
 */
package com.garvitro.prx.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DcrHistoryDialog;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.OnDataChange;
import com.garvitro.prx.fragement.OrderHistoryDialog;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.fragement.PartyRemarkDialog;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.widget.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartySearchActivity extends AbstractActivity implements TextWatcher, AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Backs partyList; getPartyList refills or extends it on each server reply, and the type,
	 * sort, search and clear handlers empty it before a fresh load.
	 */
	PartyListAdapter mAdapter;
	/**
	 * partyLst receives database parties in getParties and is emptied by the search and clear
	 * actions.
	 */
	List<ContactData> partyLst, mOrignalList;
	ListView partyList;
	/**
	 * Rows parsed from server replies. With no search text it keeps growing page after page and is
	 * copied whole into the cleared adapter; with search text it is emptied before each request,
	 * so only the new page is appended.
	 */
	List<ContactData> conLst = new ArrayList<>();
	EditText txtSearch;
	/**
	 * Remote id of the highlighted party type button, sent as the partyTypes query parameter;
	 * stays 0 when no party types exist.
	 */
	int selectedPartyTypeId;
	/**
	 * Filled from the reply's total and records fields; totalPage caps how far the scroll listener
	 * loads and totalCount is shown in the found label.
	 */
	Integer totalCount = 0, totalPage = 1;
	/**
	 * Party types keyed by id, used to pick a row's icon letter and colour, the plan's party type
	 * code and whether a visit may be recorded.
	 */
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();
	/**
	 * Last parsed contact for each remote id; a later page carrying the same id replaces the
	 * earlier entry.
	 */
	Map<Integer, ContactData> contactMap = new HashMap<>();
	boolean searchByName = true, searchByArea = false;
	/**
	 * Sent as sord and Sidx with every list request; changed only through the sort dialog.
	 */
	String sortRule = "asc";
	String sortBy = "name";
	boolean clickedAgain = false;
	static Integer counts;
	static Integer counts1;
	/**
	 * Sent as lat and lng with every list request; they stay 0.0 until getCurrentLocation finds a
	 * last known GPS fix.
	 */
	double latitude, longitude;
	/**
	 * Current search text; null or empty puts getPartyList into list mode, where the query has no
	 * ss parameter.
	 */
	String stext;
	EndlessScrollListener endlessScrollListener;
	/**
	 * These four are filled once by load from today's database records; checkInToday also grows in
	 * checkedIn and decides whether the menu offers check-in or check-out.
	 */
	private final Set<Integer> dcrToday = new HashSet<>();
	private final Map<Integer, String> planToday = new HashMap<>();
	private final Set<Integer> checkInToday = new HashSet<>();
	private final Set<Integer> checkOutToday = new HashSet<>();
	private String action = "";
	boolean checkedIn = false;
	/**
	 * Copied once when the object is built, while checkedIn is still false. Later assignments to
	 * checkedIn do not reach it.
	 */
	final boolean chkin = checkedIn;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.party_search_activity);
		initToolBar((Toolbar) findViewById(R.id.my_awesome_toolbar), getString(R.string.client_search));

		partyList = (ListView) findViewById(R.id.lst_party);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		mAdapter = new PartyListAdapter(this, R.layout.party_search_list_item, new ArrayList<ContactData>());
		counts = 0;
		counts1 = 0;
		partyList.setAdapter(mAdapter);
		partyLst = new ArrayList<>();

		// Creates one button per party type and selects the first, which refreshes the location
		// and requests page 1; mAdapter must already be set because that reply writes into it.
		createLayoutDynamically();

		findViewById(R.id.actionSearch).setOnClickListener(this);
		findViewById(R.id.actionClear).setOnClickListener(this);

		partyTypes.putAll(getDbService().getPartyTypesMap());
		txtSearch.addTextChangedListener(this);
		partyList.setOnItemClickListener(this);

		// Caches today's visit, plan, check-in and check-out records used by the action menu.
		load();
		((ImageView) findViewById(R.id.action_sorting)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectsorting();
			}
		});

		// Requests the given page only while it does not exceed totalPage from the last reply.
		// Example: with a total of 3, pages 2 and 3 are loaded on scrolling and page 4 is skipped.
		partyList.setOnScrollListener(new EndlessScrollListener(20, 1) {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				if (page <= totalPage) {
					loadMoreData(page, totalItemsCount);
					return true;
				}
				return true;

			}
		});
	}

	/**
	 * Replaces partyLst with database parties for the given count and appends them to the adapter,
	 * keeping what is already listed.
	 */
	@SuppressWarnings("unused")
	public void getParties(int totalItemsCount) {
		partyLst = new ArrayList<>();
		partyLst = getDbService().getAllParties(totalItemsCount);
		mAdapter.addAll(partyLst);
		mAdapter.notifyDataSetChanged();
	}

	public void loadMoreData(int page, int totalItemsCount) {
		// Pagination true shows the bottom progress bar, which both callback paths hide again, and
		// marks the request as a scroll-triggered one.
		getPartyList(page, totalItemsCount, true);

	}

	/**
	 * Builds the party query from the page, selected type, sort settings and location, adding ss
	 * with the URI-encoded search text when present, and runs it on the thread pool. The reply
	 * updates the page and record totals, turns each row into a ContactData and refreshes the
	 * adapter.
	 */
	public void getPartyList(int page, int totalItemsCount, boolean pagination) {
		if (pagination) {
			findViewById(R.id.bottom_progress).setVisibility(View.VISIBLE);
		}
		RequestParam param;
		if (CommonUtils.isEmpty(stext)) {
			param = new RequestParam("/mcl/party.json?page=" + page + "&partyTypes=" + selectedPartyTypeId + "&sord="
					+ sortRule + "&Sidx=" + sortBy + "&lat=" + latitude + "&lng=" + longitude);
		} else {
			param = new RequestParam("/mcl/party.json?ss=" + Uri.encode(stext) + "&page=" + page + "&partyTypes="
					+ selectedPartyTypeId + "&sord=" + sortRule + "&Sidx=" + sortBy + "&lat=" + latitude + "&lng="
					+ longitude);
			conLst.clear();
		}

		// Both paths hide the bottom progress bar so it never stays visible after a paging request
		// ends.
		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable error) {
				DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
						getResources().getString(R.string.error_while_geting_data) + error.getMessage());
				findViewById(R.id.bottom_progress).setVisibility(View.GONE);
			}

			@Override
			public void onComplete(JSONObject object) {
				@SuppressWarnings("unused")
				JSONArray rows = new JSONArray();
				try {

					JSONArray pList = object.getJSONArray("rows");
					// totalPage bounds further paging and totalCount feeds the found label; a
					// missing rows, total or records field throws and lands in the catch below.
					totalPage = object.getInt("total");
					totalCount = object.getInt("records");
					if (pList != null) {
						for (int i = 0; i < pList.length(); i++) {
							JSONObject pData = pList.getJSONObject(i);
							Integer remoteId = pData.getInt("id");
							counts = Integer.valueOf(counts.intValue() + 1);
							ContactData contact = contactMap.get(remoteId);
							contact = new ContactData();
							contact.setRemoteId(pData.getInt("id"));
							contact.setName(pData.getString("name"));
							String city = pData.getString("city");
							// Area is shown as area, comma, city; for example area A and city B
							// give A, B, and a null city leaves a trailing comma and space.
							contact.setArea(pData.getString("area") + ", " + CommonUtils.emptyIfNull(city));
							contact.setPartyType(pData.getString("partytype"));
							// partytypeid may be JSON null; then setPartyTypeId is skipped and
							// getView finds no type for the row's icon.
							if (!pData.isNull("partytypeid")) {
								contact.setPartyTypeId(pData.getInt("partytypeid"));
							}
							contact.setDistance(pData.getString("distance"));
							contact.setLastVisit(pData.getString("lastvisit"));
							contact.setAssignRight(pData.getBoolean("assign"));
							contact.setRemoveRight(pData.getBoolean("remove"));

							// comma-separated ids of the users this party is mapped to
							String maps = pData.getString("mappeduser");
							// Example: 4,x,9 adds 4 and 9 when CommonUtils.asInt yields null for
							// x; these ids decide the View entry and the unassign list.
							if (!CommonUtils.isEmpty(maps)) {
								String[] lst = maps.split(",");
								for (String m : lst) {
									Integer mm = CommonUtils.asInt(m, null);
									if (mm != null) {
										contact.getMappedUsers().add(mm);
									}
								}
							}
							contactMap.put(remoteId, contact);
							conLst.add(contact);
						}
						TextView txt = (TextView) findViewById(R.id.partyCount);
						txt.setText(getResources().getString(R.string.found) + " " + totalCount);

						// Example with pages of 20 rows: without search text conLst holds 40 after
						// page 2, so the adapter is cleared and refilled with all 40; with search
						// text conLst held only page 2's 20 rows, which are appended to the 20
						// already listed.
						if (CommonUtils.isEmpty(stext))
							mAdapter.clear();
						mAdapter.addAll(conLst);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
							getResources().getString(R.string.error_while_geting_data) + e.getMessage());
				}
				findViewById(R.id.bottom_progress).setVisibility(View.GONE);
			}
		};
		// The third argument is true for first-page loads and false for scroll-triggered ones.
		new PartyDeliveryHttpTask(this, false, !pagination, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				param);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ContactData contact = (ContactData) adapter.getItemAtPosition(position);
		performSelection(contact);

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the clear button once text is typed; only the clear action hides it again, so
		// deleting the text by hand leaves it visible.
		if (s.length() > 0) {
			findViewById(R.id.actionClear).setVisibility(View.VISIBLE);
		}

	}

	public void addRemark(final Integer contactId) {
		// Opens the remark dialog for this party id under the tag ADD REMARK.
		showDialog(PartyRemarkDialog.createInstance(this, contactId, getDbService()), "ADD REMARK");
	}

	public void openPartyStatus(ContactData contact) {
		// Passes id, name, area and party type label to the status screen.
		Intent intent = new Intent(this, PartyStatusActivity.class);
		intent.putExtra("contactid", contact.getRemoteId());
		intent.putExtra("contact", contact.getName());
		intent.putExtra("area", contact.getArea());
		intent.putExtra("partyType", contact.getPartyType());
		startActivity(intent);
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	/**
	 * Binds each ContactData to the row layout given at construction, reusing recycled rows and
	 * reading party types from the enclosing activity.
	 */
	public class PartyListAdapter extends ArrayAdapter<ContactData> {
		int resourceId;

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; every later line rebinds the row's
			// views for the current item.
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}

			PartyTypeBean partyType = null;
			ContactData item = getItem(position);
			// A type id of null or 0 means no type, so the icon section below is left untouched.
			if (item.getPartyTypeId() != null && item.getPartyTypeId() > 0) {
				partyType = partyTypes.get(item.getPartyTypeId());
			}
			try {
				((RatingBar) convertView.findViewById(R.id.ratingBar)).setRating(item.getRating());
			} catch (Exception e) {
			}
			((TextView) convertView.findViewById(R.id.lblreportDoc))
					.setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(item.getName())));

			((TextView) convertView.findViewById(R.id.lblWorkArea))
					.setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(item.getArea())));

			// lastVisit is parsed with the pattern yyyyMMdd and then formatted for display; an
			// empty value hides the label.
			if (CommonUtils.nullIfEmpty(item.getLastVisit()) != null) {
				convertView.findViewById(R.id.lblLastVisit).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.lblLastVisit)).setText(
						CommonUtils.formatDateForDisplay(CommonUtils.toDate(item.getLastVisit(), "yyyyMMdd")));
			} else {
				convertView.findViewById(R.id.lblLastVisit).setVisibility(View.GONE);
			}
			if (item.getGrade() != null) {
				convertView.findViewById(R.id.lblGrade).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.lblGrade)).setText("(" + item.getGrade() + ")");
			}
			// The distance label is shown only when the value is non-empty and its numeric value
			// is below 1000.
			if ((CommonUtils.nullIfEmpty(item.getDistance()) != null)
					&& (Double.parseDouble(item.getDistance()) < 1000)) {
				convertView.findViewById(R.id.lblDistance).setVisibility(View.VISIBLE);

				try {

					// A distance between 0 and 1 is multiplied by 100 and shown in green with the
					// meters label; 1 or more is shown as is in red with the kms label. Example:
					// 0.5 shows 50.0 and 2.5 shows 2.5; exactly 0 sets neither text nor colour.
					if ((Double.parseDouble(item.getDistance()) > 0) && (Double.parseDouble(item.getDistance()) < 1)) {
						((TextView) convertView.findViewById(R.id.lblDistance))
								.setText((Double.parseDouble(item.getDistance())) * 100 + " "
										+ getResources().getString(R.string.meters));
						((TextView) convertView.findViewById(R.id.lblDistance))
								.setTextColor(getResources().getColor(R.color.holo_green_dark));
					} else if (Double.parseDouble(item.getDistance()) >= 1) {

						((TextView) convertView.findViewById(R.id.lblDistance))
								.setText((Double.parseDouble(item.getDistance())) + "  "
										+ getResources().getString(R.string.kms));
						((TextView) convertView.findViewById(R.id.lblDistance))
								.setTextColor(getResources().getColor(R.color.red));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				convertView.findViewById(R.id.lblDistance).setVisibility(View.GONE);
			}
			if (partyType != null) {
				if (!CommonUtils.isEmpty(partyType.getColorCode())) {
					try {
						convertView.findViewById(R.id.txtIconBg)
								.setBackgroundColor(Color.parseColor(partyType.getColorCode()));
					} catch (Exception ex) {
					}
				}
				((TextView) convertView.findViewById(R.id.txtIcon)).setText(partyType.getLabel().substring(0, 1));
			}
			if (item.getRating() != null) {
				// The stored rating is halved for the bar, so 7 shows as 3.5; null sets 0 so a
				// recycled row does not keep an old value.
				float rating = (float) item.getRating() / 2;
				((RatingBar) convertView.findViewById(R.id.ratingBar)).setRating(rating);
			} else {
				((RatingBar) convertView.findViewById(R.id.ratingBar)).setRating(0.0f);
			}

			return convertView;

		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(resourceId, parent, false);
		}

		public PartyListAdapter(Context context, int textViewResourceId, List<ContactData> objects) {
			super(context, textViewResourceId, objects);
			// Kept for getRowView, which inflates this layout for new rows.
			resourceId = textViewResourceId;
		}
	}

	private void createLayoutDynamically() {

		List<PartyTypeBean> pbList = getDbService().getPartyTypes();
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.dynamicButtonLayout);
		// Removes earlier buttons so calling this again does not duplicate the row.
		buttonLayout.removeAllViews();

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Every button gets weight 1 of the row's spare space.
		lparams.weight = 1;
		for (PartyTypeBean pbBean : pbList) {
			Button button = new Button(this);
			button.setText(pbBean.getLabel().toUpperCase());
			// The party type's remote id is the tag that the click handler and setTabFocus compare
			// against.
			button.setTag(pbBean.getRemoteId());
			button.setClickable(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TypedValue outValue = new TypedValue();
				getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
				button.setBackgroundResource(outValue.resourceId);
			}
			button.setTextColor(getResources().getColor(R.color.white));
			button.setBackgroundColor(getResources().getColor(R.color.color_primary));
			button.setTextSize(13);
			button.setLayoutParams(lparams);
			buttonLayout.addView(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears both lists before setTabFocus so the first page of the new type
					// replaces the old rows.
					Integer type = (Integer) v.getTag();
					selectedPartyTypeId = type;
					conLst.clear();
					mAdapter.clear();
					setTabFocus(type);
				}
			});
		}
		// With no party types nothing is selected or loaded, and selectedPartyTypeId stays 0.
		if (pbList.size() > 0) {
			selectedPartyTypeId = pbList.get(0).getRemoteId();
			this.setTabFocus(selectedPartyTypeId);
		}
	}

	/**
	 * Refreshes the location first so the request carries the latest fix, resets every button to
	 * the primary colour and darkens the one whose tag matches, then asks for page 1 as a fresh
	 * load.
	 */
	private void setTabFocus(int ptId) {
		getCurrentLocation();
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.dynamicButtonLayout);
		View view = null;
		int count = rootLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = rootLayout.getChildAt(i);
			Integer type = (Integer) v.getTag();
			if (type == ptId) {
				view = v;
			}
			v.setBackgroundColor(getResources().getColor(R.color.color_primary));
		}
		view.setBackgroundColor(getResources().getColor(R.color.color_primary_dark));
		getPartyList(1, 20, false);
	}

	private void selectsorting() {
		List<String> sortingTypes = new ArrayList<>();

		sortingTypes.add(getResources().getString(R.string.name));
		sortingTypes.add(getResources().getString(R.string.area));
		sortingTypes.add(getResources().getString(R.string.last_visit));
		sortingTypes.add(getResources().getString(R.string.distance));

		String[] values = new String[sortingTypes.size()];
		for (int i = 0; i < sortingTypes.size(); i++) {
			values[i] = sortingTypes.get(i);
		}

		AlertDialog dialog = new AlertDialog.Builder(this).setItems(values, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions 0 to 3 map to the sort keys name, area, lastvisit and distance; each
				// choice flips the direction, clears both lists and reloads page 1.
				switch (which) {
				case 0:
					setSortRule();
					sortBy = "name";
					conLst.clear();
					mAdapter.clear();
					getPartyList(1, 20, false);
					break;
				case 1:
					setSortRule();
					sortBy = "area";
					conLst.clear();
					mAdapter.clear();
					getPartyList(1, 20, false);
					break;
				case 2:
					setSortRule();
					sortBy = "lastvisit";
					conLst.clear();
					mAdapter.clear();
					getPartyList(1, 20, false);
					break;
				case 3:
					setSortRule();
					sortBy = "distance";
					conLst.clear();
					mAdapter.clear();
					getPartyList(1, 20, false);
					break;
				default:
					break;
				}
			}
		}).create();
		dialog.setTitle(getString(R.string.sort_by));
		dialog.show();
	}

	// toggles between descending and ascending on each sort selection
	private void setSortRule() {
		// clickedAgain starts false, so the first sort pick sends desc, the second asc, and so on,
		// whether or not the same column is picked again.
		if (clickedAgain) {
			sortRule = "asc";
			clickedAgain = false;
		} else {
			sortRule = "desc";
			clickedAgain = true;
		}
	}

	private void getCurrentLocation() {

		// Without fine location permission the previous coordinates are kept, initially 0.0.
		if (!getMyApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider's cached fix is read; a null fix keeps the old values.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionSearch:
			// Empty text only shows a toast and leaves the list unchanged; otherwise everything is
			// cleared and page 1 is requested with the ss parameter.
			stext = CommonUtils.getString((EditText) findViewById(R.id.txtSearch));

			if (!stext.equals("")) {
				mAdapter.clear();
				partyLst.clear();
				conLst.clear();
				counts = 0;

				getPartyList(1, 20, false);
			} else {
				Toast.makeText(this, R.string.please_enter_a_name_to_search, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.actionClear:
			// Emptying stext switches getPartyList back to list mode, so the reply clears the
			// adapter and shows page 1 for the selected type.
			stext = "";
			((EditText) findViewById(R.id.txtSearch)).setText("");
			mAdapter.clear();
			partyLst.clear();
			conLst.clear();
			counts = 0;
			getPartyList(1, 20, false);
			findViewById(R.id.actionClear).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void load() {
		// Each set is read once here for the current date; only checkInToday is updated later, by
		// checkedIn.
		dcrToday.addAll(getDbService().getTodayDcr(Calendar.getInstance().getTime()));
		planToday.putAll(getDbService().getTodayPlan(Calendar.getInstance().getTime(),
				getMyApp().getSessionHandler().getUserId()));
		checkInToday.addAll(getDbService().getTodayCheckIn(Calendar.getInstance().getTime()));
		checkOutToday.addAll(getDbService().getTodayCheckOut(Calendar.getInstance().getTime()));
	}

	/**
	 * Sends the party, one reportee and the chosen grade id to the server. On success, if the
	 * party is not yet stored on the device, its details are fetched and saved without opening
	 * them.
	 */
	private void assign(final ContactData contact, final int reporteeId, int gradeId) {
		String url = "/mcl/assignUser?partyId=" + contact.getRemoteId() + "&userIds=" + reporteeId + "&gradeId="
				+ gradeId;
		RequestParam rp = new RequestParam(url);
		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable error) {
				DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
						getResources().getString(R.string.error_while_geting_data) + error.getMessage());
			}

			@Override
			public void onComplete(JSONObject respJson) {
				try {
					// The server message is shown whether or not success is true.
					Toast.makeText(PartySearchActivity.this, respJson.getString("message"), Toast.LENGTH_LONG).show();
					boolean success = respJson.getBoolean("success");
					if (success && !validateParty(contact.getRemoteId())) {
						fetchPartyInfo(contact.getRemoteId(), false);
					}

				} catch (JSONException e) {
					DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
							getResources().getString(R.string.error_while_geting_data) + e.getMessage());
				}
			}
		};
		new PartyDeliveryHttpTask(this, false, true, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rp);

	}

	/**
	 * Removes one mapped user from the party on the server; only the reply message is shown and
	 * the contact's mapped users are not changed here.
	 */
	private void unassign(final ContactData contact, final int reporteeId) {
		String url = "/mcl/denyUser?&partyIds=" + contact.getRemoteId() + "&u=" + reporteeId;
		RequestParam rp = new RequestParam(url);
		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable error) {
				DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
						getResources().getString(R.string.error_while_geting_data) + error.getMessage());
			}

			@Override
			public void onComplete(JSONObject respJson) {
				try {
					Toast.makeText(PartySearchActivity.this, respJson.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
							getResources().getString(R.string.error_while_geting_data) + e.getMessage());
				}
			}
		};
		new PartyDeliveryHttpTask(this, false, true, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rp);

	}

	/**
	 * Offers the G code values with the party's current grade preselected by a case-insensitive
	 * match, or none when nothing matched; picking one dismisses the dialog and calls assign with
	 * its code id.
	 */
	private void selectGrade(final ContactData contact, final int reporteeId) {
		final List<CodeValue> pList = getDbService().getCodeValue("G");
		String[] values = new String[pList.size()];
		int selected = -1;
		for (int i = 0; i < pList.size(); i++) {
			values[i] = pList.get(i).getValue();
			if (pList.get(i).getValue() != null && pList.get(i).getValue().equalsIgnoreCase(contact.getGrade())) {
				selected = i;
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.select_grade))
				.setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CodeValue itm = pList.get(which);

						assign(contact, reporteeId, itm.getCodeId());
					}
				}).create();
		dialog.show();
	}

	/**
	 * First step of assignment: the reportee picked here is passed to selectGrade, which then
	 * calls assign.
	 */
	private void onAssign(final ContactData contact, final boolean assignTo) {

		final List<CodeValue> pList = getDbService().getCodeValue("reportee");
		String[] values = new String[pList.size()];
		for (int i = 0; i < pList.size(); i++) {
			values[i] = pList.get(i).getValue();
		}
		String title = "Assign To";
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CodeValue itm = pList.get(which);
						selectGrade(contact, itm.getCodeId());
					}
				}).create();

		dialog.show();
	}

	/**
	 * Offers only mapped users that also appear among the reportee code values, since names come
	 * from that list. Example: mapped users 3 and 8 with only 3 a reportee offers just 3; none
	 * offered shows a toast instead.
	 */
	private void onunAssign(final ContactData contact) {

		List<CodeValue> pList = getDbService().getCodeValue("reportee");
		Map<Integer, String> iMap = new HashMap<Integer, String>();

		for (CodeValue val : pList) {
			iMap.put(val.getCodeId(), val.getValue());

		}

		final List<IdValue> selectList = new ArrayList<IdValue>();
		for (Integer mm : contact.getMappedUsers()) {
			String name = iMap.get(mm);
			if (name == null) {
				continue;
			}
			IdValue mmv = new IdValue(mm, name);
			selectList.add(mmv);
		}

		if (selectList.isEmpty()) {
			Toast.makeText(this, "Not mapped to any user in your tree !!", Toast.LENGTH_LONG).show();
			return;
		} else {
			String[] values = new String[selectList.size()];
			for (int i = 0; i < selectList.size(); i++) {
				IdValue val = selectList.get(i);
				values[i] = val.getValue();

			}
			String title = contact.getName() + " Remove From ";
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
					.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							IdValue itm = selectList.get(which);
							unassign(contact, itm.getId());
						}
					}).create();

			dialog.show();
		}
	}

	/**
	 * Each menu entry carries a fixed action id (1 View, 2 Assign, 3 UnAssign, 4 visit history,
	 * 5 order history, 6 status, 7 note, 8 check-in, 9 check-out, 10 visit, 11 order, 12 plan,
	 * 13 competitive analysis), so the chosen position is mapped through selectList rather than
	 * used directly.
	 */
	private void performSelection(final ContactData contact) {
		final List<IdValue> selectList = new ArrayList<IdValue>();
		// View needs at least one mapped user; Assign and UnAssign follow the rights sent with the
		// row.
		if (!contact.getMappedUsers().isEmpty()) {
			selectList.add(new IdValue(1, "View"));
		}
		if (contact.isAssignRight()) {
			selectList.add(new IdValue(2, "Assign"));
		}
		if (contact.isRemoveRight()) {
			selectList.add(new IdValue(3, "UnAssign"));
		}
		selectList.add(new IdValue(4, getString(R.string.visit_history)));
		selectList.add(new IdValue(5, getString(R.string.ORDER_HISTORY)));
		selectList.add(new IdValue(6, getString(R.string.party_status)));
		selectList.add(new IdValue(7, getString(R.string.add_note)));
		// Check-in, visit and order work on the party kept on this device.
		final ContactData local = getDbService().getContactByRemoteId(contact.getRemoteId());
		// Without a stored copy the check-in, visit, order, plan and analysis entries are left
		// out; those handlers receive local, not contact.
		if (local != null) {
			// A party already in checkInToday gets the check-out entry instead of check-in.
			if (checkInToday.contains(local.getRemoteId())) {
				selectList.add(new IdValue(9, getString(R.string.check_out)));
			} else {
				selectList.add(new IdValue(8, getString(R.string.check_in)));
			}
			selectList.add(new IdValue(10, getString(R.string.add_visits)));
			selectList.add(new IdValue(11, getString(R.string.take_order)));
			selectList.add(new IdValue(12, getString(R.string.add_plan)));
			selectList.add(new IdValue(13, getString(R.string.competitive_analysis)));
		}
		if (selectList.isEmpty()) {
			return;
		}

		String[] values = new String[selectList.size()];
		for (int i = 0; i < selectList.size(); i++) {
			IdValue v = selectList.get(i);
			values[i] = v.getValue();
		}

		AlertDialog alertDialog = new AlertDialog.Builder(this).setItems(values, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				IdValue id = selectList.get(which);
				// View opens details directly when the party is stored locally; otherwise it is
				// fetched, stored and then opened.
				if (id.getId() == 1) {
					if (validateParty(contact.getRemoteId())) {
						navigateView(contact);
					} else {
						fetchPartyInfo(contact.getRemoteId(), true);
					}
				} else if (id.getId() == 2) {
					onAssign(contact, true);
				} else if (id.getId() == 3) {
					onunAssign(contact);
				} else if (id.getId() == 4) {
					onVisitHistory(contact);
				} else if (id.getId() == 5) {
					onOrderHistory(contact);
				} else if (id.getId() == 6) {
					onPartyStatus(contact);
				} else if (id.getId() == 7) {
					onAddRemark(contact);
				} else if (id.getId() == 8) {
					onCheckIn(local);
				} else if (id.getId() == 9) {
					onCheckOut(local);
				} else if (id.getId() == 10) {
					onDailyCallReport(local);
				} else if (id.getId() == 11) {
					onTakeOrder(local);
				} else if (id.getId() == 12) {
					onMeetingPlan(local);
				} else if (id.getId() == 13) {
					onCompetitorAnalysis(local);
				}
			}
		}).create();
		alertDialog.show();

	}

	private void onPartyInfo(final ContactData contact) {
		// Opens the detail screen with the party's id and name.
		Intent intent = new Intent(this, PartyDetailActivity.class);
		intent.putExtra("contactid", contact.getRemoteId());
		intent.putExtra("contact", contact.getName());
		startActivity(intent);
	}

	private void onEDetailing(final ContactData contact) {
		Intent intent = new Intent(this, BrochureListActivity.class);
		intent.putExtra("contactid", contact.getRemoteId());
		startActivity(intent);
	}

	private void onSales(final ContactData contact) {
		// Needs a network connection; passes the party type and fromSearch true with the id.
		if (!HttpUtils.isOnline(this)) {
			DialogHelper.showInternetError(this);
			return;
		}
		Intent intent = new Intent(this, DoctorSalesActivity.class);
		intent.putExtra("contactid", contact.getRemoteId());
		intent.putExtra("fromSearch", true);
		intent.putExtra("partyType", contact.getType());
		startActivity(intent);
	}

	private void onOrderHistory(final ContactData contact) {
		// Offline shows the internet error instead; the refresh callback does nothing, so closing
		// the dialog leaves the list unchanged.
		if (!HttpUtils.isOnline(this)) {
			DialogHelper.showInternetError(this);
			return;
		}
		showDialog(OrderHistoryDialog.createInstance(contact, new OnDataChange() {

			@Override
			public void refresh() {
			}

		}, getDbService()), "orderHistory");

	}

	private void onVisitHistory(final ContactData contact) {
		// Same online check and empty refresh as the order history, with the visit history dialog.
		if (!HttpUtils.isOnline(this)) {
			DialogHelper.showInternetError(this);
			return;
		}
		showDialog(DcrHistoryDialog.createInstance(contact, new OnDataChange() {
			@Override
			public void refresh() {

			}
		}, getDbService()), "visitHistory");
	}

	private void onMeetingPlan(final ContactData contact) {
		selectDate(contact);
	}

	private void onCompetitorAnalysis(final ContactData contact) {
		Intent intent = new Intent(this, ProductAnalysisActivity.class);
		intent.putExtra("contactid", contact.getRemoteId());
		startActivity(intent);
	}

	/**
	 * Builds the plan before the picker opens, from the session user, the party's area and type
	 * and the first work type of kind F. The picker cannot go before now; once a date is set it
	 * keeps the current time of day, is saved and then passed to sync under tourPlan.
	 */
	private void selectDate(final ContactData contact) {
		final TourPlanBean tour = new TourPlanBean();
		WorkType wType = getDbService().getWorkFirstTypeByType("F");
		tour.setUserId(getMyApp().getSessionHandler().getLongValue("userId"));
		tour.setUser(getDbService().getUserName((int) tour.getUserId()));
		tour.setWorkAreaId(contact.getAreaId());
		tour.setWorkArea(contact.getArea());
		tour.setPartyId(contact.getRemoteId());
		tour.setTitle(contact.getName());
		tour.setWorkType(wType.getValue());
		tour.setWorkTypeId(wType.getId());
		tour.setWorkTypeEnum(wType.getType());
		tour.setPartyType(partyTypes.get(contact.getPartyTypeId()).getCode());
		tour.setPartyTypeId(contact.getPartyTypeId());
		Calendar c = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DATE, dayOfMonth);
				tour.setPlannedDate(c.getTime());
				getDbService().insertUpdateTourPlan(tour);
				getDbService().sync("tourPlan", tour.getId());
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.setTitle(getResources().getString(R.string.select_plan_date));
		datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());
		datePickerDialog.show();
	}

	/**
	 * Records the check-out at once with the last best location, or 0,0 when tracking is off or no
	 * fix exists; when tracking, a fresh fix later overwrites the coordinates with the same out
	 * time.
	 */
	public void checkOut(final Integer partyId) {
		Double[] location = null;
		double lat = 0, lng = 0;
		if (getMyApp().getSessionHandler().trackLocation()) {
			location = GPSTracker.getTracker(getMyApp()).getLastBestLocation();
			if (location != null) {
				lat = location[0];
				lng = location[1];
			}
		}
		final String outTime = CommonUtils.formatTime(Calendar.getInstance().getTime());
		getDbService().updatePartyCheckOut(partyId, outTime, lat, lng);
		if (getMyApp().getSessionHandler().trackLocation()) {
			GPSTracker.getTracker(getMyApp()).getBestLocation(new GPSTracker.LocationCallBack() {
				@Override
				public void onLocation(Location location) {
					if (location != null) {
						getDbService().updatePartyCheckOut(partyId, outTime, location.getLatitude(),
								location.getLongitude());
					}
				}
			});
		}

	}

	/**
	 * Refuses when forceGPS returns true. Otherwise saves an active check-in for now with, when
	 * tracked, the last best coordinates as strings, then refines them from a fresh fix.
	 */
	public void checkedIn(final Integer partyId) {

		if (forceGPS()) {
			Toast.makeText(PartySearchActivity.this, R.string.enable_gps_and_try_again, Toast.LENGTH_LONG).show();
			return;
		}
		PartyCheckInBean pcBean = new PartyCheckInBean();
		pcBean.setPartyId(partyId);
		pcBean.setVisitDate(Calendar.getInstance().getTime());
		pcBean.setInTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
		pcBean.setActive(true);
		if (getMyApp().getSessionHandler().trackLocation()) {
			Double[] location = GPSTracker.getTracker(getMyApp()).getLastBestLocation();
			if (location != null) {
				double lat = location[0];
				double lng = location[1];
				pcBean.setLat("" + lat);
				pcBean.setLang("" + lng);
			}
		}
		getDbService().insertUpdatePartyCheckIn(pcBean);
		// Adding here lets the next menu for this party offer check-out without reloading today's
		// records.
		checkInToday.add(pcBean.getPartyId());
		if (getMyApp().getSessionHandler().trackLocation()) {
			GPSTracker.getTracker(getMyApp()).getBestLocation(new GPSTracker.LocationCallBack() {
				@Override
				public void onLocation(Location location) {
					if (location != null) {
						getDbService().updatePartyCheckIn(partyId, "" + location.getLatitude(),
								"" + location.getLongitude());
					}
				}
			});
		}
	}

	private boolean validateParty(int partyId) {
		// True when the party exists in the local database; this decides between opening details
		// directly and fetching them first.
		return (getDbService().getContactByRemoteId(partyId) != null);
	}

	private void onCheckIn(ContactData contact) {
		checkedIn(contact.getRemoteId());
	}

	private void onCheckOut(ContactData contact) {
		checkOut(contact.getRemoteId());
	}

	private void onDailyCallReport(ContactData contact) {

		if (forceGPS()) {
			Toast.makeText(PartySearchActivity.this, R.string.enable_gps_and_try_again, Toast.LENGTH_LONG).show();
			return;
		}

		// A visit is allowed only for a known party type; checkedIn is passed when the party was
		// checked in today.
		if (partyTypes.containsKey(contact.getPartyTypeId())) {
			Intent intent = new Intent(this, DcrActivity.class);
			if (checkInToday.contains(contact.getRemoteId())) {
				intent.putExtra("checkedIn", true);
			}
			intent.putExtra("from_contact_list", 1);
			intent.putExtra("contactid", contact.getRemoteId());
			startActivity(intent);
		} else {
			Toast.makeText(PartySearchActivity.this, R.string.invalid_party_type, Toast.LENGTH_SHORT).show();
		}
	}

	private void onNavigation(ContactData contact) {
		navigation(contact.getName(), contact.getLat(), contact.getLng());
	}

	public void navigateView(ContactData contact) {
		// Opens the detail screen with the party's id and name.
		Intent intent = new Intent(PartySearchActivity.this, PartyDetailActivity.class);
		intent.putExtra("contactid", contact.getRemoteId());
		intent.putExtra("contact", contact.getName());
		startActivity(intent);
	}

	private void onTakeLocation(ContactData contact) {

		if (!HttpUtils.isOnline(this)) {
			DialogHelper.showInternetError(this);
			return;
		}
	}

	private void onTakeOrder(ContactData contact) {
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("contactid", contact.getRemoteId());
		startActivity(intent);

	}

	private void onPartyPayment(ContactData contact) {
	}

	private void onPartyStatus(final ContactData contact) {
		openPartyStatus(contact);
	}

	private void onAddRemark(final ContactData contact) {
		addRemark(contact.getRemoteId());

	}

	/**
	 * Loads one party by id, parses the first row with SyncImpl.parseParty and stores it; navigate
	 * decides whether details open afterwards. An empty rows array makes getJSONObject(0) throw
	 * JSONException, which shows the error dialog.
	 */
	private void fetchPartyInfo(final int remoteId, final boolean navigate) {
		String url = "/mcl/getParty.json?&partyId=" + remoteId;
		RequestParam params = new RequestParam(url);
		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable error) {
				DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
						getResources().getString(R.string.error_while_geting_data) + error.getMessage());
			}

			@Override
			public void onComplete(JSONObject respJson) {
				try {
					JSONArray caseRec = respJson.getJSONArray("rows");
					JSONObject jsonData = caseRec.getJSONObject(0);
					ContactData party = SyncImpl.parseParty(jsonData);
					getDbService().insertUpdateContacts(party);
					if (navigate) {
						navigateView(party);
					}
				} catch (JSONException e) {
					DialogHelper.showError(PartySearchActivity.this, getResources().getString(R.string.error),
							getResources().getString(R.string.error_while_geting_data) + e.getMessage());
				}
			}

		};

		new PartyDeliveryHttpTask(this, false, true, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				params);
	}

}
