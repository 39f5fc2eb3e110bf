/*
 * Hosts the expense screens for a report date: DcrExpenseFragment when the action is "add",
 * otherwise ExpensesListFragment. The fragments share the current ExpensesBean and the attachment
 * list (docs) through the getters and setters here. saveImage stores attachments that have no
 * positive id yet and queues each one for sync under "expensesFiles". The bean and attachments are
 * written to the saved bundle and read back by restore, both in doCreate and in
 * onRestoreInstanceState.
 */
package com.garvitro.prx.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.garvitro.prx.fragement.DcrExpenseFragment;
import com.garvitro.prx.fragement.ExpensesListFragment;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.MissingDcr;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpenseActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    DCR dcr;
    ExpensesBean expBean;
    String reportDate;
    int distance;
    User user;
    List<MissingDcr> missingDcrs;
    List<OrderFiles> docs = new ArrayList<OrderFiles>();
    @Override
    @SuppressLint("NewApi")
    public void doCreate(Bundle savedInstanceState) {
        // A fresh start clears any bean and attachments and reads the extras; distance is -1 when
        // the extra is absent.
        if(savedInstanceState==null ){
            expBean = null;
            docs.clear();
            reportDate = getIntent().getStringExtra("reportdate");
            distance = getIntent().getIntExtra("distance",-1);
        }else{
            restore(savedInstanceState);
            // After recreation reportDate is rebuilt from the restored bean; without a bean it
            // stays unset.
            if(expBean != null){
                reportDate = CommonUtils.format(expBean.getReportDate());
            }

        }
        FragmentManager fm = getSupportFragmentManager();
        // Adding only into an empty container keeps the fragment restored after recreation.
        if (fm.findFragmentById(android.R.id.content) == null) {
                // Compared ignoring case; a missing action opens the list.
                if ("add".equalsIgnoreCase(getIntent().getStringExtra("action"))) {
                    final DcrExpenseFragment fragment = new DcrExpenseFragment();
                    fragment.setArguments(getIntent().getExtras());
                    fm.beginTransaction().addToBackStack(null);
                    fm.beginTransaction().add(android.R.id.content, fragment).commit();
                }else {
                    final ExpensesListFragment fragment = new ExpensesListFragment();
                    fragment.setArguments(getIntent().getExtras());
                    fm.beginTransaction().addToBackStack(null);
                    fm.beginTransaction().add(android.R.id.content, fragment).commit();
                }
        }
    }

    public ExpensesBean getExpBean() {
        return expBean;
    }

    public void setExpBean(ExpensesBean expBean) {
        this.expBean = expBean;
    }

    public void saveImage(ExpensesBean mExpBean){
        for(OrderFiles doc:docs){
            // Only attachments with no id or an id of zero or less are stored, so ones saved
            // earlier are not inserted again.
            if(doc.getId() == null || doc.getId()<=0){
                doc.setFileDate(mExpBean.getReportDate());
                doc.setTimestamp(System.currentTimeMillis());
                getDbService().insertUpdateOrderFiles(doc);
                // The sync is keyed by the id read from the attachment after the insert call.
                getDbService().sync("expensesFiles", doc.getId());
            }

        }
    }

    private void bindView() {
    }

    public void openList() {
        final FragmentManager fm = getSupportFragmentManager();
        // Opens the list when nothing is shown; if a fragment is already in the container the
        // activity closes instead.
        if (fm.findFragmentById(android.R.id.content) == null) {
            final ExpensesListFragment fragment = new ExpensesListFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        }else{
            finish();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

    /**
     * The live list is returned, so fragments adding attachments change what saveImage and
     * onSaveInstanceState see.
     */
    public List<OrderFiles> getDocs() {
        return docs;
    }

    public void setDocs(List<OrderFiles> docs) {
        this.docs = docs;
    }

    public void closefragment() {
        this.getSupportFragmentManager()
                .beginTransaction()
                .remove(getSupportFragmentManager()
                        .findFragmentById(android.R.id.content))
                .commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMyApp().log("Saving "+expBean);
        // The bean may be null here and is saved as such; attachments go in as an array.
        outState.putSerializable("exp",expBean);
        outState.putSerializable("attachments",docs.toArray(new OrderFiles[docs.size()]));

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restore(savedInstanceState);
    }

    protected void restore(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            expBean = (ExpensesBean) savedInstanceState.getSerializable("exp");
            OrderFiles[] attachments = (OrderFiles[]) savedInstanceState.get("attachments");
            // Copied into an ArrayList because Arrays.asList gives a fixed-size list and
            // attachments are added later.
            docs =  new ArrayList<OrderFiles>(Arrays.asList(attachments));
        }
    }

    @Override
    public void onClick(View v) {
    }
}
