/*
 * Base for one login method shown on the login screen. Subclasses supply the button text, the icon
 * resource name, an optional sub-layout and the login(boolean) action, and this class builds the
 * views and routes clicks to login(false). loadMainLoginView inflates the shared main view,
 * decorates its text with the icon when one is named, wires a click on the content area, and then
 * hands this instance to the KSLoginViewDisplay. getSubLoginView builds a new clickable view on
 * each call, and that view reports the login type before logging in. The activity and the privacy
 * check come from the display when one exists.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.base;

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
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IPluginAuthLoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.PrivacyCheckLoginListener;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseOAuthLogin {
    private final static String TAG = "BaseAuthLogin";
    private final static HashMap<String, IPluginAuthLoginRequest> authRequestCache = new HashMap<>();

    private final KSLoginViewDisplay mLoginView;
    protected AuthLoginResultListener mAuthLoginResultListener;
    public View mMainLoginView;
    /**
     * Stays null until setLoginType is called, and reportLoginType maps that null to UNKNOWN.
     */
    private LoginType mLoginType;

    public abstract String mainLoginText();

    public abstract String drawableIconId();

    public abstract int subLoginLayoutId();

    public abstract void login(boolean noUiLogin);

    public BaseOAuthLogin(KSLoginViewDisplay loginView) {
        mLoginView = loginView;
    }

    public void loadMainLoginView() {
        // The view is inflated with no parent, so it is not attached here, and callers reach it
        // through getMainLoginView.
        mMainLoginView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_login_main_view"), null);
        TextView tv = mMainLoginView.findViewById(ResUtil.getId(getActivity(),"view_normal_login_tv"));
        String drawableIconName = drawableIconId();
        // With no icon name, the button keeps the layout's own text and gets no drawable, because
        // the text is set only inside this branch.
        if (!TextUtils.isEmpty(drawableIconName)) {
            Drawable drawable = getActivity().getResources().getDrawable(ResUtil.getDrawable(getActivity(),drawableIconName));
            String btnTxt = mainLoginText();
            int iconSize = getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_36px"));
            // The plain login button uses a wider icon
            if ("登录".equals(btnTxt)) {
                // The width comes from the 108px dimension while the height stays at the 36px one.
                int iconWidth = getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_108px"));
                drawable.setBounds(0, 0, iconWidth, iconSize);
            } else {
                drawable.setBounds(0, 0, iconSize, iconSize);
            }
            tv.setText(btnTxt);
            // setCompoundDrawables draws with the bounds set above, so without setBounds the icon
            // would not appear.
            tv.setCompoundDrawables(drawable, null, null, null);
        }
        ViewGroup content = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        // A tap on the content area starts the normal login with UI, passing noUiLogin as false.
        content.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                login(false);
            }
        });
        // The display is notified only after the click handler is attached, so it receives a fully
        // wired view.
        loadMainViewFinish();
    }

    protected void loadMainViewFinish() {
        if (mLoginView != null) {
            mLoginView.onLoadMainLoginTypeSuccess(this);
        }
    }

    /**
     * Without a display, the activity comes from KSApiProxy's last activity instead.
     */
    protected Activity getActivity() {
        if (mLoginView != null) {
            return mLoginView.getActivity();
        } else {
            return KSApiProxy.getLastActivity();
        }
    }

    public KSLoginViewDisplay getLoginView() {
        return mLoginView;
    }

    /**
     * An empty hook that subclasses may override to release resources.
     */
    public void finish() {

    }

    public View getMainLoginView() {
        return mMainLoginView;
    }

    public View getSubLoginView() {
        View subView;
        // A subLoginLayoutId of 0 means no layout, so a blank View is used and the click target
        // still exists. Any other value is used directly as a resource id.
        if (subLoginLayoutId() != 0) {
            subView = LayoutInflater.from(getActivity()).inflate(subLoginLayoutId(), null);
        } else {
            subView = new View(getActivity());
        }
        // Unlike the main view's click, this one reports the login type before calling
        // login(false).
        subView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                reportLoginType(getLoginType());
                login(false);
            }
        });
        return subView;
    }

    protected Bundle map2Bundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        // A null map yields an empty bundle, and each entry is stored as a string extra.
        if (map == null) return bundle;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    protected Map<String, String> bundle2Map(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle == null) return map;
        for (String key : bundle.keySet()) {
            // Bundle.getString returns null for a key whose value is not a String, so such keys
            // map to null.
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    public void setLoginType(LoginType loginType) {
        mLoginType = loginType;
    }

    public boolean checkPrivacy(boolean checkSelf, PrivacyCheckLoginListener callback) {
        KSLoginViewDisplay loginView = getLoginView();
        if (loginView != null) {
            // Without a display, this returns true and never calls the callback.
            return loginView.isCheckPrivacy(checkSelf, callback);
        }
        return true;
    }

    public void setAuthLoginResultListener(AuthLoginResultListener listener) {
        mAuthLoginResultListener = listener;
    }

    private void reportLoginType(LoginType loginType) {
        HashMap<String, Object> props = new HashMap<>();
        if (loginType == null) loginType = LoginType.UNKNOWN;
        props.put("loginType", loginType.value());
        // The null type is mapped to UNKNOWN above, so every click produces an event with a
        // loginType value.
        KSReport.loginReport("allin_sdk_login_loginchanel_click", props);
    }
}
