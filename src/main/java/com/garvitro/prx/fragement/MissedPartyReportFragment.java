/*
 * Shows the missed-party report for a chosen user: on start it loads party types and the reportee
 * list from the local database, then getData requests the list from the server and puts it into a
 * sectioned list. Every fetch keeps the raw reply in lstMVB, and the adapter only shows a grouped
 * copy of it. Picking a sort choice from the menu or a user from the filter button rebuilds that
 * copy or fetches again. group, driven by a GroupKey, turns the flat list into runs of one header
 * bean followed by its members, with each header holding its member count.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MissedPartyReportFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Raw server reply, kept ungrouped so that each sort choice can regroup it from scratch;
	 * getData replaces it on every reply.
	 */
	List<MissedVisitBean> lstMVB = new ArrayList<MissedVisitBean>();
	/**
	 * Users the report can be run for, read from local codes under "reportee"; a size of one skips
	 * the picker.
	 */
	List<CodeValue> reportee = new ArrayList<CodeValue>();
	/**
	 * Party types by id; getRowView uses them for each row's icon color and letter.
	 */
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		getMyActivity().initToolBar(getView(),
				getResources().getString(R.string.missed_report));

		// Filled before any fetch, because the rows look party types up in this map while they are
		// drawn.
		partyTypes.putAll(getDbService().getPartyTypesMap());

		// Defaults to the signed-in user, so the first fetch covers that user unless a single
		// reportee replaces it below.
		userId = (int) getMyActivity().getMyApp().getSessionHandler()
				.getLongValue("userId");

		((TextView) getView().findViewById(R.id.btnUserFilter))
				.setText(getMyActivity().getMyApp().getSessionHandler().getStringValue("fullName"));
		getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);

		getView().findViewById(R.id.btnMonth).setVisibility(View.GONE);
		getView().findViewById(R.id.btnSearch).setVisibility(View.GONE);

		// With no connection the activity is closed, and the return comes before the adapter
		// exists, so no request is ever made from this screen.
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(
					getMyActivity(),
					getMyActivity().getResources().getString(
							R.string.oops_no_internet_connection_found),
					Toast.LENGTH_SHORT).show();
			getMyActivity().finish();
			return;
		}

		reportee = getDbService().getCodeValue("reportee");
		oAdapter = new MissedVisitAdapter(getMyActivity(),
				R.layout.missed_visit_report_list_item, lstMVB);
		final ListView list = (ListView) getView()
				.findViewById(R.id.lstExpense);
		LayoutInflater headerInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerContainer = headerInflater.inflate(
				R.layout.missed_visit_report_header, null, false);
		// The header is added before setAdapter, which older Android versions require; it also
		// shifts list positions by one, and getItemAtPosition allows for that.
		list.addHeaderView(headerContainer);
		list.setAdapter(oAdapter);

		// One reportee means there is no choice to make, so that user's name and id replace the
		// session user before the first fetch.
		if (reportee.size() == 1) {
			((Button) getView().findViewById(R.id.btnUserFilter))
					.setText(""+reportee.get(0).getValue());
			userId = reportee.get(0).getCodeId();
		}

		getData();
	}

	MissedVisitAdapter oAdapter;

	@Override
	protected int getResourceId() {

		return R.layout.missed_visit_report;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_filter, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Handle a action bar menu click
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the same grouping dialog; it does not check which item was tapped.
		selectOrder();
		return super.onOptionsItemSelected(item);
	}

	public void selectOrder() {
		List<IdValue> items = new ArrayList<IdValue>();
		IdValue speciality = new IdValue(1, getMyActivity().getResources()
				.getString(R.string.speciality));
		IdValue area = new IdValue(2, getMyActivity().getResources().getString(
				R.string.area));
		IdValue grade = new IdValue(3, getMyActivity().getResources()
				.getString(R.string.grade));
		IdValue week = new IdValue(4, getMyActivity().getResources()
				.getString(R.string.week_days));

		items.add(speciality);
		items.add(area);
		items.add(grade);
		items.add(week);

		String[] mItems = new String[items.size()];
		int pp = 0;
		for (IdValue i : items) {
			mItems[pp] = i.getValue();
			pp++;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(getMyActivity()).setItems(mItems,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the tapped row's position, 0 to 3 in the order the items were
						// added, not the IdValue ids 1 to 4; each case regroups the stored lstMVB,
						// so no new request is sent.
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
						}

					}
				});
		b.create().show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnUserFilter) {
			selectUser();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MissedVisitBean o = (MissedVisitBean) parent.getItemAtPosition(position);

	}

	public MissedVisitReportActivity getMyActivity() {
		return (MissedVisitReportActivity) getActivity();
	}

	private int userId;

	public void selectUser() {
		// With a single reportee no dialog appears; the filter is set to that user again and the
		// data is reloaded.
		if (reportee.size() == 1) {
			((Button) getView().findViewById(R.id.btnUserFilter))
					.setText(""+reportee.get(0).getValue());
			userId = reportee.get(0).getCodeId();
			getData();
			return;
		}
		String[] items = new String[reportee.size()];
		int pp = 0;
		int selectedIndex = -1;
		for (CodeValue c : reportee) {
			items[pp] = c.getValue();
			// Finds the current user's row so the dialog opens with it checked; if userId is not
			// among the reportees the index stays -1 and no row is checked.
			if (userId == c.getCodeId()) {
				selectedIndex = pp;
			}
			pp++;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
				.setTitle(
						getMyActivity().getResources().getString(
								R.string.select_user));
		b.setSingleChoiceItems(items, selectedIndex,
				new DialogInterface.OnClickListener() {
					int pos;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Button) getView().findViewById(R.id.btnUserFilter))
								.setText(""+reportee.get(which).getValue());
						// Choosing a row sets the new user and fetches at once; the dialog has no
						// confirm button.
						userId = reportee.get(which).getCodeId();
						dialog.dismiss();
						getData();
					}
				});
		b.create().show();
	}

	public void getData() {
		// Cleared first so rows for the previous user are not shown while the request is running.
		oAdapter.clear();

		// For example, userId 42 gives the path "dcr/missedParty?u=42".
		RequestParam param = new RequestParam("dcr" + "/" + "missedParty"
				+ "?u=" + userId);

		final HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable t) {
				// A failure that arrives after the view has been destroyed is ignored, since the
				// dialog needs a live screen.
				if (getView() == null) return;
				DialogHelper
						.showError(
								getMyActivity(),
								getMyActivity().getResources().getString(
										R.string.error), t.getMessage());
			}

			@Override
			public void onComplete(JSONObject result) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;

				try {
					// With no list in the response, the empty message is shown and lstMVB is
					// emptied while the adapter stays cleared.
					if (result.isNull("responseListObject")) {
						((TextView) getView().findViewById(R.id.txtNoData))
								.setVisibility(View.VISIBLE);
						lstMVB = new ArrayList<MissedVisitBean>();

						return;
					}
					List<MissedVisitBean> arr = new ArrayList<MissedVisitBean>();

					arr = SyncImpl.parsemissedvisit(result
							.getJSONArray("responseListObject"));

					lstMVB = arr;
					oAdapter.clear();
					// A new reply is always shown grouped by grade, whatever grouping was picked
					// before.
					oAdapter.addAll(byGrade(lstMVB));
				} catch (Exception e) {
					DialogHelper.showError(getMyActivity(), getMyActivity()
							.getResources().getString(R.string.error),
							e.getMessage());
				}

				// Runs after both success and a caught parse error; after an error lstMVB still
				// holds the previous list, so its size decides the message.
				if (lstMVB.size() <= 0) {
					getView().findViewById(R.id.txtNoData).setVisibility(
							View.VISIBLE);
				} else {
					getView().findViewById(R.id.txtNoData).setVisibility(
							View.GONE);
				}

			}
		};
		new PartyDeliveryHttpTask(getMyActivity(), false, true, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,param);

	}

	/**
	 * Draws header beans and member beans from one shared layout, hiding the part that the current
	 * bean does not use.
	 */
	private class MissedVisitAdapter extends AbstractSectionAdapter<MissedVisitBean> {
		int resourceId;

		public MissedVisitAdapter(Context context, int resource,
				List<MissedVisitBean> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
		}

		View getHeaderView(int position, View convertView, ViewGroup parent) {
			MissedVisitBean orderHeader = getItem(position);

			if (convertView == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}

			// Both parts are in the same inflated layout, and a recycled view may have been a row
			// before, so the row part is hidden here.
			convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);

			// The label is chosen in the order grade, speciality, title, with the text "null"
			// counted as absent: grade headers set grade, speciality headers set speciality, and
			// area and weekday headers set only title.
			if (orderHeader.getGrade() != null
					&& !orderHeader.getGrade().equals("null")) {
				TextView mHeader = ((TextView) convertView
						.findViewById(R.id.lblGrade));
				mHeader.setText(orderHeader.getGrade() + "  ("
						+ orderHeader.getHeaderCount() + ")");
			} else if (orderHeader.getSpeciality() != null
					&& !orderHeader.getSpeciality().equals("null")) {
				TextView mHeader = ((TextView) convertView
						.findViewById(R.id.lblGrade));
				mHeader.setText(orderHeader.getSpeciality() + "  ("
						+ orderHeader.getHeaderCount() + ")");

			}

			else if (orderHeader.getTitle() != null
					&& !orderHeader.getTitle().equals("null")) {
				TextView mHeader = ((TextView) convertView
						.findViewById(R.id.lblGrade));
				mHeader.setText(orderHeader.getTitle() + "  ("
						+ orderHeader.getHeaderCount() + ")");

			}

			else {
				TextView mHeader = ((TextView) convertView
						.findViewById(R.id.lblGrade));
				// No count is added here, because this label is used only when a header has none
				// of the three fields set.
				mHeader.setText(R.string.other);
			}

			return convertView;
		}

		View getRowView(int position, View other, ViewGroup parent) {

			View convertView = other;
			if (other == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}

			final MissedVisitBean o = getItem(position);

			// Mirrors getHeaderView: a recycled header view must have its header part hidden
			// before it is used as a row.
			convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);

			PartyTypeBean pt = null;
			if (o.getPartyTypeId() != null && o.getPartyTypeId() > 0)
				pt = partyTypes.get(o.getPartyTypeId());

			if (pt != null) {
				// A color code that is missing or that Color.parseColor rejects falls back to the
				// default blue.
				if (!CommonUtils.isEmpty(pt.getColorCode())) {
					try {
						convertView.findViewById(R.id.txtIconBg)
								.setBackgroundColor(
										Color.parseColor(pt.getColorCode()));
					} catch (Exception e) {
						convertView.findViewById(R.id.txtIconBg)
								.setBackgroundColor(getContext().getResources()
										.getColor(R.color.order_status_blue));
					}
				} else {
					convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
							getContext().getResources().getColor(R.color.order_status_blue));
				}
				((TextView) convertView.findViewById(R.id.txtIcon))
						.setText(pt.getLabel().substring(0, 1));
			} else {
				convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
						getContext().getResources().getColor(R.color.order_status_blue));
				((TextView) convertView.findViewById(R.id.txtIcon)).setText("");
			}

			// The grade is added to the name, e.g. "Acme Clinic  (A)", unless it is null or the
			// text "null".
			if (o.getGrade() != null && !o.getGrade().equals("null")) {
				((TextView) convertView.findViewById(R.id.txtPartyN))
						.setText(CommonUtils.emptyIfNull(o.getPartyname()
								+ "  (" + o.getGrade() + ")"));
			} else {
				((TextView) convertView.findViewById(R.id.txtPartyN))
						.setText(CommonUtils.emptyIfNull(o.getPartyname()));
			}

			((TextView) convertView.findViewById(R.id.txtVisitdate))
					.setText(o.getLastVisit() != null ? getString(R.string.last_visit)
							+ ": "
							+ CommonUtils.formatDateForDisplay(o
									.getLastVisit())
							: getResources().getString(R.string.no_visit));

			((TextView) convertView.findViewById(R.id.txtArea)).setText(CommonUtils
					.emptyIfNull(o.getArea()));

			((TextView) convertView.findViewById(R.id.txtspeciality))
					.setText(CommonUtils.emptyIfNull(o.getSpeciality()));

			return convertView;
		}

		// Inflates a new row view from the adapter's layout
		public View getRView(Context ctx, ViewGroup parent, int position) {
			LayoutInflater mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list attaches the returned view itself; the parent
			// is still passed so the layout parameters are read correctly.
			View rootView = mInflater.inflate(resourceId, parent, false);
			return rootView;
		}
	}

	/**
	 * Reads a tally from the map, returning 0 for a key with no entry.
	 */
	public int getCounter(Map<String, Integer> p, String k) {
		Integer c = p.get(k);
		return c == null ? 0 : c;
	}

	/**
	 * Reads the "mcr" preference, which is false when it has not been set.
	 */
	public boolean isMCR() {
		return getMyActivity().getMyApp().getSessionHandler().getPreference()
				.getBoolean("mcr", false);
	}

	private List<MissedVisitBean> bySpeciality(List<MissedVisitBean> lqp) {
		return group(lqp, new GroupKey() {
			@Override
			public String key(MissedVisitBean orderBean) {
				// Case is ignored: "Cardio" and "CARDIO" both give "CARDIO", and null or "null" go
				// under "NA".
				return (orderBean.getSpeciality() == null || orderBean.getSpeciality().equals("null")) ? "NA"
						: orderBean.getSpeciality().toUpperCase();
			}

			@Override
			public MissedVisitBean header(MissedVisitBean missedvb) {
				MissedVisitBean mv = new MissedVisitBean();
				mv.setHeader(true);
				mv.setSpeciality((missedvb.getSpeciality() == null || missedvb
						.getSpeciality().equals("null")) ? "NA" : missedvb
						.getSpeciality().toUpperCase());
				return mv;
			}

			@Override
			public boolean accept(MissedVisitBean orderBean) {
				return true;
			}
		});
	}

	/**
	 * Headers here store the area text in title and also copy the raw area, so that key(header)
	 * gives the same key as the group's members and group can find their count.
	 */
	private List<MissedVisitBean> byArea(List<MissedVisitBean> lqp) {
		return group(lqp, new GroupKey() {
			@Override
			public String key(MissedVisitBean orderBean) {
				return (orderBean.getArea() == null || orderBean.getArea()
						.equals("null")) ? "NA" : orderBean.getArea()
						.toUpperCase();
			}

			@Override
			public MissedVisitBean header(MissedVisitBean missedvb) {
				MissedVisitBean mv = new MissedVisitBean();
				mv.setHeader(true);
				mv.setTitle((missedvb.getArea() == null || missedvb.getArea()
						.equals("null")) ? "NA" : missedvb.getArea()
						.toUpperCase());
				mv.setArea(missedvb.getArea());
				return mv;
			}

			@Override
			public boolean accept(MissedVisitBean orderBean) {
				return true;
			}
		});
	}

	private List<MissedVisitBean> byGrade(List<MissedVisitBean> lqp) {
		return group(lqp, new GroupKey() {
			@Override
			public String key(MissedVisitBean orderBean) {
				return (orderBean.getGrade() == null || orderBean.getGrade()
						.equals("null")) ? "NA" : orderBean.getGrade()
						.toUpperCase();
			}

			@Override
			public MissedVisitBean header(MissedVisitBean missedvb) {

				MissedVisitBean mv = new MissedVisitBean();
				mv.setHeader(true);
				mv.setGrade((missedvb.getGrade() == null || missedvb.getGrade()
						.equals("null")) ? "NA" : missedvb.getGrade()
						.toUpperCase());
				return mv;
			}

			@Override
			public boolean accept(MissedVisitBean orderBean) {
				return true;
			}
		});
	}

	/**
	 * Groups by the short weekday name of the last visit in App.locale, for example "Mon"; parties
	 * with no last visit go under "NA".
	 */
	private List<MissedVisitBean> byWeekDays(List<MissedVisitBean> lqp) {
		return group(lqp, new GroupKey() {

			@Override
			public String key(MissedVisitBean missedVisitBean) {
				Calendar c = Calendar.getInstance();
				if (missedVisitBean.getLastVisit() != null) {
					c.setTime(missedVisitBean.getLastVisit());
					return c.getDisplayName(Calendar.DAY_OF_WEEK,
							Calendar.SHORT, App.locale);
				}
				return "NA";
			}

			@Override
			public MissedVisitBean header(MissedVisitBean missedVisitBean) {
				MissedVisitBean mv = new MissedVisitBean();
				mv.setHeader(true);
				Calendar c = Calendar.getInstance();
				if (missedVisitBean.getLastVisit() != null) {
					c.setTime(missedVisitBean.getLastVisit());
					mv.setTitle(c.getDisplayName(Calendar.DAY_OF_WEEK,
							Calendar.SHORT, App.locale));
					// The date is copied so that key on the header gives the same weekday again,
					// which group relies on to look up the count.
					mv.setLastVisit(missedVisitBean.getLastVisit());
				} else {

					mv.setTitle("NA");

				}

				return mv;
			}

			@Override
			public boolean accept(MissedVisitBean missedVisitBean) {
				// Only beans with a report date are kept, so the others are missing from this
				// grouping, although the key uses the last-visit date.
				return missedVisitBean.getReportDate() != null;
			}

		});
	}

	/**
	 * For example, grades "a", "A" and null give keys "A", "A" and "NA", and the result is [header
	 * A, bean1, bean2, header NA, bean3], with counts 2 and 1. The groups come out in HashMap
	 * order, which is not fixed, while members keep their input order inside each group.
	 */
	public List<MissedVisitBean> group(List<MissedVisitBean> lqp,
			GroupKey groupKey) {
		Map<String, List<MissedVisitBean>> groups = new HashMap<String, List<MissedVisitBean>>();
		List<MissedVisitBean> answer = new ArrayList<MissedVisitBean>();
		Map.Entry pairs;
		Iterator groupIt;
		Map<String, Integer> counter = new HashMap<String, Integer>();

		for (MissedVisitBean order : lqp) {
			if (groupKey.accept(order)) {
				String key = groupKey.key(order);
				List<MissedVisitBean> orderList = groups.get(key);
				if (orderList == null) {
					orderList = new ArrayList<MissedVisitBean>();
					// The first bean with a new key makes the group's header, so the header's
					// fields come from that bean.
					orderList.add(groupKey.header(order));
					orderList.add(order);
					groups.put(key, orderList);

					// The counter counts member beans only; the header is not counted.
					counter.put(key, 1);

				} else {
					orderList.add(order);
					groups.put(key, orderList);

					counter.put(key, counter.get(key) + 1);

				}
			}
		}

		groupIt = groups.entrySet().iterator();
		while (groupIt.hasNext()) {
			pairs = (Map.Entry) groupIt.next();
			List<MissedVisitBean> v = (List<MissedVisitBean>) pairs.getValue();
			for (MissedVisitBean p : v) {
				if (p.isHeader()) {
					// The count is found again by calling key on the header, so each GroupKey must
					// give key(header(x)) equal to key(x), or the header shows 0.
					p.setHeaderCount(getCounter(counter, groupKey.key(p)));
				}
				answer.add(p);
			}
		}
		return answer;
	}

	/**
	 * accept filters beans out, key places the kept beans into groups, and header builds each
	 * group's label bean from its first member.
	 */
	public interface GroupKey {
		public String key(MissedVisitBean missedVisitBean);

		public MissedVisitBean header(MissedVisitBean missedVisitBean);

		public boolean accept(MissedVisitBean missedVisitBean);
	}

	String fromd;

	String tod;
}
