package jp.obnotia.vamp.mediation;

import android.content.Context;

import java.util.Map;

/**
 * 入札(RTB)のパラメータを広告リクエストに加えるアダプタです。
 */
public interface RTBAdapter extends Adapter {
    Map<String, String> collectParametersForAdRequest(Context context);
}
