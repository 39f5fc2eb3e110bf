/*
 * Screen for manual synchronisation: it shows the last sync time, an error indicator from the
 * session, and the records still waiting to sync. Both sync buttons reset the session markers
 * updateTime and LAST_TARGET_TIME, start SyncService with the notf and force extras, and close the
 * screen. Long-pressing either button opens AndroidDatabaseManager. From onResume, bindError and
 * refreshUI re-read session state every 10 seconds on a main-looper handler until onPause removes
 * the callbacks. checkSync runs once in doCreate: it forces an immediate background sync when data
 * are pending and lists them, leaving out location entries.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SyncActivity extends AbstractActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int CAMERA_REQUEST = 2;
    public static final int ATTCH_REQUEST = 3;
    public static final int TMPL_REQUEST = 1;
    public static final int PATIENT_LIST = 0;
    public static final int PRESCRIPTION = 1;
    public static final int RECORD = 2;
    public static final int HISTORY = 3;
    public static final int IMAGES = 4;
    public static final String TAB = "tab";
    private TextView btnerror;
    /**
     * Uses the main looper so the delayed bindError runs on the UI thread, where it updates views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sync_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        CharSequence title = getResources().getString(R.string.synchronization);
        initToolBar(toolbar, title);
        bindError();
        // btnSync returns silently when offline, while btnSyncNow below shows a no-connection
        // toast; apart from that the two click handlers do the same.
        findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ensurePermissions();
                if (!HttpUtils.isOnline(SyncActivity.this)) {
                    return;
                }
                Intent intent = new Intent(SyncActivity.this, SyncService.class);
                intent.putExtra("notf", true);
                intent.putExtra("force", true);
                // Both markers are reset before startService, so they are already cleared when the
                // service starts.
                getMyApp().getSessionHandler().putValue("updateTime", 0l);
                getMyApp().getSessionHandler().putValue("LAST_TARGET_TIME", "");
                startService(intent);
                Toast.makeText(getApplicationContext(), R.string.sync_started_you_will_be_notified, Toast.LENGTH_SHORT).show();
                // The screen closes right after starting the service; the toast tells the user a
                // notification will follow.
                finish();
            }
        });
        // Long press opens the database viewer
        findViewById(R.id.btnSync).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(SyncActivity.this, AndroidDatabaseManager.class);
                SyncActivity.this.startActivity(intent);
                // Returning true consumes the long press, so releasing the press does not also
                // run the click listener.
                return true;
            }
        });
        findViewById(R.id.btnSyncNow).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(SyncActivity.this, AndroidDatabaseManager.class);
                SyncActivity.this.startActivity(intent);
                return true;
            }
        });
        findViewById(R.id.btnSyncNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ensurePermissions();
                // Offline, nothing is reset and no service is started.
                if (!HttpUtils.isOnline(SyncActivity.this)) {
                    Toast.makeText(getApplicationContext(),
                            R.string.oops_no_internet_connection_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(SyncActivity.this, SyncService.class);
                intent.putExtra("notf", true);
                intent.putExtra("force", true);
                getMyApp().getSessionHandler().putValue("updateTime", 0l);
                getMyApp().getSessionHandler().putValue("LAST_TARGET_TIME", "");
                startService(intent);
                Toast.makeText(getApplicationContext(), R.string.sync_started_you_will_be_notified, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        checkSync();
    }

    private void bindError() {
        // A stored value of 0 or less leaves the label as the layout has it. Otherwise the epoch
        // milliseconds are shown on a 12-hour clock with an AM/PM marker.
        long lastSyncTime = getMyApp().getSessionHandler().getLongValue("lastSyncTime");
        if (lastSyncTime > 0l) {
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(lastSyncTime);
            String endDate = CommonUtils.formatDateForDisplay(endCalendar.getTime(), "dd-MM-yyyy hh:mm a");
            TextView lblLastSync = (TextView) findViewById(R.id.lblLastSync);
            lblLastSync.setText(getResources().getString(R.string.last_sync) + " : " + endDate);
        }
        // Final so the click listener can capture it; the dialog shows the error as read at the
        // latest refresh.
        final String error = getMyApp().getSessionHandler().getStringValue("error");
        // StringUtils.isEmpty treats null and the empty string alike. The button stays visible
        // either way: it shows the checked image with no click action when there is no error.
        if (!StringUtils.isEmpty(error)) {
            findViewById(R.id.btnError).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.btnError);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.error_icon));
            findViewById(R.id.btnError).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!error.isEmpty()) {
                        DialogHelper.showError(SyncActivity.this, getResources().getString(R.string.error)
                                + " ", error);
                    }
                }
            });
        } else {
            findViewById(R.id.btnError).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.btnError);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.error_checked));
            findViewById(R.id.btnError).setOnClickListener(null);
        }
        // bindError and refreshUI call each other, so a single 10-second cycle runs while the
        // screen is in the foreground.
        refreshUI();
    }

    // Re-binds the sync status every 10 seconds
    private void refreshUI() {
        // Clearing every pending callback first keeps at most one refresh queued, even when
        // onResume and the timer both call bindError.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindError();
            }
        }, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindError();
    }

    @Override
    protected void onPause() {
        // Removing the callbacks stops the 10-second cycle while the screen is not in the
        // foreground; onResume starts it again.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
    }

    private void checkSync() {
        ArrayList<IdValue> lst = new ArrayList<>();
        // A background sync is forced and the pending list built only when the database reports
        // data to sync; otherwise the list stays empty.
        boolean isDataExist = getDbService().hasDataToSync();
        if (isDataExist) {
            SyncImpl.forceSyncInBackgroundImmidate(getMyApp());
            List<IdValue> objectToSync = getDbService().getObjectToSync();
            getMyApp().log("Pending Data to Be Sync - " + objectToSync);
            for (IdValue value : objectToSync) {
                // Entries whose value is location, in any letter case, are synced but not listed.
                if (!"location".equalsIgnoreCase(value.getValue())) {
                    lst.add(value);
                }

            }
        }
        final ListAdapter mAdapter = new ListAdapter(this, R.layout.item_sync_list, lst);
        final ListView lstView = (ListView) findViewById(R.id.lst_view);
        lstView.setAdapter(mAdapter);
        lstView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

    /**
     * Shows the value text of each pending IdValue in an item_sync_list row.
     */
    private class ListAdapter extends ArrayAdapter<IdValue> {

        int resourceId;
        Context context;
        ArrayList<IdValue> items;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<IdValue> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            this.context = context;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            IdValue idVal = getItem(position);
            View row = convertView;
            // A recycled row is reused; a new one is inflated only when none is supplied.
            if (row == null) {
                row = getRView(parent.getContext(), parent, position);
            }
            TextView lblText = (TextView) row.findViewById(R.id.txt_lbl);
            lblText.setText(idVal.getValue());
            return row;
        }

        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

    @Override
    protected boolean lockOrientation() {
        return true;
    }


}
