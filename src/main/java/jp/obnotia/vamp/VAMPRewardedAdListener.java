package jp.obnotia.vamp;

/**
 * リワード広告のイベントを受け取るリスナーです。
 */
public interface VAMPRewardedAdListener extends VAMPAdvancedListener {
}
