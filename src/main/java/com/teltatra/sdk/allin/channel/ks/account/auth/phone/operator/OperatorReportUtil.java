/*
 * Sends one quick-login operator result report, tagged with the current implementation's operator
 * type value and a fixed login type of "1".
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator;

import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

public class OperatorReportUtil {
    
    /**
     * 上报快速登录运营商结果
     */
    public static void reportQuickLoginOperatorResult(int result, String msg) {
        HashMap<String, Object> extras = new HashMap<>();
        // The result code is sent as a string, so -10015 becomes "-10015".
        extras.put("result", "" + result);
        extras.put("errorMsg", msg);

        // The operator field is left out when the implementation reports a null type.
        if (OperatorManager.getInstance().getOperatorImpl().getType() != null) {
            extras.put("operator", "" + OperatorManager.getInstance().getOperatorImpl().getType().getValue());
        }
        extras.put("mobile_login_type", "1");
        KSReport.loginReport("allin_sdk_mobile_quick_login_operator_result", extras);
    }
}
