package com.velbeno.gateway.pay.api;

import android.app.Application;

import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.sdk.pay.api.GameConfig;
import com.kwai.sdk.pay.api.WebviewInitConfig;

/**
 * Stand-in of the maker's gateway pay SDK init config (not the real SDK): it only holds what the
 * builder was given.
 */
public class PayInitConfig {

    final NetWorkGlobalConfig mNetWorkConfig;
    Application mApplication;
    boolean mEnableLogger;
    String mDebugHostUrl;
    PayRetrofitGlobalConfig mRetrofitConfig;
    InitCommonParams mCommonParams;
    WebviewInitConfig mWebInitConfig;
    GameConfig mGameConfig;

    private PayInitConfig(NetWorkGlobalConfig netWorkConfig) {
        mNetWorkConfig = netWorkConfig;
    }

    public static Builder newBuilder(NetWorkGlobalConfig netWorkConfig) {
        return new Builder(new PayInitConfig(netWorkConfig));
    }

    public static class Builder {
        private final PayInitConfig mConfig;

        Builder(PayInitConfig config) {
            mConfig = config;
        }

        public Builder setApplication(Application application) {
            mConfig.mApplication = application;
            return this;
        }

        public Builder setEnableLogger(boolean enableLogger) {
            mConfig.mEnableLogger = enableLogger;
            return this;
        }

        public Builder setDebugHostUrl(String debugHostUrl) {
            mConfig.mDebugHostUrl = debugHostUrl;
            return this;
        }

        public Builder setRetrofitConfig(PayRetrofitGlobalConfig retrofitConfig) {
            mConfig.mRetrofitConfig = retrofitConfig;
            return this;
        }

        public Builder setCommonParams(InitCommonParams commonParams) {
            mConfig.mCommonParams = commonParams;
            return this;
        }

        public Builder setWebInitConfig(WebviewInitConfig webInitConfig) {
            mConfig.mWebInitConfig = webInitConfig;
            return this;
        }

        public Builder setGameConfig(GameConfig gameConfig) {
            mConfig.mGameConfig = gameConfig;
            return this;
        }

        public PayInitConfig build() {
            return mConfig;
        }
    }
}
