/*
 * Defines the contract for user-center actions: each subclass returns its action name from
 * getAction and does its work in execute with the web view and URI.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

public abstract class BaseAction {

    /**
     * 获取action名称
     *
     * @return action名称
     */
    public abstract String getAction();

    /**
     * 执行命令
     *
     * @param uri 执行命令时的 uri
     */
    public abstract void execute(AllinWebView allinWebView, Uri uri);

}
