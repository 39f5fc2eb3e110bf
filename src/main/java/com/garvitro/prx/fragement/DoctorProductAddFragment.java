/*
 * Edits one product entry on the selected DCR contact: quantities, sample quantity, daily
 * prescription quantity, the explained and available flags, custom form fields, a remark and
 * competitor brands. onActivityCreated resolves the work-type product, the product and the
 * existing or new DcrProduct from the fragment arguments. It then calls onCreateView to wire
 * controls and show sections by access rights and work-type flags, and bindView to fill the
 * controls from the entry. save checks mandatory fields, writes the inputs onto the entry held by
 * the contact, drops the entry when nothing was recorded, and notifies the activity. The
 * competitor and remark dialogs change the same dcrProduct directly.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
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
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.WorkTypeProduct;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.view.FieldTemplateView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DoctorProductAddFragment extends AbstractFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ListView lstProducts;
    TextView lblDoctorName;
    PartyTypeBean partyType;
    EditText txtqty, txtSampleQty, txtgift, txtcampaign, txtpob, txtremark;
    CheckBox chkCqty;
    Button btnRemark;
    DcrContact dcrContact;
    /**
     * Entry being edited; a newly created one is only attached to dcrContact when save runs.
     */
    DcrProduct dcrProduct;
    TabHost mTabHost;
    private FieldTemplateView fieldView;
    private OnDataChange dataChangeListner;
    /**
     * Set in onActivityCreated from the argument id; its flags pick the visible sections and its
     * form id selects the custom fields.
     */
    private WorkTypeProduct wtp;

    public DoctorProductAddFragment() {

    }

    /**
     * Needs dcrContact, dcrProduct, product and wtp already set, because each access check is
     * keyed by the contact's party type id and the sections depend on wtp and product flags.
     */
    private void onCreateView() {
        View view = getView();
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        dcrContact.find(product.getRemoteId());
        chkCqty = (CheckBox) view.findViewById(R.id.chkHasQty);
        chkCqty.setOnCheckedChangeListener(this);
        // fieldView has to exist before bindFields attaches the form fields to it.
        fieldView = new FieldTemplateView(getMyActivity());
        bindFields(view);
        partyType = getMyActivity().getDbService().getPartyTypesById(dcrContact.getPartyTypeId());
        // Access keys are a prefix plus the party type id, so party type 3 checks "STOCK_3",
        // "EXPLAIN_3", "PRODUCT_REMARK_3" and "COMPETITOR_3".
        boolean stockAccess = getMyActivity().hasAccess("STOCK_" + dcrContact.getPartyTypeId());
        boolean explainAccess = getMyActivity().hasAccess("EXPLAIN_" + dcrContact.getPartyTypeId());
        boolean imgRamark = getMyActivity().hasAccess("PRODUCT_REMARK_" + dcrContact.getPartyTypeId());
        txtSampleQty = (EditText) view.findViewById(R.id.txtSampleQty1);
        txtqty = (EditText) view.findViewById(R.id.txtQty);
        ((TextInputLayout) getView().findViewById(R.id.lay_sample)).setHint(getMyActivity().getLabel("Sample", R.string.sample));
        // Without stock access only the stock layout is hidden; txtQty and chkHasQty are made
        // visible only in the other branch.
        if (stockAccess == false) {
            view.findViewById(R.id.lay_avlbl_stock).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.lay_avlbl_stock).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txtQty).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chkHasQty).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.chkExplain).setVisibility(explainAccess ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.txtProductRemark).setVisibility(imgRamark ? View.VISIBLE : View.GONE);
        // Refills the form inputs from stored product data once visibility is set.
        if (dcrProduct.getProductData() != null &&
                !dcrProduct.getProductData().isEmpty()) {
            fieldView.bindView(dcrProduct.getProductData());
        }
        if (wtp.isSaleQty()) {
            view.findViewById(R.id.saleQty).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.saleQty).setVisibility(View.GONE);
        }

        // The sample section needs both the work type and the product to allow samples.
        if (wtp.isSample() && product.isAllowSample()) {
            view.findViewById(R.id.lay_sample).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.lay_sample).setVisibility(View.GONE);


        if (imgRamark == true) {
            view.findViewById(R.id.ddRemarkProduct).setOnClickListener(this);
            view.findViewById(R.id.ddRemarkProduct).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.ddRemarkProduct).setVisibility(View.GONE);

        if (getMyActivity().hasAccess("COMPETITOR_" + dcrContact.getPartyTypeId())) {
            view.findViewById(R.id.lyCompetitor).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnCompetitor).setOnClickListener(this);
            view.findViewById(R.id.btnCompetitor).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.lyCompetitor).setVisibility(View.GONE);
            view.findViewById(R.id.btnCompetitor).setVisibility(View.GONE);
        }
    }

    Product product;

    /**
     * Loads the fields of wtp's form; when there is at least one, attaches them to field_view,
     * shows it and fills the inputs from the entry's stored product data. With no fields the
     * container is left as the layout has it.
     */
    private void bindFields(View view) {
        List<Field> flds = getMyActivity().getDbService().getFiledsByFormId(wtp.getFormId());
        if (!flds.isEmpty()) {
            if (flds != null && flds.size() > 0) {
                fieldView.attach((LinearLayout) view.findViewById(R.id.field_view), flds);
                ((LinearLayout) view.findViewById(R.id.field_view)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) view.findViewById(R.id.field_view)).removeAllViews();
                ((LinearLayout) view.findViewById(R.id.field_view)).setVisibility(View.GONE);
            }
            fieldView.bindView(dcrProduct.getProductData());
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.mcl_add_product_list_item;
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    private void init() {
    }

    /**
     * Copies the entry into the controls and sets the toolbar title to the product name.
     */
    private void bindView() {
        getMyActivity().initToolBar(getView(), product.getName());
        ((LinearLayout) getView().findViewById(R.id.layStock)).setVisibility(View.GONE);
        if (dcrProduct != null) {
            ((CheckBox) getView().findViewById(R.id.chkExplain)).setChecked(dcrProduct.isExplained());
            ((CheckBox) getView().findViewById(R.id.chkHasQty)).setChecked(dcrProduct.isAvailable());
            // Quantities are shown only when positive, so a stored 0 leaves the field blank
            // instead of showing "0".
            if (dcrProduct.getQty() > 0) {

                ((TextView) getView().findViewById(R.id.txtQty)).setText("" +
                        dcrProduct.getQty());

            }
            if (dcrProduct.getSampleQty() > 0) {

                ((TextView) getView().findViewById(R.id.txtSampleQty1)).setText("" +
                        dcrProduct.getSampleQty());

            }
            if (dcrProduct.getDailyPrescQty() > 0) {

                ((TextView) getView().findViewById(R.id.txtDailyPresQty)).setText("" +
                        dcrProduct.getDailyPrescQty());

            }
            if (dcrProduct.getRemarkProduct() != null) {
                ((EditText) getView().findViewById(R.id.txtProductRemark)).setText((dcrProduct.getRemarkProduct()));
            }

        }
        // Rebuilds the competitor button text from the entry's brand list.
        bindCompititor();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ids passed by the caller; a missing key reads as 0.
        Long wpId = getArguments().getLong("workTypeProductId");
        Long workType = getArguments().getLong("work_type");
        Long partyType = getArguments().getLong("partyType");
        dcrContact = getMyActivity().getSelectedContact();

        // Of the work-type products for this work type and party type, the one whose remote id
        // equals the argument becomes wtp; if several match, the last one wins.
        List<WorkTypeProduct> lst = getDbService().getWorkTypeProducts(workType, partyType, null);
        Set<Product> lstBrand = new HashSet<>();
        Set<Product> selectedIds = new HashSet<>();
        for (WorkTypeProduct item : lst) {
            if (item.getRemoteId().equals(wpId)) {
                wtp = item;
            }
        }

        // The product id argument is read as an int.
        product = getDbService().getProductByRemoteId(getArguments().getInt("productId"));
        // Reusing the contact's entry lets edits continue from saved values; otherwise a fresh
        // entry keyed to the product is used.
        dcrProduct = dcrContact.find(product.getRemoteId());
        if (dcrProduct == null) {
            dcrProduct = new DcrProduct();
            dcrProduct.setProductId(product.getRemoteId());
            dcrProduct.setName(product.getName());
        }
        List<BrandBean> listBrand = getDbService().getBrandByParty(dcrContact.getContactId());
        // Competitor brands recorded for this contact are attached when their product id matches
        // this product, only if the entry holds no brands yet.
        boolean hasBrands = !dcrProduct.getListBrand().isEmpty();
        for (BrandBean brandBean : listBrand) {
            if (!hasBrands && brandBean.getProductId() == product.getRemoteId()) {
                dcrProduct.getListBrand().add(brandBean);
            }
        }

        // onCreateView runs first because it registers the checkbox listener; bindView's
        // setChecked on chkHasQty then fires onCheckedChanged, which writes the same value back to
        // the entry.
        onCreateView();
        bindView();

    }

    public DcrActivity getMyActivity() {
        return (DcrActivity) getActivity();
    }

    /**
     * Reads every input, stores it on the contact's entry, and closes by messaging the activity.
     */
    private void save() {
        String message = fieldView.checkMandatory();
        // Any non-empty message from checkMandatory stops the save and shows it in an error
        // dialog.
        if (message.length() > 0) {
            DialogHelper.showError(getActivity(), getString(R.string.mandatory_details), message);
            return;
        }
        boolean chkExplain = ((CheckBox) getView().findViewById(R.id.chkExplain)).isChecked();
        boolean chkHasQty = ((CheckBox) getView().findViewById(R.id.chkHasQty)).isChecked();
        // asInt falls back to 0, so a blank or unparsable field counts as zero.
        int dailyPrescQty = CommonUtils.asInt(((EditText) getView().findViewById(R.id.txtDailyPresQty)), 0);
        int qty = CommonUtils.asInt(((EditText) getView().findViewById(R.id.txtQty)), 0);
        int sampleQty = CommonUtils.asInt(((EditText) getView().findViewById(R.id.txtSampleQty1)), 0);


        // Prefers the entry already on the contact; otherwise attaches the working entry so the
        // values below are kept with the contact.
        if (dcrContact.find(product.getRemoteId()) != null) {
            dcrProduct = dcrContact.find(product.getRemoteId());
        } else
            dcrContact.addProduct(dcrProduct);

        if (dcrProduct == null) {
            dcrProduct = new DcrProduct();
            dcrContact.addProduct(dcrProduct);
        }
        // The record type is taken from the work-type title.
        dcrProduct.setRecordType(wtp.getTitle());
        dcrProduct.setProductId(product.getRemoteId());

        dcrProduct.setDailyPrescQty(dailyPrescQty);
        dcrProduct.setExplained(chkExplain);
        dcrProduct.setQty(qty);
        dcrProduct.setSampleQty(sampleQty);
        dcrProduct.setProductData(fieldView.getValues());
        dcrProduct.setAvailable(chkHasQty);
        dcrProduct.setPacking(product.getPacking());
        // The remark comes from the text field, which openRemark also fills, so the field's text
        // is what persists.
        dcrProduct.setRemarkProduct(CommonUtils.getString(((EditText) getView().findViewById(R.id.txtProductRemark))));
        // Nothing was recorded for this product, so drop it from the contact
        if (!chkExplain && !chkHasQty &&
                dailyPrescQty <= 0 && qty <= 0 && sampleQty <= 0 &&
                CommonUtils.isEmpty(dcrProduct.getRemarkProduct()) &&
                CommonUtils.isEmpty(dcrProduct.getProductData()) &&
                dcrProduct.getListBrand().size() <= 0) {
            dcrContact.remove(product.getRemoteId());
        }


        ((AbstractActivity) getActivity()).hideSoftKeyboard();
        // Tells the activity the product edit is finished, passing an empty bundle.
        getMyActivity().sendMsg(this, MsgType.DCS_PRODUCT, new Bundle(), true);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks to the save button, the competitor button and the remark picker.
        switch (view.getId()) {
            case R.id.btnSave:
                save();
                break;
            case R.id.btnCompetitor:
                openCompetitor();
                break;
            case R.id.ddRemarkProduct:
                openRemark();
                break;
        }
    }

    /**
     * Builds one line per brand: the name, with the formatted net rate appended right after it
     * when the rate is non-null. For example, a brand with a rate and one without give two lines,
     * the second holding only the name.
     */
    private void bindCompititor() {
        StringBuilder string = new StringBuilder();
        if (dcrProduct == null)
            return;
        for (BrandBean brandBean : dcrProduct.getListBrand()) {
            if (string.length() > 0) {
                string.append("\n");
            }
            string.append(brandBean.getBrandName());
            string.append(brandBean.getNetRate() != null ? CommonUtils.formatAmount(brandBean.getNetRate()) : "");
        }
        ((TextView) getView().findViewById(R.id.btnCompetitor)).setText(string.toString());
    }

    /**
     * The competitor dialog edits dcrProduct's brands; its refresh callback hides the keyboard and
     * rebuilds the competitor text.
     */
    private void openCompetitor() {
        AddCompetitorFragment dialog = AddCompetitorFragment.
                createInstance(product, dcrProduct, null, new OnDataChange() {
                    @Override
                    public void refresh() {
                        getMyActivity().hideKeyboard();
                        bindCompititor();
                    }
                }, getDbService());
        getMyActivity().showDialog(dialog, "dcrproductcompetitor");
    }

    /**
     * Offers the "REMARK" code values as single-choice items, preselecting the one equal to the
     * current remark, or none (-1) when nothing matches.
     */
    private void openRemark() {
        List<?> lst = getMyActivity().getDbService().getCodeValue("REMARK");
        int ind = -1;
        String[] items = new String[lst.size()];

        for (int i = 0; i < lst.size(); i++) {
            items[i] = ((CodeValue) lst.get(i)).getValue();
            if (dcrProduct.getRemarkProduct() != null && dcrProduct.getRemarkProduct().equals(((CodeValue) lst.get(i)).getValue())) {
                ind = i;
            }
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(getResources().getString(R.string.select_remark));
        adb.setSingleChoiceItems(items, ind, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // The chosen value is stored on the entry and copied into the remark field; save
                // later reads that field.
                dcrProduct.setRemarkProduct(CommonUtils.emptyIfNull(((CodeValue) lst.get(item)).getValue()));
                ((EditText) getView().findViewById(R.id.txtProductRemark)).setText((((CodeValue) lst.get(item)).getValue()));
            }
        });
        adb.create().show();
    }

    @Override
    //called each time it is clicked any check or uncheck
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Keeps the entry's available flag in step with the checkbox at once, independently of
        // save.
        if (chkCqty.isChecked()) {
            dcrProduct.setAvailable(true);
        } else {
            dcrProduct.setAvailable(false);
        }
    }
}
