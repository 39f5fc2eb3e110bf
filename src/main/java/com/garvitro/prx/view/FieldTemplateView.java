/*
 * Keeps fields and inputs as parallel lists, where index i pairs a field with its widget. attach
 * builds them; bindView parses stored JSON into data and pushes it into the widgets; getValues
 * merges the widget values back over a copy of data; checkMandatory reports required inputs left
 * empty. attach and bindView can come in either order, because both end in bindInputs, which reads
 * whatever data currently holds. Each Input turns its widget into and out of a plain string, the
 * only form kept in the JSON.
 */
package com.garvitro.prx.view;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.widget.CustomDatePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws configurable form fields (model.Field) into a container and reads them back. Values are
 * kept as a JSON object string keyed by each field's mapping, for example {"Tags":"A,B"}. The
 * input follows the field type: a multi-choice or check type with values gets check boxes (values
 * joined with commas), other types with values a drop-down, date types a date button, number types
 * a numeric box, anything else a text box. Values come from the field itself or, when it has none,
 * from cfg_field_value.
 */
public class FieldTemplateView {
    /**
     * Used both to parse the button text when the picker opens and to format the picked date, so
     * stored dates round-trip.
     */
    private static final String DATE_FORMAT = "dd-MM-yyyy";

    private final AbstractActivity context;
    /**
     * Same length and order as inputs; each index ties a field to its widget.
     */
    private final List<Field> fields = new ArrayList<>();
    private final List<Input> inputs = new ArrayList<>();
    /**
     * The last bound object, holding keys of fields not on screen as well.
     */
    private JSONObject data = new JSONObject();

    public FieldTemplateView(AbstractActivity context) {
        this.context = context;
    }

