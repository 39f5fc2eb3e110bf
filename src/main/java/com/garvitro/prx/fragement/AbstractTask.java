/*
 * Base for background jobs that run against the activity's DbInvoker: executeTask runs off the
 * main thread, and the outcome comes back on the main thread to a Result handler. The activity is
 * held weakly, an optional progress dialog shows while the job runs, and cancelling that dialog
 * cancels the task. Any Throwable from the job is kept and reported through onException instead of
 * a result. Neither callback runs once the task is cancelled or the activity is gone.
 */
package com.garvitro.prx.fragement;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.exception.FunctionalException;

import java.lang.ref.WeakReference;

public abstract class AbstractTask<P, T> extends AsyncTask<P, Integer, T>
        implements DialogInterface.OnCancelListener {
    private final WeakReference<AbstractActivity> context;
    private Throwable exception;
    private final boolean showProgress;
    private final boolean cancelable;
    /**
     * Handler for the outcome. onComplete is skipped when this is null, but onException calls it
     * unconditionally.
     */
    private final Result<T> resultHandler;

    private ProgressDialog dlg;

    public interface Result<T> {

        public void onComplete(T result);

        public void onException(Throwable th);
    }

    protected AbstractTask(AbstractActivity context, boolean cancellable,
            boolean showProgress, Result<T> result) {
        this.context = new WeakReference<AbstractActivity>(context);
        this.showProgress = showProgress;
        this.cancelable = cancellable;
        this.resultHandler = result;
    }

    protected AbstractTask(AbstractActivity context, boolean cancellable,
            Result<T> result) {
        // The shorter constructors default to showing progress, and the two-argument one is also
        // cancellable.
        this(context, cancellable, true, result);

    }

    protected AbstractTask(AbstractActivity context, Result<T> result) {
        this(context, true, true, result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show the progress dialog
        if (showProgress && context.get() != null) {

            // Display the progress dialog
            dlg = ProgressDialog.show(context.get(), null, null, cancelable,
                    true, this);
            dlg.show();
        }

    }

    protected void onException(Throwable th) {
        resultHandler.onException(th);
    }

    @Override
    protected final T doInBackground(P... args) {
        try {
            // If the activity has already been collected, context.get() is null and the resulting
            // NullPointerException is stored like any other failure. onPostExecute then skips both
            // callbacks because the activity is gone.
            return executeTask(context.get().getDbService(), args);
        } catch (Throwable e) {
            e.printStackTrace();
            this.exception = e;
        }

        return null;
    }

    protected abstract T executeTask(DbInvoker dbService, P... args)
            throws FunctionalException;

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        // Hide the progress dialog
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }

        // Call the callback handler
        if (!isCancelled() && context.get() != null) {
            if (exception != null) {
                onException(exception);
            } else {
                if (this.resultHandler != null) {
                    if (this.resultHandler instanceof Fragment) {
                        Fragment f = (Fragment) this.resultHandler;
                        // A fragment handler gets onComplete only while it is still added and
                        // neither detached nor being removed, so it can touch its views in the
                        // callback.
                        if (f.isAdded() && !f.isDetached() && !f.isRemoving()) {
                            this.resultHandler.onComplete(result);
                        }
                    } else {
                        this.resultHandler.onComplete(result);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no Result
        // callback runs for a cancelled task.
        super.cancel(true);
    }

    protected AbstractActivity getContext() {
        return context.get();
    }

    public String getTaskDescription() {
        AbstractActivity act = context.get();
        // Holds the activity's class name and, only for an AbstractFragment handler, the handler's
        // class name, each followed by two spaces. The string is empty when neither applies.
        StringBuilder builder = new StringBuilder();
        if (act != null) {
            builder.append(act.getClass().getName()).append("  "); //$NON-NLS-1$
        }

        if (resultHandler instanceof AbstractFragment) {
            builder.append(resultHandler.getClass().getName()).append("  "); //$NON-NLS-1$
        }
        return builder.toString();
    }
}
