package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for Google's native ad template view, an ad service that is not rebuilt. */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the template with a plain placeholder, marked as an ad. */
    public void showPlaceholderAd() {
        // The SDK's TemplateView has no such method; it is filled through setNativeAd.
        TextView text = new TextView(getContext());
        text.setText("Ad");
        text.setPadding(16, 16, 16, 16);
        removeAllViews();
        addView(text);
    }
}
