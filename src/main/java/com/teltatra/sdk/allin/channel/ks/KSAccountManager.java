/*
 * Implements the game-facing account API by handing each call to another component. Login, logout,
 * logoff, the account pages and the session getters go to the KSOAuthLoginManager singleton.
 * Binding and unbinding go to AccountBindManager, QR scanning goes to a ScanQrcodeManager owned by
 * this instance, and listeners go to KSAccountCallbackManager. The only state kept here is the
 * last game login callback and the scanner. The two-argument login therefore reaches the game only
 * when it is called on the same instance that handled a three-argument login.
 */
package com.teltatra.sdk.allin.channel.ks;

import android.app.Activity;

import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.bind.AccountBindManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IScanQrcodeListener;
import com.teltatra.sdk.allin.channel.ks.interfaces.BindAccountCallback;
import com.teltatra.sdk.allin.channel.ks.interfaces.IKSAccountManager;
import com.teltatra.sdk.allin.channel.ks.interfaces.LoginCallback;
import com.teltatra.sdk.allin.channel.ks.interfaces.UnbindAccountCallback;
import com.teltatra.sdk.allin.channel.ks.scan_qrcode.ScanQrcodeManager;

/**
 * 游戏账号接口的实现，转交 KSOAuthLoginManager、AccountBindManager 与 ScanQrcodeManager。
 */
public class KSAccountManager implements IKSAccountManager {

    /**
     * The game's callback from the last three-argument login. The two-argument login (the panel's
     * QR button) reuses it, so its result still reaches the game.
     */
    private LoginCallback mLoginCallback;

    /**
     * Created together with the manager, so every scanQRCode call on this instance goes through
     * the same scanner.
     */
    private final ScanQrcodeManager mScanQrcodeManager = new ScanQrcodeManager();

    @Override
    public void login(Activity activity, Object loginType, LoginCallback callback) {
        // The callback is also passed straight through below; the stored copy is used only by
        // later two-argument logins.
        mLoginCallback = callback;
        KSOAuthLoginManager.getInstance().login(activity, loginType, callback);
    }

    @Override
    public void login(Activity activity, Object loginType) {
        // If no three-argument login has run on this instance yet, mLoginCallback is still null,
        // and null is what gets passed on.
        KSOAuthLoginManager.getInstance().login(activity, loginType, mLoginCallback);
    }

    @Override
    public void logout() {
        // Always passes true; this API offers no way to choose the other value.
        KSOAuthLoginManager.getInstance().logout(true);
    }

    @Override
    public void logoff() {
        KSOAuthLoginManager.getInstance().logoff();
    }

    @Override
    public void showUserCenter(Activity activity) {
        KSOAuthLoginManager.getInstance().showUserCenter(activity);
    }

    @Override
    public void showAccountManager() {
        KSOAuthLoginManager.getInstance().showAccountManager();
    }

    @Override
    public void showMultiLogin() {
        KSOAuthLoginManager.getInstance().showMultiLogin();
    }

    @Override
    public void bindAccount(String loginType, BindAccountCallback callback) {
        AccountBindManager.getInstance().bindAccount(loginType, callback);
    }

    @Override
    public void unbindAccount(String loginType, UnbindAccountCallback callback) {
        AccountBindManager.getInstance().unbindAccount(loginType, callback);
    }

    @Override
    public void scanQRCode(IScanQrcodeListener listener) {
        mScanQrcodeManager.scanQrcode(listener);
    }

    @Override
    public String getGameId() {
        return KSOAuthLoginManager.getInstance().getGameId();
    }

    @Override
    public String getGameToken() {
        return KSOAuthLoginManager.getInstance().getGameToken();
    }

    @Override
    public String getUid() {
        return KSOAuthLoginManager.getInstance().getUid();
    }

    @Override
    public boolean isLogin() {
        // Answers with KSOAuthLoginManager's isLoginSuccess; no login state is kept in this class.
        return KSOAuthLoginManager.getInstance().isLoginSuccess();
    }

    @Override
    public void addAccountListener(KSAccountCallbackManager.AccountListenerImpl listener) {
        // Game listeners join the same list as the SDK's own pages and are called in registration
        // order along with them.
        KSAccountCallbackManager.getInstance().registerLoginListener(listener);
    }

    @Override
    public void removeAccountListener(KSAccountCallbackManager.AccountListenerImpl listener) {
        KSAccountCallbackManager.getInstance().unRegisterLoginListener(listener);
    }
}