    /**
     * Replaces whatever the container held with one labelled input per field.
     */
    public void attach(LinearLayout container, List<Field> list) {
        // Clearing the lists as well as the views keeps the indexes aligned with the new list.
        container.removeAllViews();
        fields.clear();
        inputs.clear();
        for (Field field : list) {
            TextView label = new TextView(context);
            label.setText(field.isMandatory() ? field.getLabel() + " *" : field.getLabel());
            container.addView(label);
            Input input = createInput(field);
            container.addView(input.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            fields.add(field);
            inputs.add(input);
        }
        // Shows any data bound earlier in the fresh inputs.
        bindInputs();
    }

    /**
     * Shows the stored values (a JSON object string) in the inputs. Keys of fields not shown are
     * kept and returned again by getValues().
     */
    public void bindView(String json) {
        try {
            // An empty or null string starts from an empty object.
            data = CommonUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            // Bad JSON is logged and replaced by an empty object, which clears the inputs.
            context.getMyApp().log("Invalid field data " + json, e);
            data = new JSONObject();
        }
        bindInputs();
    }

    public String getValues() {
        JSONObject result;
        try {
            // Works on a copy so data stays as bound. Example: data {"A":"1","Old":"x"} with field
            // A cleared gives {"Old":"x"}.
            result = new JSONObject(data.toString());
            for (int i = 0; i < fields.size(); i++) {
                String value = inputs.get(i).getValue();
                if (CommonUtils.isEmpty(value)) {
                    // An empty value removes the key instead of storing "".
                    result.remove(key(fields.get(i)));
                } else {
                    result.put(key(fields.get(i)), value);
                }
            }
        } catch (JSONException e) {
            // Wrapped as unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
        return result.toString();
    }

    /**
     * The labels of mandatory fields left empty, one per line; empty when all are filled.
     */
    public String checkMandatory() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            // Whitespace-only text counts as empty because TextInput trims; a drop-down on its
            // blank first entry is empty too.
            if (fields.get(i).isMandatory() && CommonUtils.isEmpty(inputs.get(i).getValue())) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(fields.get(i).getLabel());
            }
        }
        return sb.toString();
    }

    private void bindInputs() {
        for (int i = 0; i < fields.size(); i++) {
            // Missing keys give "", so inputs of fields without a stored value are cleared rather
            // than keeping old text.
            inputs.get(i).setValue(data.optString(key(fields.get(i)), ""));
        }
    }

    private static String key(Field field) {
        // Example: mapping empty and label "Remarks" gives key "Remarks".
        return CommonUtils.isEmpty(field.getMapping()) ? field.getLabel() : field.getMapping();
    }

    private List<String> values(Field field) {
        List<String> values = new ArrayList<>();
        // The field's own values win; cfg_field_value is read only when the field has none and has
        // a field id.
        if (field.getFieldValues() != null && !field.getFieldValues().isEmpty()) {
            for (IdValue idValue : field.getFieldValues()) {
                values.add(idValue.getValue());
            }
        } else if (field.getFieldId() != null) {
            values.addAll(context.getDbService().getFiledsValues(field.getFieldId()));
        }
        return values;
    }

    private Input createInput(Field field) {
        // Lower-cased with Locale.US so the substring tests do not depend on the device language;
        // a null type becomes "".
        String type = field.getType() == null ? "" : field.getType().toLowerCase(Locale.US);
        List<String> values = values(field);
        // Values are checked before date: "MultiSelect" with values gives check boxes, and "Date"
        // with values gives a drop-down.
        if (!values.isEmpty() && (type.contains("multi") || type.contains("check"))) {
            return new CheckInput(values);
        } else if (!values.isEmpty()) {
            return new ChoiceInput(values);
        } else if (type.contains("date")) {
            return new DateInput();
        }
        EditText text = new EditText(context);
        text.setHint(field.getLabel());
        // Shows a numeric keyboard that allows decimals; the typed content is not checked.
        if (type.contains("num") || type.contains("int") || type.contains("decimal") || type.contains("amount")) {
            text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        return new TextInput(text);
    }

    /**
     * Subclass constructors set view, which attach adds to the container.
     */
    private abstract static class Input {
        View view;

        abstract String getValue();

        abstract void setValue(String value);
    }

    private static class TextInput extends Input {
        TextInput(EditText text) {
            view = text;
        }

        String getValue() {
            return ((EditText) view).getText().toString().trim();
        }

        void setValue(String value) {
            ((EditText) view).setText(value);
        }
    }

    /**
     * Drop-down whose first, empty entry means nothing chosen.
     */
    private class ChoiceInput extends Input {
        /**
         * Index 0 is the blank entry, so spinner positions index this list directly.
         */
        private final List<String> values = new ArrayList<>();

        ChoiceInput(List<String> options) {
            values.add("");
            values.addAll(options);
            Spinner spinner = new Spinner(context);
            spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, values));
            view = spinner;
        }

        String getValue() {
            // Math.max maps the spinner's -1 for no selection to the blank entry.
            return values.get(Math.max(((Spinner) view).getSelectedItemPosition(), 0));
        }

        /**
         * A value that is not among the options (indexOf -1) selects the blank entry.
         */
        void setValue(String value) {
            ((Spinner) view).setSelection(Math.max(values.indexOf(value), 0));
        }
    }

    private class CheckInput extends Input {
        private final List<CheckBox> boxes = new ArrayList<>();

        CheckInput(List<String> options) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (String option : options) {
                CheckBox box = new CheckBox(context);
                box.setText(option);
                layout.addView(box);
                boxes.add(box);
            }
            view = layout;
        }

        /**
         * Checked texts in box order joined with commas, e.g. "A,C".
         */
        String getValue() {
            StringBuilder sb = new StringBuilder();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(box.getText());
                }
            }
            return sb.toString();
        }

        void setValue(String value) {
            // A box is checked when its text equals one split part exactly; an empty value gives
            // [""], which checks no box unless an option is itself empty.
            List<String> selected = Arrays.asList(value.split(","));
            for (CheckBox box : boxes) {
                box.setChecked(selected.contains(box.getText().toString()));
            }
        }
    }

    /**
     * Button showing the chosen date (dd-MM-yyyy) that opens a date picker.
     */
    private class DateInput extends Input implements View.OnClickListener {
        DateInput() {
            Button button = new Button(context);
            button.setOnClickListener(this);
            view = button;
        }

        String getValue() {
            // The button text is the value, so a date never picked reads as empty.
            return ((Button) view).getText().toString();
        }

        void setValue(String value) {
            ((Button) view).setText(value);
        }

        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            // When the current text parses, the picker opens on that date; otherwise it opens on
            // today.
            Date current = CommonUtils.toDate(getValue(), DATE_FORMAT);
            if (current != null) {
                cal.setTime(current);
            }
            new CustomDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                    Calendar picked = Calendar.getInstance();
                    // The month is 0-based as the picker delivers it; the time of day is kept but
                    // only the date is formatted.
                    picked.set(year, month, dayOfMonth);
                    setValue(CommonUtils.formatDateForDisplay(picked.getTime(), DATE_FORMAT));
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        }
    }
}
