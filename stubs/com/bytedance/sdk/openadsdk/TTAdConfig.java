// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served): a plain ad stand-in
// whose splash and banner are placeholder views; the splash ends after its countdown.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
