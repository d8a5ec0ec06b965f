// Stand-in for the Google Mobile Ads SDK: one ad request with its targeting.
package com.google.android.gms.ads;

public class AdRequest {
    private final Boolean childDirected;

    private AdRequest(Builder builder) {
        this.childDirected = builder.childDirected;
    }

    public static class Builder {
        private Boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
