/*
 * Lets the user pick one reportee and opens MapActivity for that person. The filter button calls
 * selectUser, which loads the "reportee" code values from the local database and shows them in a
 * single-choice dialog. On a choice it labels the button with the name, stores the code id in uId
 * and starts MapActivity with that id as the "UID" extra. uId is kept between dialogs, so the last
 * choice is pre-checked next time.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DayTrackReportActivity;
import com.garvitro.prx.activity.MapActivity;
import com.garvitro.prx.model.CodeValue;

import java.util.List;

public class DayTrackFragment extends AbstractFragment implements View.OnClickListener{

    @Override
    protected int getResourceId() {
        return R.layout.day_track_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        (getView().findViewById(R.id.btnUserFilter)).setOnClickListener(this);
    }

    /**
     * Code id of the last chosen reportee; it starts at 0 and is matched against code ids to
     * pre-check a row.
     */
    int uId;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUserFilter)
            selectUser(0, "");
    }
    public void selectUser(int flag, String d) {
        final List<CodeValue> reportee = getDbService().getCodeValue("reportee");
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // Done reads the checked row; if none is checked (position -1), the dialog just
                // closes.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    int checkedItem = lw.getCheckedItemPosition();

                    if (checkedItem >= 0) {
                        ((Button) getView().findViewById(R.id.btnUserFilter)).setText(""+reportee.get(checkedItem).getValue());
                        uId = reportee.get(checkedItem).getCodeId();
                        Intent intent = new Intent(getMyActivity() , MapActivity.class);
                        intent.putExtra("UID" , uId);
                        startActivity(intent);

                    }
                    dialog.dismiss();
                }
            }
        };
        // content is filled in the same order as reportee, so a position in the dialog indexes
        // straight back into reportee.
        String[] content = new String[reportee.size()];
        int i = 0, index = -1;
        for (CodeValue cd : reportee) {
            content[i] = cd.getValue();
            // index stays -1 when no code id matches uId, which leaves every row unchecked.
            if (uId == cd.getCodeId())
                index = i;
            i++;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_user))
                .setPositiveButton(getResources().getString(R.string.done), dialogClickListener);


        // Tapping a row acts at once, just as Done does: it sets the button label, stores the id,
        // opens MapActivity with the "UID" extra and closes the dialog.
        alertDialogBuilder.setSingleChoiceItems(content, index,
                new DialogInterface.OnClickListener() {
                    int pos;

                    public void onClick(DialogInterface dialog, int item) {
                        ((Button) getView().findViewById(R.id.btnUserFilter)).setText(""+reportee.get(item).getValue());
                        uId = reportee.get(item).getCodeId();
                        Intent intent = new Intent(getMyActivity() , MapActivity.class);
                        intent.putExtra("UID" , uId);
                        startActivity(intent);
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * The cast assumes this fragment is hosted by DayTrackReportActivity; any other host makes it
     * throw ClassCastException.
     */
    public DayTrackReportActivity getMyActivity() {
        return (DayTrackReportActivity) getActivity();
    }

}
