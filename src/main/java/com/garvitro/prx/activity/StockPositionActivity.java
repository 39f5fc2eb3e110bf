/*
 * Hosts StockPositionFragment and keeps the latest stock list so it can be handed back in
 * different orders. The fragment is added only when the content container is empty, with the
 * intent's extras as its arguments. setStock replaces the stored entries, and getStockByParty and
 * getStockByProduct each return a new sorted copy, so the stored order never changes.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.StockPositionFragment;
import com.garvitro.prx.model.StockPostionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockPositionActivity extends AbstractActivity {
    FragmentManager fm;
    /**
     * Stays the same list object; setStock only swaps its contents.
     */
    List<StockPostionBean> lstStock = new ArrayList<StockPostionBean>();

    public StockPositionActivity() {
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new StockPositionFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    public void setStock(List<StockPostionBean> result) {
        // Clear then addAll replaces all entries, so repeated calls never pile up old stock.
        lstStock.clear();
        lstStock.addAll(result);
    }

    public List<StockPostionBean> getStockByParty() {
        // Sorting a copy leaves lstStock in the order it was given, so the party and product views
        // can be requested in any order.
        List<StockPostionBean> tempList = new ArrayList<StockPostionBean>(lstStock);
        Collections.sort(tempList, new Comparator<StockPostionBean>() {
            @Override
            public int compare(StockPostionBean o1, StockPostionBean o2) {
                // Ascending by party using its compareTo; product order is not used to break ties.
                return o1.getParty().compareTo(o2.getParty());
            }
        });
        return tempList;
    }

    public List<StockPostionBean> getStockByProduct() {
        List<StockPostionBean> tempList = new ArrayList<StockPostionBean>(lstStock);
        Collections.sort(tempList, new Comparator<StockPostionBean>() {
            @Override
            public int compare(StockPostionBean o1, StockPostionBean o2) {
                return o1.getProduct().compareTo(o2.getProduct());
            }
        });
        return tempList;
    }


    @Override
    protected boolean enableHome() {
        return false;
    }
}
