package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.PermissionUtil;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.interfaces.GetTokenListener;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.interfaces.IOperator;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.model.OperatorParam;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.model.OperatorType;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton that picks one operator implementation from the SIM's MCC+MNC and the server config,
 * and forwards every call to it. Each forwarding method does nothing, or returns "", when no
 * implementation was created.
 */
public class OperatorManager {
    
    private static final String TAG = "OperatorManager";
    private Context mContext;
    private IOperator mOperatorImpl;
    
    /**
     * 私有构造方法
     */
    private OperatorManager() {
    }
    
    /**
     * 获取实例
     */
    public static OperatorManager getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily and only
        // once.
        return OperatorManagerHolder.INSTANCE;
    }
    
    /**
     * 初始化
     */
    public void init(Context context) {
        // Stored before the checks below, so preloadingPhoneNumber has a context even when no
        // implementation is created.
        mContext = context;
        OperatorType operatorType = getSimOperatorType(context);
        if (operatorType == null) {
            Flog.d(TAG, " getSimOperatorType is null");
            return;
        }
        Flog.d(TAG, " getSimOperatorType is " + operatorType);

        // An implementation is created only when both the SIM type and its server parameters
        // exist, so support() is false without config.
        OperatorParam param = getOperationalInitParams(operatorType);
        if (param == null) {
            Flog.d(TAG, " Config getOperatorInitParams is null");
            return;
        }

        switch (operatorType) {
            case CMCC:
                mOperatorImpl = new CMCCOperatorImpl();
                break;
            case CUCC:
                mOperatorImpl = new CUCCOperatorImpl();
                break;
            case CTCC:
                mOperatorImpl = new CTCCOperatorImpl();
                break;
            default:
                break;
        }

        if (mOperatorImpl != null) {
            mOperatorImpl.init(context, param);
        }
    }
    
    /**
     * 获取 SIM卡的运营商
     */
    private OperatorType getSimOperatorType(Context context) {
        Object telSev = context.getSystemService(Context.TELEPHONY_SERVICE);

        // Returns null when the telephony service is unavailable.
        if (!(telSev instanceof TelephonyManager)) {
            return null;
        }

        // MCC+MNC，用于区分运营商
        String simOperator = ((TelephonyManager) telSev).getSimOperator();
        if (TextUtils.isEmpty(simOperator)) {
            return null;
        }

        // Any code not listed here, such as a foreign SIM, gives null and leaves quick login
        // unsupported.
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
                return OperatorType.CMCC;

            case "46001":
            case "46006":
            case "46009":
                return OperatorType.CUCC;

            case "46003":
            case "46005":
            case "46011":
                return OperatorType.CTCC;

            default:
                return null;
        }
    }
    
    /**
     * 获取不同运营商的参数
     */
    private OperatorParam getOperationalInitParams(OperatorType operatorType) {
        OperatorParam param = null;

        JSONObject config = KSApiProxy.getCommunicationOperator();
        if (config == null) {
            return param;
        }

        // 读取服务端的配置
        String key = String.valueOf(operatorType.getValue());
        if (config.has(key)) {
            try {
                JSONObject obj = config.getJSONObject(key);
                // Missing fields become "" rather than null.
                String appId = obj.optString("app_id");
                String appKey = obj.optString("app_key");
                String passportAppId = obj.optString("passport_app_id");
                param = new OperatorParam(appId, appKey, passportAppId);
            } catch (Exception e) {
                Flog.e(TAG, String.valueOf(e.getMessage()));
            }
        }

        return param;
    }
    
    /**
     * 获取运营商实现
     */
    public IOperator getOperatorImpl() {
        return mOperatorImpl;
    }
    
    /**
     * 是否支持
     */
    public boolean support() {
        return mOperatorImpl != null;
    }
    
    /**
     * 预加载手机号
     */
    public void preloadingPhoneNumber() {
        if (mOperatorImpl == null) {
            Flog.d(TAG, "preloadingPhoneNumber not support");
            return;
        } else {
            Flog.d(TAG, "preloadingPhoneNumber start");
        }
        
        // 上报访问手机号之前是否已有READ_PHONE_STATE的权限
        HashMap<String, Object> extras = new HashMap<>();
        boolean hasPhoneStatePermission = PermissionUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        extras.put("result", (hasPhoneStatePermission ? "1" : "0"));
        KSReport.loginReport("allin_sdk_mobile_quick_login_state_check", extras);

        // The preload runs on a background executor and may still be running when this method
        // returns.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mOperatorImpl.preloadingPhoneNumber();
            }
        });
    }
    
    /**
     * 获取手机号
     */
    public String getPhoneNumber() {
        if (mOperatorImpl != null) {
            return mOperatorImpl.getPhoneNumber();
        } else {
            return "";
        }
    }
    
    /**
     * 获取Token
     */
    public void getToken(GetTokenListener callback) {
        // With no implementation the callback is never invoked, so callers waiting on it should
        // check support() first.
        if (mOperatorImpl != null) {
            mOperatorImpl.getToken(callback);
        }
    }
    
    /**
     * 清除缓存
     */
    public void clearCache() {
        if (mOperatorImpl != null) {
            mOperatorImpl.clearCache();
        }
    }
    
    /**
     * Holder用于实现单例
     */
    private static class OperatorManagerHolder {
        private static final OperatorManager INSTANCE = new OperatorManager();
    }
}
