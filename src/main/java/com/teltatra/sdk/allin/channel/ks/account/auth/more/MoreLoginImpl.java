/*
 * Builds the "more" login page, which shows the usable login types after the first three as large
 * buttons. getSubLoginView inflates a page with six holder slots and asks LoginTypeDisplayManager
 * for the ordered sub-login types. It fills one slot per remaining type with a view from
 * getLargeSubLoginView and hides the unused slots. Each filled button shares this object's result
 * listener and starts its own login type when clicked. This type has no login action, text, icon
 * or sub layout of its own, so those overrides return empty values.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.more;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.kwai.KwaiAppPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.InputPhonePartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.PhoneQuickPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.qq.QQOPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.taptap.TapTapPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.TouristAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.username.UsernamePartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.wechat.WechatPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;

import java.util.ArrayList;
import java.util.List;

public class MoreLoginImpl extends BaseAuthLogin {

    public MoreLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.MORE;
    }

    @Override
    public String mainLoginText() {
        return "";
    }

    @Override
    public String drawableIconId() {
        return "";
    }

    @Override
    public int subLoginLayoutId() {
        return 0;
    }

    /**
     * Left empty because this type only opens a page of other types; each button on that page
     * calls login on its own type instead.
     */
    @Override
    public void login(boolean apiLogin) {
    }

    @Override
    public View getSubLoginView() {
        Activity activity = getLoginView().getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent; the findViewById calls below look up the six holders inside
        // this page.
        View moreLoginView = inflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_more_login_view"), null);

        List<BaseAuthLogin> usableLoginTypes = LoginTypeDisplayManager.getInstance().getSubLoginTypes(getLoginView());

        // 排除前面三个登录方式后的登录view
        List<ViewGroup> largeLoginBtnListHolderList = new ArrayList<>();
        // Holder order sets button order: lay_1 gets the fourth usable type, lay_2 the fifth, and
        // so on.
        largeLoginBtnListHolderList.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_1")));
        largeLoginBtnListHolderList.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_2")));
        largeLoginBtnListHolderList.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_3")));
        largeLoginBtnListHolderList.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_4")));
        largeLoginBtnListHolderList.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_5")));
        largeLoginBtnListHolderList.add(moreLoginView.findViewById(ResUtil.getId(activity, "lay_6")));


        // Skips the first three usable types. subList needs at least three entries, and each
        // remaining entry takes one holder, so at most six fit. Example: with eight usable types,
        // loginTypes holds five, which fill lay_1 to lay_5.
        List<BaseAuthLogin> loginTypes = usableLoginTypes.subList(3, usableLoginTypes.size());
        for (int i = 0; i < loginTypes.size(); i++) {
            BaseAuthLogin baseAuthLogin = loginTypes.get(i);
            ViewGroup largeLoginViewListHolder = largeLoginBtnListHolderList.get(i);
            View loginView = getLargeSubLoginView(baseAuthLogin);
            largeLoginViewListHolder.addView(loginView);
        }
        // Unused holders become INVISIBLE rather than GONE, so they still take layout space; with
        // five types, only lay_6 is hidden.
        for (int i = 0; i < largeLoginBtnListHolderList.size(); i++) {
            ViewGroup viewGroup = largeLoginBtnListHolderList.get(i);
            viewGroup.setVisibility(i < loginTypes.size() ? View.VISIBLE : View.INVISIBLE);
        }
        return moreLoginView;
    }

    /**
     * Picks a large button layout by the runtime class of the login type, and both phone types
     * share the same phone layout.
     */
    private View getLargeSubLoginView(BaseAuthLogin baseAuthLogin) {
        Activity activity = getLoginView().getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View subLoginView = null;
        // The instanceof checks run in order, so an object matching more than one listed class
        // gets the layout of the first match.
        if (baseAuthLogin instanceof QQOPartyAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_qq_large"), null);
        } else if (baseAuthLogin instanceof WechatPartyAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_wechat_large"), null);
        } else if (baseAuthLogin instanceof TouristAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_tourist_large"), null);
        } else if (baseAuthLogin instanceof TapTapPartyAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_tap_large"), null);
        } else if (baseAuthLogin instanceof KwaiAppPartyAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_kwai_large"), null);
        } else if (baseAuthLogin instanceof UsernamePartyAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_username_large"), null);
        } else if (baseAuthLogin instanceof PhoneQuickPartyAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_phone_large"), null);
        } else if (baseAuthLogin instanceof InputPhonePartyAuthLoginImpl) {
            subLoginView = layoutInflater.inflate(ResUtil.getLayout(activity, "allin_teltatra_kssdk_sublogin_phone_large"), null);
        }
        if (subLoginView != null) {
            // Hands this page's result listener to the chosen type, so its login result reaches
            // the same listener this object uses.
            baseAuthLogin.setAuthLoginResultListener(mAuthLoginResultListener);
            subLoginView.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // false is passed as apiLogin, so the chosen type starts its own login in the
                    // same way as a direct tap on its button.
                    baseAuthLogin.login(false);
                }
            });
        } else {
            // A type with no large layout still gets a blank View, so its holder is filled and
            // visible but shows nothing and has no click action.
            subLoginView = new View(getLoginView().getActivity());
        }
        return subLoginView;
    }
}
