// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): one placement. Requested content
// becomes available and ready; shown content plays through its video and is dismissed.
package com.tapjoy;

/**
 * Unlike the real Tapjoy SDK, which fetches content over the network and can report
 * onRequestFailure, this placement's requestContent always succeeds, and the mediation name and
 * adapter version are ignored.
 */
public class TJPlacement {

    public final String name;
    public final TJPlacementListener listener;
    public TJPlacementVideoListener videoListener;
    public boolean contentAvailable = false;
    public boolean contentReady = false;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                contentAvailable = true;
                listener.onRequestSuccess(TJPlacement.this);
                contentReady = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                contentAvailable = false;
                contentReady = false;
                listener.onContentShow(TJPlacement.this);
                if (videoListener != null) {
                    videoListener.onVideoStart(TJPlacement.this);
                    videoListener.onVideoComplete(TJPlacement.this);
                }
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
