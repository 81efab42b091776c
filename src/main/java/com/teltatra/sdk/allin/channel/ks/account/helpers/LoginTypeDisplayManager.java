/*
 * Singleton that decides which login views appear and in what order. init loads the sorted
 * back-end list of login type strings and must run before initMainLoginView or getSubLoginTypes,
 * which iterate over it. initMainLoginView picks the first buildable type as the main view, stacks
 * a history-account view above it when saved accounts exist, and shows the top.
 * peekSecondLoginViewType rotates the stack when the user switches, and getSubLoginTypes builds
 * the remaining options from what the stack lacks and reports their codes. A non-empty
 * game-specified list narrows every pass over the back-end list.
 */
package com.teltatra.sdk.allin.channel.ks.account.helpers;

import android.text.TextUtils;

import com.teltatra.sdk.allin.channel.ks.account.KSCreateOAuthLoginFactory;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryAccountAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 登录视图管理类
 */
public class LoginTypeDisplayManager {
    private static final String TAG = "LoginTypeDisplayManager";
    /**
     * First type chosen by initMainLoginView; it is kept in the stack across rotations and its
     * code is always reported; clear does not reset it.
     */
    private BaseAuthLogin mInitMainLoginViewType = null;

    private final Stack<BaseAuthLogin> mMainLoginViewTypeStack;
    private final List<BaseAuthLogin> mSubLoginViewTypes;

    /**
     * 后台登录策略
     */
    private List<String> mLoginTypeList;

    /**
     * 支持的登录方式
     */
    private Set<LoginType> mSupportLoginType;
    //游戏设置的登录切换，不为空时，优先级高于后台
    private final List<String> mGameSpecifiedLoginList;

    private LoginTypeDisplayManager() {
        mMainLoginViewTypeStack = new Stack<>();
        mSubLoginViewTypes = new ArrayList<>();
        mSupportLoginType = new HashSet<>();
        mGameSpecifiedLoginList = new ArrayList<>();
    }


