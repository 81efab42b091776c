/*
 * Declares the passport endpoints for the SMS-code flow and for phone binding, each as a KwaiHttp
 * describer aimed at a caller-supplied host. The token fetch is the only GET. Every POST sends its
 * @Param values as a JSON body. The countryCode and phoneNumber pair appears in sending, login and
 * binding, so the same values identify the number across those calls.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Header;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.PassportLoginResultBean;

import org.json.JSONObject;

/**
 * The bind call differs from the rest in two ways: it carries the existing passport's uid and
 * token as headers rather than body fields, and it returns a raw JSONObject instead of a bean.
 */
public interface PassportVerificationCodeRequest {
    /**
     * 获取 短信登录 凭证
     */
    @GET(path = "/game/game-cloud-passport/token")
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> getPassportToken(
            @HostParam String host
    );

    // 发送短信
    @POST(path = "/passport/api/sms/verify-code/send", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> sendCode(
            @HostParam String host,
            @Param("countryCode") String countryCode,
            @Param("phoneNumber") String phoneNumber,
            @Param("type") String type
    );

    /**
     * Takes the code that arrived by SMS with the countryCode and phoneNumber used in sendCode,
     * and yields the same result bean as the carrier one-tap logins.
     */
    @POST(path = "/passport/api/account/login/sms-code", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> login(
            @HostParam String host,
            @Param("countryCode") String countryCode,
            @Param("phoneNumber") String phoneNumber,
            @Param("code") String code
    );

    /**
     * 手机号绑定到现有Passport
     */
    @POST(path = "/passport/api/account/management/bind/phone-number", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<JSONObject> phoneBindPassport(
            @HostParam String host,
            @Header("passport-uid") String passportUid,
            @Header("passport-token") String passportToken,
            @Param("countryCode") String countryCode,
            @Param("phoneNumber") String phoneNumber,
            @Param("code") String code
    );


}
