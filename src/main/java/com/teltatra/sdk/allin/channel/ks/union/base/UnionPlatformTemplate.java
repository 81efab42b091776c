/*
 * A base type for a union platform that UnionPlatformManager creates by reflection and then calls
 * for attach, init, account id and logout. A subclass must supply all four methods and keep a
 * public no-argument constructor.
 */
package com.teltatra.sdk.allin.channel.ks.union.base;

import android.content.Context;

import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionAttachBaseContextListener;
import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionPlatformGetAccountIdListener;

/**
 * 融合平台（如 OPPO）的一种实现。实现类需有公开无参构造方法，由 UnionPlatformManager 按类名加载。
 */
public abstract class UnionPlatformTemplate {

    public abstract void attachBaseContext(Context base, OnUnionAttachBaseContextListener listener);

    public abstract void init(Context context);

    /**
     * 取设备系统账号 id，未登录时回调空串
     */
    public abstract void getAccountId(Context context, OnUnionPlatformGetAccountIdListener listener);

    public abstract void logout(Context context);
}
