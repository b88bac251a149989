// Stand-in for the iFly AIKit SDK (vendor AAR, not served): init parameters.
package com.iflytek.aikit.core;

public class BaseLibrary {

    public static class Params {
        final String appId;
        final String apiKey;
        final String apiSecret;
        /**
         * workDir, customDeviceId and authInterval are only stored, since the stub's initEntry
         * checks just appId, apiKey and apiSecret. The SDK needs the work directory for its
         * resources.
         */
        final String workDir;
        final String customDeviceId;
        final int authInterval;

        private Params(Builder b) {
            this.appId = b.appId;
            this.apiKey = b.apiKey;
            this.apiSecret = b.apiSecret;
            this.workDir = b.workDir;
            this.customDeviceId = b.customDeviceId;
            this.authInterval = b.authInterval;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String appId;
            private String apiKey;
            private String apiSecret;
            private String workDir;
            private String customDeviceId;
            private int authInterval;

            public Builder appId(String appId) {
                this.appId = appId;
                return this;
            }

            public Builder apiKey(String apiKey) {
                this.apiKey = apiKey;
                return this;
            }

            public Builder apiSecret(String apiSecret) {
                this.apiSecret = apiSecret;
                return this;
            }

            public Builder workDir(String workDir) {
                this.workDir = workDir;
                return this;
            }

            public Builder customDeviceId(String customDeviceId) {
                this.customDeviceId = customDeviceId;
                return this;
            }

            public Builder authInterval(int authInterval) {
                this.authInterval = authInterval;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }
    }
}
