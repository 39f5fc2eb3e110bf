package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Calendar;

/**
 * Records the resolution of a stored issue. OK saves the issue as resolved, queues it for sync and
 * then tells the listener.
 */
public class ResolvedIssueDialog extends AbstractDialog {

    private Issue issue;

    /**
     * The issue is kept by reference, so the caller's object carries the resolution afterwards.
     */
    public static ResolvedIssueDialog createInstance(Issue issue, OnDataChange dataChangeListner) {
        ResolvedIssueDialog dialog = new ResolvedIssueDialog();
        dialog.issue = issue;
        dialog.setDataChangeListner(dataChangeListner);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance outlives rotation, but one that the system re-creates after a
        // process restore has lost what createInstance set, so it closes; the user opens it again.
        if (issue == null) {
            dismiss();
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.resolved_issue_dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.resolve_issue));
        ((TextView) getView().findViewById(R.id.lblIssue)).setText(CommonUtils.formatDateForDisplay(issue.getIssueDate())
                + " " + CommonUtils.emptyIfNull(issue.getType()) + "\n" + CommonUtils.emptyIfNull(issue.getRemark()));
        ((EditText) getView().findViewById(R.id.txtIssueResolution)).setText(CommonUtils.emptyIfNull(issue.getResolution()));
    }

    @Override
    protected boolean onOk() {
        String resolution = CommonUtils.getString((EditText) getView().findViewById(R.id.txtIssueResolution));
        if (CommonUtils.isEmpty(resolution)) {
            Toast.makeText(getActivity(), "Please Enter Resolution", Toast.LENGTH_LONG).show();
            return false;
        }
        issue.setResolution(resolution);
        // An issue resolved before keeps its first resolution date.
        if (issue.getResolutionDate() == null) {
            issue.setResolutionDate(Calendar.getInstance().getTime());
        }
        issue.setStatus(1);
        // sync reads the id that insertUpdateIssue sets, so the insert comes first.
        getDbService().insertUpdateIssue(issue);
        getDbService().sync("issue", issue.getId());
        return true;
    }
}
