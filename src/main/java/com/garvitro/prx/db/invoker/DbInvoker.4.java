package com.garvitro.prx.db.invoker;
import android.database.Cursor;

import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.mapper.ChemistMapper;
import com.garvitro.prx.db.mapper.ContactsMapper;
import com.garvitro.prx.db.mapper.ContactsProductMapper;
import com.garvitro.prx.db.mapper.DCRMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.ProductMapper;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.ContactsProduct;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrFiles;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductPrice;
import com.garvitro.prx.model.StockBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbInvoker {

    public void insertUpdateContactsProduct(final ContactsProduct contactsProduct) {
        insertUpdateBean(contactsProduct);
    }

    public List<ContactsProduct> getContactsProduct() {
        return (List) executeSelect("select _id, product_id, contact_id from contacts_product", new String[0], new ContactsProductMapper());
    }

    public void insertUpdateContacts(final ContactData contacts) {
        insertUpdateBean(contacts);
    }


    /**
     * Only active DCRs whose area exists in area_master are returned. The date must be formatted
     * the same way dcr_date is stored.
     */
    public List<IdValue> getTodayDCR(final java.util.Date date) {
        return (List<IdValue>) executeSelect("SELECT d._id ,a.value as value  from dcr d inner join area_master a ON(d.area_id=a.remote_id) where d.active=1 and d.dcr_date=? ", new String[]{CommonUtils.format(date)}, new IdValueMapper());
    }

    /**
     * Only temp_id rows that already have a server id are handled. A remote_id of zero or below is
     * skipped, so that row stays in temp_id for a later pass. Rows of any other id_type are not
     * rewritten, but they still count as done and are deleted when deleteTemp is set.
     */
    public void replaceTempIds(boolean deleteTemp) {
        Cursor c = executeSelect("Select _id, id_type,remote_id  from temp_id Where remote_id is not null", new String[0]);

        List<Integer> ids = new ArrayList<Integer>();
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String type = c.getString(1);
            int remoteId = c.getInt(2);
            if (remoteId <= 0) {
                continue;
            }

            if ("area".equalsIgnoreCase(type)) {
                replaceAreaTempId(id, remoteId);
            } else if ("party".equalsIgnoreCase(type)) {
                replacePartyTempId(id, remoteId);
            }
            ids.add(id);
        }
        // Ids are collected first and deleted only after the cursor has been fully read. Passing
        // deleteTemp as false rewrites the references but keeps the mapping rows.
        if (deleteTemp) {
            for (Integer id : ids) {
                executeSQL("Delete from temp_id where _id=?", new String[]{id.toString()});
            }
        }
    }

    /**
     * Moves a party from its temporary id to its server id. The contacts key and every column that
     * refers to a party must change together, or the old references point at nothing. Example:
     * with tempId 7 and id 1234, the contact with remote_id 7 becomes 1234, and orders whose
     * party_id or supplier_id is 7 follow it. Any new table that stores a party id needs its own
     * line here. A temporary id must never equal a server id already in use, or the two parties
     * merge.
     */
    public void replacePartyTempId(int tempId, long id) {
        executeSQL("update contacts SET remote_id=" + id + " Where remote_id=" + tempId);
        executeSQL("update dcr_contact SET contact_id=" + id + " Where contact_id=" + tempId);
        executeSQL("update dcr_product SET record_id=" + id + " Where record_id=" + tempId);
        executeSQL("update txn_party_order SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update txn_party_order SET supplier_id=" + id + " Where supplier_id=" + tempId);
        executeSQL("update tour_plan SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update contact_gift SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update contact_gift SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update user_party SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update party_visit SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update party_location SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update product_analysis SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update brand SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update order_files SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update brochure_tracking SET partyId=" + id + " Where partyId=" + tempId);
        executeSQL("update party_product SET party_id=" + id + " Where party_id=" + tempId);
        executeSQL("update party_mapping SET party_id=" + id + " Where party_id=" + tempId);
    }

    /**
     * Does the same for areas: the area_master key, plus the area columns in contacts, dcr,
     * tour_plan (work_area_id) and txn_party_order.
     */
    public void replaceAreaTempId(int tempId, int id) {
        executeSQL("update area_master SET remote_id=" + id + " Where remote_id=" + tempId);
        executeSQL("update contacts SET area_id=" + id + " Where area_id=" + tempId);
        executeSQL("update dcr SET area_id=" + id + " Where area_id=" + tempId);
        executeSQL("update tour_plan SET work_area_id=" + id + " Where work_area_id=" + tempId);
        executeSQL("update txn_party_order SET area_id=" + id + " Where area_id=" + tempId);
    }

    /**
     * Replaces the party's whole user set. An empty list leaves the party with no users, and
     * duplicate user ids are inserted as given.
     */
    public void updatePartyMapping(Integer partyId, List<Integer> users) {
        executeSQL("delete from user_party where party_id=" + partyId);
        for (Integer user : users) {
            executeSQL("Insert into user_party(party_id ,user_id ) values(?,?)", new String[]{"" + partyId, "" + user});
        }
    }

    public void insertUpdateStock(StockBean stockBean) {
        insertUpdateBean(stockBean);
    }

    /**
     * The order is saved first, and its id is read afterwards to link each detail. The details are
     * then rewritten in full, so removed lines do not survive an edit.
     */
    public void insertUpdateOrder(PartyOrder order) {
        insertUpdateBean(order);
        deletePartyOrderDetails(order.getId());
        for (PartyOrderDetail orderDetail : order.getLstDetails()) {
            // The old detail rows were just deleted, so each detail is written as a new row under
            // this order.
            orderDetail.setId(null);
            orderDetail.setOrderId(order.getId());
            insertUpdateOrderDetail(orderDetail);
        }
    }

    public void insertUpdateOrderDetail(PartyOrderDetail detail) {
        insertUpdateBean(detail);

    }

    public void insertUpdateOrderFiles(OrderFiles files) {
        insertUpdateBean(files);
    }

    public void insertUpdateDCRFiles(DcrFiles dcrFile) {
        insertUpdateBean(dcrFile);

    }

    // CONTACTS
    public List<Contacts> getContacts() {
        return (List) executeSelect("select  _id, remote_id, type, mcl_no, user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id,city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website,lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order from contacts", new String[0], new ContactsMapper());
    }

    public List<Contacts> getContacts(final int id) {
        return (List) executeSelect("select  _id, remote_id, type, mcl_no, user_id, first_name, address1, address2, address3, category, specialization, mobile, area_id,city_id, contact_person, contact_no, gender, clinic_name, pincode,  qualification, preferred_call_days, preferred_call_time, comment, status, anniversary, dob, email, website,lat,lng,party_code,area,city,patient_count,dow,reg_id,party_data,party_type_id,outstanding,credit_limit,price_policy_id, rating, party_status,related_party_id,related_party,warehouse,discount_policy,block_order from contacts where area_id=" + id + " order by first_name ", new String[0], new ContactsMapper());
    }


    public List<ContactData> getPartyByArea(final int id) {
        // "where 1=1" lets each optional filter be appended with "and". An id of zero or below
        // returns every party.
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";
        if (id > 0) {
            qry += " and area_id=" + id;
        }

        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }

    /**
     * Results are keyed by product_id, so a repeated product row overwrites the earlier one.
     * Targets whose product is missing from the product table are dropped by the inner join. id
     * must be non-null.
     */
    public Map<Long, ClientTarget> getPartyTarget(final Long id) {
        String qry = "select  pa.product_id,pa.target_qty,p.name,p.product_type,p.packing from  client_target pa inner join product p ON(pa.product_id=p.remote_id) where party_id=?";
        Cursor cursor = executeSelect(qry, new String[]{id.toString()});
        Map<Long, ClientTarget> targets = new HashMap<>();
        while (cursor.moveToNext()) {
            ClientTarget target = new ClientTarget();
            target.setProductId(cursor.getLong(0));
            target.setSaleQty(cursor.getInt(1));
            String productName = cursor.getString(2);
            String productType = cursor.getString(3);
            String packing = cursor.getString(4);
            target.setProductName(productName);
            target.setType(productType);
            target.setPacking(packing);
            targets.put(cursor.getLong(0), target);
        }
        return targets;
    }


    /**
     * selectId is a comma-separated list of area ids put straight into IN. An empty value means
     * all areas. A null or empty parties list applies no party-type filter.
     */
    public List<ContactData> getPartyByAreas(String selectId, List<Integer> parties) {
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";
        if (!CommonUtils.isEmpty(selectId)) {
            qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1 and area_id IN (" + selectId + ")";
        }

        if (parties != null && !parties.isEmpty()) {
            qry += " and party_type_id IN(" + CommonUtils.toString(parties) + ")";
        }
        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }


    public List<ContactData> getPartyByType(final int id) {
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";
        // Zero is a real type filter here; only a negative id returns all parties.
        if (id >= 0) {
            qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1 and type IN (" + id + ")";
        }
        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }

    public List<ContactData> getPartyBySupplier() {
        String qry = "select  DISTINCT _id, remote_id, type, mcl_no, user_id, first_name,area_id,area,city,area,party_type_id from contacts where 1=1";

        // Only parties whose party type is flagged supplier=1.
        qry += " and party_type_id IN (select remote_id from party_type where supplier=1)";
        return (List) executeSelect(qry + " order by first_name ", new String[0], new ChemistMapper());
    }

    /**
     * The price list is replaced as a whole, keyed on the product's remote id rather than its
     * local _id.
     */
    public void insertUpdateProduct(Product product) {
        insertUpdateBean(product);
        executeSQL("delete from product_price where product_id=" + product.getRemoteId());
        for (ProductPrice productPrice : product.getPriceList()) {
            insertUpdateBean(productPrice);
        }
    }

    /**
     * The left join returns one row per price. A product with several prices comes back on several
     * rows, and one with no price comes back once with null price columns.
     */
    public List<Product> getProduct() {
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1  order by name", new String[0], new ProductMapper());
    }

    public List<Product> getProductByName(String name) {
        // COLLATE NOCASE makes this an exact, case-insensitive name match on saleable products
        // only.
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name = ? COLLATE NOCASE  order by name", new String[]{name}, new ProductMapper());
    }

    /**
     * param and both of its lists must be non-null. A types filter rebuilds the query with a
     * product_type clause, and the packing filter is then appended to whichever query is current.
     */
    public List<Product> getProductByName(String name, OrderActivity.ProductSearchParam param) {
        String qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And upper(name) = ? ";

        if (!param.types.isEmpty()) {
            qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And upper(name) = ?  and product_type IN(" + CommonUtils.appendForSql(param.types) + ")";
        }

        if (!param.packing.isEmpty()) {
            qry += " and packing IN(" + CommonUtils.appendForSql(param.packing) + ")";
        }

        return (List) executeSelect(qry, new String[]{name.toUpperCase(App.locale)}, new ProductMapper());

    }

    public List<Product> getProductByNameUsingId(final Integer productId, OrderActivity.ProductSearchParam param) {
        // Matches every saleable product that shares its name with the product whose remote_id is
        // given, so sibling packings and types are found from one id. A null param means no extra
        // filter.
        String qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?) ";
        if (param != null) {

            if (!param.types.isEmpty()) {
                qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?)  and product_type IN(" + CommonUtils.appendForSql(param.types) + ")";
            }

            if (!param.packing.isEmpty()) {
                qry += " and packing IN(" + CommonUtils.appendForSql(param.packing) + ")";
            }
        }
        return (List) executeSelect(qry, new String[]{"" + productId}, new ProductMapper());

    }

    /**
     * Same lookup as getProductByNameUsingId, filtered by the quotation screen's search
     * parameters.
     */
    public List<Product> getProductByNameUsingIdQuotation(final Integer productId, QuotationProductActivity.ProductSearchParam param) {
        String qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?) ";
        if (param != null) {

            if (!param.types.isEmpty()) {
                qry = "select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 And saleable=1  And name IN(Select name from product where remote_id= ?)  and product_type IN(" + CommonUtils.appendForSql(param.types) + ")";
            }

            if (!param.packing.isEmpty()) {
                qry += " and packing IN(" + CommonUtils.appendForSql(param.packing) + ")";
            }
        }
        return (List) executeSelect(qry, new String[]{"" + productId}, new ProductMapper());
    }

    /**
     * Unlike the order lookups, this includes products that are not saleable.
     */
    public List<Product> getDcsProductByName(String name) {
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1  And upper(name) = ?  order by name", new String[]{name.toUpperCase(App.locale)}, new ProductMapper());
    }

    public List<Product> getChildProduct(int parent_id) {
        return (List) executeSelect("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.price,pp.ptr,pp.mrp    from product p left outer join product_price pp ON(p.remote_id=pp.product_id) Where 1=1 and parent_id=?  order by name", new String[]{"" + parent_id}, new ProductMapper());
    }


    public Product getProductById(int id) {
        // Looks up by the server id. The column list ends with policy_id, party_type_id and price,
        // unlike the list queries, which end with policy_id, price, ptr and mrp.
        return executeSelectOne("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.party_type_id,pp.price from product p  left outer join product_price pp ON(p.remote_id=pp.product_id) where 1=1 and remote_id=" + id, new String[0], new ProductMapper());
    }

    public Product getProductByLocalId(int id) {
        // Same as getProductById, but looks up by the local _id.
        return executeSelectOne("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.party_type_id,pp.price from product p  left outer join product_price pp ON(p.remote_id=pp.product_id) where 1=1 and _id=" + id, new String[0], new ProductMapper());
    }

    /**
     * Each active DCR for the date is returned with its related data loaded through loadDcr.
     */
    public List<DCR> getDcrByDate(java.util.Date date) {
        List<DCR> dcrs = (List<DCR>) executeSelect("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  Where d.active=1 and dcr_date=?", new String[]{CommonUtils.format(date)}, new DCRMapper());
        for (DCR dcr : dcrs) {
            loadDcr(dcr);
        }

        return dcrs;
    }

    public List<DCR> getDcr() {
        // Returns DCR headers only, inactive ones included; loadDcr is not called.
        return (List<DCR>) executeSelect("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d ", new String[0], new DCRMapper());
    }


    /**
     * Takes the most recently inserted DCR (highest _id) dated after yesterday. The comparison
     * uses a yyyyMMdd form of yesterday's date.
     */
    public DCR getLatestDcr() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, -1);
        String dateString = CommonUtils.formatDateForDisplay(c.getTime(), "yyyyMMdd ");
        DCR dcrs = (DCR) executeSelectOne("SELECT d._id ,d.remote_id,d.dcr_date ,d.posting_date ,d.area_id  ,d.area ,d.work_type ,d.dcr_order ,d.ta ,d.da ,d.stay_at_id,(Select value from area_master where remote_id=d.stay_at_id),d.remark ,d.work_type_id ,d.work_type_value,d.miscellaneous,d.longitude ,d.latitude  ,d.browser_type ,d.distance,d.active,d.location from dcr d  where dcr_date >" + dateString + " order by _id desc limit 1", new String[0], new DCRMapper());
        loadDcr(dcrs);
        return dcrs;
    }


}
