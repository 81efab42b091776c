/*
 * Declares the passport HTTP calls for phone login and binding. Each method returns a describer
 * for a request whose host comes from the @HostParam url and whose path comes from the annotation.
 * Its @Param values are named request parameters, with paramToJson set on every POST, and its
 * @Header values are sent as headers. Logins return PassportLoginResultBean, the helper steps
 * return BaseResultBean, and binding returns a raw JSONObject.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Header;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.PassportLoginResultBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录请求
 */
public interface PassportLoginRequest {
    /**
     * SMS-code login sends the area argument under the key countryCode, alongside the phone number
     * and the received code.
     */
    @POST(path = "/passport/api/account/login/sms-code", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> login(@HostParam String url, @Param("countryCode")  String area, @Param("phoneNumber") String phoneNumber, @Param("code") String code);

    /**
     * Pre-process posts the phone number together with a JSONArray of login type codes the client
     * can handle, under supportLoginPreProcessTypes; its result is a BaseResultBean rather than a
     * login result.
     */
    @POST(path = "/passport/api/account/login/pre-process", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> preProcess(@HostParam String url, @Param("countryCode") String area, @Param("phoneNumber") String phoneNumber,
                                     @Param("supportLoginPreProcessTypes")  JSONArray supportLoginPreProcessTypes);

    //发送验证码
    @POST(path = "/passport/api/sms/verify-code/send", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> sendCode(@HostParam String url, @Param("countryCode") String area, @Param("phoneNumber") String phoneNumber, @Param("type") String smsType);

    /**
     * 发送验证码 预创小号
     */
    @POST(path = "/passport/api/sms/verify-code/send/passport-bind-phone-without-login", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> sendCodeByUid(@HostParam String url, @Header("passport-uid") String uid, @Param("type") String smsType);

    /**
     * 校验验证码 预创小号成功后使用短信登录
     */
    @POST(path = "/passport/api/account/login/sms-code/bind-phone", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> verifyCodeByUid(@HostParam String url, @Header("passport-uid") String uid, @Param("code") String code);

    /**
     * 获取 passport token
     */
    @GET(path = "/game/game-cloud-passport/token")
    KwaiHttp.KwaiHttpDescriber<BaseResultBean> getPassportToken(@HostParam String url);

    /**
     * Password login names its account field identity rather than phoneNumber.
     */
    @POST(path = "/passport/api/account/login/identity-password", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> passwordLogin(@HostParam String url,
                                                                      @Param("identity") String identity,
                                                                      @Param("password") String password);

    /**
     * Binding a phone number is the only call here that carries both the passport-uid and
     * passport-token headers, and it returns an untyped JSONObject.
     */
    @POST(path = "/passport/api/account/management/bind/phone-number", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<JSONObject> phoneBindPassport(@HostParam String url,
                                                             @Header("passport-uid") String uid,
                                                             @Header("passport-token") String passportToken,
                                                             @Param("countryCode") String countryCode,
                                                             @Param("phoneNumber") String phoneNumber,
                                                             @Param("code") String verifyCode);
}
