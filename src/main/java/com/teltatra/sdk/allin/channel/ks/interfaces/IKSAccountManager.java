/*
 * Declares the account operations a game calls. These are login as a panel, with a fixed type or
 * with a filtered list; logout and logoff; the user-centre and account pages; bind and unbind; QR
 * authorisation; session getters; and listener registration. Results come back asynchronously,
 * through the passed callbacks or the registered AccountListenerImpl listeners.
 */
package com.teltatra.sdk.allin.channel.ks.interfaces;

import android.app.Activity;

import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IScanQrcodeListener;

/**
 * 游戏使用的账号接口，由 KSSDK.getAccountManager() 取得。
 */
public interface IKSAccountManager {

    /**
     * 登录。loginType 为 null 时展示登录面板；为登录方式字符串（如 "visitor"、"phone"）时直接使用该方式；
     * 为字符串列表时面板只展示列表中的方式。callback 会被保存，供之后的两参数登录复用。
     */
    void login(Activity activity, Object loginType, LoginCallback callback);

    /**
     * 以上一次传入的回调登录（例如面板上的扫码登录按钮）
     */
    void login(Activity activity, Object loginType);

    /**
     * 退出登录，并通知 {@link #addAccountListener} 注册的监听
     */
    void logout();

    /**
     * 注销账号，结果经 AccountListenerImpl.onLogoffResult 返回
     */
    void logoff();

    void showUserCenter(Activity activity);

    void showAccountManager();

    void showMultiLogin();

    /**
     * The result arrives through the BindAccountCallback rather than as a return value.
     */
    void bindAccount(String loginType, BindAccountCallback callback);

    void unbindAccount(String loginType, UnbindAccountCallback callback);

    /**
     * 扫描其他设备上的登录二维码，用当前登录态授权
     */
    void scanQRCode(IScanQrcodeListener listener);

    String getGameId();

    String getGameToken();

    String getUid();

    boolean isLogin();

    /**
     * 注册退出登录、注销结果的监听
     */
    void addAccountListener(KSAccountCallbackManager.AccountListenerImpl listener);

    /**
     * Pairs with addAccountListener; pass the same instance that was added.
     */
    void removeAccountListener(KSAccountCallbackManager.AccountListenerImpl listener);
}
