package com.teltatra.sdk.allin.channel.ks.account.auth.phone.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.PassportLoginResultBean;

/**
 * 运营商一键登录请求
 */
public interface OperatorAuthLoginRequest {
    //中国移动一键登录
    @POST(path = "/passport/api/account/login/mobile-auth/china-mobile", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> mobileLogin(@HostParam String url, @Param("token") String token);
    //中国联通一键登录
    @POST(path = "/passport/api/account/login/mobile-auth/china-unicom", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> unicomLogin(@HostParam String url, @Param("accessCode") String accessCode);
    //中国电信一键登录
    @POST(path = "/passport/api/account/login/mobile-auth/china-telecom", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> telecomLogin(@HostParam String url, @Param("accessCode") String accessCode, @Param("gwAuth") String gwAuth);
}
