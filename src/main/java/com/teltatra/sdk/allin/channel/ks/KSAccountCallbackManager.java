/*
 * Keeps one process-wide list of account listeners and passes logout and logoff events to each of
 * them. Registration and removal lock the manager. Dispatch holds the lock only long enough to
 * copy the list and then calls the listeners outside it. A listener may therefore register or
 * unregister during a callback without hitting a ConcurrentModificationException or a lock held by
 * the dispatching thread.
 */
package com.teltatra.sdk.allin.channel.ks;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号事件分发：退出登录与注销结果。游戏经 IKSAccountManager.addAccountListener 注册，
 * SDK 内部页面（用户中心、切换账号）也在此注册。
 */
public class KSAccountCallbackManager {

    private static final String TAG = "KSAccountCallbackManager";

    private final List<AccountListenerImpl> mListeners = new ArrayList<>();

    private KSAccountCallbackManager() {
    }

    public static KSAccountCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Lazy holder: the instance is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final KSAccountCallbackManager INSTANCE = new KSAccountCallbackManager();
    }

    public synchronized void registerLoginListener(AccountListenerImpl listener) {
        // Null listeners and listeners already in the list are ignored, so registering the same
        // listener twice still gives one call per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unRegisterLoginListener(AccountListenerImpl listener) {
        // Removing a listener that is not registered, or null, leaves the list unchanged.
        mListeners.remove(listener);
    }

    /**
     * Listeners are called on a copy, because one may unregister itself inside onLogout.
     */
    public void onLogout() {
        Flog.d(TAG, "onLogout");
        for (AccountListenerImpl listener : snapshot()) {
            listener.onLogout();
        }
    }

    public void onLogoffResult(LogoffResult logoffResult) {
        Flog.d(TAG, "onLogoffResult " + logoffResult);
        for (AccountListenerImpl listener : snapshot()) {
            listener.onLogoffResult(logoffResult);
        }
    }

    private synchronized List<AccountListenerImpl> snapshot() {
        return new ArrayList<>(mListeners);
    }

    /**
     * 账号事件监听，按需覆写
     */
    public static class AccountListenerImpl {

        /**
         * 已退出登录
         */
        public void onLogout() {
        }

        /**
         * 注销结果，code 1 为注销成功
         */
        public void onLogoffResult(LogoffResult logoffResult) {
        }
    }
}
