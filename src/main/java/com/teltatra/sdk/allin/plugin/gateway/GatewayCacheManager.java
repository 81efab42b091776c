/*
 * Lazily created singleton that keeps the full gateway lists as JSON text in one KwaiSP store.
 * init must run before any read or write. Until then, get logs and returns "" and put logs and
 * drops the data. Each cache call overwrites its key with data.toString(), and readers get that
 * text back to parse themselves.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.sp.KwaiSP;
import com.teltatra.sdk.allin.base.allinbase.sp.KwaiSPFactory;

import org.json.JSONObject;

/**
 * 全量列表缓存（所有大区、大区下所有服务器、全量大区服务器）。Kept in its own store, the server lists
 * one key per zone. Each getter returns "" when nothing is stored, or before init.
 */
public class GatewayCacheManager {

    private static final String TAG = "GatewayCacheManager";
    private static final String SP_NAME = "gateway_all_list_cache";
    private static final String KEY_ALL_ZONE_LIST = "CACHE_ALL_ZONE_LIST";
    private static final String KEY_ALL_SERVER_LIST = "CACHE_ALL_SERVER_LIST_";
    private static final String KEY_ENTIRE_ZONE_LIST = "CACHE_ENTIRE_ZONE_LIST";

    /**
     * volatile, so the double-checked creation in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile GatewayCacheManager instance;
    /**
     * Null until init; get and put both test it and log rather than throw.
     */
    private KwaiSP mKwaiSP;

    public static GatewayCacheManager getInstance() {
        if (instance == null) {
            synchronized (GatewayCacheManager.class) {
                if (instance == null) {
                    instance = new GatewayCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the store; GatewayModel.init passes its context here.
     */
    public void init(Context context) {
        mKwaiSP = KwaiSPFactory.getInstance().newSP(context, SP_NAME);
    }

    public String getCacheAllZoneListData() {
        return get(KEY_ALL_ZONE_LIST);
    }

    public void cacheAllZoneListData(JSONObject data) {
        put(KEY_ALL_ZONE_LIST, data);
    }

    public String getCacheAllServerListData(long zoneId) {
        // Zone 12 reads key CACHE_ALL_SERVER_LIST_12, so each zone's list is stored and replaced
        // on its own.
        return get(KEY_ALL_SERVER_LIST + zoneId);
    }

    public void cacheAllServerListData(long zoneId, JSONObject data) {
        put(KEY_ALL_SERVER_LIST + zoneId, data);
    }

    public String getCacheEntireZoneListData() {
        return get(KEY_ENTIRE_ZONE_LIST);
    }

    public void cacheEntireZoneListData(JSONObject data) {
        put(KEY_ENTIRE_ZONE_LIST, data);
    }

    private String get(String key) {
        if (mKwaiSP == null) {
            Flog.e(TAG, "get " + key + ": not initialised");
            return "";
        }
        return mKwaiSP.getString(key, "");
    }

    private void put(String key, JSONObject data) {
        // A null data is ignored rather than erasing the key, so the last stored list stays
        // readable.
        if (mKwaiSP == null || data == null) {
            Flog.e(TAG, "put " + key + ": not initialised or no data");
            return;
        }
        // Stored as text; the JSONObject itself is not kept, so later changes to it do not reach
        // the cache.
        mKwaiSP.putStringAndCommit(key, data.toString());
    }
}
