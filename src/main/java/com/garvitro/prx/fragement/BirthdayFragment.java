/*
 * Loads the contacts with a birthday or anniversary from the database and sorts them by month-day
 * counted from today. It marks today's entries read and shows them through BirthdayAdapter. A
 * contact's occasion is its dob when that is set, otherwise its anniversary, and sorting, read
 * marking and the row label all use that same choice.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Contacts' birthdays and anniversaries from today to a week ahead, soonest first. Today's ones
 * are marked read once shown, which takes them off the alert badge.
 */
public class BirthdayFragment extends AbstractFragment {

    @Override
    protected int getResourceId() {
        return R.layout.birthday_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAppActivity().initToolBar(getView(), getResources().getString(R.string.birthday_anniversary));
        // today is taken once, so sorting and read marking use the same day key.
        Date today = Calendar.getInstance().getTime();
        final String todayKey = CommonUtils.formatMonthDay(today);
        List<Contacts> contacts = getDbService().getBirthdayAnniversary();
        // Each row carries either a birthday or an anniversary. Dates earlier in the year than
        // today fall in next year's part of the window, so they sort after the rest.
        Collections.sort(contacts, new Comparator<Contacts>() {
            @Override
            public int compare(Contacts a, Contacts b) {
                return sortKey(a, todayKey).compareTo(sortKey(b, todayKey));
            }
        });
        // Only entries whose occasion falls on today and that have a remote id are marked read.
        // The time stored is this screen's today.
        for (Contacts c : contacts) {
            if (todayKey.equals(CommonUtils.formatMonthDay(occasion(c))) && c.getRemoteId() != null) {
                getDbService().updateReadStatus(String.valueOf(c.getRemoteId()), today);
            }
        }
        ListView list = (ListView) getView().findViewById(R.id.lstBirthday);
        list.setAdapter(new BirthdayAdapter(getAppActivity(), R.layout.list_birthday_item, contacts));
        getView().findViewById(R.id.txtNoData).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * dob wins over anniversary. Returns null when the contact has neither date.
     */
    private static Date occasion(Contacts c) {
        return c.getDob() != null ? c.getDob() : c.getAnniversary();
    }

    /**
     * Prefixes "1" to month-days that sort before today's key and "0" to the rest. Example with
     * todayKey "B": a key "C" becomes "0C" and a key "A" becomes "1A", so C is listed first. The
     * result follows calendar order only if formatMonthDay's strings compare in date order.
     */
    private static String sortKey(Contacts c, String todayKey) {
        String monthDay = CommonUtils.formatMonthDay(occasion(c));
        return (monthDay.compareTo(todayKey) < 0 ? "1" : "0") + monthDay;
    }

    private class BirthdayAdapter extends ArrayAdapter<Contacts> {
        int resourceId;

        public BirthdayAdapter(Context context, int resourceId, List<Contacts> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
            }
            Contacts c = getItem(position);
            Date date = occasion(c);
            ((TextView) convertView.findViewById(R.id.txtName)).setText(CommonUtils.emptyIfNull(c.getFirstName()));
            ((TextView) convertView.findViewById(R.id.txtOccasion)).setText(
                    c.getDob() != null ? R.string.birthday : R.string.anniversary);
            // A contact with no date gets a blank date before the today check.
            String dateText = date == null ? "" : CommonUtils.formatDateForBirthdayAnniversary(date);
            // Compares against the clock at bind time, not the today captured in
            // onActivityCreated. Rows bound after the day changes are compared with the new day.
            if (CommonUtils.formatMonthDay(date).equals(CommonUtils.formatMonthDay(Calendar.getInstance().getTime()))) {
                dateText = getString(R.string.today);
            }
            ((TextView) convertView.findViewById(R.id.txtDate)).setText(dateText);
            return convertView;
        }
    }
}
