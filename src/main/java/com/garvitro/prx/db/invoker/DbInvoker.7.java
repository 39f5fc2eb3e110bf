package com.garvitro.prx.db.invoker;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.garvitro.prx.db.SQLs;
import com.garvitro.prx.db.mapper.AlertMapper;
import com.garvitro.prx.db.mapper.AppAccsessMapper;
import com.garvitro.prx.db.mapper.BrandMapper;
import com.garvitro.prx.db.mapper.BrochureMapper;
import com.garvitro.prx.db.mapper.BrochureTrackingMapper;
import com.garvitro.prx.db.mapper.CategoryOrderMapper;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.db.mapper.DcrFileMapper;
import com.garvitro.prx.db.mapper.GradeMapper;
import com.garvitro.prx.db.mapper.IdValueMapper;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.db.mapper.OrderFileMapper;
import com.garvitro.prx.db.mapper.PartyMappingMapper;
import com.garvitro.prx.db.mapper.PartyOrderDetailMapper;
import com.garvitro.prx.db.mapper.PartyOrderMapper;
import com.garvitro.prx.db.mapper.PartyPaymentMapper;
import com.garvitro.prx.db.mapper.ProductAnalysisMapper;
import com.garvitro.prx.db.mapper.ProductMapper;
import com.garvitro.prx.db.mapper.TourPlanMapper;
import com.garvitro.prx.model.AlertBean;
import com.garvitro.prx.model.AppAccsessBean;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureTracking;
import com.garvitro.prx.model.CategoryOrder;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DcrFiles;
import com.garvitro.prx.model.GradeBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyMappingBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyPaymentBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbInvoker {
    private SQLiteDatabase database;

    /**
     * Find all the Party Order by date, add to list and return it.
     *
     * @param date
     * @return List of PartyOrder
     */
    public List<PartyOrder> getPartyOrder(Date date) {
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  Where order_date=? order by order_date desc,order_time desc ";
        // The date is passed through CommonUtils.format, so order_date must be stored in exactly
        // that format for rows to match.
        return (List<PartyOrder>) executeSelect(sql, new String[] { CommonUtils.format(date) }, new PartyOrderMapper());
    }

    public List<CategoryOrder> getOrderByCategory(Date date) {
      // sum(pod.price) adds the price column of every detail line in the category. ordercount is
      // the number of distinct parties that ordered in that category on the date, not the number
      // of orders. The inner join to product drops detail lines whose product_id has no product
      // row.
      String sql = "Select p.category, sum(pod.price),count (distinct od.party_id) as ordercount  from txn_party_order_detail pod"
             		 + " inner join txn_party_order "
             		 + "od ON(pod.order_id=od._id)  inner join product p ON(pod.product_id=p.remote_id) "
             		 + "Where od.order_date=? group by p.category";
        return (List<CategoryOrder>) executeSelect(sql, new String[] { CommonUtils.format(date) }, new CategoryOrderMapper());
    }

    /**
     * Find all the Party Order by Party, add to list and return it.
     *
     * @param partyId
     * @return List of PartyOrder
     */
    public List<PartyOrder> getPartyOrderByParty(int partyId) {
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  Where party_id=" + partyId;
        return (List<PartyOrder>) executeSelect(sql, new String[0], new PartyOrderMapper());
    }

    /**
     * Find order by specific id, together with its details.
     *
     * @param orderId
     * @return PartyOrder
     */
    public PartyOrder getPartyOrderById(int orderId) {
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  where _id=" + orderId;
        PartyOrder p = (PartyOrder) executeSelectOne(sql, new String[0], new PartyOrderMapper());
        if (p == null) {
            return null;
        }
        List<PartyOrderDetail> details = getDetail(orderId);
        // The list is cleared before the details are added, so the order ends up with exactly the
        // rows in txn_party_order_detail for this id, whatever the mapper left in it.
        p.getLstDetails().clear();
        p.getLstDetails().addAll(details);
        return p;
    }

    /**
     * Fetch all order details of specific order.
     *
     * @param orderId
     * @return List of PartyOrderDetail
     */
    public List<PartyOrderDetail> getDetail(int orderId) {
        String sql = "select pod._id,pod.product_id,p.name,pod.qty,pod.order_id,pod.free_qty, pod.stock_qty, pod.ex_date,"
        		   + "pod.discount_rate,pod.price,pod.net_rate,p.product_type,p.packing  from txn_party_order_detail pod "
        		   + "left outer join product p ON(pod.product_id=p.remote_id) where order_id=" + orderId;
        return (List<PartyOrderDetail>) executeSelect(sql, new String[0], new PartyOrderDetailMapper());
    }

    /**
     * Find the open (New or Stock) order of a party on a date, with its details.
     *
     * @param date , partyId
     * @return PartyOrder
     */
    public PartyOrder getTodayOrder(Date date,int partyId) {
        String sql = "select _id,remote_id,order_date,order_time, status,party_id,party_type,party_name,remark,order_amount, "
        		   + "area_id as areaId, area as area, (select count(1) from sync  where type='order' and object_id=o._id ) as sync , "
        		   + "order_no,status_update_date,last_status,delivery_date,status_update_date,lat,longitude, shipping_info,invoice_no,"
        		   + "tracking_id,order_type, supplier_id,supplier, o.reference,o.warehouse "
        		   + "from txn_party_order o  where status IN('New','Stock') and party_id = ?  And order_date=?";
        // Only orders still in status New or Stock match, so a party whose order for that date has
        // moved to another status gets null here.
        PartyOrder po = (PartyOrder) executeSelectOne(sql, new String[] { partyId+"",CommonUtils.format(date) }, new PartyOrderMapper());
        if (po == null) {
            return null;
        }
        List<PartyOrderDetail> ll = getDetail(po.getId());
        // Details are appended through addLstDetails, not cleared first as in getPartyOrderById.
        for (PartyOrderDetail partyOrderDetail : ll) {
            po.addLstDetails(partyOrderDetail);
        }
        return po;
    }

    /**
     * Find the order detail of a product
     *
     * @param productId
     * @return PartyOrderDetail
     */
    public PartyOrderDetail getOrderDetail(int productId) {
        String sql = "select pod._id,pod.product_id,p.name,pod.qty,pod.order_id,pod.free_qty, pod.stock_qty, pod.ex_date,"
				   + "pod.discount_rate,pod.price,pod.net_rate,p.product_type,p.packing  from txn_party_order_detail pod "
				   + "left outer join product p ON(pod.product_id=p.remote_id) where product_id=" + productId;
        return (PartyOrderDetail) executeSelectOne(sql, new String[0], new PartyOrderDetailMapper());
    }

    /**
     * Delete all details of an order.
     *
     * @param orderId
     */
    public void deletePartyOrderDetails(int orderId) {
        executeSQL("delete from txn_party_order_detail where order_id=" + orderId, new String[0]);
    }

    public void deletePartyLocation(long partyLocationId) {
        executeSQL("DELETE from party_location where _id=" + partyLocationId, new String[0]);
    }

    public void deleteAttendance(long id) {
        executeSQL("DELETE from attendance where _id=" + id, new String[0]);
    }

    public List<AlertBean> getAlertDetails() {
        String sql = "select _id,user_id,related_user_id,type,name,message,alert_date,lat,lng from alert ";
        return (List<AlertBean>) executeSelect(sql, new String[0], new AlertMapper());
    }

    public List<AppAccsessBean> getAppAccsess() {
        String sql = "select _id,role_id,name,description,access from app_access ";
        return (List<AppAccsessBean>) executeSelect(sql, new String[0], new AppAccsessMapper());
    }

    public List<GradeBean> getGrade() {
        String sql = "select _id,value,monthly_visit,mcl_prefix from grade ";
        return (List<GradeBean>) executeSelect(sql, new String[0], new GradeMapper());
    }

    public Integer getAlertCount() {
        String sql = "select count(*) from alert ";
        return executeSelectOne(sql, new String[0], new IntMapper());
    }

    public List<Integer> getTodayDcr(Date dcrDate) {
        // There is no DISTINCT, so a contact appears once for each dcr_contact row it has on that
        // date.
        String sql = "Select contact_id from dcr_contact dc inner join dcr on dc.dcr_id=dcr._id" + " where dcr.dcr_date=?";
        return (List<Integer>) executeSelect(sql, new String[] { CommonUtils.format(dcrDate) }, new IntMapper());
    }

    /**
     * This returns the id of a dcr on that date that lists the contact, or whatever
     * executeSelectOne gives when no such dcr exists.
     */
    public Integer getTodayDcrByContactId(Date dcrDate,Integer contactId) {
        String sql = "Select dc.dcr_id from dcr_contact dc inner join dcr on dc.dcr_id=dcr._id where dcr.dcr_date=? and dc.contact_id=? ";
        Integer dcrId = executeSelectOne(sql, new String[] { CommonUtils.format(dcrDate),contactId+"" }, new IntMapper());
        return dcrId;
    }

    public Map<Integer,String> getTodayPlan(Date dcrDate,Long userId) {
        // Rows without a party are filtered out so that no map key is read from a null column. If
        // a party has several plans that day, the later row's remark replaces the earlier one.
        String sql = "Select party_id,remark from tour_plan dc  where party_id is not null and dc.plan_date=? And user_id=?";
        Cursor c = executeSelect(sql, new String[] { CommonUtils.format(dcrDate),userId+"" });
        Map<Integer,String> lst=new HashMap<>();
        while (c.moveToNext()) {
            lst.put(c.getInt(0),c.getString(1));
        }
        return lst;
    }

    public List<Integer> getTodayCheckIn(Date checkInDate) {
        String sql = "select party_id from party_visit where visit_date=?";
        return (List<Integer>) executeSelect(sql, new String[] { CommonUtils.format(checkInDate) }, new IntMapper());
    }

    public List<Integer> getTodayCheckOut(Date checkInDate) {
        // Only visits with out_time set count as checked out. getTodayCheckIn lists every visit of
        // the date.
        String sql = "select party_id from party_visit where visit_date=? and out_time is not null";
        return (List<Integer>) executeSelect(sql, new String[] { CommonUtils.format(checkInDate) }, new IntMapper());
    }

    public List<TourPlanBean> getMtpArea() {
        String sql = "select  p._id ,  p.remote_id  , p.pob , p.remark , p.party_id , p.title , p.plan_date ,p.work_area_id ,p.work_area ,"
                   + "p.user_id ,p.worktype ,p.worktype_id, p.start_time , p.end_time , p.work_with, p.status, p.lat, p.lng, p.party_type,"
                   + "p.active,wt.type as wType,p.party_type_id,p.work_with_id,p.user_name from tour_plan p left outer join work_type wt "
                   + "ON(wt.remote_id=p.worktype_id)  GROUP BY work_area ORDER BY plan_date ASC";
        return (List<TourPlanBean>) executeSelect(sql, new String[0], new TourPlanMapper());
    }

    public List<BrochureBean> getBrochureByLocalId() {
        // The extra condition starts with "and", so it relies on sel_brochure already ending in a
        // where clause. A null local_path means the file has not been downloaded, which matches
        // isDownloaded.
        String sql = SQLs.sel_brochure + " and f.local_path IS NULL";
        return (List<BrochureBean>) executeSelect(sql, new String[0], new BrochureMapper());
    }

    /**
     * Fetch all the Brochures.
     *
     * @return List of BrochureBean
     */
    public List<BrochureBean> getBrochure() {
        String sql = SQLs.sel_brochure;
        return (List<BrochureBean>) executeSelect(sql, new String[0], new BrochureMapper());
    }

    public boolean hasBrochure() {
        // count(1) always yields exactly one row, so the result is 0 when the table is empty, not
        // a missing row.
        String sql = "Select count(1) FROM brochure b";
        Integer count = executeSelectOne(sql, new String[0], new IntMapper());
        return count > 0;
    }

    public BrochureBean getBrochureById(int brochureId) {
        // This is appended to sel_brochure in the same way and filters on the file's brochure_id.
        String sql = SQLs.sel_brochure + " and f.brochure_id=" + brochureId;
        return (BrochureBean) executeSelectOne(sql, new String[0], new BrochureMapper());
    }

    public boolean isDownloaded(int fileId) {
        // A file counts as downloaded only when a brochure_file row for it has a local_path.
        String sql = "Select count(1) from brochure_file where file_id=? and local_path is not null ";
        Integer count = executeSelectOne(sql, new String[] { fileId + "" }, new IntMapper());
        return count > 0;
    }

    /**
     * Runs a raw query. Index 0 holds the result cursor (or null when empty),
     * index 1 a one-column cursor with "Success" or the error message.
     */
    public ArrayList<Cursor> getData(String query) {
        SQLiteDatabase db = database;
        String[] columns = new String[] { "mesage" };
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);
        try {
            Cursor c = db.rawQuery(query, null);
            Cursor2.addRow(new Object[] { "Success" });
            alc.set(1, Cursor2);
            if (null != c && c.getCount() > 0) {
                alc.set(0, c);
                c.moveToFirst();
                return alc;
            }
            return alc;
        } catch (SQLException sqlEx) {
            Log.d("printing exception", sqlEx.getMessage());
            // The message is concatenated onto "", so an exception without a message yields the
            // text "null" rather than a null cell.
            Cursor2.addRow(new Object[] { "" + sqlEx.getMessage() });
            alc.set(1, Cursor2);
            return alc;
        } catch (Exception ex) {
            Log.d("printing exception", ex.getMessage());

            Cursor2.addRow(new Object[] { "" + ex.getMessage() });
            alc.set(1, Cursor2);
            return alc;
        }
    }

    public List<IdValue> getFilesObjectToSync(String type) {
        // Grouping by object_id lists each object once, even when it has been queued several
        // times.
        String sql = "select object_id,type,timestamp,status from sync s   where s.type = ?  group by s.object_id";
        return (List<IdValue>) executeSelect(sql, new String[] { type }, new IdValueMapper());
    }

    public List<IdValue> getPaymentAttachmentObjectToSync() {
        String sql = "select object_id,type,timestamp,status from sync s where s.type='PaymentFiles'  group by s.object_id ";
        return (List<IdValue>) executeSelect(sql, new String[0], new IdValueMapper());
    }

    public OrderFiles getDocumentById(Integer orderId) {
        String sql = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id "
                   + "From order_files Where 1=1 and _id=" + orderId;
        return (OrderFiles) executeSelectOne(sql, new String[0], new OrderFileMapper());
    }

    public void cleanSync(String type, long id) {
        // This removes every queued row of this type for the object, not just one entry.
        executeSQL("delete from sync where type=? and object_id=? ", new String[] { type, id + "" });
    }

    public List<ContactData> getAllContacts() {
        String sql = " Select c._id,c.remote_id,c.type,c.first_name,c.email,c.mobile,c.lat,c.lng,c.area as area,c.city as city,c.area_id as area,"
        		   + "c.last_visit_date,c.last_visit_time,c.party_code,c.clinic_name,c.category,c.address1,0,c.party_type_id, c.rating,c.party_status  "
                   + "From contacts c  where 1=1";
        return (List<ContactData>) executeSelect(sql, new String[0], new ContactListMapper());
    }

    public void insertUpdatePartyMapping(PartyMappingBean obj) {
        insertUpdateBean(obj);
    }

    public void deleteProductAnlysis(Long parytId, Long productId) {
        executeSQL("Delete from product_analysis where party_id=? and product_id=?", new String[] { parytId + "", productId + "" });
    }

    public void insertUpdateProductAnlysis(ProductAnalysisBean obj) {
        // The steps run in this order: save the analysis, drop every brand row for this party and
        // product, then insert the bean's brands again. The bean's brand list therefore replaces
        // what was stored; it is not merged with it.
        insertUpdateBean(obj);
        deleteBrands(obj.getPartyId(), obj.getProductId());
        for(BrandBean bd:obj.getListBrand()) {
            // The id is cleared so that each brand is written as a fresh row after the delete, and
            // it takes the analysis's party id.
            bd.setId(null);
            bd.setPartyId(obj.getPartyId());
            insertUpdateBrand(bd);
        }
    }
    public void deleteClientTarget(Long parytId, Long productId) {
        executeSQL("Delete from client_target where party_id=? and product_id=?", new String[] { parytId + "", productId + "" });
    }

    public void insertUpdateClientTarget(ClientTarget obj) {
        insertUpdateBean(obj);
    }

    public void insertUpdateProdAnlysis(ProductAnalysisBean obj) {
        insertUpdateBean(obj);
    }
    public void deleteBrands(long partyId,long productId){

        // This removes all brands recorded for the pair. insertUpdateProductAnlysis calls it
        // before writing the current list.
        executeSQL("delete from brand where party_id=? and product_id=?", new String[] { partyId+"",productId+"" });
    }
    public void insertUpdateBrand(BrandBean obj) {
        insertUpdateBean(obj);
    }

    public List<Product> getPartyProducts(Integer partyId,Integer type) {
        String sql = "select p._id ,p.remote_id,p.name ,p.description,p.net_rate,margin_rate,p.allow_price,p.allow_sample,p.saleable"
                + ",p.mrp,p.pts,p.scheme,p.detailing,p.allow_free from  party_product pp " +
                " inner join product p on (pp.product_id = p._id)  where 1=1 and pp.party_id=? and pp.related_id=?";
        return (List<Product>)executeSelect(sql,new String[] {partyId+"",type+""},new ProductMapper());
    }

    public ProductAnalysisBean getPartyProductById(Integer id,Integer type) {
        String sql = "select _id,party_id,related_id,product_id,qty,remark from party_product where 1=1 and party_id=? and related_id=?";
        // This looks up a party_product row by party and related_id; the id parameter is the party
        // id here, not the row's _id.
        ProductAnalysisBean obj = (ProductAnalysisBean) executeSelectOne(sql, new String[] { id+"",type+"" }, new ProductAnalysisMapper());
        return obj;
    }

    public ProductAnalysisBean getPartyProductById(Integer id) {
        String sql = "select _id,party_id,related_id,product_id,qty,remark from party_product where 1=1 and _id=?";
        ProductAnalysisBean obj = (ProductAnalysisBean) executeSelectOne(sql, new String[] { id+"" }, new ProductAnalysisMapper());
        return obj;
    }

    public BrandBean getProductCompetitorById(Integer id) {
        String sql = "select _id,party_id,related_id,product_id,qty,brand,company,price from product_competitor where 1=1 and _id=?";
        BrandBean obj = (BrandBean) executeSelectOne(sql, new String[] { id+"" }, new BrandMapper());
        return obj;
    }

    public BrochureTracking getBrochureTracking(Integer id) {
        String sql = "select _id,partyId,brochureId,display_date,startTime,endTime,lat,lng,remark from brochure_tracking where 1=1 and _id=?";
        BrochureTracking obj = (BrochureTracking) executeSelectOne(sql, new String[] { id+"" }, new BrochureTrackingMapper());
        return obj;
    }

    public PartyMappingBean getPartyMappingById(Integer id) {
        String sql = "select  _id,party_id,related_id from party_mapping where _id=?";
        PartyMappingBean obj = (PartyMappingBean) executeSelectOne(sql, new String[] { id+"" }, new PartyMappingMapper());
        return obj;
    }


    public DcrFiles getDCRFileById(Integer id) {
        String sql = "Select _id,report_date,image_path,image_type,remote_id,url,sync From dcr_files Where 1=1 and _id=" + id;
        return (DcrFiles) executeSelectOne(sql, new String[0], new DcrFileMapper());
    }

    public List<OrderFiles> getFileByOrderId(Integer id1,Integer id2) {
        String sql = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id "
                   + "From order_files Where 1=1 and (order_id=? OR order_id=?) ";
        // toString is called on both ids, so neither may be null. Files belonging to either order
        // id are returned together.
        return (List<OrderFiles>)executeSelect(sql,new String[] { id1.toString(),id2.toString() },new OrderFileMapper());
    }
    public List<OrderFiles> getFileByDate(String type,Date date) {
        String sql = "Select _id,party_id,image_path,remote_id,url,sync,file_date,file_type,order_id,survey_id "
                + "From order_files Where 1=1 and file_type=?  and file_date=?";
        // file_date is compared with CommonUtils.format(date), so stored dates have to be in that
        // same text form.
        List<OrderFiles> ordFiles = (List<OrderFiles>)executeSelect(sql,new String[] { type,CommonUtils.format(date) },new OrderFileMapper());
        return ordFiles;
    }


    public List<PartyPaymentBean> getPartyPayment() {
        String sql = "select _id,party_id,party_type,payment_type,payment_date,payment_time,dr_cr,amount,remote_id,receipt_no,"
        		   + "invoice_no,invoice_date,timestamp,invoice_id,remark,payee_bank,payee_branch,bank,bank_branch, reference,cheque_date"
        		   + " from party_payment ";
        return (List<PartyPaymentBean>) executeSelect(sql, new String[0], new PartyPaymentMapper());
    }

    public List<PartyPaymentBean> getPartyPaymentByInvoiceId(long invoiceId) {
        String sql = "select _id,party_id,party_type,payment_type,payment_date,payment_time,dr_cr,amount,remote_id,receipt_no,"
        		   + "invoice_no,invoice_date,timestamp,invoice_id,remark,payee_bank,payee_branch,bank,bank_branch, reference,cheque_date "
        		   + "from party_payment  where invoice_id=?";
        return (List<PartyPaymentBean>) executeSelect(sql, new String[] {invoiceId+""}, new PartyPaymentMapper());
    }

    public PartyPaymentBean getPartyPaymentById(int id) {
        String sql = "select _id,party_id,party_type,payment_type,payment_date,payment_time,dr_cr,amount,remote_id,receipt_no,"
        		   + "invoice_no,invoice_date,timestamp,invoice_id,remark,payee_bank,payee_branch,bank,bank_branch, reference,cheque_date"
        		   + " from party_payment  WHERE _id="+id;
        Object obj = executeSelectOne(sql, new String[0], new PartyPaymentMapper());
        return (PartyPaymentBean) obj;
    }
    public ProductAnalysisBean getProductAnalysisById(long prodId) {
        String sql = "select a._id,a.party_id,a.product_id,a.sale_qty,a.remark,a.remote_id  from product_analysis a" +
                " inner join product p ON(a.product_id=p.remote_id) WHERE a._id="+prodId+"";
        Object obj = executeSelectOne(sql, new String[0], new ProductAnalysisMapper());
        return (ProductAnalysisBean) obj;
    }

    public List<ProductAnalysisBean> getProductAnalysisByPartyId(long partyId) {
        String sql = "select a._id,a.party_id,a.product_id,a.sale_qty,a.remark,a.remote_id  from product_analysis a" +
                " inner join product p ON(a.product_id=p.remote_id) WHERE a.party_id="+partyId+"";
        List l = (List<ProductAnalysisBean>)executeSelect(sql, new String[0], new ProductAnalysisMapper());
        List<BrandBean> pb;
        // Each analysis has its brand list loaded by party and product, which costs one extra
        // query per analysis row.
        for(ProductAnalysisBean pab:(List<ProductAnalysisBean>)l){
        	pb = getBrandList(pab.getPartyId(), pab.getProductId());
            pab.setListBrand(pb);
        }
        return l;
    }

    public ProductAnalysisBean getProductAnalysisByProductId(long pId,long partyId) {
        String sql = "select a._id,a.party_id,a.product_id,a.sale_qty,a.remark,a.remote_id  from product_analysis a" +
                " inner join product p ON(a.product_id=p.remote_id) WHERE product_id="+pId+" and party_id="+partyId+"";
        Object obj = executeSelectOne(sql, new String[0], new ProductAnalysisMapper());
        return (ProductAnalysisBean) obj;
    }

    public BrandBean getBrandById(long prodId) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE _id="+prodId+"";
        Object obj = executeSelectOne(sql, new String[0], new BrandMapper());
        return (BrandBean) obj;
    }
    public List<BrandBean> getBrandList(long partyId, long productId) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE party_id="+partyId+"" +
                " and product_id="+productId+"";
        List<BrandBean> obj = (List<BrandBean>)executeSelect(sql, new String[0], new BrandMapper());
        return  obj;
    }

    public List<BrandBean> getBrandByParty(long partyId) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE party_id="+partyId+"";
        List<BrandBean> obj = (List<BrandBean>)executeSelect(sql, new String[0], new BrandMapper());
        return  obj;
    }

    /**
     * _id is looked up, yet the result is a list, which is empty when no brand has that id.
     */
    public List<BrandBean> findBrandById(int id) {
        String sql = "select _id,party_id,brand_name,company_name,product_id,remark,net_rate,remote_id,sales_qty from brand  WHERE _id="+id+"";
        List<BrandBean> obj = (List<BrandBean>)executeSelect(sql, new String[0], new BrandMapper());
        return  obj;
    }

}
