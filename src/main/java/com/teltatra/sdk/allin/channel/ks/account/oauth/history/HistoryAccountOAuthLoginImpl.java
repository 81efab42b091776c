/*
 * Logs in with a remembered account. The main view shows one account row, a dropdown popup lists
 * all stored accounts, and the login button exchanges the selected account's refresh token with
 * the game host. The list is expected from setAccountHistoryBeanList before loadMainLoginView,
 * because initView immediately picks a default account from it. mAccountHistoryBean holds the
 * current selection, shared by the popup callbacks and login, and mHistoryPop holds the open popup
 * until its dismiss listener clears it. Most user steps are reported as analytics events.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.history;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.beans.OAuthLoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.account.oauth.history.views.HistoryAccountsPopupWindow;
import com.teltatra.sdk.allin.channel.ks.account.oauth.history.views.LoginAccountHistoryView;
import com.teltatra.sdk.allin.channel.ks.account.oauth.history.views.LoginAccountItemView;
import com.teltatra.sdk.allin.channel.ks.account.request.LoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史账号登录
 */
public class HistoryAccountOAuthLoginImpl extends BaseOAuthLogin {

    private final static String TAG = "HistoryAccountAuthLoginImpl";

    /**
     * Stored by reference; the same reference is handed to the popup's history view in
     * showHistoryView.
     */
    private List<AccountHistoryBean> mAccountHistoryBeanList;
    private LoginAccountItemView mLoginAccountItemView;
    /**
     * The account the login button uses. It is null when the list is empty, and login then only
     * shows a toast.
     */
    private AccountHistoryBean mAccountHistoryBean;

    /**
     * Set when a popup is built; its dismiss listener resets it to null.
     */
    private HistoryAccountsPopupWindow mHistoryPop;

    public HistoryAccountOAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    public void setAccountHistoryBeanList(List<AccountHistoryBean> accountHistoryBeanList) {
        this.mAccountHistoryBeanList = accountHistoryBeanList;
    }

    public List<AccountHistoryBean> getAccountHistoryBeanList() {
        // A null list reads as a new empty list, so callers can iterate without null checks.
        // Anything added to that returned list is not kept.
        return mAccountHistoryBeanList == null ? new LinkedList<AccountHistoryBean>() : this.mAccountHistoryBeanList;
    }

    @Override
    public void loadMainLoginView() {
        // The view is inflated without a parent. initView runs before loadMainViewFinish, so the
        // default account is already in the row when loading is marked finished.
        mMainLoginView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_logintype_history_view"), null);
        initView(mMainLoginView);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("result", 1);
        KSReport.loginReport("allin_sdk_login_history_show", paramsMap);
        loadMainViewFinish();
    }

