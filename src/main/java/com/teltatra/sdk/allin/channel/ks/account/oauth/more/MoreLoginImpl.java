/*
 * Builds the "more" login panel from types that LoginTypeDisplayManager lists after the first
 * three. getSubLoginView inflates a layout with six slots and fills them in order with a
 * large-style button for each remaining type. Each button reports to this panel's result listener
 * and starts that type's login on click. Slots without a type are hidden but keep their space. The
 * panel's own login does nothing, because logins start from the buttons it contains.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.more;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.kwai.KwaiAppOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.qq.QQOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.taptap.TapTapOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.TouristOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.username.UsernameOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.wechat.WechatOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;

import java.util.ArrayList;
import java.util.List;

public class MoreLoginImpl extends BaseOAuthLogin {

    public MoreLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public int subLoginLayoutId() {
        // Zero because getSubLoginView is overridden and builds its view in code, not from a
        // single layout id.
        return 0;
    }

    @Override
    public View getSubLoginView() {

        Activity activity = getLoginView().getActivity();

        LayoutInflater inflater = LayoutInflater.from(activity);

        View moreLoginView = inflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_more_login_view"), null);

        // Index 3 onward is used below, so this list must hold at least three entries, or subList
        // throws.
        List<BaseOAuthLogin> loginTypes = LoginTypeDisplayManager.getInstance().getSubLoginTypes(getLoginView());

        List<ViewGroup> viewGroups = new ArrayList<>();
        viewGroups.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_1")));
        viewGroups.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_2")));
        viewGroups.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_3")));
        viewGroups.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_4")));
        viewGroups.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_5")));
        viewGroups.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_6")));

        // Example: with 7 types, entries 3 to 6 become four large buttons in lay_1 to lay_4. At
        // most six can fit, since a seventh would ask viewGroups for an index that does not exist.
        List<BaseOAuthLogin> largeLoginTypes = loginTypes.subList(3, loginTypes.size());

        for (int i = 0; i < largeLoginTypes.size(); i++) {
            BaseOAuthLogin baseOAuthLogin = largeLoginTypes.get(i);
            ViewGroup viewGroup = viewGroups.get(i);
            viewGroup.addView(getLargeSubLoginView(baseOAuthLogin));
        }

        for (int i = 0; i < viewGroups.size(); i++) {
            // INVISIBLE rather than GONE, so empty slots still take up their grid space and the
            // filled ones keep their positions.
            viewGroups.get(i).setVisibility(i < largeLoginTypes.size() ? View.VISIBLE : View.INVISIBLE);
        }

        return moreLoginView;
    }

    @Override
    public String drawableIconId() {
        return "";
    }

    @Override
    public String mainLoginText() {
        return "";
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.MORE;
    }

    /**
     * Intentionally empty: each contained button calls login on its own login object.
     */
    @Override
    public void login(boolean noUiLogin) {
    }

    /**
     * Picks the large layout from the login object's concrete class, so a new login type needs its
     * own branch here. Otherwise it falls through to an empty placeholder.
     */
    private View getLargeSubLoginView(BaseOAuthLogin baseOAuthLogin) {

        View subLoginView = null;

        Activity activity = getLoginView().getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        if (baseOAuthLogin instanceof QQOAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_qq_large"), null);
        } else if (baseOAuthLogin instanceof WechatOAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_wechat_large"), null);
        } else if (baseOAuthLogin instanceof TouristOAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_tourist_large"), null);
        } else if (baseOAuthLogin instanceof TapTapOAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_tap_large"), null);
        } else if (baseOAuthLogin instanceof KwaiAppOAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_kwai_large"), null);
        } else if (baseOAuthLogin instanceof UsernameOAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_username_large"), null);
        }

        if (subLoginView != null) {

            // Makes results from the chosen login reach the same listener as this panel, so the
            // caller sees them no matter which button was used.
            baseOAuthLogin.setAuthLoginResultListener(mAuthLoginResultListener);

            subLoginView.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    baseOAuthLogin.login(false);
                }
            });
        } else {
            // Unmatched types get a plain View with no click handler, so the slot still counts as
            // filled but does nothing.
            subLoginView = new View(getLoginView().getActivity());
        }

        return subLoginView;
    }
}
