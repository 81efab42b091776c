/*
 * Builds a prompt dialog in code as a KwaiFrameView: a title, a message and two buttons side by
 * side. The Builder only stores settings, and create() passes the Builder itself, not a copy, to
 * the dialog. onCreateRootView builds the view tree and keeps the text views in fields. initView
 * then reads the Builder, fills those views and hides any that have empty text. A title, message
 * or button with empty or null text is hidden, so every part of the dialog is optional.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用提示弹窗: title, message and up to two buttons, built in code. Show it with
 * KwaiFrameViewManager.add(activity, dialog). A button's listener closes the dialog itself
 * (dialog.finish()); a button without listener just closes it. Back closes it only when it is
 * cancelable (default false).
 */
public class AllinCommonDialog extends KwaiFrameView {

    /**
     * Every instance shares this group id; only viewId tells two dialogs apart.
     */
    private static final String GROUP_ID = "allin_common_dialog";
    /**
     * Shared by every instance; the counter starts at 0, so the first dialog's id ends in _1.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    /**
     * Unique per instance: the manager finds a view by its ids, so two dialogs must not share them.
     */
    private final String mViewId = "allin_common_dialog_" + ID_COUNTER.incrementAndGet();
    private final Builder mBuilder;

    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mNegativeButton;
    private TextView mPositiveButton;

    /**
     * The constructor is private, so dialogs come only from Builder.create().
     */
    private AllinCommonDialog(Builder builder) {
        super(null);
        mBuilder = builder;
    }

    public interface OnClickListener {
        void onClick(AllinCommonDialog dialog);
    }

    /**
     * A non-cancelable dialog ignores Back, so it can only be closed by its buttons.
     */
    @Override
    protected void onBackPressed() {
        if (mBuilder.cancelable) {
            finish();
        }
    }

    @Override
    protected String groupId() {
        return GROUP_ID;
    }

    @Override
    protected String viewId() {
        return mViewId;
    }

    /**
     * The width is a fixed 280 dp and centred; the height follows the content.
     */
    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(dp(280), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /**
     * The views are created here but left empty; their text and visibility are set in initView,
     * which reads the fields assigned in this method.
     */
    @Override
    protected View onCreateRootView() {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);
        root.setPadding(dp(20), dp(20), dp(20), dp(16));

        mTitleView = new TextView(activity);
        mTitleView.setTextColor(Color.parseColor("#222222"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setGravity(Gravity.CENTER);
        root.addView(mTitleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mMessageView = new TextView(activity);
        mMessageView.setTextColor(Color.parseColor("#555555"));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(12);
        root.addView(mMessageView, messageParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(20);
        root.addView(buttons, buttonsParams);
        // The negative button is added first, so it sits on the left and the positive button on
        // the right.
        mNegativeButton = createButton(activity, buttons, Color.parseColor("#EEEEEE"), Color.parseColor("#333333"));
        mPositiveButton = createButton(activity, buttons, Color.parseColor("#FF6D02"), Color.WHITE);
        return root;
    }

    private TextView createButton(Activity activity, LinearLayout parent, int backgroundColor, int textColor) {
        TextView button = new TextView(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(4));
        button.setBackground(background);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, dp(10), 0, dp(10));
        // A width of 0 with weight 1 gives equal widths. A GONE button takes no space, so a single
        // visible button fills the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = dp(6);
        params.rightMargin = dp(6);
        parent.addView(button, params);
        return button;
    }

    /**
     * Reads the Builder at this point, so changes made to the Builder after create() and before
     * this call still show.
     */
    @Override
    protected void initView() {
        mTitleView.setText(mBuilder.title);
        mTitleView.setVisibility(TextUtils.isEmpty(mBuilder.title) ? View.GONE : View.VISIBLE);
        mMessageView.setText(mBuilder.message);
        mMessageView.setGravity(mBuilder.messageGravity);
        mMessageView.setVisibility(TextUtils.isEmpty(mBuilder.message) ? View.GONE : View.VISIBLE);
        bindButton(mNegativeButton, mBuilder.negativeText, mBuilder.negativeListener);
        bindButton(mPositiveButton, mBuilder.positiveText, mBuilder.positiveListener);
    }

    /**
     * The button text decides visibility: a button with empty text stays hidden even when it has a
     * listener.
     */
    private void bindButton(TextView button, String text, final OnClickListener listener) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // With a listener the dialog stays open until the listener calls finish(); without
                // one, a click just closes it.
                if (listener != null) {
                    listener.onClick(AllinCommonDialog.this);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Converts dp to pixels with the activity's display density and truncates the result; for
     * example, dp(280) at density 2.75 gives 770 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getActivity().getResources().getDisplayMetrics());
    }

    /**
     * Holds the dialog settings, which create() passes to the dialog by reference. Calling
     * create() twice gives two dialogs that share these settings, each with its own view id.
     */
    public static class Builder {
        private String title;
        private CharSequence message;
        /**
         * Centre is the default, used unless setMessage(message, gravity) is called.
         */
        private int messageGravity = Gravity.CENTER;
        /**
         * Defaults to false, so Back does not close the dialog unless this is set.
         */
        private boolean cancelable;
        private String positiveText;
        private OnClickListener positiveListener;
        private String negativeText;
        private OnClickListener negativeListener;

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(CharSequence message, int gravity) {
            this.message = message;
            this.messageGravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Passing empty text hides the button; a null listener makes it a plain close button.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog with a new view id, so the manager can show several at
         * once.
         */
        public AllinCommonDialog create() {
            return new AllinCommonDialog(this);
        }
    }
}
