/*
 * Hosts the survey question fragment and holds a SurveyResponse and a list of OrderFiles. doCreate
 * first takes both from the object array returned by onRetainCustomNonConfigurationInstance, or
 * creates new ones. It then adds the fragment only on a first launch, and the fragment reads the
 * shared state through the two getters.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.SurveyQuestionFragment;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.SurveyResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the survey question screen.
 */
public class SurveyQuestionActivity extends AbstractActivity {
    /**
     * State shared with the question fragment through the getters below; it is kept across
     * configuration changes.
     */
    private SurveyResponse surveyResponse;
    private List<OrderFiles> orderFile = new ArrayList<>();

    @Override
    protected boolean enableHome() {
        return false;
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // Index 0 is the response and index 1 the file list, matching the array built in
        // onRetainCustomNonConfigurationInstance; the two must change together.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            surveyResponse = (SurveyResponse) retained[0];
            orderFile = (List<OrderFiles>) retained[1];
        } else {
            orderFile = new ArrayList<>();
            surveyResponse = new SurveyResponse();
        }
        // After recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new SurveyQuestionFragment();
        // The launch extras, such as surveyId and partyId, become the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[]{surveyResponse, orderFile};
    }

    public List<OrderFiles> getOrderFile() {
        return orderFile;
    }

    public SurveyResponse getSurveyResponse() {
        return surveyResponse;
    }
}
