package com.garvitro.prx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.SearchAdapter;
import com.garvitro.prx.fragement.SearchFragment;

/**
 * Opens one of two search screens, depending on the session's "onlineOnly" flag. When the flag is
 * set, it starts PartySearchActivity and finishes, so this activity never shows. Otherwise it
 * hosts SearchFragment with the intent's extras, adding it only when the content container is
 * still empty. It also stores a SearchParam and an SqlParam through setters and getters; in this
 * class they are only held, never read.
 */
public class SearchActivity extends AbstractActivity {
    private SearchFragment.SearchParam searchParam;
    SearchAdapter.SqlParam sqlParam;

    public SearchActivity() {
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        if (getMyApp().getSessionHandler().getBooleanValue("onlineOnly")) {
            Intent in = new Intent(this, PartySearchActivity.class);
            start(in);
            // Finishing right after starting the other screen keeps this one off the back stack.
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(android.R.id.content);
            // After a recreation the restored fragment is found here, so no second copy is added.
            if (fragment == null) {
                fragment = new SearchFragment();
                fragment.setArguments(getIntent().getExtras());
                fm.beginTransaction()
                        .add(android.R.id.content, fragment)
                        .commit();

            }
        }

    }

    public SearchFragment.SearchParam getSearchParam() {
        return searchParam;
    }

    public void setSearchParam(SearchFragment.SearchParam searchParam) {
        this.searchParam = searchParam;
    }

    public SearchAdapter.SqlParam getSqlParam() {
        return sqlParam;
    }

    public void setSqlParam(SearchAdapter.SqlParam sqlParam) {
        this.sqlParam = sqlParam;
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
