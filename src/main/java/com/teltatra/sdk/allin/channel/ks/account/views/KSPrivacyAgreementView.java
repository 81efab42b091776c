/*
 * Shows a tappable check box next to a tip line and tracks whether the user has agreed to the
 * privacy terms. The constructor inflates the layout and splits the tip text into two clickable
 * regions. The text before the first 《 toggles the check state, and the 《…》 title goes to the
 * policy click listener. The icon click and the lead-in text click both go through setCheckState,
 * which swaps the icon and notifies the check-change listener. Listeners are read at click time,
 * so they can be set before or after the view is shown.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickableSpan;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.interfaces.OnPrivacyCheckChangeListener;
import com.teltatra.sdk.allin.channel.ks.account.views.interfaces.OnPrivacyPolicyClickListener;

public class KSPrivacyAgreementView extends RelativeLayout {

    private boolean isChecked;
    private ImageView checkBox;
    private TextView privacyPolicyLink;
    private OnPrivacyCheckChangeListener mPrivacyCheckChangeListener;
    private OnPrivacyPolicyClickListener mOnPrivacyPolicyClickListener;

    public KSPrivacyAgreementView(Context context) {
        this(context, null);
    }

    public KSPrivacyAgreementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSPrivacyAgreementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "allin_teltatra_kssdk_parvacy_agreement_view"), this, true);
        checkBox = findViewById(ResUtil.getId(context, "iv_check"));
        privacyPolicyLink = findViewById(ResUtil.getId(context, "tv_privacy_policy_link"));
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is flipped here and then written again by setCheckState, which also
                // swaps the icon and fires the listener.
                isChecked = !isChecked;
                setCheckState(isChecked);
            }
        });
        privacyPolicyLink.setText(getDefaultPolicy());
        // Without LinkMovementMethod the ClickableSpans built in getDefaultPolicy would not
        // receive taps.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString getDefaultPolicy() {
        String tipString = LanguageUtil.getString(getContext(),
            "allin_teltatra_kssdk_login_tip_check_privacy");
        SpannableString spannableString = new SpannableString(tipString);

        int leftBookTitleIndex = tipString.indexOf("《");
        int rightBookTitleIndex = tipString.indexOf("》");

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The local variable shadows the field, and passing its negation gives the same
                // toggle as tapping the icon.
                boolean isChecked = isChecked();
                setCheckState(!isChecked);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#999999"));
                // Styles the lead-in like plain text, with no underline, unlike the title span
                // below.
                ds.setUnderlineText(false);
            }
        }, 0, leftBookTitleIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        SingleClickableSpan clickableSpan = new SingleClickableSpan() {

            @Override
            protected void onSingleClick(View view) {
                // If no listener is set, tapping the title does nothing.
                if (mOnPrivacyPolicyClickListener != null) {
                    mOnPrivacyPolicyClickListener.onClick();
                }
            }

        };

        spannableString.setSpan(clickableSpan, leftBookTitleIndex, rightBookTitleIndex+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6d02")), leftBookTitleIndex, rightBookTitleIndex+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), leftBookTitleIndex, rightBookTitleIndex+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Fires the listener on every call, even when the value is unchanged.
     */
    public void setCheckState(boolean isChecked) {
        this.isChecked = isChecked;
        if (isChecked) {
            checkBox.setImageResource(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_privacy_check"));
        } else {
            checkBox.setImageResource(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_privacy_uncheck"));
        }
        if (mPrivacyCheckChangeListener != null) {
            mPrivacyCheckChangeListener.onCheckedChanged(this.isChecked);
        }
    }

    /**
     * Replaces the default spanned text, so both click regions are lost unless the new text
     * carries its own spans.
     */
    public void setPrivacyText(CharSequence text) {
        privacyPolicyLink.setText(text);
    }

    public String getPrivacyText() {
        if (privacyPolicyLink != null) {
            return privacyPolicyLink.getText().toString();
        }
        return "";
    }

    public void setOnCheckedChangeListener(OnPrivacyCheckChangeListener listener) {
        mPrivacyCheckChangeListener = listener;
    }

    public void setOnPrivacyPolicyClickListener(OnPrivacyPolicyClickListener listener) {
        mOnPrivacyPolicyClickListener = listener;
    }
}
