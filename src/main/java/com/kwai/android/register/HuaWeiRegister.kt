/*
 * Registers with the HMS push service and passes its token to TokenManager for upload. register
 * checks that HMS is available and, if it is, calls refreshToken. refreshToken reads the app id
 * through getAppId and stops early when that id is 0. The token is fetched in a coroutine on
 * Dispatchers.IO, so register returns before any token exists. A blank result is left to arrive
 * through onNewToken in HuaweiPushMessageService, and ignoreRestrict is stored on that service
 * before the fetch.
 */
package com.kwai.android.register

import android.content.Context
import android.content.pm.PackageManager
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.kwai.android.api.launch
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.pushlog.PushLogger
import com.velbeno.gifshow.push.huawei.HuaweiPushMessageService
import kotlinx.coroutines.Dispatchers

class HuaWeiRegister(context: Context) : Register(context) {

    companion object {
        private const val META_KEY = "com.huawei.hms.client.appid"

        /**
         * Returns the app id from manifest meta-data, or 0 when it cannot be read, because the
         * catch below swallows every failure, including a null metaData bundle.
         */
        fun getAppId(context: Context): Long {
            var appId = 0L
            try {
                val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val metaData = info.metaData
                // Bundle.getInt yields 0 when the key is absent or holds a string, which sends
                // control to the string branch.
                appId = metaData.getInt(META_KEY).toLong()
                if (appId == 0L) {
                    // the meta-data may hold the app id as a string of the form "appid=<id>"
                    val appIdStr: String = metaData.getString(META_KEY, "appid=0")
                    // For "appid=12345", split gives ["appid", "12345"] and index 1 parses to
                    // 12345. A value with no "=" throws here, the catch swallows it, and appId
                    // stays 0.
                    appId = appIdStr.split("=")[1].toLong()
                }
            } catch (e: Throwable) {
            }
            return appId
        }
    }

    override fun register(): Boolean {
        val resultCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context)
        // 0 means Huawei Mobile Services are available
        if (resultCode == 0) {
            refreshToken(false)
            // True means only that the fetch was launched, not that a token was obtained.
            return true
        }
        return false
    }

    override fun refreshToken(ignoreRestrict: Boolean) {
        val appId = getAppId(context)
        if (appId == 0L) {
            PushLogcat.i(
                "KwaiPushSDK",
                "${Channel.HUAWEI} refreshToken is not execute! appid is 0 ignoreRestrict:$ignoreRestrict"
            )
            PushLogger.getInternalEvent().logSdkInternalInfo(
                "tag_info_refresh_token",
                "${Channel.HUAWEI} refreshToken is not execute! appid is 0",
                "ignoreRestrict" to ignoreRestrict.toString()
            )
            return
        }

        Dispatchers.IO.launch {
            // Any exception from the HMS calls ends up in onFailure and is logged rather than
            // escaping the coroutine.
            runCatching {
                HuaweiPushMessageService.setIgnoreRestrict(ignoreRestrict)
                PushLogcat.i("KwaiPushSDK", "${Channel.HUAWEI} getToken is called ignoreRestrict:$ignoreRestrict")
                val instance = HmsInstanceId.getInstance(context)
                val token = instance.getToken(appId.toString(), "HCM")
                if (!token.isNullOrBlank()) {
                    TokenManager.uploadToken(Channel.HUAWEI, token, ignoreRestrict)
                    // The flag is reset only after an upload; on a blank token or a thrown error
                    // it keeps the value set above.
                    HuaweiPushMessageService.setIgnoreRestrict(false)
                } else {
                    PushLogcat.i(
                        "KwaiPushSDK",
                        "${Channel.HUAWEI} token should callback from onNewToken method. ignoreRestrict:$ignoreRestrict"
                    )
                }
            }.onFailure { throwable ->
                PushLogcat.e(
                    "KwaiPushSDK",
                    "refreshToken getToken throw an error ignoreRestrict:$ignoreRestrict",
                    throwable
                )
                PushLogger.getInternalEvent().logSdkInternalError(
                    "tag_error_token", "refreshToken getToken throw an error ignoreRestrict:" + ignoreRestrict, throwable,
                    "channel" to Channel.HUAWEI.name,
                    "ignoreRestrict" to ignoreRestrict.toString()
                )
            }
        }
    }

    override fun sdkVersion(): String {
        return "3.9.0-beta1"
    }

}
