/*
 * An EditText subclass that adds no behaviour of its own. Each constructor only passes its
 * arguments through, and layout inflation uses the (Context, AttributeSet) form.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * SDK 输入框, used from layouts by its full class name.
 */
public class KwaiEditText extends EditText {

    public KwaiEditText(Context context) {
        super(context);
    }

    public KwaiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KwaiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
