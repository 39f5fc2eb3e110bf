/*
 * Keeps one TravelAllowanceBean, handed in through setAllowanceBean, which the menu dialogs then
 * change. Setting the bean rebuilds the menu, so the add-place and add-expense items show only
 * after a bean is set and only while it passes editable(). Choosing places rewrites the bean's
 * city list, and removing an expense drops it from the bean's expense list. Each such change ends
 * in refresh(), which rebuilds the place button, the expense rows and the total from the bean. The
 * dialogs and refresh read the bean without a null check, so setAllowanceBean must run before any
 * of them.
 */
package com.garvitro.prx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.OnDataChange;
import com.garvitro.prx.fragement.TRFExpDialog;
import com.garvitro.prx.fragement.TravelAllowanceFragment;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.TravelAllowanceBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.List;

/**
 * Hosts TravelAllowanceFragment, a new or stored (TRF_ID extra) travel request, and holds the
 * request being edited for it and its expense dialog. While the request is the user's own and
 * not yet approved, its menu adds places (the cities the user works in) and expected expenses
 * (one per expense type, entered in TRFExpDialog); the screen is then redrawn from the request.
 */
public class TravelAllowanceActivity extends AbstractActivity implements OnDataChange {

    /**
     * The request under edit. It is null until setAllowanceBean runs, and the menu hides both add
     * items while it is null.
     */
    private TravelAllowanceBean allowanceBean;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // The fragment is added only when none is already in the content view. A re-created
        // activity, for example after rotation, keeps the fragment the FragmentManager restored
        // instead of stacking a second one.
        if (fragment == null) {
            fragment = new TravelAllowanceFragment();
            // The fragment gets the launching intent's extras as its arguments, which is how a
            // stored request's id reaches it.
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public TravelAllowanceBean getAllowanceBean() {
        return allowanceBean;
    }

    public void setAllowanceBean(TravelAllowanceBean allowanceBean) {
        this.allowanceBean = allowanceBean;
        // Makes the menu be built again, so the visibility of the items follows the new bean's
        // state.
        invalidateOptionsMenu();
    }

    private boolean editable() {
        // A request is editable only when a bean is loaded, isCanApprove is false and the status
        // is not 2. For example, a bean with status 2 hides both add items.
        return allowanceBean != null && !allowanceBean.isCanApprove() && allowanceBean.getStatus() != 2;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_travel_allowance, menu);
        // Both items use the same editable() check, which is evaluated again on each rebuild of
        // the menu.
        menu.findItem(R.id.action_add_place).setVisible(editable());
        menu.findItem(R.id.action_add_expense).setVisible(editable());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the two add items as handled; every other id, such as home, goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.action_add_place:
                selectPlaces();
                return true;
            case R.id.action_add_expense:
                selectExpense();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ticks the request's cities among all known cities; OK makes the ticked ones, in list order,
     * the request's places.
     */
    private void selectPlaces() {
        // labels and checked are parallel to cities by index. A city starts ticked when any city
        // of the request has the same id.
        final List<IdValue> cities = getDbService().getAllCity();
        String[] labels = new String[cities.size()];
        final boolean[] checked = new boolean[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            labels[i] = cities.get(i).getValue();
            for (IdValue c : allowanceBean.getCities()) {
                // The |= keeps a tick once any match is found, so a city listed twice in the
                // request still gives one tick.
                checked[i] |= c.getId() == cities.get(i).getId();
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_places)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each toggle is recorded in the same array the dialog was built from, so
                        // OK reads the final ticks. Cancel leaves the bean untouched because the
                        // bean changes only under OK.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing and then re-adding makes the places exactly the ticked cities,
                        // in the order of getAllCity. It drops any earlier city that is not in
                        // that list.
                        allowanceBean.getCities().clear();
                        for (int i = 0; i < cities.size(); i++) {
                            if (checked[i]) {
                                allowanceBean.getCities().add(new IdValue(cities.get(i).getId(), cities.get(i).getValue()));
                            }
                        }
                        refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Picks an expense type, then asks its amount in TRFExpDialog, which calls refresh().
     */
    private void selectExpense() {
        // Expense types are the code values of group "E", and the label at each index belongs to
        // the type at the same index.
        final List<CodeValue> types = getDbService().getCodeValue("E");
        String[] labels = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            labels[i] = types.get(i).getValue();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_expense)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog gets the bean, the chosen type's value, this activity and the
                        // DB service, and is shown under the tag trfExpense.
                        showDialog(TRFExpDialog.createInstance(allowanceBean, types.get(which).getValue(),
                                TravelAllowanceActivity.this, getDbService()), "trfExpense");
                    }
                })
                .show();
    }

    /**
     * Redraws the places and the expenses with their total from the request.
     */
    @Override
    public void refresh() {
        // City names are joined with commas and no spaces; for example Pune then Nagpur gives
        // "Pune,Nagpur". An empty city list leaves the button blank.
        StringBuilder places = new StringBuilder();
        for (IdValue city : allowanceBean.getCities()) {
            places.append(places.length() > 0 ? "," : "").append(city.getValue());
        }
        ((Button) findViewById(R.id.txt_place)).setText(places.toString());

        double total = 0;
        LinearLayout rows = (LinearLayout) findViewById(R.id.lyExpense);
        // Rows are rebuilt from scratch on each call, so the old rows must be removed first or
        // they would stay beside the new ones.
        rows.removeAllViews();
        for (final TravelAllowanceBean.TRFExp exp : allowanceBean.getExpenses()) {
            // The total sums the amounts of the listed expenses; for example 150 and 250.5 show as
            // a total of 400.5 after formatting.
            total += exp.getAmnt();
            View row = LayoutInflater.from(this).inflate(R.layout.trf_exp_item, rows, false);
            ((TextView) row.findViewById(R.id.txtExpenses))
                    .setText(exp.getLabel() + " : " + CommonUtils.formatAmount(exp.getAmnt().doubleValue()));
            // exp is final, so each row's button removes its own expense. Because the click comes
            // later, the list is never changed during this loop, and refresh then redraws the rows
            // and the total.
            row.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allowanceBean.getExpenses().remove(exp);
                    refresh();
                }
            });
            rows.addView(row);
        }
        ((TextView) findViewById(R.id.tv_total)).setText("Total: " + CommonUtils.formatAmount(total));
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
