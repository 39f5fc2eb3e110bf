/*
 * Base for screens that share a bottom bar. On resume it refreshes the alert and task badges from
 * the local database, and it navigates between bottom-bar screens. Before starting a target screen
 * it checks that screen's static isRunning flag, and it finishes the current screen first through
 * finishActivity.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.model.DashboardCounter;
import com.garvitro.prx.util.general.HttpUtils;

import java.util.Calendar;
import java.util.List;

public abstract class MainBaseActivity extends AbstractActivity {

	TextView bottom_bar_alert_counter;
	Context context;

	@Override
	protected void updateMessageCount() {
			// The work is posted to the main looper, so the badge views are touched on the UI
			// thread whatever thread calls this; the database reads run there too.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {


					bottom_bar_alert_counter = (TextView) findViewById(R.id.bottom_bar_alert_counter);
					// Layouts without the alert badge skip both badges, because the method returns
					// before the task count is reached.
					if(bottom_bar_alert_counter == null)
						return;

	            		DashboardCounter counters = getDbService().getCounters();

						// The alert badge sums four counters, e.g. 2 alerts, 1 broadcast, 0
						// messages and 3 birthdays/anniversaries → "6"; a total of zero hides the
						// badge and resets its text to "0".
						int unread = counters.getAlert() + counters.getBroadcast() + counters.getMessage()
								+ counters.getBirthdayAnniversary();
						if (unread > 0) {
							bottom_bar_alert_counter.setVisibility(View.VISIBLE);
							bottom_bar_alert_counter.setText(unread + "");
						} else {
							bottom_bar_alert_counter.setVisibility(View.GONE);
							bottom_bar_alert_counter.setText("0");
						}
					TextView bottom_bar_task_counter = (TextView) findViewById(R.id.bottom_bar_task_counter);
					Long userId = getMyApp().getSessionHandler().getLongValue("userId");
					// Pending tasks are fetched for the session's userId as of the current time;
					// the badge shows their count and is hidden at zero.
					List reminders = getDbService().getPendingTask(Calendar.getInstance().getTime(), userId);
					if (reminders.size() > 0) {
						bottom_bar_task_counter.setVisibility(View.VISIBLE);
						bottom_bar_task_counter.setText(reminders.size() + "");
					} else {
						bottom_bar_task_counter.setVisibility(View.GONE);
						bottom_bar_task_counter.setText("0");
					}
	            }
	        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		bottom_bar_alert_counter = (TextView) findViewById(R.id.bottom_bar_alert_counter);
		// The status bar's visibility is set before the badge refresh is queued.
		showBottomBarBasedOnPermission();
		updateMessageCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	protected void showBottomBarBasedOnPermission() {
		// The status bar is made visible only for users without OP_TEAM_TRACK access; for other
		// users it keeps the visibility the layout gives it.
		if (!hasAccess("OP_TEAM_TRACK")) {
			if (findViewById(R.id.bottomBar_status) != null)
				findViewById(R.id.bottomBar_status).setVisibility(View.VISIBLE);
		}
	}

	protected void showBottomBar() {
		// Unlike showBottomBarBasedOnPermission, this does not check whether the layout contains
		// bottomBar_status.
		findViewById(R.id.bottomBar_status).setVisibility(View.VISIBLE);
	}

	public void onClickHome(View v) {
		try {
			// Home only closes this screen, and only when MainActivity is not flagged as running;
			// it starts nothing new.
			if (!MainActivity.isRunning) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickReports(View v) {
		try {
			// Each navigation handler does nothing when its target is already running; otherwise
			// it finishes this screen through finishActivity, then starts the target with the
			// shared transition animations.
			if (!ReportsActivity.isRunning) {
				finishActivity();
				startActivity(new Intent(getApplicationContext(), ReportsActivity.class));
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickAlert(View v) {
		try {
			if (!AlertNotificationBroadcastActivity.isRunning) {
				finishActivity();
				startActivity(new Intent(getApplicationContext(), AlertNotificationBroadcastActivity.class));
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickStatus(View v) {
		// The status screen needs a network connection; when offline, an error dialog is shown and
		// no navigation happens.
		if (!HttpUtils.isOnline(this)) {
			DialogHelper.showInternetError(this);
		} else {
			try {
				if (!UserVisitActivity.isRunning) {
					finishActivity();
					startActivity(new Intent(getApplicationContext(), UserVisitActivity.class));
					overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onClickPlan(View v) {
		try {
			if (!PlanActivity.isRunning) {
				finishActivity();
				startActivity(new Intent(getApplicationContext(), PlanActivity.class));
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickTask(View v) {
		try {
			if (!PendingTaskActivity.isRunning) {
				finishActivity();
				startActivity(new Intent(getApplicationContext(), PendingTaskActivity.class));
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes this activity if any of the five bottom-bar screens is flagged as running, so
	 * moving between them replaces the current screen instead of stacking it; when no flag is set,
	 * the current screen stays underneath the new one.
	 */
	public void finishActivity() {
		if (PlanActivity.isRunning)
			finish();
		if (UserVisitActivity.isRunning)
			finish();
		if (AlertNotificationBroadcastActivity.isRunning)
			finish();
		if (ReportsActivity.isRunning)
			finish();
		if (PendingTaskActivity.isRunning)
			finish();
	}
}
