/*
 * initField builds the label, one RadioGroup holding a button per choice, and the instructions.
 * The group keeps at most one choice checked, and every query reads that choice from the group
 * live.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvizo.v2.data.Settings;

/**
 * Single choice among the field's choices: its data is the checked one, "id":"choice", or "id":"" when none is.
 */
public class GBFieldRadio extends GBFieldCommon {
    /**
     * Null until initField runs; getCheckedChoice and cleanField both handle that.
     */
    private RadioGroup mRadioGroup;

    public GBFieldRadio(Context context) {
        super(context);
    }

    public GBFieldRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        addText(Settings.INSTANCE.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired), false);
        mRadioGroup = new RadioGroup(getContext());
        for (String choice : Settings.INSTANCE.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            RadioButton radioButton = new RadioButton(getContext());
            // The group tracks the checked button by this id, and getCheckedChoice finds the
            // button again by it.
            radioButton.setId(generateViewId());
            radioButton.setText(choice);
            radioButton.setTextColor(mFieldInsideTextColor);
            mRadioGroup.addView(radioButton);
        }
        addView(mRadioGroup);
        addText(mInstructions, true);
    }

    private String getCheckedChoice() {
        // With nothing checked the id is -1 and findViewById returns null, so the result is "".
        RadioButton checked = mRadioGroup == null ? null : mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        return checked == null ? "" : checked.getText().toString();
    }

    @Override
    public boolean isFieldFilled() {
        // Example: a required field with nothing checked gives false.
        return !mIsRequired || !getCheckedChoice().isEmpty();
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }

    @Override
    public void cleanField() {
        if (mRadioGroup != null) mRadioGroup.clearCheck();
    }

    @Override
    public String getFieldData() {
        // cleanQuotes escapes the choice text. Choice 12 gives "size":"12", a choice 12" gives
        // "size":"12\"", and with none checked the result is "size":"".
        return "\"" + mId + "\":\"" + cleanQuotes(getCheckedChoice()) + "\"";
    }
}
