/*
 * A TextView subclass that adds no behaviour of its own. Each constructor only passes its
 * arguments through, and layout inflation uses the (Context, AttributeSet) form.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * SDK 文本, used from layouts by its full class name.
 */
public class KwaiTextView extends TextView {

    public KwaiTextView(Context context) {
        super(context);
    }

    public KwaiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KwaiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