    public static LoginTypeDisplayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LoginTypeDisplayManager INSTANCE = new LoginTypeDisplayManager();
    }

    /**
     * 设置游戏指定的登录方式
     */
    public void setGameSpecifiedLoginList(List<String> gameSpecifiedLoginList) {
        // Cleared first so that a null or empty argument removes any game restriction; an empty
        // list lets every back-end type through.
        mGameSpecifiedLoginList.clear();
        if (gameSpecifiedLoginList == null || gameSpecifiedLoginList.isEmpty()) {
            return;
        }
        mGameSpecifiedLoginList.addAll(gameSpecifiedLoginList);
    }

    public List<String> getGameSpecifiedLoginList() {
        return mGameSpecifiedLoginList;
    }

    /**
     * 获取登录方式栈
     */
    public Stack<BaseAuthLogin> getMainLoginViewTypeStack() {
        return mMainLoginViewTypeStack;
    }

    public void init() {
        mLoginTypeList = LoginTypeUtil.getSupportedLoginTypesSorted();
    }

    /**
     * 展示特定登录方式
     */
    public void showLoginType(KSLoginViewDisplay ksLoginViewDisplay, String loginTypeStr) {
        BaseAuthLogin baseAuthLogin = KSCreateOAuthLoginFactory.createAuthLoginTypeStr(ksLoginViewDisplay, loginTypeStr);
        if (baseAuthLogin == null) {
            return;
        }
        baseAuthLogin.loadMainLoginView();
    }

    public void initMainLoginView(KSLoginViewDisplay ksLoginViewDisplay) {
        BaseAuthLogin defaultMainLoginViewType = null;
        this.mMainLoginViewTypeStack.clear();
        this.mSupportLoginType.clear();
        for (String loginTypeStr : mLoginTypeList) {
            // With a game list present, only back-end strings it names are considered.
            if (!mGameSpecifiedLoginList.isEmpty() && !mGameSpecifiedLoginList.contains(loginTypeStr)) {
                continue;
            }
            defaultMainLoginViewType = KSCreateOAuthLoginFactory.createAuthLoginTypeStr(ksLoginViewDisplay, loginTypeStr);
            // A null from the factory means this type cannot be built, so the next one in back-end
            // order is tried.
            if (defaultMainLoginViewType == null) {
                continue;
            }

            loadMainLoginView(ksLoginViewDisplay, defaultMainLoginViewType);
            // Only the first buildable type becomes the main view; if none can be built, the stack
            // stays empty and nothing is shown.
            return;
        }

    }

    /**
     * 加载主页登录方式
     */
    private void loadMainLoginView(KSLoginViewDisplay ksLoginViewDisplay, BaseAuthLogin defaultMainLoginViewType) {
        if (defaultMainLoginViewType != null) {
            this.mInitMainLoginViewType = defaultMainLoginViewType;
            this.mMainLoginViewTypeStack.push(defaultMainLoginViewType);
            // Here the game list is matched against the type name such as phone, not the back-end
            // string compared in the loop that chose this view.
            if (this.mGameSpecifiedLoginList.isEmpty()) {
                this.mSupportLoginType.add(defaultMainLoginViewType.getLoginType());
            } else {
                if (mGameSpecifiedLoginList.contains(defaultMainLoginViewType.getLoginType().type())) {
                    this.mSupportLoginType.add(defaultMainLoginViewType.getLoginType());
                }
            }
        }
        // Pushed above the default so saved accounts are shown first; without history, the default
        // stays on top.
        List<AccountHistoryBean> loginAccountInfo = HistoryLoginPresenter.getInstance().getLoginAccountInfo();
        if (!loginAccountInfo.isEmpty()) {
            HistoryAccountAuthLoginImpl authLogin = new HistoryAccountAuthLoginImpl(ksLoginViewDisplay);
            authLogin.setAccountHistoryBeanList(loginAccountInfo);
            this.mMainLoginViewTypeStack.push(authLogin);
            this.mSupportLoginType.add(authLogin.getLoginType());
        }

        // Stack.peek throws on an empty stack; the only caller passes a non-null type, so at least
        // one entry is present.
        BaseAuthLogin peekLoginViewType = this.mMainLoginViewTypeStack.peek();
        if (peekLoginViewType != null) {
            peekLoginViewType.loadMainLoginView();
        }

    }

    /**
     * 点击了切换登录，返回下一个登录页面
     */
    public BaseAuthLogin peekSecondLoginViewType() {
        if (mMainLoginViewTypeStack.isEmpty()) {
            return null;
        }

        Stack<BaseAuthLogin> reloadHistoryLogin = new Stack<>();
        BaseAuthLogin currentLoginType = mMainLoginViewTypeStack.pop();
        // The popped view is kept for re-insertion if it is the initial main view, or, when the QR
        // entrance is off and it is the history view, if saved accounts still exist; otherwise it
        // drops out.
        if (KSApiProxy.qrcodeLoginEntranceEnable() || !(currentLoginType instanceof HistoryAccountAuthLoginImpl)) {
            if (currentLoginType == this.mInitMainLoginViewType) {
                reloadHistoryLogin.push(currentLoginType);
            }
        } else {
            if (!HistoryLoginPresenter.getInstance().getLoginAccountInfo().isEmpty()) {
                reloadHistoryLogin.push(currentLoginType);
            }
        }
        // With a single entry, the popped view is returned and the stack is left empty.
        if (mMainLoginViewTypeStack.isEmpty()) {
            return currentLoginType;
        } else {
            // Example with the QR entrance off and saved accounts: [default, history], with
            // history on top, becomes [history, default] and returns default; the next call
            // returns history, so the two alternate. With the entrance on, history is dropped and
            // [default] remains.
            BaseAuthLogin secondLoginType = mMainLoginViewTypeStack.pop();
            while (!reloadHistoryLogin.isEmpty()) {
                mMainLoginViewTypeStack.push(reloadHistoryLogin.pop());
            }
            mMainLoginViewTypeStack.push(secondLoginType);
            return secondLoginType;
        }
    }

    public List<BaseAuthLogin> getSubLoginTypes(KSLoginViewDisplay ksLoginViewDisplay) {
        mSubLoginViewTypes.clear();
        for (String loginTypeStr : mLoginTypeList) {
            if (!mGameSpecifiedLoginList.isEmpty() && !mGameSpecifiedLoginList.contains(loginTypeStr)) {
                continue;
            }
            LoginType loginType = LoginTypeUtil.typeStr2LoginType(loginTypeStr);
            if (loginType == null) {
                continue;
            }
            // Matching is by type name, so a phone view on the stack hides every phone-type entry.
            if (mainLoginTypeContains(loginType)) {
                continue;
            }
            BaseAuthLogin baseAuthLogin = KSCreateOAuthLoginFactory.createAuthLoginType(ksLoginViewDisplay, loginType);
            if (baseAuthLogin == null) {
                continue;
            }
            mSubLoginViewTypes.add(baseAuthLogin);
        }
        // The HashSet collapses duplicate codes and gives the reported string no fixed order.
        Set<String> typeSet = new HashSet<>();
        if (mInitMainLoginViewType != null && mInitMainLoginViewType.getLoginType() != null) {
            typeSet.add(mInitMainLoginViewType.getLoginType().value());
        }
        for (BaseAuthLogin subLoginViewType : mSubLoginViewTypes) {
            typeSet.add(subLoginViewType.getLoginType().value());
            mSupportLoginType.add(subLoginViewType.getLoginType());
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("loginType", TextUtils.join(",", typeSet));
        KSReport.loginReport("allin_sdk_login_type_result", params);


        // The internal list is returned; the next call or clear empties it.
        return mSubLoginViewTypes;
    }

    public boolean mainLoginTypeContains(LoginType loginType) {
        if (loginType == null) {
            return false;
        }
        for (BaseAuthLogin baseAuthLogin : mMainLoginViewTypeStack) {
            // Case-insensitive comparison of type names, not enum identity.
            if (loginType.type().equalsIgnoreCase(baseAuthLogin.getLoginType().type())) {
                return true;
            }
        }
        return false;
    }

    public void changeMainLoginViewType(BaseAuthLogin loginViewType) {
        // push returns its argument, so the pushed view is the one loaded; unlike
        // mainLoginViewTypeStackPush, this does not check for duplicates.
        this.mMainLoginViewTypeStack.push(loginViewType).loadMainLoginView();
    }

    public int getMainLoginViewTypeStackSize() {
        return mMainLoginViewTypeStack.size();
    }

    public Set<LoginType> getSupportLoginType() {
        return mSupportLoginType;
    }

    public void mainLoginViewTypeStackPush(BaseAuthLogin loginViewType) {
        // Duplicates are skipped, judged by equals, and the view is not loaded.
        if (this.mMainLoginViewTypeStack.contains(loginViewType)) {
            return;
        }
        this.mMainLoginViewTypeStack.push(loginViewType);
    }

    public void clear() {
        if (!mMainLoginViewTypeStack.isEmpty()) {
            // Only the top view is finished; the others are just dropped. The game list, the
            // back-end list and the initial main view survive.
            BaseAuthLogin authLogin = mMainLoginViewTypeStack.peek();
            if (authLogin != null) {
                authLogin.finish();
            }
        }
        mMainLoginViewTypeStack.clear();
        mSupportLoginType.clear();
        mSubLoginViewTypes.clear();

    }

}
