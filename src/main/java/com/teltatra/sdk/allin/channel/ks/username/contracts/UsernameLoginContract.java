/*
 * Defines the MVP contract for username login and registration. The page implements View, and the
 * Presenter relays its calls to a Model that talks to the server. The two callback types carry the
 * Model's results back.
 */
package com.teltatra.sdk.allin.channel.ks.username.contracts;

/**
 * 用户名密码登录、注册
 */
public class UsernameLoginContract {

    public interface View {
        void showLoadingView();

        void dismissLoadingView();

        /**
         * type 0: 登录完成，token 为 passportToken；type 1: 新设备需短信二次验证，token 为 passport uid，
         * phone 为账号绑定的手机号
         */
        void loginSuccess(String token, int type, String phone);

        void loginFailed(int code, String msg);

        void showRegisterSuccessView(String username, String password, String passportToken);

        void registerFailed(int code, String msg);
    }

    public interface Presenter {
        void login(String username, String password);

        void register(String username, String password);
    }

    public interface Model {
        void login(String username, String password, LoginCallback callback);

        void register(String username, String password, RegisterCallback callback);
    }

    public interface LoginCallback {
        void success(String token, int type, String phone);

        void failed(int code, String msg);
    }

    /**
     * Unlike LoginCallback, this carries no type or phone: a successful registration yields only a
     * passportToken.
     */
    public interface RegisterCallback {
        void success(String passportToken);

        void failed(int code, String msg);
    }
}
