/*
 * Static helpers that build and show dialogs from any Context, each hiding the soft keyboard
 * first. The alert helpers use the app's ok, yes and no strings for their buttons. showImage opens
 * a borderless dialog that loads a remote image.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.util.general.CommonUtils;

public class DialogHelper {
    /**
     * Cancelable by default; its only button, OK, is a negative button that just dismisses.
     */
    public static void showError(Context ctx, String title, String message) {
        CommonUtils.hideSoftKeyboard(ctx);
        DialogInterface.OnClickListener clk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder adb = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setNegativeButton(R.string.ok, clk);
        adb.create().show();
    }

    /**
     * Same as showError, but with a fixed no-internet title and message.
     */
    public static void showInternetError(final AbstractActivity activity) {
        CommonUtils.hideSoftKeyboard(activity);
        DialogInterface.OnClickListener clk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                .setTitle(R.string.internet_not_availble)
                .setMessage(R.string.internet_not_available_this_feature_requires_internet)
                .setNegativeButton(R.string.ok, clk);
        adb.create().show();
    }

    /**
     * Not cancelable, so back or outside taps don't close it; the caller's listener receives the
     * OK press as BUTTON_NEGATIVE.
     */
    public static void showError(Context ctx, String title, String message,
                                 DialogInterface.OnClickListener clk) {
        CommonUtils.hideSoftKeyboard(ctx);
        AlertDialog.Builder adb = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setCancelable(false).setNegativeButton(R.string.ok, clk);
        adb.create().show();
    }

    /**
     * Both buttons share clk, which tells them apart by which: BUTTON_POSITIVE for yes,
     * BUTTON_NEGATIVE for no.
     */
    public static void showConfirm(Context context, String title, String message,
                                   DialogInterface.OnClickListener clk) {
        CommonUtils.hideSoftKeyboard(context);
        AlertDialog.Builder adb = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(true).setPositiveButton(R.string.yes, clk)
                .setNegativeButton(R.string.no, clk);
        adb.create().show();
    }

    /**
     * Shows the image at imageURL in a dialog with no title and a transparent background.
     */
    public static void showImage(final Context context, String imageURL) {
        CommonUtils.hideSoftKeyboard(context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View image = inflater.inflate(R.layout.image_dialog, null);
        dialog.setContentView(image);
        // Glide loads the URL asynchronously, so the dialog appears first and the image fills in
        // when it arrives.
        Glide.with(context).load(imageURL).into((ImageView) image.findViewById(R.id.image_enlarged));

        dialog.show();
    }
}
