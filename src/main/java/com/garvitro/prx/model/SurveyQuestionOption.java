package com.garvitro.prx.model;

/**
 * An option of a SurveyQuestion on the survey screen (id is the option's remote id). Not stored.
 */
public class SurveyQuestionOption extends BasicBean {
    private String optionText;

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }
}
