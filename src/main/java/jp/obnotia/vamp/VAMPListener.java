/*
 * Each callback names the placement it concerns; failures carry a VAMPError, and onClosed reports
 * whether the ad was clicked while it was shown.
 */
package jp.obnotia.vamp;

/**
 * 広告のイベントを受け取るリスナーです。
 */
public interface VAMPListener {

    void onReceived(String placementId);

    void onFailedToLoad(String placementId, VAMPError error);

    void onFailedToShow(String placementId, VAMPError error);

    void onOpened(String placementId);

    void onCompleted(String placementId);

    /**
     * @param adClicked 広告がクリックされた場合はtrue
     */
    void onClosed(String placementId, boolean adClicked);
}
