/*
 * Shows one saved login in the history list: an avatar chosen from the login type, the user name,
 * the formatted last login time, an optional label, and a delete icon. setItemBean binds all of
 * these from an AccountHistoryBean. Whether the delete icon shows is passed in on each bind. When
 * the label is hidden, it either keeps its space or collapses, depending on setInvisibleLabel.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.history.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginAccountItemView extends FrameLayout {

    private ImageView mHeadIV;
    private TextView mNameTV;
    private TextView mLoginTimeTV;
    private TextView mLabelTV;
    private ImageView mDeleteIV;

    /**
     * When true, a hidden label is made INVISIBLE and keeps its space; otherwise it is GONE. It is
     * read only in setItemBean, so set it before binding.
     */
    private boolean mInvisibleLabel;

    public LoginAccountItemView(Context context) {
        this(context, null);
    }

    public LoginAccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = ResUtil.getLayout(context, "allin_teltatra_kssdk_login_account_history_item_view");
        inflate(context, layoutId, this);
        initView();
    }

    /**
     * A null bean changes nothing, so a recycled row would keep the previous row's contents.
     */
    public void setItemBean(AccountHistoryBean itemBean, boolean isDeleteMode) {
        if (itemBean != null) {

            // A login type not matched below falls through to the default icon.
            LoginType type = LoginTypeUtil.transformLoginType(itemBean.getKwaiLoginType());

            String iconLabel = "allin_teltatra_kssdk_history_icon_default";
            if (LoginType.VISITOR == type) {
                iconLabel = "allin_teltatra_kssdk_tourist";
            } else if (LoginType.APP == type) {
                iconLabel = "allin_teltatra_kssdk_third_kwai";
            } else if (LoginType.QQ == type) {
                iconLabel = "allin_teltatra_kssdk_third_qq";
            } else if (LoginType.WECHAT == type) {
                iconLabel = "allin_teltatra_kssdk_third_wechat";
            } else if (LoginType.PHONE_QUICK_CLICK == type ||
                    LoginType.PHONE_VERIFICATION_CODE == type ||
                    LoginType.USERNAME == type ||
                    LoginType.USERNAME_PHONE == type ||
                    LoginType.PHONE_PASSWORD == type) {
                // These five phone and username login types share one avatar.
                iconLabel = "allin_teltatra_kssdk_passport_avatar";
            } else if (LoginType.TapTap == type) {
                iconLabel = "allin_teltatra_kssdk_third_tap";
            } else if (LoginType.QRCODE == type) {
                iconLabel = "allin_teltatra_kssdk_third_qrcode";
            } else if (LoginType.OPPO == type) {
                iconLabel = "allin_teltatra_kssdk_third_oppo";
            }else{
                iconLabel = "allin_teltatra_kssdk_history_icon_default";
            }

            int resId = ResUtil.getDrawable(getContext(), iconLabel);
            // With a zero id the image is left untouched, which on a recycled row keeps the
            // previous row's icon.
            if (resId != 0) {
                mHeadIV.setImageResource(resId);
            }
            mNameTV.setText(itemBean.getUserName());
            // The formatted time is passed to the localized template as its first format argument.
            String loginTimeStr = String.format(LanguageUtil.getString(getContext(),"allin_teltatra_kssdk_login_history_time"),
                    getTimeStr(itemBean.getTimestamp()));
            mLoginTimeTV.setText(loginTimeStr);
            mDeleteIV.setVisibility(isDeleteMode ? VISIBLE : GONE);
            mLabelTV.setText(ResUtil.getString(getContext(), "allin_teltatra_kssdk_login_history_label"));
            if(itemBean.isShowLabel()){
                mLabelTV.setVisibility(VISIBLE);
            }else{
                if(mInvisibleLabel){
                    mLabelTV.setVisibility(INVISIBLE);
                }else{
                    mLabelTV.setVisibility(GONE);
                }
            }
        }
    }

    public void setInvisibleLabel(boolean isInvisibleLabel){
        this.mInvisibleLabel = isInvisibleLabel;
    }

    /**
     * The timestamp is read as milliseconds since the epoch and formatted in the default time
     * zone. For example, 0 gives "1970-01-01 00:00" when that zone is UTC.
     */
    private String getTimeStr(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * View ids are looked up by name at runtime through ResUtil.
     */
    private void initView() {
        mHeadIV = findViewById(ResUtil.getId(getContext(), "iv_head"));
        mNameTV = findViewById(ResUtil.getId(getContext(), "tv_name"));
        mLoginTimeTV = findViewById(ResUtil.getId(getContext(), "tv_login_time"));
        mLabelTV = findViewById(ResUtil.getId(getContext(), "tv_label"));
        mDeleteIV = findViewById(ResUtil.getId(getContext(), "iv_delete"));
    }

    /**
     * The adapter attaches the delete click listener and the row position tag to this icon.
     */
    public ImageView getDeleteIV() {
        return mDeleteIV;
    }
}
