// Stand-in for the Google Mobile Ads SDK: one ad request with its targeting.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            if (contentUrl.length() > 512) {
                throw new IllegalArgumentException("Content URL must not exceed 512 in length.");
            }
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
