/*
 * One product line within a visit record, holding quantities, remarks and the explained/available
 * flags. DcrContact creates these entries, filling productId, name and recordId (the contact id).
 * DcrContact filters on type in one method and on recordType in another. dbBinding writes the row
 * to the "dcr_product" table after the superclass binding.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.ArrayList;
import java.util.List;

public class DcrProduct extends BasicBean {

	private int dcrId, recordId, productId;
	private int orderQty;
	private String name;
	/**
	 * type is what DcrContact.getProducts(String) filters on. recordType, below, is what
	 * DcrContact.getProductStr filters on and what dbBinding stores.
	 */
	private String type;
	private String productData;
	private String recordType;
	private String packing, variant, remarkProduct;
	private int qty, dailyPrescQty, sampleQty;
	private boolean explained, available;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPacking() {
		return packing;
	}

	public void setPacking(String packing) {
		this.packing = packing;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getRemarkProduct() {
		return remarkProduct;
	}

	public void setRemarkProduct(String remarkProduct) {
		this.remarkProduct = remarkProduct;
	}

	public int getDailyPrescQty() {
		return dailyPrescQty;
	}

	public void setDailyPrescQty(int dailyPrescQty) {
		this.dailyPrescQty = dailyPrescQty;
	}

	public int getDcrId() {
		return dcrId;
	}

	public void setDcrId(int dcrId) {
		this.dcrId = dcrId;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}
	
	/**
	 * Booleans are written as the strings "1" and "0", and a null recordType is stored as "0".
	 * Name, type, packing, variant and listBrand are not written by this binding.
	 */
	public void dbBinding(ContentHolder holder) {
		super.dbBinding(holder);
		holder.setTable("dcr_product");
		holder.getValues().put("dcr_id", getDcrId());
		holder.getValues().put("record_id", getRecordId());
		holder.getValues().put("product_id", getProductId());
		holder.getValues().put("qty", getQty());
		holder.getValues().put("daily_presc_qty", getDailyPrescQty());
		holder.getValues().put("explained", isExplained() ? "1" : "0");
		holder.getValues().put("available", isAvailable() ? "1" : "0");
		holder.getValues().put("order_qty", getOrderQty());
		holder.getValues().put("remark_product", getRemarkProduct());
		holder.getValues().put("sample_qty", getSampleQty());
		holder.getValues().put("product_data", getProductData());
		holder.getValues().put("record_type", getRecordType() == null ? "0" : getRecordType());
	}

	public boolean isExplained() {
		return explained;
	}

	public void setExplained(boolean explained) {
		this.explained = explained;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderQty() {
		return orderQty;
	}

	public void setOrderQty(int orderQty) {
		this.orderQty = orderQty;
	}

	public int getSampleQty() {
		return sampleQty;
	}

	public void setSampleQty(int sampleQty) {
		this.sampleQty = sampleQty;

	}

	public String getProductData() {
		return productData;
	}

	public void setProductData(String productData) {
		this.productData = productData;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	/**
	 * Package-private and starts as an empty list. It is not written by dbBinding, so its contents
	 * are kept only in memory.
	 */
	List<BrandBean>listBrand=new ArrayList<>();

	public List<BrandBean> getListBrand() {
		return listBrand;
	}

	public void setListBrand(List<BrandBean> listBrand) {
		this.listBrand = listBrand;
	}

	
}
