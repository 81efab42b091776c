/*
 * Maps a login type to a new login implementation bound to a login view. createAuthLoginTypeStr
 * converts a type string through LoginTypeUtil and passes it to createAuthLoginType, whose switch
 * returns null for types it does not list. Both phone types share createPhoneLoginView, which
 * picks manual entry or one-tap login depending on whether OperatorManager holds a phone number.
 * createThirdAuthBindType builds instances without a view for account binding.
 */
package com.teltatra.sdk.allin.channel.ks.account;

import android.text.TextUtils;

import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.kwai.KwaiAppPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.oppo.OppoPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.InputPhonePartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.PhoneQuickPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.qq.QQOPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.qrcode.QrCodePartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.taptap.TapTapPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.TouristAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.username.UsernamePartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.wechat.WechatPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;

/**
 * 创建 ks 登录的各种登录方式
 */
public class KSCreateOAuthLoginFactory {

    /**
     * 传入登录类型字符串，根据实现类
     */
    public static BaseAuthLogin createAuthLoginTypeStr(KSLoginViewDisplay loginView, String loginTypeStr) {
        // The string is resolved with typeStr2LoginType, whereas KSSDK.isSupportLoginType uses
        // supportLoginType; a string that maps to a type with no case yields null.
        LoginType type = LoginTypeUtil.typeStr2LoginType(loginTypeStr);
        return createAuthLoginType(loginView, type);
    }

    /**
     * 传入登录类型，返回对应实现类
     */
    public static BaseAuthLogin createAuthLoginType(KSLoginViewDisplay loginView, LoginType loginType) {

        // Stays null for any type without a case, such as UNKNOWN, so callers must check the
        // result.
        BaseAuthLogin authLogin = null;

        // Each call builds a new instance, and nothing is cached between calls.
        switch (loginType) {
            case OPPO:
                authLogin = new OppoPartyAuthLoginImpl(loginView);
                break;
            case APP:
                authLogin = new KwaiAppPartyAuthLoginImpl(loginView);
                break;
            case VISITOR:
                authLogin = new TouristAuthLoginImpl(loginView);
                break;
            case WECHAT:
                authLogin = new WechatPartyAuthLoginImpl(loginView);
                break;
            case QQ:
                authLogin = new QQOPartyAuthLoginImpl(loginView);
                break;
            case TapTap:
                authLogin = new TapTapPartyAuthLoginImpl(loginView);
                break;
            case QRCODE:
                authLogin = new QrCodePartyAuthLoginImpl(loginView);
                break;
            case AUTO:
                authLogin = new AutoLoginImpl(loginView);
                break;
            case USERNAME:
                authLogin = new UsernamePartyAuthLoginImpl(loginView);
                break;
            // Both phone types fall through to the same builder, so the requested type does not
            // choose between quick and code login; the operator's phone number does.
            case PHONE_QUICK_CLICK:
            case PHONE_VERIFICATION_CODE:
                authLogin = createPhoneLoginView(loginView);
                break;
            default:
                break;
        }

        return authLogin;
    }

    /**
     * 传入类型，返回绑定的第三方登录方式实现
     */
    public static BaseThirdPartyAuthLogin createThirdAuthBindType(LoginType loginType) {
        // Bind instances get a null view display. Only these five types are bindable, and every
        // other type, including OPPO or VISITOR, returns null.
        BaseThirdPartyAuthLogin authLogin = null;
        switch (loginType) {

            case APP:
                // Binding also builds a new instance on each call and shares nothing with the
                // login-panel instances.
                authLogin = new KwaiAppPartyAuthLoginImpl(null);
                break;
            case WECHAT:
                authLogin = new WechatPartyAuthLoginImpl(null);
                break;
            case QQ:
                authLogin = new QQOPartyAuthLoginImpl(null);
                break;
            case TapTap:
                authLogin = new TapTapPartyAuthLoginImpl(null);
                break;
            case USERNAME:
                authLogin = new UsernamePartyAuthLoginImpl(null);
                break;
            default:
                break;

        }
        return authLogin;
    }

    /**
     * 返回 手机号登录的不同实现方式
     */
    private static BaseThirdPartyAuthLogin createPhoneLoginView(KSLoginViewDisplay loginView) {

        // 获取 本机手机号  掩码
        String phoneNumber = OperatorManager.getInstance().getPhoneNumber();

        // 手机号没有展示，输入 手机号
        if (TextUtils.isEmpty(phoneNumber)) {
            // A null or empty number leads to manual phone input; otherwise the number is passed
            // to one-tap login with the auto constant.
            return new InputPhonePartyAuthLoginImpl(loginView);
        }

        // 手机号一键登录
        return new PhoneQuickPartyAuthLoginImpl(loginView, phoneNumber, PhoneQuickPartyAuthLoginImpl.auto);
    }

}
