/*
 * Base for form dialogs: a subclass supplies its layout through getResourceId and its save step
 * through onOk, and onCreateView wraps that layout inside a shared frame that has OK and Cancel
 * buttons. Clicks on those buttons come back to onClick, which dismisses only when onOk accepts
 * and then asks the OnDataChange listener to refresh. Every dismissal, whatever its cause, is
 * passed on through onDismiss to an optional outside listener. Static helpers show alerts,
 * confirmations and popup-menu choices without needing a dialog instance.
 */
package com.garvitro.prx.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.util.general.CommonUtils;

public abstract class AbstractDialog extends DialogFragment implements
        View.OnClickListener, DialogInterface.OnDismissListener {
    private OnDataChange dataChangeListner;
    private DialogInterface.OnDismissListener dismissListner;

    public void setDismissListner(DialogInterface.OnDismissListener dismissListner) {
        this.dismissListner = dismissListner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame's own txtTitle view, set through setTitle, takes the place of the system
        // title. Retaining the instance keeps the listener fields across configuration changes.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside does not close the dialog, so closing comes from the buttons or back.
        // Registering this fragment routes every dismissal through onDismiss below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The outside listener runs after the fragment's own dismiss handling, and only if one was
        // set.
        if (dismissListner != null) {
            dismissListner.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The subclass content is inflated without a parent. The LayoutParams given when it is
        // added to inner_content make it match the frame's width and wrap its own height.
        View view = inflater.inflate(getResourceId(), null);

        View tempView = inflater.inflate(R.layout.custom_dialog, null);
        LinearLayout content = (LinearLayout) tempView
                .findViewById(R.id.inner_content);
        content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Both buttons send their clicks to onClick, which tells them apart by view id.
        tempView.findViewById(R.id.btnOK).setOnClickListener(this);
        tempView.findViewById(R.id.btnCancel).setOnClickListener(this);
        return tempView;
    }

    protected abstract int getResourceId();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOK:
            // If onOk returns false, the dialog stays open and no refresh happens. If it returns
            // true, the keyboard is hidden before dismissal and the listener is refreshed after
            // it.
            if (onOk()) {
                CommonUtils.hideSoftKeyboard(getDialog());
                dismiss();
                if (dataChangeListner != null) {
                    dataChangeListner.refresh();
                }
            }
            break;
        case R.id.btnCancel:
            onCancel();
            break;
        default:
            break;
        }
    }

    protected abstract boolean onOk();

    /**
     * The default cancel hides the keyboard and dismisses without a refresh. An override that does
     * not call super keeps the dialog open.
     */
    protected void onCancel() {
        CommonUtils.hideSoftKeyboard(getDialog());
        dismiss();

    }

    protected void onSave() {

    }

    public void setTitle(CharSequence title) {
        // This works only once the dialog exists, because the title view is looked up among the
        // dialog's own views. A frame without txtTitle is left unchanged.
        TextView txtTitle = (TextView) getDialog().findViewById(R.id.txtTitle);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    public static void showError(Context context, String title, String msg) {
        CommonUtils.hideSoftKeyboard(context);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The only button is the negative one, labelled OK, so tapping it closes the
                // alert.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.ok, dialogClickListener).create();

        alertDialog.show();

    }

    /**
     * This is the same alert without the warning icon, and the caller's listener receives the OK
     * tap.
     */
    public static void showError(Context context, String title, String msg,
            DialogInterface.OnClickListener listner) {
        CommonUtils.hideSoftKeyboard(context);
        AlertDialog alertDialog = new AlertDialog.Builder(context)

                .setTitle(title).setMessage(msg)
                .setNegativeButton(R.string.ok, listner).create();
        alertDialog.show();

    }

    public static void showConfirm(Context context, String title, String msg,
            android.content.DialogInterface.OnClickListener OnClickListener) {
        CommonUtils.hideSoftKeyboard(context);
        // One listener serves both buttons, so it must check which: BUTTON_POSITIVE for yes,
        // BUTTON_NEGATIVE for no. Cancelling with back calls neither.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msg).setCancelable(true)
                .setPositiveButton(R.string.yes, OnClickListener)
                .setNegativeButton(R.string.no, OnClickListener).create();

        alertDialog.show();

    }

    protected DbInvoker getDbService() {
        // The host activity must be an AbstractActivity; any other host fails the cast in
        // getAppContext.
        return getAppContext().getDbService();
    }

    public AbstractActivity getAppContext() {
        return (AbstractActivity) getActivity();
    }

    public OnDataChange getDataChangeListner() {
        return dataChangeListner;
    }

    public void setDataChangeListner(OnDataChange dataChangeListner) {
        this.dataChangeListner = dataChangeListner;
    }

    public interface OnPopupMenuAction {
        void onSelect(TextView tv, int index);
    }

    /**
     * Reports a choice as an index into values. When the target shows no text, no menu appears and
     * selected is passed straight to onSelect; selected is used only in that case.
     */
    public static void showPopUpMenu(Context context, final TextView target,
            final String[] values, final OnPopupMenuAction action, int selected) {
        final OnPopupMenuAction actionFinal = action;
        final TextView anchor = target;
        if (TextUtils.isEmpty(target.getText())) {
            actionFinal.onSelect(anchor, selected);
        } else {

            PopupMenu popup = new PopupMenu(context, target);
            // item ids are 1-based; the listener maps them back to value indexes
            for (int i = 0; i < values.length; i++) {
                popup.getMenu().add(Menu.FIRST, i + 1, i + 1, values[i]);
            }
            PopupMenu.OnMenuItemClickListener listner = new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Example: with values {"Cash", "Credit"}, choosing "Credit" gives item id 2,
                    // so onSelect receives index 1.
                    actionFinal.onSelect(anchor, item.getItemId() - 1);
                    return true;
                }
            };
            popup.setOnMenuItemClickListener(listner);
            popup.show();
        }

    }

}
