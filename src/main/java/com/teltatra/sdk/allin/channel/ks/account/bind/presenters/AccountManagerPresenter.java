package com.teltatra.sdk.allin.channel.ks.account.bind.presenters;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.bind.beans.BaseItemBean;
import com.teltatra.sdk.allin.channel.ks.account.bind.contracts.AccountManagerContract;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.user.KSUserInfoManager;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;
import com.teltatra.sdk.allin.channel.ks.user.interfaces.QueryUserInfoListener;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 由用户信息生成账号管理列表：手机号（账号中心）一行，其余为开启的第三方方式。
 */
public class AccountManagerPresenter implements AccountManagerContract.Presenter {

    private static final String TAG = "AccountManagerPresenter";

    /**
     * Bindable third-party types, in list order.
     */
    private static final List<LoginType> THIRD_PARTY_TYPES = Arrays.asList(
            LoginType.APP, LoginType.WECHAT, LoginType.QQ, LoginType.TapTap);

    private final AccountManagerContract.View mView;
    private final List<BaseItemBean> mItemList = new ArrayList<>();

    public AccountManagerPresenter(AccountManagerContract.View view) {
        mView = view;
    }

    /**
     * A null user info (e.g. from the guest pay tip) is fetched from the server.
     */
    @Override
    public void loadDefaultUserInfo(AllinUserInfo userInfo) {
        if (userInfo == null) {
            queryUserInfo();
            return;
        }
        mItemList.clear();
        mItemList.addAll(buildItems(userInfo));
    }

    @Override
    public List<BaseItemBean> getDefaultItemList() {
        return new ArrayList<>(mItemList);
    }

    @Override
    public void queryUserInfo() {
        if (mView != null) {
            mView.showLoadingView();
        }
        KSOAuthLoginManager loginManager = KSOAuthLoginManager.getInstance();
        KSUserInfoManager.getInstance().requestUserInfo(KSApiProxy.getAppID(), loginManager.getGameId(),
                loginManager.getGameToken(), new QueryUserInfoListener() {
                    @Override
                    public void onSuccess(AllinUserInfo allinUserInfo) {
                        loadDefaultUserInfo(allinUserInfo);
                        if (mView != null) {
                            mView.dismissLoadingView();
                            mView.loadItemListSuccess(getDefaultItemList());
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Flog.e(TAG, "queryUserInfo failed " + errorMsg + "[" + errorCode + "]");
                        if (mView != null) {
                            mView.dismissLoadingView();
                        }
                    }
                });
    }

    private List<BaseItemBean> buildItems(AllinUserInfo userInfo) {
        List<BaseItemBean> items = new ArrayList<>();
        if (KSApiProxy.isShowBlackTagLogin()) {
            AllinUserInfo.PassportUserInfo passport = userInfo.getPassportAccount();
            String phone = passport == null ? "" : passport.getPhoneNumber();
            boolean phoneBound = !TextUtils.isEmpty(phone);
            // A bound passport account is managed on the passport page, not unbound from here.
            items.add(new BaseItemBean(LoginType.PHONE_VERIFICATION_CODE, phoneBound, phone, phoneBound));
        }
        for (LoginType type : THIRD_PARTY_TYPES) {
            if (!LoginTypeUtil.isSupport(type)) {
                continue;
            }
            String name = userInfo.getPlatformAccount().get(type.platform());
            items.add(new BaseItemBean(type, userInfo.getPlatformAccount().containsKey(type.platform()), name, false));
        }
        return items;
    }
}
