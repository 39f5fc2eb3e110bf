/*
 * Shows one user's travel requests for a date range: it fetches them from the server and lists
 * them as rows. onActivityCreated reads the session user, sets a default range and fetches, and
 * onResume rebuilds the list adapter and fetches again. The user filter, the two chained date
 * pickers and the search button all set the state that getData reads. getData clears the adapter,
 * sends the query with dd/MM/yyyy dates and fills the adapter from the reply. The floating button
 * or a row tap opens TravelAllowanceActivity, and a row also passes its id as TRF_ID.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.TRFActivity;
import com.garvitro.prx.activity.TravelAllowanceActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.TravelAllowanceBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TravelRequestsListFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * fromDate and toDate bound both the query and the header text; getData and the search button
	 * do nothing while either is null.
	 */
	Date fromDate = null;
	Date toDate = null;
	/**
	 * Holds the start day picked in the first dialog until the second dialog gives the end day;
	 * fromDate changes only once the pair passes the order check.
	 */
	private Date pendingFromDate;
	/**
	 * Id of the user whose requests are fetched; zero or less makes getData return without sending
	 * a request.
	 */
	private int userId;

	/**
	 * The cast means this fragment works only inside TRFActivity.
	 */
	public TRFActivity getMyActivity() {
		return (TRFActivity) getActivity();
	}

	public static TravelRequestsListFragment newInstance() {
		TravelRequestsListFragment fragment = new TravelRequestsListFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final FloatingActionButton fab_button = (FloatingActionButton) getView().findViewById(R.id.fab_button);
		fab_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				starTravelAllowance();
			}
		});

		getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.expense_report));

		// The session keeps userId as a long, and the int cast keeps only its low 32 bits.
		userId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
		((TextView) getView().findViewById(R.id.btnUserFilter)).setText(getMyActivity().getMyApp().getSessionHandler()
				.getStringValue("fullName"));
		getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
		getView().findViewById(R.id.btnMonth).setOnClickListener(this);
		getView().findViewById(R.id.btnSearch).setOnClickListener(this);
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found),
					Toast.LENGTH_SHORT).show();
			getMyActivity().finish();

		}
		// Default range: one week back to thirty days ahead
		Calendar calendar = Calendar.getInstance();
		// The second add counts from the already shifted date, so minus 7 then plus 37 is today
		// plus 30; both bounds keep the current time of day.
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		fromDate = calendar.getTime();
		calendar.add(Calendar.DAY_OF_YEAR, 37);
		toDate = calendar.getTime();
		displayDate();
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// lst is new and empty here, so the no-data label is always shown first, and the getData
		// reply then hides it or leaves it.
		ListView lv = (ListView) getView().findViewById(R.id.lstTrf);
		List<TravelAllowanceBean> lst = new ArrayList<>();
		if (lst.size() <= 0) {
			getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
		}
		oAdapter = new TRFListAdapter(getMyActivity(), R.layout.travel_allowance_list_item, lst);
		lv.setAdapter(oAdapter);
		lv.setOnItemClickListener(this);
		getData();
	}

	/**
	 * Reads the reportee list from the local database and takes a single entry without a dialog.
	 * With more entries, the dialog preselects the row whose code id equals userId; pos stays -1
	 * (nothing checked) when none matches. An empty list opens a dialog with no rows. Choosing a
	 * user sets the button text and userId only, and the search button fetches again.
	 */
	public void selectUser() {
		final List<CodeValue> reportee = getDbService().getCodeValue("reportee");
		if (reportee.size() == 1) {
			((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
			userId = reportee.get(0).getCodeId();
			return;
		}
		String items[] = new String[reportee.size()];
		int i = 0;
		int pos = -1;
		for (CodeValue t : reportee) {
			items[i] = t.getValue();
			if (userId == t.getCodeId()) {
				pos = i;
			}
			i++;
		}
		new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_user))
				.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
					int pos;

					@Override
					public void onClick(DialogInterface v, int which) {
						((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(which)
								.getValue());
						userId = reportee.get(which).getCodeId();
						v.dismiss();
					}
				}).create().show();
	}

	/**
	 * The search branch checks the same user and date conditions that getData checks silently, but
	 * shows a toast for each.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMonth:
			selectDate(true);
			break;
		case R.id.btnSearch:
			if (userId <= 0) {
				Toast.makeText(getMyActivity(), "Select user", Toast.LENGTH_LONG).show();
				return;
			}
			if (fromDate == null || toDate == null) {
				Toast.makeText(getMyActivity(), "Select Date", Toast.LENGTH_LONG).show();
				return;
			}
			getData();
			break;
		case R.id.btnUserFilter:
			selectUser();
			break;
		}
	}

	/**
	 * Opens a picker seeded from the current bound, or from today if that bound is null. With from
	 * true, the picked day goes to pendingFromDate and a second picker opens for the end day. With
	 * from false, a start after the end shows a toast and nothing changes; for example 20/05 then
	 * 10/05 gives "Invalid date range 20/05-10/05". A valid pair updates only the header, and
	 * search refetches.
	 */
	private void selectDate(final boolean from) {
		Calendar calendar = Calendar.getInstance();
		if (from && fromDate != null) {
			calendar.setTime(fromDate);
		} else if (!from && toDate != null) {
			calendar.setTime(toDate);
		}

		DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				Calendar cc = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar.MONTH, so month is passed through
				// unchanged; hours and minutes stay those of now.
				cc.set(Calendar.YEAR, year);
				cc.set(Calendar.MONTH, month);
				cc.set(Calendar.DAY_OF_MONTH, day);

				// Picking the start date chains into picking the end date
				if (from) {
					pendingFromDate = cc.getTime();
					selectDate(false);
				} else {
					Date pickedTo = cc.getTime();
					String range = CommonUtils.formatDateForDisplay(pendingFromDate, "dd/MM") + "-"
							+ CommonUtils.formatDateForDisplay(pickedTo, "dd/MM");
					// A positive compare result rejects the pair, and fromDate and toDate keep
					// their old values.
					if (CommonUtils.compare(pendingFromDate, pickedTo) > 0) {
						Toast.makeText(getMyActivity(), "Invalid date range " + range,
								Toast.LENGTH_LONG).show();
						return;
					}
					fromDate = pendingFromDate;
					toDate = pickedTo;
					displayDate();
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		pickerDialog.setTitle(from ? "Select From Date" : "Select To Date");
		pickerDialog.show();
	}

	/**
	 * Shows both bounds as day/month without the year, for example 03/05-02/06.
	 */
	private void displayDate() {
		String range = CommonUtils.formatDateForDisplay(fromDate, "dd/MM") + "-"
				+ CommonUtils.formatDateForDisplay(toDate, "dd/MM");
		((TextView) getView().findViewById(R.id.dtreport)).setText(range);
	}

	/**
	 * Returns without a request when userId is not positive or a bound is null. Otherwise it
	 * empties the adapter and sends report/trf/foruser with userId, f and t, the dates as
	 * dd/MM/yyyy. The task runs on the thread-pool executor, so it can run alongside other
	 * AsyncTasks. Both callbacks first check getView, because the reply may arrive after the view
	 * is gone.
	 */
	public void getData() {
		if (userId <= 0) {
			return;
		} else if (fromDate == null || toDate == null) {
			return;
		}
		// oAdapter is null until onResume has run once, and onActivityCreated calls this method
		// before that.
		if (oAdapter != null) {
			oAdapter.clear();
		}
		RequestParam p = new RequestParam("report/trf/foruser?userId=" + userId + "&f="
				+ CommonUtils.formatDateForDisplay(fromDate, "dd/MM/yyyy") + "&t="
				+ CommonUtils.formatDateForDisplay(toDate, "dd/MM/yyyy"));
		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable exception) {
				if (getView() == null) return;
				DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), exception.getMessage());
			}

			@Override
			public void onComplete(JSONObject result) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				try {
					// A missing or null responseListObject means no records, so the label is shown
					// and the adapter stays empty from the earlier clear.
					if (result.isNull("responseListObject")) {
						((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
						return;
					}
					List<TravelAllowanceBean> lst = SyncImpl.parseTRF(result.getJSONArray("responseListObject"));
					if (lst.size() == 0) {
						((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
						return;
					} else {
						((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.GONE);
					}
					// Clearing again drops rows that another reply added after this request began,
					// so only this reply's records are shown.
					oAdapter.clear();
					oAdapter.addAll(lst);
				} catch (Exception e) {
					DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
							e.getMessage());
				}
			}
		};
		new PartyDeliveryHttpTask(getMyActivity(), false, true, callback)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
	}

	public void starTravelAllowance() {
		Intent i = new Intent(getActivity(), TravelAllowanceActivity.class);
		startActivity(i);
	}

	/**
	 * Row adapter for requests. statusColors holds the layout's default status text colours, taken
	 * from the first inflated row, so a pending row gets them back after a reused row had shown
	 * red or green.
	 */
	private class TRFListAdapter extends ArrayAdapter<TravelAllowanceBean> {
		int resourceId;
		Context context;
		ColorStateList statusColors;

		private TRFListAdapter(Context context, int resourceId, List<TravelAllowanceBean> lst) {
			super(context, resourceId, lst);
			this.resourceId = resourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so each call sets every field again on the row it returns.
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}

			TravelAllowanceBean record = getItem(position);

			StringBuilder builder = new StringBuilder();
			// Joins city names with commas and no spaces, for example A,B; an empty city list
			// gives empty text.
			for (IdValue v : record.getCities()) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(v.getValue());
			}
			((TextView) convertView.findViewById(R.id.txtCity)).setText(builder.toString());
			// Status: 0 pending, 1 rejected, 2 approved
			if (record.getStatus() == 0) {
				((TextView) convertView.findViewById(R.id.txtStatus))
						.setText(getResources().getString(R.string.pending));
				((TextView) convertView.findViewById(R.id.txtStatus)).setTextColor(statusColors);
			} else if (record.getStatus() == 1) {
				((TextView) convertView.findViewById(R.id.txtStatus)).setText(getResources()
						.getString(R.string.rejected));
				((TextView) convertView.findViewById(R.id.txtStatus)).setTextColor(getResources().getColor(R.color.red));
			} else if (record.getStatus() == 2) {
				((TextView) convertView.findViewById(R.id.txtStatus)).setText(getResources()
						.getString(R.string.approved));
				((TextView) convertView.findViewById(R.id.txtStatus)).setTextColor(getResources().getColor(
						R.color.indicator_color_received));
			}
			((TextView) convertView.findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(
					record.getFromDate(), "dd/MM/yy")
					+ "-"
					+ CommonUtils.formatDateForDisplay(record.getToDate(), "dd/MM/yy"));
			((TextView) convertView.findViewById(R.id.txtName)).setText(record.getUser());

			return convertView;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(resourceId, parent, false);
			if (statusColors == null) {
				statusColors = ((TextView) rowView.findViewById(R.id.txtStatus)).getTextColors();
			}
			return rowView;
		}
	}

	/**
	 * Created in onResume and replaced on every resume; getData clears and fills it.
	 */
	TRFListAdapter oAdapter;

	/**
	 * The tapped request's id goes to TravelAllowanceActivity as TRF_ID; the floating button opens
	 * the same screen with no id.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		TravelAllowanceBean trf = (TravelAllowanceBean) adapter.getItemAtPosition(position);
		Intent i = new Intent(getActivity(), TravelAllowanceActivity.class);
		i.putExtra("TRF_ID", trf.getId());
		startActivity(i);
	}

	@Override
	protected int getResourceId() {
		return R.layout.fragment_travel_requests_list;
	}

}
