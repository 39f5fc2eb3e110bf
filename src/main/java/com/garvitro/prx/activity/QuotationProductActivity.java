/*
 * Builds or edits a quotation for one party. doCreate either reloads a stored quotation by
 * "order_id" or starts a new one for the "contactid" party, then puts either the product picker or
 * the cart fragment in the content area. Those fragments share the order, contact, filter sets and
 * discount policies through this activity's accessors. save checks the detail lines and writes the
 * quotation: new ones go through createOrder as one record per tax group, existing ones are
 * updated. It then queues sync and stores the attachments against the saved id. The order and
 * attachments go into the saved-state bundle, and restore reads them back at the start of
 * doCreate.
 */
package com.garvitro.prx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.QuotationCartDialog;
import com.garvitro.prx.fragement.QuotationProductFragment;
import com.garvitro.prx.fragement.SearchAdapter;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DiscountPolicy;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.QuotationData;
import com.garvitro.prx.model.QuotationDetail;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuotationProductActivity extends AbstractActivity {
	private QuotationData order;
	private ContactData contact;
	private List<OrderFiles> orderFile = new ArrayList<OrderFiles>();
	private PartyTypeBean partyType;

	Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

	/**
	 * Holds the product filter choices for the life of the activity; fragments reach it through
	 * getFilter.
	 */
	private final ProductSearchParam searchParam = new ProductSearchParam();
	private List<DiscountPolicy> discountPolicies = new ArrayList<>();

	/**
	 * Carries the free-text search and four sets of selected filter values; onFilterSelect toggles
	 * entries in the sets and isFilterSelect reads them.
	 */
	public static class ProductSearchParam {
		public String ss;
		public Set<String> mfg = new HashSet<>();
		public Set<String> category = new HashSet<>();
		public Set<String> packing = new HashSet<>();
		public Set<String> types = new HashSet<>();
	};

	@Override
	public void doCreate(Bundle savedInstanceState) {
		// A restored quotation stays in use unless a positive "order_id" extra below reloads it
		// from the database.
		restore(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();

		orderFile = new ArrayList<OrderFiles>();

		// -1 marks a missing extra, so only a positive id is treated as an existing quotation.
		int remoteId = getIntent().getIntExtra("order_id", -1);
		int partyId = getIntent().getIntExtra("contactid", -1);

		if (remoteId > 0) {
			order = getDbService().getQuotationById(remoteId);
			if (order == null) {
				Toast.makeText(QuotationProductActivity.this, getResources().getString(R.string.unable_to_retrieve_order_information),
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			contact = getDbService().getContactByRemoteId(order.getPartyId());
			orderFile.addAll(getDbService().getFileByOrderId(order.getId(), Integer.valueOf(order.getRemoteId())));
		} else {
			contact = getDbService().getContactByRemoteId(partyId);
		}

		if (contact == null) {
			Toast.makeText(QuotationProductActivity.this, getResources().getString(R.string.invalid_party_information), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Falls back to a default party type with order 1 and availability on, so the
		// partyType.getCode() call below still has an object to read.
		partyType = getDbService().getPartyTypesById(contact.getPartyTypeId());
		if (partyType == null) {
			partyType = new PartyTypeBean();
			partyType.setOrder(1);
			partyType.setAvailability(true);
		}

		// A new quotation takes the current time as HHmm (14:05 gives "1405"), type "V", status
		// "New", and area, warehouse and party type from the contact.
		if (order == null) {
			getMyApp().log("Order Is null");
			order = new QuotationData();
			order.setOrderDate(Calendar.getInstance().getTime());
			order.setOrderTime(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "HHmm"));
			order.setPartyId(contact.getRemoteId());
			order.setPartyName(contact.getName());
			order.setAreaId(contact.getAreaId());
			order.setArea(contact.getArea());
			order.setOrderType("V");
			order.setStatus("New");
			order.setPartyType(partyType.getCode());
			order.setPartyTypeId(contact.getPartyTypeId());
			order.setWarehouse(contact.getWarehouse());
		}

		getIntent().getBooleanExtra("search", false);

		// The supplier type is set only when the extra is positive; 0 means it was absent.
		if (getIntent().getIntExtra("supplierTypeId", 0) > 0) {
			order.setSupplierTypeId(new Long(getIntent().getIntExtra("supplierTypeId", 0)));
		}

		// Lines passed in are added with a label made by joining name, type and packing with
		// spaces, and the cart opens at once; the early return also skips the default discount at
		// the end.
		List<SalesBean.SaleProduct> products = getIntent().getParcelableArrayListExtra("products");
		if (products != null && products.size() > 0) {
			for (SalesBean.SaleProduct saleProd : products) {
				Product prod = getDbService().getProductById(saleProd.getProductId().intValue());
				order.addProduct(prod.getRemoteId(), CommonUtils.append(" ", new String[]{prod.getName(), prod.getType(), prod.getPacking()}), saleProd.getOrderRate(),
						saleProd.getOrderQty(), saleProd.getFreeQty(), 0, null);
			}
			openCart(getIntent().getExtras());
			return;
		} else if (fm.findFragmentById(android.R.id.content) == null) {
			if (getOrder().getId() != null && getOrder().getId() > 0) {
				openCart(getIntent().getExtras());
			} else {
				QuotationProductFragment pf = new QuotationProductFragment();
				pf.setArguments(getIntent().getExtras());
				fm.beginTransaction().add(android.R.id.content, pf).commit();
			}
		}

		// The default discount is range1 of the policy whose name matches the contact's discount
		// policy.
		DiscountPolicy policy = getDiscountPolicy();
		if (policy != null) {
			order.setDiscount(policy.getRange1());
		}
	}

	/**
	 * Matches policy names case-insensitively; returns null when there are no policies, the
	 * contact has no policy name, or nothing matches.
	 */
	public DiscountPolicy getDiscountPolicy() {
		List<DiscountPolicy> lstDiscounts = getDiscountPolicies();

		if (lstDiscounts.isEmpty() || CommonUtils.isEmpty(contact.getDiscountPolicy()))
			return null;

		for (DiscountPolicy policy : lstDiscounts) {
			if (policy.getPolicyname().equalsIgnoreCase(contact.getDiscountPolicy()))
				return policy;
		}

		return null;
	}

	public static interface OnDiscountSelect {
		public void onSelect(Double discount);
	};

	/**
	 * Lists each policy as "name range1%"; tapping one closes the dialog and passes that policy's
	 * range1 to the callback, and nothing is called when no policies exist.
	 */
	public void selectDiscount(View anchor, OnDiscountSelect onSelect) {
		final List<DiscountPolicy> lstDiscounts = getDiscountPolicies();
		if (lstDiscounts.isEmpty()) {
			Toast.makeText(this, "No Discount Setup !!", Toast.LENGTH_LONG).show();
			return;
		}

		String[] values = new String[lstDiscounts.size()];
		for (int i = 0; i < lstDiscounts.size(); i++) {
			DiscountPolicy policy = lstDiscounts.get(i);
			values[i] = lstDiscounts.get(i).getPolicyname() + " " + CommonUtils.format(policy.getRange1().doubleValue()) + "%";
		}

		new AlertDialog.Builder(this).setTitle("Select Discount").setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				dialog.dismiss();
				DiscountPolicy policy = lstDiscounts.get(pos);
				onSelect.onSelect(policy.getRange1());
			}
		}).create().show();
	}

	@Override
	public void onBackPressed() {
		// In modify mode leaving needs confirmation, and only the positive button finishes the
		// activity.
		if (getOrder().isModifyMode()) {
			DialogHelper.showConfirm(QuotationProductActivity.this, "Exit", "Please Confirm", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which) {
						finish();
					}
				}
			});

		} else {
			super.onBackPressed();
		}
	}

	public void openCart(Bundle extra) {
		openFragment(android.R.id.content, QuotationCartDialog.class, extra, "quotationcart");
	}

	public void openProduct(Bundle extra) {
		openFragment(android.R.id.content, QuotationProductFragment.class, extra, "quotationproduct");
	}

	public ContactData getContact() {
		return contact;
	}

	/**
	 * Returns false on validation or save failure, and also for new "V" orders, because their dialog
	 * finishes the activity itself.
	 */
	public boolean save() {
		// A null or non-positive id means the quotation has never been stored.
		boolean isNew = order.getId() == null || order.getId() <= 0;

		List<QuotationDetail> lstOrderDetail = getLstOrderDetail();
		if (lstOrderDetail.isEmpty()) {
			DialogHelper.showError(QuotationProductActivity.this, getResources().getString(R.string.order),
					getResources().getString(R.string.please_add_atlease_one_product));
			return false;
		}

		// A quotation already known to the server may be changed only on its order date, unless
		// the user has ORDER_EDIT access.
		if (order.getRemoteId() > 0 && !hasAccess("ORDER_EDIT") && !CommonUtils.isToday(order.getOrderDate())) {
			DialogHelper.showError(QuotationProductActivity.this, "Modification not allow", "Order can not be modified now, please contact admin for changes.");
			return false;
		}

		if (isNew) {
			createOrder(order);
			// createOrder shows its own error and leaves the id null or non-positive when an
			// insert fails.
			if (order.getId() == null || order.getId() <= 0) {
				return false;
			}
		} else {
			getDbService().insertUpdateQuotation(order);
			getDbService().sync("order", order.getId());
		}

		// Real-time upload runs only when online and the party no longer has a temporary id;
		// otherwise the queued sync entries above carry the change.
		boolean tempId = getDbService().isTempId(contact.getRemoteId());
		if (HttpUtils.isOnline(this) && !tempId) {
			new SyncImpl(getMyApp()).saveRealTime(new IdValue(order.getId(), "order"));
		}

		// Attachments are linked to order.getId(); after a split save this is the id of the last
		// record createOrder inserted.
		for (OrderFiles file : getOrderFile()) {
			file.setOrderId(order.getId());
			file.setPartyId(order.getPartyId());
			file.setFileDate(order.getOrderDate());
			file.setTimestamp(System.currentTimeMillis());
			file.setFileType("orderFiles");
			getDbService().insertUpdateOrderFiles(file);
			getDbService().sync("orderFiles", file.getId());
		}

		// New "V" quotations let the dialog finish the activity, optionally opening a daily report
		// for the same party.
		if (isNew && "V".equalsIgnoreCase(order.getOrderType())) {
			DialogHelper.showConfirm(QuotationProductActivity.this, "Order Saved !!", "Do you want to add Daily report ? ",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (DialogInterface.BUTTON_POSITIVE == which) {
								ContactData party = getDbService().getContactByRemoteId(order.getPartyId());
								Intent intent = new Intent(QuotationProductActivity.this, DcrActivity.class);
								intent.putExtra("contactid", party.getRemoteId());
								finish();
								startActivity(intent);
							} else {
								finish();
							}
						}
					});
			return false;
		} else {
			Toast.makeText(QuotationProductActivity.this, "Order Saved !!", Toast.LENGTH_LONG).show();
			return true;
		}
	}

	/* Saves one order per tax group */
	private void createOrder(QuotationData order) {
		Calendar c = Calendar.getInstance();
		// Groups lines by tax group; for example, lines in GST5, GST12 and one with no group give
		// three records: GST5, GST12 and "NA".
		Map<String, List<QuotationDetail>> mapWh = new HashMap<>();
		for (QuotationDetail det : order.getLstDetails()) {
			// With no warehouse, every line goes to "NA", so the whole quotation is saved as one
			// record.
			if (CommonUtils.isEmpty(order.getWarehouse()) || CommonUtils.isEmpty(det.getTaxGroup())) {
				det.setTaxGroup("NA");
			}
			List<QuotationDetail> lst = mapWh.get(det.getTaxGroup());
			if (lst == null) {
				mapWh.put(det.getTaxGroup(), lst = new ArrayList<>());
			}
			lst.add(det);
		}

		// Rereads the party's remote id from the database so each new record carries the stored
		// value.
		contact.setRemoteId(getDbService().getContactRemoteId(contact.getId()));
		getDbService().isTempId(contact.getRemoteId());

		order.setPartyId(contact.getRemoteId());

		for (List<QuotationDetail> lst : mapWh.values()) {
			// The loop stops at the first line with a quantity. Status is "Stock" only when no
			// line before that point has quantity or free quantity and at least one has stock; all
			// other cases give "New".
			boolean qty = false, free = false, stock = false;
			for (QuotationDetail det : lst) {
				det.setId(null);
				if (det.getQty() > 0) {
					qty = true;
					break;
				} else if (det.getFreeQty() > 0) {
					free = true;
				} else if (det.getStock() > 0) {
					stock = true;
				}
			}
			if (qty || free) {
				order.setStatus("New");
			} else if (stock) {
				order.setStatus("Stock");
			} else {
				order.setStatus("New");
			}

			// The same order object is reused for each group: its lines are swapped, the amount is
			// recomputed and the id is cleared, so each insert creates a new record.
			order.getLstDetails().clear();
			order.getLstDetails().addAll(lst);
			order.updateAmount();
			order.setId(null);

			// Each group's time is one minute later than the last; started at 10:00, two groups
			// get "1001" and "1002".
			c.add(Calendar.MINUTE, 1);
			order.setOrderTime(CommonUtils.formatDateForDisplay(c.getTime(), "HHmm"));

			getDbService().insertUpdateQuotation(order);

			// Stops at the first failed insert; groups saved before it stay saved.
			if (order.getId() != null && order.getId() > 0) {
				getDbService().sync("order", order.getId());
			} else {
				DialogHelper.showError(QuotationProductActivity.this, getResources().getString(R.string.error),
						getString(R.string.error_while_saving_order));
				return;
			}
		}
	}

	public void setContact(ContactData contact) {
		this.contact = contact;
	}

	public QuotationData getOrder() {
		return order;
	}

	public void setOrder(QuotationData order) {
		this.order = order;
	}

	public List<QuotationDetail> getLstOrderDetail() {
		return order.getLstDetails();
	}

	public List<OrderFiles> getOrderFile() {
		return orderFile;
	}

	public void setOrderFile(List<OrderFiles> orderFile) {
		this.orderFile = orderFile;
	}

	public PartyTypeBean getPartyType() {
		return partyType;
	}

	public void setPartyType(PartyTypeBean partyType) {
		this.partyType = partyType;
	}

	public Map<Long, ClientTarget> getTarget(Long partyTypeId) {
		return getDbService().getPartyTarget(partyTypeId);
	}

	public ProductSearchParam getFilter() {
		return searchParam;
	}

	/**
	 * Toggles a value. If it is already selected it is removed and false is returned; otherwise
	 * the set is emptied when clearPrevious is true, the value is added and true is returned. For
	 * example, with category {A}, selecting A gives {} and false, while selecting B with
	 * clearPrevious gives {B} and true. An unknown type changes nothing and returns false.
	 */
	public boolean onFilterSelect(String type, String text, boolean clearPrevious) {
		boolean set = false;
		if ("category".equalsIgnoreCase(type) && !getFilter().category.remove(text)) {
			if (clearPrevious) {
				getFilter().category.clear();
			}
			set = getFilter().category.add(text);
		}

		if ("mfg".equalsIgnoreCase(type) && !getFilter().mfg.remove(text)) {
			if (clearPrevious) {
				getFilter().mfg.clear();
			}
			set = getFilter().mfg.add(text);
		}

		if ("packing".equalsIgnoreCase(type) && !getFilter().packing.remove(text)) {
			if (clearPrevious) {
				getFilter().packing.clear();
			}
			set = getFilter().packing.add(text);
		}

		if ("type".equalsIgnoreCase(type) && !getFilter().types.remove(text)) {
			if (clearPrevious) {
				getFilter().types.clear();
			}
			set = getFilter().types.add(text);
		}
		return set;
	}

	public boolean isFilterSelect(String type, String text) {
		if ("category".equalsIgnoreCase(type)) {
			return getFilter().category.contains(text);
		} else if ("mfg".equalsIgnoreCase(type)) {
			return getFilter().mfg.contains(text);
		} else if ("packing".equalsIgnoreCase(type)) {
			return getFilter().packing.contains(text);
		} else if ("type".equalsIgnoreCase(type)) {
			return getFilter().types.contains(text);
		}
		return false;
	}

	/**
	 * Points sqlParam at the distinct non-null values of one product column among saleable
	 * products, leaving out the literal text 'null'. The constant -1 fills the _id column that
	 * cursor adapters require. An unknown type leaves sqlParam unchanged.
	 */
	public static void updateFilter(String type, CharSequence query, SearchAdapter.SqlParam sqlParam) {
		if (type.equalsIgnoreCase("category")) {
			sqlParam.setSql(
					"select distinct -1 as _id,category from  product where  category is not null and category <> 'null' "
							+ "  And saleable=1 ");
			sqlParam.setOrderBy("category");
		}
		if (type.equalsIgnoreCase("mfg")) {
			sqlParam.setSql(
					"select distinct -1 as _id,manufacture from  product where  manufacture is not null "
							+ "and manufacture <> 'null'   And saleable=1 ");
			sqlParam.setOrderBy("manufacture");
		}
		if (type.equalsIgnoreCase("type")) {
			sqlParam.setSql(
					"select distinct -1 as _id,product_type  from product" + " where  product_type is not null and product_type <> 'null' " + " And saleable=1 ");
			sqlParam.setOrderBy("product_type");
		}

		if (type.equalsIgnoreCase("packing")) {
			sqlParam.setSql(
					"select distinct -1 as _id,packing  from product" + " where packing is not null  and packing <> 'null' " + " And saleable=1 ");
			sqlParam.setOrderBy("packing");
		}

	}

	/**
	 * Loads once, keyed by the "discount" flag, using the contact's state, city and party type;
	 * later calls return the cached list.
	 */
	public List<DiscountPolicy> getDiscountPolicies() {
		if (!isLoaded("discount")) {
			discountPolicies = getDbService().getDiscountPolicy(contact.getState(), contact.getCity(), contact.getPartyTypeId());
			loaded("discount");
		}
		return discountPolicies;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("quotation", order);
		// Attachments are stored as an array so the bundle entry is serializable; restore turns it
		// back into a list.
		outState.putSerializable("attachments", orderFile.toArray(new OrderFiles[orderFile.size()]));
	}

	private void restore(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			order = (QuotationData) savedInstanceState.getSerializable("quotation");
			// Copied into a new ArrayList because the list from Arrays.asList cannot grow, and
			// attachments are added to it later.
			orderFile = new ArrayList<OrderFiles>(Arrays.asList((OrderFiles[]) savedInstanceState.getSerializable("attachments")));
			getMyApp().log("Restore called " + order);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restore(savedInstanceState);
	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
