/*
 * Abstract AsyncTask base for requests to the ws/sync/get endpoint. The background step packs a
 * RequestParam into form pairs, posts them through HttpUtils.postSecureArray, and casts the reply
 * to the result type T. Any error there is caught and kept in exception. On the main thread, a
 * progress dialog is shown first when requested and dismissed afterwards. The result or exception
 * then goes to the Result handler, unless the task was cancelled, the weakly held activity is gone
 * or finishing, or a Fragment handler is no longer added.
 */
package com.garvitro.prx.fragement;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.prx.util.general.StringPair;

import java.lang.ref.WeakReference;

public abstract class HttpTask<P, T> extends AsyncTask<RequestParam, Integer, T>
        implements DialogInterface.OnCancelListener {
    private final boolean showProgress;
    private final boolean cancelable;
    /**
     * Weak, so the activity can be collected while a request runs. It is protected, as is
     * exception, so subclasses can reach it.
     */
    protected final WeakReference<AbstractActivity> context;
    private final Result<T> resultHandler;
    protected Throwable exception;
    private ProgressDialog dlg;


    protected HttpTask(AbstractActivity context, boolean cancelable, boolean showProgress, Result<T> resultHandler) {
        this.context = new WeakReference<AbstractActivity>(context);
        this.showProgress = showProgress;
        this.cancelable = cancelable;
        this.resultHandler = resultHandler;
    }

    protected HttpTask(AbstractActivity context, boolean cancelable, Result<T> resultHandler) {
        this(context, cancelable, true, resultHandler);
    }

    protected HttpTask(AbstractActivity context, Result<T> resultHandler) {
        this(context, true, true, resultHandler);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress && context.get() != null) {
            // This task is passed as the cancel listener, so a cancelable dialog cancels the
            // request through onCancel.
            dlg = ProgressDialog.show(context.get(), null, context.get().getResources().getString(R.string.processing), cancelable, true, this);
            dlg.show();
        }
    }

    protected void onException(Throwable t) {
        resultHandler.onException(t);
    }

    @Override
    protected T doInBackground(RequestParam... requestParam) {
        try {
            HttpUtils httpUtils = new HttpUtils(context.get().getMyApp());
            RequestParam param = requestParam[0];
            // One slot more than the parameters: slot 0 names the service and the parameters
            // follow in order. For example, a url with two parameters becomes three pairs:
            // service=url, then the two parameters.
            StringPair[] pairs = new StringPair[param.getParameters().size() + 1];
            pairs[0] = new StringPair("service", param.getUrl());
            for (int i = 0; i < param.getParameters().size(); i++) {
                pairs[i + 1] = param.getParameters().get(i);
            }
            // The cast is unchecked, so the declared T is not verified here.
            T output = (T) httpUtils.postSecureArray("ws/sync/get", param.isArray(), pairs);
            return output;
        } catch (Throwable t) {
            t.printStackTrace();
            exception = t;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // Cancellation or a missing or finishing activity ends delivery at this point.
        if (isCancelled() || context.get() == null || context.get().isFinishing())
            return;
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        if (exception != null) {
            onException(exception);
            return;
        }
        if (resultHandler != null) {
            // A Fragment handler must still be added, not detached and not being removed to
            // receive the result.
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
        // Called when the progress dialog is cancelled. cancel(true) also allows the running
        // background thread to be interrupted.
        this.cancel(true);
    }

    protected AbstractActivity getContext() {
        return context.get();
    }

    /**
     * Returns the activity class name and, only for an AbstractFragment handler, the handler class
     * name, each followed by two spaces.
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
