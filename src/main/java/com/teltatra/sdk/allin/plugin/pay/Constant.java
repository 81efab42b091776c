package com.teltatra.sdk.allin.plugin.pay;

/**
 * 快手支付错误码
 */
public class Constant {
    /**
     * 支付成功
     */
    public static final int PAY_SUCCESS = 1;
    /**
     * 支付失败 包括支付取消
     */
    public static final int PAY_FAIL = 10033;
    /**
     * 中途取消支付
     */
    public static final int PAY_FAIL_CANCEL = 10001;
    /**
     * 网络异常，请检查网络
     */
    public static final int PAY_FAIL_NET_ERROR = 10030;
    /**
     * Activity error
     */
    public static final int ERROR_ACTIVITY = 10003;
    /**
     * 支付参数错误
     */
    public static final int PAY_PARAM_ERROR = 10015;
    /**
     * 支付异常退出
     */
    public static final int PAY_ERROR_FINISH = 10032;
    /**
     * 相同订单号
     */
    public static final int PAY_FAIL_CHECK = 10031;
    /**
     * 签名错误
     */
    public static final int PAY_FAIL_SIGN = 10034;
    /**
     * 商户无权限
     */
    public static final int PAY_MERCHANT_PERMISSIONS_DENIED = 10028;
    /**
     * 无效商户
     */
    public static final int PAY_INVALID_MERCHANT = 10029;
    /**
     * 网络超时
     */
    public static final int PAY_FAIL_TIMEOUT = 10025;
    /**
     * Json解析异常
     */
    public static final int PAY_FAIL_JSON = 10026;
    /**
     * 服务器返回异常
     */
    public static final int PAY_FAIL_SERVER = 10024;
    /**
     * 用户未登录
     */
    public static final int PAY_FAIL_UN_LOGIN = 10027;
}
