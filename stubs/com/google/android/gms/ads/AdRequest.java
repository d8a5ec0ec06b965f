// Stand-in for the Google Mobile Ads SDK: one ad request with its targeting.
package com.google.android.gms.ads;

public class AdRequest {
    private final Boolean childDirected;
    private final String contentUrl;

    private AdRequest(Builder builder) {
        this.childDirected = builder.childDirected;
        this.contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private Boolean childDirected;
        private String contentUrl;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
