/*
 * Fetches the logged-in account's user info from the game host through KwaiHttp and turns the JSON
 * answer into an AllinUserInfo. getInstance hands out one shared manager. requestUserInfo fires
 * the request; on a result of 1 it stores the parsed object in mUserInfo before passing it to the
 * listener. clearUserInfo empties that field. The listener may be null; the request still runs
 * then, and a success still updates the stored info.
 */
package com.teltatra.sdk.allin.channel.ks.user;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;
import com.teltatra.sdk.allin.channel.ks.user.interfaces.QueryUserInfoListener;
import com.teltatra.sdk.allin.channel.ks.user.request.QueryUserInfoRequest;

import org.json.JSONObject;

/**
 * 查询当前登录账号的用户信息（绑定渠道、账号中心信息）。
 * Every call asks the server, so a bind or unbind shows at once; the last answer is kept until
 * logout clears it.
 */
public class KSUserInfoManager {

    private static final String TAG = "KSUserInfoManager";

    /**
     * Only replaced on success. A failed or non-1 answer leaves the previous value in place, so
     * the field can still hold data from an earlier query until clearUserInfo runs.
     */
    private AllinUserInfo mUserInfo;

    private KSUserInfoManager() {
    }

    public static KSUserInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialisation makes that happen exactly once.
     */
    private static class Holder {
        private static final KSUserInfoManager INSTANCE = new KSUserInfoManager();
    }

    /**
     * result 1 gives onSuccess; any other result gives onFailed(result, error_msg); a network
     * failure gives onFailed with the exception's code (-10002).
     */
    public void requestUserInfo(String appId, String gameId, String gameToken, QueryUserInfoListener listener) {
        KwaiHttp.ins().create(QueryUserInfoRequest.class)
                .requestUserInfo(ConstantHOST.getHostGame(), appId, gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // optInt yields 0 when result is missing or not numeric, so such an answer
                        // takes the failure branch with code 0.
                        int result = jsonObject.optInt("result");
                        String errorMsg = jsonObject.optString("error_msg", "");
                        Flog.d(TAG, "requestUserInfo result=" + result);
                        if (result == 1) {
                            AllinUserInfo userInfo = new AllinUserInfo(jsonObject);
                            mUserInfo = userInfo;
                            if (listener != null) {
                                listener.onSuccess(userInfo);
                            }
                        } else if (listener != null) {
                            listener.onFailed(result, errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.e(TAG, "requestUserInfo failed: " + e.getMessage());
                        if (listener != null) {
                            listener.onFailed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * 退出登录时清除
     */
    public void clearUserInfo() {
        mUserInfo = null;
    }
}
