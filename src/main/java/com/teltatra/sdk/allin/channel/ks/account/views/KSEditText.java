/*
 * A compound input field that inflates a layout holding an edit box, a tip icon and a show/hide
 * toggle, and exposes them as one view. A text watcher and a focus listener decide when the toggle
 * is shown. setPasswordVisible swaps the edit box's input type and the toggle's icon while keeping
 * the cursor selection. Validation results appear through the tip icon and the container
 * background. Gaining focus restores the normal background, and each focus change is forwarded
 * with the current text to the registered listener.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiEditText;
import com.teltatra.sdk.allin.channel.ks.account.views.interfaces.OnEditTextFocusChangeListener;

/**
 * 带有检测功能的输入控件
 */
public class KSEditText extends RelativeLayout {
    public static final String TAG = "KSEditText";
    /**
     * Only INPUT_TYPE_PASSWORD is compared against. setInputType masks the text for any value
     * other than INPUT_TYPE_TEXT, but the toggle appears only for exactly INPUT_TYPE_PASSWORD.
     */
    public static final int INPUT_TYPE_TEXT = 0;
    public static final int INPUT_TYPE_PASSWORD = 1;

    private RelativeLayout editTextLayout;
    private KwaiEditText editText;
    private int mInputType;
    private ImageView inputTipsIcon;
    private ImageView btnTogglePassword;
    /**
     * True while characters are shown in clear. Each toggle click flips it through
     * setPasswordVisible.
     */
    private boolean mPasswordVisible = false;
    private OnEditTextFocusChangeListener mOnFocusChangeListener;

    public KSEditText(Context context) {
        this(context, null);
    }

    public KSEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "allin_teltatra_kssdk_customize_edit_text_view"), this, true);

        editTextLayout = findViewById(ResUtil.getId(context, "ks_edit_text"));
        editText = findViewById(ResUtil.getId(context, "et_input_content"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Flog.d(TAG, "beforeTextChanged-> length=" + s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Flog.d(TAG, "onTextChanged-> length=" + s.length());

                // Typing the first character in password mode reveals the toggle, and deleting the
                // last one hides it again. In text mode the toggle stays hidden.
                if (s.length() > 0 && mInputType == INPUT_TYPE_PASSWORD) {
                    btnTogglePassword.setVisibility(View.VISIBLE);
                } else {
                    btnTogglePassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Flog.d(TAG, "afterTextChanged-> length=" + s.length());
            }
        });

        inputTipsIcon = findViewById(ResUtil.getId(context, "iv_input_tips"));
        btnTogglePassword = findViewById(ResUtil.getId(context, "iv_mask_input"));

        btnTogglePassword.setOnClickListener(v -> {
            setPasswordVisible(!mPasswordVisible);
        });

        // On gaining focus the field returns to its normal background and hides any tip icon. The
        // toggle follows the same rule as the text watcher.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            String text = editText.getText().toString();
            if (hasFocus) {
                editTextLayout.setBackgroundResource(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_phone_num_input_bg"));
                inputTipsIcon.setVisibility(View.GONE);

                if (mInputType == INPUT_TYPE_PASSWORD && !TextUtils.isEmpty(text)) {
                    btnTogglePassword.setVisibility(View.VISIBLE);
                } else {
                    btnTogglePassword.setVisibility(View.GONE);
                }
            } else {
                // Losing focus hides only the toggle. The tip icon is left alone, so a validation
                // result can stay visible after the user leaves the field.
                btnTogglePassword.setVisibility(View.GONE);
            }

            if (mOnFocusChangeListener != null) {
                mOnFocusChangeListener.onFocusChange(hasFocus, text);
            }
        });
        // This must come after the child lookups because setPasswordVisible uses editText and
        // btnTogglePassword. The default text mode calls setPasswordVisible(true), so input starts
        // in clear.
        setInputType(INPUT_TYPE_TEXT);
    }

    public void setInputType(int type) {
        this.mInputType = type;

        // For example, setInputType(INPUT_TYPE_PASSWORD) passes false, which masks the text and
        // shows the hide icon.
        setPasswordVisible(type == INPUT_TYPE_TEXT);
    }

    private void setPasswordVisible(boolean visible) {
        // The selection is read before the input type changes and restored at the end, so toggling
        // keeps the cursor where the user left it.
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();

        this.mPasswordVisible = visible;

        if (visible) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            btnTogglePassword.setImageDrawable(getContext().getDrawable(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_customize_edit_text_show_input_icon")));
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            btnTogglePassword.setImageDrawable(getContext().getDrawable(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_customize_edit_text_hide_input_icon")));
        }
        editText.setSelection(selectionStart, selectionEnd);
    }

    public void setHint(CharSequence hint) {
        if (editText == null) {
            return;
        }
        editText.setHint(hint);
    }

    /**
     * Never returns null. It returns an empty string when there is no edit box, otherwise the
     * current text.
     */
    public String getText() {
        if (editText == null) {
            return "";
        }
        return editText.getText().toString();
    }

    public void showInputError() {
        if (null == inputTipsIcon) {
            return;
        }
        inputTipsIcon.setVisibility(View.VISIBLE);
        inputTipsIcon.setImageResource(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_customize_edit_text_input_error_icon"));
        editTextLayout.setBackgroundResource(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_customize_edit_text_input_error_bg"));

        // Clearing focus runs the edit box's focus listener when it had focus, which hides the
        // toggle and notifies the registered listener with hasFocus false.
        editText.clearFocus();
    }

    /**
     * Only the icon changes here. An earlier error background stays until the field next gains
     * focus.
     */
    public void showInputCorrect() {
        if (null == inputTipsIcon) {
            return;
        }
        inputTipsIcon.setVisibility(View.VISIBLE);
        inputTipsIcon.setImageResource(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_customize_edit_text_input_correct_icon"));
    }

    public void hideInputTipsIcon() {
        if (null == inputTipsIcon) {
            return;
        }
        inputTipsIcon.setVisibility(View.GONE);
    }

    @Override
    public void setBackground(Drawable background) {
        if (editTextLayout == null) {
            return;
        }
        editTextLayout.setBackground(background);
    }

    @Override
    public void setFocusable(boolean focusable) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(focusable);
    }

    @Override
    public void clearFocus() {
        if (editText == null) {
            return;
        }
        editText.clearFocus();
    }

    /**
     * Holds one listener, and a new call replaces the previous one. This overloads View's
     * focus-listener setter with a different parameter type rather than overriding it.
     */
    public void setOnFocusChangeListener(OnEditTextFocusChangeListener onEditTextFocusChangeListener) {
        this.mOnFocusChangeListener = onEditTextFocusChangeListener;
    }

}
