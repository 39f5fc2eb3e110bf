/*
 * Shows a fixed menu of five settings entries and opens the screen or dialog for the entry tapped.
 * doCreate builds the titles from string resources and getLabel, and SettingAdapter draws each
 * title in a row. onItemClick finds the action by comparing the tapped title with the same
 * resources again, so the labels used to build and to match must resolve to the same text.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.ChangePasswordDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

    SettingAdapter sAdapter;
    List<ListElements> listelements;
    ListView lst;

    public SettingActivity() {
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_activity_list);
        initToolBar((Toolbar) findViewById(R.id.my_awesome_toolbar), getResources().getString(R.string.settings));

        lst = (ListView) findViewById(R.id.listView1);

        // The order here is the order on screen; the Sample title comes from getLabel rather than
        // a plain string resource, and onItemClick must call it the same way to match.
        String[] arr = new String[]{getString(R.string.my_profile), getString(R.string.gift),
                getLabel("Sample", R.string.sample),
                getString(R.string.holiday), getString(R.string.change_password)};

        listelements = new ArrayList<ListElements>();

        for (int i = 0; i < arr.length; i++) {
            ListElements listElements = new ListElements(arr[i]);
            listelements.add(listElements);
        }
        sAdapter = new SettingAdapter(this, R.layout.setting_activity, listelements);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lst.setAdapter(sAdapter);
        lst.setOnItemClickListener(this);
    }

    private class SettingAdapter extends ArrayAdapter<ListElements> {
        Context context;
        int resourceId;

        public SettingAdapter(Context context, int resourceId,
                              List<ListElements> listelements) {
            super(context, resourceId, listelements);
            this.resourceId = resourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is; a new one is inflated only when none is given,
            // and the title is set in both cases.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }

            ListElements listElements = getItem(position);
            TextView txtUserName;
            txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            txtUserName.setText(listElements.getTitle());

            return convertView;
        }

        public View getRowView(final Context context, ViewGroup parent,
                               int position) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing parent with attachToRoot false keeps the row's layout params without adding
            // it to the list; the ListView adds it itself.
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        ListElements listElements = (ListElements) adapterView.getItemAtPosition(i);
        // Separate ifs rather than else-if: if two titles resolved to the same text, a tap would
        // run both actions.
        if (listElements.getTitle().equals(getString(R.string.my_profile))) {
            Intent intent = new Intent(this, MyProfileActivity.class);
            startActivity(intent);
        }
        if (listElements.getTitle().equals(getString(R.string.gift))) {
            Intent intent = new Intent(this, MyGiftActivity.class);
            startActivity(intent);
        }
        if (listElements.getTitle().equals(getLabel("Sample", R.string.sample))) {
            Intent intent = new Intent(this, MySamplesActivity.class);
            startActivity(intent);
        }
        if (listElements.getTitle().equals(getString(R.string.holiday))) {
            Intent intent = new Intent(this, HolidayActivity.class);
            startActivity(intent);
        }
        if (listElements.getTitle().equals(getString(R.string.change_password))) {
            // Change Password opens as a dialog over this screen, tagged "Change Password", not as
            // a new activity.
            showDialog(ChangePasswordDialog.createInstance(this, getDbService()), "Change Password");
        }

    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
