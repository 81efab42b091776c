/*
 * Declares the passport endpoints for one-tap phone-number login through the three Chinese
 * carriers' gateways. Each method only describes a KwaiHttp POST to the host passed in, and its
 * @Param values go out as a JSON body because paramToJson is true. All three return a
 * PassportLoginResultBean. They differ only in the credentials sent: a token, an accessCode with
 * gwAuth, or an accessCode alone.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.PassportLoginResultBean;

public interface PassportAuthLoginRequest {
    // 中国移动手机号一键登录
    @POST(path = "/passport/api/account/login/mobile-auth/china-mobile", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> mobileLogin(
            @HostParam String host,
            @Param("token") String token
    );

    // 中国电信手机号一键登录
    @POST(path = "/passport/api/account/login/mobile-auth/china-telecom", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> telecomLogin(
            @HostParam String host,
            @Param("accessCode") String accessCode,
            @Param("gwAuth") String gwAuth
    );

    // 中国联通手机号一键登录
    @POST(path = "/passport/api/account/login/mobile-auth/china-unicom", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> unicomLogin(
            @HostParam String host,
            @Param("accessCode") String accessCode
    );
}
