/*
 * Turns on the vivo push client and logs as an error any state it reports other than 0 or 1. It
 * also registers a broadcast receiver on the application context, which reruns refreshToken when
 * the force-refresh action arrives. refreshToken uploads the client's regId when it is non-blank;
 * otherwise it logs the isSupport value and the missing id. register returns the client's
 * isSupport value whatever turnOnPush later reports.
 */
package com.kwai.android.register

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.utils.ContextProvider
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.pushlog.PushLogger
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient

class VivoRegister(context: Context) : Register(context) {

    /**
     * Reacts only to the force-refresh action. A broadcast without the ignoreRestrict extra
     * refreshes with the default value false.
     */
    private val refreshTokenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.action.kwai.force.refreshToken.ACTION" == intent.action) {
                val ignoreRestrict = intent.getBooleanExtra("ignoreRestrict", false)
                refreshToken(ignoreRestrict)
            }
        }
    }

    override fun register(): Boolean {
        PushClient.getInstance(context).initialize()
        PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                PushLogcat.i("KwaiPushSDK", "${Channel.VIVO} onStateChanged: $state isSupport: ${PushClient.getInstance(context).isSupport}")
                // States 0 and 1 pass silently; any other value is logged with its code.
                if (state != 0 && state != 1) {
                    PushLogger.getInternalEvent().logSdkInternalError(
                        "tag_error_vivo_sdk", "${Channel.VIVO} sdk state not right", null,
                        "state_code" to state.toString()
                    )
                }
            }
        })

        val appContext = ContextProvider.getContext()
        val filter = IntentFilter().apply { addAction("com.action.kwai.force.refreshToken.ACTION") }
        // Registered on the application context from ContextProvider, and only senders holding the
        // package-named refreshToken permission can reach it.
        appContext.registerReceiver(refreshTokenReceiver, filter, "${appContext.packageName}.refreshToken.ALLOW_RECEIVED", null)

        // The turnOnPush callback may run after this return, so it does not affect the result.
        return PushClient.getInstance(context).isSupport
    }

    override fun refreshToken(ignoreRestrict: Boolean) {
        val regId = PushClient.getInstance(context).regId
        if (!regId.isNullOrBlank()) {
            TokenManager.uploadToken(Channel.VIVO, regId, ignoreRestrict)
        } else {
            PushLogcat.i(
                "KwaiPushSDK",
                "${Channel.VIVO} refreshToken is not execute! isSupport${PushClient.getInstance(context).isSupport} and token maybe is null or empty"
            )
            PushLogger.getInternalEvent().logSdkInternalInfo(
                "tag_info_refresh_token",
                "${Channel.VIVO} refreshToken is not execute! token maybe is null or empty",
                "isSupport" to PushClient.getInstance(context).isSupport.toString(),
                "token" to regId
            )
        }
    }

    override fun sdkVersion(): String {
        return "3.9.0-beta1"
    }
}
