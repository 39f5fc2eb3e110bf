package com.garvitro.prx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.session.SessionHandler;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Launcher and dashboard. Without a session user name or token it hands over to
 * ActivationActivity, which comes back here with extras start="1" and login=true. Otherwise it
 * lists the screens that no other screen opens, above the bottom bar of MainBaseActivity.
 */
public class MainActivity extends MainBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isRunning = false;

	ArrayAdapter<String> mAdapter;
	List<Intent> intents = new ArrayList<Intent>();

	@Override
	public void doCreate(Bundle savedInstanceState) {
		SessionHandler session = getMyApp().getSessionHandler();
		if (TextUtils.isEmpty(session.getUserName()) || TextUtils.isEmpty(session.getToken())) {
			startActivity(new Intent(this, ActivationActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.app_name);

		ListView list = (ListView) findViewById(R.id.lstDashboard);
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_chat_user_item, R.id.txtUserName, new ArrayList<String>());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		ensurePermissions();
		// Right after a login ActivationActivity has already started the sync.
		boolean fromLogin = getIntent().getBooleanExtra("login", false) || "1".equals(getIntent().getStringExtra("start"));
		if (!fromLogin && new SyncImpl(getMyApp()).requireSyncNow()) {
			startService(new Intent(this, SyncService.class));
		}
		// AttachmentViewActivity opens a stored image here, as the intent's data.
		if (getIntent().getData() != null) {
			ImageView image = new ImageView(this);
			image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getData().getPath()));
			new AlertDialog.Builder(this).setView(image).setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/**
	 * Rebuilt on every resume, because a sync may change the access codes and the plan report.
	 */
	private void loadEntries() {
		mAdapter.clear();
		intents.clear();
		add(R.string.parties, SearchActivity.class);
		add(R.string.visits, DcrActivity.class);
		if (hasAccessOfType("ORDER_")) {
			add(R.string.order_list, OrderListActivity.class);
			add(R.string.quotation, QuotationActivity.class);
			add(R.string.cash_flow, CashFlowActivity.class);
		}
		add(R.string.expenses, ExpenseActivity.class);
		add(R.string.travel, TRFActivity.class);
		add(R.string.attendance_sign_in, AttendanceSignInActivity.class);
		add(R.string.attendance_sign_out, AttendanceSignOutActivity.class);
		if (hasAccess("OP_TRACKING_REPORT")) {
			add(R.string.day_track_report, DayTrackReportActivity.class);
		}
		add(R.string.chat_center, ChatListActivity.class);
		add(R.string.inbox, InboxMailListActivity.class);
		add(R.string.notifications, PushNotificationActivity.class);
		add(R.string.surveys, SurveyListActivity.class);
		add(R.string.submit_campaign, CampaignSubmitActivity.class);
		add(R.string.brochures, BrochureListActivity.class);
		add(R.string.attachments, AttachmentViewActivity.class);
		add(R.string.birthday_anniversary, ContactActivity.class);
		if (hasAccess("ADD_AREA")) {
			add(R.string.area, AreaMasterActivity.class);
		}
		Intent map = new Intent(this, PlanMapActivity.class);
		map.putExtra("date", CommonUtils.format(Calendar.getInstance().getTime()));
		map.putExtra("user_id", getMyApp().getSessionHandler().getLongValue("userId"));
		add(R.string.plan_map, map);
		Intent standardPlan = new Intent(this, AddPlanActivity.class);
		standardPlan.putExtra("stp", true);
		add(R.string.standard_plan, standardPlan);
		if (hasPlanReport()) {
			add(R.string.today_plan_visit_report, DailyPlanVisitReportActivity.class);
			add(R.string.today_s_plan_report, PlanReportActivity.class);
			add(R.string.plan_intro, DefaultIntro.class);
		}
		add(R.string.synchronization, SyncActivity.class);
		add(R.string.settings, SettingActivity.class);
		mAdapter.notifyDataSetChanged();
	}

	private void add(int label, Class<?> screen) {
		add(label, new Intent(this, screen));
	}

	private void add(int label, Intent intent) {
		mAdapter.add(getString(label));
		intents.add(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		start(intents.get(position));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter == null || isFinishing()) {
			return;
		}
		isRunning = true;
		loadEntries();
		// While GPSTracker says to track (settings, working hours, attendance), BackgroundService
		// records a point every 15 minutes; a second start while it runs changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && GPSTracker.getTracker(getMyApp()).shouldTrack()) {
			startForegroundService(new Intent(this, BackgroundService.class));
		}
		// A sync that brought a new plan report sets REPORT_PLAN_UPDATED; the report opens once.
		SessionHandler session = getMyApp().getSessionHandler();
		if (session.getBooleanValue("REPORT_PLAN_UPDATED") && hasPlanReport()) {
			session.putValue("REPORT_PLAN_UPDATED", false);
			start(new Intent(this, DefaultIntro.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
