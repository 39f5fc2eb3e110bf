/*
 * Shows a PartyTargetViewFragment for the party named by contactid and keeps target products
 * grouped under their upper-cased product key. updateTargetQty swaps in a changed entry and flags
 * it as updated, and getTargetToUpdate collects the flagged entries from every group. The map
 * survives re-creation: onSaveInstanceState writes each entry with asString into the "data" string
 * array, and onRestoreInstanceState rebuilds the entries with fromString and updateTargets.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.PartyTargetViewFragment;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.PartyTargetBean.TargetProduct;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PartyTargetActivity extends AbstractActivity {
    ContactData party;
    Integer partyId;
    /**
     * Keys are getProduct() in upper case, so "Tab" and "TAB" share one list; the map is final and
     * is cleared, never replaced.
     */
    private final Map<String, List<TargetProduct>> salesMap = new HashMap<String, List<TargetProduct>>();

    @Override
    public void doCreate(Bundle savedInstance) {
        // A missing extra gives 0, and that 0 is then looked up as a remote contact id.
        partyId = getIntent().getIntExtra("contactid", 0);
        party = getDbService().getContactByRemoteId(partyId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        CommonUtils.emptyIfNull(getIntent().getStringExtra("action"));
        Fragment fragment = fragmentManager
                .findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new PartyTargetViewFragment();
            fragment.setArguments(this.getIntent().getExtras());
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Drops any entry in the same group with the same product id, then appends the new one flagged
     * as updated. For example, a group holding ids 5 and 7 that gets a new 5 ends up as 7 followed
     * by the new 5.
     */
    public void updateTargetQty(TargetProduct p) {
        List<TargetProduct> keys = salesMap.get(p.getProduct().toUpperCase());
        if (keys == null) {
            keys = new ArrayList<TargetProduct>();
            salesMap.put(p.getProduct().toUpperCase(), keys);
        }
        for (Iterator<TargetProduct> iterator1 = keys.iterator(); iterator1
                .hasNext(); ) {
            TargetProduct key = iterator1.next();
            if (key.getProductId().equals(p.getProductId())) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // group is being walked.
                iterator1.remove();
            }
        }
        p.setUpdated(true);
        keys.add(p);
    }


    /**
     * Upper-cases the key the same way updates do; returns null when nothing is stored, and a null
     * category throws.
     */
    public List<TargetProduct> getTarget(String category) {
        return salesMap.get(category.toUpperCase());
    }

    /**
     * Returns only the flagged entries from all groups, in HashMap order, which is not fixed.
     */
    public List<TargetProduct> getTargetToUpdate() {
        List<TargetProduct> updatedProducts = new ArrayList<>();
        List<TargetProduct> keys;
        for (Iterator<List<TargetProduct>> iterator = salesMap.values()
                .iterator(); iterator.hasNext(); ) {
            keys = iterator.next();
            for (Iterator<TargetProduct> iterator1 = keys.iterator(); iterator1
                    .hasNext(); ) {
                TargetProduct key = iterator1.next();
                if (key.isUpdated()) {
                    updatedProducts.add(key);
                }
            }
        }

        return updatedProducts;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for an empty map, so on restore the array is null and the map is left
        // as it is.
        if (!salesMap.isEmpty()) {
            List<String> managers = new ArrayList<String>();
            List<TargetProduct> keys;
            for (Iterator<List<TargetProduct>> iterator = salesMap.values()
                    .iterator(); iterator.hasNext(); ) {
                keys = iterator.next();
                for (Iterator<TargetProduct> iterator1 = keys.iterator(); iterator1
                        .hasNext(); ) {
                    TargetProduct key = iterator1.next();
                    managers.add(key.asString());
                }
            }
            outState.putStringArray("data",
                    managers.toArray(new String[managers.size()]));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String[] array = null;
        List<TargetProduct> managers = null;
        // A present array rebuilds the whole map through updateTargets, which clears the map
        // first.
        array = savedInstanceState.getStringArray("data");
        if (array != null) {
            managers = new ArrayList<TargetProduct>();
            for (String temp : array) {
                managers.add(TargetProduct.fromString(temp));
            }
            updateTargets(managers);
        }

    }

    /**
     * Replaces the whole map. Unlike updateTargetQty, it keeps duplicate product ids and leaves
     * each entry's updated flag as it is.
     */
    public void updateTargets(List<TargetProduct> items) {
        salesMap.clear();
        for (TargetProduct t : items) {
            List<TargetProduct> keys = salesMap.get(t.getProduct().toUpperCase());
            if (keys == null) {
                keys = new ArrayList<TargetProduct>();
                salesMap.put(t.getProduct().toUpperCase(), keys);
            }
            keys.add(t);
        }
    }

    public ContactData getParty() {
        return party;
    }

    public void setParty(ContactData party) {
        this.party = party;
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

}
