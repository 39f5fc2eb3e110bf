package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductPrice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductMapper extends DbMapper<Product> {

	/**
	 * The price join gives one row per price; rows of the same product (_id) are merged into one
	 * Product, in first-seen order, each row's price adding one ProductPrice.
	 */
	@Override
	protected List<Product> doMap(Cursor cursor) {
		Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
		while (cursor.moveToNext()) {
			Integer id = getInt(cursor, 0);
			Product product = products.get(id);
			if (product == null) {
				products.put(id, mapProduct(cursor));
			} else {
				addPrice(cursor, product);
			}
		}
		return new ArrayList<Product>(products.values());
	}

	/**
	 * Reads the product on the cursor's current row. Three column layouts are told apart by the
	 * column count:
	 * <ul>
	 * <li>14 (party products): _id, remote_id, name, description, net_rate, margin_rate,
	 * allow_price, allow_sample, saleable, mrp, pts, scheme, detailing, allow_free;</li>
	 * <li>otherwise _id, remote_id, name, description, net_rate, margin_rate, parent_id,
	 * manufacture, category, product_code, allow_price, allow_sample, saleable, product_type,
	 * packing, mrp, pts, scheme, detailing, allow_free, min_price, then the joined product_price
	 * columns: policy_id, price, ptr, mrp (25 columns) or policy_id, party_type_id, price (24).</li>
	 * </ul>
	 * A row with a non-null policy_id adds that price to the product's price list. Null numbers
	 * read as 0 and flags are 1/0.
	 */
	public static Product mapProduct(Cursor cursor) {
		Product product = new Product();
		product.setId(cursor.isNull(0) ? null : cursor.getInt(0));
		product.setRemoteId(cursor.getInt(1));
		product.setName(cursor.getString(2));
		product.setDescription(cursor.getString(3));
		product.setNetRate(cursor.getString(4));
		product.setMarginRate(cursor.getInt(5));
		if (cursor.getColumnCount() == 14) {
			product.setAllowPrice(flag(cursor, 6));
			product.setAllowSample(flag(cursor, 7));
			product.setSaleable(flag(cursor, 8));
			product.setMrp(cursor.getDouble(9));
			product.setPts(cursor.getDouble(10));
			product.setScheme(cursor.getString(11));
			product.setDetailing(flag(cursor, 12));
			product.setAllowFree(flag(cursor, 13));
		} else {
			product.setParentId(cursor.getInt(6));
			product.setManufacturer(cursor.getString(7));
			product.setCategory(cursor.getString(8));
			product.setProductCode(cursor.getString(9));
			product.setAllowPrice(flag(cursor, 10));
			product.setAllowSample(flag(cursor, 11));
			product.setSaleable(flag(cursor, 12));
			product.setType(cursor.getString(13));
			product.setPacking(cursor.getString(14));
			product.setMrp(cursor.getDouble(15));
			product.setPts(cursor.getDouble(16));
			product.setScheme(cursor.getString(17));
			product.setDetailing(flag(cursor, 18));
			product.setAllowFree(flag(cursor, 19));
			product.setMinPrice(cursor.getDouble(20));
		}
		addPrice(cursor, product);
		return product;
	}

	private static void addPrice(Cursor cursor, Product product) {
		int count = cursor.getColumnCount();
		if (count <= 21 || cursor.isNull(21)) {
			return;
		}
		ProductPrice price = new ProductPrice();
		price.setProductId(Long.valueOf(product.getRemoteId()));
		price.setPolicyId(cursor.getLong(21));
		if (count == 24) {
			price.setPartyTypeId(cursor.isNull(22) ? null : cursor.getLong(22));
			price.setPrice(cursor.getDouble(23));
		} else {
			price.setPrice(cursor.getDouble(22));
			price.setPtr(cursor.getDouble(23));
			price.setMrp(cursor.getDouble(24));
		}
		product.getPriceList().add(price);
	}

	private static boolean flag(Cursor cursor, int index) {
		return !cursor.isNull(index) && ("1".equals(cursor.getString(index)) || "true".equalsIgnoreCase(cursor.getString(index)));
	}
}
