/*
 * A subclass overrides initField, calls super first and only then adds its views, because addText
 * and the colours read the fields that super sets. Each call adds views again, so initField runs
 * once per view. The remaining methods are defaults for a field with no input, and subclasses that
 * take input override them.
 */
package com.obvizo.v2.core.forms.fields;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.FormsFieldType;

/**
 * Base of a form field built from the settings: initField reads the field (id, type, required flag, instructions)
 * and its section's form design (colours, sizes, typefaces, direction). getFieldData gives a JSON fragment "id":"value".
 */
public abstract class GBFieldCommon extends LinearLayout {
    protected String mId;
    protected FormsFieldType mFieldType;
    protected boolean mIsRequired;
    protected boolean mIsRtl;
    protected String mInstructions;
    protected int mFieldBorderColor;
    /**
     * This is the colour of text inside the input, such as choice labels; mFieldTextColor is the
     * label colour, taken from the text font.
     */
    protected int mFieldInsideTextColor;
    protected int mFieldTextColor;
    protected int mFieldSubtitleColor;
    protected float mFieldTextSize;
    protected float mFieldSubtitleSize;
    protected Typeface mFieldTextTypeface;
    protected Typeface mFieldSubtitleTypeface;

    public GBFieldCommon(Context context) {
        this(context, null);
    }

    public GBFieldCommon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBFieldCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical, so the label, input and instructions stack in the order subclasses add them.
        setOrientation(VERTICAL);
    }

    public void initField(String sectionId, String fieldId) {
        Settings settings = Settings.INSTANCE;
        mId = fieldId;
        mFieldType = settings.getGbsettingsSectionsFieldsFieldtype(sectionId, fieldId);
        mIsRequired = settings.getGbsettingsSectionsFieldsIsrequired(sectionId, fieldId);
        mInstructions = settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);
        mIsRtl = settings.getGbsettingsSectionsIsrtl(sectionId);
        mFieldBorderColor = settings.getGbsettingsSectionsFormFieldbordercolor(sectionId);
        mFieldInsideTextColor = settings.getGbsettingsSectionsFormFieldtextcolor(sectionId);
        GBSettingsFont textFont = settings.getGbsettingsSectionsFormTextfont(sectionId);
        GBSettingsFont subtitleFont = settings.getGbsettingsSectionsFormSubtitlefont(sectionId);
        mFieldTextColor = textFont.getColor();
        mFieldTextSize = textFont.getSize();
        mFieldTextTypeface = textFont.getTypeface(getContext());
        mFieldSubtitleColor = subtitleFont.getColor();
        mFieldSubtitleSize = subtitleFont.getSize();
        mFieldSubtitleTypeface = subtitleFont.getTypeface(getContext());
        // Mirrors the children, so in RTL sections the label and controls start from the right.
        setLayoutDirection(mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    public FormsFieldType getFormsFieldType() {
        return mFieldType;
    }

    /** Adds a text in the label's style, or the instructions' one, unless it is blank. */
    protected void addText(String text, boolean isInstructions) {
        if (text == null || text.trim().isEmpty()) return;
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // TextView.setTextSize takes sp, which matches the font size from the settings.
        textView.setTextSize(isInstructions ? mFieldSubtitleSize : mFieldTextSize);
        textView.setTextColor(isInstructions ? mFieldSubtitleColor : mFieldTextColor);
        textView.setTypeface(isInstructions ? mFieldSubtitleTypeface : mFieldTextTypeface);
        addView(textView);
    }

    /** The value escaped for a JSON string. */
    protected String cleanQuotes(String data) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added before each quote. Example: a"b\c becomes a\"b\\c.
        return data.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Shakes the view sideways. */
    protected void processErrorTranslateAnimationWithView(View view) {
        // The shift is 8 dp in pixels: at density 2 the view moves through 0, 16, -16, 8, -8 and
        // back to 0 px over 400 ms.
        float shift = 8 * getResources().getDisplayMetrics().density;
        ObjectAnimator.ofFloat(view, "translationX", 0, shift, -shift, shift / 2, -shift / 2, 0).setDuration(400).start();
    }

    /* A field that takes no input, such as a section break, is always valid and sends no data. */

    public boolean isFieldFilled() {
        return true;
    }

    /**
     * Never fails at this level.
     */
    public boolean isRegexOK() {
        return true;
    }

    public void animateFieldError() {
    }

    public void cleanField() {
    }

    /**
     * Returns an empty string, not a fragment, so whoever joins the fields' data must skip it to
     * keep the JSON valid.
     */
    public String getFieldData() {
        return "";
    }
}
