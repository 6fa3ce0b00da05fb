/*
 * initField adds the label, one checkbox per configured choice and the instructions, and keeps the
 * boxes in mCheckBoxes. Every query reads their checked state live, so the data, the required
 * check and cleanField always reflect the screen.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.obvizo.v2.data.Settings;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice among the field's choices: its data is the list of the checked ones, "id":["a","b"].
 */
public class GBFieldCheckboxes extends GBFieldCommon {
    private final List<CheckBox> mCheckBoxes = new ArrayList<>();

    public GBFieldCheckboxes(Context context) {
        super(context);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        addText(Settings.INSTANCE.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired), false);
        // With an empty choice list only the texts show, and a required field can then never be
        // filled.
        for (String choice : Settings.INSTANCE.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choice);
            checkBox.setTextColor(mFieldInsideTextColor);
            mCheckBoxes.add(checkBox);
            addView(checkBox);
        }
        addText(mInstructions, true);
    }

    /**
     * The value is each box's text, so the sent value equals the shown label, and choices keep
     * their configured order.
     */
    private List<String> getCheckedChoices() {
        List<String> checked = new ArrayList<>();
        for (CheckBox checkBox : mCheckBoxes) {
            if (checkBox.isChecked()) checked.add(checkBox.getText().toString());
        }
        return checked;
    }

    @Override
    public boolean isFieldFilled() {
        // Example: a required field with nothing checked gives false; a field that is not required
        // gives true even when empty.
        return !mIsRequired || !getCheckedChoices().isEmpty();
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }

    @Override
    public void cleanField() {
        for (CheckBox checkBox : mCheckBoxes) checkBox.setChecked(false);
    }

    @Override
    public String getFieldData() {
        // JSONArray quotes and escapes each value. For id "colors" with Red and Blue checked this
        // gives "colors":["Red","Blue"]; with none checked it gives "colors":[].
        return "\"" + mId + "\":" + new JSONArray(getCheckedChoices());
    }
}
