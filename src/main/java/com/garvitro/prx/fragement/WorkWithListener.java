/*
 * Handles a choice in a work-with list dialog by showing the chosen IdValue's text on the button
 * with id txtViewId, then replacing the shared report's work-with entry and, for a positive id,
 * showing btnworkwith and fetching that user's parties.
 */
package com.garvitro.prx.fragement;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.garvitro.prx.R;
import com.garvitro.prx.model.IdValue;

import java.util.List;

class WorkWithListener implements DialogInterface.OnClickListener {

    WorkWithListener(AddDcrFragment addDcrFragment, int txtViewId, List list) {
        this.fragment = addDcrFragment;
        this.txtViewId = txtViewId;
        this.items = list;
    }

    final AddDcrFragment fragment;
    final int txtViewId;
    /**
     * Raw list whose elements must be IdValue, since every access casts them.
     */
    final List items;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((Button) fragment.getView().findViewById(txtViewId))
                .setText(((IdValue) items.get(which)).getValue());

        fragment.getMyActivity().getDcr().getWorkWith().clear();
        // Any id of 0 or less leaves the work-with list empty and fetches nothing.
        if (((IdValue) items.get(which)).getId() > 0) {
            fragment.getMyActivity().getDcr().addWorkWith(((IdValue) items.get(which)).getId(), ((IdValue) items.get(which))
                    .getValue());
            fragment.getView().findViewById(R.id.btnworkwith).setVisibility(View.VISIBLE);
            fragment.getWorkWithParties();

        }
    }
}
