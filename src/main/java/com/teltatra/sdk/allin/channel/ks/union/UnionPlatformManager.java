/*
 * Loads one union-platform implementation by reflection when getInstance is first called, and
 * forwards attach, init, account-id and logout calls to it. If loading fails for any reason, the
 * template stays null and every method takes a fallback. The two listener methods then answer with
 * an empty string, and the others do nothing.
 */
package com.teltatra.sdk.allin.channel.ks.union;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.ks.union.base.UnionPlatformTemplate;
import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionAttachBaseContextListener;
import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionPlatformGetAccountIdListener;

/**
 * 融合平台分发。融合平台实现按类名加载；包里没有该类时走普通渠道流程：
 * supportUnionPlatform() 为 false，attach 回调空串，其他调用不做事。
 */
public class UnionPlatformManager {

    private static final String TAG = "UnionPlatformManager";

    /**
     * 融合平台实现类名
     */
    private static final String UNION_PLATFORM_CLASS = "com.teltatra.sdk.allin.channel.ks.union.oppo.OppoUnionPlatformImpl";

    private final UnionPlatformTemplate mTemplate;

    private UnionPlatformManager() {
        UnionPlatformTemplate template = null;
        try {
            // Class.forName with newInstance needs a public no-argument constructor. Any
            // Throwable, including a missing class or a failed cast, is caught, so construction
            // falls back to null instead of throwing.
            template = (UnionPlatformTemplate) Class.forName(UNION_PLATFORM_CLASS).newInstance();
        } catch (Throwable e) {
            Flog.d(TAG, "no union platform: " + e.getMessage());
        }
        mTemplate = template;
    }

    public static UnionPlatformManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        /**
         * The holder class is initialised only on the first getInstance call, so the reflective
         * load happens lazily and runs once under the JVM's class initialisation.
         */
        private static final UnionPlatformManager INSTANCE = new UnionPlatformManager();
    }

    /**
     * Null on the plain channel path.
     */
    public UnionPlatformTemplate getUnionPlatformTemplate() {
        return mTemplate;
    }

    public boolean supportUnionPlatform() {
        return mTemplate != null;
    }

    public void attach(Context base, OnUnionAttachBaseContextListener listener) {
        if (mTemplate != null) {
            mTemplate.attachBaseContext(base, listener);
        } else if (listener != null) {
            listener.onResult("");
        }
    }

    public void init(Context context) {
        if (mTemplate != null) {
            mTemplate.init(context);
        }
    }

    public void getAccountId(Context context, OnUnionPlatformGetAccountIdListener listener) {
        if (mTemplate != null) {
            mTemplate.getAccountId(context, listener);
        } else if (listener != null) {
            listener.onResult("");
        }
    }

    public void logout(Context context) {
        if (mTemplate != null) {
            mTemplate.logout(context);
        }
    }
}