    private void initView(View view) {
        mLoginAccountItemView = view.findViewById(ResUtil.getId(view.getContext(), "login_item_view"));
        mLoginAccountItemView.setInvisibleLabel(true);
        // Selects the first account as default and marks the account with the most logins with the
        // label.
        updateLoginBean(null);

        view.findViewById(ResUtil.getId(view.getContext(), "iv_arrow")).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showHistoryView();
                KSReport.loginReport("allin_sdk_login_history_open_click", null);
            }
        });

        view.findViewById(ResUtil.getId(view.getContext(), "tv_login_other")).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                backLoginType();
                KSReport.loginReport("allin_sdk_login_history_othertype_click", null);
            }
        });

        view.findViewById(ResUtil.getId(view.getContext(), "tv_login")).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                /**
                 * 在账号历史中点击登录列表，关闭切换账号列表弹窗
                 */
                Stack<BaseOAuthLogin> loginViewStack = LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack();
                // The popup dismissed here belongs to whichever history login is on top of the
                // shared display stack, which may be another instance. Login then runs on this
                // instance with noUiLogin false.
                if (loginViewStack != null && !loginViewStack.isEmpty()) {
                    BaseOAuthLogin loginView = loginViewStack.peek();
                    if (loginView instanceof HistoryAccountOAuthLoginImpl) {
                        if (((HistoryAccountOAuthLoginImpl) loginView).getHistoryPop() != null) {
                            ((HistoryAccountOAuthLoginImpl) loginView).getHistoryPop().dismiss();
                        }
                    }
                }
                login(false);
            }
        });
    }

    /**
     * 切换登录面板
     */
    private void backLoginType() {
        // Returns the display to the login-type chooser and closes this instance's popup if one is
        // open.
        KSLoginViewDisplay loginView = getLoginView();
        if (loginView != null) {
            loginView.backLoginType();
        }
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }
    }

    /**
     * 显示历史账号列表
     */
    private void showHistoryView() {
        // Any existing popup is dismissed before a new one is built.
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }
        // The popup takes the width of the account row, so the list lines up with it.
        mHistoryPop = new HistoryAccountsPopupWindow(mLoginAccountItemView.getContext(), mLoginAccountItemView.getWidth(), mLoginAccountItemView);
        mHistoryPop.setOnDismissListenerProxy(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHistoryPop = null;
            }
        });
        LoginAccountHistoryView historyView = mHistoryPop.getHistoryView();
        historyView.setData(mAccountHistoryBeanList);
        historyView.setAccountListener(new LoginAccountHistoryView.KwaiHistoryAccountListener() {

            @Override
            public void itemDelete(int position, List<AccountHistoryBean> list) {
                Flog.d(TAG, "itemDelete: position" + position);
                // 删除
                HistoryLoginPresenter.getInstance().updateLoginAccountInfo(list);
                updateLoginBean(null);
                KSReport.loginReport("allin_sdk_login_history_detele_complete_click", null);
                // Once the last account is deleted, the popup closes before the display switches
                // away.
                if (list.isEmpty()) {
                    if (mHistoryPop != null) {
                        mHistoryPop.dismiss();
                    }
                    // 没有历史登录账号，跳转到登录界面
                    backLoginType();
                }
            }

            @Override
            public void itemClick(AccountHistoryBean accountData) {
                // A chosen account becomes the login selection and the popup closes; a null item
                // is ignored.
                if (accountData != null) {
                    Flog.d(TAG, "itemClick:" + accountData.getUserName() + " " + accountData.getKwaiLoginType());
                    updateLoginBean(accountData);
                    hideHistoryView();
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("loginType", accountData.getKwaiLoginType());
                    KSReport.loginReport("allin_sdk_login_history_choose_click", paramsMap);
                }
            }

            @Override
            public void otherAccountLogin() {
                backLoginType();
                if (mHistoryPop != null) {
                    mHistoryPop.dismiss();
                }
            }

            @Override
            public void finish() {
                if (mHistoryPop != null) {
                    mHistoryPop.dismiss();
                }
            }
        });
        try {
            // 在账号条目位置弹出列表
            int[] location = new int[2];
            // A negative offset equal to the row's measured height lifts the dropdown so it opens
            // over the row. Any exception while showing is printed and swallowed.
            int pixelsOffset = -mLoginAccountItemView.getMeasuredHeight();
            mLoginAccountItemView.getLocationInWindow(location);
            if (mHistoryPop != null) {
                mHistoryPop.showAsDropDown(mLoginAccountItemView, 0, pixelsOffset, Gravity.START);
            }
            KSReport.loginReport("allin_sdk_login_history_details_show", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认显示历史第一个帐号
     */
    private void updateLoginBean(AccountHistoryBean accountHistoryBean) {
        // The label is recomputed first, and a null argument falls back to the first list entry.
        // For example, after the selected account is deleted, the new head of the list is
        // selected. The row is redrawn only for a non-null bean, so with an empty list it keeps
        // its old content while the selection becomes null.
        findMaxLoginCount();
        if (accountHistoryBean == null && !getAccountHistoryBeanList().isEmpty()) {
            accountHistoryBean = getAccountHistoryBeanList().get(0);
        }
        if (accountHistoryBean != null) {
            mLoginAccountItemView.setItemBean(accountHistoryBean, false);
        }
        mAccountHistoryBean = accountHistoryBean;
    }

    /**
     * 标记登录次数最多的为常用登录方式
     */
    private void findMaxLoginCount() {
        // Clears every label, then marks the first account with the strictly highest login count.
        // Ties keep the earlier entry, and if every count is 0 or less no account is marked. For
        // example, counts 3, 5, 5 mark the second account.
        List<AccountHistoryBean> accountHistoryBeanList = getAccountHistoryBeanList();
        int max = 0;
        AccountHistoryBean maxLoginBean = null;
        for (int i = 0; i < accountHistoryBeanList.size(); i++) {
            AccountHistoryBean accountHistoryBean = accountHistoryBeanList.get(i);
            accountHistoryBean.setShowLabel(false);
            if (accountHistoryBean.getLoginCount() > max) {
                max = accountHistoryBean.getLoginCount();
                maxLoginBean = accountHistoryBean;
            }
        }
        if (maxLoginBean != null) {
            maxLoginBean.setShowLabel(true);
        }

    }

    private void hideHistoryView() {
        Flog.d(TAG, "hideHistoryView:");
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.HISTORY;
    }

    @Override
    public void login(boolean noUiLogin) {
        Flog.d(TAG, "login");
        // With no selected account, only a toast is shown and no listener is called.
        if (mAccountHistoryBean == null) {
            Context context = KSApiProxy.getContext();
            ToastManager.showToast(context, context.getString(ResUtil.getString(context, "allin_teltatra_kssdk_login_no_history")));
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("loginType", mAccountHistoryBean.getKwaiLoginType());
        KSReport.loginReport("allin_sdk_login_history_click", paramsMap);

        // The stored login type is converted, and the result carries it instead of HISTORY.
        final LoginType loginType = LoginTypeUtil.transformLoginType(mAccountHistoryBean.getLoginType());
        final String gameId = mAccountHistoryBean.getGameId();
        final String refreshToken = mAccountHistoryBean.getRefreshToken();
        showLoadingView();
        // Sends the stored game ID and refresh token to the game host to log in again.
        KwaiHttp.ins().create(LoginRequest.class).refreshToken(ConstantHOST.getHostGame(), KSApiProxy.getAppID(), gameId, refreshToken).subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                dismissLoadingView();
                try {
                    // Adds the game ID and refresh token to the response so listeners get them
                    // with the server data; a put failure is only printed.
                    jsonResponse.put("game_id", gameId);
                    jsonResponse.put("refresh_token", refreshToken);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                int result = jsonResponse.optInt("result");
                String msg = jsonResponse.optString("error_msg");
                reportHistoryResult(result);
                callbackLoginResult(result, msg, jsonResponse, loginType);
            }

            @Override
            public void onFailure(KwaiNetException e) {
                dismissLoadingView();
                // A network failure reaches the listener but is not reported to analytics, unlike
                // a server answer.
                callbackLoginResult(e.getErrorCode(), e.getMessage(), null, loginType);
            }
        });
    }

    /**
     * Unlike the third-party variant, this sets no noUiLogin flag, and the result type is the
     * account's original login type, not HISTORY.
     */
    protected void callbackLoginResult(int code, String msg, JSONObject serverData, LoginType loginType) {
        Flog.d(TAG, "callbackLoginResult -> code=" + code + ", msg=" + msg + ", serverData=" + serverData);
        if (mAuthLoginResultListener != null) {
            OAuthLoginResult loginResult = new OAuthLoginResult(code, msg, serverData, loginType);
            loginResult.setAuthLoginSource(this);
            mAuthLoginResultListener.onResult(loginResult);
        }
    }

    private void showLoadingView() {
        if (getLoginView() != null) {
            getLoginView().showLoading(false);
        }
    }

    private void dismissLoadingView() {
        if (getLoginView() != null) {
            getLoginView().dismissLoading();
        }
    }

    /**
     * Returns 0 here and null in the next two methods: this login type supplies no sub-layout,
     * icon or main-button text.
     */
    @Override
    public int subLoginLayoutId() {
        return 0;
    }

    @Override
    public String drawableIconId() {
        return null;
    }

    @Override
    public String mainLoginText() {
        return null;
    }

    /**
     * Public so that another instance's login button can close this instance's popup.
     */
    public HistoryAccountsPopupWindow getHistoryPop() {
        return mHistoryPop;
    }


    private void reportHistoryResult(int result) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("loginType", mAccountHistoryBean.getLoginType());
        // Maps the server result to a string report value: 100201002 gives "2", 1 gives "1", and
        // anything else gives "3", so a result of 0 reports "3". The login type sent is the raw
        // stored value, not the converted one.
        paramsMap.put("result", String.valueOf(result == 100201002 ? 2 : (result == 1 ? 1 : 3)));
        KSReport.loginReport("allin_sdk_login_history_result", paramsMap);
    }
}
