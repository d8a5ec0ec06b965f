package jp.obnotia.vamp.mediation;

import jp.obnotia.vamp.VAMPError;

/**
 * 広告ネットワークのエラー情報です。
 */
public class AdNetworkErrorInfo {
    private final String methodName;
    private final VAMPError error;
    private final String adNetworkErrorCode;
    private final String adNetworkErrorMessage;

    private AdNetworkErrorInfo(Builder builder) {
        this.methodName = builder.methodName;
        this.error = builder.error;
        this.adNetworkErrorCode = builder.adNetworkErrorCode;
        this.adNetworkErrorMessage = builder.adNetworkErrorMessage;
    }

    public VAMPError getError() {
        return error;
    }

    @Override
    public String toString() {
        return methodName + ": " + error + " code=" + adNetworkErrorCode + " message=" + adNetworkErrorMessage;
    }

    public static class Builder {
        private final String methodName;
        private final VAMPError error;
        private String adNetworkErrorCode;
        private String adNetworkErrorMessage;

        public Builder(String methodName, VAMPError error) {
            this.methodName = methodName;
            this.error = error;
        }

        public Builder setAdNetworkErrorCode(String code) {
            this.adNetworkErrorCode = code;
            return this;
        }

        public Builder setAdNetworkErrorMessage(String message) {
            this.adNetworkErrorMessage = message;
            return this;
        }

        public AdNetworkErrorInfo build() {
            return new AdNetworkErrorInfo(this);
        }
    }
}
