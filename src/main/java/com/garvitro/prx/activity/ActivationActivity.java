/*
 * Runs a two-step sign-in screen. The user first enters a user name, which a background check
 * sends to the server; when that check succeeds, the password field appears, and the next press
 * sends the activation request. Each network call runs in a static AsyncTask subclass that follows
 * one pattern: it shows a progress dialog in onPreExecute, posts form pairs through HttpUtils in
 * doInBackground, saves any server message or exception in its own fields, and reports the outcome
 * in onPostExecute. The activity passes its RegisteredUser and User objects to the activation
 * task, which fills them from the server reply, saves them locally and in the session, then starts
 * the sync service and the main screen. Which step is active is read from the password field's
 * visibility.
 */
package com.garvitro.prx.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.exception.NetworkException;
import com.garvitro.prx.fragement.AbstractDialog;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.model.RegisteredUser;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.FloatingActionButton;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.JsonResponse;
import com.garvitro.prx.util.general.StringPair;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ActivationActivity extends AbstractActivity
{

    /**
     * btnLogin is the view with id btnActivate, held as a TextView; CheckUserNameTask changes its
     * label to "sign in" when the password step opens.
     */
    TextView txtMessage,btnLogin;

    /**
     * Credentials record: replaced from the local database in onResume, filled with name, password
     * and device details before ActivationTask runs, and passed to that task by reference.
     */
    RegisteredUser user;

    FloatingActionButton fabButton;

    FloatingActionButton fabButtonBack;

    LinearLayout layPassword;

    Toolbar toolBar;

    EditText txtKey,txtUser;

    /**
     * Local profile record; ActivationTask overwrites its fields from the confirmToken reply and
     * saves it.
     */
    User currentUser;

    LinearLayout yourframelayoutBack;

    /**
     * Picks a layout, hides the password step, wires the navigation, forgot-password and activate
     * handlers, and prefills the user name saved in the session.
     */
    @Override
    public void doCreate(Bundle bundle)
    {
        setContentView(R.layout.new_activation);

        getMyApp();
        // With App.enclient set, the second setContentView replaces the first layout, so every
        // findViewById below looks in the enclient layout.
        if(App.enclient) {
            setContentView(R.layout.enclient_activation);
        }

        toolBar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        setSupportActionBar(toolBar);

        getSupportActionBar().setTitle(R.string.enter_login_id);

        // The password field and its container start hidden, which puts the screen in the
        // user-name step; the activate handler reads this visibility to choose between the two
        // steps.
        findViewById(R.id.txtPassword).setVisibility(View.GONE);

        layPassword = (LinearLayout)findViewById(R.id.lay_password);

        layPassword.setVisibility(View.GONE);

        txtKey = (EditText) findViewById(R.id.txtPassword);

        txtUser = (EditText) findViewById(R.id.txtUserName);

        ensureUSER();

        txtMessage = (TextView) findViewById(R.id.loginText);

        // The navigation arrow returns to the user-name step: it clears the password, unlocks the
        // name field, hides the password field and removes the up arrow again.
        toolBar.setNavigationOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ((EditText) findViewById(R.id.txtPassword)).setText("");
                ((EditText) findViewById(R.id.txtUserName)).setEnabled(true);
                getSupportActionBar().setTitle(R.string.enter_login_id);

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((EditText) findViewById(R.id.txtPassword)).setVisibility(View.GONE);
            }
        });


        // On first create, user is still null, so a blank RegisteredUser is created here; onResume
        // runs afterwards and replaces it with the stored record when one exists.
        currentUser = getDbService().getUser();
        if (user == null || TextUtils.isEmpty(user.getUserName())) {
            user = new RegisteredUser();
        }
        if (currentUser == null) {
            currentUser = new User();
        }
        btnLogin = (TextView) findViewById(R.id.btnActivate);

        // Forgot password needs only a non-empty user name, read fresh from the field at click
        // time, and passes it as the task's single parameter.
        findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                txtUser = (EditText) findViewById(R.id.txtUserName);
                String uName = CommonUtils.getString(txtUser);

                if (CommonUtils.isEmpty(uName)) {
                    Toast.makeText(ActivationActivity.this, R.string.user_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    ForgotPasswordTask task = new ForgotPasswordTask(ActivationActivity.this);
                    // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of
                    // queuing it behind them on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uName);
                }
            }
        });

        // The session's userName is written after a successful activation or resend, so a
        // returning user finds the name already filled in.
        String userName =getMyApp().getSessionHandler().getUserName();

        if(!CommonUtils.isEmpty(userName)){
            ((EditText) findViewById(R.id.txtUserName)).setText(CommonUtils.emptyIfNull(userName));
        }

        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                String uName = "";
                String password = CommonUtils.getString(txtKey);

                txtUser = (EditText) findViewById(R.id.txtUserName);
                uName = CommonUtils.getString(txtUser);

                if(CommonUtils.isEmpty(uName))
                {
                    Toast.makeText(ActivationActivity.this, R.string.user_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                }
                else if(txtKey.getVisibility() == View.VISIBLE) {

                    if (CommonUtils.isEmpty(password)) {
                        Toast.makeText(ActivationActivity.this, getString(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        user.setPassword(password);
                        user.setUserName(uName);

                        user.setGcmId(getMyApp().getSessionHandler().getStringValue("gcm_id"));

                        String android_id = Settings.Secure.getString(getMyApp().getContentResolver(), Settings.Secure.ANDROID_ID);

                        user.setDeviceId(android_id);
                        user.setModel(getDeviceName());

                        ActivationTask task = new ActivationTask(ActivationActivity.this, user, currentUser);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else{
                    CheckUserNameTask task = new CheckUserNameTask(ActivationActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uName);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((EditText) findViewById(R.id.txtPassword)).setText("");
                ((EditText) findViewById(R.id.txtUserName)).setEnabled(true);
                ((TextView)findViewById(R.id.loginText)).setText(R.string.login_text);
                getSupportActionBar().setTitle(R.string.user_name);
                ((EditText) findViewById(R.id.txtPassword)).setVisibility(View.GONE);
            }
        });

        // This is the click handler in force for the activate button. It rejects an empty name and
        // a missing network before starting any task, then uses the password field's visibility to
        // choose the step: visible sends credentials to ActivationTask, hidden sends the name to
        // CheckUserNameTask.
        findViewById(R.id.btnActivate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                EditText password = (EditText) findViewById(R.id.txtPassword);
                String uPwd = CommonUtils.getString(password);

                EditText uName = (EditText) findViewById(R.id.txtUserName);
                String uUser = CommonUtils.getString(uName);

                if(CommonUtils.isEmpty(uUser))
                {
                    Toast.makeText(ActivationActivity.this, R.string.user_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checking connectivity here means no task starts offline; the tasks still recheck
                // after failure, because the network can drop while a request runs.
                if(!HttpUtils.isOnline(ActivationActivity.this))
                {
                    DialogHelper.showError(ActivationActivity.this, getString(R.string.no_network), getString(R.string.please_check_your_internet));
                    return;
                }

                // CheckUserNameTask.onPostExecute makes the field visible on success and the
                // navigation click hides it, so this test tracks the current step.
                if(((EditText) findViewById(R.id.txtPassword)).getVisibility() == View.VISIBLE) {

                    if (CommonUtils.isEmpty(uPwd))
                    {
                        Toast.makeText(ActivationActivity.this, R.string.password_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Fields are set on the shared user object before the task starts. The
                        // task reads them on a background thread, so they must be complete at this
                        // point.
                        user.setPassword(uPwd);
                        user.setUserName(uUser);

                        // The push id is read from the session key "gcm_id" and the device id from
                        // Settings.Secure.ANDROID_ID; both go to the server together with the
                        // model string.
                        user.setGcmId(getMyApp().getSessionHandler().getStringValue("gcm_id"));

                        String android_id = Settings.Secure.getString(getMyApp().getContentResolver(), Settings.Secure.ANDROID_ID);

                        user.setDeviceId(android_id);
                        user.setModel(getDeviceName());

                        // The task receives the activity's own user and currentUser instances, so
                        // the values it writes are the same objects the activity holds.
                        ActivationTask task = new ActivationTask(ActivationActivity.this, user, currentUser);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else{
                    CheckUserNameTask task = new CheckUserNameTask(ActivationActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CommonUtils.getString(uName));
                }
            }
        });

        register();
    }

    @Override
    protected boolean enableHome()
    {
        return false;
    }

    /**
     * Reloads currentUser from the database, and puts blank objects in place of a missing profile
     * or a credentials record whose user name is null or empty. Later setters can then run without
     * null checks.
     */
    private void ensureUSER() {
        currentUser = getDbService().getUser();
        if (user == null || TextUtils.isEmpty(user.getUserName())) {
            user = new RegisteredUser();
        }
        if (currentUser == null) {
            currentUser = new User();
        }
    }

    /**
     * Each time the screen comes forward, the stored RegisteredUser is read again, and ensureUSER
     * replaces it with a blank one when it is absent or has no name.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        txtUser = (EditText) findViewById(R.id.txtUserName);

        user = getDbService().getRegisteredUser();

        txtMessage = (TextView) findViewById(R.id.loginText);
        ensureUSER();
    }

    /**
     * Starts ResendTask with the current credentials on the default serial executor, not the
     * thread pool the other tasks use.
     */
    private void onResend()
    {
        ResendTask task = new ResendTask(this,user);
        task.execute();
    }

    public void changeConfig()
    {
        findViewById(R.id.txtUseName).setEnabled(false);
        findViewById(R.id.txtPassword).setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server to resend the one-time code for a user name and device. On success it stores
     * the user, remembers the name in the session and opens a fresh ActivationActivity.
     */
    public static class ResendTask extends AsyncTask<Void, Integer, Boolean>
    {

        AbstractActivity context;

        RegisteredUser user;

        String errorMsg;

        Throwable ex;

        ProgressDialog dlg;

        HttpUtils connection;

        public ResendTask(AbstractActivity context, RegisteredUser user)
        {
            this.context = context;
            this.user = user;
            // The HttpUtils instance is built once per task from the application object and used
            // for every post the task makes.
            connection = new HttpUtils(context.getMyApp());
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            context.hideSoftKeyboard();
            dlg = new ProgressDialog(context);
            dlg.setMessage(context.getString(R.string.resnding_otp_please_wait));
            dlg.show();
        }

        @Override
        protected Boolean doInBackground(Void... values)
        {

            try
            {
                // A null response counts as failure with no message, so onPostExecute shows the
                // registration-failed dialog with an empty errorMsg.
                JsonResponse json = connection.post("ws/app/regProcess/resend", new StringPair("userName", user.getUserName()), new StringPair("device", user.getDevice()));
                if(json == null) {
                    return false;
                }
                else if(!json.isSucess())
                {
                    errorMsg = json.getMessage();
                    return false;
                }

                return true;
            }
            catch(Exception e)
            {
                // Setting ex makes onPostExecute show the connection-error dialog as well as the
                // dialog built here.
                ex = e;

                // A dialog is built and shown only on the UI thread, not on this background one.
                context.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The title joins the localized error label with the exception message,
                        // for example "Error" plus "timeout" gives "Errortimeout", because no
                        // separator is added.
                        AlertDialog dialog = new AlertDialog.Builder(context).
                                setTitle(context.getResources().getString(R.string.error)+
                                         e.getMessage()).
                                setSingleChoiceItems(null, 0, "", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                });
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            dlg.dismiss();
            // An exception takes priority over the result flag, so the success path runs only when
            // nothing was thrown.
            if(ex != null)
            {
                AbstractDialog.showError(context, context.getResources().getString(R.string.registration_failed), context.getResources().getString(R.string.error_connecting_server));
                return;
            }
            if(success)
            {
                context.getDbService().insertUpdateRegisteredUser(user);

                context.getMyApp().getSessionHandler().putValue("userName", user.getUserName());

                Toast.makeText(context, R.string.otp_has_been_sent_please_check_sms_email, Toast.LENGTH_LONG).show();

                // Finishing before starting a new instance leaves one copy of this screen, and
                // that copy loads the just-saved user in onResume.
                Intent intent = new Intent(context, ActivationActivity.class);
                context.finish();
                context.startActivity(intent);
            }
            else
            {
                AbstractDialog.showError(context, context.getString(R.string.registration_failed), errorMsg);
            }
        }
    }

    /**
     * Sends the user name and the installed version code to the forgotPassword endpoint, then
     * reports the outcome in a dialog or a toast.
     */
    public static class ForgotPasswordTask extends AsyncTask<String, Integer, Boolean>
    {
        AbstractActivity context;
        ActivationActivity activity;
        String errorMsg;
        Throwable ex;
        ProgressDialog dlg;
        HttpUtils connection;

        public ForgotPasswordTask(ActivationActivity context)
        {
            this.context = context;
            this.activity = context;
            connection = new HttpUtils(this.context.getMyApp());
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            context.hideSoftKeyboard();
            dlg = new ProgressDialog(context);
            dlg.setMessage(context.getResources().getString(R.string.processing));
            dlg.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // If the package lookup fails, version stays 0 and is sent as the string "0".
            int version = 0;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception ex) {}

            try {
                JsonResponse json = connection.post("forgotPassword", new StringPair("userName", params[0]),
                        new StringPair("version", "" + version));


                if(json.isSucess()) {
                    return true;
                } else if (json != null) {
                    // The server's message is kept so onPostExecute can show it in the error
                    // dialog.
                    errorMsg = json.getMessage();
                    return false;
                }

                return false;
            } catch (Exception ex) {
                context.getMyApp().log("forgot password Error", ex);
                this.ex = ex;
            }

            return false;

        }
        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            dlg.dismiss();

            // This offline check does not return, so the branches below still run and can show a
            // second dialog over the first.
            if (!success && !HttpUtils.isOnline(context)) {
                DialogHelper.showError(context, context.getString(R.string.no_network), context.getString(R.string.please_check_your_internet));
            }

            // The branches are checked in this order: network exception, any other exception (its
            // text joined with errorMsg), server refusal with its message, then a success toast.
            if(ex instanceof NetworkException)
            {
                DialogHelper.showError(context, context.getString(R.string.no_network), context.getString(R.string.not_able_to_connect_server_check_connectivity));
                return;
            }
            if(ex != null) // unhandled
            {
                DialogHelper.showError(context, "Fail to invoke service", context.getResources().getString(R.string.error)+ " .\n"+CommonUtils.emptyIfNull(errorMsg)+ " "+ CommonUtils.toString(ex));
                return;
            }
            if(!success)
            {
                DialogHelper.showError(context, "Error", CommonUtils.emptyIfNull(errorMsg));
                return;
            }
            else{
                Toast.makeText(context, "Check your email/SMS for password !!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server whether the user name exists. The server can redirect to another server URL,
     * in which case the check is repeated there; on success the activity switches to the password
     * step.
     */
    public static class CheckUserNameTask extends AsyncTask<String, Integer, Boolean>
    {
        AbstractActivity context;
        ActivationActivity activity;
        String errorMsg;
        Throwable ex;
        ProgressDialog dlg;
        HttpUtils connection;

        public CheckUserNameTask(ActivationActivity context)
        {
            this.context = context;
            this.activity = context;
            connection = new HttpUtils(this.context.getMyApp());
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            context.hideSoftKeyboard();
            dlg = new ProgressDialog(context);
            dlg.setMessage(context.getResources().getString(R.string.processing));
            dlg.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // As in ForgotPasswordTask, version falls back to 0 when the package lookup throws.
            int version = 0;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception ex) {}
            try {

                // Any server URL left in the session from an earlier attempt is cleared before the
                // first request; a redirect reply sets it again below.
                context.getMyApp().getSessionHandler().setServerUrl(null);

                JsonResponse json = connection.post("ws/app/regProcess/checkUser", new StringPair("userName", params[0]),
                        new StringPair("version", "" + version));


                if(json.isSucess()) {

                    // A success whose message is "url" (any case) carries another server address
                    // in responseObject. For example, message "URL" with responseObject "X" stores
                    // "X" as the server URL, and the check is posted again with the extra pair
                    // server=1. If that second check fails, the URL is cleared and the server's
                    // message is kept.
                    if("url".equalsIgnoreCase(json.getMessage())) {

                        String url = json.getString("responseObject");

                        context.getMyApp().getSessionHandler().setServerUrl(url);

                        json = connection.post("ws/app/regProcess/checkUser", new StringPair("userName", params[0]),
                                new StringPair("version", "" + version),
                                new StringPair("server", "1") );
                        if(json.isSucess())  return true;
                        else {

                            context.getMyApp().getSessionHandler().setServerUrl(null);

                            errorMsg = json.getMessage();
                            return false;
                        }
                    }

                    // A success with any other message means the name was accepted without a
                    // redirect.
                    return true;
                } else if (json != null) {
                    errorMsg = json.getMessage();
                    return false;
                }

                return false;
            } catch (Exception ex) {
                // The exception is logged under "Login Error" and stored, so onPostExecute can
                // tell a NetworkException apart from other failures.
                context.getMyApp().log("Login Error", ex);
                this.ex = ex;
            }

            return false;

        }
        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            dlg.dismiss();

            // As in ForgotPasswordTask, the offline dialog does not stop the later branches.
            if (!success && !HttpUtils.isOnline(context)) {
                DialogHelper.showError(context, context.getString(R.string.no_network), context.getString(R.string.please_check_your_internet));
            }

            if(ex instanceof NetworkException)
            {
                DialogHelper.showError(context, context.getString(R.string.no_network), context.getString(R.string.not_able_to_connect_server_check_connectivity));
                return;
            }
            if(ex != null) // unhandled
            {
                DialogHelper.showError(context, context.getString(R.string.login_failed), context.getResources().getString(R.string.error)+ " .\n"+CommonUtils.emptyIfNull(errorMsg)+ " "+ CommonUtils.toString(ex));
                return;
            }
            if(!success)
            {
                DialogHelper.showError(context, context.getString(R.string.login_failed), CommonUtils.emptyIfNull(errorMsg));
                return;
            }
            else{

                // Success moves the activity to the password step: it shows the password row,
                // locks the name field, changes the title, adds the up arrow, relabels the button
                // and focuses the password field. The next activate click then takes the
                // activation branch.
                if(activity != null) {
                    activity.layPassword.setVisibility(View.VISIBLE);
                    activity.txtUser.setEnabled(false);
                    activity.txtKey.setVisibility(View.VISIBLE);
                    activity.getSupportActionBar().setTitle( R.string.enter_password);
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.btnLogin.setText( R.string.sign_in);
                    ((TextView)activity.findViewById(R.id.loginText)).setText(R.string.enter_password);

                    activity.txtKey.requestFocus();
                }
            }
        }
    }

    /**
     * Signs the user in with two posts: activation returns a token, and confirmToken returns the
     * profile. It then saves the credentials, session values and profile, and on success starts
     * sync, optional location work and the main screen.
     */
    public static class ActivationTask extends AsyncTask<Void, Integer, Boolean>
    {
        AbstractActivity context;
        User currentUser;
        RegisteredUser user;
        String errorMsg;
        Throwable ex;
        ProgressDialog dlg;
        HttpUtils connection;

        public ActivationTask(AbstractActivity context, RegisteredUser user,User user2)
        {
            this.context = context;
            this.user = user;
            this.currentUser = user2;
            connection = new HttpUtils(context.getMyApp());
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            context.hideSoftKeyboard();
            dlg = new ProgressDialog(context);
            dlg.setMessage(context.getResources().getString(R.string.signing_in));
            dlg.show();
        }

        @Override
        protected Boolean doInBackground(Void... values)
        {

            try {
                // The gcm pair is read from the session again, not from the user object, and
                // platform is sent as the fixed string "GSM".
                JsonResponse json = connection.post("ws/app/regProcess/activation",
                        new StringPair("userName", user.getUserName()),
                        new StringPair("password", user.getPassword()),
                        new StringPair("gcm", context.getMyApp().getSessionHandler().getStringValue("gcm_id")),
                        new StringPair("platform", "GSM"),
                        new StringPair("deviceId", user.getDeviceId()),
                        new StringPair("model", user.getModel()));

                // A reply with a non-empty "url" stores that address as the server URL and returns
                // false with no errorMsg and no ex. If the device is online, onPostExecute then
                // falls through to the unknown-error dialog.
                if(!json.isNull("url") &&
                   !CommonUtils.isEmpty(json.getString("url"))) {
                    context.getMyApp().getSessionHandler().setServerUrl(json.getString("url"));
                    return false;
                }

                if (json.isSucess()) {
                    // On success, the response string is the session token; it is kept on user and
                    // sent with the confirmToken post below.
                    user.setToken(json.getResponseStr());
                } else if (json != null) {
                    errorMsg = json.getMessage();
                    return false;
                } else {
                    return false;
                }

                // The token is confirmed with the user name. The response object carries userId,
                // hq, hqId, manager, times, contact details, tracking and theme, all read below.
                JsonResponse json2 = connection.post("ws/app/regProcess/confirmToken",
                        new StringPair("userName", user.getUserName()),
                        new StringPair("token", user.getToken())
                );
                if (json2.isSucess()) {
                    JSONObject object = json2.getResponseObject();
                    long remoteId = object.getLong("userId");

                    // This local variable hides the field of the same name, which is why the code
                    // below uses this.user for the credentials.
                    User user = context.getDbService().getUser();

                    // a different account logged in: wipe the previous user's local data
                    if(user != null && user.getRemoteId() != remoteId) {
                        context.getDbService().deleteAllLocalData();
                        // The stored update time is reset to 0L together with the data wipe.
                        context.getMyApp().getSessionHandler().putValue("updateTime", 0L);
                    }

                    String deviceId = context.getMyApp().getSessionHandler().getStringValue("deviceId");

                    // The logout flag is cleared only when the session's saved deviceId matches
                    // the device id just sent; a null or different value leaves it unchanged.
                    if(deviceId != null && deviceId.equals(this.user.getDeviceId())){
                        context.getMyApp().getSessionHandler().putValue("logout", false);
                    }

                    context.getDbService().insertUpdateRegisteredUser(this.user);
                    context.getMyApp().getSessionHandler().setUserName(this.user.getUserName());
                    context.getMyApp().getSessionHandler().setToken(this.user.getToken());

                    context.getMyApp().getSessionHandler().setHq(object.getString("hq"));

                    // The installed version code is stored in the session after a successful
                    // confirmation; if this lookup throws, the whole sign-in counts as failed.
                    int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

                    context.getMyApp().getSessionHandler().putValue("version", version);

                    // One trailing space is removed, then the name is split at the last space, and
                    // that space stays on the last name. For example, "Ana Maria Cruz " becomes
                    // first "Ana Maria" and last " Cruz". A single word such as "Ana" becomes
                    // first "Ana" and last " ".
                    if(!object.isNull("fullName")) {
                        String fullName = object.getString("fullName");

                        if(fullName != null && !fullName.isEmpty() && fullName.endsWith(" ")){
                            StringBuilder builder = new StringBuilder(fullName);
                            fullName = builder.deleteCharAt(fullName.length()-1).toString();
                        }

                        if(fullName.contains(" ")){
                               String first = fullName.substring(0, fullName.lastIndexOf(" "));
                               String second = fullName.substring(fullName.lastIndexOf(" "), fullName.length());
                               currentUser.setFirstName(first);
                               currentUser.setLastName(second);
                        }
                        else{
                            currentUser.setFirstName(fullName);
                            currentUser.setLastName(" ");
                        }
                    }
                    currentUser.setHqStr(object.getString("hq"));
                    currentUser.setHq(object.getInt("hqId"));
                    currentUser.setManager(object.getString("manager"));
                    // userId is read as a long and narrowed to int for the profile, while the
                    // session copy below keeps the long.
                    currentUser.setRemoteId((int) object.getLong("userId"));
                    if(!StringUtils.isEmpty(object.getString("startTime")) || object.getString("startTime") !=null){
                        currentUser.setStartTime(object.getString("startTime"));
                    }
                    if(!StringUtils.isEmpty(object.getString("endTime")) || object.getString("endTime") !=null){
                        currentUser.setEndTime(object.getString("endTime"));
                    }
                    currentUser.setUserName(this.user.getUserName());
                    currentUser.setContactno(object.getString("mobile"));
                    currentUser.setEmail(object.getString("emailId"));
                    currentUser.setDesignation(object.getString("designation"));

                    // currentUser.getId() is read only after this save, for the session's
                    // currentUserId.
                    context.getDbService().insertUpdateUser(currentUser);

                    context.getMyApp().getSessionHandler().putValue("currentUserId", currentUser.getId().intValue());

                    context.getMyApp().getSessionHandler().putValue("userId", object.getLong("userId"));

                    context.getMyApp().getSessionHandler().putValue("currentUserId", currentUser.getId().intValue());

                    context.getMyApp().getSessionHandler().setTracking(object.getBoolean("tracking"));

                    // A null theme is stored as an empty string, so the session key is set on
                    // every successful sign-in.
                    context.getMyApp().getSessionHandler().putValue("theme", object.isNull("theme") ? "" : object.getString("theme"));


                    return true;
                } else {
                    errorMsg = json2.getMessage();
                    return false;
                }

            } catch (Exception ex) {
                this.ex = ex;
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            dlg.dismiss();

            // The failure dialogs are chosen in this order: offline notice (which does not
            // return), network exception, other exception, server message, unknown error.
            if(!success)
            {
                if(!HttpUtils.isOnline(context)) {
                    DialogHelper.showError(context, context.getResources().getString(R.string.no_network), context.getResources().getString(R.string.please_check_your_internet));
                }


                if(ex instanceof NetworkException)
                {
                    DialogHelper.showError(context, context.getString(R.string.network_error), context.getString(R.string.error_connecting_server));
                    return;
                }
                else if(ex != null) // unhandled
                {
                    DialogHelper.showError(context, context.getString(R.string.login_failed), context.getString(R.string.unable_to_connect_with_server_please_try_again)+"\n"+ CommonUtils.emptyIfNull(errorMsg));
                    return;
                }
                else if(!CommonUtils.isEmpty(errorMsg))
                {
                    DialogHelper.showError(context, context.getString(R.string.login_failed), CommonUtils.emptyIfNull(errorMsg));
                    return;
                }
                else{
                    DialogHelper.showError(context, context.getString(R.string.login_failed), context.getString(R.string.unknown_error));
                    return;
                }
            }

            // On success, the next sync alarm is scheduled before any location or navigation work.
            SyncImpl service = new SyncImpl(context.getMyApp());
            service.registerNextAlarm();

            try {
                // When the session enables tracking, the code asks for location and storage
                // permissions if fine location is missing; otherwise it requests a best location
                // from GPSTracker. Throwables are caught at both levels, so a location failure
                // never blocks the steps below.
                if (context.getMyApp().getSessionHandler().trackLocation()) {
                    if (!context.getMyApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        context.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {

                        GPSTracker.LocationCallBack callBack = new GPSTracker.LocationCallBack() {
                            @Override
                            public void onLocation(Location location) {

                            }
                        };

                        try {
                            GPSTracker.getTracker(context.getMyApp()).getBestLocation(callBack);
                        } catch (Throwable ex) {
                            context.getMyApp().log("Failed to get location", ex);
                        }
                    }
                }
            }
            catch (Throwable th){
                th.printStackTrace();
            }
            context.getMyApp().log("Login");

            // The sync service is started with force and login set to true, then this screen is
            // finished and MainActivity opens with start "1" and login true.
            Intent serviceIntent = new Intent(context, SyncService.class);
            serviceIntent.putExtra("force", true);
            serviceIntent.putExtra("login", true);
            context.startService(serviceIntent);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("start", "1");
            intent.putExtra("login", true);
            context.finish();
            context.startActivity(intent);
        }

    }
}
