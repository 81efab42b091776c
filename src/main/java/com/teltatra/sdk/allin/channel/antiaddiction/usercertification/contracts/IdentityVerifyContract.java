/*
 * Groups the three roles of the real-name verification screen. The View shows loading and receives
 * results, and the Presenter takes the user's input. The Model sends the request and reports back
 * through VerifyCallback with a code and a message.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.contracts;

/**
 * 实名认证：身份证 + 姓名，或支付宝授权
 */
public class IdentityVerifyContract {

    public interface View {
        void showLoadingView();

        void dismissLoadingView();

        void identityCardVerifyResult(int code, String msg);

        void alipayVerifyResult(int code, String msg);
    }

    public interface Presenter {
        void identityCardVerify(String gameId, String gameToken, String cardNo, String name);

        /**
         * The auth code comes first here, unlike identityCardVerify, where the game id and token
         * lead.
         */
        void alipayVerify(String authCode, String gameId, String gameToken);
    }

    public interface Model {
        void requestIdentityCardVerify(String gameId, String gameToken, String cardNo, String name, VerifyCallback callback);

        void requestAlipayVerify(String authCode, String gameId, String gameToken, VerifyCallback callback);
    }

    /**
     * code 1 为认证成功
     */
    public interface VerifyCallback {
        void onResult(int code, String msg);
    }
}
