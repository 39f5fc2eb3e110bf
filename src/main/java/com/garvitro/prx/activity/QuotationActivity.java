/*
 * Shows the quotation list fragment in the content area, passing the intent extras as its
 * arguments, and adds it only on first creation so a restored fragment is not added again.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.QuotationListFragment;

public class QuotationActivity extends AbstractActivity {

    @Override
    public void doCreate(Bundle savedInstanceState) {

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
            QuotationListFragment list = new QuotationListFragment();
            list.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

}
