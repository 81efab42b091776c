/*
 * Drives the login screen that offers a previously used account. It shows one chosen history
 * entry, a popup listing all entries, and a button that logs in again by sending the entry's
 * stored refresh token to the server. The account list comes from setAccountHistoryBeanList.
 * updateLoginBean keeps mAccountHistoryBean, the entry login() will use, in step with the item
 * view, and findMaxLoginCount marks the most-used entry. Deletions are persisted through
 * HistoryLoginPresenter. Network outcomes and account-check failures all leave through
 * callbackLoginResult as a LoginResult whose source is this object.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginHelper;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.views.HistoryAccountsPopupWindow;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.views.LoginAccountHistoryView;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.views.LoginAccountItemView;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.request.LoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.union.UnionPlatformManager;
import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionPlatformGetAccountIdListener;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

// 账户历史登录信息

public class HistoryAccountAuthLoginImpl extends BaseAuthLogin {

    private static final String TAG = "HistoryAccountAuthLoginImpl";

    /**
     * Never returns null: with no list set it hands back a fresh empty LinkedList, so callers can
     * iterate it, but anything added to that list is not kept.
     */
    public List<AccountHistoryBean> getAccountHistoryBeanList() {
        return mAccountHistoryBeanList == null ? new LinkedList<>() : mAccountHistoryBeanList;
    }

    /**
     * The list is held by reference; set it before loadMainLoginView, because initView immediately
     * picks the displayed entry from it.
     */
    public void setAccountHistoryBeanList(List<AccountHistoryBean> accountHistoryBeanList) {
        this.mAccountHistoryBeanList = accountHistoryBeanList;
    }

    private List<AccountHistoryBean> mAccountHistoryBeanList;
    /**
     * Entry that login() will use; updateLoginBean keeps it equal to what the item view shows, and
     * it is null when the list is empty.
     */
    private AccountHistoryBean mAccountHistoryBean;

    /**
     * Open history popup or null; its dismiss listener resets this field, and getHistoryPop
     * exposes it so another instance on the login stack can close it.
     */
    private HistoryAccountsPopupWindow mHistoryPop;

    public HistoryAccountAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public void loadMainLoginView() {
        mMainLoginView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_logintype_history_view"), null);
        // The view is wired up first, then the show event is reported, and loadMainViewFinish is
        // called last.
        initView(mMainLoginView);

        //上报显示
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", 1);
        KSReport.loginReport("allin_sdk_login_history_show", map);

        loadMainViewFinish();
    }

    private LoginAccountItemView mLoginAccountItemView;

    private void initView(View view) {
        mLoginAccountItemView = view.findViewById(ResUtil.getId(view.getContext(), "login_item_view"));
        // Hides the item's own label on the main view; updateLoginBean(null) then shows the first
        // entry of the list, if there is one.
        mLoginAccountItemView.setInvisibleLabel(true);
        updateLoginBean(null);
        ImageView ivMoreAccount = view.findViewById(ResUtil.getId(view.getContext(), "iv_arrow"));
        ivMoreAccount.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                showHistoryView();
                KSReport.loginReport("allin_sdk_login_history_open_click", null);
            }
        });

        TextView tvLoginOther = view.findViewById(ResUtil.getId(view.getContext(), "tv_login_other"));
        tvLoginOther.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                backLoginType();
                KSReport.loginReport("allin_sdk_login_history_othertype_click", null);
            }
        });
        TextView tvLogin = view.findViewById(ResUtil.getId(view.getContext(), "tv_login"));
        tvLogin.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Before logging in, this closes the popup of whichever history login sits on top
                // of the shared login-view stack, which need not be this instance, so its popup is
                // not left open during login.
                Stack<BaseAuthLogin> loginViewTypeStack = LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack();
                if (loginViewTypeStack != null && !loginViewTypeStack.isEmpty()) {
                    BaseAuthLogin topAuthLogin = loginViewTypeStack.peek();
                    if (topAuthLogin instanceof HistoryAccountAuthLoginImpl) {
                        HistoryAccountsPopupWindow historyPop = ((HistoryAccountAuthLoginImpl) topAuthLogin).getHistoryPop();
                        if (historyPop != null) {
                            historyPop.dismiss();
                        }
                    }
                }
                login(false);
            }
        });
    }

    /**
     * 返回除历史登录之外的其他登录方式
     */
    private void backLoginType() {
        // Asks the hosting login view to switch to the other login types, then closes the popup;
        // each step is skipped when its object is null.
        KSLoginViewDisplay loginView = getLoginView();
        if (loginView != null) {
            loginView.backLoginType();
        }
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }
    }

    /**
     * 显示历史登录View
     */
    private void showHistoryView() {
        // Any popup already open is closed first, so mHistoryPop only ever refers to the newest
        // popup.
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }

        // The popup takes the item view's current width, so the item view must already be laid out
        // when the arrow is tapped.
        mHistoryPop = new HistoryAccountsPopupWindow(mLoginAccountItemView.getContext(), mLoginAccountItemView.getWidth(), mLoginAccountItemView);
        mHistoryPop.setOnDismissListenerProxy(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field lets the later null checks treat the popup as closed.
                mHistoryPop = null;
            }
        });
        LoginAccountHistoryView accountContentView = mHistoryPop.getHistoryView();
        accountContentView.setData(mAccountHistoryBeanList);//set data
        accountContentView.setAccountListener(new LoginAccountHistoryView.KwaiHistoryAccountListener() {
            @Override
            public void itemDelete(int position, List<AccountHistoryBean> accountHistoryList) {
                Flog.d(TAG, "itemDelete: position" + position);
                // Persists the list as the popup holds it after the removal, then reselects the
                // first entry of the account list for display and recomputes the most-used label.
                HistoryLoginPresenter.getInstance().updateLoginAccountInfo(accountHistoryList);

                //重新更新首个显示的bean
                updateLoginBean(null);
                KSReport.loginReport("allin_sdk_login_history_detele_complete_click", null);
                // With no accounts left there is nothing to log in with, so the popup closes and
                // the screen falls back to the other login types.
                if (accountHistoryList.isEmpty()) {
                    if (mHistoryPop != null) {
                        mHistoryPop.dismiss();
                    }
                    backLoginType();
                }
            }

            @Override
            public void itemClick(AccountHistoryBean accountHistoryBean) {
                if (accountHistoryBean != null) {
                    Flog.d(TAG, "itemClick:" + accountHistoryBean.getUserName() + " " + accountHistoryBean.getKwaiLoginType());
                    // The tapped entry becomes both the displayed account and the one login() will
                    // use, and then the popup closes.
                    updateLoginBean(accountHistoryBean);
                    hideHistoryView();

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("loginType", accountHistoryBean.getKwaiLoginType());
                    KSReport.loginReport("allin_sdk_login_history_choose_click", map);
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
        // An exception while positioning or showing the popup is printed and swallowed, and in
        // that case the details-show event is not reported.
        try {
            int xOff = 0;
            // showAsDropDown places the popup below its anchor; shifting it up by the anchor's
            // measured height makes it start at the anchor's top edge, covering the item view. For
            // example, a 120-pixel-tall item gives a yOff of -120.
            int yOff = -mLoginAccountItemView.getMeasuredHeight();
            int[] location = new int[2];
            mLoginAccountItemView.getLocationInWindow(location);
            if (mHistoryPop != null) {
                mHistoryPop.showAsDropDown(mLoginAccountItemView, xOff, yOff, Gravity.START);
            }
            KSReport.loginReport("allin_sdk_login_history_details_show", null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 更新登录控件view中的登录数据
     *
     * @param accountHistoryBean 历史登录账户bean
     */
    private void updateLoginBean(AccountHistoryBean accountHistoryBean) {

        // Labels are recomputed on every update, so they follow login-count changes and deletions.
        findMaxLoginCount();

        // A null argument means the first list entry is used. With an empty list the item view
        // keeps its previous content but mAccountHistoryBean becomes null, so login() then shows
        // the no-history toast.
        if (accountHistoryBean == null && !getAccountHistoryBeanList().isEmpty()) {
            accountHistoryBean = getAccountHistoryBeanList().get(0);
        }
        if (accountHistoryBean != null) {
            mLoginAccountItemView.setItemBean(accountHistoryBean, false);
        }
        this.mAccountHistoryBean = accountHistoryBean;
    }


    /**
     * 找到登录次数最多的账户
     */
    private void findMaxLoginCount() {
        List<AccountHistoryBean> accountHistoryBeanList = getAccountHistoryBeanList();
        AccountHistoryBean maxCountBean = null;
        int maxCount = 0;

        // Every label is cleared first, then only the entry with the strictly highest count is
        // marked. Ties go to the earliest entry, and a list whose counts are all zero or less gets
        // no label. For example, counts 2, 5, 5 label the second entry.
        int size = accountHistoryBeanList.size();
        AccountHistoryBean bean;
        for (int i = 0; i < size; i++) {
            bean = accountHistoryBeanList.get(i);
            bean.setShowLabel(false);
            if (bean.getLoginCount() > maxCount) {
                maxCountBean = bean;
                maxCount = bean.getLoginCount();
            }
        }
        if (maxCountBean != null) {
            maxCountBean.setShowLabel(true);
        }
    }

    private void hideHistoryView() {
        Flog.d(TAG, "hideHistoryView:");
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }
    }

    @Override
    public String mainLoginText() {
        return null;
    }

    @Override
    public String drawableIconId() {
        return null;
    }

    @Override
    public int subLoginLayoutId() {
        return 0;
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.HISTORY;
    }

    @Override
    public void login(boolean noUiLogin) {
        Flog.d(TAG, "login");
        // Without a selected entry there is no refresh token to send, so a toast is shown and no
        // result callback fires.
        if (mAccountHistoryBean == null) {
            Context context = KSApiProxy.getContext();
            ToastManager.showToast(context, context.getString(ResUtil.getString(context, "allin_teltatra_kssdk_login_no_history")));
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginType", mAccountHistoryBean.getKwaiLoginType());
        KSReport.loginReport("allin_sdk_login_history_click", map);

        // The entry's stored login type string decides the path: one type first has
        // UnionPlatformManager confirm the device account, and every other type goes straight to
        // the token refresh.
        final LoginType loginType = LoginTypeUtil.transformLoginType(mAccountHistoryBean.getKwaiLoginType());
        if (loginType == LoginType.OPPO) {
            UnionPlatformManager.getInstance().getAccountId(KSApiProxy.getContext(), new OnUnionPlatformGetAccountIdListener() {
                @Override
                public void onResult(String accountId) {
                    // On an empty account id the auto-login data is cleared, the stored entry with
                    // this game id is deleted, and code 10058 is reported instead of refreshing.
                    if (TextUtils.isEmpty(accountId)) {
                        Flog.d(TAG, "accountId is empty");
                        AutoLoginHelper.getInstance().clear();
                        HistoryLoginPresenter.getInstance().deleteLoginAccountInfoByGameID(mAccountHistoryBean.getGameId());
                        callbackLoginResult(10058, "登录信息已过期，请重新登录", null, loginType);
                        return;
                    }

                    // The returned id must equal the one cached in the all_config_channel store;
                    // any difference takes the same clear-and-delete path as an empty id.
                    String cacheAccountId = MMKVUtils.getString("all_config_channel", "union_oppo_account_id", "");
                    Flog.d(TAG, "accountId=" + accountId + ", cacheAccountId=" + cacheAccountId);
                    if (!cacheAccountId.equals(accountId)) {
                        AutoLoginHelper.getInstance().clear();
                        HistoryLoginPresenter.getInstance().deleteLoginAccountInfoByGameID(mAccountHistoryBean.getGameId());
                        callbackLoginResult(10058, "登录信息已过期，请重新登录", null, loginType);
                        return;
                    }

                    refreshToken(loginType);
                }
            });

        } else {
            refreshToken(loginType);
        }
    }

    private void refreshToken(final LoginType loginType) {
        // Game id and token are captured up front, so the callback echoes the values that were
        // actually sent even if mAccountHistoryBean changes meanwhile.
        final String gameID = mAccountHistoryBean.getGameId();
        final String refreshToken = mAccountHistoryBean.getRefreshToken();

        // Both callbacks dismiss the loading view before the result is passed on.
        showLoadingView();
        KwaiHttp.ins().create(LoginRequest.class).refreshToken(ConstantHOST.getHostGame(), KSApiProxy.getAppID(), gameID, refreshToken).subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dismissLoadingView();
                try {
                    // The sent game id and refresh token are added to the response so the
                    // LoginResult built from it carries them; refresh_token is the key
                    // saveLoginAccountInfo reads from a result's raw data.
                    jsonObject.put("game_id", gameID);
                    jsonObject.put("refresh_token", refreshToken);
                } catch (JSONException e) {
                    Flog.d(TAG, "put json exception: " + e);
                }
                // A missing result field reads as 0; the code is passed on unchanged, so the
                // listener decides what counts as success.
                int result = jsonObject.optInt("result");
                String errorMsg = jsonObject.optString("error_msg");
                reportHistoryResult(result);
                callbackLoginResult(result, errorMsg, jsonObject, loginType);
            }

            @Override
            public void onFailure(KwaiNetException e) {
                dismissLoadingView();
                // Transport failures pass the exception's code and message and no server data.
                callbackLoginResult(e.getErrorCode(), e.getMessage(), null, loginType);
            }
        });
    }

    protected void callbackLoginResult(int errorCode, String errorMsg, JSONObject serverData, LoginType loginType) {
        // serverData carries tokens, so only its presence is logged
        Flog.d(TAG, "callbackLoginResult -> " + "code=" + errorCode
                + ", msg=" + errorMsg + ", hasServerData=" + (serverData != null));

        // Without a registered listener the result is dropped.
        if (mAuthLoginResultListener != null) {
            LoginResult result = new LoginResult(errorCode, errorMsg, serverData, loginType);
            result.setAuthLoginSource(this);
            mAuthLoginResultListener.onResult(result);
        }
    }


    private void showLoadingView() {
        KSLoginViewDisplay loginView = getLoginView();
        if (loginView != null) {
            loginView.showLoading(false);
        }
    }

    private void dismissLoadingView() {
        KSLoginViewDisplay loginView = getLoginView();
        if (loginView != null) {
            loginView.dismissLoading();
        }
    }

    public HistoryAccountsPopupWindow getHistoryPop() {
        return mHistoryPop;
    }

    /**
     * Reads mAccountHistoryBean, which login() has already checked for null. The server code maps
     * to a report bucket: 1 stays 1, 100201002 becomes 2, and everything else becomes 3, sent as a
     * string.
     */
    private void reportHistoryResult(int resultCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginType", mAccountHistoryBean.getKwaiLoginType());

        int result = 3;
        if (resultCode == 1) {
            result = 1;
        } else if (resultCode == 100201002) {
            result = 2;
        }

        map.put("result", String.valueOf(result));

        KSReport.loginReport("allin_sdk_login_history_result", map);
    }

}
