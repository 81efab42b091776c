/*
 * Page that shows the freshly registered username and password and closes on the enter-game button
 * or the back key. Both paths go through closeView. closeView finishes the view and then calls the
 * optional close listener, so the opener is notified after the page is finished.
 */
package com.teltatra.sdk.allin.channel.ks.username.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;

/**
 * 用户名注册成功：展示账号和密码，玩家确认后进入游戏（关闭时通知监听者）
 */
public class UsernameRegisterSuccessView extends KwaiFrameView {

    private final String mUsername;
    private final String mPassword;
    private OnViewCloseListener mViewCloseListener;

    public UsernameRegisterSuccessView(Bundle bundle) {
        super(bundle);
        // A null bundle or a missing key gives an empty string, so the text views never receive
        // null.
        mUsername = bundle == null ? "" : bundle.getString("username", "");
        mPassword = bundle == null ? "" : bundle.getString("password", "");
    }

    @Override
    protected String groupId() {
        return "login";
    }

    @Override
    protected String viewId() {
        return "username_register_success";
    }

    @Override
    protected View onCreateRootView() {
        // The layout and the view ids below are fetched by their string names through ResUtil.
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(),
                "allin_teltatra_login_username_register_success"), null);
    }

    @Override
    protected void initView() {
        ((TextView) getRootView().findViewById(ResUtil.getId(getActivity(), "tv_register_username"))).setText(mUsername);
        ((TextView) getRootView().findViewById(ResUtil.getId(getActivity(), "tv_register_password"))).setText(mPassword);
        getRootView().findViewById(ResUtil.getId(getActivity(), "btn_enter_game")).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                closeView();
            }
        });
    }

    /**
     * 返回键与“进入游戏”相同：账号已注册，只能进入游戏
     */
    @Override
    protected void onBackPressed() {
        closeView();
    }

    private void closeView() {
        finish();
        // The listener is optional and runs only after finish, once the page is already closing.
        if (mViewCloseListener != null) {
            mViewCloseListener.onClose();
        }
    }

    /**
     * The field is read at close time, so a listener set after the page has closed is never
     * called.
     */
    public void setViewCloseListener(OnViewCloseListener viewCloseListener) {
        mViewCloseListener = viewCloseListener;
    }

    public interface OnViewCloseListener {
        void onClose();
    }
}
