/*
 * Shows a fixed-length numeric code as a row of boxes: a transparent, cursorless
 * VerificationCodeEditText laid over the row takes all typing, and its TextWatcher copies the text
 * into mCodes, one character per box, then repaints the boxes and notifies the listener. The
 * listener gets onComplete when every box is filled and onTextChange otherwise. Box count, size,
 * colors and spacing come from styled attributes in init, which must run before initView because
 * the boxes are built from them. A long press offers a paste popup that accepts only a clipboard
 * string of exactly mBoxNumber digits and writes it into the EditText. Box margins are recomputed
 * from the measured width on each onMeasure.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码输入View
 * The view stacks a row of display-only boxes under an invisible EditText; the EditText takes
 * all input and the boxes mirror its text one character per box.
 */

public class VerificationCodeView extends RelativeLayout {

    private static final String TAG="VerificationCodeView";
    // 输入框个数
    private int mBoxNumber;
    // 宽高
    private int mBoxSize;
    // 字体大小和颜色
    private int mTextColor;
    private float mTextSize;
    // 等分状态的间距
    private int mBoxSpacing;
    // 背景颜色或 背景资源ID
    private int mBoxBackground;
    // 验证码
    private final List<String> mCodes = new ArrayList<>();
    // 输入框
    private TextView[] mTextViews;
    private Context mContext;
    private VerificationCodeEditText mEditText;
    private LinearLayout mLinearLayout;
    private PopupWindow mPastePopupWindow;
    /**
     * True when box_spacing was given; each box then gets half the spacing on both sides,
     * otherwise margins split the leftover width evenly.
     */
    private boolean isBisect;
    /**
     * Measured width of this view, 0 until the first onMeasure; only the non-bisect margin
     * calculation reads it.
     */
    private int mViewWidth;
    /**
     * Flipped to false once onStartInput has been reported; clear() sets it back.
     */
    private boolean mStartInput = true;

