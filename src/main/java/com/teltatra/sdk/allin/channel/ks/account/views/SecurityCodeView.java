/*
 * Shows a row of fixed-size boxes for a numeric verification code, while a 1×1 px EditText behind
 * them receives the actual keystrokes. Each text change in that EditText is copied into mCodes,
 * capped at mBoxNumber characters, and spread one character per box. The listener then gets
 * onComplete when every box is filled, or onTextChange otherwise. Tapping the view focuses the
 * hidden field and opens the soft keyboard, while long-pressing shows a paste popup that feeds
 * clipboard digits through the same EditText. Box margins are rebuilt on every measure pass, so
 * without a box_spacing attribute the boxes spread evenly across the measured width.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.SoftKeyBoardUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 支持设置验证码位数、大小、边框、间隔、字体大小、颜色的自定义view
 */
public class SecurityCodeView extends RelativeLayout {
    private static final String TAG = "VerificationCodeView";
    /* 上下文 */
    private Context mContext;
    /* 验证码位数 */
    private int mBoxNumber;
    /* 方框大小 */
    private int mBoxSize;
    /* 边框背景颜色 */
    private int mBoxBackground;
    /* 验证码文字颜色 */
    private int mTextColor;
    /* 验证码文字大小 */
    private float mTextSize;
    /* 边框间隔 */
    private int mBoxSpacing;
    /* 是否自行设置间隔 */
    private boolean isBisect;
    /**
     * 显示验证码的方框
     */
    private TextView[] mTextViews;
    /**
     * 存放验证码数字的集合
     */
    private final List<String> mCodes = new ArrayList<>();
    /**
     * 是否尚未开始输入
     */
    private boolean mStartInput = true;
    /* 线性布局 */
    private LinearLayout mLinearLayout;
    /**
     * 真正获取输入的EditText
     */
    private NoPasteEditText mEditText;
    /**
     * 验证码输入状态变化监听
     */
    private OnVerificationCodeChangeListener mOnVerificationCodeChangeListener;
    /* 控件宽度 */
    private int mViewWidth;
    /**
     * 粘贴
     */
    private PopupWindow mPastePopupWindow;

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, and init builds the boxes and the hidden field at once,
     * so they exist before any listener is set or any measure pass runs.
     */
    public SecurityCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView);
        // Defaults when an attribute is absent: 6 boxes, 120 px square boxes, black text and 20 px
        // text.
        mBoxNumber = typedArray.getInteger(R.styleable.VerificationCodeView_box_number, 6);
        mBoxSize = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeView_box_size, 120);
        mTextColor = typedArray.getColor(R.styleable.VerificationCodeView_text_color, Color.BLACK);
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeView_text_size, 20);
        // mBoxBackground holds either a drawable resource id or, when box_background is absent and
        // getResourceId returns -1, the colour Color.WHITE, which is negative as an int.
        mBoxBackground = typedArray.getResourceId(R.styleable.VerificationCodeView_box_background, -1);
        if (mBoxBackground < 0) {
            mBoxBackground = Color.WHITE;
        }
        //是否自行设置间隔
        isBisect = typedArray.hasValue(R.styleable.VerificationCodeView_box_spacing);
        if (isBisect) {
            mBoxSpacing = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeView_box_spacing, 0);
        }
        // initView must run after the attributes are read, because it sizes the box array and the
        // length filter from mBoxNumber.
        initView();
        typedArray.recycle();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTextViews = new TextView[mBoxNumber];
        mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < mBoxNumber; i++) {
            final TextView textView = new TextView(mContext);
            // mViewWidth is still 0 here, so in even-spread mode these margins are provisional:
            // for 6 boxes of 120 px, (0 - 720) / 7 gives -102. onMeasure replaces them once the
            // width is known.
            textView.setLayoutParams(getBoxLayoutParams(i));
            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(mTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            textView.setInputType(InputType.TYPE_CLASS_NUMBER);
            textView.setPadding(0, 0, 0, 0);
            //添加边框背景
            if (mBoxBackground > 0) {
                textView.setBackgroundResource(mBoxBackground);
            } else {
                textView.setBackgroundColor(mBoxBackground);
            }
            mTextViews[i] = textView;
            mLinearLayout.addView(textView);
        }
        addView(mLinearLayout);
        // Added as the last child and sized 1×1 px, it can hold focus and receive input while the
        // boxes stay visible.
        mEditText = new NoPasteEditText(mContext);
        initEditText(mEditText);
        addView(mEditText);
    }

    /**
     * 初始化输入框并设置监听
     */
    private void initEditText(NoPasteEditText editText) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mLinearLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mLinearLayout.getId());
        editText.setLayoutParams(layoutParams);
        //只能输入数字
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackground(null);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setMaxLines(1);
        // The length filter keeps the hidden text at most mBoxNumber characters, matching the
        // number of boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mBoxNumber)});
        //设置光标垂直居中
        editText.setGravity(Gravity.CENTER_VERTICAL);
        //隐藏光标
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires onStartInput once, on the first change after construction or clear(). If
                // no listener is set yet, the flag stays true, so a listener attached later still
                // gets the call.
                if (mStartInput && mOnVerificationCodeChangeListener != null) {
                    mStartInput = false;
                    mOnVerificationCodeChangeListener.onStartInput();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Flog.d(TAG, "onTextChanged-> length=" + (s == null ? 0 : s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                Flog.d(TAG, "afterTextChanged-> length=" + s.length());
                // The whole string is re-read on every change, so typing, deleting and pasting all
                // refill the boxes the same way.
                setVerificationCode(s.toString());
            }
        });

        //自动请求焦点
        getEditTextFocus(editText);
        // requestFocus is posted to run after the click has been handled, while the keyboard
        // request is made right away.
        setOnClickListener(v -> {
            //拉起软键盘
            post(editText::requestFocus);
            SoftKeyBoardUtil.showSoftKeyBoard(getContext(), mEditText);
        });
        setOnLongClickListener(v -> {
            showPaste();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    /**
     * 长按显示粘贴
     */
    private void showPaste() {
        // The popup is created once, on the first long press, and reused afterwards.
        if (mPastePopupWindow == null) {
            initPopupWindow();
        }
        // Anchored to the first box and shifted up by the box size plus 80 px; with 120 px boxes
        // the offset is -200, which puts the popup's top 80 px above the boxes.
        mPastePopupWindow.showAsDropDown(mTextViews[0], 0, -(mBoxSize + 80));
        // The keyboard is hidden while the paste popup is showing.
        SoftKeyBoardUtil.hideSoftKeyBoard(getContext(), mEditText);
    }

    /**
     * 初始化粘贴pop
     */
    private void initPopupWindow() {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPastePopupWindow = new PopupWindow(width, height);
        final TextView contentView = new TextView(mContext);
        contentView.setText("粘贴");
        contentView.setTextSize(14);
        contentView.setTextColor(Color.BLACK);
        // The background drawable is looked up by resource name through ResUtil.
        int pasteBgResId = ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_verifocation_code_paste_bg");
        contentView.setBackgroundResource(pasteBgResId);
        contentView.setPadding(60, 30, 60, 30);
        contentView.setOnClickListener(v -> {
            mPastePopupWindow.dismiss();
            // Pasted digits go into the hidden edit text, whose watcher fills the boxes, so later
            // typing and deleting edit the pasted code.
            String clipText = getClipboardString();
            // Anything other than exactly one digit per box, including an empty clipboard, only
            // shows a toast.
            if (isNumeric(clipText)) {
                mEditText.setText(clipText);
                // Placing the cursor at the end means a following backspace removes the last
                // pasted digit.
                mEditText.setSelection(clipText.length());
            } else {
                // Only the length is logged, not the clipboard text itself.
                Flog.d(TAG, "paste text length: " + clipText.length());
                ToastManager.showToast(getContext(), "粘贴的验证码格式错误，请重试");
            }
        });
        mPastePopupWindow.setContentView(contentView);
        mPastePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPastePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focusable and outside-touchable set, a touch outside the popup dismisses it without
        // pasting.
        mPastePopupWindow.setFocusable(true);
        mPastePopupWindow.setTouchable(true);
        mPastePopupWindow.setOutsideTouchable(true);
        mPastePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 获取剪贴板内容
     */
    private String getClipboardString() {
        // 得到剪贴板管理器
        String clipText = "";
        // Returns "" when there is no clip, no plain-text MIME type, empty text or any exception;
        // otherwise it returns the first item's text.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData == null) {
                    return "";
                } else {
                    ClipDescription description = clipData.getDescription();
                    if (description != null) {
                        final boolean hasText = description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                        if (hasText) {
                            //获取剪贴板的内容
                            ClipData.Item item = clipData.getItemAt(0);
                            CharSequence text = item.getText();
                            if (!TextUtils.isEmpty(text)) {
                                clipText = text.toString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Flog.d(TAG, "getClipboardString Exception: " + e);
            return "";
        }
        return clipText;
    }

    /**
     * 获取TextView布局参数
     */
    public LinearLayout.LayoutParams getBoxLayoutParams(int position) {
        // With box_spacing, each box gets half the spacing on each side; 20 px gives a 20 px gap
        // between neighbours and 10 px at each end. Otherwise, with a 1080 px width and 6 boxes of
        // 120 px, margin = (1080 - 720) / 7 = 51. The outer boxes get 51 px on their outer side
        // and every inner side gets 25 px, so neighbours sit 50 px apart. With a single box, the
        // position-0 branch wins.
        LinearLayout.LayoutParams boxLayoutParams = new LinearLayout.LayoutParams(mBoxSize, mBoxSize);
        if (isBisect) {
            boxLayoutParams.leftMargin = mBoxSpacing / 2;
            boxLayoutParams.rightMargin = mBoxSpacing / 2;
        } else {
            //左右平分控件布局
            int margin = (mViewWidth - mBoxSize * mBoxNumber) / (mBoxNumber + 1);
            if (position == 0) {
                boxLayoutParams.leftMargin = margin;
                boxLayoutParams.rightMargin = margin / 2;
            } else if (position == mBoxNumber - 1) {
                boxLayoutParams.leftMargin = margin / 2;
                boxLayoutParams.rightMargin = margin;
            } else {
                boxLayoutParams.leftMargin = margin / 2;
                boxLayoutParams.rightMargin = boxLayoutParams.leftMargin;
            }
        }
        boxLayoutParams.gravity = Gravity.CENTER;
        return boxLayoutParams;
    }


    /**
     * 验证是由mBoxNumber位数字组成
     */
    private boolean isNumeric(String content) {
        // A null or empty string is rejected before the regex runs.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Requires exactly mBoxNumber digits. Java's \d matches only 0-9 by default.
        Pattern pattern = Pattern.compile("\\d{" + mBoxNumber + "}");
        return pattern.matcher(content).matches();
    }

    /**
     * 设置验证码
     *
     * @param code 验证码
     */
    private void setVerificationCode(String code) {
        // A null code is treated as empty, which clears every box.
        if (null == code) {
            code = "";
        }
        mCodes.clear();
        // One character goes into each box, and any characters beyond mBoxNumber are dropped.
        for (int i = 0; i < code.length(); i++) {
            if (mCodes.size() < mBoxNumber) {
                mCodes.add(String.valueOf(code.charAt(i)));
            }
        }
        //刷新验证码布局
        showVerificationCode();
    }

    /**
     * 验证码输入完毕、未完毕回调,更新视图
     */
    private void showVerificationCode() {
        for (int i = 0; i < mBoxNumber; i++) {
            TextView textView = mTextViews[i];
            // Boxes past the filled count are emptied, so deleting a digit clears the trailing
            // box.
            if (mCodes.size() > i) {
                textView.setText(mCodes.get(i));
            } else {
                textView.setText("");
            }
        }
        setCallBack();
    }

    /**
     * 设置回调
     */
    private void setCallBack() {
        if (mOnVerificationCodeChangeListener == null) {
            return;
        }
        // onComplete fires on every change that leaves all boxes filled, not only the first one;
        // any shorter code, including "", goes to onTextChange.
        if (mCodes.size() == mBoxNumber) {
            mOnVerificationCodeChangeListener.onComplete(getVerificationCode());
        } else {
            mOnVerificationCodeChangeListener.onTextChange(getVerificationCode());
        }
    }

    /**
     * 获取验证码数字
     */
    private String getVerificationCode() {
        StringBuilder code = new StringBuilder();
        for (String digit : mCodes) {
            code.append(digit);
        }
        return code.toString();
    }

    /**
     * 重新开始输入
     */
    public void clear() {
        // mCodes is emptied first; setText("") then runs through the text watcher, which re-reads
        // the now empty text.
        mCodes.clear();
        mEditText.setText("");
        // Reset after setText, so onStartInput fires again on the user's next text change.
        mStartInput = true;
        // Refreshes the boxes to blank and reports the empty code to the listener.
        showVerificationCode();
    }

    /**
     * 输入状态监听回调接口
     */
    public interface OnVerificationCodeChangeListener {
        /**
         * Called once before the first text change, and again after each clear().
         */
        void onStartInput();

        /**
         * Receives the full code, exactly mBoxNumber characters long.
         */
        void onComplete(String verificationCode);

        /**
         * Receives the partial code, which may be empty.
         */
        void onTextChange(String verificationCode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is read after super.onMeasure so that getMeasuredWidth holds this pass's value
        // before the margins are recomputed.
        mViewWidth = getMeasuredWidth();
        updateBoxMargins();
    }

    /**
     * 更新方框margin，根据控件宽度自适应间隔位置
     */
    private void updateBoxMargins() {
        // This relies on the LinearLayout's first mBoxNumber children being the boxes, in the
        // order initView added them.
        for (int i = 0; i < mBoxNumber; i++) {
            View childView = mLinearLayout.getChildAt(i);
            childView.setLayoutParams(getBoxLayoutParams(i));
        }
    }

    /**
     * 自动生成光标焦点
     *
     * @param editText 焦点所在布局
     */
    private void getEditTextFocus(EditText editText) {
        // 允许被选中
        editText.setFocusable(true);
        // 选中触屏状态
        editText.setFocusableInTouchMode(true);
        // 自动请求焦点
        editText.requestFocus();
    }

    /**
     * 验证码输入状态改变监听
     */
    public void setOnVerificationCodeChangeListener(OnVerificationCodeChangeListener onVerificationCodeChangeListener) {
        // Replaces any previous listener; passing null stops all callbacks.
        this.mOnVerificationCodeChangeListener = onVerificationCodeChangeListener;
    }
}
