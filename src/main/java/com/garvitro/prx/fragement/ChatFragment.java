/*
 * Shows the push notifications stored for one user as a chat-style list and opens order or DCR
 * details when an entry is tapped. onActivityCreated reads the user from the hosting
 * ChatActivity's intent, limits the shared SqlParam to that user, marks that user's notifications
 * as read, sets up the toolbar and list, and then runs the search. PartySearchAdapter runs the
 * query through the database service, binds each row's message and time, and reports the row count
 * back through updateCount. SearchParam holds filter state that is saved to and restored from the
 * instance-state Bundle.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ChatActivity;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.activity.OrderDetailActivity;
import com.garvitro.prx.db.mapper.PushMsgMapper;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * The "where 1=1" clause lets filter conditions be appended as plain " and ..." fragments, as
     * onActivityCreated does with the user filter. onItemClick reads columns by position, so the
     * column order here must stay in step with it: type is 4, remote_id 6, user_id 7, report_date
     * 8.
     */
    final String sql = " select  _id,notif_date, title, message, type,notif_time,remote_id,user_id,report_date from push_notification  where 1=1";
    /**
     * Query parameters shared with the adapter; onActivityCreated later replaces the filter
     * condition so that rows are limited to one user.
     */
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(sql, " ", " ts asc");
    private final Set<Integer> dcrToday = new HashSet<>();
    private final Set<Integer> checkInToday = new HashSet<>();
    private final Set<Integer> checkOutToday = new HashSet<>();
    PartySearchAdapter partyAdapter;
    private SearchParam searchParam = new SearchParam();
    int checked = -1;


    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();
    List<CodeValue> reportee = new ArrayList<>();
    List<IdValue> partyType = new ArrayList<>();
    String tdate;
    String city;
    String originalDate = "";
    int areaId;
    StringBuilder address;
    private double lat;
    private double lng;
    int workTypeId = 0;
    Date reportDate;
    Set<Integer> pendingSync = new HashSet<>();
    private String action = "";
    private Boolean updateCount = false;
    private int resultCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            // restore only adds to the existing sets, so a fresh SearchParam is created first to
            // keep stale area and type ids out.
            searchParam = new SearchParam();
            searchParam.restore(searchParam, savedInstanceState);
        } else if (getArguments() != null) {
            action = getArguments().getString("action");
            areaId = getArguments().getInt("AREA");
            String rDate = getArguments().getString("reportdate");
            reportDate = CommonUtils.toDate(rDate);
            Bundle args = getArguments();
            workTypeId = args.getInt("work_type");


        }

        // The user comes from the host activity's intent, not from the fragment arguments. If the
        // extra is absent, -1 is used, and the filter then matches user_id=-1.
        Long userId=getMyActivity().getIntent().getLongExtra("userId",-1L);
        String userName=getMyActivity().getIntent().getStringExtra("userName");
        sqlParam.setFilterCondition(" and user_id=" + userId);
        // Marks this user's notifications as read before the list is shown.
        getDbService().updatePushReadStatus(userId);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(""+userName);
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);

        // popBackStack is asynchronous, so the count read right after it still includes the entry
        // being popped. The activity therefore finishes only when the back stack was already
        // empty.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmanager = getMyActivity().getSupportFragmentManager();
                fragmanager.popBackStack();
                if (fragmanager.getBackStackEntryCount() == 0)
                    getMyActivity().finish();
            }
        });
        // Starts with a null cursor; rows arrive once load() runs the filter. The from/to mapping
        // names _id, but bindView fills the message views itself.
        this.partyAdapter = new PartySearchAdapter(this.getAppContext(),R.layout.item_message_sent, null,
                new String[]{"_id"}, new int[]{android.R.id.text1}, this.sqlParam);
        ListView listView = (ListView) getView().findViewById(R.id.lst_party);
        listView.setAdapter(partyAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing here
            }
        });
        // Puts a saved search text back into the search box so the field matches the restored
        // state.
        if (!CommonUtils.isEmpty(searchParam.ss)) {
            EditText editText = (EditText) getView().findViewById(R.id.txtSearch);
            editText.setText(CommonUtils.emptyIfNull(searchParam.ss));
        }
        load();
        getMyActivity().hideSoftKeyboard();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", action);
        searchParam.persist(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void load() {
        performSearch();
    }

    public ChatActivity getAppContext() {
        return (ChatActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Records the row count of the latest query and clears the flag that bindView raises, so the
     * next bind pass can mark it again.
     */
    private void updateCount(int count) {
        this.resultCount = count;
        synchronized (updateCount) {
            updateCount = false;
        }
    }

    /**
     * Called before every query from both adapter query paths. It resets the statement to the base
     * select; the constraint argument does not change the SQL.
     */
    private void updateFilterAndParams(CharSequence constraint, SearchAdapter.SqlParam param) {
        StringBuilder filter = new StringBuilder();
        param.setSql(sql);

    }

    // wraps the value in quotes with the given prefix and suffix
    private String toSqlParam(String value, String before, String after) {
        // Example: toSqlParam("abc", "%", "%") returns "'%abc%'".
        return "'" + before + value + after + "'";
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String type = cursor.getString(4);
        long remoteId = cursor.getLong(6);
        String date = cursor.getString(1);
        if ("order".equalsIgnoreCase(type)) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("orderId", remoteId);
            startActivity(intent);
        } else if ("dcr".equalsIgnoreCase(type)) {
            Intent intent = new Intent(getActivity(), DcrDetailActivity.class);
            intent.putExtra("userId", cursor.getInt(7));
            intent.putExtra("reportDate", cursor.getString(8));
            startActivity(intent);
        }


    }

    /**
     * An empty constraint runs the full user-filtered query through the adapter's filter.
     */
    private void performSearch() {
        partyAdapter.getFilter().filter("");
    }

    /**
     * Unboxes in the collection's iteration order; an empty collection gives an empty array. A
     * null element would throw NullPointerException while unboxing.
     */
    public static int[] toIntArray(Collection<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list)
            ret[i++] = e;
        return ret;
    }

    /**
     * Both this and getAppContext cast the host to ChatActivity, so the fragment only works inside
     * that activity; any other host throws ClassCastException. The adapter uses the same instance
     * as its DbProvider.
     */
    public ChatActivity getMyActivity() {
        return (ChatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the same layout that getResourceId reports.
        return inflater.inflate(R.layout.activity_message_list, container, false);
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_message_list;
    }


    /**
     * Filter and sort state for the list. The BY_ constants are sort keys stored in sortyBy; their
     * numbers are not in order of declaration, so compare by name rather than by position.
     */
    public static class SearchParam {
        final static int BY_PLAN = 0;
        final static int BY_NAME = 1;
        final static int BY_DISTANCE = 2;
        final static int BY_GRADE = 4;
        final static int BY_RATING = 5;
        final static int BY_LAST_VISIT = 3;
        final static int BY_STATUS = 6;
        final static int BY_CODE = 7;
        Set<Integer> areas = new HashSet<>();
        Set<Integer> types = new HashSet<>();
        boolean planned = false;                                  //based on plan
        Integer userId;
        String category;
        String city;
        boolean mapView;                                        //flag to indicate if map should be shown
        boolean missedPlan;                                     //has missed plan
        String user;
        String warehouse;
        String ss;
        Integer campaignId;
        boolean upcoming = false;
        boolean partyTypeId = false;
        boolean missed = false;
        int sortyBy = 0;
        int sorting = 0;
        Set<Integer> partyId = new HashSet<>();

        /**
         * Clears area and type filters and the flags. Search text, category, warehouse and sort
         * settings are kept.
         */
        public void reset() {
            areas.clear();
            types.clear();
            planned = false;
            userId = null;
            city = null;
            missed = false;
            upcoming = false;
            campaignId = null;
        }

        //remove all filters except type
        public void resetExceptType() {
            areas.clear();
            planned = false;
            userId = null;
            city = null;
            missed = false;
            upcoming = false;
            campaignId = null;
        }

        /**
         * Writes only the values that are set: empty sets, a blank city and a non-positive userId
         * are left out. The plan and missed flags are always written.
         */
        public void persist(final Bundle savedInstanceState) {
            if (!areas.isEmpty())
                savedInstanceState.putIntArray("areas", ChatFragment.toIntArray(areas));
            if (!types.isEmpty())
                savedInstanceState.putIntArray("type", ChatFragment.toIntArray(types));
            if (!CommonUtils.isEmpty(city))
                savedInstanceState.putString("city", city);
            if (userId != null && userId > 0)
                savedInstanceState.putInt("userId", userId);
            savedInstanceState.putBoolean("plan", planned);
            savedInstanceState.putBoolean("missed", missed);
            if (campaignId != null)
                savedInstanceState.putInt("campaignId", campaignId);
            savedInstanceState.putString("warehouse", warehouse);
        }

        /**
         * Fills the given instance rather than this one, and adds to its sets without clearing
         * them. Missing ints default to -1 and only positive values are kept, so a saved
         * campaignId of 0 or below is dropped on restore.
         */
        public void restore(SearchParam searchParam, final Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                searchParam.planned = savedInstanceState.getBoolean("plan", false);
                searchParam.missed = savedInstanceState.getBoolean("missed", false);
                int[] values = savedInstanceState.getIntArray("areas");
                if (values != null && values.length > 0)
                    for (Integer i : values)
                        searchParam.areas.add(i);
                values = savedInstanceState.getIntArray("type");
                if (values != null && values.length > 0)
                    for (Integer i : values)
                        searchParam.types.add(i);
                String city = savedInstanceState.getString("city");
                if (!CommonUtils.isEmpty(city))
                    searchParam.city = city;
                int userId = savedInstanceState.getInt("userId", -1);
                if (userId > 0)
                    searchParam.userId = userId;
                int campaignId = savedInstanceState.getInt("campaignId", -1);
                if (campaignId > 0)
                    searchParam.campaignId = campaignId;
            }
        }

        public int getSortyBy() {
            return sortyBy;
        }

        public void setSortyBy(int sortyBy) {
            this.sortyBy = sortyBy;
        }

        public int getSorting() {
            return sorting;
        }

        public void setSorting(int sorting) {
            this.sorting = sorting;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }


        public boolean isMissed() {
            return missed;
        }

        public void setMissed(boolean missed) {
            this.missed = missed;
        }

        public boolean isUpcoming() {
            return upcoming;
        }

        public void setUpcoming(boolean upcoming) {
            this.upcoming = upcoming;
        }


        public boolean isMapView() {
            return mapView;
        }

        public void setMapView(boolean mapView) {
            this.mapView = mapView;
        }
    }


    public class PartySearchAdapter extends SearchAdapter {


        public PartySearchAdapter(final DbProvider dbProvider,
                                  final int layout,
                                  final Cursor cursor,
                                  final String[] from,
                                  final int[] to,
                                  final SqlParam filterParam) {
            super(dbProvider, layout, cursor, from, to, filterParam);

        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            // Raises the flag on the first bind after a query; updateCount lowers it again when
            // the next query finishes.
            if (!updateCount) {
                synchronized (updateCount) {
                    updateCount = true;
                }
            }

            PushMsgBean pushMsgBean = PushMsgMapper.mapPushMessageData(cursor);

            // The "" prefix turns a null message into the text "null" instead of failing in
            // setText.
            String message = ("" + pushMsgBean.getMessage());

            TextView textView = (TextView) (view.findViewById(R.id.text_message_body));
            textView.setText(message);


            // Shows the date formatted as day, short month and year, then a space, then the stored
            // notification time string unchanged.
            String messageTime = CommonUtils.formatDateForDisplay(pushMsgBean.getNotifDate(), "dd-MMM-yyyy").concat(" ").concat(pushMsgBean.getNotifTime());

            textView = (TextView) (view.findViewById(R.id.text_message_time));
            textView.setText("" + messageTime);


        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            SqlParam param = getParam();
            ChatFragment.this.updateFilterAndParams(constraint, param);
            Cursor cursor = getDbService().executeSelect(param);
            ChatFragment.this.updateCount(cursor.getCount());

            return cursor;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            SqlParam param = getParam();
            ChatFragment.this.updateFilterAndParams(constraint, param);
            Cursor cursor = getDbService().executeSelect(param);
            ChatFragment.this.updateCount(cursor.getCount());
            return cursor;
        }
    }
}
