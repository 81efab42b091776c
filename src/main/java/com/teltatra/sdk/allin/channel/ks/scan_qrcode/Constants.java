/*
 * Holds the log tag, login type name, result codes and QR token prefix used by the scan-to-login
 * flow.
 */
package com.teltatra.sdk.allin.channel.ks.scan_qrcode;

/**
 * 扫码登录相关常量
 */
public class Constants {
    public static final String TAG = "ScanQrcode";

    //登录类型：扫码登录
    public static final String LOGIN_TYPE_QR_CODE = "qrcode";

    public static final int CODE_TOKEN_INVALID = 10004; // 未登录，缺少游戏token
    /**
     * Only CODE_SUCCESS means success; the other codes here report a failure or a cancellation to
     * IScanQrcodeListener.onResult.
     */
    public static final int CODE_SUCCESS = 1;           // 扫码成功
    public static final int CODE_USER_CANCEL = 10001;   // 取消扫码
    public static final int CODE_LOGIN_JSON_PARSE_ERROR = 10038;     // 扫码-JSON解析失败
    public static final int CODE_OPEN_SCAN_PAGE_FAILURE = 10039;     // 打开扫码页面失败
    public static final int CODE_SCAN_RESULT_FAILURE = 10040;        // 扫码结果无效

    //发起扫码登录时，使用二维码字符串的前缀
    public static final String KEY_QR_TOKEN = "qr_token=";
}