    //定义回调接口
    private OnVerificationCodeChangeListener mOnVerificationCodeChangeListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        //获取属性
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VerificationCodeView);
        //验证码个数
        mBoxNumber = typedArray.getInteger(R.styleable.VerificationCodeView_box_number, 6);
        //验证码item宽高
        mBoxSize = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeView_box_size, 120);
        //验证码字体颜色
        mTextColor = typedArray.getColor(R.styleable.VerificationCodeView_text_color, Color.BLACK);
        // The default of 20 is in pixels, since initView applies it with COMPLEX_UNIT_PX.
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeView_text_size, 20);
        //背景颜色或资源ID
        mBoxBackground = typedArray.getResourceId(R.styleable.VerificationCodeView_box_background, -1);
        // getResourceId gives -1 when box_background is absent, and Color.WHITE is also the int -1
        // (0xFFFFFFFF), so initView's "> 0" test sends it to setBackgroundColor, while a resource
        // ID, which is positive, goes to setBackgroundResource.
        if (mBoxBackground < 0)
            mBoxBackground = Color.WHITE;
        //验证码间距
        isBisect = typedArray.hasValue(R.styleable.VerificationCodeView_box_spacing);
        // Spacing is read only when present; otherwise mBoxSpacing stays 0 and is not used.
        if (isBisect)
            mBoxSpacing = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeView_box_spacing, 0);

        // initView reads every field set above, so it must come after them, and the TypedArray is
        // recycled only afterwards.
        initView();

        typedArray.recycle();

    }

    /**
     * 初始化布局，包括各个输入框，输入框EditText,添加的先后顺序很重要
     */
    private void initView() {
        // 输入框容器
        mTextViews = new TextView[mBoxNumber];
        mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full width, so the centered row and the width-based margins span the whole view.
        LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLinearLayout.setLayoutParams(linearParams);
        for (int i = 0; i < mBoxNumber; i++) {
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams params = getBoxLayoutParams(i);
            textView.setLayoutParams(params);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(mTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            textView.setInputType(InputType.TYPE_CLASS_NUMBER);
            textView.setPadding(0, 0, 0, 0);
            if (mBoxBackground > 0)
                textView.setBackgroundResource(mBoxBackground);
            else
                textView.setBackgroundColor(mBoxBackground);

            mTextViews[i] = textView;
            mLinearLayout.addView(textView);
        }
        // The row is added first so the EditText added next, as the later child of this
        // RelativeLayout, is drawn on top and receives the touches.
        addView(mLinearLayout);

        // EditText获取焦点接收输入数据
        mEditText = new VerificationCodeEditText(mContext);
        initEditText(mEditText);
        addView(mEditText);
    }

    /**
     * 初始化EditText，光标隐藏，背景设置透明
     *
     * @param editText editText
     */
    private void initEditText(final VerificationCodeEditText editText) {
        // MATCH_PARENT in both directions makes the EditText cover the box row, so a tap on any
        // box lands on it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_TOP, mLinearLayout.getId());
        params.addRule(ALIGN_BOTTOM, mLinearLayout.getId());
        editText.setLayoutParams(params);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setMaxLines(1);
        // Typed and pasted input is capped at mBoxNumber characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mBoxNumber)});
        // Transparent text and background plus a hidden cursor leave only the boxes visible.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reports onStartInput once, on the first edit after construction or clear(); with
                // no listener set yet the flag stays true, so a later listener still gets it.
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
                // Every edit, including setText from paste or clear(), re-syncs the boxes from the
                // whole EditText text.
                if (s != null) {
                    Flog.d(TAG, "afterTextChanged-> length=" + s.length());
                    setVerificationCode(s.toString());
                }
            }
        });

        editText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed, so the EditText's own
                // long-click handling still runs.
                showPaste();
                return false;
            }
        });

        //获得焦点
        getEditTextFocus(editText);
    }

    /**
     * Returns early when the clipboard holds no usable plain text, so the popup only appears when
     * there is something to paste; the popup is built once and reused.
     */
    private void showPaste() {
        if (TextUtils.isEmpty(getClipboardString())) {
            Flog.d(TAG, "paste text is empty!!!");
            return;
        }
        if (mPastePopupWindow == null)
            initPopupWindow();

        // Anchored to the first box and shifted up by the box size plus 80 px, e.g. -200 px for
        // the default 120 px box, so it sits above the row.
        mPastePopupWindow.showAsDropDown(mTextViews[0], 0, -(mBoxSize + 80));
        //隐藏键盘显示粘贴
        SoftKeyBoardUtil.hideSoftKeyBoard(getContext(), mEditText);
    }

    private void initPopupWindow() {
        mPastePopupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(mContext);
        textView.setText("粘贴");
        textView.setTextSize(14);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(ResUtil.getDrawable(getContext(), "allin_teltatra_kssdk_verifocation_code_paste_bg"));
        textView.setPadding(60, 30, 60, 30);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before validation, so the popup closes whether or not the paste is
                // accepted.
                mPastePopupWindow.dismiss();
                String content = getClipboardString();
                // Only exactly mBoxNumber ASCII digits are accepted. Only the length is logged, not
                // the clipboard text.
                if (!isNumeric(content)) {
                    Flog.d(TAG, "paste text length: " + content.length());
                    ToastManager.showToast(getContext(), "粘贴的验证码格式错误，请重试");
                    return;
                }
                // The EditText takes the code and its watcher updates the boxes and the listener,
                // so later typing and deleting edit the pasted code.
                mEditText.setText(content);
            }
        });
        mPastePopupWindow.setContentView(textView);
        mPastePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPastePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with outside touches enabled and a background drawable set, so a touch
        // outside the popup dismisses it.
        mPastePopupWindow.setFocusable(true);
        mPastePopupWindow.setTouchable(true);
        mPastePopupWindow.setOutsideTouchable(true);
        mPastePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 获取剪贴板中的内容
     */
    private String getClipboardString() {
        // Each guard returns an empty string rather than null, so callers such as the paste
        // handler can call length() on the result; only the first item of a plain-text clip is
        // read.
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            if (!clipboardManager.hasPrimaryClip())
                return "";
            if (clipboardManager.getPrimaryClipDescription() == null)
                return "";
            if (!clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                return "";
            if (clipboardManager.getPrimaryClip() == null)
                return "";
            ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
            if (item == null)
                return "";
            if (TextUtils.isEmpty(item.getText()))
                return "";
            return item.getText().toString();
        }
        return "";
    }

    /**
     * 设置输入框的Params
     *
     * @param index 索引
     */
    public LinearLayout.LayoutParams getBoxLayoutParams(int index) {
        // Without fixed spacing the leftover width is split into mBoxNumber + 1 gaps: outer edges
        // get a full gap and neighbours each give half, so adjacent boxes end up one gap apart.
        // E.g. width 1080 with 6 boxes of 120: (1080 - 720) / 7 = 51, so the first box gets 51/25,
        // inner boxes 25/25 and the last 25/51.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mBoxSize, mBoxSize);
        if (isBisect) {
            // Integer division drops an odd pixel, e.g. spacing 5 gives 2 on each side, so
            // neighbours end up 4 apart.
            params.leftMargin = mBoxSpacing / 2;
            params.rightMargin = mBoxSpacing / 2;
        } else {
            int margin = (mViewWidth - mBoxSize * mBoxNumber) / (mBoxNumber + 1);
            if (index == 0) {
                params.leftMargin = margin;
                params.rightMargin = margin / 2;
            } else if (index == mBoxNumber - 1) {
                params.leftMargin = margin / 2;
                params.rightMargin = margin;
            } else {
                params.leftMargin = margin / 2;
                params.rightMargin = margin / 2;
            }
        }
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * 判断验证码是否为mBoxNumber位数字
     *
     * @param content content
     */
    private boolean isNumeric(String content) {
        // Empty input fails before any regex is built.
        if (TextUtils.isEmpty(content))
            return false;

        // The length is one digit per box.
        String regEx = "\\d{" + mBoxNumber + "}";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    /**
     * 设置显示的验证码
     *
     * @param content content
     */
    private void setVerificationCode(String content) {
        if (content == null)
            content = "";
        // 重置
        mCodes.clear();
        // Characters past mBoxNumber are dropped, an extra bound alongside the EditText's
        // LengthFilter.
        for (int i = 0; i < content.length(); i++) {
            if (mCodes.size() < mBoxNumber)
                mCodes.add(String.valueOf(content.charAt(i)));
        }
        //显示验证码
        showVerificationCode();
    }


    /**
     * 显示验证码
     */
    private void showVerificationCode() {
        // Boxes past the code length are blanked, so deleted characters disappear from the row.
        for (int i = 0; i < mBoxNumber; i++) {
            TextView textView = mTextViews[i];
            if (mCodes.size() > i) {
                textView.setText(mCodes.get(i));
            } else
                textView.setText("");
        }
        // The listener is notified after each repaint.
        setCallBack();
    }

    /**
     * 返回结果
     */
    private void setCallBack() {
        if (mOnVerificationCodeChangeListener == null)
            return;

        // A full set of mBoxNumber characters reports onComplete with the joined code; fewer,
        // including none, reports onTextChange with the partial code.
        if (mCodes.size() == mBoxNumber)
            mOnVerificationCodeChangeListener.onComplete(getVerificationCode());
        else
            mOnVerificationCodeChangeListener.onTextChange(getVerificationCode());
    }

    /**
     * 获取验证码
     */
    private String getVerificationCode() {
        StringBuilder code = new StringBuilder();
        for (String text : mCodes) {
            code.append(text);
        }
        return code.toString();
    }

    /**
     * 清除输入框内容
     */
    public void clear() {
        mCodes.clear();
        mEditText.setText("");
        // Reset after setText, so the user's next edit reports onStartInput again.
        mStartInput = true;
        showVerificationCode();
    }


    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after super.onMeasure so getMeasuredWidth is current; the non-bisect margins depend
        // on it.
        mViewWidth = getMeasuredWidth();
        updateBoxMargins();
    }

    /**
     * 更新输入框item的间距
     */
    private void updateBoxMargins() {
        // Works by child index, which matches mTextViews because initView adds the boxes to the
        // row in index order.
        for (int i = 0; i < mBoxNumber; i++) {
            mLinearLayout.getChildAt(i).setLayoutParams(getBoxLayoutParams(i));
        }
    }

    /**
     * 获取输入框焦点
     *
     * @param editText EditText
     */
    private void getEditTextFocus(final EditText editText) {
        // Made focusable in touch mode before requestFocus, so the EditText takes focus when the
        // view is built and typing goes straight into it.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * set Interface
     *
     * @param onVerificationCodeChangeListener 监听接口
     */
    public void setOnVerificationCodeChangeListener(OnVerificationCodeChangeListener onVerificationCodeChangeListener) {
        // May be set at any time; callbacks due before it is set are skipped.
        this.mOnVerificationCodeChangeListener = onVerificationCodeChangeListener;
    }


    //回调接口
    public interface OnVerificationCodeChangeListener {

        /**
         * Called once, before the first edit after construction or clear().
         */
        void onStartInput();

        //输入完成时会回调此方法
        void onComplete(String content);

        //输入过程中会回调此方法
        void onTextChange(String content);
    }
}
