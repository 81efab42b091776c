/*
 * appSecret and logger are ignored, unlike in the real SDK.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.teltatra.sdk.allin.standin.StandInSim;

import org.json.JSONObject;

/**
 * Stand-in of China Telecom's one-tap login SDK (cn.com.chinatelecom.account.api.CtAuth): not the
 * real SDK. requestPreLogin answers result 0 with {accessCode, gwAuth, number, expiredTime} for the
 * number the device's SIM reports, else a non-zero result with a msg.
 */
public class CtAuth {

    private static final CtAuth INSTANCE = new CtAuth();
    private Context mContext;
    private String mAppId = "";

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object logger) {
        mContext = context;
        mAppId = appId == null ? "" : appId;
    }

    public boolean isMobileDataEnabled() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * config is ignored and the answer is built on the spot with no carrier network request,
     * unlike the real SDK.
     */
    public void requestPreLogin(Object config, ResultListener listener) {
        String number = StandInSim.number(mContext);
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(number)) {
                json.put("result", 80000);
                json.put("msg", "no phone number or sdk not initialised");
            } else {
                JSONObject data = new JSONObject();
                data.put("accessCode", StandInSim.token(number));
                data.put("gwAuth", "gw-" + number);
                data.put("operatorType", "CT");
                data.put("number", StandInSim.masked(number));
                data.put("expiredTime", 3600);
                json.put("result", 0);
                json.put("msg", "success");
                json.put("data", data);
            }
        } catch (Exception ignored) {
            // org.json only throws on non-finite numbers
        }
        listener.onResult(json.toString());
    }
}
