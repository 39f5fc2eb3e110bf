/*
 * Shows a small dialog where the user types a note for one party and posts it to the server.
 * createInstance stores the party id both in a field and in the arguments bundle, and onCreate
 * reads it back from the bundle. Save checks that the note is not empty, then sendRemark builds
 * the request with the note URL-encoded and runs it on a PartyDeliveryHttpTask. A successful
 * response dismisses the dialog; a failure or an unreadable response shows an error and keeps the
 * dialog open.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import org.json.JSONObject;

public class PartyRemarkDialog extends DialogFragment implements View.OnClickListener {

    private OnDataChange dataChangeListner;
    long partyId;
    DbInvoker dbService;
    Button btnSave, btnCancel;
    EditText txtRemark;
    Activity context;

    /**
     * The party id is also kept in the fragment's arguments bundle; the other values live only in fields.
     */
    public static PartyRemarkDialog createInstance(Activity context, long partyId, DbInvoker dbService) {
        PartyRemarkDialog dcr = new PartyRemarkDialog();
        dcr.dbService = dbService;
        dcr.partyId = partyId;
        dcr.context = context;
        Bundle args = new Bundle();
        args.putLong("partyId", partyId);
        dcr.setArguments(args);
        return dcr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reading the value from arguments keeps the party id after the fragment is recreated;
            // the field value is only the fallback.
            partyId = getArguments().getLong("partyId", partyId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_remark_dialog, container);
        rootView.findViewById(R.id.btnSave).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        rootView.setBackgroundColor(0xFFFFFFFF);
        // The title bar is removed here, while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
        bindView();
    }

    private void init() {

    }

    private void bindView() {
        getDialog().setTitle(getResources().getString(R.string.add_note));
    }

    public AbstractActivity getAppContext() {
        return (AbstractActivity) getActivity();
    }

    public AbstractActivity getMyActivity() {
        return ((AbstractActivity) getActivity());
    }
    /**
     * Reads the note from the dialog's own view; an empty note shows a hint and nothing is sent.
     */
    private void save() {
        String note = CommonUtils.getString((EditText) getDialog().findViewById(R.id.txtRemark));
        if (!note.isEmpty()) {

            sendRemark(note);

        } else {
            Toast.makeText(getMyActivity(), R.string.please_enter_remark, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendRemark(String note) {
        // The note is URL-encoded so spaces or '&' in it cannot break the query string.
        RequestParam param = new RequestParam("/mcl/mcl/note/save?partyId=" + partyId + "&note=" + Uri.encode(note));
        HttpTask.Result resp = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                // Both callbacks do nothing if the activity is gone or finishing, since they need
                // it to show messages.
                if (getMyActivity() == null || getMyActivity().isFinishing()) {
                    return;
                }
                getMyActivity().getMyApp().log("Error while creating area", e);
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), e.getMessage());
            }

            @Override
            public void onComplete(JSONObject response) {
                if (getMyActivity() == null || getMyActivity().isFinishing()) {
                    return;
                }
                try {
                    // A missing "success" or "message" key throws and falls into the catch below,
                    // which logs it and shows the error.
                    if (response.getBoolean("success")) {
                        Toast.makeText(getActivity(), getMyActivity().getResources().getString(R.string.remark_saved), Toast.LENGTH_LONG).show();
                        getDialog().dismiss();
                    } else {
                        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), response.getString("message"));
                    }
                } catch (final Exception e) {
                    getMyActivity().getMyApp().log("Error while saving note", e);
                    DialogHelper.showError(getMyActivity(),
                            getMyActivity().getResources().getString(R.string.error),
                            e.getMessage());
                }
            }
        };
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), true, true, resp);
        task.execute(param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                getDialog().dismiss();
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

}
