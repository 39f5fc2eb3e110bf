/*
 * Shows a dialog with old, new and confirm password fields and sends a change request to the
 * server. Tapping save runs check, which stops with a toast at the first empty field or at a
 * mismatch between new and confirm. If check passes, changePassword builds a URL-encoded query and
 * runs it through PartyDeliveryHttpTask. On success the session token is cleared and the app
 * restarts at MainActivity while the process exits; failures show an error dialog. logout and
 * signOut form a separate path that asks for confirmation, then wipes local data and preferences,
 * and they need the dbService that createInstance sets.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasswordDialog extends DialogFragment implements OnClickListener {

	/**
	 * Host activity, used for toasts, preferences and getMyApp.
	 */
	Activity context;
	Button btnPasswordSave, btnPasswordCancel;
	long partyId;
	EditText txtOldPassword, txtNewPassword, txtConfirmPassword;
	DbInvoker dbService;
	private OnDataChange dataChangeListner;

	/**
	 * The framework recreates the dialog through this constructor, which leaves dbService null;
	 * only createInstance sets it. context is refreshed from the attached activity in init.
	 */
	public ChangePasswordDialog() {

	}

	/**
	 * Returns a dialog the caller still has to show; context is set here so getMyApp works before
	 * onStart runs.
	 */
	public static ChangePasswordDialog createInstance(Activity context, DbInvoker dbService) {
		ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog();
		changePasswordDialog.dbService = dbService;
		changePasswordDialog.context = context;
		return changePasswordDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_password, container);
		view.findViewById(R.id.btnPasswordSave).setOnClickListener(this);
		view.findViewById(R.id.btnPasswordCancel).setOnClickListener(this);
		view.setBackgroundColor(Color.WHITE);
		txtOldPassword = (EditText) view.findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText) view.findViewById(R.id.txtNewPassword);
		txtConfirmPassword = (EditText) view.findViewById(R.id.txtConfirmPassword);
		// Requests a window without a title area; this has to happen before the dialog's content
		// is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.init();
		bindView();
	}

	private void bindView() {
		getDialog().setTitle(R.string.change_password);
	}

	public AbstractActivity getMyActivity() {
		return (AbstractActivity) getActivity();
	}

	private void init() {
		context = getActivity();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing a single toast; only new
	 * and confirm are compared, by exact string equality.
	 */
	private Boolean check() {
		if (CommonUtils.isEmpty((EditText) getDialog().findViewById(R.id.txtOldPassword))) {
			Toast.makeText(context, R.string.please_enter_old_password, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (CommonUtils.isEmpty((EditText) getDialog().findViewById(R.id.txtNewPassword))) {
			Toast.makeText(context, R.string.please_enter_new_password, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (CommonUtils.isEmpty((EditText) getDialog().findViewById(R.id.txtConfirmPassword))) {
			Toast.makeText(context, R.string.please_confirm_new_password, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (CommonUtils.isEmpty((EditText) getDialog().findViewById(R.id.txtOldPassword))) {
			Toast.makeText(context, R.string.please_enter_old_password, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!CommonUtils.getString((EditText) getDialog().findViewById(R.id.txtNewPassword))
				.equals(CommonUtils.getString((EditText) getDialog().findViewById(R.id.txtConfirmPassword)))) {
			Toast.makeText(context, R.string.new_and_old_password_shold_be_same, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The confirm parameter repeats the new password, which check has already matched against the
	 * confirm field. Each value is URL-encoded so characters such as & or spaces do not break the
	 * query.
	 */
	public void changePassword(String oldPassword, String newPaasword) {
		String queryString = "/app/password/change/save?oldPassword=" + encodeParam(oldPassword) + "&newPassword="
				+ encodeParam(newPaasword) + "&confirmPassword=" + encodeParam(newPaasword);
		RequestParam requestParam = new RequestParam(queryString);
		final HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable te) {
				// Skips reporting when the dialog's view is gone, so nothing touches resources or
				// the activity after the view has been destroyed.
				if (getView() == null) return;
				getMyActivity().getMyApp().log(getString(R.string.error_while_updating_password), te);
				DialogHelper.showError(getMyActivity(),
						getMyActivity().getResources().getString(R.string.error), te.getMessage());
			}

			@Override
			public void onComplete(JSONObject json) {
				try {
					// A missing success key throws JSONException, which lands in the catch block
					// and is shown as an error.
					if (json.getBoolean("success")) {
						Toast.makeText(getActivity(),
								getMyActivity().getResources().getString(R.string.password_changed), Toast.LENGTH_LONG)
								.show();
						// Clears the stored token, then restarts at MainActivity with
						// FLAG_ACTIVITY_CLEAR_TOP and the "Exit me" extra before finishing this
						// activity and ending the process with System.exit(0).
						getMyApp().getSessionHandler().setToken(null);
						getDialog().dismiss();
						Intent login = new Intent(getActivity(), MainActivity.class);
						login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						login.putExtra("Exit me", true);
						startActivity(login);
						getActivity().finish();
						System.exit(0);
					} else {
						// A server refusal shows its message field in an error dialog and leaves
						// this dialog open for another try.
						DialogHelper.showError(getMyActivity(),
								getMyActivity().getResources().getString(R.string.error),
								json.getString("message"));
					}
				} catch (Exception e) {
					getMyActivity().getMyApp().log("Error while Updating Password", e);
					DialogHelper.showError(getMyActivity(),
							getMyActivity().getResources().getString(R.string.error), e.getMessage());
				}
			}

		};
		PartyDeliveryHttpTask httpTask = new PartyDeliveryHttpTask(getMyActivity(), true, true, result);
		httpTask.execute(requestParam);
	}

	/**
	 * Null becomes an empty string before encoding; for example, "a b&c" becomes "a+b%26c". UTF-8
	 * is always available in Java, so the checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel only dismisses; save sends a request only after check passes.
		switch (v.getId()) {
		case R.id.btnPasswordCancel:
			getDialog().dismiss();
			break;
		case R.id.btnPasswordSave:
			if (check()) {
				changePassword(CommonUtils.getString(txtOldPassword), CommonUtils.getString(txtNewPassword));
			}
			break;
		}
	}

	private void logout() {
		// Whether unsynced data exists decides both the confirmation text and what a negative
		// answer does.
		final boolean pendingData = dbService.hasDataToSync();
		String message = pendingData
				? getResources().getString(R.string.please_save_your_data_before_logout) + "\n"
						+ getResources().getString(R.string.do_you_wants_to_force_logout)
				: getResources().getString(R.string.are_you_sure_you_want_to_log_out);
		DialogHelper.showConfirm(context,
				getResources().getString(R.string.logout_confirmation),
				message,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (DialogInterface.BUTTON_POSITIVE == which) {
							signOut();
						} else {
							// Declining the logout while data is pending starts an immediate
							// background sync instead.
							if (pendingData) {
								SyncImpl.forceSyncInBackgroundImmidate(getMyApp());
							}
						}
					}
				});
	}

	/**
	 * Depends on context, which is null until createInstance or onStart sets it.
	 */
	public App getMyApp() {
		return (App) context.getApplication();
	}

	private void signOut() {

		getMyApp().log("Logout");
		// Deletes local database data and clears both preference files, then returns to
		// MainActivity with the same clear-top flag and extra as the password path.
		dbService.deleteAllLocalData();
		SharedPreferences appPref = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appPref.edit();
		editor.clear().commit();
		context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE).edit().clear().commit();
		Intent login = new Intent(context, MainActivity.class);
		login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		login.putExtra("Exit me", true);
		startActivity(login);
	}
}
