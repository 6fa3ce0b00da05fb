/*
 * initField adds one button labelled with the placeholder, with the instructions below it. A tap
 * hands this field to the listener, so one listener can serve several file fields.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.data.Settings;

/**
 * A button that asks the form's listener to pick and upload the attached files; the upload is the listener's,
 * so the field itself sends no data.
 */
public class GBFieldFile extends GBFieldCommon {

    /** Starts the pick and the upload of the field's files. */
    public interface FormFileFieldListener {
        void onFileFieldClicked(GBFieldFile field);
    }

    /**
     * Null until setFormFieldListener is called; a tap before then does nothing.
     */
    private FormFileFieldListener mListener;

    public GBFieldFile(Context context) {
        super(context);
    }

    public GBFieldFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldFile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFormFieldListener(FormFileFieldListener listener) {
        mListener = listener;
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        Button button = new Button(getContext());
        // The placeholder is requested with the required flag, as it is for the labels of the
        // choice fields.
        button.setText(Settings.INSTANCE.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
        // Uses the label colour, not the inside-text colour that the choice fields use.
        button.setTextColor(mFieldTextColor);
        button.setOnClickListener(v -> {
            if (mListener != null) mListener.onFileFieldClicked(this);
        });
        addView(button);
        addText(mInstructions, true);
    }

    @Override
    public boolean isFieldFilled() {
        // Never blocks the form, whatever the required flag.
        return true;
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }

    @Override
    public String getFieldData() {
        return "";
    }
}
