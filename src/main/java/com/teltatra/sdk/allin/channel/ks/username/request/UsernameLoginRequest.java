package com.teltatra.sdk.allin.channel.ks.username.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.BaseResultBean;

/**
 * 账号中心（passport）用户名密码登录与注册，host 为 ConstantHOST.HOST_PASSPORT。
 * 应答 result、errorMsg、data{passportToken, passportUid, type, phoneNumber}。
 */
public interface UsernameLoginRequest {

    /**
     * data.type 0 为登录完成；1 为新设备需短信验证（data.passportUid、data.phoneNumber）
     */
    @POST(path = "/passport/api/account/login/username-password", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> login(@HostParam String host,
                                                     @Param("username") String username,
                                                     @Param("password") String password);

    /**
     * 注册成功即登录，data.passportToken 用于游戏中心登录
     */
    @POST(path = "/passport/api/account/register/username-password", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> register(@HostParam String host,
                                                        @Param("username") String username,
                                                        @Param("password") String password);
}
