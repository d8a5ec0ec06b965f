package jp.obnotia.vamp.mediation;

/**
 * アダプタからのイベントを受け取るリスナーです。
 */
public interface AdapterEventListener {
    void onEvent(Event event);
}
