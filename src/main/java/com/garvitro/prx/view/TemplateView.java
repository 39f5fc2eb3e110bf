/*
 * Keeps questions and inputs as parallel lists built by attach. getValues walks them by question
 * index and, for option questions, by option index, because the j-th button was made from the j-th
 * option. Results are written into the SurveyQuestion objects themselves, and the returned list
 * holds those same objects in display order.
 */
package com.garvitro.prx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvitro.prx.model.SurveyQuestion;
import com.garvitro.prx.model.SurveyQuestionOption;
import com.garvitro.prx.model.SurveyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Vertical layout that draws survey questions and reads the answers back. A question with options
 * gets check boxes when its type is a multiple-choice or check type and radio buttons otherwise; a
 * question without options gets a text box.
 */
public class TemplateView extends LinearLayout {
    private final List<SurveyQuestion> questions = new ArrayList<>();
    /** Per question: its EditText, or the buttons of its options in option order. */
    private final List<List<? extends TextView>> inputs = new ArrayList<>();

    public TemplateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void attach(List<SurveyQuestion> list) {
        // Clearing both lists keeps question i paired with input list i.
        removeAllViews();
        questions.clear();
        inputs.clear();
        for (SurveyQuestion question : list) {
            TextView text = new TextView(getContext());
            text.setText(question.isMandatory() ? question.getQuestionText() + " *" : question.getQuestionText());
            addView(text);
            List<SurveyQuestionOption> options = question.getOptions();
            // A null or empty option list means a free-text answer.
            if (options == null || options.isEmpty()) {
                EditText answer = new EditText(getContext());
                addView(answer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Wrapped in a one-element list so every entry of inputs is a list whose first
                // element shows the question's kind.
                List<EditText> single = new ArrayList<>();
                single.add(answer);
                inputs.add(single);
            } else {
                String type = question.getQuestionType() == null ? "" : question.getQuestionType().toLowerCase(Locale.US);
                // "MultipleChoice" gives check boxes, "Single" gives radio buttons, and a null
                // type gives radio buttons.
                boolean multiple = type.contains("multi") || type.contains("check");
                // RadioGroup lets only one of its radio buttons stay checked; a plain LinearLayout
                // leaves the check boxes independent.
                LinearLayout group = multiple ? new LinearLayout(getContext()) : new RadioGroup(getContext());
                group.setOrientation(VERTICAL);
                List<CompoundButton> buttons = new ArrayList<>();
                for (SurveyQuestionOption option : options) {
                    CompoundButton button = multiple ? new CheckBox(getContext()) : new RadioButton(getContext());
                    button.setText(option.getOptionText());
                    group.addView(button);
                    buttons.add(button);
                }
                addView(group);
                inputs.add(buttons);
            }
            questions.add(question);
        }
    }

    /**
     * Sets each question's results from the screen and returns the questions: one result per
     * chosen option (its id and text), or one carrying the typed text. Unanswered questions get
     * no result.
     */
    public List<SurveyQuestion> getValues() {
        for (int i = 0; i < questions.size(); i++) {
            SurveyQuestion question = questions.get(i);
            List<? extends TextView> views = inputs.get(i);
            List<SurveyResult> results = new ArrayList<>();
            // Option lists are never empty here, so views.get(0) always exists.
            if (views.get(0) instanceof EditText) {
                String answer = views.get(0).getText().toString().trim();
                if (answer.length() > 0) {
                    SurveyResult result = new SurveyResult();
                    result.setQuestionId(question.getId());
                    result.setOptionText(answer);
                    results.add(result);
                }
            } else {
                for (int j = 0; j < views.size(); j++) {
                    if (((CompoundButton) views.get(j)).isChecked()) {
                        // j indexes both the buttons and getOptions(), so the options list must be
                        // unchanged since attach.
                        SurveyQuestionOption option = question.getOptions().get(j);
                        SurveyResult result = new SurveyResult();
                        result.setQuestionId(question.getId());
                        result.setOptionId(option.getId());
                        result.setOptionText(option.getOptionText());
                        results.add(result);
                    }
                }
            }
            // The results are replaced on each call, so calling twice does not add them up.
            question.setResult(results);
        }
        return questions;
    }
}
