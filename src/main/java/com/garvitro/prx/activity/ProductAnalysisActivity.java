/*
 * Holds the shared state for one party's product analysis screens: the party record, its product
 * analysis entries, competitor brands and a working analysis bean. These are exposed through
 * public fields and accessors. Creation reads the party id from the contactid extra, loads data
 * for positive ids and shows the doctor product fragment. saveBrandAnalysis writes every analysis
 * entry back and queues each entry and its brands for sync.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DoctorProductFragment;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.ProductAnalysisBean;

import java.util.ArrayList;
import java.util.List;

public class ProductAnalysisActivity extends AbstractActivity {

	/**
	 * Step codes passed to next(); only DOCTOR_PRODUCT opens a screen there.
	 */
	public static final int NEW_DCR = 1;

	public static final int DOCTOR_PRODUCT = 2;

	public static final int Target_PRODUCT = 3;

	public static final int SUBMIT = 4;

	ContactData party;

	public List<ProductAnalysisBean> lstPartyProduct;

	public List<BrandBean> lstCompititors;

	public Integer partyId;

	public boolean flag = false;

	public ProductAnalysisBean proAb = new ProductAnalysisBean();

	public Integer relatedId;

	@Override
	public void doCreate(Bundle savedInstanceState) {

		lstPartyProduct = new ArrayList<ProductAnalysisBean>();
		lstCompititors = new ArrayList<BrandBean>();

		// Defaults to -1 when the extra is missing, which the check below treats as no party.
		partyId = getIntent().getIntExtra("contactid", -1);

		// For an id of zero or less, party stays null and the product list stays the empty list
		// created above.
		if (partyId > 0) {

			party = getDbService().getContactByRemoteId(partyId);

			lstPartyProduct = getDbService().getProductAnalysisByPartyId(partyId);
		}
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {

			DoctorProductFragment list = new DoctorProductFragment();
			Bundle b = getIntent().getExtras();
			list.setArguments(b);
			fm.beginTransaction().add(android.R.id.content, list).commit();

		}

	}

	public ProductAnalysisBean getProductAnalysisBean() {

		return proAb;
	}

	public void setProductAnalysisBean(ProductAnalysisBean mProAn) {
		proAb = mProAn;
	}

	public Integer getRelatedId() {

		return relatedId;
	}

	public void setRelatedId(Integer rid) {
		relatedId = rid;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Codes other than DOCTOR_PRODUCT do nothing.
	 */
	public void next(int pos) {

		if (DOCTOR_PRODUCT == pos) {

			openFragmentForResult(android.R.id.content, DoctorProductFragment.class, new Bundle(), "DoctorProduct", null);
		}

	}

	public List<ProductAnalysisBean> getLstPartyProduct() {
		return lstPartyProduct;
	}

	public void setLstPartyProduct(List<ProductAnalysisBean> lstPartyProduct) {
		this.lstPartyProduct = lstPartyProduct;
	}

	public List<BrandBean> getLstCompititors() {
		return lstCompititors;
	}

	public void setLstCompititors(List<BrandBean> lstCompititors) {
		this.lstCompititors = lstCompititors;
	}

	/**
	 * Widens the stored Integer to long on return.
	 */
	public long getPartyId() {
		return partyId;
	}

	public void setPartyId(Integer partyId) {
		this.partyId = partyId;
	}

	public ContactData getParty() {
		return party;
	}

	public void setParty(ContactData party) {
		this.party = party;
	}

	/**
	 * Each entry is inserted or updated before its own sync call, then every brand in its list is
	 * synced by id. The toast shows once after the whole list is processed, even when the list is
	 * empty.
	 */
	public void saveBrandAnalysis() {

		List<BrandBean> mList;
		for (ProductAnalysisBean lst : getLstPartyProduct()) {


			getDbService().insertUpdateProductAnlysis(lst);
			getDbService().sync("ProductAnalysis", lst.getId());
			mList = lst.getListBrand();
			for (BrandBean bean : mList) {
				getDbService().sync("Brand", bean.getId());
			}
		}
		Toast.makeText(this,R.string.data_saved, Toast.LENGTH_SHORT).show();
	}

 

	@Override
	protected boolean enableHome() {
		return true;
	}

}
