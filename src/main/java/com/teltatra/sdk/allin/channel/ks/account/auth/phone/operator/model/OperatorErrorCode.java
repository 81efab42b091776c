/*
 * Holds the negative int codes that quick-login failures report, from -10010 to -10017, and turns
 * a code and message into a JSON string for callers that pass errors as text.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import org.json.JSONObject;

/**
 * 快速登录错误码
 */
public class OperatorErrorCode {
    private static final String TAG = "OperatorErrorCode";
    
    /**
     * 参数错误
     */
    public static final int ERROR_CODE_PARAM_INVALID = -10010;
    
    /**
     * sdk 已释放
     */
    public static final int ERROR_CODE_HAS_RELEASE = -10011;
    
    /**
     * 运营商sdk返回结果为空
     */
    public static final int ERROR_CODE_RESPONSE_IS_NULL = -10012;
    
    /**
     * 免密登录失败
     */
    public static final int ERROR_CODE_PWFREE_LOGIN_FAILED = -10013;
    
    /**
     * 运营商sdk异常
     */
    public static final int ERROR_CODE_EXCEPTION = -10014;

    /**
     * 非运营商卡
     */
    public static final int ERROR_CODE_NO_OPERATOR = -10015;

    /**
     * 无获取手机信息的权限
     */
    public static final int ERROR_CODE_NO_PHONE_STATE_PERMISSION = -10016;

    /**
     * 设备不支持当前运营商网络
     */
    public static final int ERROR_CODE_MOBILE_UNABLE = -10017;

    /**
     * 组装json字符串
     */
    public static String toErrorMsg(int errorCode, String errorMsg) {
        // Example: toErrorMsg(-10015, "operator not support") gives
        // {"errorCode":-10015,"errorMsg":"operator not support"}. A null message leaves out the
        // errorMsg key, since JSONObject.put with a null value removes the key. If put throws, the
        // exception is logged and whatever was added so far is still serialized.
        JSONObject result = new JSONObject();
        try {
            result.put("errorCode", errorCode);
            result.put("errorMsg", errorMsg);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }

        return result.toString();
    }
}
