/*
 * Registers with MiPush using an id and key taken from manifest meta-data. Uploads the client's
 * registration id whenever refreshToken finds one.
 */
package com.kwai.android.register

import android.content.Context
import android.content.pm.PackageManager
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.pushlog.PushLogger
import com.xiaomi.mipush.sdk.MiPushClient

class XiaoMiRegister(context: Context) : Register(context) {
    override fun sdkVersion(): String {
        return "3.9.0-beta1"
    }

    override fun register(): Boolean {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // substring(1) drops the first character of each string, so "x123" becomes "123". A
        // missing key stays null through the ?. call.
        MiPushClient.registerPush(
            context,
            info.metaData.getString("PUSH_XIAOMI_APP_ID")?.substring(1),
            info.metaData.getString("PUSH_XIAOMI_APP_KEY")?.substring(1)
        )
        return true
    }

    override fun refreshToken(ignoreRestrict: Boolean) {
        val regId = MiPushClient.getRegId(context)
        // Uses isNullOrEmpty, unlike the blank checks in the other registers, so a whitespace-only
        // id is still uploaded.
        if (!regId.isNullOrEmpty()) {
            TokenManager.uploadToken(Channel.XIAOMI, regId, ignoreRestrict)
        } else {
            PushLogcat.i("KwaiPushSDK", "${Channel.XIAOMI} refreshToken is not execute! token is null or empty")
            PushLogger.getInternalEvent().logSdkInternalInfo("tag_info_refresh_token", "${Channel.XIAOMI} refreshToken is not execute! token is null or empty")
        }
    }
}
