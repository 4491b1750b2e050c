/*
 * The bar lays out a back button and a title text in one row, centered vertically. A screen sets
 * the title by resource and passes in a back listener.
 */
package com.hikvision.hikconnect.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.R;

/**
 * A screen's title with a back button in front of it.
 */
public class TitleBar extends LinearLayout {

    public interface SimpleTitlelBarListener {
        void onBackClick();
    }

    private final Button backButton;
    private final TextView titleView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        // The fixed id lets code outside the bar find and click the back button.
        backButton.setId(R.id.title_back);
        backButton.setText(R.string.common_back);
        titleView = new TextView(context);
        // The size is in scaled pixels, the unit setTextSize uses by default.
        titleView.setTextSize(20);
        addView(backButton);
        addView(titleView);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setBackListener(SimpleTitlelBarListener listener) {
        // Each call replaces the earlier click listener. Until one is set, the button does
        // nothing.
        backButton.setOnClickListener(v -> listener.onBackClick());
    }
}
