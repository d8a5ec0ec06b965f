// Stand-in for Meta Audience Network (an ad service, not rebuilt): the bidder token of this
// device, made once per process.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {

    private static String bidderToken;

    public static synchronized String getBidderToken(Context context) {
        if (bidderToken == null) {
            bidderToken = UUID.randomUUID().toString();
        }
        return bidderToken;
    }
}
