/*
 * Posts one JSON payload to a fixed path on a background thread and hands the JsonResponse back on
 * the main thread. params[0].toString() is sent as the data field through HttpUtils.postSecure. A
 * progress dialog can be shown during the request, and cancelling that dialog cancels the task.
 * Errors are caught in the background step, stored, and reported through the Result handler's
 * onException from onPostExecute. A result is delivered only while the weakly held activity is
 * alive and not finishing, and, for a Fragment handler, while it is still added. The shorter
 * constructors default cancelable and showProgress to true.
 */
package com.garvitro.prx.fragement;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.JsonResponse;
import com.garvitro.prx.util.general.StringPair;

import java.lang.ref.WeakReference;

public class HttpJsonTask<P> extends AsyncTask<P, Integer, JsonResponse>
        implements DialogInterface.OnCancelListener {
    private final boolean showProgress;
    private final boolean cancelable;
    /**
     * Held weakly so a running request does not keep a closed activity alive. Every use re-reads
     * get(), because the reference may be cleared at any time.
     */
    private final WeakReference<AbstractActivity> context;
    private final Result<JsonResponse> resultHandler;
    private ProgressDialog dlg;
    private Throwable exception;
    private String path;


    protected HttpJsonTask(String path, AbstractActivity context, boolean cancelable, boolean showProgress, Result<JsonResponse> resultHandler) {
        this.context = new WeakReference<AbstractActivity>(context);
        this.showProgress = showProgress;
        this.cancelable = cancelable;
        this.resultHandler = resultHandler;
        this.path = path;
    }

    protected HttpJsonTask(String path, AbstractActivity context, boolean cancelable, Result<JsonResponse> resultHandler) {
        this(path, context, cancelable, true, resultHandler);
    }

    protected HttpJsonTask(String path, AbstractActivity context, Result<JsonResponse> resultHandler) {
        this(path, context, true, true, resultHandler);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress && context.get() != null) {
            // This task is the dialog's cancel listener, so cancelling a cancelable dialog cancels
            // the task through onCancel.
            dlg = ProgressDialog.show(context.get(), null, getContext().getResources().getString(R.string.processing), cancelable, true, this);
            dlg.show();
        }
    }

    protected void onException(Throwable t) {
        resultHandler.onException(t);
    }

    @Override
    protected final JsonResponse doInBackground(P... params) {
        try {
            HttpUtils httpUtils = new HttpUtils(context.get().getMyApp());
            return httpUtils.postSecure(path, new StringPair("data", params[0].toString()));
        } catch (Throwable t) {
            t.printStackTrace();
            exception = t;
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonResponse result) {
        super.onPostExecute(result);
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        // Nothing is delivered once the task is cancelled or the activity is gone or finishing.
        if (isCancelled() || context.get() == null || context.get().isFinishing())
            return;
        if (exception != null) {
            onException(exception);
            return;
        }
        if (resultHandler != null) {
            // A handler that is itself a Fragment gets the result only while it is added, not
            // detached and not being removed.
            if (resultHandler instanceof Fragment) {
                Fragment f = (Fragment) resultHandler;
                if (isCancelled() || !f.isAdded() || f.isDetached() || f.isRemoving())
                    return;
            }
            resultHandler.onComplete(result);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.cancel(true);
    }

    protected AbstractActivity getContext() {
        return context.get();
    }

    /**
     * Builds the activity class name and, when the handler is an AbstractFragment, the handler's
     * class name, each followed by two spaces. Returns an empty string if neither applies.
     */
    public String getTaskDescription() {
        AbstractActivity c = context.get();

        StringBuilder sb = new StringBuilder();
        if (c != null) {
            sb.append(c.getClass().getName());
            sb.append("  ");
        }
        if (resultHandler instanceof AbstractFragment) {
            sb.append(resultHandler.getClass().getName());
            sb.append("  ");
        }
        return sb.toString();
    }

    public interface Result<T> {
        void onComplete(T result);

        void onException(Throwable t);
    }
}
