/*
 * Shows the list of sign-in platforms tied to the current account and lets the user bind, unbind
 * or open a web account page. The presenter owns the item data: it is seeded from the user info
 * given to the constructor, and after each successful bind or unbind it is asked to query the user
 * info again. The refreshed list then arrives through loadItemListSuccess and replaces the
 * adapter's contents. Bind and unbind work goes through the shared AccountBindManager singleton.
 * An optional OnAccountManagerListener is told each result and whether it was a bind or an unbind.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinCommonDialog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.channel.ks.account.bind.AccountBindManager;
import com.teltatra.sdk.allin.channel.ks.account.bind.adapters.BindAccountListViewAdapter;
import com.teltatra.sdk.allin.channel.ks.account.bind.beans.BaseItemBean;
import com.teltatra.sdk.allin.channel.ks.account.bind.contracts.AccountManagerContract;
import com.teltatra.sdk.allin.channel.ks.account.bind.interfaces.OnAccountManagerListener;
import com.teltatra.sdk.allin.channel.ks.account.bind.interfaces.OnBinderAccountListener;
import com.teltatra.sdk.allin.channel.ks.account.bind.presenters.AccountManagerPresenter;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.LogoutAndCloseBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.ReportActionBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.SaveScreenshotBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.ShowBindPhoneDialogBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;
import com.teltatra.sdk.allin.channel.ks.webview.WebCookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountManagerView extends KwaiFrameView implements AccountManagerContract.View {
    private static final String TAG = "KSAccountManagerView";

    private final List<BaseItemBean> mBindChannelBeans = new ArrayList<>();

    private BindAccountListViewAdapter mListViewAdapter;

    private final AccountManagerPresenter mPresenter;

    /**
     * The presenter is created and given the user info here, before initView runs, because
     * initView asks it for the starting item list.
     */
    public AccountManagerView(AllinUserInfo userInfo) {
        super(null);
        this.mPresenter = new AccountManagerPresenter(this);
        mPresenter.loadDefaultUserInfo(userInfo);
    }

    /**
     * Optional; while null, bind and unbind results only update this screen and are not forwarded.
     */
    private OnAccountManagerListener mOnAccountManagerListener;


    @Override
    public View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_account_manager_view"), null);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
    }

    @Override
    public void initView() {
        ImageView closeBtn = getRootView().findViewById(ResUtil.getId(getActivity(), "close_btn"));
        closeBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
        ListView listView = getRootView().findViewById(ResUtil.getId(getActivity(), "lv_bind_account"));
        // The adapter starts from the presenter's default list; later refreshes replace its
        // content through loadItemListSuccess rather than building a new adapter.
        mListViewAdapter = new BindAccountListViewAdapter(getActivity(), mPresenter.getDefaultItemList());
        // Items flagged for the bottom button always open the web account page, whatever their
        // bind state; other items unbind when bound and bind when not.
        mListViewAdapter.setOnItemClickListener((position, itemBean) -> {
            boolean isBind = itemBean.isBind();
            LoginType loginType = itemBean.getBindType();
            if (itemBean.isNeedBottomButton()) {
                openPassportAccountManagerH5();
            } else {
                if (isBind) {
                    doUnBindAccount(loginType);
                } else {
                    doBindAccount(loginType);
                }
            }

        });
        listView.setAdapter(mListViewAdapter);
        // Reported on each initView, so once per time the screen is built.
        KSReport.report("allin_sdk_account_mannagement_show", null);
    }

    /**
     * The bind-phone bridge runs a phone-verification-code bind for the web page. On success it
     * refreshes user info, shows a toast and calls the page's bindPhoneCallback with an empty JSON
     * object. Results from this path are not passed to mOnAccountManagerListener, unlike
     * doBindAccount.
     */
    public void openPassportAccountManagerH5() {
        KSReport.report("allin_sdk_account_management_passport_manage_click", null);
        String url = ConstantHOST.getPassportAccountManagerUrl();
        final String title = "星帆通行证";

        final AllinWebViewConfig config = new AllinWebViewConfig.Builder()
                .setUrl(url)
                .setTitle(title)
                .setFloatingTitleBarEnabled(false)
                .addBridge(new ReportActionBridge())
                .addBridge(new SaveScreenshotBridge())
                .addBridge(new LogoutAndCloseBridge())
                .addBridge(new ShowBindPhoneDialogBridge(webView -> {
                    // A bind started from the H5 page is always by phone verification code.
                    LoginType bindType = LoginType.PHONE_VERIFICATION_CODE;
                    // Code 1 is treated as success here, the same as in doBindAccount and
                    // doUnBindAccount; any other code goes to showBinderFailedToast as a bind
                    // failure.
                    AccountBindManager.getInstance().doBindAccount(bindType, (code, msg) -> {
                        if (code == 1) {
                            mPresenter.queryUserInfo();
                            String bindSuccess = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_h5_bind_success");
                            ToastManager.showToast(KSApiProxy.getContext(), bindSuccess);
                            // With no web view, the refresh and toast still happen; only the page
                            // callback is skipped.
                            if (webView != null) {
                                JSONObject resultData = new JSONObject();
                                webView.evaluateJavascript("bindPhoneCallback", resultData, null);
                            }
                        } else {
                            showBinderFailedToast(code, msg, true);
                        }
                    });
                }))
                .addBridgeParameters("getBaseInfo", getBaseInfoParameters())
                .addCookie(WebCookieManager.getDefaultWebCookie())
                .build();

        AllinWebViewManager.getInstance().openWebView(getActivity(), config);
    }

    /**
     * Handed to the page under the "getBaseInfo" bridge name; a new map is built on every call.
     */
    private static Map<String, Object> getBaseInfoParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("host", ConstantHOST.HOST);
        params.put("channel-version", KSApiProxy.getChannelVersion());
        return params;
    }

    /**
     * The bind and unbind clicks are reported by AccountBindManager, once per click.
     */
    private void doUnBindAccount(final LoginType bindType) {
        // Nothing is unbound until the user confirms in the dialog. The keep button is reported as
        // button "1" and only closes the dialog. The confirm button is reported as "0", closes the
        // dialog first and then starts the unbind.
        KSReport.report("allin_sdk_account_unbind_dialog_show", null);
        // 弹出提示， 渠道名称，确认解绑按钮，取消按钮
        String channelName = loginType2ChannelName(bindType);
        String confirmUnbindHintText = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_unbind_confirm_message");
        // The localized template is expected to hold one placeholder for the channel name; for
        // example, a QQ item puts "QQ" into it.
        String message = String.format(confirmUnbindHintText, channelName);
        String title = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_hint_title");
        String retainButtonText = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_cancel");
        String confirmButtonText = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_cancel_bind");
        AllinCommonDialog allinCommonDialog = new AllinCommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(retainButtonText, dialog -> {
                    // 保留账号，关闭窗口
                    Map<String, Object> reportMap = new HashMap<>();
                    reportMap.put("button", "1");
                    KSReport.report("allin_sdk_account_unbind_dialog_click", reportMap);
                    dialog.finish();
                }).setNegativeButton(confirmButtonText, dialog -> {
                    Map<String, Object> reportMap = new HashMap<>();
                    reportMap.put("button", "0");
                    KSReport.report("allin_sdk_account_unbind_dialog_click", reportMap);
                    // 确认解绑，解绑账号，关闭窗口
                    dialog.finish();
                    // On result 1 the list is refreshed and a success toast is shown; other
                    // results get the unbind-failed toast. The listener is told in both cases,
                    // with isBind false.
                    AccountBindManager.getInstance().doUnBindAccount(bindType, new OnBinderAccountListener() {
                        @Override
                        public void onResult(int result, String message) {
                            if (result == 1) {
                                mPresenter.queryUserInfo();
                                String unbindSuccess = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_unbind_success");
                                ToastManager.showToast(KSApiProxy.getContext(), unbindSuccess);
                            } else {
                                showBinderFailedToast(result, message, false);
                            }

                            if (mOnAccountManagerListener != null) {
                                mOnAccountManagerListener.onResult(bindType, false, result, message);
                            }
                        }
                    });
                }).create();
        // The dialog is not a system dialog; it is shown by adding it to the frame view manager on
        // this view's activity.
        KwaiFrameViewManager.getInstance().add(getActivity(), allinCommonDialog);
    }

    /**
     * Both phone login types share one label, and any type not listed falls back to the generic
     * account label.
     */
    private String loginType2ChannelName(LoginType bindType) {
        switch (bindType) {
            case WECHAT:
                return "微信";
            case QQ:
                return "QQ";
            case TapTap:
                return "TapTap";
            case PHONE_VERIFICATION_CODE:
            case PHONE_QUICK_CLICK:
                return "手机号";
            case APP:
                return "快手账号";
            default:
                return "账号";
        }
    }

    /**
     * Mirrors the unbind flow without a confirmation dialog. Success refreshes through the
     * presenter, failure uses the bind-failed toast, and the listener always gets isBind true.
     */
    private void doBindAccount(LoginType bindType) {
        AccountBindManager.getInstance().doBindAccount(bindType, (result, message) -> {
            if (result == 1) {
                mPresenter.queryUserInfo();
                String bindSuccess = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_bind_success");
                ToastManager.showToast(KSApiProxy.getContext(), bindSuccess);
            } else {
                showBinderFailedToast(result, message, true);
            }

            if (mOnAccountManagerListener != null) {
                mOnAccountManagerListener.onResult(bindType, true, result, message);
            }
        });
    }

    /**
     * Together with viewId, this identifies the screen to the frame view manager.
     */
    @Override
    protected String groupId() {
        return "account_manager";
    }

    @Override
    protected String viewId() {
        return "ks_account_manager_view";
    }

    @Override
    protected void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The local list is cleared before the base class tears the view down.
        mBindChannelBeans.clear();
        super.finish();
    }

    @Override
    public void showLoadingView() {
        showLoading(false);
    }

    @Override
    public void dismissLoadingView() {
        dismissLoading();
    }

    @Override
    public void loadItemListSuccess(List<BaseItemBean> itemBeanList) {
        // A result delivered before initView has built the adapter is dropped, not queued.
        if (mListViewAdapter == null) {
            return;
        }
        mListViewAdapter.updateAll(itemBeanList);
        mListViewAdapter.notifyDataSetChanged();
    }

    public void showBinderFailedToast(int result, String message, boolean isBind) {

        // Prefers the most recent activity for the toast and falls back to this view's own
        // activity when that one is not valid.
        Activity activity = KSApiProxy.getLastActivity();
        if (!NoneUtil.isValidActivity(activity)) {
            Flog.d(TAG, "bindFailed activity is null");
            activity = getActivity();
        }
        // Result 10001 shows the cancel text only when binding; for an unbind it shows nothing. A
        // network error always shows the network text. Any other code shows the server message, or
        // the local bind-failed or unbind-failed text when that message is empty.
        if (result == 10001) {
            if (isBind) {
                ToastManager.showToast(activity, LanguageUtil.getString(activity, "allin_teltatra_kssdk_bind_cancel"));
            }
        } else if (result == KwaiNetException.ERROR_NETWORK) {
            ToastManager.showToast(activity, LanguageUtil.getString(activity, "allin_teltatra_kssdk_error_network"));
        } else {
            if (!TextUtils.isEmpty(message)) {
                ToastManager.showToast(activity, message);
            } else {
                // 错误信息为空时显示本地文案
                String messageKey = isBind ? "allin_teltatra_kssdk_bind_failed" : "allin_teltatra_kssdk_unbind_failed";
                ToastManager.showToast(activity, LanguageUtil.getString(activity, messageKey));
            }
        }
    }

    /**
     * 结果回调
     */
    public void setOnBinderAccountListener(OnAccountManagerListener listener) {
        // Replaces any earlier listener; passing null stops forwarding results.
        this.mOnAccountManagerListener = listener;
    }
}
