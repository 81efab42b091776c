/*
 * Fetches gateway data for a game client: zone info, a paged server group list, full zone and
 * server lists, and a history role list. Each result goes to a listener callback. Most fetches
 * fall back in a chain: the gateway host first, with one retry on a timeout, then (for zone info
 * and the server list) a JSON file on the CDN host, then the last saved copy on the device,
 * reporting which source answered. init must run first, and getServerList needs a zone loaded by
 * getGameZone, since it checks mZoneInfo and mZoneId. The server list walks pages by recursion,
 * with mServerListPageIndex serving as both page counter and busy flag and mLocalResult as the
 * accumulator.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.sp.KwaiSP;
import com.teltatra.sdk.allin.base.allinbase.sp.KwaiSPFactory;
import com.teltatra.sdk.allin.plugin.gateway.listener.GatewayResultListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.GetRoleListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.IDynamicParameterListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ServerListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ZoneListener;
import com.teltatra.sdk.allin.plugin.gateway.request.CdnGameZoneRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.CdnServerListRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.GMRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.GatewayRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.RoleListRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.ServerListRequest;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayModel {
    private static final String TAG = "GatewayModel";
    private static final String SP_NAME = "gateway_sp_cache";
    private static final String SAVE_GATEWAY_GAME_ZONE = "SAVE_GATEWAY_GAME_ZONE";
    /**
     * The stored key is this literal string, not the constant name; changing it leaves earlier
     * saved server lists unreachable, so the cache fallback fails with 20029 until a new list is
     * saved.
     */
    private static final String SAVE_GATEWAY_SERVER_LIST = "SAVE_GATEWAY_SEVERLIST_V2";
    /**
     * Compared with the message of the exception wrapped in KwaiNetException; only a failure whose
     * message is exactly this string can trigger a retry.
     */
    private static final String HTTP_TIMEOUT = "timeout";
    /**
     * Retry checks compare the caller's counter with this value, so a counter starting at 0 allows
     * one extra request and a counter starting at 1 or more allows none.
     */
    private static final int RETRY_TIMES = 1; //重试次数


    private String mAppId;
    private String mAppVersion;
    private String mChannel;
    private String mHost;
    private String mCdnHost;
    /**
     * Set by whichever of the HTTP, CDN or cache paths answers getGameZone; getServerList refuses
     * to run while it is null.
     */
    private JSONObject mZoneInfo;
    /**
     * Null means no paged server-list fetch is running; getServerList rejects new calls with 20022
     * while it is set, and each terminal branch of the paging calls resetPageIndex to release it.
     */
    private AtomicInteger mServerListPageIndex;
    /**
     * Zero means the page size has not been resolved yet; doGetServerList fills it on first use
     * and reuses it afterwards.
     */
    private int mServerListPageSize = 0;
    /**
     * Copied from the zone info's zoneId; optLong gives 0 when the key is missing, and
     * getServerList compares the caller's zoneId against this value.
     */
    private long mZoneId;
    /**
     * Accumulates server groups across pages and is rebuilt by the CDN path; getServerList clears
     * it before each run so groups from an earlier run are not merged in.
     */
    private JSONObject mLocalResult;
    /**
     * Supplies runtime values such as the page size and the game host, id and token for
     * getRoleList; when null, the defaults in those readers are used.
     */
    private IDynamicParameterListener mParameterListener;
    /**
     * Preference store named by SP_NAME that holds the zone info and server list copies; the
     * all-zone, all-server and entire lists are cached through GatewayCacheManager instead.
     */
    private KwaiSP mKwaiSP;

    /**
     * Must run before any fetch, because the fields set here feed every request and cache read. A
     * null config is replaced by a default GatewayConfig, so the hosts and ids then take whatever
     * that default supplies.
     */
    public void init(Context context, GatewayConfig config, IDynamicParameterListener listener) {
        if (config == null) {
            config = new GatewayConfig();
        }
        mAppId = config.getAppId();
        mChannel =  config.getChannel();
        mAppVersion = config.getAppVersion();
        mHost = config.getHost();
        mCdnHost = config.getCdnHost();
        mKwaiSP = KwaiSPFactory.getInstance().newSP(context, SP_NAME);
        GatewayCacheManager.getInstance().init(context);
        mParameterListener = listener;
    }

    /**
     * 获取大区信息
     *
     * @param listener 回调
     */
    public void getGameZone(ZoneListener listener, final AtomicInteger tryTimes) {
        // Resolves zone info through HTTP, then CDN, then cache; success from any source updates
        // mZoneInfo and mZoneId, and the HTTP and CDN sources also overwrite the saved copy. With
        // a counter starting at 0, a first timeout raises it to 1 and repeats this call, and a
        // second timeout goes to the CDN.
        Flog.d(TAG, "getGameZone retryTime=" + tryTimes);
        // Reported on each attempt, since a timeout retry re-enters this method.
        GatewayReport.report("allin_sdk_gate_getpublic_call", null);
        KwaiHttp.ins().create(GMRequest.class)
                .requestGmInfo(mHost, mAppId, mAppVersion)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            Flog.d(TAG, "getGameZone onResponse: "+ result.toString());
                            int code = result.optInt("code");
                            String msg = result.optString("msg");
                            JSONObject zoneInfo = result.optJSONObject("data");
                            // Both a zero code and a data object are required; any other reply
                            // falls through to the CDN, carrying the server message for the final
                            // report.
                            if (code == 0 && zoneInfo != null) {
                                mZoneInfo = zoneInfo;
                                mZoneId = mZoneInfo.optLong("zoneId");
                                // Overwrites the saved copy so a later cache fallback returns this
                                // latest zone.
                                cacheGameZoneInfo(mZoneInfo);
                                GatewayReport.reportGetGameZoneResult(1, "getGameZone success! ", "http");
                                listener.onSuccess(zoneInfo);
                            } else {
                                String errMsg = "getGameZone result.msg=" + msg + " or result data is null! ";
                                getGameZoneByCdn(listener, errMsg);
                            }
                        } catch (Exception e) {
                            // A parse error here also moves on to the CDN rather than failing the
                            // listener.
                            String errMsg = "getGameZone parse data error:" + e.getMessage();
                            getGameZoneByCdn(listener, errMsg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getGameZone onFailure: " + e.getMessage());
                        String errMsg = "getGameZoneAction fail:" + e.getMessage();
                        // Only a timeout retries, and only while the counter is below RETRY_TIMES;
                        // other failures go straight to the CDN.
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage()) && tryTimes.get() < RETRY_TIMES) {
                            tryTimes.incrementAndGet();
                            getGameZone(listener, tryTimes);
                            Flog.d(TAG, "获取大区接口重试 " + "最大重试次数：" + String.valueOf(tryTimes));
                        } else {
                            getGameZoneByCdn(listener, errMsg);
                        }
                    }
                });
    }


    /**
     * Second source for zone info: a static JSON file under the CDN host. With appId a1 and
     * channel c1, the path appended to mCdnHost is /gm/a1/c1/hotfix.json. No code field is checked
     * here; a data object alone counts as success. errMsg grows at each step so the final report
     * shows why every earlier source was skipped.
     */
    private void getGameZoneByCdn(final ZoneListener listener, final String errMsg) {
        Flog.d(TAG, "getGameZoneByCdn");
        String url = mCdnHost + "/gm" + "/" + mAppId + "/" + mChannel + "/hotfix.json";
        KwaiHttp.ins().create(CdnGameZoneRequest.class)
                .getGameZoneInfo(url)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            Flog.d(TAG, "getGameZoneByCdn onResponse: " + result.toString());
                            JSONObject zoneInfo = result.optJSONObject("data");
                            if (zoneInfo != null) {
                                mZoneInfo = zoneInfo;
                                mZoneId = mZoneInfo.optLong("zoneId");
                                cacheGameZoneInfo(mZoneInfo);
                                GatewayReport.reportGetGameZoneResult(1, errMsg + ", getGameZoneByCdn success!", "cdn");
                                listener.onSuccess(zoneInfo);
                            }else{
                                String errMsgCdn = errMsg + "getGameZoneByCdn result.data is null! ";
                                getGameZoneByCache(listener, errMsgCdn);
                            }
                        } catch (Exception e) {
                            String errMsgCdn = errMsg + ", getGameZoneByCdn parse data error:" + e.getMessage();
                            getGameZoneByCache(listener, errMsgCdn);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getGameZoneByCdn: onFailure: " + e.getMessage());
                        String errMsgCdn = errMsg + ", getGameZoneByCdn fail:" + e.getMessage();
                        getGameZoneByCache(listener, errMsgCdn);
                    }
                });
    }

    /**
     * Last source: the zone info saved by cacheGameZoneInfo. A null listener ends the chain
     * silently, and an empty store fails with 20028 without a report. Unparsable text clears
     * mZoneInfo, so a later getServerList fails with 20020; it also reports -1 and fails with
     * 20025.
     */
    private void getGameZoneByCache(final ZoneListener listener, String errMsgCdn) {
        if (null == listener) {
            return;
        }
        //从缓存中读取
        String zoneInfoCache = mKwaiSP.getString(SAVE_GATEWAY_GAME_ZONE, "");
        if (null == zoneInfoCache || "".equals(zoneInfoCache)) {
            listener.onFail(20028,"cache game zone data null");
            return;
        }else {
            try {
                mZoneInfo = new JSONObject(zoneInfoCache);
                mZoneId = mZoneInfo.optLong("zoneId");
                // A cache hit is reported as success with source local, keeping the accumulated
                // reasons in the message.
                GatewayReport.reportGetGameZoneResult(1, errMsgCdn + ", getGameZoneByCache success!", "local");
                listener.onSuccess(mZoneInfo);
            } catch (Exception e) {
                mZoneInfo = null;
                GatewayReport.reportGetGameZoneResult(-1, errMsgCdn + ", getGameZoneByCache fail:" + e.getMessage(), "local");
                listener.onFail(20025, "zoneInfo parse data error");
            }
        }
    }

    /**
     * 获取服务器列表
     *
     * @param zoneId   大区ID
     * @param tryTimes 接口尝试获取次数
     * @param listener 回调
     */
    public void getServerList(final long zoneId, final AtomicInteger tryTimes, ServerListListener listener) {
        // Three guards run in order before any request: a zone must be loaded (20020), the zoneId
        // must equal the loaded one (20021), and no paged fetch may be running (20022). The
        // tryTimes counter is then shared by every page of this run.
        Flog.d(TAG, "getServerList--start");
        Flog.d(TAG, "getServerList zoneId:" + zoneId);
        GatewayReport.report("allin_sdk_gate_getserverlist_call", null);
        if (mZoneInfo == null) {
            Flog.d(TAG, "getServerList  ZoneInfo is null");
            listener.onFail(20020, "ZoneInfo is null", new JSONObject());
            return;
        }
        // For example, after zone 7 is loaded, a call with 8 fails with 20021 without touching the
        // page state.
        if (mZoneId != zoneId) {
            Flog.d(TAG, "getServerList  parameter zoneId incorrect, please check value");
            listener.onFail(20021, "parameter zoneId incorrect, please check value!", new JSONObject());
            return;
        }
        // A non-null index means an earlier run has not yet reached a terminal branch.
        if (mServerListPageIndex != null) {
            Flog.d(TAG, "serverListPageIndex is not null is getServerList ing!");
            listener.onFail(20022, "getServerList is working please wait！", new JSONObject());
            return;
        }
        // Starting from an empty accumulator makes convertLocalData begin a fresh groupDatas
        // array.
        mLocalResult = null;
        doGetServerList(tryTimes, listener);
    }

    /**
     * Requests the page held in mServerListPageIndex. On a good reply it hands off to
     * handleResponse, which either finishes or advances the index and calls back here. Timeout
     * retries re-enter with the same index, so the same page is requested again instead of
     * restarting at page 1.
     */
    private void doGetServerList(final AtomicInteger retryTime, ServerListListener listener) {
        Flog.d(TAG, "doGetServerList--start");
        // The page size is read from the parameter listener once and kept for the life of this
        // object. A value of 0, or no value, falls back to 100.
        if (mServerListPageSize == 0) {
            Object pageSize = mParameterListener != null ? mParameterListener.getParams("getServerListPageSize") : null;
            // Only an Integer counts. Other types, or 0, give the default 100, which then stays
            // fixed because the field is no longer 0.
            if (pageSize instanceof Integer && (int) pageSize != 0) {
                mServerListPageSize = (int) pageSize;
            } else {
                mServerListPageSize = 100;
            }
        }

        // Page 1 is created only at the start of a run; later pages and retries find the index
        // already set and keep it.
        synchronized (this) {
            if (null == mServerListPageIndex) {
                Flog.d(TAG, "init mServerListPageIndex = 1");
                mServerListPageIndex = new AtomicInteger(1);
            }
        }
        // The trailing empty strings and zeros are the same on every page; only the page index and
        // page size vary.
        KwaiHttp.ins().create(ServerListRequest.class)
                .requestServerListInfo(mHost, mAppId, mAppVersion, mServerListPageIndex.get(), mServerListPageSize, "", "", "", 0, 0)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Flog.d(TAG, "doGetServerList onResponse: "+ result.toString());
                        int code = result.optInt("code");
                        String msg = result.optString("msg");
                        JSONObject groupList = result.optJSONObject("data");
                        // With code 0 and data present, the page is merged and paging continues in
                        // handleResponse.
                        if (code == 0 && groupList != null) {
                            handleResponse(groupList, retryTime, listener);
                        } else if (code != 200001 && code != 200002 || groupList != null) {
                            resetPageIndex();
                            String errMsg = "getServerList result.msg=" + msg;
                            getServerListByCdn(listener, errMsg);
                        } else {
                            // Codes 200001 or 200002 with no data fail at once with 20023 and the
                            // server's msg, skipping both the CDN and the cache.
                            resetPageIndex();
                            listener.onFail(20023, msg, new JSONObject());
                        }

                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "ServerListRequest onFailure code=" + e.getErrorCode() + ", Exception=" + e.getException());
                        //网络超时的情况，重试
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage()) && retryTime.get() < RETRY_TIMES) {
                            // The counter is shared by all pages of the run, so with RETRY_TIMES 1
                            // only the first timeout in the whole run is retried; a later timeout
                            // on any page goes to the CDN.
                            retryTime.incrementAndGet();
                            doGetServerList(retryTime, listener);
                            Flog.d(TAG, "获取服务器列表接口重试 " + "最大重试次数：" + String.valueOf(retryTime));
                        } else {
                            // Releasing the busy flag before the CDN call lets a new getServerList
                            // run start while the fallback is still pending.
                            resetPageIndex();
                            String errMsg = "doGetServerList fail:" + e.getMessage();
                            getServerListByCdn(listener, errMsg);
                        }
                    }

                });

    }

    /**
     * Merges one page into mLocalResult and ends the run when the current page index equals the
     * server's page count. Example with pages 3: pages 1 and 2 each advance the index and request
     * again, then page 3 matches. The merged result is then saved, the index reset and onSuccess
     * called once with all groups.
     */
    private void handleResponse(JSONObject groupList, final AtomicInteger retryTime, ServerListListener listener) {

        int count = groupList.optInt("count");
        int pages = groupList.optInt("pages");
        // A zero count or page count is treated as no data and sent to the CDN; groups already
        // merged stay in mLocalResult until the CDN path rebuilds it.
        if (count == 0 || pages == 0) {
            resetPageIndex();
            getServerListByCdn(listener, "getServerList pages=0 or count=0!");
            return;
        }
        //做数据转换
        try {
            // Any parse failure abandons the whole paged run, including pages already merged, and
            // falls back to the CDN.
            convertLocalData(groupList);
        } catch (Exception e) {
            String errMsg = "doGetServerList serverList parse data error:" + e.getMessage();
            resetPageIndex();
            getServerListByCdn(listener, errMsg);
            return;
        }

        // Only an exact match ends the run; the index starts at 1 and grows by one per page.
        if (mServerListPageIndex.get() == pages) {
            cacheServerListInfo(mLocalResult);
            resetPageIndex();
            GatewayReport.reportGetServerListResult(1, "getServerList success!", "http");
            listener.onSuccess(mLocalResult);
        } else {
            // Advances to the next page and recurses; the shared retry counter carries over to it.
            mServerListPageIndex.getAndIncrement();
            doGetServerList(retryTime, listener);
        }
    }

    /**
     * Appends one page to mLocalResult, creating it on the first call. recommendData comes from
     * the first page that has a recommend object and is never overwritten. With org.json, putting
     * a null value leaves the key absent, so a missing recommend on page 1 lets a later page
     * supply it. groupDatas grows in page order: pages of 100, 100 and 40 groups give 240 entries.
     */
    private void convertLocalData(JSONObject groupList) throws JSONException {
        if (mLocalResult == null) {
            mLocalResult = new JSONObject();
        }
        if (!mLocalResult.has("recommendData")) {
            mLocalResult.put("recommendData", groupList.optJSONObject("recommend"));
        }

        JSONArray datasArray = groupList.optJSONArray("datas");
        // The array is created once and then fetched back, so every page appends to the same array
        // stored inside mLocalResult.
        if (!mLocalResult.has("groupDatas")) {
            JSONArray localGroupList = new JSONArray();
            mLocalResult.put("groupDatas", localGroupList);
        }

        JSONArray localGroupList = mLocalResult.optJSONArray("groupDatas");
        // A page without datas adds nothing and only logs, and the run still advances to the next
        // page.
        if (datasArray != null && localGroupList != null) {
            for (int i = 0; i < datasArray.length(); i++) {
                localGroupList.put(datasArray.optJSONObject(i));
            }
            Flog.d(TAG, "当前群组数:" + localGroupList.length());
        } else {
            Flog.e(TAG, "groupList or localGroupList parse failed");
        }
    }

    /**
     * CDN source for the server list, read from server_group.json under the same /gm/appId/channel
     * path as the zone file. It rebuilds mLocalResult from this single file, so no paging happens
     * and the page index is not used; callers reset it beforehand. Success needs at least one
     * group; otherwise the cache is tried.
     */
    private void getServerListByCdn(final ServerListListener listener, String errMsg) {
        String url = mCdnHost + "/gm" + "/" + mAppId + "/" + mChannel + "/server_group.json";
        KwaiHttp.ins().create(CdnServerListRequest.class)
                .getServerListInfo(url)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject groupListCdnJson) {
                        try {
                            JSONObject groupList = groupListCdnJson.optJSONObject("data");
                            if (groupList != null) {
                                // Drops partially merged HTTP pages so the CDN groups are not
                                // appended to them.
                                if (mLocalResult != null) {
                                    mLocalResult = null;
                                }
                                convertLocalData(groupList);
                                JSONArray localGroupList = mLocalResult.optJSONArray("groupDatas");
                                if (localGroupList == null || localGroupList.length() == 0) {
                                    String errMsgCdn = errMsg + ", getServerListByCdn group data is null or size=0! ";
                                    getServerListByCache(listener, errMsgCdn);
                                    return;
                                }
                                // The listener receives the result before it is saved; the saved
                                // copy is what getServerListByCache returns later.
                                listener.onSuccess(mLocalResult);
                                cacheServerListInfo(mLocalResult);
                                GatewayReport.reportGetServerListResult(1, "getServerListByCdn success!", "cdn");
                            } else {
                                getServerListByCache(listener, errMsg + ", getServerListByCdn data is null");
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught on this path, whereas the zone CDN path
                            // catches any Exception.
                            String errMsgCdn = errMsg + ", getServerListByCdn parse data error:" + e.getMessage();
                            getServerListByCache(listener, errMsgCdn);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getServerListByCdn fail: " + e.getMessage());
                        String errMsgCdn = errMsg + ", getServerListByCdn fail:" + e.getMessage();
                        getServerListByCache(listener, errMsgCdn);
                    }
                });
    }

    /**
     * Returns the last list saved by cacheServerListInfo from either the HTTP or CDN path. The key
     * holds one list whatever the zone, so the copy returned is whichever was saved last. An empty
     * store fails with 20029; unparsable text reports -1 and fails with 20024; a null listener
     * ends silently.
     */
    private void getServerListByCache(final ServerListListener listener, String errMsgCdn) {
        if (null == listener) {
            return;
        }
        String serverListCache = mKwaiSP.getString(SAVE_GATEWAY_SERVER_LIST, "");
        if (TextUtils.isEmpty(serverListCache)) {
            Flog.d(TAG,"getServerListByCache cache server list is null");
            listener.onFail(20029, "cache server list is null", new JSONObject());
            return;
        }
        try {
            JSONObject localGroupList = new JSONObject(serverListCache);
            GatewayReport.reportGetServerListResult(1, errMsgCdn + ", getServerListByCache success!", "local");
            listener.onSuccess(localGroupList);
        } catch (Exception e) {
            Flog.d(TAG,"getServerListByCache Exception: "+ e.getMessage());
            GatewayReport.reportGetServerListResult(-1, errMsgCdn + ", getServerListByCache fail: " + e.getMessage(), "local");
            listener.onFail(20024, "serverList parse data error", new JSONObject());
        }

    }

    /**
     * Clearing the index lets getServerList accept a new run; the next doGetServerList recreates
     * page 1.
     */
    private void resetPageIndex() {
        Flog.d(TAG, "resetPageIndex mServerListPageIndex=null");
        mServerListPageIndex = null;
    }

    /**
     * Writes the whole JSON text under one key, replacing any earlier copy; a null object, or a
     * store that init never created, skips the write.
     */
    private void cacheGameZoneInfo(JSONObject zoneInfo) {
        if (zoneInfo != null && mKwaiSP != null) {
            mKwaiSP.putStringAndCommit(SAVE_GATEWAY_GAME_ZONE, zoneInfo.toString());
        }
    }

    /**
     * Same single-key replacement as the zone cache, read back by getServerListByCache.
     */
    private void cacheServerListInfo(JSONObject serverList) {
        if (serverList != null && mKwaiSP != null) {
            mKwaiSP.putStringAndCommit(SAVE_GATEWAY_SERVER_LIST, serverList.toString());
        }
    }

    /**
     * 获取所有大区列表
     *
     * @param tryTimes 接口尝试获取次数
     * @param listener 回调
     */
    public void getAllZoneList(final AtomicInteger tryTimes, GatewayResultListener listener) {
        // Fetches every zone from the gateway host; the only fallback is the copy kept by
        // GatewayCacheManager, with no CDN step. A zero code is enough for success. The data array
        // is wrapped under allZoneList so live and cached answers share one shape; if data is
        // missing or not an array, org.json drops the null value and the listener gets an empty
        // object.
        Flog.d(TAG, "start getAllZoneList retryTime=" + tryTimes);
        GatewayReport.report("allin_sdk_gateall_getAllZoneList_call", null);
        KwaiHttp.ins().create(GatewayRequest.class)
                .getAllZoneList(mHost, mAppId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Flog.d(TAG, "getAllZoneList onResponse: "+ result.toString());
                        int code = result.optInt("code");
                        String msg = result.optString("msg");
                        JSONArray zoneList = result.optJSONArray("data");
                        if (code == 0) {
                            JSONObject response = new JSONObject();
                            try {
                                response.put("allZoneList", zoneList);
                                GatewayCacheManager.getInstance().cacheAllZoneListData(response);
                                GatewayReport.reportGetAllZoneListResult(1, "getAllZoneList success!", "http");
                                listener.onSuccess(response);
                            } catch (Exception e) {
                                String errMsg = "getAllZoneList exception=" + e.getMessage();
                                getAllZoneListByCache(errMsg, listener);
                            }
                        } else {
                            String errMsg = "getAllZoneList result.msg=" + msg;
                            getAllZoneListByCache(errMsg, listener);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getAllZoneList onFailure: " + e.getMessage());
                        //网络超时的情况，重试
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage()) && tryTimes.get() < RETRY_TIMES) {
                            // Same retry rule as getGameZone; re-entering the public method
                            // reports the call event again.
                            tryTimes.incrementAndGet();
                            getAllZoneList(tryTimes, listener);
                            Flog.d(TAG, "getAllZoneList onFailure retryTime=" + String.valueOf(tryTimes));
                        } else {
                            String errMsg = "getAllZoneList fail:" + e.getMessage();
                            getAllZoneListByCache(errMsg, listener);
                        }

                    }

                });

    }

    /**
     * 缓存中获取所有大区列表数据
     *
     * @param listener 回调
     * @param errMsg 错误信息
     */
    private void getAllZoneListByCache(String errMsg, GatewayResultListener listener) {
        // Returns the copy saved by the last successful getAllZoneList, already wrapped under
        // allZoneList. An empty cache fails with 20031 without a report; unparsable text reports
        // -1 and fails with 20032.
        if (listener == null) {
            return;
        }
        String allZoneCache = GatewayCacheManager.getInstance().getCacheAllZoneListData();

        if (TextUtils.isEmpty(allZoneCache)) {
            listener.onFail(20031, "cache all zone data null");
            return;
        }

        try {
            JSONObject response = new JSONObject(allZoneCache);
            GatewayReport.reportGetAllZoneListResult(1, errMsg + ", getAllZoneListByCache success!", "local");
            listener.onSuccess(response);
        } catch (Exception e) {
            Flog.d(TAG, "getAllZoneListByCache Exception: " + e.getMessage());
            GatewayReport.reportGetAllZoneListResult(-1, errMsg + ", getAllZoneListByCache fail: " + e.getMessage(), "local");
            listener.onFail(20032, "AllZoneListByCache parse data error");
        }
    }

    /**
     * 获取此大区的全部服务器列表
     *
     * @param zoneId   大区ID
     * @param tryTimes 接口尝试获取次数
     * @param listener 回调
     */
    public void getAllServerList(final long zoneId, final AtomicInteger tryTimes, GatewayResultListener listener) {
        // Works like getAllZoneList but for one zone, wrapped under allServerList. The saved copy
        // is keyed by zoneId, so a fallback returns only data saved for that same zone. This path
        // does not check mZoneId and does not need getGameZone first.
        Flog.d(TAG, "start getAllServerList zoneId=" + zoneId + ", retryTime=" + tryTimes);
        GatewayReport.report("allin_sdk_gateall_getAllServerList_call", null);
        KwaiHttp.ins().create(GatewayRequest.class)
                .getAllServerList(mHost, mAppId, zoneId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Flog.d(TAG, "getAllServerList onResponse: "+ result.toString());
                        int code = result.optInt("code");
                        String msg = result.optString("msg");
                        JSONArray serverList = result.optJSONArray("data");
                        if (code == 0) {
                            JSONObject response = new JSONObject();
                            try {
                                response.put("allServerList", serverList);
                                GatewayCacheManager.getInstance().cacheAllServerListData(zoneId, response);
                                GatewayReport.reportGetAllServerListResult(1, "getAllServerList success!", "http");
                                listener.onSuccess(response);
                            } catch (Exception e) {
                                String errMsg = "getAllServerList exception=" + e.getMessage();
                                getAllServerListByCache(zoneId, errMsg, listener);
                            }
                        } else {
                            String errMsg = "getAllServerList result.msg=" + msg;
                            getAllServerListByCache(zoneId, errMsg, listener);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getAllServerList onFailure: " + e.getMessage());
                        //网络超时的情况，重试
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage()) && tryTimes.get() < RETRY_TIMES) {
                            tryTimes.incrementAndGet();
                            // The retry passes the same zoneId and the same counter.
                            getAllServerList(zoneId, tryTimes, listener);
                            Flog.d(TAG, "getAllServerList onFailure retryTime=" + String.valueOf(tryTimes));
                        } else {
                            String errMsg = "getAllServerList fail:" + e.getMessage();
                            getAllServerListByCache(zoneId, errMsg, listener);
                        }
                    }

                });
    }

    /**
     * Reads the per-zone copy, failing with 20033 when nothing is stored for this zone and 20034
     * when the text does not parse.
     */
    private void getAllServerListByCache(long zoneId, String errMsg, GatewayResultListener listener) {
        if (listener == null) {
            return;
        }
        // 从缓存中读取对应的大区数据
        String allServerCache = GatewayCacheManager.getInstance().getCacheAllServerListData(zoneId);

        if (TextUtils.isEmpty(allServerCache)) {
            listener.onFail(20033, "cache all server list data null");
            return;
        }

        try {
            JSONObject response = new JSONObject(allServerCache);
            GatewayReport.reportGetAllServerListResult(1, errMsg + ", getAllServerListByCache success!", "local");
            listener.onSuccess(response);
        } catch (Exception e) {
            Flog.d(TAG, "getAllServerListByCache Exception: " + e.getMessage());
            GatewayReport.reportGetAllServerListResult(-1, errMsg + ", getAllServerListByCache fail: " + e.getMessage(), "local");
            listener.onFail(20034, "getAllServerListByCache parse data error");
        }
    }

    /**
     * 获取所有大区和大区下所有服务器的全量列表
     *
     * @param tryTimes 接口尝试获取次数
     * @param listener 回调
     */
    public void getEntireZoneList(final AtomicInteger tryTimes, GatewayResultListener listener) {
        // Fetches all zones with their servers in one call, wrapped under entireZoneList, falling
        // back only to GatewayCacheManager's copy after the single timeout retry.
        Flog.d(TAG, "start getEntireZoneList retryTime=" + tryTimes);
        GatewayReport.report("allin_sdk_gateall_getEntireZoneList_call", null);
        KwaiHttp.ins().create(GatewayRequest.class)
                .getEntireZoneList(mHost, mAppId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Flog.d(TAG, "getEntireZoneList onResponse: "+ result.toString());
                        int code = result.optInt("code");
                        String msg = result.optString("msg");
                        JSONArray entireList = result.optJSONArray("data");
                        if (code == 0) {
                            JSONObject response = new JSONObject();
                            try {
                                response.put("entireZoneList", entireList);
                                GatewayCacheManager.getInstance().cacheEntireZoneListData(response);
                                GatewayReport.reportGetEntireZoneListResult(1, "getEntireZoneList success!", "http");
                                listener.onSuccess(response);
                            } catch (Exception e) {
                                String errMsg = "getEntireZoneList exception=" + e.getMessage();
                                getEntireZoneListByCache(errMsg, listener);
                            }
                        } else {
                            String errMsg = "getEntireZoneList result.msg=" + msg;
                            getEntireZoneListByCache(errMsg, listener);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getEntireZoneList onFailure: " + e.getMessage());
                        //网络超时的情况，重试
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage()) && tryTimes.get() < RETRY_TIMES) {
                            tryTimes.incrementAndGet();
                            // Re-entering the public method reads the host and app id again and
                            // reports the call event again.
                            getEntireZoneList(tryTimes, listener);
                            Flog.d(TAG, "getEntireZoneList onFailure retryTime=" + String.valueOf(tryTimes));
                        } else {
                            String errMsg = "getEntireZoneList fail:" + e.getMessage();
                            getEntireZoneListByCache(errMsg, listener);
                        }

                    }

                });

    }

    /**
     * 缓存中获取所有大区和大区下所有服务器的全量列表数据
     *
     * @param listener 回调
     * @param errMsg 错误信息
     */
    private void getEntireZoneListByCache(String errMsg, GatewayResultListener listener) {
        // Fails with 20035 when no copy is stored and 20036 when it does not parse; a successful
        // read reports source local with the accumulated reason.
        if (listener == null) {
            return;
        }

        String entireServerCache = GatewayCacheManager.getInstance().getCacheEntireZoneListData();

        if (TextUtils.isEmpty(entireServerCache)) {
            listener.onFail(20035, "cache all server list data null");
            return;
        }

        try {
            JSONObject response = new JSONObject(entireServerCache);
            GatewayReport.reportGetEntireZoneListResult(1, errMsg + ", getEntireZoneListByCache success!", "local");
            listener.onSuccess(response);
        } catch (Exception e) {
            Flog.d(TAG, "getEntireZoneListByCache Exception: " + e.getMessage());
            GatewayReport.reportGetEntireZoneListResult(-1, errMsg + ", getEntireZoneListByCache fail: " + e.getMessage(), "local");
            listener.onFail(20036, "getEntireZoneListByCache parse data error");
        }

    }

    /**
     * Reads the game id from the parameter listener at call time, so each getRoleList attempt uses
     * the current value; the result is cast to String, and with no listener it is an empty string.
     */
    private String getGameId() {
        String gameId = "";
        if(null != mParameterListener) {
            gameId = (String) mParameterListener.getParams("getGameId");
        }
        return gameId;
    }

    /**
     * Same runtime lookup as getGameId, for the token sent with the role request.
     */
    private String getGameToken() {
        String gameToken = "";
        if(null != mParameterListener) {
            gameToken = (String) mParameterListener.getParams("getGameToken");
        }
        return gameToken;
    }

    /**
     * Same runtime lookup, giving the host that getRoleList targets instead of mHost.
     */
    private String getGameHost() {
        String gameHost = "";
        if(null != mParameterListener) {
            gameHost = (String) mParameterListener.getParams("getGameHost");
        }
        return gameHost;
    }

    /**
     * 获取历史服务器及角色列表
     * @param tryTimes 接口尝试获取次数
     * @param listener 回调
     */
    public void getRoleList(final AtomicInteger tryTimes, final GetRoleListListener listener){
        // Sends the history server and role request to the runtime game host and passes the raw
        // reply to the listener unchanged, whatever its code. There is no CDN or cache step and no
        // report. After the timeout retry, a failure becomes a JSON reply with result 20027, the
        // error text and an empty data array, so the listener receives one shape from both paths.
        String gameHost = getGameHost();
        String gameId = getGameId();
        String gameToken = getGameToken();
        KwaiHttp.ins().create(RoleListRequest.class).requestHistoryServerAndRoleList(gameHost, mAppId, gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if(null != listener){
                            listener.onResult(result);
                        }else {
                            Flog.e(TAG,"listener is null");
                        }
                        Flog.d(TAG, "getServerAndRoleList completed");
                    }
                    @Override
                    public void onFailure(KwaiNetException e) {
                        // Same single retry on timeout; host, id and token are read again because
                        // the public method is re-entered.
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage()) && tryTimes.get() < RETRY_TIMES) {
                            tryTimes.incrementAndGet();
                            getRoleList(tryTimes, listener);
                            Flog.d(TAG, "获取角色信息列表，重试 " + "最大重试次数：" + String.valueOf(tryTimes));
                        } else {
                            if(null != listener) {
                                JSONObject response = new JSONObject();
                                try {
                                    response.put("result", 20027);
                                    response.put("error_msg", e.getMessage());
                                    response.put("data", new JSONArray());
                                } catch (JSONException ex) {
                                    // If building the reply fails, the listener still receives the
                                    // partly filled object.
                                    ex.printStackTrace();
                                }
                                listener.onResult(response);
                            }else {
                                Flog.e(TAG,"listener is null");
                            }
                        }
                    }
                });
    }
}
