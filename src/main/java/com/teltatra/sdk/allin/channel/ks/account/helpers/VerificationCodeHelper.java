/*
 * Keeps one process-wide record, per phone string, of when a verification code was last sent
 * successfully, so callers can read that time back or reset every entry.
 */
package com.teltatra.sdk.allin.channel.ks.account.helpers;

import java.util.HashMap;
import java.util.Map;

public class VerificationCodeHelper {
    /**
     * Values are System.currentTimeMillis() readings; saving again for the same phone overwrites
     * the earlier time.
     */
    private final Map<String, Long> mLastSendSuccessCodeMap = new HashMap<>();

    public static VerificationCodeHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The nested holder class is loaded, and the instance built, only on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final VerificationCodeHelper INSTANCE = new VerificationCodeHelper();
    }

    /**
     * Returns null if nothing was saved for this phone, or after clear.
     */
    public Long getLastTime(String phone) {
        return mLastSendSuccessCodeMap.get(phone);
    }

    public void saveLastTime(String phone) {
        mLastSendSuccessCodeMap.put(phone, System.currentTimeMillis());
    }

    public void clear() {
        mLastSendSuccessCodeMap.clear();
    }
}
