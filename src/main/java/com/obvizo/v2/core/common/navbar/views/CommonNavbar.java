/*
 * Builds the top bar as a white FrameLayout with two children: a title that fills the whole bar
 * and, drawn over it, a row of left buttons. One size, 56dp in pixels, sets the bar's parts: the
 * title's side padding and each button's width, so every button is a square of the bar's height.
 * setTitle and addLeftButton may be called in any order after construction.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's top bar: a title and buttons on the left. Screens draw their content under it and pad
 * it by getNavBarHeight().
 */
public class CommonNavbar extends FrameLayout {

    private static final int NAVBAR_HEIGHT_DP = 56;

    private final LinearLayout mLeftButtonsContainer;
    private final TextView mTitleTextView;

    public CommonNavbar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        int height = getNavBarHeight();

        // The title keeps a button's width free on each side, so a centred title stays centred.
        mTitleTextView = new TextView(context);
        mTitleTextView.setPadding(height, 0, height, 0);
        mTitleTextView.setTextColor(Color.BLACK);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLeftButtonsContainer = new LinearLayout(context);
        // Added after the title, so it draws above it and takes the taps over the buttons, while
        // the title shows wherever no button is.
        addView(mLeftButtonsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public int getNavBarHeight() {
        // Rounded to whole pixels, e.g. density 2.625 gives 56 × 2.625 = 147px.
        return Math.round(NAVBAR_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title, boolean centered) {
        mTitleTextView.setText(title);
        // The new gravity replaces the old value whole, so CENTER_VERTICAL is set again each time.
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL | (centered ? Gravity.CENTER_HORIZONTAL : Gravity.START));
    }

    public void addLeftButton(CommonNavbarButton button, View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
        // Width equals the bar height, so each button takes one square slot after the ones already
        // added.
        mLeftButtonsContainer.addView(button, new LinearLayout.LayoutParams(getNavBarHeight(), LayoutParams.MATCH_PARENT));
    }
}
