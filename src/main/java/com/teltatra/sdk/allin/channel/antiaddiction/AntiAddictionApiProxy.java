/*
 * Static pass-throughs that give the anti-addiction code its context, option JSON, app ID and
 * host, so that code depends on this class rather than on KSApiProxy and ConstantHOST directly.
 */
package com.teltatra.sdk.allin.channel.antiaddiction;

import android.content.Context;

import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import org.json.JSONObject;

/**
 * 防沉迷模块读取全局信息的入口，取自渠道的 KSSDK.init 配置。
 */
public class AntiAddictionApiProxy {

    public static Context getContext() {
        return KSApiProxy.getContext();
    }

    /**
     * Allin option 接口应答，不为 null
     */
    public static JSONObject getAllinOptionJSON() {
        return KSApiProxy.getAllinOptionJSON();
    }

    /**
     * 实名认证接口所在的游戏中心 Host
     */
    public static String getHost() {
        return ConstantHOST.getHostGame();
    }

    /**
     * Also attached as appId to every AntiAddictionReport event.
     */
    public static String getAppId() {
        return KSApiProxy.getAppID();
    }
}
