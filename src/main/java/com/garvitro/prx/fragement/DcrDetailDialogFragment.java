/*
 * Fetches one user's visit report for a given date from the server and shows it as a list of
 * contacts grouped by work area. createInstance stores the user id, date and name. onCreateView
 * loads party types from the activity's database service and checks connectivity, then sends the
 * request. Its callback parses the JSON rows into contacts, merges rows that share a party name,
 * inserts header entries where the work area changes, and hands the list to bindView. The inner
 * adapter draws both headers and contact rows from one item layout by hiding the section it does
 * not need.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.UserVisitActivity;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DcrDetailDialogFragment extends DialogFragment implements
		OnClickListener {

	Integer userId;
	Date reportDate;
	DcrContactAdapter mAdapter;
	String userName;
	/**
	 * Keyed by party type id; filled in onCreateView and read by the adapter's rows to pick an
	 * icon colour and letter.
	 */
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

	public UserVisitActivity getMyActivity() {
		// The cast means the hosting activity must be a UserVisitActivity, or a ClassCastException
		// is thrown.
		return (UserVisitActivity) getActivity();
	}

	/**
	 * These values are also kept in the fragment arguments, so they are restored when the
	 * fragment is recreated.
	 */
	public static DcrDetailDialogFragment createInstance(Integer uid,
			Date d, String name) {
		DcrDetailDialogFragment dialogFragment = new DcrDetailDialogFragment();
		dialogFragment.userId = uid;
		dialogFragment.reportDate = d;
		dialogFragment.userName = name;
		Bundle args = new Bundle();
		args.putSerializable("userId", uid);
		args.putSerializable("reportDate", d);
		args.putString("userName", name);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Argument values replace the fields set by createInstance, so both fresh and recreated
		// fragments read the same source.
		if (getArguments() != null) {
			userId = (Integer) getArguments().getSerializable("userId");
			reportDate = (Date) getArguments().getSerializable("reportDate");
			userName = getArguments().getString("userName");
		}
		View v = inflater.inflate(R.layout.dcr_detail_dialog_fragment,
				container);
		getDialog().setTitle(getResources().getString(R.string.visit_details));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		partyTypes.putAll(getMyActivity().getDbService().getPartyTypesMap());
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(getMyActivity(),
					R.string.oops_no_internet_connection_found,
					Toast.LENGTH_SHORT).show();
			// Closes the whole hosting activity, not just this dialog, and no request is sent.
			getMyActivity().finish();
		} else {
			ListView contactLst = (ListView) v.findViewById(R.id.contactLst);
			// The adapter starts empty; bindView fills it once the reply has been parsed.
			final List<DcrContact> contacts = new ArrayList<DcrContact>();
			mAdapter = new DcrContactAdapter(getMyActivity(),
					R.layout.dcr_detail_report_item, contacts);
			contactLst.setAdapter(mAdapter);
			// The query carries the user id and the date as formatted by CommonUtils.format, for
			// example "?u=12&f=" followed by that formatted date.
			RequestParam param = new RequestParam("report/app/dcr/details/"
					+ "?u=" + userId + "&f=" + CommonUtils.format(reportDate));
			HttpTask.Result<JSONObject> r = (new HttpTask.Result<JSONObject>() {

				@Override
				public void onException(Throwable error) {
					// An error that arrives after the view is gone is not shown.
					if (getView() == null) return;
					DialogHelper.showError(
							getMyActivity(),
							getResources().getString(R.string.error),
							getResources().getString(
									R.string.error_while_geting_data)
									+ error.getMessage());
				}

				@Override
				public void onComplete(JSONObject result) {
					// A reply that comes after the screen was left is dropped.
					if (getView() == null) return;

					try {

						List<DcrContact> contactList = new ArrayList<DcrContact>();
						Map<String, DcrContact> contactMap = new HashMap<String, DcrContact>();
						// A missing "responseListObject" key throws JSONException, which the catch
						// below reports.
						JSONArray doctors = result
								.getJSONArray("responseListObject");
						if (doctors != null) {
							for (int i = 0; i < doctors.length(); i++) {
								DcrContact c = null;
								JSONObject json = doctors.getJSONObject(i);

								// add dcr doctor
								String contactName = json.getString("party");
								if (StringUtils.isNotEmpty(contactName)) {
									c = contactMap.get(contactName);
									if (c == null) {
										c = new DcrContact();
										contactMap.put(contactName, c);
										contactList.add(c);
									}
									c.setGift(json.getString("gift"));
									c.setName(json.getString("party"));
									c.setVisitTime(json.getString("visittime"));
									c.setRemark(json.getString("remark"));
									c.setPartyTypeId(json.getInt("partytypeid"));
									c.setCampaign(json.getString("campaign"));
								} else {
									// A row without a party name always becomes its own contact
									// with no name, so its list row falls back to the work type.
									c = new DcrContact();
									contactList.add(c);
								}
								// These are set for merged contacts too, so the last row for a
								// party decides its work type, area and companion.
								c.setWorkType(json.getString("worktype"));
								c.setWorkArea(json.getString("workarea"));
								c.setWorkWith(json.getString("workwith"));
								String pnames = json.getString("product");
								if (StringUtils.isNotEmpty(pnames)) {
									// Each comma-separated name becomes a product that shares the
									// row's productid, sample and order values. For example, "X,Y"
									// with sample 5 gives two products, each with sample 5. The
									// pieces are not trimmed.
									String[] productName = pnames.split(",");
									for (int k = 0; k < productName.length; k++) {
										DcrProduct p = new DcrProduct();
										p.setName(productName[k]);
										p.setProductId(json.getInt("productid"));
										// A JSON null or blank quantity becomes 0; anything else
										// is parsed by CommonUtils.toInt.
										if (!json.isNull("rxqty")) {
											p.setQty(CommonUtils
													.toInt(CommonUtils
															.isAllEmpty(json
																	.getString("rxqty")) ? "0"
															: json.getString("rxqty")));
										} else {
											p.setQty(0);
										}
										if (!json.isNull("sample")) {
											p.setSampleQty(CommonUtils
													.toInt(CommonUtils
															.isAllEmpty(json
																	.getString("sample")) ? "0"
															: json.getString("sample")));
										} else {
											p.setSampleQty(0);
										}

										if (!json.isNull("orderqty")) {
											p.setOrderQty(CommonUtils
													.toInt(CommonUtils
															.isAllEmpty(json
																	.getString("orderqty")) ? "0"
															: json.getString("orderqty")));
										} else {
											p.setOrderQty(0);
										}
										c.addProduct(p);
									}
								}
							}
							// Contacts are not re-sorted, so grouping follows the server's order.
							// A header is added before the first contact, whenever the work area
							// differs from the previous contact's, and before every contact with
							// an empty area. For example, areas A, A, B, A give headers before the
							// first A, the B and the last A.
							final List<DcrContact> sortedList = new ArrayList<DcrContact>();
							String lastWorkArea = null;
							for (DcrContact c : contactList) {
								if (lastWorkArea == null
										|| StringUtils.isEmpty(c.getWorkArea())
										|| !lastWorkArea.equals(c.getWorkArea())) {
									DcrContact d = new DcrContact();
									d.setHeader(true);
									d.setWorkType(c.getWorkType());
									d.setWorkArea(c.getWorkArea());
									d.setWorkWith(c.getWorkWith());
									sortedList.add(d);
								}
								lastWorkArea = c.getWorkArea();
								// The flag is cleared explicitly because the adapter uses it to
								// choose between header and row views.
								c.setHeader(false);
								sortedList.add(c);
							}

							// getDialog() is null once the dialog has been dismissed, and bindView
							// needs it to find its views.
							if (getDialog() != null) {
								bindView(sortedList);
							}
						}
					} catch (JSONException e) {
						// Parsing failures, including missing keys, are reported with the same
						// message as network errors, followed by the exception text.
						DialogHelper.showError(
								getMyActivity(),
								getResources().getString(R.string.error),
								getResources().getString(
										R.string.error_while_geting_data)
										+ e.getMessage());
					}
				}
			});
			PartyDeliveryHttpTask s = new PartyDeliveryHttpTask(
					getMyActivity(), false, true, r);
			s.execute(param);
		}

		v.findViewById(R.id.btnClose)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Dismisses only the dialog; the hosting activity stays open.
						getDialog().dismiss();
					}
				});

		return v;
	}

	public void bindView(List<DcrContact> contacts) {
		// The progress indicator is hidden once data arrives. Because every contact gets a header
		// or follows one, the list is empty only when the reply held no rows.
		getDialog().findViewById(R.id.pb_visits).setVisibility(View.GONE);

		if (contacts.size() < 1) {
			getDialog().findViewById(R.id.txt_no_data)
					.setVisibility(View.VISIBLE);
		} else {
			getDialog().findViewById(R.id.txt_no_data).setVisibility(View.GONE);
		}
		// The title shows the capitalised user name and the date in dd-MM-yyyy form. Any exception
		// while setting it or filling the adapter is printed and ignored.
		try {
			((TextView) getDialog().findViewById(R.id.txt_name))
					.setText(CommonUtils.capitalizeString(CommonUtils
							.emptyIfNull(userName))
							+ " "
							+ CommonUtils.formatDateForDisplay(reportDate,
									"dd-MM-yyyy"));
			// Clearing first means a second load replaces the rows instead of appending
			// duplicates.
			mAdapter.clear();
			mAdapter.addAll(contacts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Header and contact entries are inflated from the same item layout, given as resourceId. Each
	 * view method hides the other section's layout inside it.
	 */
	class DcrContactAdapter extends AbstractSectionAdapter<DcrContact> {

		Context context;
		int resourceId;
		View view;

		public DcrContactAdapter(Context context, int resourceId,
				List<DcrContact> data) {
			super(context, resourceId, data);
			this.context = context;
			this.resourceId = resourceId;
		}

		@Override
		View getHeaderView(final int position, View convertView, ViewGroup parent) {
			DcrContact e = getItem(position);
			if (convertView == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}
			convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);
			// When getString reads a JSON null it returns the text "null". For such headers, and
			// for a null area, the labels are left untouched.
			if (e.getWorkArea() != null
					&& !e.getWorkArea().equals("null")) {
				((TextView) convertView.findViewById(R.id.lblWorkArea))
						.setText(CommonUtils.capitalizeString(CommonUtils
								.emptyIfNull(e.getWorkArea())));
				((TextView) convertView.findViewById(R.id.lblWorkType))
						.setText(CommonUtils.capitalizeString(CommonUtils
								.emptyIfNull(e.getWorkType())));
				((TextView) convertView.findViewById(R.id.lblWorkWith))
						.setText(CommonUtils.capitalizeString(CommonUtils
								.emptyIfNull(e.getWorkWith())));
			}
			return convertView;
		}

		@Override
		View getRowView(final int position, View convertView, ViewGroup parent) {
			DcrContact e = getItem(position);
			if (convertView == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}

			convertView.findViewById(R.id.headerLayout)
					.setVisibility(View.GONE);
			PartyTypeBean type = null;
			// Only positive ids are looked up. An unknown or missing id leaves type null, and the
			// row gets the fallback icon.
			if (e.getPartyTypeId() != null && e.getPartyTypeId() > 0) {
				type = partyTypes.get(e.getPartyTypeId());
			}
			// Contacts built from rows without a party name show their work type here instead.
			String name = CommonUtils.emptyIfNull(e.getName() != null ? e
					.getName() : e.getWorkType());
			((TextView) convertView.findViewById(R.id.txtName))
					.setText(CommonUtils.capitalizeString(name));

			((TextView) convertView.findViewById(R.id.txtVisitTime))
					.setText(""
							+ CommonUtils.formatTime(
									CommonUtils.toTime(e.getVisitTime()),
									"hh:mm a"));
			// Builds one line per product, for example "X : Sample 2 : Order 3", or just "X" when
			// both counts are zero. The rx quantity is not shown.
			String products = "";
			int i1 = 0;
			for (DcrProduct p : e.getProducts()) {

				if (i1 > 0) {
					products += "\n";
				}
				products += p.getName();
				if (p.getSampleQty() > 0) {
					products += " : Sample " + p.getSampleQty();
				}
				if (p.getOrderQty() > 0) {
					products += " : Order " + p.getOrderQty();
				}
				i1++;
			}

			// The remark is hidden only when it is null; an empty remark still shows an empty text
			// view.
			if (e.getRemark() != null) {
				convertView.findViewById(R.id.txtRemark).setVisibility(
						View.VISIBLE);
				((TextView) convertView.findViewById(R.id.txtRemark))
						.setText(CommonUtils.capitalizeString(CommonUtils
								.emptyIfNull(e.getRemark())));
			} else {
				convertView.findViewById(R.id.txtRemark).setVisibility(
						View.GONE);
			}

			if (!CommonUtils.emptyIfNull(products).equals("")) {
				convertView.findViewById(R.id.txtProducts).setVisibility(
						View.VISIBLE);
				((TextView) convertView.findViewById(R.id.txtProducts))
						.setText(CommonUtils.capitalizeString(products));
			} else {
				convertView.findViewById(R.id.txtProducts).setVisibility(
						View.GONE);
			}

			// A colour code that Color.parseColor cannot read falls back to the blue resource
			// colour. An empty code leaves the background unchanged. The icon letter is the first
			// character of the type's label.
			if (type != null) {
				if (!CommonUtils.isEmpty(type.getColorCode())) {
					try {
						convertView.findViewById(R.id.txtIconBg)
								.setBackgroundColor(
										Color.parseColor(type.getColorCode()));
					} catch (Exception ex) {
						convertView.findViewById(R.id.txtIconBg)
								.setBackgroundColor(context.getResources()
										.getColor(R.color.order_status_blue));
					}
				}
				((TextView) convertView.findViewById(R.id.txtIcon)).setText(type
						.getLabel().substring(0, 1));
			} else {
				// With no known party type, the icon uses the blue colour and the first character
				// of the work type.
				convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
						context.getResources().getColor(R.color.order_status_blue));
				((TextView) convertView.findViewById(R.id.txtIcon)).setText(StringUtils
						.left(e.getWorkType(), 1));
			}

			return convertView;
		}

		public View getRView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false, so the ListView attaches the returned view itself.
			View rowView = inflater.inflate(resourceId, parent, false);
			return rowView;
		}

	}

	/**
	 * The close button has its own listener in onCreateView, so nothing is routed through this
	 * method.
	 */
	@Override
	public void onClick(View view) {
	}

}
