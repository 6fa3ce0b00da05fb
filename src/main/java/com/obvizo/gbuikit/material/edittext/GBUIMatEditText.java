/*
 * Builds an outlined text field in code: a rounded grey border on an inner horizontal row that
 * holds a left side text, the EditText and a right side text. Callers reach the parts through
 * getters and style them with setColors and setRTL. One TextWatcher on the EditText forwards every
 * change to the watchers in the shared queue, in list order. The validators are a list that
 * callers fill and check with hasError; nothing in the field runs them on its own.
 * animateFieldError and askFocus show a failed check and bring the user to the field.
 */
package com.obvizo.gbuikit.material.edittext;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.gbuikit.styles.GBUIColor;

import java.util.ArrayList;
import java.util.List;

import appyness.clicfraicheur.R;

/**
 * Material outlined text field: a bordered background holding an EditText between two side texts
 * (indicators), with the rules its text must follow and the text watchers it notifies.
 */
public class GBUIMatEditText extends FrameLayout {

    /** A rule that the field's text must follow. */
    public interface InputValidator {
        boolean isInputValid(String text);
    }

    /** The field's rules: hasError tells whether the text breaks one of them. */
    public static class InputValidators extends ArrayList<InputValidator> {
        /**
         * Stops at the first rule that fails; an empty list of rules never reports an error.
         */
        public boolean hasError(String text) {
            for (InputValidator validator : this) {
                if (!validator.isInputValid(text)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A text on one side of the field, such as a currency; hidden while empty. */
    public static class Indicator {
        private final TextView mTextView;

        Indicator(TextView textView) {
            mTextView = textView;
            // Starts hidden, so an indicator whose text is never set takes no space in the row.
            mTextView.setVisibility(GONE);
        }

        public TextView getTextView() {
            return mTextView;
        }

        public void setText(String text) {
            mTextView.setText(text);
            // TextUtils.isEmpty treats null and "" alike, so either one hides the side text and
            // lets the EditText take its width.
            mTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    private final LinearLayout mBackgroundView;
    private final EditText mEditText;
    private final Indicator mLeftIndicator;
    private final Indicator mRightIndicator;
    private final InputValidators mInputValidators = new InputValidators();
    /**
     * Live list, read on every text change; adding to it through getTextWatcherQueue is how
     * callers watch the text.
     */
    private final List<TextWatcher> mTextWatcherQueue = new ArrayList<>();
    /**
     * Kept as a field so setColors can restroke the same drawable that the background already
     * shows.
     */
    private final GradientDrawable mBorder = new GradientDrawable();

    public GBUIMatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = getResources().getDimensionPixelSize(R.dimen.gb_matedittext_border_padding);
        // Corner radius is half the side padding, e.g. 16 px padding gives 8 px corners.
        mBorder.setCornerRadius(padding / 2f);
        // Stroke width is one density-independent pixel rounded to whole pixels, e.g. density
        // 2.625 gives 3 px.
        mBorder.setStroke(getBorderWidth(), 0xFF9E9E9E);
        mBackgroundView = new LinearLayout(context);
        mBackgroundView.setGravity(Gravity.CENTER_VERTICAL);
        mBackgroundView.setPadding(padding, 0, padding, 0);
        mBackgroundView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.gb_edittext_hint_height));
        mBackgroundView.setBackground(mBorder);
        mLeftIndicator = new Indicator(new TextView(context));
        mEditText = new EditText(context);
        // Removing the EditText's own background leaves the outer border as the only frame.
        mEditText.setBackground(null);
        mRightIndicator = new Indicator(new TextView(context));
        mBackgroundView.addView(mLeftIndicator.getTextView());
        // Zero width with weight 1 lets the EditText take whatever width the two side texts leave.
        mBackgroundView.addView(mEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mBackgroundView.addView(mRightIndicator.getTextView());
        addView(mBackgroundView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The forwarding callbacks walk the queue with for-each, so a watcher must not add or
        // remove queue entries from inside a callback, or the ArrayList iterator throws
        // ConcurrentModificationException.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                for (TextWatcher watcher : mTextWatcherQueue) watcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (TextWatcher watcher : mTextWatcherQueue) watcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (TextWatcher watcher : mTextWatcherQueue) watcher.afterTextChanged(s);
            }
        });
    }

    private int getBorderWidth() {
        // Rounded density: the stroke width, and the unit of the shake distance.
        return Math.round(getResources().getDisplayMetrics().density);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    public Indicator getLeftIndicator() {
        return mLeftIndicator;
    }

    public Indicator getRightIndicator() {
        return mRightIndicator;
    }

    public InputValidators getInputValidators() {
        return mInputValidators;
    }

    public List<TextWatcher> getTextWatcherQueue() {
        return mTextWatcherQueue;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public String getHint() {
        // Converts the CharSequence hint to a String and keeps null when no hint is set.
        return mEditText.getHint() == null ? null : mEditText.getHint().toString();
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void clearText() {
        mEditText.setText("");
    }

    public void setColors(GBUIColor borderColor, GBUIColor textColor) {
        // Restrokes with the recomputed width so only the colour changes; getColor gives the ARGB
        // int.
        mBorder.setStroke(getBorderWidth(), borderColor.getColor());
        mEditText.setTextColor(textColor.getColor());
    }

    public void setRTL(boolean isRtl) {
        // Setting the direction on the frame flips the inner row for children that inherit their
        // direction, as these do by default, so the left and right indicators swap sides.
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        // Text direction is set on the EditText itself so typed text and hint start from the
        // matching side.
        mEditText.setTextDirection(isRtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
    }

    /** Shakes the field sideways. */
    public void animateFieldError() {
        // Shift is eight border widths, e.g. a 3 px border gives 24 px.
        float shift = getBorderWidth() * 8f;
        // With a 24 px shift the keyframes are 0, 24, -24, 12, -12, 0 over 400 ms: the swing
        // halves and ends at 0, so the field comes back to its place.
        ObjectAnimator.ofFloat(this, "translationX", 0, shift, -shift, shift / 2, -shift / 2, 0).setDuration(400).start();
    }

    /** Focuses the text and opens the keyboard on it. */
    public void askFocus() {
        // Focus comes first because the input method is shown for the focused view.
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
