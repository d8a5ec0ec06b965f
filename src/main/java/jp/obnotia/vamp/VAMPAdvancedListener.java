package jp.obnotia.vamp;

/**
 * 広告のロード処理の開始と結果を通知するためのリスナーです。
 */
public interface VAMPAdvancedListener extends VAMPListener {

    /**
     * ロード処理結果を通知します。
     * 
     * @param placementId ロード対象のPlacementID
     * @param isSuccess ロードが成功した場合はtrueになります。
     * @param errorType ロードが失敗した場合のエラー情報
     */
    void onLoadResult(String placementId, boolean isSuccess, String errorType);

    /**
     * ロード処理が開始されたことを通知します。
     * 
     * @param placementId ロードが開始されたPlacementID
     */
    void onLoadStart(String placementId);
}
