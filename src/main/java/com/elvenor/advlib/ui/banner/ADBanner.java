/*
 * Builds two TextViews in code inside a vertical LinearLayout, bolding the first; UpdateView fills
 * them from an ICliBundle's title and desc fields.
 */
package com.elvenor.advlib.ui.banner;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.core.ICliBundle;

/**
 * Shows one ad: its title above its description.
 */
public class ADBanner extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mDescView;

    public ADBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mDescView = new TextView(context);
        // Adding the title first makes it child 0, the index TaskCenterTest reads a banner's title
        // from.
        addView(mTitleView);
        addView(mDescView);
    }

    public void UpdateView(ICliBundle iCliBundle) {
        mTitleView.setText(iCliBundle.title);
        mDescView.setText(iCliBundle.desc);
    }
}
