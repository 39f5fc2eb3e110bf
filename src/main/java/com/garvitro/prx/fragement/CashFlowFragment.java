/*
 * Lists party invoices grouped under one header row per party, narrows them by text passed to
 * onTextChanged, and opens a payment screen for a tapped invoice. onActivityCreated loads the
 * invoices for the contactid argument, or all of them when that is missing or not positive, and
 * keeps an unfiltered copy. It passes the list through byParty, which uses group to insert header
 * beans, and each text change runs the adapter's filter over that copy and regroups the matches.
 * Tapping a non-header row with a positive party id starts PartyPaymentActivity. mAdapter and
 * mOrignalList must be set by onActivityCreated before any text change arrives.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.CashFlowActivity;
import com.garvitro.prx.activity.PartyPaymentActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.PartyInvoiceBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashFlowFragment extends AbstractFragment implements OnItemClickListener, TextWatcher {
	InvoiceAdapter mAdapter;
	DbInvoker dbService;
	/**
	 * Id of the logged-in user, read from the session as a long and cast to int in
	 * onActivityCreated.
	 */
	int uId = 0;
	/**
	 * Party whose invoices are shown; 0 means all parties.
	 */
	Integer partyId;

	/**
	 * Unfiltered snapshot that every filter pass searches; it is filled as a new list built from
	 * lst, so the adapter's own contents are never the search source.
	 */
	List<PartyInvoiceBean> mOrignalList = new ArrayList<PartyInvoiceBean>();
	List<PartyInvoiceBean> lst = new ArrayList<PartyInvoiceBean>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getMyActivity().initToolBar(getView(), getString(R.string.payment_collection));
		uId = (int) getAppContext().getMyApp().getSessionHandler().getLongValue("userId");
		if (getArguments() != null) {
			// A missing contactid key yields 0, so the fragment falls back to all invoices.
			partyId = getArguments().getInt("contactid", 0);
		} else {
			partyId = 0;
		}
		if (partyId >0) {
			lst = getDbService().getPartyInvoiceByPartyId(partyId);
		} else {
			lst = getDbService().getPartyInvoice();
		}
		mOrignalList = new ArrayList<PartyInvoiceBean>(lst);

		// The adapter starts empty and is filled with the grouped list, header beans included, so
		// positions in the ListView count headers as well as invoices.
		mAdapter = new InvoiceAdapter(getMyActivity(), R.layout.cash_flow_list_item, new ArrayList<PartyInvoiceBean>());
		ListView dcrList = (ListView) getView().findViewById(R.id.listdcr);
		// With no invoices the adapter is never attached and no click listener is set; only the
		// empty-state view is shown.
		if (lst.size() > 0) {
			mAdapter.addAll(byParty(lst));
			dcrList.setAdapter(mAdapter);
			dcrList.setOnItemClickListener(this);
		} else {
			getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getResourceId() {
		return R.layout.cash_flow_list;
	}

	/**
	 * Section adapter over the grouped list; header beans and invoice rows share the
	 * cash_flow_list_item layout, and each view method hides the part of that layout its kind does
	 * not use.
	 */
	class InvoiceAdapter extends AbstractSectionAdapter<PartyInvoiceBean> {
		Context context;
		int resourceId;
		View view;

		public InvoiceAdapter(Context context, int resourceId, List<PartyInvoiceBean> ddl) {
			super(context, resourceId, ddl);
			this.context = context;
			this.resourceId = resourceId;
		}

		@Override
		View getHeaderView(int position, View convertView, ViewGroup parent) {
			PartyInvoiceBean di = getItem(position);
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = getRView(parent.getContext(), parent, position);
			}
			// Headers hide the invoice detail block; the header text is left untouched when the
			// party name is null or the literal string "null".
			view.findViewById(R.id.list).setVisibility(View.GONE);
			if (di.getPartyName() != null && !di.getPartyName().equals("null")) {
				((TextView) view.findViewById(R.id.lblName)).setText(di.getPartyName().trim());
				((TextView) view.findViewById(R.id.lblArea)).setText(di.getArea().trim());
			}
			return view;
		}

		@Override
		View getRowView(int position, View convertView, ViewGroup parent) {
			View view;
			PartyInvoiceBean di = getItem(position);
			if (convertView != null) {
				view = convertView;
			} else {
				view = getRView(parent.getContext(), parent, position);
			}
			// Rows hide the header block and fill five labels, each prefixed with its string
			// resource and a colon; dates go through CommonUtils.formatDateForDisplay and a null
			// invoice number shows as empty through emptyIfNull.
			view.findViewById(R.id.headerLayout).setVisibility(View.GONE);
			PartyInvoiceBean partyDetailBean = getItem(position);
			((TextView) view.findViewById(R.id.lblAmount))
					.setText(getResources().getString(R.string.yes_caps) + ": " + partyDetailBean.getAmount());
			((TextView) view.findViewById(R.id.lblInvoiceNo))
					.setText(getResources().getString(R.string.invoice_no) + ": " + CommonUtils.emptyIfNull(partyDetailBean.getInvoiceNo()));
			((TextView) view.findViewById(R.id.lblDueDate)).setText(getResources().getString(R.string.due_date) + ": "
					+ CommonUtils.formatDateForDisplay(partyDetailBean.getDueDate()));
			((TextView) view.findViewById(R.id.lblDueAmount))
					.setText(getResources().getString(R.string.due_amount) + ": " + partyDetailBean.getDueAmount());
			((TextView) view.findViewById(R.id.lblInvoiceDate)).setText(getResources().getString(R.string.invoice_date)
					+ ": " + CommonUtils.formatDateForDisplay(partyDetailBean.getInvoiceDate()));
			return view;
		}

		/**
		 * Inflates without attaching to the parent because the adapter returns the view and the
		 * list attaches it.
		 */
		public View getRView(Context ctx, ViewGroup viewGroup, int position) {
			LayoutInflater lf = (LayoutInflater) ctx.getSystemService("layout_inflater");
			return lf.inflate(resourceId, viewGroup, false);
		}

		/**
		 * A new Filter is built on each call; it searches mOrignalList rather than the adapter's
		 * current contents, so each query starts from the full list.
		 */
		@Override
		public Filter getFilter() {
			return new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mAdapter.clear();
					mAdapter.addAll(byParty((List<PartyInvoiceBean>) results.values));
					mAdapter.notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults results = new FilterResults();
					ArrayList<PartyInvoiceBean> FilteredArrayNames = new ArrayList<PartyInvoiceBean>();
					// An empty or null query returns the original list itself, restoring every
					// invoice.
					if (constraint == null || constraint.length() == 0) {
						results.count = mOrignalList.size();
						results.values = mOrignalList;
					} else {
						// Matching is a case-insensitive substring search over party name and area
						// joined by a space; for example, query "Ram" becomes "ram" and matches
						// party "Ramesh" in area "North" through "ramesh north".
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < mOrignalList.size(); i++) {
							String dataNames = mOrignalList.get(i).getPartyName() + " " + mOrignalList.get(i).getArea();
							if (dataNames.toLowerCase().contains(constraint.toString())) {
								FilteredArrayNames.add(mOrignalList.get(i));
							}
						}
						results.count = FilteredArrayNames.size();
						results.values = FilteredArrayNames;

					}
					return results;
				}
			};
		}

	}

	/**
	 * Strategy for group: key picks the bucket, header builds the bucket's leading row from its
	 * first accepted bean, and accept drops beans before grouping.
	 */
	public interface GroupKey {
		public String key(PartyInvoiceBean data);

		public PartyInvoiceBean header(PartyInvoiceBean data);

		public boolean accept(PartyInvoiceBean data);
	}

	/**
	 * Flat adapter that shows one invoice per row with party name, invoice number, dates and due
	 * amount, and has no header rows.
	 */
	public class PartyInvoiceAdapter extends ArrayAdapter<PartyInvoiceBean> {

		Context context;
		int resourceId;

		public PartyInvoiceAdapter(Context context, int resourceId, List<PartyInvoiceBean> ddl) {
			super(context, resourceId, ddl);
			this.resourceId = resourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = getRowView(parent.getContext(), parent, position);
			}
			// Each bean needs a non-null party name because it is trimmed directly; the due amount
			// is shown without a label prefix.
			PartyInvoiceBean partyInvoice = getItem(position);
			((TextView) view.findViewById(R.id.lblPartyName)).setText(partyInvoice.getPartyName().trim());
			((TextView) view.findViewById(R.id.lblInvoiceNo))
					.setText(getResources().getString(R.string.invoice_no) + ": " + partyInvoice.getInvoiceNo());
			((TextView) view.findViewById(R.id.lblDueDate)).setText(getResources().getString(R.string.due_date) + ": "
					+ CommonUtils.formatDateForDisplay(partyInvoice.getDueDate()));
			((TextView) view.findViewById(R.id.lblDueAmount)).setText(partyInvoice.getDueAmount() + "");
			((TextView) view.findViewById(R.id.lblInvoiceDate)).setText(getResources().getString(R.string.invoice_date)
					+ ": " + CommonUtils.formatDateForDisplay(partyInvoice.getInvoiceDate()));

			return view;
		}

		public View getRowView(Context ctx, ViewGroup viewGroup, int position) {
			LayoutInflater lf = (LayoutInflater) ctx.getSystemService("layout_inflater");

			View view = lf.inflate(resourceId, viewGroup, false);
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View viewClicked, int position, long id) {
		// Positions include header beans, so the item is read back from the adapter rather than
		// from lst.
		PartyInvoiceBean partyInvoice = (PartyInvoiceBean) parent.getItemAtPosition(position);
		// Headers and invoices without a positive party id, the ones grouped under "NA", do not
		// respond to taps.
		if ((partyInvoice.isHeader()) || (partyInvoice.getPartyId() <= 0))
			return;
		Intent i = new Intent(getActivity(), PartyPaymentActivity.class);
		i.putExtra("contactid", partyInvoice.getPartyId());
		// PartyPaymentActivity receives the party id as contactid and the invoice's remote id as
		// invoiceId.
		i.putExtra("invoiceId", partyInvoice.getRemoteId());
		startActivity(i);
	}

	/**
	 * Both accessors cast the host activity to CashFlowActivity, so the fragment must be hosted by
	 * that activity.
	 */
	public CashFlowActivity getMyActivity() {
		return (CashFlowActivity) getActivity();
	}

	public CashFlowActivity getAppContext() {
		return (CashFlowActivity) getActivity();
	}

	private List<PartyInvoiceBean> byParty(List<PartyInvoiceBean> list) {
		return group(list, new GroupKey() {

			@Override
			public String key(PartyInvoiceBean data) {
				// Every bean with a party id of 0 or less shares the "NA" key and so lands in one
				// group.
				return data.getPartyId() > 0 ? data.getPartyId() + "" : "NA";
			}

			@Override
			public PartyInvoiceBean header(PartyInvoiceBean data) {
				// The header is a fresh bean flagged as a header; name and area are upper-cased,
				// or set to "NA" when null, the string "null", or empty per CommonUtils.isEmpty.
				// For example, party "Ramesh" in "north" gives the header RAMESH / NORTH.
				PartyInvoiceBean header = new PartyInvoiceBean();
				header.setHeader(true);
				header.setPartyName((data.getPartyName() == null || data.getPartyName().equals("null")
						|| CommonUtils.isEmpty(data.getPartyName())) ? "NA"
						: data.getPartyName().toUpperCase());
				header.setArea((data.getArea() == null || data.getArea().equals("null") || CommonUtils.isEmpty(data.getArea()))
						? "NA"
						: data.getArea().toUpperCase());
				return header;
			}

			@Override
			public boolean accept(PartyInvoiceBean data) {
				// Every bean is accepted, so nothing is dropped before grouping.
				return true;
			}
		});
	}

	// Groups the beans by key, each group led by its header row.
	public List<PartyInvoiceBean> group(final List<PartyInvoiceBean> list, GroupKey groupKey) {
		// Groups live in a HashMap, so the order of parties in the output follows the map rather
		// than the input; within a group the header comes first, then its beans in input order.
		Map<String, List<PartyInvoiceBean>> groups = new HashMap<String, List<PartyInvoiceBean>>();

		List<PartyInvoiceBean> finalList = new ArrayList<PartyInvoiceBean>();
		Map<String, Integer> countMap = new HashMap<String, Integer>();
		for (PartyInvoiceBean data : list) {
			if (!groupKey.accept(data))
				continue;
			String key = groupKey.key(data);
			List<PartyInvoiceBean> dcrvisit = groups.get(key);
			if (dcrvisit == null) {
				dcrvisit = new ArrayList<PartyInvoiceBean>();
				// The header is built from the first bean met for that key; for example, input A1,
				// B1, A2 gives the groups [hA, A1, A2] and [hB, B1].
				dcrvisit.add(groupKey.header(data));
				dcrvisit.add(data);
				groups.put(key, dcrvisit);
				countMap.put(key, 1);
			} else {
				dcrvisit.add(data);
				groups.put(key, dcrvisit);

				countMap.put(key, countMap.get(key) + 1);
			}

		}
		// Flattens the groups into one list, each header immediately followed by its beans.
		for (Map.Entry<String, List<PartyInvoiceBean>> entry : groups.entrySet()) {
			for (PartyInvoiceBean dcrvisit : entry.getValue()) {
				dcrvisit.isHeader();
				finalList.add(dcrvisit);
			}
		}
		return finalList;

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke starts an asynchronous filter pass over mOrignalList, and its results
		// arrive through publishResults.
		mAdapter.getFilter().filter(s.toString());
	}
}
