/*
 * Dialog on the DCR screen for entering per-product details for a contact, one row for each
 * product in pLst. A shared explained flag and a shared remark apply to every row. buildView
 * inflates the rows, pre-fills them from the DcrProduct the DcrContact already holds for that
 * product's remote id, and hides fields according to the activity's access keys. Rows are kept in
 * childView. Save runs bindModel, which reads every row back through save, writes it into the
 * contact, marks the contact synced and active, and adds it to the activity's dcr. Only then is
 * the dialog dismissed and the listener refreshed.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorChildProductFragment extends DialogFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	TextView lblDoctorName;
	DcrContact dcrContact;
	Product product;
	EditText txtcampaign, txtqty, txtgift, txtpob, txtSampleQty,
			txtremark;
	Button btnRemark;
	ListView lstProducts;
	CheckBox chkCqty;
	PartyTypeBean partyType;
	DcrProduct dcrProduct;
	View view;
	TabHost mTabHost;
	private OnDataChange dataChangeListner;
	private final List<DcrProduct> list = new ArrayList<>();
	List<Product> pLst;
	/**
	 * dcrProduct only carries the remark chosen in openRemark and the availability flag; the
	 * values that get saved are read from the row views.
	 */
	private void init() {
		if (dcrProduct == null) {
			dcrProduct = new DcrProduct();
		}

	}

	/**
	 * Rows are keyed by Product.getId(), while contact lookups use getRemoteId; buildView and
	 * bindModel must use the same key to find each row again.
	 */
	Map<Integer, View> childView = new HashMap<>();

	/**
	 * The values are set as plain fields rather than fragment arguments, so a re-created instance
	 * does not have them.
	 */
	public static DoctorChildProductFragment createInstance(
			DcrContact dcrContact, Product product,
			OnDataChange dataChangeListner, List<Product> pLst) {
		DoctorChildProductFragment fragment = new DoctorChildProductFragment();

		fragment.dcrContact = dcrContact;
		fragment.product = product;
		fragment.dataChangeListner = dataChangeListner;
		fragment.pLst = pLst;
		product.getRemoteId();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system re-creates (after rotation or a process restore) has lost what
		// createInstance set, so it closes; the user opens it again.
		if (product == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mcl_add_child_product_list_item,
				container);
		view.findViewById(R.id.btnSave).setOnClickListener(this);
		// The party type is looked up from the contact's party type id.
		partyType = getMyActivity().getDbService().getPartyTypesById(
				dcrContact.getPartyTypeId());
		view.findViewById(R.id.ddRemarkProduct).setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs before buildView so dcrProduct exists before any remark is picked.
		init();
		buildView();
	}

	public DcrActivity getMyActivity() {
		return ((DcrActivity) getActivity());
	}

	/**
	 * Reads one product row. The quantities fall back to 0 through asInt's default, while the
	 * explained flag and the remark come from the dialog-level view, so they are the same for
	 * every product.
	 */
	private void save(View _view, Product pd) {
		DcrProduct _product = new DcrProduct();

		boolean chkExplain = ((CheckBox) view.findViewById(R.id.chkExplain))
				.isChecked();

		boolean chkHasQty = ((CheckBox) _view.findViewById(R.id.chkHasQty))
				.isChecked();
		EditText txtDailyPresQty = (EditText) _view
				.findViewById(R.id.txtDailyPresQty);
		EditText txtQty = (EditText) _view.findViewById(R.id.txtQty);
		EditText txtSampleQty1 = (EditText) _view
				.findViewById(R.id.txtSampleQty1);

		int dailyPresQty = CommonUtils.asInt(txtDailyPresQty, 0);
		int qty = CommonUtils.asInt(txtQty, 0);
		int sampleQty = CommonUtils.asInt(txtSampleQty1, 0);

		// An existing entry for this remote id is reused and overwritten field by field. Otherwise
		// a new one is created.
		DcrProduct child = dcrContact.find(pd.getRemoteId());
		if (child == null) {
			child = new DcrProduct();
		}
		child.setProductId(pd.getRemoteId());
		child.setName(pd.getName());
		child.setDailyPrescQty(dailyPresQty);
		child.setExplained(chkExplain);
		child.setQty(qty);
		child.setSampleQty(sampleQty);
		child.setType(pd.getType());
		child.setPacking(pd.getPacking());
		child.setRemarkProduct(CommonUtils.getString((EditText) view
				.findViewById(R.id.txtProductRemark)));

		child.setAvailable(chkHasQty);
		dcrContact.addProduct(child);
		boolean pqty = false;
		if (!pqty && (!chkHasQty) && dailyPresQty <= 0 && qty <= 0
				&& sampleQty <= 0 && CommonUtils.isEmpty(child.getRemarkProduct())) {
			pqty = pd.isDetailing()&&!chkExplain;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// The rows are read into the contact before dismissing, while their views still exist;
			// refresh runs last, once the contact has been added to the dcr.
			bindModel();
			getDialog().dismiss();
			((AbstractActivity) getActivity()).hideSoftKeyboard();
			dataChangeListner.refresh();
			break;
		case R.id.ddRemarkProduct:
			openRemark();
			break;
		}
	}

	/**
	 * Lists the REMARK code values, trimmed and capitalized for display, with the current remark
	 * preselected. If nothing matches, k stays -1 and no item is checked.
	 */
	private void openRemark() {
		List<CodeValue> remarks = getMyActivity().getDbService().getCodeValue(
				"REMARK");
		String[] arr = new String[remarks.size()];

		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					AlertDialog dg = (AlertDialog) dialog;
					int index = dg.getListView().getCheckedItemPosition();
					if (index >= 0) {
						dcrProduct.setRemarkProduct(remarks.get(index)
								.getValue());
						((EditText) getView().findViewById(
								R.id.txtProductRemark)).setText(remarks
								.get(index).getValue());

					}

					dialog.dismiss();
					break;
				}
				}
			}
		};

		int size = remarks.size();
		int k = -1;
		for (int i = 0; i < size; i++) {
			arr[i] = CommonUtils.capitalizeSingleSentence(remarks.get(i)
					.getValue().trim());
			if (dcrProduct == null) {
				dcrProduct = new DcrProduct();
			}
			// The match uses the raw value, not the capitalized display text.
			if (dcrProduct.getRemarkProduct() != null
					&& dcrProduct.getRemarkProduct().equals(
							remarks.get(i).getValue())) {
				k = i;
			}
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.select_remark))
				.setSingleChoiceItems(arr, k, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Choosing an item stores the raw value, or an empty string if it is null,
						// and shows the raw value in the remark field.
						dcrProduct.setRemarkProduct(CommonUtils
								.emptyIfNull(remarks.get(which).getValue()));
						((EditText) getView().findViewById(
								R.id.txtProductRemark)).setText(remarks
								.get(which).getValue());

					}
				}).create().show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (chkCqty.isChecked()) {
			dcrProduct.setAvailable(true);
		} else {
			dcrProduct.setAvailable(false);
		}
	}

	private void buildView() {

		getDialog().setTitle(product.getName());
		// Access keys combine a prefix with the contact's party type id, e.g. "STOCK_3" for party
		// type 3.
		boolean hasAccess = getMyActivity().hasAccess(
				"STOCK_" + dcrContact.getPartyTypeId());

		// The sample field also requires the product to allow samples.
		boolean hasSaleAccess = getMyActivity()
				.hasAccess("SAMPLE_" + dcrContact.getPartyTypeId())
				&& product.isAllowSample();

		boolean hasSaleQty = getMyActivity().hasAccess(
				"SALE_QTY_" + dcrContact.getPartyTypeId());
		boolean hasExplainAccess = getMyActivity().hasAccess(
				"EXPLAIN_" + dcrContact.getPartyTypeId());
		if (!hasExplainAccess) {
			view.findViewById(R.id.chkExplain).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.chkExplain).setVisibility(View.VISIBLE);
		}

		// With no products, the dialog shows only the title and the explain box; bindModel then
		// saves no rows but still adds the contact.
		if (pLst.isEmpty()) {

			return;
		}
		childView.clear();
		LinearLayout layContainer = (LinearLayout) view
				.findViewById(R.id.layContainer);
		layContainer.removeAllViews();
		for (Product product : pLst) {
			DcrProduct dp = new DcrProduct();
			DcrProduct child = dcrContact.find(product.getRemoteId());

			LayoutInflater inflater = LayoutInflater.from(getMyActivity());
			View viewpr = inflater.inflate(R.layout.mcl_child_product_item,
					null);

			// The stock section is hidden on every row.
			viewpr.findViewById(R.id.layStock).setVisibility(View.GONE);

			if (child == null) {
				DcrProduct dcrProduct = new DcrProduct();
				dcrProduct.setProductId(product.getRemoteId());
				dcrProduct.setName(product.getName());

				((TextView) viewpr.findViewById(R.id.pname))
						.setText(CommonUtils.capitalizeString(CommonUtils
								.emptyIfNull(product.getType())
								+ "  "
								+ CommonUtils.emptyIfNull(product.getPacking())));
			} else {
				((TextView) viewpr.findViewById(R.id.pname))
						.setText(CommonUtils.capitalizeString(CommonUtils
								.emptyIfNull(product.getType())
								+ "  "
								+ CommonUtils.emptyIfNull(product.getPacking())));

				((CheckBox) view.findViewById(R.id.chkExplain))
						.setChecked(child.isExplained());

				((CheckBox) viewpr.findViewById(R.id.chkHasQty)).setChecked(child
						.isAvailable());
				// Only positive numbers are filled in; 0 leaves the field empty.
				if (child.getQty() > 0) {
					((TextView) viewpr.findViewById(R.id.txtQty)).setText(""
							+ child.getQty());
				}
				if (child.getSampleQty() > 0) {
					((TextView) viewpr.findViewById(R.id.txtSampleQty1))
							.setText("" + child.getSampleQty());
				}
				if (child.getDailyPrescQty() > 0) {
					((TextView) viewpr.findViewById(R.id.txtDailyPresQty))
							.setText("" + child.getDailyPrescQty());
				}
				// The remark field is shared too, so the last non-null remark in pLst order is
				// shown.
				if (child.getRemarkProduct() != null) {
					((EditText) view.findViewById(R.id.txtProductRemark))
							.setText(child.getRemarkProduct());
				}
			}

			if (!hasSaleAccess) {
				viewpr.findViewById(R.id.txtSampleQty1)
						.setVisibility(View.GONE);
				viewpr.findViewById(R.id.lay_txtSampleQty1).setVisibility(
						View.GONE);
			}

			if (!hasAccess) {
				viewpr.findViewById(R.id.txtQty).setVisibility(View.GONE);
				viewpr.findViewById(R.id.lay_txtQty).setVisibility(View.GONE);
				viewpr.findViewById(R.id.chkHasQty).setVisibility(View.GONE);
			}

			if (!hasSaleQty) {
				viewpr.findViewById(R.id.txtDailyPresQty).setVisibility(
						View.GONE);
				viewpr.findViewById(R.id.lay_txtDailyPresQty).setVisibility(
						View.GONE);
			}
			childView.put(product.getId(), viewpr);
			layContainer.addView(viewpr);
		}
	}

	private void bindModel() {
		for (Product product : pLst) {
			save(childView.get(product.getId()), product);
		}
		dcrContact.setSync(true);
		dcrContact.setActive(true);
		// The contact that addContact returns replaces the field, so later use refers to the
		// instance the dcr holds.
		dcrContact = this.getMyActivity().getDcr().addContact(dcrContact);

	}
}
