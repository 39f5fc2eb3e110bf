/*
 * Tests the local SQLite store through the DbInvoker that the App hands out, inside a Robolectric
 * application. Before each test, open() gets the service and opens it. Each test then writes
 * through the insert or sync methods and reads back through the query methods. The cases are: a
 * day report with a visit, its products and a work-with entry; a party found by the search
 * screen's query shape; and the upload queue, which is filled, marked ready, then cleaned.
 */
package com.garvitro.prx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.fragement.SearchAdapter;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.WorkTypeENUM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The local database as the app opens it from res/raw/database.sql, through DbInvoker. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Reassigned before every test, so no test reuses a handle from the one before.
     */
    private DbInvoker db;

    @Before
    public void open() {
        // Service id 1 is the same one DcrTest passes when it inspects the database after driving
        // the screens.
        db = ((App) RuntimeEnvironment.getApplication()).getDbService(1);
        db.open();
    }

    @Test
    public void schemaCreatesTheTablesTheAppReads() {
        // Counts how many of the seven named tables appear in sqlite_master; if the schema script
        // fails to create any one of them, the count falls below 7. The empty argument array
        // matches a query with no placeholders.
        Cursor c = db.executeSelect("select name from sqlite_master where type='table' and name in ('contacts','dcr','dcr_contact','dcr_product','sync','tour_plan','users')", new String[0]);
        assertEquals(7, c.getCount());
        c.close();
    }

    @Test
    public void dcrWithVisitProductsAndWorkWithReadsBackWhole() {
        DCR dcr = new DCR();
        dcr.setDcrDate(new Date());
        dcr.setPostingDate(new Date());
        dcr.setWorkTypeEnum(WorkTypeENUM.F);
        dcr.setWorkType("Field Work");
        dcr.setRemark("day remark");
        DcrContact visit = new DcrContact();
        visit.setContactId(501);
        visit.setName("Dr Rao");
        visit.getWorkWithList().add(new IdValue(7, "Meera"));
        // Each product is saved to the product table first, so reading the visit back can give
        // each product's name. Product 11 gets qty 1 and product 12 gets qty 2 (id - 10), both
        // with sample quantity 2.
        for (int id : new int[]{11, 12}) {
            Product product = new Product();
            product.setRemoteId(id);
            product.setName("Product " + id);
            db.insertUpdateProduct(product);
            DcrProduct p = new DcrProduct();
            p.setProductId(id);
            p.setQty(id - 10);
            p.setSampleQty(2);
            visit.getProducts().add(p);
        }
        dcr.getContacts().add(visit);
        // The later isSyncPending("dcr") check expects this save to queue the dcr table for
        // upload.
        db.insertUpdateDcr(dcr, true);

        // Read back by today's date, the one saved day must carry its remark and its single visit.
        // The visit must hold both products in insertion order, so index 1 is product 12. The
        // work-with id 7, added on the visit, is read back through the day's getWorkWith.
        List<DCR> read = db.getDcrByDate(new Date());
        assertEquals(1, read.size());
        DCR back = read.get(0);
        assertEquals("day remark", back.getRemark());
        assertEquals(1, back.getContacts().size());
        DcrContact v = back.getContacts().get(0);
        assertEquals(501, v.getContactId());
        assertEquals(2, v.getProducts().size());
        assertEquals("Product 12", v.getProducts().get(1).getName());
        assertEquals(7, (int) back.getWorkWith().get(0).getId());
        assertTrue(db.isSyncPending("dcr"));
    }

    @Test
    public void savedPartyIsFoundByTheSearchQuery() {
        ContactData party = new ContactData();
        party.setRemoteId(901);
        party.setName("Sunrise Pharmacy");
        party.setType(2);
        party.setArea("Kothrud");
        db.insertUpdateContacts(party);

        // The where fragment starts with " and " so it chains onto "where 1=1". 'rise' matches
        // anywhere in "Sunrise Pharmacy", and column 1 of the select is remote_id.
        SearchAdapter.SqlParam param = new SearchAdapter.SqlParam(
                "Select c._id,c.remote_id,c.first_name From contacts c where 1=1", " and c.first_name like '%rise%'", " c.first_name collate nocase");
        Cursor c = db.executeSelect(param);
        assertTrue(c.moveToFirst());
        assertEquals(901, c.getInt(1));
        c.close();
        assertNotNull(db.getContactByRemoteId(901));
    }

    @Test
    public void uploadQueueRecordsAndClearsAnItem() {
        // The same table and id are queued twice, yet the queue must hold only one entry for that
        // pair.
        db.sync("order", 42);
        db.sync("order", 42);
        assertEquals(1, db.getObjectToSync("order").size());
        // cleanSync is given the list read just after markReadyToSync; the queue must be empty
        // only after both calls.
        db.markReadyToSync();
        db.cleanSync(db.getObjectToSync("order"));
        assertEquals(0, db.getObjectToSync("order").size());
    }
}
