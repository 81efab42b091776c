/*
 * Picks a one-tap phone login backend from the SIM's operator and puts it behind one shared
 * instance for the rest of the SDK. init reads the SIM operator code and records it in MMKV to
 * detect a change since the previous init. It then loads that operator's app_id, app_key and
 * passport_app_id from the server config via KSApiProxy and builds the matching IOperator. Later
 * calls (preload, load, token, cache) forward to that one implementation in mOperatorImpl and do
 * nothing or fail while it is null, so init must run first. Phone number work is queued on
 * AsyncTask's executor, and loadPhoneNumber hands its read-back to ThreadUtil.executeUI.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.PermissionUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.GetTokenListener;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.IOperator;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.OnLoadPhoneListener;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorError;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorErrorCode;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorParam;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorType;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

import org.json.JSONObject;

public class OperatorManager {
    
    private static final String TAG = "OperatorManager";
    /**
     * Set only by init; preloadingPhoneNumber uses it for the permission check, which is reached
     * only when an implementation exists, so init has already run.
     */
    private Context mContext;
    /**
     * Null until an init finds both a known operator and its config entry; support() and every
     * forwarding method test it.
     */
    private IOperator mOperatorImpl;
    /**
     * True when the SIM's operator differs from the one seen at the previous init.
     */
    private boolean mOperatorChanged;
    
    /**
     * 私有构造方法
     */
    private OperatorManager() {
    }
    
    /**
     * 获取实例
     */
    public static OperatorManager getInstance() {
        return OperatorManagerHolder.INSTANCE;
    }
    
    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;
        OperatorType operatorType = getSimOperatorType(context);
        // The last-operator entry is compared and rewritten before the null checks, so a start
        // with no SIM or an unknown operator is stored as "" and counts in the next comparison.
        // Example: the previous init saved "1" and now there is no SIM, so the current value is
        // "", mOperatorChanged is true and "" is saved; a later init, again with no SIM, compares
        // "" with "" and reports false.
        String lastOperator = MMKVUtils.getString(KSApiProxy.GAME_CONFIG_FILE, "last_sim_operator", "");
        String currentOperator = operatorType == null ? "" : String.valueOf(operatorType.getValue());
        mOperatorChanged = !lastOperator.equals(currentOperator);
        MMKVUtils.saveString(KSApiProxy.GAME_CONFIG_FILE, "last_sim_operator", currentOperator);
        // The early returns here and below do not clear mOperatorImpl, so an implementation built
        // by an earlier init stays in place.
        if (operatorType == null) {
            Flog.d(TAG, " getSimOperatorType is null");
            return;
        }
        Flog.d(TAG, " getSimOperatorType is " + operatorType);

        OperatorParam param = getOperatorInitParams(operatorType);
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
        Object telephonyService = context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSystemService may return null or some other type; either way no operator is detected.
        if (!(telephonyService instanceof TelephonyManager)) {
            return null;
        }

        // MCC+MNC，用于区分运营商
        String simOperator = ((TelephonyManager) telephonyService).getSimOperator();
        if (TextUtils.isEmpty(simOperator)) {
            return null;
        }

        // Only the listed codes map to a constant; every other non-empty value returns null, which
        // init treats as unsupported.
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
    private OperatorParam getOperatorInitParams(OperatorType operatorType) {
        OperatorParam param = null;

        // Returns null when there is no config, no entry for the key, or an entry that is not a
        // JSON object (getJSONObject throws and the error is logged). Example: CUCC has value 2,
        // so the entry under "2" is read. optString gives "" for a missing field, so a present
        // object entry yields a non-null param even when its fields are empty.
        JSONObject config = KSApiProxy.getCommunicationOperator();
        if (config == null) {
            return param;
        }

        // 读取服务端的配置
        String key = String.valueOf(operatorType.getValue());
        if (config.has(key)) {
            try {
                JSONObject operatorConfig = config.getJSONObject(key);
                String appId = operatorConfig.optString("app_id");
                String appKey = operatorConfig.optString("app_key");
                String passportAppId = operatorConfig.optString("passport_app_id");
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
        // Records whether READ_PHONE_STATE was already granted before the number is touched: "1"
        // if granted, "0" if not.
        boolean hasPhoneStatePermission = PermissionUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        extras.put("result", (hasPhoneStatePermission ? "1" : "0"));
        KSReport.loginReport("allin_sdk_mobile_quick_login_state_check", extras);

        // The implementation's preload runs off the caller's thread on AsyncTask's shared serial
        // executor; mOperatorImpl is read again when the runnable runs.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mOperatorImpl.preloadingPhoneNumber();
            }
        });
    }
    
    /**
     * 预取本机号码，完成后在主线程回调掩码号码；不支持一键登录（无运营商实现）时直接回调失败。
     * listener 可为 null。
     */
    public void loadPhoneNumber(OnLoadPhoneListener listener) {
        if (mOperatorImpl == null) {
            Flog.d(TAG, "loadPhoneNumber not support");
            // With no implementation the listener fails at once with ERROR_CODE_NO_OPERATOR on the
            // caller's thread, not through the UI hop used below.
            if (listener != null) {
                listener.onFailed(new OperatorError(OperatorErrorCode.ERROR_CODE_NO_OPERATOR, "operator not support"));
            }
            return;
        }
        // The preload is started even when listener is null; only the read-back is skipped.
        preloadingPhoneNumber();
        if (listener == null) {
            return;
        }
        // The preload runs on the background executor first; the number is read after it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        // This read and the listener call run inside the runnable given to
                        // ThreadUtil.executeUI. An empty number, including one the implementation
                        // has not produced yet, is reported as ERROR_CODE_RESPONSE_IS_NULL rather
                        // than success.
                        String phoneNumber = getPhoneNumber();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            listener.onFailed(new OperatorError(OperatorErrorCode.ERROR_CODE_RESPONSE_IS_NULL, "phone number is empty"));
                        } else {
                            listener.onSuccess(phoneNumber);
                        }
                    }
                });
            }
        });
    }

    /**
     * SIM 卡运营商与上次启动时不同
     */
    public boolean isOperatorChanged() {
        return mOperatorChanged;
    }

    /**
     * 能否取本机号码（有运营商实现）
     */
    public boolean supportsPhoneNumberFetching(Context context) {
        // Gives the same answer as support(); the context argument is not read.
        return support();
    }

    /**
     * 清除运营商凭证缓存
     */
    public void clearCacheToken() {
        // Same effect as clearCache().
        clearCache();
    }

    /**
     * 获取手机号
     */
    public String getPhoneNumber() {
        // Returns "" rather than null when unsupported, so callers can test emptiness alone.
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
        // With no implementation the callback is never invoked, so a caller waiting on it should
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
        /**
         * Created once, when getInstance first touches the holder class.
         */
        private static final OperatorManager INSTANCE = new OperatorManager();
    }
}
