/*
 * Builds the entry views for one login option and routes their clicks into the subclass's
 * login(boolean). Subclasses supply the sub-view layout id, the button text, the icon resource
 * name and the login logic. The login type is set separately through setLoginType and decides the
 * icon width, the phone flag and what is reported. The activity comes from the owning display when
 * there is one, else from the last activity known to KSApiProxy. Once the main view is built the
 * display is told. Results leave through the listener set with setAuthLoginResultListener.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.AuthLoginResultListener;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.PrivacyCheckLoginListener;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

/**
 * 进行登录的第三方或游戏登录认证前的数据获取
 * 开始执行登录 {@link #login(boolean)}
 *
 */
public abstract class BaseAuthLogin {

    private static final String TAG = "BaseAuthLogin";

    /**
     * Owning display, possibly null; when null, the activity lookup falls back, privacy is treated
     * as accepted and the load notification is skipped.
     */
    private final KSLoginViewDisplay mLoginView;

    /**
     * 主登录view, 用以展示
     */
    public View mMainLoginView;

    /**
     * Receiver of login results, set by setAuthLoginResultListener and read by subclasses; it may
     * still be null when a result arrives.
     */
    protected AuthLoginResultListener mAuthLoginResultListener;

    public BaseAuthLogin(KSLoginViewDisplay loginView) {
        this.mLoginView = loginView;
    }

    /**
     * Inflates the layout by resource name; setLoginType should already have run, because the icon
     * width depends on the type.
     */
    public void loadMainLoginView() {
        mMainLoginView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_login_main_view"), null);
        TextView tv = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "view_normal_login_tv"));
        String iconId = drawableIconId();
        // With an empty icon name the layout's own text and icon stay, and mainLoginText is never
        // called.
        if (!TextUtils.isEmpty(iconId)) {
            Drawable drawable = getActivity().getResources().getDrawable(ResUtil.getDrawable(getActivity(), iconId));
            String txt = mainLoginText();
            String widthSize = "allin_teltatra_36px";
            // TapTap gets the 108px width resource instead of 36px while the height stays at 36px,
            // so its icon is three times wider than tall.
            if (this.getLoginType() == LoginType.TapTap) {
                widthSize = "allin_teltatra_108px";
            }
            int iconHeight = getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_36px"));
            // setCompoundDrawables draws nothing without bounds, so both dimensions are set here
            // first.
            drawable.setBounds(0, 0, getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), widthSize)), iconHeight);
            tv.setText(txt);
            tv.setCompoundDrawables(drawable, null, null, null);
        }

        ViewGroup contentLayout = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        // A click anywhere in the content area, debounced by SingleClickListener, starts a normal
        // login with noUiLogin false.
        contentLayout.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                login(false);
            }
        });
        // Called last so the display receives a view whose text, icon and click handler are
        // already in place.
        loadMainViewFinish();
    }

    protected void loadMainViewFinish() {
        if (mLoginView != null) {
            mLoginView.onLoadMainLoginTypeSuccess(this);
        }
    }

    /**
     * A present display's activity wins even if another activity is newer.
     */
    protected Activity getActivity() {
        if (getLoginView() != null) {
            return getLoginView().getActivity();
        }
        return KSApiProxy.getLastActivity();
    }

    public KSLoginViewDisplay getLoginView() {
        return this.mLoginView;
    }

    /**
     * 获取主登录View
     */
    public View getMainLoginView() {
        return mMainLoginView;
    }

    public void finish() {

    }

    /**
     * 正常点击, 隐私弹框点同意时需要作的处理
     *
     * @param noUiLogin 是否需要检查是否需要Web1登录流程
     */
    public abstract void login(boolean noUiLogin);

    /**
     * 主登录的布局底部layoutId
     */
    public abstract int subLoginLayoutId();

    /**
     * 获取用于显示隐藏的View对象
     */
    public View getSubLoginView() {
        // A layout id of 0 yields an empty placeholder View, so callers always get a non-null view
        // that still reacts to clicks.
        View contentView;
        if (subLoginLayoutId() != 0) {
            contentView = LayoutInflater.from(getActivity()).inflate(subLoginLayoutId(), null);
        } else {
            contentView = new View(getActivity());
        }

        contentView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Reports the type before starting; a type whose type() is "phone" logs in with
                // noUiLogin true, any other with false.
                reportLoginType(getLoginType());
                login("phone".equals(getLoginType().type()));
            }
        });
        return contentView;
    }

    /**
     * 主登录文案id
     */
    public abstract String mainLoginText();

    /**
     * 主登录按钮图标
     */
    public abstract String drawableIconId();

    /**
     * A null map yields an empty Bundle, never null.
     */
    protected Bundle map2Bundle(Map<String, String> param) {
        Bundle bundle = new Bundle();
        if (param == null) return bundle;
        for (Map.Entry<String, String> entry : param.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Values are read with getString, so a key holding a non-string value ends up mapped to null.
     */
    protected Map<String, String> bundle2Map(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle == null) return map;
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    /**
     * Null until setLoginType is called.
     */
    public LoginType getLoginType() {
        return mLoginType;
    }

    public void setLoginType(LoginType mLoginType) {
        this.mLoginType = mLoginType;
    }

    private LoginType mLoginType;

    public void checkPrivacyPolicyAccepted(PrivacyCheckLoginListener callback) {
        KSLoginViewDisplay loginView = getLoginView();
        // With a display the decision is delegated and the callback fires from there; without one
        // onPositiveClick runs at once, as if accepted.
        if (loginView != null) {
            loginView.isCheckPrivacy(callback);
            return;
        } else {
            callback.onPositiveClick();
        }
    }

    public void setAuthLoginResultListener(AuthLoginResultListener authLoginResultListener) {
        this.mAuthLoginResultListener = authLoginResultListener;
    }

    /**
     * 上报登录方式和界面
     */
    private void reportLoginType(LoginType loginType) {
        // A null type is reported as UNKNOWN under the "loginType" key.
        Map<String, Object> params = new HashMap<>();
        if (loginType == null) loginType = LoginType.UNKNOWN;
        params.put("loginType", loginType.value());
        KSReport.loginReport("allin_sdk_login_loginchanel_click", params);
    }
}
