/*
 * Shows the placeholder text, a one-dp line in the border colour and the instructions. It keeps
 * the base defaults, so it is always valid and returns empty data.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.v2.data.Settings;

/**
 * A section title over a line, between the fields of a form. It sends no data.
 */
public class GBFieldBreak extends GBFieldCommon {
    public GBFieldBreak(Context context) {
        super(context);
    }

    public GBFieldBreak(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldBreak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        // Passes false for the required flag, whatever the field's own setting.
        addText(Settings.INSTANCE.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, false), false);
        View line = new View(getContext());
        line.setBackgroundColor(mFieldBorderColor);
        // The height is one dp rounded to pixels, at least 1: density 2.625 gives 3 px and 0.75
        // gives 1 px.
        addView(line, LayoutParams.MATCH_PARENT, Math.max(1, Math.round(getResources().getDisplayMetrics().density)));
        addText(mInstructions, true);
    }
}
