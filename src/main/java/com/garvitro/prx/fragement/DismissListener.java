/*
 * Dialog click listener that dismisses the dialog on any button or item and does nothing else.
 */
package com.garvitro.prx.fragement;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {


    DismissListener(AddDcrFragment addDcrFragment) {
        fragment = addDcrFragment;
    }

    final AddDcrFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
