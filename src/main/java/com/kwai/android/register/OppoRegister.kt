/*
 * Registers with the Heytap push SDK using a key and secret read from manifest meta-data, and
 * passes itself as the ICallBackResultService so results come back to this object. A successful
 * onRegister sets isOnRegisterCalled and uploads the register id, while failures are logged with
 * text from getErrorMsg. refreshToken uploads the SDK's current register id. Once onRegister has
 * succeeded it does so without checking the id; before that it does so only when the id is
 * non-blank. The remaining callbacks have empty bodies, so their results are dropped.
 */
package com.kwai.android.register

import android.content.Context
import android.content.pm.PackageManager
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.ext.toUndercover
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.pushlog.PushLogger

class OppoRegister(context: Context) : Register(context), ICallBackResultService {

    /**
     * Set only by a successful onRegister and never cleared, so after the first success
     * refreshToken uploads whatever getRegisterID returns, even null or blank.
     */
    private var isOnRegisterCalled = false

    override fun register(): Boolean {
        HeytapPushManager.init(context, false)
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val metaData = info.metaData
        HeytapPushManager.register(
            context,
            metaData.getString("PUSH_OPPO_APP_KEY"),
            metaData.getString("PUSH_OPPO_APP_SECRET"),
            this
        )
        // Returns as soon as the request is sent; the outcome arrives later through onRegister.
        return true
    }

    override fun refreshToken(ignoreRestrict: Boolean) {
        if (isOnRegisterCalled) {
            // This branch skips the blank check made in the else branch.
            TokenManager.uploadToken(Channel.OPPO, HeytapPushManager.getRegisterID(), ignoreRestrict)
        } else {
            val token = HeytapPushManager.getRegisterID()
            if (!token.isNullOrBlank()) {
                TokenManager.uploadToken(Channel.OPPO, HeytapPushManager.getRegisterID(), ignoreRestrict)
            } else {
                PushLogcat.i("KwaiPushSDK", "${Channel.OPPO} refreshToken is not execute! token maybe is null or empty")
                PushLogger.getInternalEvent().logSdkInternalInfo(
                    "tag_info_refresh_token",
                    "${Channel.OPPO} refreshToken is not execute! token maybe is null or empty",
                    "isOnRegisterCalled" to isOnRegisterCalled.toString(),
                    "registerID" to HeytapPushManager.getRegisterID()
                )
            }
        }
    }

    /**
     * Turns Heytap response codes into log text; any code not listed, such as 99, becomes
     * "unknown(99)".
     */
    private fun getErrorMsg(code: Int): String {
        return when (code) {
            0 -> "成功，只表明接口调用成功"
            -1 -> "Service Currently Unavailable  服务不可用，此时请开发者稍候再试"
            -2 -> "Unknown Error"
            11 -> "Insufficient ISV Permissions 无此API调用权限，开发者权限不足"
            12 -> "Http Action Not Allowed HTTP 方法不正确"
            13 -> "App Call Limited 应用调用次数超限，包含调用频率超限"
            14 -> "Invalid App Key 无效的AppKey参数"
            15 -> "Missing App Key 缺少AppKey参数"
            16 -> "Invalid Signature sign校验不通过，无效签名"
            17 -> "Missing Signature 缺少签名参数"
            18 -> "Missing Timestamp 缺少时间戳参数"
            19 -> "Invalid Timestamp 非法的时间戳参数"
            20 -> "Invalid Method 不存在的方法名"
            21 -> "Missing Method 缺少方法名参数"
            22 -> "Missing Version 缺少版本参数"
            23 -> "Invalid Version 非法的版本参数，用户传入的版本号格式错误，必需为数字格式"
            24 -> "Unsupported Version 不支持的版本号，用户传入的版本号没有被提供"
            25 -> "Invalid encoding 编码错误，一般是用户做http请求的时候没有用UTF-8编码请求造成"
            26 -> "IP Black List IP黑名单"
            40 -> "Missing Required Arguments 缺少必选参数 ，API文档中设置为必选的参数是必传的，请仔细核对文档"
            41 -> "Invalid Arguments 参数错误，一般是用户传入参数非法引起的，请仔细检查入参格式、范围是否一一对应"
            else -> "unknown($code)"
        }
    }

    override fun sdkVersion(): String {
        return "3.9.0-beta1"
    }

    /**
     * On code 0 it calls the two-argument uploadToken, while refreshToken also passes
     * ignoreRestrict.
     */
    override fun onRegister(responseCode: Int, registerID: String?) {
        if (responseCode == 0) {
            isOnRegisterCalled = true
            TokenManager.uploadToken(Channel.OPPO, registerID)
        } else {
            // The register id is logged only after passing through toUndercover.
            PushLogcat.e("KwaiPushSDK", "onRegister failed. " + getErrorMsg(responseCode) + " , token =${toUndercover(registerID)}")
            // Null is passed as the throwable because a response code carries no exception.
            PushLogger.getInternalEvent().logSdkInternalError(
                "tag_error_token",
                "${Channel.OPPO} onRegister failed. " + getErrorMsg(responseCode),
                null,
                "responseCode" to responseCode.toString()
            )
        }
    }

    /**
     * Required by ICallBackResultService; this and the following callbacks ignore their results.
     */
    override fun onUnRegister(responseCode: Int) {
    }

    override fun onGetPushStatus(responseCode: Int, status: Int) {
    }

    override fun onGetNotificationStatus(responseCode: Int, status: Int) {
    }

    override fun onError(errorCode: Int, message: String?) {
    }

    override fun onSetPushTime(responseCode: Int, pushTime: String?) {
    }
}
