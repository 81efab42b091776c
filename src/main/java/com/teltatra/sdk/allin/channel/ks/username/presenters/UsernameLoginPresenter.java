/*
 * Connects the username login page to UsernameLoginModel. Each call shows the loading view and
 * starts the Model request. On either outcome it dismisses loading before forwarding the result to
 * the matching View method.
 */
package com.teltatra.sdk.allin.channel.ks.username.presenters;

import com.teltatra.sdk.allin.channel.ks.username.contracts.UsernameLoginContract;
import com.teltatra.sdk.allin.channel.ks.username.models.UsernameLoginModel;

/**
 * 用户名密码登录、注册：请求期间显示加载，结果交给页面
 */
public class UsernameLoginPresenter implements UsernameLoginContract.Presenter {

    private final UsernameLoginContract.View mView;
    private final UsernameLoginContract.Model mModel;

    public UsernameLoginPresenter(UsernameLoginContract.View view) {
        mView = view;
        // The Model is always this concrete class; the constructor offers no way to pass another
        // one in.
        mModel = new UsernameLoginModel();
    }

    @Override
    public void login(String username, String password) {
        mView.showLoadingView();
        mModel.login(username, password, new UsernameLoginContract.LoginCallback() {
            @Override
            public void success(String token, int type, String phone) {
                mView.dismissLoadingView();
                mView.loginSuccess(token, type, phone);
            }

            @Override
            public void failed(int code, String msg) {
                // Dismissing first keeps the order the same in every branch: the loading view is
                // gone before the View receives any result.
                mView.dismissLoadingView();
                mView.loginFailed(code, msg);
            }
        });
    }

    @Override
    public void register(String username, String password) {
        mView.showLoadingView();
        mModel.register(username, password, new UsernameLoginContract.RegisterCallback() {
            @Override
            public void success(String passportToken) {
                mView.dismissLoadingView();
                // username and password are captured from the register call, so the success page
                // can show the player the credentials just registered.
                mView.showRegisterSuccessView(username, password, passportToken);
            }

            @Override
            public void failed(int code, String msg) {
                mView.dismissLoadingView();
                mView.registerFailed(code, msg);
            }
        });
    }
}
