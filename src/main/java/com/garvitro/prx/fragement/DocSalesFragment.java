/*
 * Shows a party's product sales grouped by month inside PartyDetailActivity. getSalesData asks the
 * server for the party's sales, passes the parsed list to the activity with updateSales, and
 * toggles the no-data text. refreshSales then rebuilds the adapter from the activity's getSales():
 * one header row per month carrying that month's total, followed by that month's products sorted
 * by name. Data is requested when the activity is created and again on every resume. The floating
 * button opens DoctorSalesActivity for the same party.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DoctorSalesActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.model.SalesBean.SaleProduct;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DocSalesFragment extends AbstractFragment {

	SalesAdapter oAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		FloatingActionButton button = (FloatingActionButton) getView()
				.findViewById(R.id.action_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putInt("contactid", getMyActivity().getParty().getRemoteId());
				Intent i = new Intent(getMyActivity(), DoctorSalesActivity.class);

				// The party's remote id travels as the "contactid" extra, which is how
				// DoctorSalesActivity learns which party to use.
				i.putExtra("contactid", getMyActivity().getParty().getRemoteId());
				startActivity(i);
			}
		});
		// When offline, an error dialog is shown and the method returns before the adapter is
		// created, so the list gets no adapter.
		if (!HttpUtils.isOnline(getMyActivity())) {
			DialogHelper.showError(getMyActivity(), getMyActivity()
					.getResources().getString(R.string.error), getResources()
					.getString(R.string.oops_no_internet_connection_found));
			return;
		}

		// The adapter starts empty and is filled only by refreshSales once a response arrives.
		oAdapter = new SalesAdapter(getMyActivity(), R.layout.list_sales_item,
				new ArrayList<SalesBean.SaleProduct>());
		ListView view = (ListView) getView().findViewById(R.id.lstSales);
		view.setDividerHeight(0);
		view.setAdapter(oAdapter);
		getSalesData();
	}

	/**
	 * Flattens the activity's sales into one list for the section adapter. For example, Mar B
	 * (value 10), Mar A (5) and Feb C (7) become [Feb header total 7, C, Mar header total 15, A,
	 * B].
	 */
	private void refreshSales() {
		Map<String, SalesBean> map = new HashMap<>();
		List<SalesBean> sortMnYrList = new ArrayList<>();
		for (SaleProduct saleProduct : getMyActivity().getSales()) {
			// Products whose months format to the same key share one SalesBean, so each month gets
			// exactly one group; the list records groups in first-seen order until it is sorted.
			String key = CommonUtils.format(saleProduct.getMonth());
			SalesBean bean = map.get(key);
			if (bean == null) {
				bean = new SalesBean();
				bean.setMonth(CommonUtils.formatDateForDisplay(
						saleProduct.getMonth(), "MMM yy"));
				bean.setSaleMonth(saleProduct.getMonth());
				map.put(key, bean);
				sortMnYrList.add(bean);
			}
			bean.getProducts().add(saleProduct);
		}

		// The strings start with the year, so months of different years are ordered by year
		// first.
		Collections.sort(sortMnYrList, new Comparator<SalesBean>() {
			@Override
			public int compare(SalesBean lhs, SalesBean rhs) {
				return CommonUtils
						.formatDateForDisplay(lhs.getSaleMonth(), "yyyyMM")
						.compareTo(
								CommonUtils.formatDateForDisplay(
										rhs.getSaleMonth(), "yyyyMM"));
			}
		});
		List<SaleProduct> sortProduct = new ArrayList<>();

		Comparator<SaleProduct> comp = new Comparator<SalesBean.SaleProduct>() {

			@Override
			public int compare(SalesBean.SaleProduct lhs,
					SalesBean.SaleProduct rhs) {
				return lhs.getProduct().compareTo(rhs.getProduct());
			}
		};
		for (SalesBean sb : sortMnYrList) {
			// The header is a SaleProduct flagged as header; it is added before its products so
			// that it comes first in the month. Its total is set after the loop, which still
			// reaches the list because the same object was added.
			SaleProduct sp = new SaleProduct();
			sp.setMonth(sb.getSaleMonth());
			sp.setHeader(true);
			BigDecimal total = new BigDecimal(0);

			sortProduct.add(sp);
			Collections.sort(sb.getProducts(), comp);
			for (SaleProduct product : sb.getProducts()) {
				// The month total is the sum of the values of that month's products.
				total = total.add(new BigDecimal(product.getValue()));
				sortProduct.add(product);
			}
			sp.setTotal(total);
		}
		// Clearing before adding replaces the rows instead of appending to the previous fetch.
		oAdapter.clear();
		oAdapter.addAll(sortProduct);
	}

	@Override
	public void onResume() {
		super.onResume();
		getSalesData();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
@Override
public void onMsg(MsgType type, Bundle data) {
	super.onMsg(type, data);
	
	// Only redraws the existing rows; no new data is fetched here.
	oAdapter.notifyDataSetChanged();
	
}
	public PartyDetailActivity getMyActivity() {
		return (PartyDetailActivity) getActivity();
	}

	/**
	 * Product rows and month headers inflate the same layout and switch sections by visibility.
	 * Product rows show lySales. Headers show lyMonth, and show lyTitle only at the first position
	 * for parties whose type has a sales flag of 1.
	 */
	private class SalesAdapter extends AbstractSectionAdapter<SalesBean.SaleProduct> {

		int resourceId;
		Context context;

		public SalesAdapter(Context context, int textViewResourceId,
				List<SalesBean.SaleProduct> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
			this.context = context;
		}

		@Override
		View getRowView(int position, View convertView, ViewGroup parent) {
			// Every section's visibility is set on each bind, so a recycled view that last showed
			// a header renders correctly as a product row.
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}
			SalesBean.SaleProduct data = getItem(position);
			convertView.findViewById(R.id.lyTitle).setVisibility(View.GONE);
			convertView.findViewById(R.id.lyMonth).setVisibility(View.GONE);
			convertView.findViewById(R.id.lySales).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.lblProduct))
					.setText(CommonUtils.append(" ", data.getProduct(),
							data.getType(), data.getPacking()));
			// Four figures joined with " / ": opening, pQty, qty and closing balance, e.g. "10 / 5
			// / 3 / 12".
			String sqty = CommonUtils.formatNumber(data.getOp())
					+ " / "
					+ CommonUtils.formatNumber(data.getpQty())
					+ " / "
					+ CommonUtils.formatNumber(data.getQty())
					+ " / "
					+ CommonUtils.formatNumber(data.getClosingBal());

			// Parties whose type sales flag is not 1 see only the quantity, e.g. "3".
			if (getMyActivity().getPartyType().getSales() != 1) {
				sqty = "" + CommonUtils.formatNumber(data.getQty());
			}

			((TextView) convertView.findViewById(R.id.lblSale)).setText(sqty);
			return convertView;
		}

		@Override
		View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}
			SalesBean.SaleProduct data = getItem(position);
			// refreshSales puts a header first, so on a non-empty list position 0 is the first
			// month's header; the column title appears once, above it.
			if (position == 0
					&& getMyActivity().getPartyType().getSales() == 1) {
				convertView.findViewById(R.id.lyTitle)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.lyTitle).setVisibility(View.GONE);
			}
			convertView.findViewById(R.id.lyMonth).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.lySales).setVisibility(View.GONE);

			((TextView) convertView.findViewById(R.id.lblMonthAmount))
					.setText(CommonUtils.formatAmount(data.getTotal()));
			((TextView) convertView.findViewById(R.id.lblMonth))
					.setText(CommonUtils.formatDateForDisplay(data.getMonth(),
							"MMM yy"));
			return convertView;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The view is inflated with attachToRoot false because the list attaches returned rows
			// itself.
			View view = inflater.inflate(resourceId, parent, false);
			return view;
		}
	}

	@Override
	protected int getResourceId() {
		return R.layout.list_sales;
	}

	public void getSalesData() {
		// The party's remote id and today's date as an eight-digit year, month and day string go
		// into the query.
		RequestParam params = new RequestParam(
				"sales/getsaledata?partyId="
						+ getMyActivity().getParty().getRemoteId()
						+ "&yrMonth="
						+ CommonUtils.formatDateForDisplay(Calendar
								.getInstance().getTime(), "yyyyMMdd")
			);
		HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable t) {
				// The response can arrive after the fragment has left its activity; in that case
				// no toast is shown.
				if (getMyActivity() == null) {
					return;
				}
				Toast.makeText(
						getMyActivity(),
						getMyActivity().getResources().getString(R.string.error)
								+ "!", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onComplete(JSONObject result) {
				// It also stops when detached or removing, because getView() and the activity are
				// needed below.
				if (getMyActivity() == null || isDetached() || isRemoving()) {
					return;
				}
				try {
					// The activity holds the sales list, and refreshSales reads it back through
					// getSales, so updateSales must run first.
					getMyActivity().updateSales(
							SyncImpl.parseSales(result
									.getJSONArray("responseListObject")));

					// An empty result shows the no-data message followed by the localized word for
					// sales.
					if (getMyActivity().getSales().size() <= 0) {

						((TextView) getView().findViewById(R.id.txtNoData))
								.setVisibility(View.VISIBLE);
						((TextView) getView().findViewById(R.id.txtNoData))
								.setText(getMyActivity().getResources()
										.getString(R.string.no_data_for)
										+ " "
										+ getResources().getString(
												R.string.sales) + " ");
					} else {
						getView().findViewById(R.id.txtNoData)
								.setVisibility(View.GONE);
					}

					// It also runs when the list is empty, which clears rows left from an earlier
					// fetch.
					refreshSales();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getMyActivity(),
							getMyActivity().getResources().getString(R.string.error)+"!",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new PartyDeliveryHttpTask(getMyActivity(), false, true, result)
				.execute(params);
	}
}
